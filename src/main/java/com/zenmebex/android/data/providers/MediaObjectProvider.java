/*
 * Content provider for the media_objects table of a gathering. Both single and bulk inserts use
 * replace semantics, so re-sending an existing row overwrites it. A single insert sends a
 * notification only when the replace reports a positive row id. A bulk insert writes every row
 * through one InsertHelper inside one transaction.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class MediaObjectProvider extends AbstractProvider {
    public static String AUTHORITY = "com.apro.gd.rtoevents.MediaObjectProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/media_objects", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/media_objects/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" +  gatheringId + "/media_objects");
    }

    public static Uri getContentUri(long gatheringId, long mediaObjectId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), mediaObjectId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "media_objects";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int code = getUriMatcher().match(uri);
        // A non-positive id means nothing was written, so the method returns null and sends no
        // change notification.
        long id = replace(code, uri, values);

        if (id > 0) {
            return notifyInserted(code, uri, id);
        }

        return null;
    }

    @Override
    int bulkInsert(int code, Uri uri, ContentValues[] values) {
        SQLiteDatabase db;
        switch (code) {
            case 1:
                db = getDatabase(getGatheringId(uri));
                break;
            default:
                // Bulk insert is only allowed on the collection URI. Item and unmatched URIs throw
                // before any transaction starts.
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }

        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, getPrimaryTableName());

        // One transaction for all rows means a failure on any row rolls back the whole batch.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                helper.replace(cv);
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. The helper is
            // closed even when a row throws.
            db.endTransaction();
            helper.close();
        }

        // This is the number of rows passed in, not a count of successful writes. An empty array
        // returns 0 after an empty transaction.
        return values.length;
    }
}
