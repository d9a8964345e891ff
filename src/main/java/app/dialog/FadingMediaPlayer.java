/*
 * A MediaPlayer that adds volume fades, a deferred seek and progress reports, and forwards
 * completion, preparation and error events to one PlayerListener. Fades run on a shared
 * single-thread executor and stop early when fadeCancelled is set. Progress messages travel
 * through the shared main-looper CallbackHandler, which this player joins in its constructor.
 * start begins a progress loop that repeats every 250 ms while playing, and reset and release
 * cancel fades and restore full volume.
 */
package app.dialog;

import android.media.MediaPlayer;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.glide.util.CallbackHandler;

public class FadingMediaPlayer extends MediaPlayer implements CallbackHandler.MessageCallback {
    public static final int progressMessageId = CallbackHandler.generateId();
    /**
     * Fades run one at a time in the order asked for, so a fade that another one cancels has
     * stopped before the next starts.
     */
    public static final ExecutorService fades = Executors.newSingleThreadExecutor();

    public boolean pendingPlay = false;
    /**
     * Passed to the listener in onPrepared and cleared by start, reset and release.
     */
    public boolean playRequested = false;

    /**
     * Volatile because the fade loop reads it on the executor thread while other methods set it
     * from the caller's thread.
     */
    public volatile boolean fadeCancelled = false;
    public boolean prepared = false;
    /**
     * The volume applied to both channels. Fades step it from its current value, and reset or
     * release set it back to 1.
     */
    public float volume = 1;

    /**
     * A seek position in ms, applied once the player is prepared. 0 means no pending seek, so a
     * seek to the very start is never deferred.
     */
    public int pendingSeek = 0;

    public PlayerListener listener;
    public final CallbackHandler handler;

    public FadingMediaPlayer(final CallbackHandler handler) {
        super();
        this.handler = handler;
        this.handler.addCallback(this);

        this.setOnCompletionListener(mp -> {
            if (this.listener != null)
                this.listener.onCompletion();
        });

        this.setOnPreparedListener(mp -> {
            this.pendingPlay = false;
            this.prepared = true;

            if (this.pendingSeek > 0) {
                this.seekTo(this.pendingSeek);
                this.pendingSeek = 0;
            }

            if (this.listener != null)
                this.listener.onPrepared(this.playRequested);
        });

        // With no listener this returns false, and MediaPlayer then treats the error as unhandled
        // and calls the completion listener.
        this.setOnErrorListener((mp, what, extra) -> this.listener != null && this.listener.onError(what, extra));
    }

    public void fadeIn() {
        // Setting the flag first stops any fade already running on the executor; the queued task
        // clears it again when it starts.
        this.fadeCancelled = true;
        fades.execute(this::runFadeIn);
    }

    public void fadeOut() {
        this.fadeCancelled = true;
        fades.execute(this::runFadeOut);
    }

    public void runFadeIn() {
        this.fadeCancelled = false;

        // Steps up by 0.3 every 10 ms until the volume reaches 1 or more. From 0.2 it goes to
        // about 0.5, 0.8 and 1.1, so the last step can pass 1.
        while (!this.fadeCancelled && this.volume < 1) {
            this.volume = this.volume + 0.3f;
            this.setVolume(this.volume, this.volume);

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void runFadeOut() {
        this.fadeCancelled = false;

        // Steps down by 0.05 every 10 ms and stops near 0.2 rather than at silence. From 1 this
        // takes about 16 steps, roughly 160 ms.
        while (!this.fadeCancelled && this.volume > 0.2f) {
            this.volume = this.volume - 0.05f;
            this.setVolume(this.volume, this.volume);

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Reports the position, then schedules the next report 250 ms later only while playing, so
        // the loop ends by itself after a pause or completion. With no listener the message isn't
        // claimed and passes on to the other callbacks.
        if (message.what == progressMessageId && this.listener != null) {
            this.listener.onProgress(this.getCurrentPosition());

            if (this.isPlaying())
                this.handler.sendEmptyMessageAtTime(FadingMediaPlayer.progressMessageId, SystemClock.uptimeMillis() + 250);

            return true;
        }

        return false;
    }

    @Override
    public void release() {
        // Unlike reset, this also drops the listener, so no events reach it after release.
        this.fadeCancelled = true;
        this.prepared = false;
        this.playRequested = false;
        this.listener = null;
        this.volume = 1;
        super.release();
    }

    @Override
    public void reset() {
        this.fadeCancelled = true;
        this.prepared = false;
        this.playRequested = false;
        this.volume = 1;
        super.reset();
    }

    @Override
    public void start() {
        super.start();
        // Starts the progress loop at once; playRequested is cleared because the requested play
        // has now happened.
        this.handler.sendEmptyMessage(FadingMediaPlayer.progressMessageId);
        this.playRequested = false;
    }

    public interface PlayerListener {

        void onCompletion();

        boolean onError(int what, int extra);

        void onPrepared(boolean playRequested);

        void onProgress(int currentPosition);
    }
}
