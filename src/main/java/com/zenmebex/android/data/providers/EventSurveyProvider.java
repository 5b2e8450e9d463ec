/*
 * Content provider for the events_surveys table, scoped to a gathering. The static matcher turns
 * URIs into codes, and the inherited base class uses those codes for its work. After each change
 * it also notifies the event list for the same gathering.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public final class EventSurveyProvider extends AbstractProvider {
    public static String AUTHORITY = "com.apro.gd.rtoevents.EventSurveyProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 matches the whole collection for a gathering, such as
        // gatherings/5/events_surveys. The '#' wildcard only matches digits.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_surveys", 1);
        // Code 2 matches one row, for example gatherings/5/events_surveys/9.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_surveys/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" +  gatheringId + "/events_surveys");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "events_surveys";
    }

    @Override
    void notifyChange(int code, Uri uri) {
        // The base notification runs first. The extra notification below then lets observers of
        // the gathering's events refresh when a survey changes.
        super.notifyChange(code, uri);

        long gatheringId = getGatheringId(uri);
        Uri contentUri = EventProvider.getContentUri(gatheringId);
        getContentResolver().notifyChange(contentUri, null);
    }
}
