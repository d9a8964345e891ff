/*
 * Host.start registers the media store before either path runs; a non-empty open property builds
 * ActivityAudioViewer from a view intent on that song's content URI and prints its views, while
 * otherwise Host.servePlayback registers the service binding before MainActivity is built, and the
 * home fragment's cards, playlists and recent tracks are read after Host.settle.
 */
package mediastore;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilia.mediaplayer.ActivityAudioViewer;
import com.garrilia.mediaplayer.FragmentAudioPlayer;
import com.garrilia.mediaplayer.MainActivity;
import com.garrilia.mediaplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.model.tree.Library;
import app.model.tree.Track;

/**
 * Starts the app under Robolectric as Android would (App, then MainActivity from the manifest)
 * on the stand-in media store, and prints what the home screen shows, with a PNG of it in
 * target/home.png. With -Dopen=N it opens song N of the media store in ActivityAudioViewer
 * instead. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        String open = System.getProperty("open");
        if (open != null && !open.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(open).build());
            ActivityAudioViewer viewer = Robolectric.buildActivity(ActivityAudioViewer.class, intent).setup().get();
            Host.settle(2000);
            System.out.println("Title:    " + viewer.mTitleView.getText());
            System.out.println("Subtitle: " + viewer.mSubtitleView.getText());
            System.out.println("Timer:    " + viewer.mTimerView.getText());
            System.out.println("Playing:  " + viewer.player.isPlaying());
            return;
        }
        Host.servePlayback(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(6000);
        FragmentAudioPlayer home = (FragmentAudioPlayer) activity.getSupportFragmentManager().getFragments().get(0);
        for (View card : new View[]{home.mCAllTracks, home.mCArtists, home.mCAlbums, home.mCGenres}) {
            System.out.println(((TextView) card.findViewById(R.id.collection_subtitle)).getText() + ": "
                    + ((TextView) card.findViewById(R.id.collection_title)).getText());
        }
        StringBuilder playlists = new StringBuilder();
        for (Library playlist : home.playlists)
            playlists.append(playlists.length() == 0 ? "" : ", ").append(playlist.getName()).append(" (").append(playlist.getTracks().size()).append(")");
        System.out.println("Playlists: " + playlists);
        StringBuilder recent = new StringBuilder();
        for (Track track : home.recentTracks)
            recent.append(recent.length() == 0 ? "" : ", ").append(track.getName());
        System.out.println("Recently played: " + (recent.length() == 0 ? activity.getString(R.string.msg_empty_recents) : recent));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
