/*
 * Content provider for the videos_terms table of a gathering. Only the collection URI is
 * registered, so item URIs do not match. Every change also notifies the video provider's URI for
 * the same gathering.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class VideoTermProvider extends AbstractProvider {
    public static String AUTHORITY = "com.apro.gd.rtoevents.VideoTermProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // With only code 1 registered, a URI such as gatherings/5/videos_terms/3 gets NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos_terms", 1);
    }

    static public Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" +  gatheringId + "/videos_terms");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "videos_terms";
    }

    @Override
    void notifyChange(int code, Uri uri) {
        // The base notification goes out first. The gathering's video collection URI is then
        // notified too, so screens that list videos reload when their terms change.
        super.notifyChange(code, uri);

        long gatheringId = getGatheringId(uri);
        Uri contentUri = VideoProvider.getContentUri(gatheringId);
        getContentResolver().notifyChange(contentUri, null);
    }
}
