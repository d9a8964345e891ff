package app.mediaplayer.model;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import com.garrilia.mediaplayer.PlaybackService;

public class PlaybackSessionCallback extends MediaSessionCompat.a_2 {

    public final PlaybackService service;

    public PlaybackSessionCallback(PlaybackService service){
        super();
        this.service = service;
    }

    @Override
    public boolean b(Intent mediaButtonEvent){
        return false;
    }

    @Override
    public void c() {
        PlaybackService.play(service);
    }

    @Override
    public void d() {
        PlaybackService.pause(service);
    }

    @Override
    public void f() {
        service.skipToNext(true);
    }

    @Override
    public void g() {
        service.skipToPrevious(true);
    }

    @Override
    public void h() {
        service.stopSelf();
    }

    @Override
    public void e(long pos){
        // Narrowing cast: values above Integer.MAX_VALUE wrap around before reaching seekTo.
        int position = (int) pos;
        // Any exception from seekTo is swallowed, so a failed seek is neither retried nor
        // reported.
        try {
            service.player.seekTo(position);
        } catch (Exception e) {
            // Seek failures are ignored
        }
    }
}
