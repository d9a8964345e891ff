/*
 * Runnable that holds a playback callback and a path, both fixed at construction, and when run
 * passes the callback's fragment and the path to FragmentAudioPlayer.handlePath.
 */
package app.mediaplayer.model;

import com.garrilia.mediaplayer.FragmentAudioPlayer;

public class PlaybackStartTask implements Runnable{

    public final FragmentAudioPlayer.PlaybackCallback callback;
    public final String path;

    public PlaybackStartTask(FragmentAudioPlayer.PlaybackCallback callback, String path) {
        this.callback   = callback;
        this.path       = path;
    }
   
    @Override
    public void run() {
        FragmentAudioPlayer.handlePath(callback.fragment, path);
    }
}
