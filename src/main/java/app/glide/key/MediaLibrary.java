/*
 * Keeps an in-memory copy of the external audio media store (songs, artists, albums, genres and
 * playlists) and tells registered listeners when parts of it change. A content observer,
 * registered when MSG_START is handled, turns store notifications into a delayed MSG_REFRESH. That
 * message starts a background thread running run(), which re-queries each table in a fixed order
 * under the instance lock and schedules one change message per category. handleMessage then hands
 * those messages to listeners with read-only views of the lists. Playlist edits write to the store
 * and the local lists together, and the selected flags mark items touched by the latest change
 * until a delayed task or MSG_RESET_FLAGS clears them.
 */
package app.glide.key;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import androidx.collection.ArraySet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.core.util.MediaUtils;
import app.model.tree.Album;
import app.model.tree.Folder;
import app.model.tree.Item;
import app.model.tree.Library;
import app.model.tree.Playlist;
import app.model.tree.Track;
import app.glide.util.CallbackHandler;

/**
 * Plays three roles at once: the observer that receives store notifications, the callback for
 * handler messages, and the Runnable that the refresh thread executes. List changes in run() and
 * in the synchronized playlist methods share the instance lock, so a refresh and a playlist edit
 * run one after the other.
 */
public class MediaLibrary extends ContentObserver implements CallbackHandler.MessageCallback, Runnable {
    /**
     * Message ids come from CallbackHandler.generateId at class load, so they are not compile-time
     * constants; handleMessage therefore compares msg.what with an if/else chain rather than a
     * switch.
     */
    public static final int MSG_ARTISTS_CHANGED = CallbackHandler.generateId();
    public static final int MSG_ALBUMS_CHANGED = CallbackHandler.generateId();
    public static final int MSG_SONGS_CHANGED = CallbackHandler.generateId();
    public static final int MSG_PLAYLISTS_CHANGED = CallbackHandler.generateId();
    public static final int MSG_GENRES_CHANGED = CallbackHandler.generateId();
    public static final int MSG_CURRENT_CHANGED = CallbackHandler.generateId();
    public static final int MSG_REFRESH = CallbackHandler.generateId();
    public static final int MSG_SAVE_RECENT = CallbackHandler.generateId();
    public static final int MSG_RESET_FLAGS = CallbackHandler.generateId();
    public static final int MSG_START = CallbackHandler.generateId();
    /**
     * Every query, insert, move and delete against the media store goes through this resolver, and
     * MSG_START registers this observer with it.
     */
    public final ContentResolver resolver;
    public final CallbackHandler handler;
    public final SharedPreferences preferences;
    /**
     * Cached lists that the refresh methods fill and prune. Each list holds the model type shown,
     * so artists holds Album objects, albums holds Folder objects, genres holds Playlist objects
     * and playlists holds Library objects. The refresh code links items across these lists by id.
     */
    public final List<Track> songs = new ArrayList<>();
    public final List<Album> artists = new ArrayList<>();
    public final List<Folder> albums = new ArrayList<>();
    public final List<Playlist> genres = new ArrayList<>();
    public final List<Library> playlists = new ArrayList<>();
    /**
     * An ArraySet of listeners; addListener and removeListener throw IllegalArgumentException when
     * asked to add a listener already present or to remove one that is absent.
     */
    public final Set<Listener> listeners = new ArraySet<>();
    // Set before our own writes so that the resulting change notification is skipped.
    public boolean ignoreNextChange = false;
    /**
     * The playlist that loadRecent builds from saved ids and that MSG_SAVE_RECENT writes back. It
     * stays null until loadRecent finds saved data, and getCurrentPlaylist and the
     * MSG_CURRENT_CHANGED branch read it under the instance lock.
     */
    public Library currentPlaylist;

    public MediaLibrary(Context context) {
        // With a null handler, onChange runs on whatever thread delivers the notification, which
        // is why onChange only schedules messages. No URI is observed until MSG_START is handled.
        super(null);
        Log.i("MediaLibrary", "MediaStore(" + context + ")");
        resolver = context.getContentResolver();
        handler = MediaUtils.createHandler(context);
        // Registers this object with the handler so that messages sent through it, including the
        // ones this class schedules for itself, reach handleMessage.
        handler.addCallback(this);
        preferences = MediaUtils.getPreferences(context);
    }

    /**
     * Rejects a listener that is already registered with IllegalArgumentException instead of
     * ignoring it.
     */
    public void addListener(final Listener callback) {
        if (!listeners.add(callback)) {
            throw new IllegalArgumentException("Callback " + callback + " already added in " + listeners);
        }
    }

    /**
     * Returns -1 without touching the store when a cached playlist already has this name.
     * Otherwise it returns the new row's id, parsed from the last path segment of the Uri that
     * insert returns; for example, a result ending in /42 yields 42 and a local Library with id
     * 42.
     */
    public synchronized long createPlaylist(final String name) {
        final Library existing = findPlaylistByName(name);

        if (existing != null)
            return -1;

        Log.i("MediaLibrary", "createPlaylist(" + name + ")");

        final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        final ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        final Uri result = resolver.insert(uri, values);
        final long id = Long.parseLong(result.getLastPathSegment());

        ignoreNextChange = true;

        final Library playlist = new Library(id);
        playlist.setName(name);
        // The playlist is added to the local list at once, so callers see it before any refresh
        // reads the store again.
        playlists.add(playlist);

        // Removing the pending message before posting it one second ahead merges several quick
        // edits into one onPlaylistsChanged round; the other methods use the same pattern.
        handler.removeMessages(MSG_PLAYLISTS_CHANGED);
        handler.sendEmptyMessageAtTime(MSG_PLAYLISTS_CHANGED, SystemClock.uptimeMillis() + 1000);
        return id;
    }

    /**
     * Adds a song to the end of a playlist, or moves it to the end when it is already a member.
     * The id must be in songs, because getSong throws IllegalArgumentException for an unknown id,
     * and it does so only after the store has been written.
     */
    public synchronized void addToPlaylist(final Library playlist, final long id) {
        Log.i("MediaLibrary", "addToPlaylist(" + playlist + ", " + id + ")");

        final int oldPosition = MediaUtils.indexOfById(playlist.getTracks(), id, TrackIdKey.INSTANCE);

        if (oldPosition >= 0) {
            // The target index is size - 1, the last slot. For a four-track playlist with the song
            // at index 1, moveItem is called with 1 and 3, and the local list matches by removing
            // the track and appending it again.
            final int newPosition = playlist.getTracks().size();

            if (oldPosition != newPosition) {
                ignoreNextChange = true;
                if (MediaStore.Audio.Playlists.Members.moveItem(resolver, playlist.itemId, oldPosition, newPosition - 1)) {
                    playlist.removeById(id);
                    playlist.addTrack(getSong(id));
                } else {
                    // A failed move writes nothing, so the flag is cleared; otherwise the next
                    // real change would be skipped.
                    ignoreNextChange = false;
                }
            } else {
                return;
            }
        } else {
            // getLastPlayOrder returns -1 for an empty playlist, so the first member gets play
            // order 0. Later members get one more than the current maximum, so 7 becomes 8.
            long last = getLastPlayOrder(playlist);

            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.itemId);
            final ContentValues values = new ContentValues(2);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, last + 1);
            ignoreNextChange = true;
            resolver.insert(uri, values);

            playlist.addTrack(getSong(id));
        }

        // Marks the playlist as just edited; the delayed task below clears the mark after three
        // seconds.
        playlist.selected = true;

        final CallbackHandler handler = this.handler;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playlist.selected = false;
            }
        }, 3000);

        handler.removeMessages(MSG_PLAYLISTS_CHANGED);
        handler.sendEmptyMessageAtTime(MSG_PLAYLISTS_CHANGED, SystemClock.uptimeMillis() + 1000);
    }

    /**
     * Deletes every member row whose AUDIO_ID equals id, so a song listed twice loses both rows in
     * the store. The local list, the flag and the change message are updated only when the store
     * reports at least one deleted row.
     */
    public synchronized void removeFromPlaylist(final Library playlist, final long id) {
        Log.i("MediaLibrary", "addToPlaylist(" + playlist + ", " + id + ")");

        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.itemId);
        final String col = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        final String where = col + "=" + id;
        ignoreNextChange = true;
        if (resolver.delete(uri, where, null) > 0) {
            playlist.removeById(id);
            playlist.selected = true;
            final CallbackHandler handler = this.handler;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playlist.selected = false;
                }
            }, 3000);

            handler.removeMessages(MSG_PLAYLISTS_CHANGED);
            handler.sendEmptyMessageAtTime(MSG_PLAYLISTS_CHANGED, SystemClock.uptimeMillis() + 1000);
        } else {
            // Nothing was deleted, so no change notification is expected.
            ignoreNextChange = false;
        }
    }

    // Removes every item whose id no longer appears in the cursor's id column.
    public final boolean pruneMissing(final Cursor media, final List<? extends Item> list, int col_media) {
        boolean select = false;

        // Scans the whole cursor for each cached item, so the cost is list size times row count.
        // Example: cached ids 3, 5, 7 checked against rows 3, 7 removes 5 at index 1, and index--
        // makes the next pass look at 7, which has moved to index 1.
        for (int index = 0; index < list.size(); ++index) {
            final Item song = list.get(index);
            final long id = song.itemId;
            boolean deleted = true;
            media.moveToFirst();
            while (!media.isAfterLast()) {
                final long idc = media.getLong(col_media);

                if (id == idc)
                    deleted = false;

                media.moveToNext();
            }
            if (deleted) {
                list.remove(index--);
                select = true;
            }
        }

        // True when at least one item was removed. The cursor is left past its last row, which is
        // why each caller calls moveToFirst again before its own loop.
        return select;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_REFRESH) {
            // Each refresh starts a new thread. run() takes the instance lock, so two refreshes
            // that overlap run one after the other.
            new Thread(this).start();
            return true;
        } else if (msg.what == MSG_START) {
            // Observe the media store from now on, as onResume does after a pause.
            resolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, this);
            // notifyForDescendants is true, so changes to rows below each of these five URIs also
            // reach onChange.
            resolver.registerContentObserver(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, true, this);
            resolver.registerContentObserver(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, true, this);
            resolver.registerContentObserver(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, true, this);
            resolver.registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true, this);
            return true;
        } else if (listeners.isEmpty())
            return false;

        if (msg.what == MSG_ARTISTS_CHANGED) {
            // Listeners get read-only views backed by the live lists, not copies, so a later
            // refresh shows through in them.
            for (Listener listener : listeners)
                listener.onArtistsChanged(Collections.unmodifiableList(artists));

            return true;
        } else if (msg.what == MSG_ALBUMS_CHANGED) {
            for (Listener listener : listeners)
                listener.onAlbumsChanged(Collections.unmodifiableList(albums));

            return true;
        } else if (msg.what == MSG_SONGS_CHANGED) {
            for (Listener listener : listeners)
                listener.onSongsChanged(Collections.unmodifiableList(songs));

            return true;
        } else if (msg.what == MSG_GENRES_CHANGED) {
            for (Listener listener : listeners)
                listener.onGenresChanged(Collections.unmodifiableList(genres));

            return true;
        } else if (msg.what == MSG_PLAYLISTS_CHANGED) {
            for (Listener listener : listeners)
                listener.onPlaylistsChanged(Collections.unmodifiableList(playlists));

            return true;
        } else if (msg.what == MSG_CURRENT_CHANGED) {
            for (Listener listener : listeners) {
                final Library current;
                // currentPlaylist is read under the lock once for each listener, so each listener
                // gets the value getCurrentPlaylist would return at that moment.
                synchronized (this) {
                    current = currentPlaylist;
                }
                listener.onCurrentPlaylistChanged(current);
            }

            return true;
        } else if (msg.what == MSG_RESET_FLAGS) {
            // Clears the just-changed flag on every cached item. onChange schedules this four
            // seconds after a notification, which is three seconds after the refresh that the
            // notification triggers.
            synchronized (this) {
                for (Track songs : songs)
                    songs.selected = false;
                for (Album artists : artists)
                    artists.selected = false;
                for (Folder albums : albums)
                    albums.selected = false;
                for (Playlist genres : genres)
                    genres.selected = false;
                for (Library playlists : playlists)
                    playlists.selected = false;
            }

            return true;
        } else if (msg.what == MSG_SAVE_RECENT) {
            // Saves the current playlist's track ids, in order, as a JSON array such as [12,40,7]
            // under the key that loadRecent reads. currentPlaylist must be non-null when this
            // message arrives.
            final JSONArray array = new JSONArray();

            for (Track track : currentPlaylist.getTracks())
                array.put(track.itemId);

            preferences.edit().putString("MediaLibrary_recent", array.toString()).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Syncs albums with the Albums table. It drops ids that have gone, creates new ones, updates
     * the name and the art path kept in title, and links each album to its artist from artists.
     * Returns true when anything was added, removed or altered.
     */
    public final boolean refreshAlbums() {
        boolean select = false;
        final Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        final String[] projection = new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ARTIST_ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART
        };
        final String sort = MediaStore.Audio.Albums._ID;
        final Cursor media = resolver.query(uri, projection, null, null, sort);
        if (media != null) {
            try {
                final int col_id = media.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
                final int col_artist = media.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST_ID);
                final int col_album = media.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
                final int col_image = media.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);

                select = pruneMissing(media, albums, col_id) || select;

                media.moveToFirst();
                while (!media.isAfterLast()) {
                    final long id = media.getLong(col_id);
                    final String name = media.getString(col_album);
                    final String image = media.getString(col_image);

                    Folder album = MediaUtils.findById(albums, id, FolderIdKey.INSTANCE);

                    if (album == null) {
                        album = new Folder(id);
                        albums.add(album);
                        select = true;
                    }

                    boolean hasChanged = album.setName(name);

                    // A null ALBUM_ART keeps the art path stored earlier instead of clearing it.
                    if (image != null) {
                        hasChanged = !image.equals(album.title) || hasChanged;

                        album.title = image;
                    }

                    // The link only changes when ARTIST_ID matches an entry in artists, which is
                    // why run() calls refreshArtists before this method.
                    if (!media.isNull(col_artist)) {
                        final long aid = media.getLong(col_artist);
                        final Album artist = MediaUtils.findById(artists, aid, AlbumIdKey.INSTANCE);

                        if (artist != null) {
                            hasChanged = !artist.equals(album.album) || hasChanged;
                            album.album = artist;
                        }
                    }

                    select = select || hasChanged;

                    // After this pass, selected is true only for albums changed in it and false
                    // for every album left as it was.
                    album.selected = hasChanged;

                    media.moveToNext();
                }
            } finally {
                media.close();
            }
        }
        return select;
    }

    /**
     * Follows the same prune, add and update pattern for the Artists table, where only the name is
     * compared. run() calls it first because albums and songs link to these objects.
     */
    public final boolean refreshArtists() {
        boolean select = false;
        final Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        final String[] projection = new String[]{
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
        };
        final String sort = MediaStore.Audio.Artists._ID;
        final Cursor media = resolver.query(uri, projection, null, null, sort);
        if (media != null) {
            try {
                final int col_id = media.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
                final int col_name = media.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);

                select = pruneMissing(media, artists, col_id) || select;

                media.moveToFirst();
                while (!media.isAfterLast()) {
                    final long id = media.getLong(col_id);
                    final String name = media.getString(col_name);

                    Album artist = MediaUtils.findById(artists, id, AlbumIdKey.INSTANCE);

                    if (artist == null) {
                        artist = new Album(id);
                        artists.add(artist);
                        select = true;
                    }
                    final boolean hasChanged = artist.setName(name);

                    select = select || hasChanged;

                    artist.selected = hasChanged;

                    media.moveToNext();
                }
            } finally {
                media.close();
            }
        }
        return select;
    }

    /**
     * Syncs songs with music rows only (IS_MUSIC != 0), sorted by id. Mime type and duration are
     * used only when a Track is created, so later changes to them in the store are not copied.
     * Title, track number, year, path and modified date are compared and updated on every pass.
     */
    public final boolean refreshSongs() {
        boolean select = false;
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM_ID
        };
        final String select_all = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        final String sort = MediaStore.Audio.Media._ID;
        final Cursor media = resolver.query(uri, projection, select_all, null, sort);
        if (media != null) {
            try {
                final int col_id = media.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                final int col_mime = media.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
                final int col_artist = media.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
                final int col_album = media.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                final int col_name = media.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                final int col_track = media.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
                final int col_year = media.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR);
                final int col_duration = media.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                final int col_path = media.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                final int col_file_date = media.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);

                select = pruneMissing(media, songs, col_id) || select;

                media.moveToFirst();
                while (!media.isAfterLast()) {
                    final long id = media.getLong(col_id);
                    final String mime = media.getString(col_mime);
                    final int duration = media.getInt(col_duration);
                    final String name = media.getString(col_name);
                    final int trackNumber = media.getInt(col_track);
                    final int year = media.getInt(col_year);
                    final String data = media.getString(col_path);
                    final long file_date = media.getLong(col_file_date);

                    Track track = MediaUtils.findById(songs, id, TrackIdKey.INSTANCE);

                    if (track == null) {
                        track = new Track(id, mime, duration);
                        songs.add(track);
                        select = true;
                    }

                    boolean hasChanged = track.setName(name);

                    if (trackNumber != track.trackNumber) {
                        track.trackNumber = trackNumber;
                        hasChanged = true;
                    }

                    if (year != track.year) {
                        track.year = year;
                        hasChanged = true;
                    }

                    if (!data.equals(track.path)) {
                        track.path = data;
                        hasChanged = true;
                    }

                    if (file_date != track.dateModified) {
                        track.dateModified = file_date;
                        hasChanged = true;
                    }

                    // Links the track to its artist object and adds it to that artist's tracks
                    // once. An artist that gains a track is marked selected even when the track
                    // itself is unchanged.
                    if (!media.isNull(col_artist)) {
                        final long aid = media.getLong(col_artist);
                        final Album artist = MediaUtils.findById(artists, aid, AlbumIdKey.INSTANCE);

                        if (artist != null) {

                            if (!artist.equals(track.album)) {
                                track.album = artist;
                                hasChanged = true;
                            }

                            if (!artist.tracks.contains(track) && artist.tracks.add(track))
                                artist.selected = true;
                        }
                    }

                    // Links the track to its album in the same way through ALBUM_ID. An id that is
                    // not in albums leaves track.folder as it was.
                    if (!media.isNull(col_album)) {
                        final long aid = media.getLong(col_album);
                        final Folder album = MediaUtils.findById(albums, aid, FolderIdKey.INSTANCE);

                        if (album != null) {
                            if (!album.equals(track.folder)) {
                                track.folder = album;
                                hasChanged = true;
                            }

                            if (!album.tracks.contains(track) && album.tracks.add(track))
                                album.selected = true;
                        }
                    }

                    select = select || hasChanged;

                    track.selected = hasChanged;

                    media.moveToNext();
                }
            } finally {
                media.close();
            }
        }
        return select;
    }

    /**
     * Syncs one genre's track list with its Members rows and points each member track's playlist
     * field at this genre. A track has only one such field, so a track in several genres ends the
     * refresh pointing at the genre that refreshGenres handled last, and it is marked selected
     * each time the field switches. Member ids not found in songs are skipped.
     */
    public final boolean refreshGenreMembers(Playlist genre) {
        boolean select = false;
        final Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genre.itemId);
        final String[] projection = new String[]{
                MediaStore.Audio.Genres.Members.AUDIO_ID
        };
        final Cursor media = resolver.query(uri, projection, null, null, null);
        if (media != null) {
            try {
                final int col_id = media.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.AUDIO_ID);

                select = pruneMissing(media, genre.tracks, col_id) || select;

                media.moveToFirst();
                while (!media.isAfterLast()) {
                    final long id = media.getLong(col_id);
                    final Track track = MediaUtils.findById(songs, id, TrackIdKey.INSTANCE);

                    if (track != null) {
                        if (!genre.tracks.contains(track)) {
                            select = genre.tracks.add(track) || select;
                        }

                        boolean hasChanged = false;

                        if (!genre.equals(track.playlist)) {
                            track.playlist = genre;
                            hasChanged = true;
                        }

                        if (hasChanged)
                            track.selected = true;
                    }

                    media.moveToNext();
                }
            } finally {
                media.close();
            }
        }
        // True when members were removed or added; a switch of a track's playlist field only marks
        // the track and does not affect the result.
        return select;
    }

    /**
     * Syncs a playlist's tracks with its Members rows, which are queried without a sort order, and
     * skips rows whose AUDIO_ID is not in songs. The result combines the pruning with whatever
     * addTrack reports for each row.
     */
    public final boolean refreshPlaylistMembers(Library playlist) {
        boolean select = false;
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.itemId);
        final String[] projection = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID
        };
        final Cursor media = resolver.query(uri, projection, null, null, null);
        if (media != null) {
            try {
                final int col_id = media.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);

                select = pruneMissing(media, playlist.tracks, col_id) || select;

                media.moveToFirst();
                while (!media.isAfterLast()) {
                    final long id = media.getLong(col_id);
                    final Track track = MediaUtils.findById(songs, id, TrackIdKey.INSTANCE);

                    if (track != null)
                        select = playlist.addTrack(track) || select;

                    media.moveToNext();
                }
            } finally {
                media.close();
            }
        }
        return select;
    }

    /**
     * Syncs genres with the Genres table and refreshes each genre's members in the same pass.
     */
    public final boolean refreshGenres() {
        boolean select = false;
        final Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        final String[] projection = new String[]{
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME
        };
        final String sort = MediaStore.Audio.Genres._ID;
        final Cursor media = resolver.query(uri, projection, null, null, sort);
        if (media != null) {
            try {
                final int col_id = media.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
                final int col_name = media.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);

                select = pruneMissing(media, genres, col_id) || select;

                media.moveToFirst();
                while (!media.isAfterLast()) {
                    final long id = media.getLong(col_id);
                    final String name = media.getString(col_name);

                    Playlist genre = MediaUtils.findById(genres, id, PlaylistIdKey.INSTANCE);

                    if (genre == null) {
                        genre = new Playlist(id);
                        genres.add(genre);
                        select = true;
                    }

                    // The non-short-circuit | makes refreshGenreMembers run even when setName has
                    // already reported a change; with || a renamed genre would keep its old
                    // members.
                    final boolean hasChanged = genre.setName(name) | refreshGenreMembers(genre);

                    select = select || hasChanged;

                    genre.selected = hasChanged;

                    media.moveToNext();
                }
            } finally {
                media.close();
            }
        }
        return select;
    }

    /**
     * Syncs playlists with the Playlists table and refreshes each one's members in the same pass.
     */
    public final boolean refreshPlaylists() {
        boolean select = false;
        final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        final String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
        };
        final String sort = MediaStore.Audio.Playlists._ID;
        final Cursor media = resolver.query(uri, projection, null, null, sort);
        if (media != null) {
            try {
                final int col_id = media.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
                final int col_name = media.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);

                select = pruneMissing(media, playlists, col_id) || select;

                media.moveToFirst();
                while (!media.isAfterLast()) {
                    final long id = media.getLong(col_id);
                    final String name = media.getString(col_name);

                    Library playlist = MediaUtils.findById(playlists, id, LibraryIdKey.INSTANCE);

                    if (playlist == null) {
                        playlist = new Library(id);
                        playlists.add(playlist);
                        select = true;
                    }

                    // Uses | rather than || so the members are refreshed even when the name
                    // changed.
                    final boolean hasChanged = playlist.setName(name) | refreshPlaylistMembers(playlist);

                    select = select || hasChanged;

                    playlist.selected = hasChanged;

                    media.moveToNext();
                }
            } finally {
                media.close();
            }
        }
        return select;
    }

    /**
     * Rebuilds currentPlaylist from the JSON id array that MSG_SAVE_RECENT saves. With no saved
     * value it does nothing and currentPlaylist may stay null. A JSONException, raised by bad text
     * or by an entry that is not a number, is logged and makes the method return false, but tracks
     * added before the failing entry stay in the playlist.
     */
    public final boolean loadRecent() {
        final String recent = preferences.getString("MediaLibrary_recent", null);
        boolean changed = false;

        if (recent != null) {

            // A playlist with id -1 is created only the first time; later calls add to the same
            // object.
            if (currentPlaylist == null)
                currentPlaylist = new Library(-1);

            try {
                JSONArray array = new JSONArray(recent);
                boolean added = false;
                for (int index = 0; index < array.length(); ++index) {
                    // An id no longer in songs is skipped, and the entries after it still load.
                    Track track = MediaUtils.findById(songs, array.getLong(index), TrackIdKey.INSTANCE);
                    if (track != null)
                        added = currentPlaylist.addTrack(track) || added;
                }

                // selected and the return value are true only when at least one addTrack call in
                // this pass reported an addition.
                currentPlaylist.selected = added;
                changed = added;
            } catch (JSONException e) {
                Log.d("MediaLibrary", "Recent data corrupted!!");
            }
        }
        return changed;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Sends the one-argument form to the two-argument one, so both callbacks share the skip
        // and delay logic.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Each flag consumes only one notification. If a single write produces several
        // notifications, the later ones schedule a refresh as usual.
        if (ignoreNextChange) {
            ignoreNextChange = false;
        } else {
            // Each notification cancels the pending refresh and reset and schedules them again,
            // the refresh after one second and the reset after four. Notifications at 0 ms and 500
            // ms therefore give one refresh at 1500 ms and one reset at 4500 ms.
            handler.removeMessages(MSG_RESET_FLAGS);
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageAtTime(MSG_REFRESH, SystemClock.uptimeMillis() + 1000);
            handler.sendEmptyMessageAtTime(MSG_RESET_FLAGS, SystemClock.uptimeMillis() + 4000);
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            Log.d("MediaLibrary", "Refreshing Database at " + System.currentTimeMillis());

            final boolean artistsChanged = refreshArtists();
            final boolean albumsChanged = refreshAlbums();
            final boolean songsChanged = refreshSongs();
            final boolean genresChanged = refreshGenres();
            final boolean playlistsChanged = refreshPlaylists();
            final boolean recentChanged = loadRecent();

            // Songs add themselves to the track lists of artists and albums, so a song change also
            // notifies artist and album listeners.
            if (artistsChanged || songsChanged) {
                handler.removeMessages(MSG_ARTISTS_CHANGED);
                handler.sendEmptyMessageAtTime(MSG_ARTISTS_CHANGED, SystemClock.uptimeMillis() + 1000);
            }

            if (albumsChanged || artistsChanged || songsChanged) {
                handler.removeMessages(MSG_ALBUMS_CHANGED);
                handler.sendEmptyMessageAtTime(MSG_ALBUMS_CHANGED, SystemClock.uptimeMillis() + 1000);
            }

            if (songsChanged) {
                handler.removeMessages(MSG_SONGS_CHANGED);
                handler.sendEmptyMessageAtTime(MSG_SONGS_CHANGED, SystemClock.uptimeMillis() + 1000);
            }

            if (genresChanged) {
                handler.removeMessages(MSG_GENRES_CHANGED);
                handler.sendEmptyMessageAtTime(MSG_GENRES_CHANGED, SystemClock.uptimeMillis() + 1000);
            }

            if (playlistsChanged) {
                handler.removeMessages(MSG_PLAYLISTS_CHANGED);
                handler.sendEmptyMessageAtTime(MSG_PLAYLISTS_CHANGED, SystemClock.uptimeMillis() + 1000);
            }

            // MSG_CURRENT_CHANGED is only sent when loadRecent added at least one track.
            if (recentChanged) {
                handler.removeMessages(MSG_CURRENT_CHANGED);
                handler.sendEmptyMessageAtTime(MSG_CURRENT_CHANGED, SystemClock.uptimeMillis() + 1000);
            }
        }
    }

    /**
     * Throws IllegalArgumentException when the listener was never added or has already been
     * removed.
     */
    public void removeListener(final Listener callback) {
        if (!listeners.remove(callback)) {
            throw new IllegalArgumentException("Callback " + callback + " not found in " + listeners);
        }
    }

    /**
     * Finds the song through MediaUtils.findById over songs and throws IllegalArgumentException
     * for an unknown id instead of returning null.
     */
    public synchronized Track getSong(final long songId) {
        final Track track = MediaUtils.findById(songs, songId, TrackIdKey.INSTANCE);

        if (track == null) {

            throw new IllegalArgumentException("Audio with id " + songId + " was not found");

        }

        return track;
    }

    /**
     * Finds the playlist by id among the cached playlists and throws IllegalArgumentException when
     * none matches.
     */
    public synchronized Library getPlaylist(final long playlistId) {
        final Library track = MediaUtils.findById(playlists, playlistId, LibraryIdKey.INSTANCE);

        if (track == null) {

            throw new IllegalArgumentException("Playlist with id " + playlistId + " was not found");

        }

        return track;
    }

    /**
     * Returns the first cached playlist whose name equals name exactly, or null. name must not be
     * null, because equals is called on it. createPlaylist uses it to refuse duplicate names, and
     * isFavorite uses it as well.
     */
    public synchronized Library findPlaylistByName(final String name) {
        for (final Library playlist : playlists) {
            if (name.equals(playlist.getName())) {
                return playlist;
            }
        }

        return null;
    }

    /**
     * Returns a read-only view backed by the live list, not a copy, so later refreshes show
     * through it; the lock only covers creating the view.
     */
    public synchronized List<Library> getPlaylists() {
        return Collections.unmodifiableList(playlists);
    }

    public synchronized Library getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Finds the highest PLAY_ORDER in the playlist by sorting in descending order and appending
     * LIMIT 1 to the sort clause. It returns the first row's value, or -1 when the query gives no
     * cursor or no rows.
     */
    private long getLastPlayOrder(final Library playlist) {
        Log.i("MediaLibrary", "getLastPlayOrder(" + playlist + ")");
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.itemId);
        final String[] projection = new String[]{
                MediaStore.Audio.Playlists.Members.PLAY_ORDER
        };
        final String sort = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC LIMIT 1";
        final Cursor media = resolver.query(uri, projection, null, null, sort);
        if (media != null) {
            try {
                final int col_play_order = media.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                media.moveToFirst();
                while (!media.isAfterLast()) {
                    return media.getLong(col_play_order);
                }
            } finally {
                media.close();
            }
        }
        return -1;
    }

    /**
     * True only when a cached playlist named exactly "Favorites" contains the song id; without
     * such a playlist the result is false.
     */
    public boolean isFavorite(final long id) {
        final Library favorites = findPlaylistByName("Favorites");
        return favorites != null && MediaUtils.indexOfById(favorites.getTracks(), id, TrackIdKey.INSTANCE) >= 0;
    }

    /**
     * Callbacks made from handleMessage. Each list argument is a read-only view of the live cache,
     * and onCurrentPlaylistChanged receives null when no recent list has been loaded.
     */
    public interface Listener {
        void onArtistsChanged(List<Album> artists);

        void onAlbumsChanged(List<Folder> albums);

        void onSongsChanged(List<Track> songs);

        void onGenresChanged(List<Playlist> genres);

        void onPlaylistsChanged(List<Library> playlists);

        void onCurrentPlaylistChanged(Library playlist);
    }
}
