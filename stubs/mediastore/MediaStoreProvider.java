/*
 * Backs the app's "media" authority under Robolectric with the in-memory SQLite database that
 * onCreate builds and seeds, and serves a narrower set of calls than the real media store.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: the
 * MediaStore audio tables that the app reads and writes (media, albums, artists, genres and their
 * members, playlists and their members) and the image thumbnails that Glide looks up, kept in an in-memory SQLite database seeded from
 * sample_library.tsv, with album art served from files. Like the real store it notifies a change
 * on each uri it writes to.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ARTISTS = 4, GENRES = 5, GENRE_MEMBERS = 6,
            PLAYLISTS = 7, PLAYLIST_MEMBERS = 8, PLAYLIST_MEMBER = 9, ALBUM_ART = 10, THUMBNAILS = 11;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "external/audio/playlists/#/members/#", PLAYLIST_MEMBER);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUM_ART);
        MATCHER.addURI("media", "external/images/thumbnails", THUMBNAILS);
    }

    public SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Audio rows keep only artist_id and album_id, not the artist and album name columns that
        // the real store's audio uris return, so a projection naming those columns fails here
        // instead of giving the names.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT, track INTEGER, year INTEGER,"
                + " duration INTEGER, _data TEXT, date_modified INTEGER, artist_id INTEGER, album_id INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist_id INTEGER, album_art TEXT)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY, genre_id INTEGER, audio_id INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        // Image thumbnails, which Glide asks for first for any media uri; the sample has no images.
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        try {
            seed();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the sample library", e);
        }
        return true;
    }

    /**
     * Fills the tables from sample_library.tsv; each album's art is copied to the cache folder.
     */
    private void seed() throws IOException {
        Map<String, Long> artists = new HashMap<>(), albums = new HashMap<>(), genres = new HashMap<>(), songs = new HashMap<>();
        InputStream in = MediaStoreProvider.class.getResourceAsStream("sample_library.tsv");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f[0].equals("song")) {
                    long artist = idOf(artists, f[1], "artists", "artist", f[1]);
                    long album = albums.containsKey(f[2]) ? albums.get(f[2]) : addAlbum(albums, f[2], artist);
                    long genre = idOf(genres, f[3], "genres", "name", f[3]);
                    ContentValues song = new ContentValues();
                    song.put("title", f[4]);
                    song.put("mime_type", "audio/mpeg");
                    song.put("track", Integer.parseInt(f[5]));
                    song.put("year", Integer.parseInt(f[6]));
                    song.put("duration", Long.parseLong(f[7]));
                    song.put("date_modified", Long.parseLong(f[8]));
                    song.put("_data", "/storage/emulated/0/Music/" + f[1] + "/" + f[2] + "/" + f[4] + ".mp3");
                    song.put("artist_id", artist);
                    song.put("album_id", album);
                    song.put("is_music", 1);
                    long id = db.insert("audio", null, song);
                    songs.put(f[4], id);
                    ContentValues member = new ContentValues();
                    member.put("genre_id", genre);
                    member.put("audio_id", id);
                    db.insert("genre_members", null, member);
                } else if (f[0].equals("playlist")) {
                    ContentValues playlist = new ContentValues();
                    playlist.put("name", f[1]);
                    long id = db.insert("playlists", null, playlist);
                    for (int i = 2; i < f.length; i++) {
                        ContentValues member = new ContentValues();
                        member.put("playlist_id", id);
                        member.put("audio_id", songs.get(f[i]));
                        member.put("play_order", i - 2);
                        db.insert("playlist_members", null, member);
                    }
                }
            }
        }
    }

    private long idOf(Map<String, Long> ids, String key, String table, String column, String value) {
        Long id = ids.get(key);
        if (id == null) {
            ContentValues values = new ContentValues();
            values.put(column, value);
            id = db.insert(table, null, values);
            ids.put(key, id);
        }
        return id;
    }

    private long addAlbum(Map<String, Long> albums, String name, long artist) throws IOException {
        String file = name.toLowerCase().replace(' ', '_') + ".png";
        File art = new File(getContext().getCacheDir(), "albumart/" + file);
        art.getParentFile().mkdirs();
        try (InputStream in = MediaStoreProvider.class.getResourceAsStream("art/" + file)) {
            Files.copy(in, art.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ContentValues values = new ContentValues();
        values.put("album", name);
        values.put("artist_id", artist);
        values.put("album_art", art.getPath());
        long id = db.insert("albums", null, values);
        albums.put(name, id);
        return id;
    }

    /**
     * The table a uri stands for, and the selection and arguments narrowed to it.
     */
    private Object[] target(Uri uri, String selection, String[] args) {
        List<String> path = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return new Object[]{"audio", selection, args};
            case MEDIA_ID:
                return narrowed("audio", "_id", path.get(3), selection, args);
            case ALBUMS:
                return new Object[]{"albums", selection, args};
            case ARTISTS:
                return new Object[]{"artists", selection, args};
            case GENRES:
                return new Object[]{"genres", selection, args};
            case GENRE_MEMBERS:
                // A genre's members come back as genre_members rows holding only ids, where the
                // real store returns the members' audio columns for this uri.
                return narrowed("genre_members", "genre_id", path.get(3), selection, args);
            case PLAYLISTS:
                return new Object[]{"playlists", selection, args};
            case THUMBNAILS:
                return new Object[]{"thumbnails", selection, args};
            case PLAYLIST_MEMBERS:
                return narrowed("playlist_members", "playlist_id", path.get(3), selection, args);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private static Object[] narrowed(String table, String column, String id, String selection, String[] args) {
        return new Object[]{table, DatabaseUtils.concatenateWhere(column + "=?", selection),
                args == null ? new String[]{id} : DatabaseUtils.appendSelectionArgs(new String[]{id}, args)};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object[] t = target(uri, selection, selectionArgs);
        if (sortOrder == null && t[0].equals("playlist_members"))
            sortOrder = "play_order";
        return db.query((String) t[0], projection, (String) t[1], (String[]) t[2], null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Only playlists and playlist members can be inserted here; new media rows, which the real
        // store accepts, throw instead.
        if (match != PLAYLISTS && match != PLAYLIST_MEMBERS)
            throw new UnsupportedOperationException("Insert into " + uri);
        ContentValues row = new ContentValues(values);
        if (match == PLAYLIST_MEMBERS)
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        long id = db.insert((String) target(uri, null, null)[0], null, row);
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] t = target(uri, selection, selectionArgs);
        String table = (String) t[0];
        // Members of deleted songs and playlists go with them, as in the real store.
        List<String> ids = new ArrayList<>();
        try (Cursor rows = db.query(table, new String[]{"_id"}, (String) t[1], (String[]) t[2], null, null, null)) {
            while (rows.moveToNext())
                ids.add(rows.getString(0));
        }
        for (String id : ids) {
            if (table.equals("audio")) {
                db.delete("genre_members", "audio_id=?", new String[]{id});
                db.delete("playlist_members", "audio_id=?", new String[]{id});
            } else if (table.equals("playlists")) {
                db.delete("playlist_members", "playlist_id=?", new String[]{id});
            }
        }
        int count = db.delete(table, (String) t[1], (String[]) t[2]);
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Only the move that MediaStore.Audio.Playlists.Members.moveItem sends: the member at index
     * from (the last path segment) goes to index play_order, and the others close up.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Any update other than a playlist move throws here, where the real store updates the rows
        // matched by uri and selection.
        if (MATCHER.match(uri) != PLAYLIST_MEMBER || !"true".equals(uri.getQueryParameter("move")))
            throw new UnsupportedOperationException("Update of " + uri);
        String playlist = uri.getPathSegments().get(3);
        int from = Integer.parseInt(uri.getLastPathSegment());
        int to = values.getAsInteger("play_order");
        List<Long> members = new ArrayList<>();
        try (Cursor rows = db.query("playlist_members", new String[]{"_id"}, "playlist_id=?", new String[]{playlist},
                null, null, "play_order")) {
            while (rows.moveToNext())
                members.add(rows.getLong(0));
        }
        if (from < 0 || from >= members.size() || to < 0 || to >= members.size())
            return 0;
        members.add(to, members.remove(from));
        for (int i = 0; i < members.size(); i++) {
            ContentValues order = new ContentValues();
            order.put("play_order", i);
            db.update("playlist_members", order, "_id=?", new String[]{String.valueOf(members.get(i))});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album art can be opened; an audio uri, which the real store opens as the song's
        // file, gives FileNotFoundException here.
        if (MATCHER.match(uri) != ALBUM_ART)
            throw new FileNotFoundException(uri.toString());
        try (Cursor row = db.query("albums", new String[]{"album_art"}, "_id=?", new String[]{uri.getLastPathSegment()},
                null, null, null)) {
            if (!row.moveToFirst() || row.isNull(0))
                throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every uri, unlike the real store, which returns a MIME type for
        // its uris.
        return null;
    }
}
