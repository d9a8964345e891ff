/*
 * Routes media session transport commands to a PlaybackService. Play, pause, both skips and stop
 * call the service directly, and seeks go straight to the service's player field.
 */
package app.mediaplayer.model;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import com.garrilia.mediaplayer.PlaybackService;

public class PlaybackSessionCallback extends MediaSessionCompat.Callback {

    public final PlaybackService service;

    public PlaybackSessionCallback(PlaybackService service){
        super();
        this.service = service;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent){
        // Returning false without calling super skips the base class's handling, which would
        // otherwise turn media button intents into the onPlay, onPause and skip callbacks below.
        return false;
    }

    @Override
    public void onPlay() {
        service.play();
    }

    @Override
    public void onPause() {
        service.pause();
    }

    @Override
    public void onSkipToNext() {
        service.skipToNext(true);
    }

    @Override
    public void onSkipToPrevious() {
        service.skipToPrevious(true);
    }

    @Override
    public void onStop() {
        // Stop ends the whole service rather than only pausing playback.
        service.stopSelf();
    }

    @Override
    public void onSeekTo(long pos){
        // The narrowing cast keeps only the low 32 bits of the long position.
        int position = (int) pos;
        try {
            service.player.seekTo(position);
        } catch (Exception e) {
            // Seek failures are ignored
        }
    }
}
