package com.zenmebex.android.data.providers;

import android.net.Uri;

/**
 * The event list's URI, which EventSurveyProvider notifies. Events are not served here.
 */
public final class EventProvider {
    public static String AUTHORITY = "com.apro.gd.rtoevents.EventProvider";

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" +  gatheringId + "/events");
    }
}
