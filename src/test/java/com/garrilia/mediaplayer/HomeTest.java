/*
 * Checks the home cards and lists against the store fixture, and follows store changes to the
 * cards through MediaStore content observers. Observers are registered on resume and dropped on
 * pause. It also drives the storage-permission flow: asking, explaining, asking again or finishing
 * the activity. Permission tests build the activity through startWithoutPermission instead of
 * start(), and answer() feeds back the result that the system would return.
 */
package com.garrilia.mediaplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.garrilia.mediaplayer.Views.RecyclerViewExtended;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.dialog.AlertDialogFragment;
import mediastore.Host;
import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    /**
     * Joins subtitle and title, so "All tracks 10" is the subtitle "All tracks" followed by the
     * count shown as title.
     */
    private static String card(android.view.View card) {
        return ((TextView) card.findViewById(R.id.collection_subtitle)).getText() + " "
                + ((TextView) card.findViewById(R.id.collection_title)).getText();
    }

    @Test
    public void homeShowsTheStoreCountsPlaylistsAndEmptyRecents() {
        start();
        assertEquals("All tracks 10", card(home.mCAllTracks));
        assertEquals("Artists 3", card(home.mCArtists));
        assertEquals("Albums 4", card(home.mCAlbums));
        assertEquals("Genres 2", card(home.mCGenres));
        assertEquals(1, home.mPlaylistRecycler.getAdapter().getItemCount());
        assertEquals("Road Trip", home.playlists.get(0).getName());
        // Before anything has played, the recents list shows its empty view with
        // msg_empty_recents.
        TextView empty = ((RecyclerViewExtended) home.mRecentlyPlayedRecycler).emptyView.findViewById(R.id.message);
        assertEquals(app.getString(R.string.msg_empty_recents), empty.getText().toString());
    }

    @Test
    public void storeChangesReachTheCardsAndObserversFollowPauseAndResume() {
        start();
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // After start() the media uri has exactly one observer, so each change reloads the library
        // only once.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(media).size());
        ContentValues song = new ContentValues();
        song.put("title", "New Song");
        song.put("_data", "/storage/emulated/0/Music/new.mp3");
        song.put("mime_type", "audio/mpeg");
        song.put("duration", 1000);
        song.put("artist_id", 1);
        song.put("album_id", 1);
        song.put("is_music", 1);
        // The row goes straight into the database, bypassing the resolver, so notifyChange on the
        // next line is what makes the observer reload.
        store.db.insert("audio", null, song);
        app.getContentResolver().notifyChange(media, null);
        Host.settle(3000);
        assertEquals("All tracks 11", card(home.mCAllTracks));
        // This delete goes through the resolver and reaches the observer without an explicit
        // notifyChange; the card count drops from 11 back to 10.
        app.getContentResolver().delete(Uri.withAppendedPath(media, "1"), null, null);
        Host.settle(3000);
        assertEquals("All tracks 10", card(home.mCAllTracks));

        // Pausing unregisters the observer and resuming registers it again, so the count moves
        // from 1 to 0 to 1.
        controller.pause();
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(media).size());
        controller.resume();
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(media).size());
    }

    /** The user's answer to the pending permission request, delivered as the system does. */
    private static void answer(MainActivity activity, int result) {
        // Grant results use PackageManager codes, 0 for granted and -1 for denied.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The pending permission request is the next activity started for result, and
        // receiveResult hands the answer back against that same intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** Starts MainActivity with the storage permission not yet granted. */
    private void startWithoutPermission(boolean rationale) {
        app = RuntimeEnvironment.getApplication();
        Host.start(app);
        Host.servePlayback(app);
        // Both the denial and the rationale flag are set before setup, so onCreate already sees
        // the permission missing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Asserts that each MediaStore uri that the library watches has that many observers. */
    private void assertObservers(int count) {
        // Covers the five uris: media, albums, artists, genres and playlists.
        for (Uri uri : new Uri[]{MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI})
            assertEquals(uri.toString(), count, shadowOf(app.getContentResolver()).getContentObservers(uri).size());
    }

    @Test
    public void theStoreIsObservedOnceAfterThePermissionScreenAndAnEarlyPause() {
        // The activity is paused before the grant arrives; after resume each uri must have one
        // observer, neither zero nor two.
        startWithoutPermission(false);
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(activity, 0);
        controller.resume();
        Host.settle(5000);
        assertObservers(1);
        controller.pause();
        assertObservers(0);

        // This second activity is paused before loading settles, and it must register nothing
        // until resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        Host.settle(5000);
        assertObservers(0);
        controller.resume();
        assertObservers(1);
    }

    @Test
    public void withoutPermissionTheUserIsAskedAgainUntilDontAskAgainClosesTheApp() {
        startWithoutPermission(false);
        // The first request goes out with request code 0, and no observer exists until the grant.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(activity.mediaObserver);

        // After a first denial the system lets the app explain and ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // A denial while the rationale flag is true shows the toast plus the rationale dialog,
        // whose positive button asks again.
        answer(activity, -1);
        assertEquals(app.getString(R.string.message_storage_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(activity.mediaObserver);
        dialog(AlertDialogFragment.class).positiveButton.performClick();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(activity, 0);
        // Granting on the second request creates the media observer.
        assertNotNull(activity.mediaObserver);

        // After "don't ask again" the system denies at once, and the app closes instead of asking.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the rationale flag false, a denial shows the toast and finishes the activity
        // without starting another request.
        answer(activity, -1);
        assertEquals(app.getString(R.string.message_storage_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRationaleDialogAsksOrClosesTheApp() {
        // With the rationale flag already true, the dialog appears at start.
        startWithoutPermission(true);
        AlertDialogFragment dialog = dialog(AlertDialogFragment.class);
        assertEquals(app.getString(R.string.permission_alert_dialog_message), dialog.messageView.getText().toString());
        dialog.positiveButton.performClick();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        activity.requestStoragePermission();
        // The negative button finishes the activity instead of asking.
        dialog(AlertDialogFragment.class).negativeButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
