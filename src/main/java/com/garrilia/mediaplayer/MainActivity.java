/*
 * Hosts the player screen. onCreate applies the saved dark-theme choice before inflating the
 * layout, then on API 23 and later checks write access to external storage, and builds the pager
 * only once that access is held. setupPager starts the media library on its own thread and puts a
 * single audio player fragment in the view pager. Each viewer callback finds that fragment at the
 * pager's current position and hands the work to it or to its playback service. Pausing detaches
 * the library from the media store, resuming reattaches it with a delayed refresh, and a change to
 * the theme preference restarts the activity.
 */
package com.garrilia.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.mediaplayer.model.AlbumIdExtractor;
import app.mediaplayer.model.ArtistIdExtractor;
import app.mediaplayer.model.GenreIdExtractor;
import app.mediaplayer.model.PlaylistIdExtractor;
import app.glide.key.FolderIdKey;
import app.glide.key.AlbumIdKey;
import app.glide.key.MediaLibrary;
import app.model.tree.Album;
import app.model.tree.Folder;
import app.model.tree.Library;
import app.model.tree.Item;
import app.model.tree.Playlist;
import app.model.tree.Track;
import app.dialog.AlertDialogFragment;
import app.dialog.BaseDialogFragment;
import app.dialog.DialogListener;
import app.ui.insets.ViewPagerInsetsListener;
import app.glide.util.MediaUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements FragmentTrackViewer.TrackListener, FragmentBucketViewer.BucketListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onPause and read by onResume, so the first resume after creation, which no pause has
     * come before, skips re-registering the observers.
     */
    public boolean paused = false;

    @BindView(R.id.activity_main_view_pager)
    public ViewPager mViewPager;
    @BindView(R.id.activity_main_tab_layout)
    public TabLayout mTabLayout;

    /**
     * Stays null until setupPager runs, for example while the permission request is still open,
     * which is why onPause and onResume test it first.
     */
    public MediaLibrary mediaObserver;

    /**
     * Starts the media library and shows the pager with the audio player.
     */
    public final void setupPager() {
        MediaLibrary library = app.core.util.MediaUtils.getLibrary(this);
        mediaObserver = library;
        // The library runs as a Runnable on a new thread, and its handler also receives the start
        // and refresh messages that this activity sends.
        new Thread(library).start();
        // sendEmptyMessageAtTime expects a time on the uptime clock, so the start message falls
        // due four seconds from now on that clock.
        long startAt = SystemClock.uptimeMillis() + 4000L;
        library.handler.sendEmptyMessageAtTime(MediaLibrary.MSG_START, startAt);
        // The value 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so
        // only the page on screen is moved to the resumed state.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), 1);

        FragmentAudioPlayer audioPlayer = new FragmentAudioPlayer();
        adapter.fragments.add(audioPlayer);
        // Titles are matched to fragments by index, and the single page gets an empty tab label.
        adapter.titles.add("");

        mViewPager.setAdapter(adapter);
        ViewCompat.setOnApplyWindowInsetsListener(mViewPager, new ViewPagerInsetsListener(mViewPager));
        // Must follow setAdapter, because the tab layout builds its tabs from the adapter's pages
        // and titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    public final void requestStoragePermission() {
        BaseDialogFragment dialog = new AlertDialogFragment();
        // The context has to be set here, before the title and message below are read through it.
        dialog.context = this;
        AlertDialogFragment alert = (AlertDialogFragment) ((AlertDialogFragment) dialog.setStyle(2))
                .setTitle(R.string.label_alert_dialog_permission);
        alert.message = alert.context.getString(R.string.permission_alert_dialog_message);
        // Declining from the dialog closes the activity, since no screen is built without storage
        // access.
        alert.setNegativeButton(android.R.string.no, (DialogListener.ButtonListener) (dialog1, which) -> finish());
        // When the system says a rationale should be shown, the dialog appears and its yes button
        // makes the request; otherwise the request goes out at once with no dialog. Request code 0
        // is the only code onRequestPermissionsResult handles.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ((AlertDialogFragment) dialog.setPositiveButton(android.R.string.yes, (DialogListener.ButtonListener) (dialog1, which) ->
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
        SharedPreferences preferences = app.core.util.MediaUtils.getPreferences(this);
        boolean b = preferences.getBoolean("App_dark_theme", false);
        App.darkTheme = b;
        // setTheme must run before setContentView so that the inflated views pick up the chosen
        // style; the flag is also copied into App.darkTheme.
        setTheme(b ? R.style.Dark_One : R.style.Light_One);
        // Registered here and removed in onDestroy; onSharedPreferenceChanged restarts the
        // activity when the theme key changes.
        preferences.registerOnSharedPreferenceChangeListener(this);
        setContentView(R.layout.activity_main);

        // Fills mViewPager and mTabLayout, which setupPager uses, so binding has to come before
        // any call to it.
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
        paused = true;
        if (mediaObserver != null) {
            mediaObserver.resolver.unregisterContentObserver(mediaObserver);
            // A start message still pending within its first four seconds is dropped here, and
            // onResume schedules a refresh in its place.
            mediaObserver.handler.removeMessages(MediaLibrary.MSG_START);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (paused && mediaObserver != null) {
            // Observe the media store again and refresh shortly after
            MediaLibrary library = mediaObserver;
            // Passing true also delivers changes to URIs below each collection, such as those of
            // single entries.
            library.resolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, library);
            library.resolver.registerContentObserver(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, true, library);
            library.resolver.registerContentObserver(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, true, library);
            library.resolver.registerContentObserver(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, true, library);
            library.resolver.registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true, library);
            // Clearing both kinds of message before posting leaves at most one refresh pending,
            // one second from now, however often the activity is paused and resumed.
            library.handler.removeMessages(MediaLibrary.MSG_START);
            library.handler.removeMessages(MediaLibrary.MSG_REFRESH);
            library.handler.sendEmptyMessageAtTime(MediaLibrary.MSG_REFRESH, SystemClock.uptimeMillis() + 1000L);
        }
        super.onResume();
    }

    @Override
    public void onPlayTrack(long bucketId, int bucketType, int trackIndex, boolean userSelected) {
        // The fragment list index comes from the pager position; with the single page that
        // setupPager creates, both are 0.
        FragmentAudioPlayer audioPlayer = (FragmentAudioPlayer) getSupportFragmentManager().getFragments().get(mViewPager.getCurrentItem());
        Item item = null;
        String msg = audioPlayer.getString(R.string.lable_all_tracks);
        List<Track> trackList = audioPlayer.allTracks;
        switch (bucketType) {
            // Type 0 keeps the full track list and the all-tracks label.
            case 0:
                break;
            case 4:
                item = app.core.util.MediaUtils.findById(audioPlayer.playlists,
                        bucketId, PlaylistIdExtractor.INSTANCE);
                trackList = ((Library) item).getTracks();
                break;
            case 3:
                item = app.core.util.MediaUtils.findById(audioPlayer.genres,
                        bucketId, GenreIdExtractor.INSTANCE);
                trackList = ((Playlist) item).getTracks();
                break;
            case 1:
                item = app.core.util.MediaUtils.findById(audioPlayer.artists,
                        bucketId, ArtistIdExtractor.INSTANCE);
                trackList = ((Album) item).getTracks();
                break;
            case 2:
                item = app.core.util.MediaUtils.findById(audioPlayer.albums,
                        bucketId, AlbumIdExtractor.INSTANCE);
                trackList = ((Folder) item).getTracks();
                break;
            default:
                throw new IllegalArgumentException("No such bucket with type " + bucketType + "  exists");
        }
        // For example, type 2 with bucketId 7 finds the entry with id 7 in albums, queues its
        // tracks and shows its name as the title.
        if (item != null)
            msg = item.getName();

        PlaybackService service = audioPlayer.playbackService;
        // An empty list or an index outside it leaves the service as it was, though the title
        // below is still updated.
        if (!trackList.isEmpty() && trackIndex >= 0 && trackIndex < trackList.size()) {
            if (service.player.isPlaying()) {
                service.stopPlayback();
            }
            // tracks is cleared and refilled before the queue because the queue is copied from it.
            service.queue.clear();
            service.tracks.clear();
            service.tracks.addAll(trackList);
            service.queue.addAll(service.tracks);
            service.currentIndex = trackIndex;
            // Passes the service's own shuffle flag back in once the new queue is in place.
            service.setShuffle(service.shuffle);
            service.playlistName = msg;
            // Clients get the playing state with the new index before the second notification.
            service.notifyClients(PlaybackStateCompat.STATE_PLAYING, service.currentIndex);
            service.notifyClients(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, -5);
        }

        //Update title of audio player
        audioPlayer.updatePlaylistName(msg);
    }

    @Override
    public void onShareTrack(Track track) {
        ((FragmentAudioPlayer) getSupportFragmentManager().getFragments().get(mViewPager.getCurrentItem())).shareTrack(track);
    }

    @Override
    public void onDeleteTrack(long trackId) {
        FragmentAudioPlayer audioPlayer = (FragmentAudioPlayer) getSupportFragmentManager().getFragments().get(mViewPager.getCurrentItem());
        // The dialog only asks for confirmation; the delete itself runs in the fragment's
        // onDeleteTrackConfirmed with the same id, and the cancel button has no listener.
        AlertDialogFragment dialog = (AlertDialogFragment) ((AlertDialogFragment) ((AlertDialogFragment) ((AlertDialogFragment) new AlertDialogFragment()
                .setContext(audioPlayer.context)).setStyle(2))
                .setPositiveButton(R.string.label_delete, (DialogListener.ButtonListener) (dialog1, which) -> audioPlayer.onDeleteTrackConfirmed(trackId, dialog1, which)))
                .setNegativeButton(R.string.cancel, null);
        // Read through the context given to setContext above.
        dialog.message = dialog.context.getString(R.string.message_alert_sure_to_delete);
        ((AlertDialogFragment) ((AlertDialogFragment) dialog.setTitle(R.string.delete_track))
                .setIcon(R.drawable.ic_delete_forever)).showDialog();
    }

    @Override
    public void onAddToPlaylist(long songId) {
        ((FragmentAudioPlayer) getSupportFragmentManager().getFragments().get(mViewPager.getCurrentItem())).showAddToPlaylistDialog(songId);
    }

    @Override
    public void onArtistSelected(long artistId) {
        FragmentAudioPlayer audioPlayer = (FragmentAudioPlayer) getSupportFragmentManager().getFragments().get(mViewPager.getCurrentItem());
        MediaLibrary library = audioPlayer.mediaLibrary;
        Album artist;
        // Searches the artists list while holding the library's lock; an id that is not present
        // throws instead of opening a viewer.
        synchronized (library) {
            artist = app.core.util.MediaUtils.findById(library.artists,
                    artistId, AlbumIdKey.INSTANCE);
            if (artist == null) {
                throw new IllegalArgumentException("Artist with id " + artistId + " was not found");
            }
        }
        // openTrackViewer runs outside the lock. Type 1 matches the artist type used in onPlayTrack.
        audioPlayer.openTrackViewer(artist.getTracks(), artist.getName(), artist.itemId, 1);
    }

    @Override
    public void onAlbumSelected(long albumId) {
        FragmentAudioPlayer audioPlayer = (FragmentAudioPlayer) getSupportFragmentManager().getFragments().get(mViewPager.getCurrentItem());
        MediaLibrary library = audioPlayer.mediaLibrary;
        Folder album;
        // Same locked lookup as in onArtistSelected, over the albums list.
        synchronized (library) {
            album = app.core.util.MediaUtils.findById(library.albums,
                    albumId, FolderIdKey.INSTANCE);
            if (album == null) {
                throw new IllegalArgumentException("Album with id " + albumId + " was not found");
            }
        }
        // Type 2 matches the album type used in onPlayTrack.
        audioPlayer.openTrackViewer(album.getTracks(), album.getName(), album.itemId, 2);
    }

    @Override
    public void onItemClick(Item item) {
        ((FragmentAudioPlayer) getSupportFragmentManager().getFragments().get(mViewPager.getCurrentItem())).openCollection(item);
    }

    @Override
    public void onBackPressed() {
        FragmentAudioPlayer audioPlayer = (FragmentAudioPlayer) getSupportFragmentManager().getFragments().get(mViewPager.getCurrentItem());
        // Collapse the expanded player first, then pop its fragments, then leave
        if (audioPlayer.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            audioPlayer.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            androidx.fragment.app.FragmentManager fragmentManager = audioPlayer.getChildFragmentManager();
            // An empty back stack falls through to the activity's default handling.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else
                super.onBackPressed();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // setupPager runs only when isSingleZero accepts the results. Any other result shows a
        // toast and starts the request again while the system still lets the user be asked;
        // after "don't ask again" the activity closes.
        if (requestCode == 0) {
            if (MediaUtils.isSingleZero(grantResults)) {
                setupPager();
            } else {
                Toast.makeText(this, R.string.message_storage_permission_not_granted, Toast.LENGTH_SHORT).show();
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    requestStoragePermission();
                else
                    finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        app.core.util.MediaUtils.getPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if (s.equals("App_dark_theme")) {
            // Finishing and then starting a fresh instance makes its onCreate read the new theme
            // value; the fade animations replace the default transition.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Fragments and titles are read by index together, so each fragment added needs its title at
     * the same position, and setupPager fills both before setting the adapter on the pager.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(androidx.fragment.app.FragmentManager m, int behavior) {
            super(m, behavior);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
