package com.garrilia.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.mediaplayer.model.AlbumIdExtractor;
import app.mediaplayer.model.ArtistIdExtractor;
import app.mediaplayer.model.GenreIdExtractor;
import app.mediaplayer.model.PlaylistIdExtractor;
import app.media.player.library.LibraryAlbumIdExtractor;
import app.media.player.library.LibraryArtistIdExtractor;
import app.glide.key.MediaLibrary;
import app.model.tree.Album;
import app.media.player.model.Artist;
import app.media.player.model.Genre;
import app.model.tree.Item;
import app.model.tree.Playlist;
import app.model.tree.Track;
import app.dialog.AlertDialogFragment;
import app.dialog.BaseDialogFragment;
import app.glide.util.MediaUtils;

import b.b.k.h;
import b.l.a.q;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends h implements FragmentTrackViewer.TrackListener, FragmentBucketViewer.BucketListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public boolean paused = false;

    @BindView(R.id.activity_main_view_pager)
    public ViewPager mViewPager;
    @BindView(R.id.activity_main_tab_layout)
    public TabLayout mTabLayout;

    public MediaLibrary mediaObserver;

    /**
     * Starts the media library and shows the pager with the audio player.
     */
    public final void setupPager() {
        // The library is kept in mediaObserver so onPause and onResume can unregister and
        // re-register it, and runs on its own thread from here on.
        MediaLibrary library = b.h.l.f.y(this);
        mediaObserver = library;
        new Thread(library).start();
        // Deadline is in uptime, as sendEmptyMessageAtTime expects, so MSG_START arrives about 4
        // seconds from now. For example, an uptime of 10000 ms gives 14000 ms.
        long startAt = SystemClock.uptimeMillis() + 4000L;
        library.handler.sendEmptyMessageAtTime(MediaLibrary.MSG_START, startAt);
        // The adapter holds a single audio player page, and titles stay index-aligned with
        // fragments.
        TabPagerAdapter adapter = new TabPagerAdapter(t(), 1);

        FragmentAudioPlayer audioPlayer = new FragmentAudioPlayer();
        adapter.fragments.add(audioPlayer);
        adapter.titles.add("");

        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Request code 0 is the one onRequestPermissionsResult checks. Declining the dialog finishes
     * the activity.
     */
    public final void requestStoragePermission() {
        BaseDialogFragment dialog = new AlertDialogFragment();
        dialog.context = this;
        AlertDialogFragment alert = (AlertDialogFragment) ((AlertDialogFragment) dialog.setMode(2))
                .setTitle(R.string.label_alert_dialog_permission);
        alert.message = alert.context.getString(R.string.permission_alert_dialog_message);
        alert.setNegativeButton(android.R.string.no, (dialog1, which) -> finish());
        // When a rationale is due, the system request is made only after the user accepts the
        // dialog; otherwise it is made straight away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ((AlertDialogFragment) dialog.setPositiveButton(android.R.string.yes, (dialog1, which) ->
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0)))
                    .showDialog();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences preferences = b.h.l.f.w(this);
        // The theme is set before setContentView so the inflated views take it. Changing
        // App_dark_theme later recreates the activity in onSharedPreferenceChanged.
        boolean b = preferences.getBoolean("App_dark_theme", false);
        App.darkTheme = b;
        setTheme(b ? R.style.Dark_One : R.style.Light_One);
        preferences.registerOnSharedPreferenceChangeListener(this);
        setContentView(R.layout.activity_main);

        // Binding must come after setContentView so the views exist, and before setupPager, which
        // uses mViewPager and mTabLayout.
        ButterKnife.bind(this);

        // As of Android 6.0, permissions with protection level 'dangerous' need to be granted or denied by the user
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            } else
                setupPager();
        }
        // Older versions grant the permission at install time.
        else
            setupPager();
    }

    @Override
    public void onPause() {
        // Tells onResume that the observers were dropped. The first onResume after onCreate
        // re-registers nothing, because paused starts false.
        paused = true;
        if (mediaObserver != null)
            mediaObserver.contentResolver.unregisterContentObserver(mediaObserver);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (paused && mediaObserver != null) {
            // Observe the media store again and refresh shortly after
            MediaLibrary library = mediaObserver;
            library.contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, library);
            library.contentResolver.registerContentObserver(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, true, library);
            library.contentResolver.registerContentObserver(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, true, library);
            library.contentResolver.registerContentObserver(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, true, library);
            library.contentResolver.registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true, library);
            // Removing first leaves at most one pending refresh when resumes come in quick
            // succession.
            library.handler.removeMessages(MediaLibrary.MSG_REFRESH);
            library.handler.sendEmptyMessageAtTime(MediaLibrary.MSG_REFRESH, SystemClock.uptimeMillis() + 1000L);
        }
        super.onResume();
    }

    @Override
    public void onPlayTrack(long bucketId, int bucketType, int trackIndex, boolean isShuffle) {
        // Bucket types are 0 all tracks, 1 artist, 2 album, 3 genre and 4 playlist; any other type
        // throws. For type 0 the item stays null and the title stays the all-tracks label.
        FragmentAudioPlayer audioPlayer = (FragmentAudioPlayer) t().c().get(mViewPager.getCurrentItem());
        Item item = null;
        String msg = audioPlayer.getString(R.string.lable_all_tracks);
        List<Track> trackList = audioPlayer.tracks;
        switch (bucketType) {
            case 0:
                break;
            case 4:
                item = b.h.l.f.q(audioPlayer.playlists,
                        bucketId, PlaylistIdExtractor.INSTANCE);
                trackList = ((Playlist) item).getPlaylistTracks();
                break;
            case 3:
                item = b.h.l.f.q(audioPlayer.genres,
                        bucketId, GenreIdExtractor.INSTANCE);
                trackList = ((Genre) item).getTracks();
                break;
            case 1:
                item = b.h.l.f.q(audioPlayer.artists,
                        bucketId, ArtistIdExtractor.INSTANCE);
                trackList = ((Artist) item).getTracks();
                break;
            case 2:
                item = b.h.l.f.q(audioPlayer.albums,
                        bucketId, AlbumIdExtractor.INSTANCE);
                trackList = ((Album) item).getTracks();
                break;
            default:
                throw new IllegalArgumentException("No such bucket with type " + bucketType + "  exists");
        }
        if (item != null)
            msg = item.getName();

        PlaybackService service = audioPlayer.playbackService;
        // An empty list or an out-of-range index leaves the current queue untouched, and only the
        // title below is updated.
        if (!trackList.isEmpty() && trackIndex >= 0 && trackIndex < trackList.size()) {
            if (service.mediaPlayer.isPlaying()) {
                service.stopPlayback();
            }
            // The queue is rebuilt from tracks so both hold the same tracks in order. currentIndex
            // is set before setShuffle is applied.
            service.queue.clear();
            service.tracks.clear();
            service.tracks.addAll(trackList);
            service.queue.addAll(service.tracks);
            service.currentIndex = trackIndex;
            service.setShuffle(isShuffle);
            service.queueTitle = msg;
            service.notifyClients(3, service.currentIndex);
            service.notifyClients(10, -5);
        }

        //Update title of audio player
        audioPlayer.updateTitle(msg);
    }

    @Override
    public void onShareTrack(Track track) {
        ((FragmentAudioPlayer) t().c().get(mViewPager.getCurrentItem())).shareTrack(track);
    }

    @Override
    public void onDeleteTrack(long trackId) {
        // Deletion runs only from the positive button; cancel has no listener and just dismisses.
        FragmentAudioPlayer audioPlayer = (FragmentAudioPlayer) t().c().get(mViewPager.getCurrentItem());
        AlertDialogFragment dialog = (AlertDialogFragment) ((AlertDialogFragment) ((AlertDialogFragment) ((AlertDialogFragment) new AlertDialogFragment()
                .setContext(audioPlayer.context)).setMode(2))
                .setPositiveButton(R.string.label_delete, (dialog1, which) -> audioPlayer.deleteTrack(trackId, dialog1, which)))
                .setNegativeButton(R.string.cancel, null);
        dialog.message = dialog.context.getString(R.string.message_alert_sure_to_delete);
        ((AlertDialogFragment) ((AlertDialogFragment) dialog.setTitle(R.string.delete_track))
                .setIcon(R.drawable.ic_delete_forever)).showDialog();
    }

    @Override
    public void onAddToPlaylist(long songId) {
        ((FragmentAudioPlayer) t().c().get(mViewPager.getCurrentItem())).addToPlaylist(songId);
    }

    @Override
    public void onArtistSelected(long artistId) {
        FragmentAudioPlayer audioPlayer = (FragmentAudioPlayer) t().c().get(mViewPager.getCurrentItem());
        MediaLibrary library = audioPlayer.mediaLibrary;
        Artist artist;
        // The library runs on its own thread, so the list is read under its monitor. An unknown id
        // throws.
        synchronized (library) {
            artist = b.h.l.f.q(library.artists,
                    artistId, LibraryArtistIdExtractor.INSTANCE);
            if (artist == null) {
                throw new IllegalArgumentException("Artist with id " + artistId + " was not found");
            }
        }
        // playBucket runs outside the lock. Type 1 matches the artist type used in onPlayTrack.
        audioPlayer.playBucket(artist.getTracks(), artist.getName(), artist.itemId, 1);
    }

    @Override
    public void onAlbumSelected(long albumId) {
        FragmentAudioPlayer audioPlayer = (FragmentAudioPlayer) t().c().get(mViewPager.getCurrentItem());
        MediaLibrary library = audioPlayer.mediaLibrary;
        Album album;
        // Same locking and unknown-id rule as onArtistSelected. Type 2 below is the album type.
        synchronized (library) {
            album = b.h.l.f.q(library.albums,
                    albumId, LibraryAlbumIdExtractor.INSTANCE);
            if (album == null) {
                throw new IllegalArgumentException("Album with id " + albumId + " was not found");
            }
        }
        audioPlayer.playBucket(album.getTracks(), album.getName(), album.itemId, 2);
    }

    @Override
    public void onItemClick(Item item) {
        ((FragmentAudioPlayer) t().c().get(mViewPager.getCurrentItem())).openItem(item);
    }

    @Override
    public void onBackPressed() {
        FragmentAudioPlayer audioPlayer = (FragmentAudioPlayer) t().c().get(mViewPager.getCurrentItem());
        // Collapse the expanded player first, then pop its fragments, then leave
        if (audioPlayer.sheetBehavior.getState() == 3) {
            audioPlayer.sheetBehavior.setState(4);
        } else {
            ArrayList<b.l.a.a_2> backStack = ((b.l.a.k) audioPlayer.h()).i;
            // A null back stack counts as empty, so back falls through to the activity's default
            // handling.
            if ((backStack != null ? backStack.size() : 0) > 0) {
                b.l.a.k fragmentManager = (b.l.a.k) audioPlayer.h();
                fragmentManager.P(fragmentManager.new i(null, -1, 0), false);
            } else
                super.onBackPressed();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // setupPager runs only when isSingleZero accepts the results. Any other result shows a
        // toast and starts the request again.
        if (requestCode == 0) {
            if (MediaUtils.isSingleZero(grantResults)) {
                setupPager();
            } else {
                Toast.makeText(this, R.string.message_storage_permission_not_granted, Toast.LENGTH_SHORT).show();
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if (s.equals("App_dark_theme")) {
            // Finishing and starting a fresh instance makes onCreate apply the new theme. The fade
            // replaces the default transition.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Callers fill fragments and titles in matching order, and the page count follows fragments
     * only.
     */
    public static class TabPagerAdapter extends q {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(b.l.a.j m, int behavior) {
            super(m, behavior);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
