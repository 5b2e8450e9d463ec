package com.zenmebex.android.data.providers;

import android.net.Uri;

/**
 * The video list's URI, which VideoTermProvider notifies. Videos are not served here.
 */
public final class VideoProvider {
    public static String AUTHORITY = "com.apro.gd.rtoevents.VideoProvider";

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" +  gatheringId + "/videos");
    }
}
