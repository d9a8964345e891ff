package com.garrilia.mediaplayer;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.dialog.FadingMediaPlayer;
import app.glide.key.MediaLibrary;
import app.glide.util.CallbackHandler;
import app.glide.util.MediaUtils;
import app.mediaplayer.model.PlaybackSessionCallback;
import app.model.tree.Library;
import app.model.tree.Track;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the queue that MainActivity fills. tracks holds the bucket in its own order and queue the
 * play order (shuffled when shuffle is on); currentIndex points into queue. Whatever the bound
 * fragment shows is pushed to callback, or marked in pendingUpdate while none is attached.
 */
public class PlaybackService extends Service implements FadingMediaPlayer.PlayerListener {
    public PlaybackCallback callback;
    public FadingMediaPlayer player;
    public final List<Track> queue = new ArrayList<>();
    public final List<Track> tracks = new ArrayList<>();
    public int currentIndex;
    public int previousIndex;
    public int progress;
    public boolean shuffle;
    /**
     * 0 stops at the end of the queue, 1 starts it again, 2 repeats the track.
     */
    public int repeatMode;
    public boolean pendingUpdate;
    public String playlistName;
    /**
     * Wall-clock time at which playback pauses, or -1 for no sleep timer.
     */
    public long sleepTimerEnd = -1L;
    public MediaLibrary mediaLibrary;
    public MediaSessionCompat session;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaLibrary = app.core.util.MediaUtils.getLibrary(this);
        player = new FadingMediaPlayer(new CallbackHandler());
        player.listener = this;
        session = new MediaSessionCompat(this, "PlaybackService");
        session.setCallback(new PlaybackSessionCallback(this));
        session.setActive(true);
        postNotification(getString(R.string.app_name));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        session.release();
        player.release();
        super.onDestroy();
    }

    public void postNotification(CharSequence text) {
        Notification notification = new NotificationCompat.Builder(this, "audio_playback_channel")
                .setSmallIcon(R.drawable.ic_headphone)
                .setContentTitle(text)
                .build();
        startForeground(1, notification);
    }

    public Track getCurrentTrack() {
        return queue.get(currentIndex);
    }

    public Track getTrackAt(int index) {
        return queue.get(index);
    }

    /**
     * The track after the current one, the queue's first after its last.
     */
    private Track upNext() {
        return getTrackAt((currentIndex + 1) % queue.size());
    }

    /**
     * A new list from the current track to the end of the queue.
     */
    public List<Track> getQueue() {
        return new ArrayList<>(queue.subList(currentIndex, queue.size()));
    }

    public void play() {
        if (queue.isEmpty())
            return;
        if (player.prepared) {
            player.start();
            updatePlayState(true);
        } else {
            startTrack();
        }
    }

    public void pause() {
        if (player.isPlaying())
            player.pause();
        updatePlayState(false);
    }

    public void play(int state, int index) {
        notifyClients(state, index);
    }

    /**
     * PlaybackStateCompat codes: STATE_PLAYING plays queue[arg]; STATE_SKIPPING_TO_NEXT tells the
     * clients that the queue and its title changed.
     */
    public void notifyClients(int state, int arg) {
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            previousIndex = currentIndex;
            currentIndex = arg;
            startTrack();
        } else if (state == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT && !queue.isEmpty()) {
            if (callback == null) {
                pendingUpdate = true;
                return;
            }
            callback.updatePlaylistName(playlistName);
            callback.updateUpNext(upNext());
        }
    }

    public void stopPlayback() {
        player.reset();
    }

    /**
     * On: the queue is shuffled with the current track moved to its front. Off: the queue takes
     * the tracks' order again, at the current track.
     */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        if (queue.isEmpty())
            return;
        Track current = getCurrentTrack();
        queue.clear();
        queue.addAll(tracks);
        if (shuffle) {
            Collections.shuffle(queue);
            queue.remove(current);
            queue.add(0, current);
            currentIndex = 0;
        } else {
            currentIndex = tracks.indexOf(current);
        }
        previousIndex = currentIndex;
        if (callback == null)
            pendingUpdate = true;
        else
            callback.updateUpNext(upNext());
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void skipToNext(boolean fromSession) {
        if (!queue.isEmpty())
            notifyClients(PlaybackStateCompat.STATE_PLAYING, (currentIndex + 1) % queue.size());
    }

    public void skipToPrevious(boolean fromSession) {
        if (!queue.isEmpty())
            notifyClients(PlaybackStateCompat.STATE_PLAYING, (currentIndex - 1 + queue.size()) % queue.size());
    }

    /**
     * Adds the current track to the playlist named "Favorites", made when missing, or removes it
     * when it is there already.
     */
    public void toggleFavourite() {
        Library favourites = mediaLibrary.findPlaylistByName("Favorites");
        if (favourites == null)
            favourites = mediaLibrary.getPlaylist(mediaLibrary.createPlaylist("Favorites"));
        long id = getCurrentTrack().itemId;
        if (mediaLibrary.isFavorite(id))
            mediaLibrary.removeFromPlaylist(favourites, id);
        else
            mediaLibrary.addToPlaylist(favourites, id);
        if (callback == null)
            pendingUpdate = true;
        else
            callback.updateNowPlaying(getCurrentTrack(), isFavourite());
    }

    public boolean isFavourite() {
        return mediaLibrary.isFavorite(getCurrentTrack().itemId);
    }

    /**
     * Prepares queue[currentIndex] from the media store and plays it once prepared; the track
     * moves to the end of recently played.
     */
    public void startTrack() {
        Track track = getCurrentTrack();
        player.reset();
        try {
            player.setDataSource(this, MediaUtils.getMediaUri(track.itemId));
        } catch (IOException e) {
            Log.e("PlaybackService", "Cannot play " + track.path, e);
            return;
        }
        player.playRequested = true;
        player.prepareAsync();
        progress = 0;

        synchronized (mediaLibrary) {
            if (mediaLibrary.currentPlaylist == null)
                mediaLibrary.currentPlaylist = new Library(-1);
            mediaLibrary.currentPlaylist.removeById(track.itemId);
            mediaLibrary.currentPlaylist.addTrack(track);
        }
        mediaLibrary.handler.sendEmptyMessage(MediaLibrary.MSG_CURRENT_CHANGED);
        mediaLibrary.handler.sendEmptyMessage(MediaLibrary.MSG_SAVE_RECENT);
        postNotification(track.getName());

        if (callback == null) {
            pendingUpdate = true;
            return;
        }
        callback.updateNowPlaying(track, isFavourite());
        callback.updateUpNext(upNext());
        callback.updatePlayPauseIcon(true);
    }

    public void updatePlayState(boolean playing) {
        if (callback == null)
            pendingUpdate = !queue.isEmpty();
        else
            callback.updatePlayPauseIcon(playing);
    }

    @Override
    public void onPrepared(boolean playRequested) {
        if (playRequested)
            player.start();
    }

    @Override
    public void onProgress(int currentPosition) {
        progress = currentPosition;
        if (callback != null)
            callback.updateProgress(currentPosition);
        if (sleepTimerEnd != -1L && System.currentTimeMillis() >= sleepTimerEnd) {
            sleepTimerEnd = -1L;
            pause();
        }
    }

    @Override
    public void onCompletion() {
        if (repeatMode == 2)
            notifyClients(PlaybackStateCompat.STATE_PLAYING, currentIndex);
        else if (repeatMode == 1 || currentIndex + 1 < queue.size())
            skipToNext(false);
        else
            updatePlayState(false);
    }

    @Override
    public boolean onError(int what, int extra) {
        Log.e("PlaybackService", "Player error " + what + ", " + extra);
        updatePlayState(false);
        return true;
    }

    public class LocalBinder extends Binder {
        public final PlaybackService service = PlaybackService.this;
    }

    /**
     * What the bound fragment shows of the service.
     */
    public interface PlaybackCallback {
        void updateNowPlaying(Track track, boolean markedAsFavourite);

        void updateUpNext(Track track);

        void updatePlayPauseIcon(boolean play);

        void updateProgress(long progress);

        void updatePlaylistName(String playlistName);
    }
}
