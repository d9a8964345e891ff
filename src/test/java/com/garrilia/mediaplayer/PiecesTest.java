/*
 * Checks several helper pieces of the app against the running player that each test sets up with
 * start(). It covers Glide-driven artwork in the track list and album grid, PlaybackStartTask
 * given a file path, MediaUtils duration text, sums and cover mosaics, FadingMediaPlayer fades,
 * the dispatch order of CallbackHandler and the defaults of ElevationOverlayConfig. The art checks
 * share loadedArt, which polls the first row until its cover pixel appears.
 */
package com.garrilia.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Message;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.dialog.FadingMediaPlayer;
import app.glide.request.CircleCrop;
import app.glide.request.GlideRequests;
import app.glide.util.CallbackHandler;
import app.glide.util.MediaUtils;
import app.mediaplayer.model.PlaybackStartTask;
import app.player.adapter.AbstractMediaAdapter;
import app.player.adapter.GridAdapter;
import mediastore.Host;
import ui.elevation.ElevationOverlayConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PiecesTest extends AppTestBase {
    /** The first row's artwork once Glide has set the album art on it. */
    private static Bitmap loadedArt(RecyclerView list) {
        // Rows must be laid out before findViewHolderForAdapterPosition(0) can hand back a holder
        // for the first row.
        layOut(list);
        // Glide loads asynchronously, so the row is polled up to 100 rounds of a 50 ms real sleep
        // plus Host.settle(100) before giving up.
        for (int i = 0; i < 100; i++) {
            ImageView artwork = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.artwork);
            Drawable drawable = artwork.getDrawable();
            // While Glide's crossfade is still set, the view holds a TransitionDrawable whose
            // layer 1 is the incoming image, so that layer is checked rather than the placeholder
            // under it.
            if (drawable instanceof TransitionDrawable)
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The first row's cover is Northern Lights', blue with a white disc.
            if (bitmap.getPixel(1, 1) == Color.parseColor("#3949AB"))
                return bitmap;
            // The real sleep lets work off the main thread move on, and Host.settle then gets its
            // turn before the next look.
            try { Thread.sleep(50); } catch (InterruptedException e) { }
            Host.settle(100);
        }
        // Reached only when all 100 rounds pass without the expected pixel.
        throw new AssertionError("no art loaded");
    }

    @Test
    public void listAndGridArtIsLoadedThroughGlideRequests() {
        start();
        // Clicking the All Tracks card opens the track viewer that viewer() then finds by its
        // class name.
        home.mCAllTracks.performClick();
        RecyclerView list = ((FragmentTrackViewer) viewer("FragmentTrackViewer")).mPlaylistRecycler;
        assertTrue(((AbstractMediaAdapter) list.getAdapter()).requestManager instanceof GlideRequests);
        Bitmap art = loadedArt(list);
        // The returned bitmap is the one whose corner pixel matched, so its config is that of the
        // loaded cover.
        assertEquals(Bitmap.Config.ARGB_8888, art.getConfig());

        home.mCAlbums.performClick();
        RecyclerView grid = ((FragmentBucketViewer) viewer("FragmentBucketViewer")).mRecyclerView;
        GridAdapter adapter = (GridAdapter) grid.getAdapter();
        // Covers are drawn under the foreground gradient (Robolectric's default canvas draws no pixels).
        assertTrue(adapter.drawableRequest.getTransformations().get(Bitmap.class) instanceof CircleCrop);
        assertTrue(adapter.foreground instanceof GradientDrawable);
        // The placeholder for position 0 must report an intrinsic width of 48.
        assertEquals(48, adapter.getPlaceholder(0).getIntrinsicWidth());
        // Only the loading matters here: the grid's first cell must show the same cover pixel as
        // the list's first row.
        loadedArt(grid);
    }

    @Test
    public void playbackStartTaskPlaysTheTrackOfAPath() {
        start();
        FragmentAudioPlayer.PlaybackCallback callback = new FragmentAudioPlayer.PlaybackCallback();
        callback.fragment = home;
        new PlaybackStartTask(callback, "/storage/emulated/0/Music/Miles Ember/Slow Fire/Embers.mp3").run();
        Host.settle(500);
        assertEquals("Embers", service.getCurrentTrack().getName());
        assertTrue(service.player.isPlaying());
        // With a path that matches no track, and then with no fragment on the callback, run must
        // not throw and must leave the current track at Embers.
        new PlaybackStartTask(callback, "/nowhere.mp3").run();
        callback.fragment = null;
        new PlaybackStartTask(callback, "/nowhere.mp3").run();
        assertEquals("Embers", service.getCurrentTrack().getName());
    }

    @Test
    public void mediaUtilsFormatSumAndBuildTheMosaic() {
        start();
        // 75000 ms is 75 s, so "1:15"; 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, and once
        // hours appear the minutes are padded to "02".
        assertEquals("1:15", MediaUtils.formatDuration(75000));
        assertEquals("1:02:05", MediaUtils.formatDuration(3725000));
        // All tracks together last 2242000 ms; starting the sum at index 1 leaves out the first
        // track's 184000 ms.
        assertEquals(2242000, MediaUtils.sumDurations(0, home.allTracks));
        assertEquals(2242000 - 184000, MediaUtils.sumDurations(1, home.allTracks));
        Bitmap mosaic = MediaUtils.createMosaic(activity, home.allTracks);
        assertNotNull(mosaic);
        // A list with art gives a new bitmap, while an empty list gives back the shared default
        // art itself.
        assertNotEquals(App.defaultAlbumArt, mosaic);
        assertEquals(App.defaultAlbumArt, MediaUtils.createMosaic(activity, new ArrayList<>()));
        // One song with art is enough for a mosaic, and loading art leaves no file open.
        assertNotEquals(App.defaultAlbumArt, MediaUtils.createMosaic(activity, home.allTracks.subList(0, 1)));
        // /proc/self/fd holds one entry per descriptor this process has open, so ten more mosaics
        // may add at most four; leaving files open per load would exceed that.
        int open = new java.io.File("/proc/self/fd").list().length;
        for (int i = 0; i < 10; i++)
            MediaUtils.createMosaic(activity, home.allTracks);
        assertTrue(new java.io.File("/proc/self/fd").list().length < open + 5);
    }

    @Test
    public void fadesCallbacksAndTheElevationConfig() throws InterruptedException {
        start();
        FadingMediaPlayer player = new FadingMediaPlayer(new CallbackHandler());
        player.fadeOut();
        Thread.sleep(400);
        // A fade-out is expected to settle near 0.2 of full volume, not silence, within 400 ms.
        assertEquals(0.2f, player.volume, 0.06f);
        player.fadeIn();
        Thread.sleep(200);
        assertTrue(player.volume >= 1f);
        // A fade-in while a fade-out is under way stops the fade-out.
        player.fadeOut();
        // 40 ms in, the fade-out has only begun; if it kept running after the fade-in, volume
        // would fall below 1 by the check 300 ms later.
        Thread.sleep(40);
        player.fadeIn();
        Thread.sleep(300);
        assertTrue(player.volume >= 1f);

        // The first callback that takes a message ends its dispatch; one that passes lets the next see it.
        List<String> seen = new ArrayList<>();
        CallbackHandler handler = new CallbackHandler();
        // List.add returns true, so the first callback takes the message and the second never
        // runs: one entry.
        handler.addCallback(message -> seen.add("taken"));
        handler.addCallback(message -> seen.add("taken"));
        handler.handleMessage(Message.obtain(handler, 1));
        assertEquals(1, seen.size());
        handler = new CallbackHandler();
        // Negating add makes each callback return false, so both see the message: 1 + 2 = 3
        // entries.
        handler.addCallback(message -> !seen.add("passed"));
        handler.addCallback(message -> !seen.add("passed"));
        handler.handleMessage(Message.obtain(handler, 1));
        assertEquals(3, seen.size());
        CallbackHandler.MessageCallback twice = message -> false;
        handler.addCallback(twice);
        try {
            // The same callback instance may be registered only once; a second add must throw, or
            // fail() ends the test.
            handler.addCallback(twice);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // Built from the activity, the overlay starts disabled on a white surface with the
        // screen's own density.
        ElevationOverlayConfig config = new ElevationOverlayConfig(activity);
        assertFalse(config.overlayEnabled);
        assertEquals(Color.WHITE, config.surfaceColor);
        assertEquals(activity.getResources().getDisplayMetrics().density, config.density, 0f);
    }
}
