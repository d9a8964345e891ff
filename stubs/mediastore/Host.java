package mediastore;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;

import com.garrilia.mediaplayer.PlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host part of a start under Robolectric, standing in for what a device gives the app: the
 * media store (MediaStoreProvider), the audio of each of its songs for the player (its duration)
 * and for the metadata retriever (its tags), the storage permission, granted as a user would, and
 * the system's part in binding PlaybackService.
 */
public final class Host {
    private Host() {
    }

    public static MediaStoreProvider start(Application app) {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (Cursor songs = store.db.rawQuery("SELECT audio._id, title, duration, artist, album FROM audio"
                + " JOIN artists ON artists._id = audio.artist_id JOIN albums ON albums._id = audio.album_id", null)) {
            while (songs.moveToNext()) {
                DataSource source = DataSource.toDataSource(app,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs.getLong(0)));
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(songs.getInt(2), 0));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, songs.getString(1));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, songs.getString(3));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, songs.getString(4));
            }
        }
        return store;
    }

    /**
     * The system's part in starting and binding PlaybackService for the activity that binds it.
     */
    public static void servePlayback(Application app) {
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
    }

    /**
     * Lets the app's worker threads and the main looper run for the given time of the app's clock.
     */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
