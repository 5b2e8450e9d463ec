/*
 * Drives the gathering providers end to end through the application's ContentResolver under
 * Robolectric, so every call passes through URI matching, gathering id parsing and the
 * per-gathering database. Helpers build ContentValues from name/value pairs, read one column in
 * _id order while checking the cursor's notification URI, and record the URIs an observer is told
 * about. The tests cover single-row and collection operations, bulk counts, link tables notifying
 * their parent lists, the likes table's replacing and unsynced rows, and a liked value drawn from
 * the likes table.
 */
package com.zenmebex.android.data.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Arguments alternate name and value; an odd count makes pairs[i + 1] throw
            // ArrayIndexOutOfBoundsException.
            values.putObject((String) pairs[i], pairs[i + 1]);
        }
        return values;
    }

    private List<String> column(Uri uri, String[] projection, String selection) {
        List<String> result = new ArrayList<>();
        // Sorting by _id returns rows in insertion order. getString returns integer columns as
        // text, so ids compare as "8" and not 8.
        try (Cursor cursor = resolver.query(uri, projection, selection, null, "_id")) {
            assertEquals(uri, cursor.getNotificationUri());
            while (cursor.moveToNext()) {
                // Only the last projection column is read, so _id can come first without being
                // returned.
                result.add(cursor.getString(cursor.getColumnIndexOrThrow(projection[projection.length - 1])));
            }
        }
        return result;
    }

    private List<Uri> observe(Uri uri) {
        List<Uri> changes = new ArrayList<>();
        // With notifyForDescendants false, only notifications for exactly this URI are recorded.
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
        return changes;
    }

    private void assertInsertNotifies(Uri observed, Uri into, ContentValues values) {
        List<Uri> changes = observe(observed);
        resolver.insert(into, values);
        // Notifications reach observers through the main looper, so the list can still be empty
        // until the queued work runs.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(observed), changes);
    }

    @Test
    public void pages() {
        String[] title = {"title"};
        Uri first = resolver.insert(PageProvider.getContentUri(1), values("title", "Welcome"));
        resolver.insert(PageProvider.getContentUri(1), values("title", "Agenda"));
        // In a new gathering file the first row gets id 1, so the returned URI equals the
        // single-row form for page 1.
        assertEquals(PageProvider.getContentUri(1, 1), first);
        assertEquals(List.of("Welcome", "Agenda"), column(PageProvider.getContentUri(1), title, null));
        assertEquals(List.of("Agenda"), column(PageProvider.getContentUri(1, 2), title, null));

        assertEquals(1, resolver.update(first, values("title", "Hello"), null, null));
        // The caller's selection is ANDed with the id condition; row 1's title is now Hello, so
        // nothing matches and 0 rows change.
        assertEquals(0, resolver.update(first, values("title", "Hi"), "title = ?", new String[]{"Other"}));
        assertEquals(1, resolver.delete(PageProvider.getContentUri(1, 2), null, null));
        assertEquals(List.of("Hello"), column(PageProvider.getContentUri(1), title, null));
        // Gathering 2 has its own database file and sees none of gathering 1's pages.
        assertEquals(List.of(), column(PageProvider.getContentUri(2), title, null));
    }

    @Test
    public void meetingSurveys() {
        Uri surveys = MeetingSurveyProvider.getContentUri(1);
        resolver.insert(surveys, values("meeting_id", 4, "survey_id", 9));
        // A bulk insert counts the rows written; a row naming an unknown column is not.
        assertEquals(1, resolver.bulkInsert(surveys,
                new ContentValues[]{values("meeting_id", 5, "survey_id", 8), values("size", 1)}));
        // The selection keeps only meeting 4, so survey 8 from the bulk insert is left out.
        assertEquals(List.of("9"), column(surveys, new String[]{"survey_id"}, "meeting_id = 4"));
    }

    @Test
    public void eventSurveysNotifyTheEventList() {
        assertInsertNotifies(EventProvider.getContentUri(3), EventSurveyProvider.getContentUri(3),
                values("event_id", 1, "survey_id", 2));
    }

    @Test
    public void videoTermsNotifyTheVideoListAndRefuseSingleRows() {
        assertInsertNotifies(VideoProvider.getContentUri(3), VideoTermProvider.getContentUri(3),
                values("video_id", 1, "term_id", 2));

        Uri row = Uri.withAppendedPath(VideoTermProvider.getContentUri(3), "1");
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(row, null, null));
    }

    @Test
    public void likes() {
        Uri likes = LikeProvider.getContentUri(1);
        resolver.insert(likes, values("_id", 1, "entity_id", 7, "kind", "post"));
        // Reusing _id 1 replaces the earlier row instead of failing: the query then finds 8, not
        // 7.
        resolver.insert(likes, values("_id", 1, "entity_id", 8, "kind", "post"));
        resolver.insert(likes, values("_id", 2, "entity_id", 9, "kind", "post", "dirty_at", 100));
        // Row 2 has dirty_at set and still appears, so queries do not filter out unsynced rows.
        assertEquals(List.of("8", "9"), column(likes, new String[]{"entity_id"}, null));

        assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(LikeProvider.getContentUri(1, 1), values("entity_id", 7)));

        // Deletion skips rows with dirty_at set: deleting everything removes only row 1, and
        // deleting row 2 by id removes nothing.
        assertEquals(1, resolver.delete(likes, null, null));
        assertEquals(0, resolver.delete(LikeProvider.getContentUri(1, 2), null, null));
        assertEquals(List.of("9"), column(likes, new String[]{"entity_id"}, null));
    }

    @Test
    public void socialObjectsShowWhetherTheyAreLiked() {
        Uri objects = SocialObjectProvider.getContentUri(1);
        assertEquals(2, resolver.bulkInsert(objects,
                new ContentValues[]{values("_id", 5, "kind", "post"), values("_id", 6, "kind", "post")}));
        resolver.insert(LikeProvider.getContentUri(1), values("entity_id", 5, "kind", "post"));
        // A like must match both entity_id and kind: object 5 gets a liked value, and object 6,
        // liked only as a photo, gets null.
        resolver.insert(LikeProvider.getContentUri(1), values("entity_id", 6, "kind", "photo"));

        String[] projection = {SocialObjectProvider.Columns._ID, SocialObjectProvider.Columns.LIKED};
        List<String> liked = new ArrayList<>();
        try (Cursor cursor = resolver.query(objects, projection, null, null, "_id")) {
            while (cursor.moveToNext()) {
                liked.add(cursor.getString(cursor.getColumnIndexOrThrow("liked")));
            }
        }
        // Arrays.asList is used because List.of rejects null elements.
        assertEquals(java.util.Arrays.asList("5", null), liked);
    }

    @Test
    public void mediaObjects() {
        Uri media = MediaObjectProvider.getContentUri(1);
        List<Uri> changes = observe(media);
        assertEquals(2, resolver.bulkInsert(media, new ContentValues[]{values("url", "a"), values("url", "b")}));
        assertEquals(List.of("a", "b"), column(media, new String[]{"url"}, null));

        Uri other = MediaObjectProvider.getContentUri(2);
        assertThrows(IllegalArgumentException.class, () -> resolver.bulkInsert(other,
                new ContentValues[]{values("url", "c"), values("size", 1)}));
        assertEquals(List.of(), column(other, new String[]{"url"}, null));

        // An insert that writes nothing gives no URI and tells no observer.
        assertNull(resolver.insert(media, values("size", 1)));
        ShadowLooper.idleMainLooper();
        // The one change is from the bulk insert into media. The failed batch went to gathering
        // 2's URI, which this observer does not watch.
        assertEquals(1, changes.size());
    }
}
