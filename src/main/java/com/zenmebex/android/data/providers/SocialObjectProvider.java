/*
 * Content provider for the social_objects table of a gathering. Its single and bulk inserts work
 * like the media object provider: replace semantics, notification only for a positive id, and one
 * transaction per batch. It also publishes projection fragments that add a "liked" column, found
 * by looking up the likes table.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class SocialObjectProvider extends AbstractProvider {
    public static String AUTHORITY = "com.apro.gd.rtoevents.SocialObjectProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" +  gatheringId + "/social_objects");
    }

    public static Uri getContentUri(long gatheringId, long socialObjectId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), socialObjectId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "social_objects";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int code = getUriMatcher().match(uri);
        long id = replace(code, uri, values);

        // Zero or -1 means no row was written, so callers get null and no notification.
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
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }

        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, getPrimaryTableName());

        // All replaces share one transaction. An exception on any row skips
        // setTransactionSuccessful and rolls back the batch.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                helper.replace(cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }

        // This reports how many rows were given, even if InsertHelper.replace returned -1 for some
        // of them.
        return values.length;
    }

    public interface Columns extends BaseColumns {
        /**
         * The correlated subquery gives the entity_id of the first like whose id and kind match
         * this row and whose removed_at is null. With no match it gives NULL. It only works in
         * queries whose FROM clause names social_objects.
         */
        String LIKED = "(SELECT entity_id FROM likes WHERE likes.removed_at IS NULL AND likes.entity_id = social_objects._id AND likes.kind = social_objects.kind LIMIT 1) AS liked";
        /**
         * Gives the same column name as LIKED with a constant 0, so a query that skips the likes
         * lookup still exposes a "liked" column.
         */
        String NOT_LIKED = "0 AS liked";
    }
}
