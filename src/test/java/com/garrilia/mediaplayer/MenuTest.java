/*
 * Drives the now-playing, playlist, track and toolbar menus. Items are built by item() and passed
 * to the handlers, either directly or through menuHandler() reflection on an adapter's listener.
 * Results are read back from the service, the store database, snackbars and toasts. tracksOf opens
 * a viewer from a card, playFirst starts playback in a known order, and input answers an input
 * dialog; the later steps in each test rely on these helpers having run in that order.
 */
package com.garrilia.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.dialog.AlertDialogFragment;
import app.dialog.InputDialogFragment;
import app.dialog.PlaylistDialogFragment;
import app.dialog.PropertiesDialogFragment;
import app.glide.key.MediaLibrary;
import app.player.adapter.AbstractMediaAdapter;
import mediastore.Host;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {
    /**
     * A row of -1 means the card opens its track list directly, as All tracks does; any other row
     * is clicked in the bucket grid first.
     */
    private FragmentTrackViewer tracksOf(android.view.View card, int row) {
        card.performClick();
        if (row >= 0)
            clickRow(((FragmentBucketViewer) viewer("FragmentBucketViewer")).mRecyclerView, row);
        return viewer("FragmentTrackViewer");
    }

    /**
     * Turning shuffle off rebuilds the queue in the tracks' order at the current track, so the
     * next track is predictable: Skyline follows Morning Glow.
     */
    private void playFirst() {
        clickRow(tracksOf(home.mCAllTracks, -1).mPlaylistRecycler, 0);
        service.setShuffle(false);
    }

    /**
     * Checks the dialog title, types the value and presses OK, then returns the snackbar text that
     * the home fragment shows.
     */
    private String input(int text, String value) {
        InputDialogFragment dialog = dialog(InputDialogFragment.class);
        assertEquals(app.getString(text), dialog.titleView.getText().toString());
        dialog.inputEditText.setText(value);
        dialog.positiveButton.performClick();
        Host.settle(300);
        return message();
    }

    @Test
    public void sleepTimerPresetsAndCustomMinutesAndPausingWhenDue() {
        start();
        playFirst();
        home.onNowPlayingMenuItemClick(item(R.menu.menu_now_playing, R.id.sleep_timer_fifteen_minutes));
        Host.settle(300);
        assertEquals(app.getString(R.string.msg_sleep_timer_all_set), message());
        // The 1000 ms delta allows for the time spent between setting the timer and reading the
        // clock.
        assertEquals(15 * 60 * 1000, service.sleepTimerEnd - System.currentTimeMillis(), 1000);

        home.onNowPlayingMenuItemClick(item(R.menu.menu_now_playing, R.id.sleep_timer_custom));
        // Custom minutes must lie strictly between 0 and 1000: an empty value and 1001 are
        // refused, and 1 sets a timer 60 000 ms ahead.
        assertEquals("Can't accept empty value", input(R.string.label_custom_timer, ""));
        home.onNowPlayingMenuItemClick(item(R.menu.menu_now_playing, R.id.sleep_timer_custom));
        assertEquals("Please enter value greater than 0 and less than 1000", input(R.string.label_custom_timer, "1001"));
        home.onNowPlayingMenuItemClick(item(R.menu.menu_now_playing, R.id.sleep_timer_custom));
        assertEquals("Your sleep timer is set", input(R.string.label_custom_timer, "1"));
        assertEquals(60 * 1000, service.sleepTimerEnd - System.currentTimeMillis(), 1000);

        Host.settle(1000);
        // The settle lets prepareAsync finish; onPrepared then starts the player because
        // startTrack set playRequested.
        assertTrue(service.player.isPlaying());
        // The timer runs on the wall clock, which the looper does not advance: it is made due instead.
        service.sleepTimerEnd = System.currentTimeMillis() - 1;
        // The next onProgress sees the end time passed, resets sleepTimerEnd to -1 and pauses.
        Host.settle(1000);
        assertTrue(!service.player.isPlaying());
        assertEquals(-1L, service.sleepTimerEnd);
    }

    @Test
    public void trackInfoShowsTheFieldsAndShareSendsTheFile() {
        start();
        playFirst();
        home.onNowPlayingMenuItemClick(item(R.menu.menu_now_playing, R.id.menu_item_track_info));
        PropertiesDialogFragment info = dialog(PropertiesDialogFragment.class);
        GridLayout grid = info.getView().findViewById(R.id.properties_dialog_grid_layout);
        StringBuilder shown = new StringBuilder();
        // Only visible TextViews are collected, each followed by '|', so a single value such as
        // the track number 1 can be matched whole as "|1|".
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i) instanceof TextView && grid.getChildAt(i).getVisibility() == android.view.View.VISIBLE)
                shown.append(((TextView) grid.getChildAt(i)).getText()).append('|');
        String text = shown.toString();
        assertTrue(text, text.contains("Morning Glow|"));
        assertTrue(text, text.contains("/storage/emulated/0/Music/Aurora Lane/Northern Lights/Morning Glow.mp3|"));
        assertTrue(text, text.contains("Northern Lights|") && text.contains("Aurora Lane|"));
        // 3:04 is the first track's 184 s.
        assertTrue(text, text.contains("|1|") && text.contains("|2019|") && text.contains("|3:04|"));
        // Modified in December 2019, so years ago, not 1970
        assertTrue(text, !text.contains("1970"));

        home.onNowPlayingMenuItemClick(item(R.menu.menu_now_playing, R.id.menu_item_share));
        // Share starts a chooser whose wrapped intent carries the track's path as a file uri in
        // EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file:////storage/emulated/0/Music/Aurora Lane/Northern Lights/Morning Glow.mp3",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void playlistsAreCreatedOpenedFilledAndDeleted() throws Exception {
        start();
        // The keyboard opens with the name field; once the user hides it, closing the dialog keeps it hidden.
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        home.getView().findViewById(R.id.audio_player_add_new_playlist).performClick();
        InputDialogFragment naming = dialog(InputDialogFragment.class);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        keyboard.hideSoftInputFromWindow(naming.inputEditText.getWindowToken(), 0);
        naming.dismiss();
        Host.settle(300);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Each playlist edit is made under the library's lock, which a refresh holds throughout.
        List<Boolean> locked = new ArrayList<>();
        // With a null handler, onChange runs on the thread that sends the change, so holdsLock
        // reports whether that thread held the library's monitor at the moment of the edit.
        ContentObserver edits = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                locked.add(Thread.holdsLock(home.mediaLibrary));
            }
        };
        app.getContentResolver().registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true, edits);
        home.getView().findViewById(R.id.audio_player_add_new_playlist).performClick();
        // Three names in turn: an empty name is invalid, Road Trip already exists, and only
        // Evening is created, giving 2 playlists.
        assertEquals(app.getString(R.string.message_invalid_playlist_name), input(R.string.title_add_new_playlist_dialog, ""));
        home.getView().findViewById(R.id.audio_player_add_new_playlist).performClick();
        assertEquals(app.getString(R.string.message_playlist_already_exists), input(R.string.title_add_new_playlist_dialog, "Road Trip"));
        home.getView().findViewById(R.id.audio_player_add_new_playlist).performClick();
        assertEquals(app.getString(R.string.message_playlist_created), input(R.string.title_add_new_playlist_dialog, "Evening"));
        Host.settle(1500);
        assertEquals(2, home.mPlaylistRecycler.getAdapter().getItemCount());
        assertEquals(1, store.db.rawQuery("SELECT * FROM playlists WHERE name = 'Evening'", null).getCount());

        FragmentTrackViewer all = tracksOf(home.mCAllTracks, -1);
        // Row 1 of the picker is Evening. Adding songs 0, 5 and 0 makes the third add a duplicate,
        // so the playlist keeps 2 tracks and the snackbar reports it.
        for (int song : new int[]{0, 5, 0}) {
            activity.onAddToPlaylist(all.tracks.get(song).itemId);
            clickRow(dialog(PlaylistDialogFragment.class).recyclerView, 1);
        }
        assertEquals(app.getString(R.string.toast_message_track_already_in_playlist), message());
        assertEquals(2, home.mediaLibrary.findPlaylistByName("Evening").getTracks().size());
        activity.onBackPressed();
        Host.settle(500);

        clickRow(home.mPlaylistRecycler, 1);
        FragmentTrackViewer evening = viewer("FragmentTrackViewer");
        assertEquals("Evening", evening.mToolbar.getTitle().toString());
        assertEquals(2, evening.mPlaylistRecycler.getAdapter().getItemCount());
        // The adapter's listener is the handler its popup menu calls; removing position 0 leaves
        // only the track added second.
        menuHandler(evening.mPlaylistRecycler.getAdapter() instanceof AbstractMediaAdapter
                ? ((AbstractMediaAdapter) evening.mPlaylistRecycler.getAdapter()).listener : null,
                "handleMenuItem", 0, item(R.menu.menu_track_item, R.id.menu_item_remove_from_playlist));
        assertEquals(1, home.mediaLibrary.findPlaylistByName("Evening").getTracks().size());
        assertEquals("Harbour Song", home.mediaLibrary.findPlaylistByName("Evening").getTracks().get(0).getName());
        app.getContentResolver().unregisterContentObserver(edits);
        // Four playlist changes are counted: the create, two adds and the remove. The refused
        // duplicate sent none, and every change was made with the lock held.
        assertEquals(4, locked.size());
        assertFalse(locked.contains(false));
        activity.onBackPressed();
        Host.settle(500);

        // Deleting the bucket at row 1 removes Evening from the library and from the database,
        // leaving 1 playlist.
        menuHandler(((AbstractMediaAdapter) home.mPlaylistRecycler.getAdapter()).listener, "onMenuItemClick", 1,
                item(R.menu.menu_bucket_item, R.id.menu_item_delete_bucket));
        assertNull(home.mediaLibrary.findPlaylistByName("Evening"));
        assertEquals(0, store.db.rawQuery("SELECT * FROM playlists WHERE name = 'Evening'", null).getCount());
        assertEquals(1, home.mPlaylistRecycler.getAdapter().getItemCount());
    }

    @Test
    public void theTrackMenuDeletesAndGoesToAlbumOrArtist() throws Exception {
        start();
        FragmentTrackViewer all = tracksOf(home.mCAllTracks, -1);
        Object listener = ((AbstractMediaAdapter) all.mPlaylistRecycler.getAdapter()).listener;
        // Go to album on row 5 and go to artist on row 8 each open a track viewer titled with that
        // album or artist.
        menuHandler(listener, "handleMenuItem", 5, item(R.menu.menu_track_item, R.id.menu_item_go_to_album));
        assertEquals("Salt and Stone", ((FragmentTrackViewer) viewer("FragmentTrackViewer")).mToolbar.getTitle().toString());
        menuHandler(listener, "handleMenuItem", 8, item(R.menu.menu_track_item, R.id.menu_item_go_to_artist));
        assertEquals("Miles Ember", ((FragmentTrackViewer) viewer("FragmentTrackViewer")).mToolbar.getTitle().toString());

        // With folder and album cleared on row 9's track, both go-to items show a toast instead of
        // opening a viewer.
        all.tracks.get(9).folder = null;
        all.tracks.get(9).album = null;
        menuHandler(listener, "handleMenuItem", 9, item(R.menu.menu_track_item, R.id.menu_item_go_to_album));
        assertEquals(app.getString(R.string.toast_message_no_album), ShadowToast.getTextOfLatestToast());
        menuHandler(listener, "handleMenuItem", 9, item(R.menu.menu_track_item, R.id.menu_item_go_to_artist));
        assertEquals(app.getString(R.string.message_toast_no_artist), ShadowToast.getTextOfLatestToast());

        long id = all.tracks.get(0).itemId;
        menuHandler(listener, "handleMenuItem", 0, item(R.menu.menu_track_item, R.id.menu_item_delete));
        AlertDialogFragment confirm = dialog(AlertDialogFragment.class);
        assertEquals(app.getString(R.string.message_alert_sure_to_delete), confirm.messageView.getText().toString());
        // Confirming deletes the file's row from the store; after the 3000 ms settle the refresh
        // leaves 9 tracks.
        confirm.positiveButton.performClick();
        Host.settle(500);
        assertEquals(app.getString(R.string.toast_message_track_deleted_from_storage), message());
        Host.settle(3000);
        assertEquals(0, store.db.rawQuery("SELECT * FROM audio WHERE _id = ?", new String[]{String.valueOf(id)}).getCount());
        assertEquals(9, home.allTracks.size());
        // Confirming again for an id that is already gone produces the error snackbar.
        home.onDeleteTrackConfirmed(id, confirm, 0);
        Host.settle(300);
        assertEquals(app.getString(R.string.toast_message_error_deleting_track), message());
    }

    @Test
    public void recentlyPlayedIsSavedAndLoadedNewestFirst() {
        start();
        playFirst();
        // Skipping starts the second track, and startTrack moves each played track to the end of
        // the recent list and asks for it to be saved.
        home.getView().findViewById(R.id.now_playing_next).performClick();
        Host.settle(1500);
        // Home lists recents newest first, so Skyline comes before Morning Glow.
        assertEquals("Skyline", home.recentTracks.get(0).getName());
        assertEquals("Morning Glow", home.recentTracks.get(1).getName());
        assertEquals(2, home.mRecentlyPlayedRecycler.getAdapter().getItemCount());

        // A fresh library reads the saved list back in play order, oldest first.
        MediaLibrary restarted = new MediaLibrary(app);
        restarted.run();
        assertEquals("Morning Glow", restarted.currentPlaylist.getTracks().get(0).getName());
        assertEquals("Skyline", restarted.currentPlaylist.getTracks().get(1).getName());
    }

    @Test
    public void theThemeItemsRestartTheActivityWithThatTheme() {
        start();
        // A theme item finishes the activity and starts it again; an activity built from that
        // restart intent uses Dark_One.
        home.mToolbar.getMenu().performIdentifierAction(R.id.menu_item_Dark, 0);
        Host.settle(300);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.style.Dark_One, dark.getThemeResId());
        home.mToolbar.getMenu().performIdentifierAction(R.id.menu_item_light, 0);
        Host.settle(300);
        // Built with no intent at all, the activity still picks up the chosen theme, so the choice
        // is kept outside the restart intent.
        assertEquals(R.style.Light_One, Robolectric.buildActivity(MainActivity.class).setup().get().getThemeResId());
    }
}
