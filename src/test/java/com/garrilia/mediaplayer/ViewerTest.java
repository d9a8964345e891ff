/*
 * Opens ActivityAudioViewer with a VIEW intent for a media store audio uri and checks what it
 * shows and plays. The tests cover tags, timer and seek bar, the play button, seeking, responses
 * to audio focus changes, a file that cannot be read, an intent with no uri, and release of the
 * player when the viewer closes. open() starts Host before building the activity and settles for
 * 1000 so the file has started when assertions run.
 */
package com.garrilia.mediaplayer;

import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.security.Permission;

import mediastore.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ViewerTest extends AppTestBase {
    /** The media store's uri of a song, as another app hands it to the viewer. */
    private static Uri song(long id) {
        // The id is appended as the last path segment of the external audio content uri; song 2 is
        // Skyline.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static ActivityAudioViewer open(Intent intent) {
        Host.start(RuntimeEnvironment.getApplication());
        ActivityAudioViewer viewer = Robolectric.buildActivity(ActivityAudioViewer.class, intent).setup().get();
        Host.settle(1000);
        return viewer;
    }

    @Test
    public void aFileShowsItsTagsPlaysPausesSeeksAndFollowsAudioFocus() throws InterruptedException {
        ActivityAudioViewer viewer = open(new Intent(Intent.ACTION_VIEW, song(2)));
        assertEquals("Skyline", viewer.mTitleView.getText().toString());
        assertEquals("Aurora Lane | Northern Lights", viewer.mSubtitleView.getText().toString());
        assertTrue(viewer.player.isPlaying());
        // The timer reads elapsed/total: after the settle about 1 s has passed, and 201000 ms is 3
        // min 21 s, which is also the seek bar's max.
        assertEquals("0:01/3:21", viewer.mTimerView.getText().toString());
        assertEquals(201000, viewer.mSeekBar.getMax());

        viewer.mPlayPauseBtn.performClick();
        assertFalse(viewer.player.isPlaying());
        viewer.mPlayPauseBtn.performClick();
        assertTrue(viewer.player.isPlaying());
        // Calling the listener with fromUser true mimics a drag; 120000 ms is shown as "2:00".
        shadowOf(viewer.mSeekBar).getOnSeekBarChangeListener().onProgressChanged(viewer.mSeekBar, 120000, true);
        Host.settle(500);
        assertTrue(viewer.mTimerView.getText().toString().startsWith("2:00/"));

        // A transient loss pauses and the next gain resumes.
        viewer.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(viewer.player.isPlaying());
        viewer.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(viewer.player.isPlaying());
        // A loss that allows ducking keeps playing but fades volume below 0.25 within 400 ms, and
        // the next gain fades it back to full.
        viewer.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        Thread.sleep(400);
        assertTrue(viewer.player.volume < 0.25f);
        viewer.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Thread.sleep(200);
        assertTrue(viewer.player.volume >= 1f);
        // After a permanent loss, a later gain does not resume playback.
        viewer.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(viewer.player.isPlaying());
        viewer.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(viewer.player.isPlaying());
    }

    @Test
    public void theViewerAndThePlayingServiceBothKeepTime() {
        start();
        home.mCAllTracks.performClick();
        clickRow(((FragmentTrackViewer) viewer("FragmentTrackViewer")).mPlaylistRecycler, 0);
        int progress = service.progress;
        // A second player is opened on another track while the service keeps playing its own.
        ActivityAudioViewer viewer = Robolectric.buildActivity(ActivityAudioViewer.class, new Intent(Intent.ACTION_VIEW, song(2))).setup().get();
        Host.settle(3000);
        // After 3 s both clocks have moved: the viewer shows between 1 and 9 s and the service is
        // at least 2 s further on.
        assertTrue(viewer.mTimerView.getText().toString().matches("0:0[1-9]/3:21"));
        assertTrue(viewer.mSeekBar.getProgress() >= 1000);
        assertTrue(service.progress >= progress + 2000);
    }

    @Test
    public void anUnreadableFileOpensWithNothingToPlay() {
        Uri uri = song(99);
        // setDataSource on this uri will throw the IOException, so the viewer gets no playable
        // file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new IOException("unreadable"));
        ActivityAudioViewer viewer = open(new Intent(Intent.ACTION_VIEW, uri));
        assertEquals(viewer.getString(R.string.label_unknown), viewer.mTitleView.getText().toString());
        assertFalse(viewer.player.isPlaying());
    }

    @Test
    public void closingTheViewerReleasesItsPlayerBeforeTheProcessEnds() {
        Host.start(RuntimeEnvironment.getApplication());
        ActivityController<ActivityAudioViewer> controller = Robolectric.buildActivity(ActivityAudioViewer.class, new Intent(Intent.ACTION_VIEW, song(2))).setup();
        // Going back closes the viewer, and its destroy path then ends the process.
        controller.get().onBackPressed();
        // The process's end is caught here, so that the test goes on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            controller.pause().stop().destroy();
            fail("the process did not end");
        } catch (SecurityException expected) {
        } finally {
            // The manager is removed whatever happens, so later tests can exit normally.
            System.setSecurityManager(null);
        }
        // The player field is cleared by the time the exit is attempted.
        assertNull(controller.get().player);
    }

    @Test
    public void withoutAFileItSaysSoAndCloses() {
        // An intent without data leaves the viewer nothing to open: it shows the error in a
        // snackbar and finishes.
        ActivityAudioViewer viewer = open(new Intent(Intent.ACTION_VIEW));
        TextView text = viewer.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(viewer.getString(R.string.msg_intent_uri_retrive_error), text.getText().toString());
        assertTrue(viewer.isFinishing());
    }
}
