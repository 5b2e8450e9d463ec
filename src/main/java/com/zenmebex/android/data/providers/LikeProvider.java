/*
 * Content provider for the likes table of a gathering. It inserts through SQLite replace instead
 * of a plain insert, so writing a row that conflicts overwrites the existing one rather than
 * failing. Deletes pass their selection through addDirtyAtCondition before the base class runs
 * them.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;

public class LikeProvider extends AbstractProvider {
    public static String AUTHORITY = "com.apro.gd.rtoevents.LikeProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 is the gathering's collection of likes, and code 2 is one like under it. Both
        // codes are what insert's switch receives.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/likes", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/likes/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" +  gatheringId + "/likes");
    }

    public static Uri getContentUri(long gatheringId, long likeId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), likeId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "likes";
    }

    @Override
    long insert(int code, Uri uri, ContentValues values) {
        switch (code) {
            case 1:
                // SQLiteDatabase.replace returns the new row id, or -1 if the write fails. The
                // value goes straight back to the caller.
                return getDatabase(getGatheringId(uri)).replace(getPrimaryTableName(), null, values);
            default:
                // Item URIs (code 2) and unmatched URIs are both rejected, so likes can only be
                // inserted through the collection URI.
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return super.delete(uri, addDirtyAtCondition(selection), selectionArgs);
    }
}
