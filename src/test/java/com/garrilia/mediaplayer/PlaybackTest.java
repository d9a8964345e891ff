/*
 * Drives playback through the home fragment's views and reads the result from the bound service's
 * fields. The tests tap rows and now-playing buttons, let tracks run out by advancing the main
 * looper, call the media session callback directly, use the queue dialog, toggle a favorite in the
 * database and pause then destroy the activity. The expected names rest on the library's fixed
 * order: All Tracks holds ten songs, starting Morning Glow, Skyline, Polar Night, Neon Rain and
 * ending with Cinder Road at index 9. click settles for 300 after each press so the service has
 * acted before the assertions.
 */
package com.garrilia.mediaplayer;


import org.junit.Test;

import app.dialog.NowPlayingQueueDialog;
import app.dialog.BaseDialogFragment;
import app.mediaplayer.model.PlaybackSessionCallback;
import app.model.tree.Track;
import mediastore.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTestBase {
    /**
     * Opens All Tracks from its home card and returns the track viewer it shows.
     */
    private FragmentTrackViewer allTracks() {
        home.mCAllTracks.performClick();
        return viewer("FragmentTrackViewer");
    }

    /** Runs the main looper for a long time of the app's clock, in one-second steps. */
    private static void advance(long millis) {
        // The loop steps while t < millis, so 177000 gives 177 one-second idles and a leftover
        // part of a second rounds up to a whole one; each idleFor moves the main looper's clock
        // and runs the tasks that fall due.
        for (long t = 0; t < millis; t += 1000)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private void click(int id) {
        // The view is looked up under the home fragment's own root, so the id must belong to its
        // layout.
        home.getView().findViewById(id).performClick();
        Host.settle(300);
    }

    @Test
    public void aTappedTrackPlaysWithItsNextTrackUpNextInTheShuffleModeSet() {
        start();
        FragmentTrackViewer list = allTracks();
        // Row 1 is Skyline; its following row, Polar Night, is shown as up next, and the queue
        // equals the track list because shuffle is off.
        clickRow(list.mPlaylistRecycler, 1);
        assertEquals("Skyline", service.getCurrentTrack().getName());
        assertTrue(service.player.isPlaying());
        assertFalse(service.shuffle);
        assertEquals(service.tracks, service.queue);
        assertEquals("Skyline", home.miniTitle.getText().toString());
        assertEquals("Aurora Lane", home.miniSubTitle.getText().toString());
        assertEquals("Polar Night", home.mUpNextTrackTitle.getText().toString());
        assertEquals(app.getString(R.string.lable_all_tracks), home.mNowPlaylistName.getText().toString());

        click(R.id.now_playing_shuffle);
        // With shuffle on, a tapped row still plays the track in that row: row 3 is Neon Rain.
        clickRow(list.mPlaylistRecycler, 3);
        assertTrue(service.shuffle);
        assertEquals("Neon Rain", service.getCurrentTrack().getName());
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void thePlayButtonStartsAtTheFirstTrackOfTheBucket() {
        start();
        home.mCGenres.performClick();
        FragmentBucketViewer genres = viewer("FragmentBucketViewer");
        // Row 1 of the genre list is Folk, whose five tracks become the queue, with Harbour Song
        // first.
        clickRow(genres.mRecyclerView, 1);
        FragmentTrackViewer folk = viewer("FragmentTrackViewer");
        folk.mPlayFAB.performClick();
        Host.settle(500);
        assertEquals("Harbour Song", service.getCurrentTrack().getName());
        assertEquals(5, service.queue.size());
        assertEquals("Folk", service.playlistName);
    }

    @Test
    public void controlsPauseResumeSkipSeekShuffleAndRepeat() {
        start();
        clickRow(allTracks().mPlaylistRecycler, 0);
        Host.settle(300);
        assertEquals("Morning Glow", service.getCurrentTrack().getName());
        assertEquals("Skyline", home.mUpNextTrackTitle.getText().toString());

        // The now-playing play button pauses a playing track, and the mini player's button resumes
        // it.
        click(R.id.now_playing_play);
        assertFalse(service.player.isPlaying());
        click(R.id.mini_player_play_pause_button);
        assertTrue(service.player.isPlaying());

        click(R.id.now_playing_next);
        assertEquals("Skyline", service.getCurrentTrack().getName());
        // Tapping the up-next title skips to the track it names.
        click(R.id.now_playing_up_next);
        assertEquals("Polar Night", service.getCurrentTrack().getName());
        click(R.id.now_playing_prev);
        assertEquals("Skyline", service.getCurrentTrack().getName());
        click(R.id.now_playing_prev);
        // From Skyline (index 1) the first press goes to Morning Glow (index 0) and the second
        // wraps to the last track, Cinder Road (index 9).
        click(R.id.now_playing_prev);
        assertEquals("Cinder Road", service.getCurrentTrack().getName());

        // The bar is set low first, so a reading of 60000 or more later can only come from the
        // player's seek reaching the view.
        home.mNowSeekBar.setProgress(1000);
        service.player.seekTo(60000);
        Host.settle(500);
        assertTrue(service.progress >= 60000);
        assertTrue(home.mNowSeekBar.getProgress() >= 60000);

        // Turning shuffle on keeps the current track, and turning it off again puts currentIndex
        // back at that track's place in the plain list, 9.
        click(R.id.now_playing_shuffle);
        assertTrue(service.shuffle);
        assertEquals(app.getString(R.string.msg_shuffle_enabled), message());
        assertEquals("Cinder Road", service.getCurrentTrack().getName());
        click(R.id.now_playing_shuffle);
        assertFalse(service.shuffle);
        assertEquals(9, service.currentIndex);

        // Each press moves the repeat mode one step: 0 (none), 1 (all), 2 (this), then back to 0,
        // each with its own message.
        click(R.id.now_playing_repeat);
        assertEquals(1, service.repeatMode);
        assertEquals(app.getString(R.string.msg_repeat_mode_all), message());
        click(R.id.now_playing_repeat);
        assertEquals(app.getString(R.string.msg_repeat_mode_this), message());
        click(R.id.now_playing_repeat);
        assertEquals(0, service.repeatMode);
        assertEquals(app.getString(R.string.msg_repeat_mode_none), message());
    }

    @Test
    public void theEndOfATrackFollowsTheRepeatMode() {
        start();
        home.mCAlbums.performClick();
        // Row 1 of the albums is City Hearts, and row 0 of its tracks is Neon Rain.
        clickRow(((FragmentBucketViewer) viewer("FragmentBucketViewer")).mRecyclerView, 1);
        clickRow(((FragmentTrackViewer) viewer("FragmentTrackViewer")).mPlaylistRecycler, 0);
        // City Hearts: Neon Rain (176 s), Last Train (222 s)
        advance(177000);
        assertEquals("Last Train", service.getCurrentTrack().getName());
        // With repeat off, the end of the album's last track stops playback and keeps that track
        // current.
        advance(223000);
        assertFalse(service.player.isPlaying());
        assertEquals("Last Train", service.getCurrentTrack().getName());

        service.setRepeatMode(1);
        service.play();
        // With repeat all, the end of the last track wraps to the album's first.
        advance(223000);
        assertEquals("Neon Rain", service.getCurrentTrack().getName());
        assertTrue(service.player.isPlaying());

        service.setRepeatMode(2);
        // With repeat this, Neon Rain starts again when it ends, so the previous and current
        // indices match.
        advance(177000);
        assertEquals("Neon Rain", service.getCurrentTrack().getName());
        assertTrue(service.player.isPlaying());
        assertEquals(service.currentIndex, service.previousIndex);
    }

    @Test
    public void theSessionCallbackDrivesTheService() {
        start();
        clickRow(allTracks().mPlaylistRecycler, 0);
        // Robolectric hands no transport control to a session, so the callback is called as the session would.
        PlaybackSessionCallback session = new PlaybackSessionCallback(service);
        // A null media button event is not handled and returns false.
        assertFalse(session.onMediaButtonEvent(null));
        session.onPause();
        assertFalse(service.player.isPlaying());
        session.onPlay();
        assertTrue(service.player.isPlaying());
        session.onSkipToNext();
        Host.settle(300);
        assertEquals("Skyline", service.getCurrentTrack().getName());
        session.onSkipToPrevious();
        Host.settle(300);
        assertEquals("Morning Glow", service.getCurrentTrack().getName());
        // The seek is applied to the player itself, read back through getCurrentPosition after
        // settling.
        session.onSeekTo(90000);
        Host.settle(100);
        assertTrue(service.player.getCurrentPosition() >= 90000);
    }

    @Test
    public void theQueueDialogListsWhatComesNextAndPlaysATappedTrack() {
        start();
        clickRow(allTracks().mPlaylistRecycler, 0);
        click(R.id.now_playing_queue);
        NowPlayingQueueDialog dialog = (NowPlayingQueueDialog) home.getChildFragmentManager().findFragmentByTag(BaseDialogFragment.TAG);
        // With Morning Glow playing, the dialog lists the other nine tracks, indices 1 to 9.
        assertEquals(9, dialog.queueRecycler.getAdapter().getItemCount());
        assertEquals("Playing from " + app.getString(R.string.lable_all_tracks), dialog.subTitleView.getText().toString());
        // Row 2 of the dialog is index 3, Neon Rain; after it only indices 4 to 9 remain, so six
        // rows.
        clickRow(dialog.queueRecycler, 2);
        assertEquals("Neon Rain", service.getCurrentTrack().getName());
        assertEquals(6, dialog.queueRecycler.getAdapter().getItemCount());
    }

    @Test
    public void theHeartTogglesTheTrackInFavorites() {
        start();
        clickRow(allTracks().mPlaylistRecycler, 0);
        long id = service.getCurrentTrack().itemId;
        click(R.id.now_playing_add_to_favourites);
        assertEquals(app.getString(R.string.msg_added_to_favourites), message());
        assertTrue(home.mediaLibrary.isFavorite(id));
        // The favorite is kept in the database as a playlist_members row tied to the playlist
        // named Favorites.
        assertEquals(1, store.db.rawQuery("SELECT * FROM playlist_members JOIN playlists ON playlists._id = playlist_id"
                + " WHERE name = 'Favorites' AND audio_id = ?", new String[]{String.valueOf(id)}).getCount());
        click(R.id.now_playing_add_to_favourites);
        assertEquals(app.getString(R.string.msg_removed_from_favourites), message());
        assertFalse(home.mediaLibrary.isFavorite(id));
        assertEquals(2, home.mediaLibrary.getPlaylists().size());
    }

    @Test
    public void changesWaitForTheNextSyncWhilePausedAndTheBindingEndsWithTheScreen() {
        start();
        clickRow(allTracks().mPlaylistRecycler, 0);
        // While the activity is paused, a skip leaves the view change pending instead of drawing
        // it.
        controller.pause();
        service.skipToNext(false);
        assertTrue(service.pendingUpdate);
        // Resuming applies the pending change: the mini title shows the new track and the up-next
        // title shows a different one.
        controller.resume();
        assertFalse(service.pendingUpdate);
        assertEquals(service.getCurrentTrack().getName(), home.miniTitle.getText().toString());
        assertNotEquals(service.getCurrentTrack().getName(), home.mUpNextTrackTitle.getText().toString());

        // Taking the activity through destroy must unbind the connection the home fragment bound
        // to the service.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(home.serviceConnection));
    }
}
