/*
 * Serves one table of a per-gathering encrypted database through the ContentProvider interface.
 * Each call matches its URI to a collection or single-row code, reads the gathering id from the
 * path, and gets that gathering's connection from a process-wide cache, which opens the file and
 * runs the schema only the first time. Query, update and delete add an id condition and argument
 * for single-row URIs, inserts are refused anywhere but on the collection, and every write that
 * touches a row ends in notifyChange, which a subclass can override to notify other URIs.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the gathering providers. Each gathering has its own SQLCipher database, opened once and
 * shared by every provider, so a query of one table can read another. Code 1 of a provider's
 * matcher is a gathering's rows, code 2 one row by id.
 */
public abstract class AbstractProvider extends ContentProvider {
    private static final String PASSPHRASE = "zenmebex-gathering";

    /**
     * Every statement uses IF NOT EXISTS, so running the whole list on the first open of an
     * existing file changes nothing; for the same reason, a column added here never reaches a
     * table already created.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS pages (_id INTEGER PRIMARY KEY, title)",
            "CREATE TABLE IF NOT EXISTS meetings_surveys (_id INTEGER PRIMARY KEY, meeting_id, survey_id)",
            "CREATE TABLE IF NOT EXISTS events_surveys (_id INTEGER PRIMARY KEY, event_id, survey_id)",
            "CREATE TABLE IF NOT EXISTS videos_terms (_id INTEGER PRIMARY KEY, video_id, term_id)",
            "CREATE TABLE IF NOT EXISTS likes (_id INTEGER PRIMARY KEY, entity_id, kind, removed_at, dirty_at)",
            "CREATE TABLE IF NOT EXISTS social_objects (_id INTEGER PRIMARY KEY, kind)",
            "CREATE TABLE IF NOT EXISTS media_objects (_id INTEGER PRIMARY KEY, url)",
    };

    // Keyed by file path, so every provider of the process shares a gathering's connection.
    private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<>();

    /**
     * Any URI the matcher maps to a code other than 1 or 2 makes query, update, delete and insert
     * throw IllegalArgumentException.
     */
    abstract UriMatcher getUriMatcher();

    /**
     * Every query, insert, update and delete here runs on this table, and SCHEMA is the only place
     * tables are created.
     */
    abstract String getPrimaryTableName();

    @Override
    public boolean onCreate() {
        // SQLCipher needs its native libraries loaded before any database opens, and onCreate runs
        // before the provider takes calls.
        SQLiteDatabase.loadLibs(getContext());
        return true;
    }

    long getGatheringId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return Long.parseLong(segments.get(segments.indexOf("gatherings") + 1));
    }

    SQLiteDatabase getDatabase(long gatheringId) {
        File file = getContext().getDatabasePath("gathering_" + gatheringId + ".db");
        // Locking on the map makes the lookup, open and put one step, so two threads asking for
        // the same gathering share one connection and the schema runs once per file per process.
        // Entries are never removed or closed here.
        synchronized (DATABASES) {
            SQLiteDatabase db = DATABASES.get(file.getPath());
            if (db == null) {
                db = SQLiteDatabase.openOrCreateDatabase(file, PASSPHRASE, null);
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
                DATABASES.put(file.getPath(), db);
            }
            return db;
        }
    }

    ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int code = getUriMatcher().match(uri);
        String where = getWhere(code, uri, selection, "query");
        Cursor cursor = getDatabase(getGatheringId(uri)).query(getPrimaryTableName(), projection, where,
                getWhereArgs(code, uri, selectionArgs), null, null, sortOrder);
        // The cursor is tied to the request URI, so a notifyChange on that URI tells its observers
        // to reload.
        cursor.setNotificationUri(getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int code = getUriMatcher().match(uri);
        // Insert returns -1 when a row cannot be written, for example because of an unknown
        // column; then no URI is returned and no observer is told.
        long id = insert(code, uri, values);

        if (id > 0) {
            return notifyInserted(code, uri, id);
        }

        return null;
    }

    /**
     * bulkInsert also calls this for each row, so an override covers both single and bulk inserts.
     */
    long insert(int code, Uri uri, ContentValues values) {
        return getInsertDatabase(code, uri).insert(getPrimaryTableName(), null, values);
    }

    /**
     * Same URI check as insert, but SQLite's REPLACE deletes a row whose key already exists and
     * writes the new one instead of failing.
     */
    long replace(int code, Uri uri, ContentValues values) {
        return getInsertDatabase(code, uri).replace(getPrimaryTableName(), null, values);
    }

    // Inserts are accepted only on the collection URI.
    private SQLiteDatabase getInsertDatabase(int code, Uri uri) {
        if (code != 1) {
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
        return getDatabase(getGatheringId(uri));
    }

    Uri notifyInserted(int code, Uri uri, long id) {
        // Appending the id to the collection URI yields the single-row form, for example
        // .../gatherings/1/pages with id 1 gives .../gatherings/1/pages/1.
        notifyChange(code, uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int code = getUriMatcher().match(uri);
        // Only one notification is sent for the whole batch, and none if no row was written.
        return notifyChanged(code, uri, bulkInsert(code, uri, values));
    }

    int bulkInsert(int code, Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase(getGatheringId(uri));
        int count = 0;

        // The inner insert calls get the same cached connection, so they join this transaction. A
        // row returning -1 is just not counted, but an exception skips setTransactionSuccessful,
        // and endTransaction then rolls back the rows already written.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                if (insert(code, uri, cv) > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = getUriMatcher().match(uri);
        String where = getWhere(code, uri, selection, "update");
        int count = getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, where,
                getWhereArgs(code, uri, selectionArgs));
        return notifyChanged(code, uri, count);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int code = getUriMatcher().match(uri);
        String where = getWhere(code, uri, selection, "deletion");
        int count = getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), where,
                getWhereArgs(code, uri, selectionArgs));
        return notifyChanged(code, uri, count);
    }

    private int notifyChanged(int code, Uri uri, int count) {
        // The count is returned unchanged, so callers can return this call directly.
        if (count > 0) {
            notifyChange(code, uri);
        }
        return count;
    }

    /**
     * Every write path ends here, which makes it the hook for notifying URIs other than the
     * request's.
     */
    void notifyChange(int code, Uri uri) {
        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Keeps rows with local changes not yet synced out of the selection.
     */
    String addDirtyAtCondition(String selection) {
        // concatenateWhere joins both parts as "(a) AND (b)" and drops an empty side, so a null
        // selection gives just "dirty_at IS NULL" and "kind = ?" gives "(kind = ?) AND (dirty_at
        // IS NULL)".
        return DatabaseUtils.concatenateWhere(selection, "dirty_at IS NULL");
    }

    private String getWhere(int code, Uri uri, String selection, String operation) {
        switch (code) {
            case 1:
                return selection;
            case 2:
                // For .../pages/2 with selection "title = ?" this gives "(_id = ?) AND (title =
                // ?)". The id placeholder comes first, matching getWhereArgs.
                return DatabaseUtils.concatenateWhere(BaseColumns._ID + " = ?", selection);
            default:
                throw new IllegalArgumentException("Unsupported URI for " + operation + ": " + uri);
        }
    }

    private String[] getWhereArgs(int code, Uri uri, String[] selectionArgs) {
        if (code != 2) {
            return selectionArgs;
        }
        String[] id = {uri.getLastPathSegment()};
        // The id leads the arguments to fill the first placeholder, so {"Other"} on row 1 becomes
        // {"1", "Other"}. The id is bound as text, and _id's integer affinity converts it for the
        // comparison.
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }
}
