/*
 * Drives the audio player home screen: four collection tiles with counts and cover art, a playlist
 * grid, a recently played strip, and a bottom sheet now playing panel with a mini player. Library
 * data arrives through the MediaLibrary listener and through snapshots taken in onViewCreated, and
 * each update method stores its list in a field and redraws its views. Playback state comes from a
 * bound PlaybackService: syncWithService pulls it, and the service pushes back through its
 * callback field, which this fragment sets on connect and resume and clears on pause. onAttach
 * runs before onViewCreated in the fragment lifecycle and supplies the context and mediaLibrary
 * that view setup reads. Clicks go through one onClick switch that either sends commands to the
 * service or opens child fragments and dialogs.
 */
package com.garrilia.mediaplayer;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.snackbar.Snackbar;
import com.garrilia.mediaplayer.Views.RecyclerViewExtended;

import app.mediaplayer.model.TrackIdExtractor;
import app.player.adapter.AbstractMediaAdapter;
import app.player.adapter.ChangeRefreshObserver;
import app.player.adapter.CompactListAdapter;
import app.player.adapter.GridAdapter;
import app.player.adapter.RecentListAdapter;
import app.dialog.BaseDialogFragment;
import app.dialog.DialogListener;
import app.dialog.InputDialogFragment;
import app.dialog.NowPlayingQueueDialog;
import app.dialog.PlaylistDialogFragment;
import app.dialog.PropertiesDialogFragment;
import app.glide.key.MediaLibrary;
import app.model.tree.Album;
import app.model.tree.Folder;
import app.model.tree.Item;
import app.model.tree.Library;
import app.model.tree.Playlist;
import app.model.tree.Track;
import app.glide.util.CallbackHandler;
import app.glide.util.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the service's callback type so PlaybackService can hold this fragment in its callback
 * field; that field is assigned in onServiceConnected and onResume and set to null in onPause.
 */
public class FragmentAudioPlayer extends Fragment implements PlaybackService.PlaybackCallback {

    /**
     * Null until onServiceConnected delivers the binder and again after onServiceDisconnected;
     * onResume treats null as "bind now" and non-null as "already bound, just resync".
     */
    public PlaybackService playbackService;
    /**
     * Set in onAttach; the fragment synchronizes on this object whenever it reads the library's
     * list fields directly, and registers libraryListener on it for change callbacks.
     */
    public MediaLibrary mediaLibrary;
    /**
     * Created in onViewCreated and used only for delayed posts: the playlist delete snackbar,
     * opening the album viewer and the share message.
     */
    public CallbackHandler handler;
    public Context context;
    /**
     * Read in onViewCreated; the toolbar menu writes the dark theme flag into it.
     */
    public SharedPreferences preferences;
    public BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * One list instance kept for the life of the fragment; updateRecentlyPlayed clears and refills
     * it and hands this same object to the adapter each time.
     */
    public List<Track> recentTracks = new ArrayList<>();
    /**
     * Set by updateAllTracksCollection and null until its first call, which handlePath checks
     * before scanning it.
     */
    public List<Track> allTracks;
    /**
     * Each of these holds the latest list passed to its update method and is handed on unchanged
     * when its tile is clicked; by element type, albums holds Folder, artists holds Album and
     * genres holds Playlist.
     */
    public List<Folder> albums;
    public List<Playlist> genres;
    public List<Album> artists;
    /**
     * Holds Library items; the playlist grid listener indexes into it by adapter position at click
     * time, so positions line up with the list last submitted to the grid.
     */
    public List<Library> playlists;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; while set, updateProgress
     * leaves both bars where the finger put them but still rewrites the timer text.
     */
    public boolean seeking = false;
    /**
     * Forces the first syncWithService to redraw even when the service has no pending update; it
     * is cleared only after a redraw completes.
     */
    public boolean needsInit = true;
    /**
     * Binding callbacks for PlaybackService; ServiceConnection callbacks run on the main thread,
     * so they can touch views directly.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder's service field exposes the service object itself, so later calls go
            // straight to it in this process.
            playbackService = ((PlaybackService.LocalBinder) service).service;
            playbackService.callback = FragmentAudioPlayer.this;

            // Pulls the service's current queue, track, modes and progress into the views right
            // after binding.
            syncWithService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the local reference is dropped; the callback field inside the service is not
            // touched here.
            playbackService = null;
        }
    };
    /**
     * Each callback forwards to the matching update method, so library changes and the initial
     * snapshots in onViewCreated redraw the same views in the same way.
     */
    public MediaLibrary.Listener libraryListener = new MediaLibrary.Listener() {
        @Override
        public void onAlbumsChanged(List<Folder> albums) {
            updateAlbumsCollection(albums);
        }

        @Override
        public void onSongsChanged(List<Track> songs) {
            updateAllTracksCollection(songs);
            // Unlike onViewCreated, the mosaic is built asynchronously here; the lambda sets the
            // bitmap and attaches a fade-in animation to the large header image.
            MediaUtils.createMosaicAsync(context, songs, bitmap -> {
                Animation fade = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                mMegaArtView.setImageBitmap(bitmap);
                mMegaArtView.setAnimation(fade);
            });
        }

        @Override
        public void onArtistsChanged(List<Album> artists) {
            updateArtistsCollection(artists);
        }

        @Override
        public void onGenresChanged(List<Playlist> genres) {
            updateGenresCollection(genres);
        }

        @Override
        public void onCurrentPlaylistChanged(Library library) {
            updateRecentlyPlayed(library);
        }

        @Override
        public void onPlaylistsChanged(List<Library> playlists) {
            updatePlaylists(playlists);
        }
    };
    /**
     * Filled by ButterKnife.bind in onViewCreated; none of these views can be used before that
     * call.
     */
    @BindView(R.id.now_playing_content)
    public ConstraintLayout nNowPlayingContent;
    @BindView(R.id.audio_player_frame_now_playing)
    public View mBottomSheet;
    @BindView(R.id.now_playing_mini_player)
    public View mMiniPlayer;
    @BindView(R.id.audio_player_top_toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.audio_player_collection_albums)
    public View mCAlbums;
    @BindView(R.id.audio_player_collection_artists)
    public View mCArtists;
    @BindView(R.id.audio_player_collection_all_tracks)
    public View mCAllTracks;
    @BindView(R.id.audio_player_collection_genres)
    public View mCGenres;
    @BindView(R.id.audio_player_recently_played_recyclerView)
    public RecyclerView mRecentlyPlayedRecycler;
    @BindView(R.id.audio_player_playlist_recyclerView)
    public RecyclerView mPlaylistRecycler;
    @BindView(R.id.now_playing_album_art)
    public ImageView mNowAlbumArt;
    @BindView(R.id.mini_player_seek_bar)
    public ProgressBar miniProgressBar;
    @BindView(R.id.audio_player_mega_art)
    public ImageView mMegaArtView;
    @BindView(R.id.mini_player_play_pause_button)
    public ImageView mMiniPlayPause;
    @BindView(R.id.mini_player_album_art)
    public ImageView miniAlbumArt;
    @BindView(R.id.mini_player_title)
    public TextView miniTitle;
    @BindView(R.id.mini_player_subtitle)
    public TextView miniSubTitle;
    @BindView(R.id.mini_player_timer_view)
    public TextView mMiniTimer;
    @BindView(R.id.now_playing_up_next)
    public ImageView mNowUpNextAArt;
    @BindView(R.id.now_playing_up_next_title)
    public TextView mUpNextTrackTitle;
    @BindView(R.id.now_playing_up_next_subtitle)
    public TextView mUpNextTrackSubTitle;
    @BindView(R.id.now_playing_title)
    public TextView mNowTrackTitle;
    @BindView(R.id.now_playlist_name)
    public TextView mNowPlaylistName;
    @BindView(R.id.now_playing_artist)
    public TextView mNowArtist;
    @BindView(R.id.now_playing_song_seek_bar)
    public SeekBar mNowSeekBar;
    @BindView(R.id.now_playing_timer_view_)
    public TextView mNowTimer;
    @BindView(R.id.now_playing_shuffle)
    public ImageView mNowShuffle;
    @BindView(R.id.now_playing_repeat)
    public ImageView mNowRepeat;
    @BindView(R.id.now_playing_add_to_favourites)
    public ImageView mNowFav;
    @BindView(R.id.now_playing_play)
    public ShapeableImageView mNowPLay;
    @BindView(R.id.now_playing_up_next_layout)
    public View mUpNextTrackLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_audio_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must come first: every following statement in this method touches a bound view.
        ButterKnife.bind(this, view);

        // A TextView with marquee ellipsizing scrolls only while selected, so this lets a long
        // title scroll without the view holding focus.
        mNowTrackTitle.setSelected(true);

        // The sheet callback is registered but both hooks do nothing; state changes are driven
        // from onClick, and updateNowPlaying reads the state.
        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        mNowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. Progress set by updateProgress arrives with
                // fromUser false, so redrawing the bar never feeds back into a seek.
                if (fromUser) {
                    // Any exception from seekTo, including a NullPointerException while no service
                    // is bound, is dropped, and the drag then only moves the bar.
                    try {
                        playbackService.player.seekTo(progress);
                    } catch (Exception ignore) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });

        // This and the preferences call use the core util MediaUtils class, not the glide util one
        // imported above.
        handler = app.core.util.MediaUtils.createHandler(context);

        preferences = app.core.util.MediaUtils.getPreferences(context);

        List<Track> songs;
        // Each lock covers only the wrapping; unmodifiableList returns a read-only view, so later
        // changes to the library's list still show through the list passed on.
        synchronized (mediaLibrary) {
            songs = Collections.unmodifiableList(mediaLibrary.songs);
        }
        updateAllTracksCollection(songs);
        // Built synchronously on the main thread from allTracks, which the previous call has just
        // set; the listener path builds the mosaic asynchronously instead.
        Bitmap bitmap = MediaUtils.createMosaic(context, allTracks);
        mMegaArtView.setImageBitmap(bitmap);
        List<Album> artistList;
        synchronized (mediaLibrary) {
            artistList = Collections.unmodifiableList(mediaLibrary.artists);
        }
        updateArtistsCollection(artistList);
        List<Folder> albumList;
        synchronized (mediaLibrary) {
            albumList = Collections.unmodifiableList(mediaLibrary.albums);
        }
        updateAlbumsCollection(albumList);
        List<Playlist> genreList;
        synchronized (mediaLibrary) {
            genreList = Collections.unmodifiableList(mediaLibrary.genres);
        }
        updateGenresCollection(genreList);
        // Playlists and the current playlist come through getters, without taking the lock.
        updatePlaylists(mediaLibrary.getPlaylists());
        updateRecentlyPlayed(mediaLibrary.getCurrentPlaylist());

        // Only the two theme items write a preference; any other item leaves editor null and
        // nothing is saved. The lambda returns true for every item, marking it handled.
        mToolbar.setOnMenuItemClickListener(item -> {
            SharedPreferences.Editor editor = null;
            switch (item.getItemId()) {
                case R.id.menu_item_Dark:
                    editor = preferences.edit().putBoolean("App_dark_theme", true);
                    break;
                case R.id.menu_item_light:
                    editor = preferences.edit().putBoolean("App_dark_theme", false);
                    break;
            }
            if (editor != null) {
                editor.apply();
            }
            return true;
        });
    }

    @Override
    public void onAttach(Context context) {
        // Runs before onCreateView and onViewCreated, so context and mediaLibrary are ready by the
        // time views are bound.
        super.onAttach(context);
        this.context = context;

        mediaLibrary = app.core.util.MediaUtils.getLibrary(context);
        // Paired with removeListener in onDetach, so library callbacks reach this fragment while
        // it is attached.
        mediaLibrary.addListener(libraryListener);
    }

    public void syncWithService() {
        // Reading and clearing the flag together means several pending updates between two syncs
        // collapse into one redraw.
        boolean shouldSync = playbackService.pendingUpdate;
        playbackService.pendingUpdate = false;
        // refresh on pending changes, or once on the first sync when a queue exists
        if (shouldSync || needsInit && playbackService.queue.size() > 0) {
            Track currentTrack = playbackService.getCurrentTrack();
            // The next index wraps around the queue: with five entries and currentIndex 4, (4 + 1)
            // % 5 is 0, so the first track shows as up next.
            Track upNextTrack = playbackService.getTrackAt((playbackService.currentIndex + 1) % playbackService.queue.size());
            int currentPosition = playbackService.progress;
            // Favourite state is looked up in the library by the track's itemId rather than asked
            // of the service.
            boolean isCurrentTrackMarkedAsFavourite = mediaLibrary.isFavorite(currentTrack.itemId);
            boolean shuffle = playbackService.shuffle;
            int repeatMode = playbackService.repeatMode;
            updateShuffleIcon(shuffle, false);
            updateRepeatIcon(repeatMode, false);
            // updateNowPlaying sets the new seek bar maximum before updateProgress runs, so the
            // jump percentage there is measured against the new track's duration.
            updateNowPlaying(currentTrack, isCurrentTrackMarkedAsFavourite);
            // The service's player is asked directly whether it is playing.
            updatePlayPauseIcon(playbackService.player.isPlaying());
            updateUpNext(upNextTrack);
            updateProgress(currentPosition);
            String playlistName = playbackService.playlistName;
            // Cleared after the redraw, so later syncs redraw only when the service has set
            // pendingUpdate.
            needsInit = false;

            // A null name skips the call, and with it the peek height reveal in
            // updatePlaylistName.
            if (playlistName != null) updatePlaylistName(playlistName);
        }
    }

    /**
     * Shows the given track as up next and animates the block in. The layout's tag holds the
     * itemId of the previously shown up next track. If that id equals the playing track, the old
     * up next has just become current, as after a forward skip, and the block slides up from 50 dp
     * below; otherwise, including the first call where the empty tag reads as -1, it slides down
     * from 50 dp above.
     */
    public void updateUpNext(Track track) {
        String title = track.getName();
        String subTitle = track.album != null ? track.album.getName() : "";

        mUpNextTrackTitle.setText(title);
        mUpNextTrackSubTitle.setText(subTitle);

        Bitmap bitmap = null;
        if (track.folder != null) {
            bitmap = MediaUtils.loadAlbumArt(context, track.folder.itemId);
        }
        // The default art is used when the track has no folder or loadAlbumArt returns null.
        if (bitmap == null) bitmap = App.defaultAlbumArt;

        mNowUpNextAArt.setImageBitmap(bitmap);

        // The cast unboxes the Long stored by setTag on the previous call.
        long lastTrackId = mUpNextTrackLayout.getTag() == null ? -1 : (long) mUpNextTrackLayout.getTag();
        mUpNextTrackLayout.setTag(track.itemId);

        float translation = MediaUtils.dpToPx(50);
        translation = lastTrackId != playbackService.getCurrentTrack().itemId ? -translation : translation;
        // Both animators run for 500 ms at once, fading in from transparent while sliding back to
        // offset 0.
        ObjectAnimator.ofFloat(mUpNextTrackLayout, "alpha", 0f, 1f)
                .setDuration(500)
                .start();
        ObjectAnimator.ofFloat(mUpNextTrackLayout, "translationY", translation, 0f)
                .setDuration(500)
                .start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // No service yet: start it and bind to it; the connection callback then registers this
        // fragment and syncs.
        if (playbackService == null) {
            Intent intent = new Intent(context, PlaybackService.class);
            context.startService(intent);
            // BIND_ADJUST_WITH_ACTIVITY lets the system raise the service process's importance
            // according to whether the hosting activity is visible.
            context.bindService(intent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
        } else {
            // Already bound: re-register the callback cleared in onPause and pull any state that
            // changed while paused.
            playbackService.callback = this;
            syncWithService();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The service loses its reference to this fragment while it is paused, so pushes stop
        // until onResume sets it again.
        if (playbackService != null) playbackService.callback = null;
    }

    /**
     * The binding made in onResume is released here; the started service keeps running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded by the field, which is set only once onServiceConnected has run.
        if (playbackService != null) context.unbindService(serviceConnection);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mediaLibrary is not cleared, so the listener can still be removed after context is
        // dropped.
        context = null;
        mediaLibrary.removeListener(libraryListener);
    }

    /**
     * Snackbar.make needs a non-null getView, so both overloads work only while the fragment's
     * view exists.
     */
    public final void showMessage(CharSequence message) {
        Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        MediaUtils.styleSnackbar(snackbar);
        snackbar.show();
    }

    /**
     * Same as the overload above, with the message given as a string resource id.
     */
    public final void showMessage(int message) {
        Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        MediaUtils.styleSnackbar(snackbar);
        snackbar.show();
    }

    /**
     * Fields are set on the new viewer before the transaction, so it has its tracks, title,
     * playlistId (from baseId) and listType (from type) when it is created.
     */
    public final void openTrackViewer(List<Track> tracks, String title, long baseId, int type) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTrackViewer fragmentTrackViewer = new FragmentTrackViewer();
        fragmentTrackViewer.playlistId = baseId;
        fragmentTrackViewer.listType = type;
        fragmentTrackViewer.tracks = tracks;
        fragmentTrackViewer.title = title;

        // replace the container content and keep the viewer on the back stack
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Reordering lets the fragment manager optimise operations across transactions, such as
        // back stack pops queued before this one.
        transaction.setReorderingAllowed(true);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.audio_player_fragment_container, fragmentTrackViewer, "FragmentTrackViewer");
        transaction.addToBackStack("FragmentTrackViewer");
        transaction.commit();
    }

    public final void openBucketViewer(List<? extends Item> items, String title) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentBucketViewer fragmentBucketViewer = (FragmentBucketViewer) fragmentManager.findFragmentByTag("FragmentBucketViewer");
        // A viewer already being removed is skipped, so it is not popped a second time.
        if (fragmentBucketViewer != null && !fragmentBucketViewer.isRemoving()) {
            // pop the bucket viewer that is already shown
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE. It pops the earlier bucket
            // viewer entry and every entry stacked above it, such as an open track viewer. The pop
            // is only queued here and runs later, in queue order.
            fragmentManager.popBackStack("FragmentBucketViewer", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // A fresh viewer is made on every call; an older viewer's items and title are never
        // reused.
        fragmentBucketViewer = new FragmentBucketViewer();
        fragmentBucketViewer.items = items;
        fragmentBucketViewer.title = title;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.audio_player_fragment_container, fragmentBucketViewer, "FragmentBucketViewer");
        // openBucketViewer pops by this back stack name, so it must match the one passed to
        // popBackStack.
        transaction.addToBackStack("FragmentBucketViewer");
        transaction.commit();
    }

    @OnClick({
            R.id.audio_player_collection_albums,
            R.id.audio_player_collection_artists,
            R.id.audio_player_collection_genres,
            R.id.audio_player_collection_all_tracks,
            R.id.mini_player_play_pause_button,
            R.id.now_playing_play,
            R.id.now_playing_prev,
            R.id.now_playing_mini_player,
            R.id.now_playing_queue,
            R.id.now_playing_repeat,
            R.id.now_playing_shuffle,
            R.id.now_playing_up_next,
            R.id.now_playing_next,
            R.id.now_playing_add_to_favourites,
            R.id.now_playing_more,
            R.id.now_playing_close,
            R.id.audio_player_add_new_playlist
    })
    public void onClick(View v) {
        // Every id in the annotation has a case below, each mapping one bound view to one action.
        int id = v.getId();
        switch (id) {
            case R.id.mini_player_play_pause_button:
            case R.id.now_playing_play:
                // Both play buttons toggle on the player's live state, not on the icon's tag.
                if (playbackService.player.isPlaying()) playbackService.pause();
                else playbackService.play();
                break;
            case R.id.now_playing_prev:
                playbackService.skipToPrevious(false);
                break;
            case R.id.now_playing_repeat:
                // Cycles 0 to 1 to 2 and back to 0; updateRepeatIcon shows them as none, all and
                // this track. A mode outside 0 to 2 is left unchanged and then makes
                // updateRepeatIcon throw.
                int mode = playbackService.repeatMode;
                switch (mode) {
                    case 0:
                        playbackService.setRepeatMode(1);
                        break;
                    case 1:
                        playbackService.setRepeatMode(2);
                        break;
                    case 2:
                        playbackService.setRepeatMode(0);
                        break;
                    default:
                        break;
                }
                updateRepeatIcon(playbackService.repeatMode, true);
                break;
            case R.id.now_playing_more:
                // The popup is anchored to the more button looked up in the current view.
                PopupMenu popupMenu = new PopupMenu(context, getView().findViewById(R.id.now_playing_more), Gravity.START);
                popupMenu.inflate(R.menu.menu_now_playing);
                MediaUtils.forceShowMenuIcons(popupMenu);
                // highlight the sleep timer entry while a timer is running
                if (playbackService.sleepTimerEnd != -1L) {
                    int color = getResources().getColor(R.color.Twelve);
                    MenuItem item = popupMenu.getMenu().findItem(R.id.menu_item_sleep_timer);
                    CharSequence title = item.getTitle();
                    // The spans cover the whole title in the accent colour and bold, and the icon
                    // gets the same tint.
                    SpannableStringBuilder builder = new SpannableStringBuilder(title);
                    builder.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    item.setTitle(builder);
                    item.getIcon().setTint(color);
                }
                // Menu picks go to onNowPlayingMenuItemClick.
                popupMenu.setOnMenuItemClickListener(this::onNowPlayingMenuItemClick);
                popupMenu.show();
                break;
            case R.id.now_playing_add_to_favourites:
                playbackService.toggleFavourite();
                // isFavourite is read after the toggle, so the message reports the new state:
                // toggling an unmarked track shows the added message.
                showMessage(playbackService.isFavourite() ? R.string.msg_added_to_favourites : R.string.msg_removed_from_favourites);
                break;
            case R.id.now_playing_shuffle:
                // Sets the negation of the service's current flag, then reads the flag back for
                // the icon.
                playbackService.setShuffle(!playbackService.shuffle);
                updateShuffleIcon(playbackService.shuffle, true);
                break;
            case R.id.now_playing_close:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.now_playing_mini_player:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.now_playing_queue:
                // The dialog receives the service directly; showing it under
                // BaseDialogFragment.TAG is what lets updateNowPlaying find it later and refresh
                // its list.
                NowPlayingQueueDialog queueDialog = new NowPlayingQueueDialog();
                queueDialog.playbackService = playbackService;
                queueDialog.show(getChildFragmentManager(), BaseDialogFragment.TAG);
                break;
            case R.id.now_playing_next:
            case R.id.now_playing_up_next:
                playbackService.skipToNext(false);
                break;
            case R.id.audio_player_collection_albums:
                // The tiles pass the lists stored by the matching update methods, titled with the
                // tile's label.
                openBucketViewer(albums, getString(R.string.label_albums));
                break;
            case R.id.audio_player_collection_artists:
                openBucketViewer(artists, getString(R.string.label_artists));
                break;
            case R.id.audio_player_collection_genres:
                openBucketViewer(genres, getString(R.string.label_genres));
                break;
            case R.id.audio_player_collection_all_tracks:
                // The all tracks list opens with base id 1000 and list type 0; openCollection uses
                // types 1 to 4 for the other kinds of collection.
                openTrackViewer(
                        allTracks,
                        getString(R.string.lable_all_tracks),
                        1000L,
                        0
                );
                break;
            case R.id.audio_player_add_new_playlist:
                final InputDialogFragment dialog = (InputDialogFragment) new InputDialogFragment().setContext(context)
                        .setTitle(R.string.title_add_new_playlist_dialog)
                        .setIcon(R.drawable.ic_playlist_add)
                        .setStyle(2);
                dialog.hint = dialog.context.getString(R.string.hint_add_new_playlist_dialog);
                // Runs on the positive button with the typed text. Empty text is rejected;
                // otherwise a playlist is created only when findPlaylistByName finds none, so
                // typing an existing name shows the already exists message instead.
                dialog.setPositiveButton(R.string.create, (DialogListener.InputListener) (d, text) -> {
                            String message;
                            if (text.length() == 0) {
                                message = getString(R.string.message_invalid_playlist_name);
                            } else {
                                Item playlist = mediaLibrary.findPlaylistByName(text.toString());
                                // Only whether value is null matters; the lowercased name itself
                                // is not used further.
                                String value = playlist != null ? playlist.getName().toLowerCase() : null;
                                if (value == null) {
                                    message = getString(R.string.message_playlist_created);
                                    mediaLibrary.createPlaylist(text.toString());
                                } else {
                                    message = getString(R.string.message_playlist_already_exists);
                                }
                            }
                            showMessage(message);
                        })
                        .setNegativeButton(R.string.dismiss, null)
                        .showDialog();
                break;
        }
    }

    /**
     * Shows the track count and, as cover, the album art of the last track in the list, looked up
     * by that track's folder id. With no tracks, no folder or no art, the cover falls back to a
     * headphone icon centred on dark gray. The field is assigned last, so it holds the previous
     * list while the views redraw.
     */
    public final void updateAllTracksCollection(List<Track> tracks) {
        // An empty list gives null, which leads straight to the fallback cover.
        Track mostRecent = tracks.isEmpty() ? null : tracks.get(tracks.size() - 1);

        ImageView collectionCover = mCAllTracks.findViewById(R.id.collection_album_art);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_numbered_list);
        ((ImageView) mCAllTracks.findViewById(R.id.collection_icon)).setImageDrawable(icon);
        Bitmap bitmap = null;
        if (mostRecent != null && mostRecent.folder != null) {
            bitmap = MediaUtils.loadAlbumArt(context, mostRecent.folder.itemId);
        }

        if (bitmap != null) {
            collectionCover.setImageBitmap(bitmap);
        } else {
            collectionCover.setBackgroundColor(Color.DKGRAY);
            collectionCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            collectionCover.setImageDrawable(context.getDrawable(R.drawable.ic_headphone));
        }

        ((TextView) mCAllTracks.findViewById(R.id.collection_subtitle)).setText(R.string.label_all_tracks);
        ((TextView) mCAllTracks.findViewById(R.id.collection_title)).setText(tracks.size() + "");

        allTracks = tracks;
    }

    /**
     * Same layout as the all tracks tile, but the cover uses the last entry's own itemId, since
     * each entry is itself a Folder.
     */
    public final void updateAlbumsCollection(List<Folder> albums) {
        Folder mostRecentFolder = albums.isEmpty() ? null : albums.get(albums.size() - 1);

        ImageView collectionCover = mCAlbums.findViewById(R.id.collection_album_art);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_album);
        ((ImageView) mCAlbums.findViewById(R.id.collection_icon)).setImageDrawable(icon);
        Bitmap bitmap = null;
        if (mostRecentFolder != null) {
            bitmap = MediaUtils.loadAlbumArt(context, mostRecentFolder.itemId);
        }

        if (bitmap != null) {
            collectionCover.setImageBitmap(bitmap);
        } else {
            collectionCover.setBackgroundColor(Color.DKGRAY);
            collectionCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            collectionCover.setImageDrawable(context.getDrawable(R.drawable.ic_headphone));
        }

        ((TextView) mCAlbums.findViewById(R.id.collection_subtitle)).setText(R.string.label_albums);
        ((TextView) mCAlbums.findViewById(R.id.collection_title)).setText(albums.size() + "");

        this.albums = albums;
    }

    /**
     * Takes the cover from the first track of the last Album in the list; a null or empty track
     * list for that entry gives the fallback cover.
     */
    public final void updateArtistsCollection(List<Album> artists) {
        Album lastAlbum = artists.isEmpty() ? null : artists.get(artists.size() - 1);
        List<Track> tracksInAlbum = lastAlbum != null ? lastAlbum.getTracks() : null;
        Track mostRecentTrack = tracksInAlbum == null || tracksInAlbum.isEmpty() ? null : tracksInAlbum.get(0);

        ImageView collectionCover = mCArtists.findViewById(R.id.collection_album_art);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_artist);
        ((ImageView) mCArtists.findViewById(R.id.collection_icon)).setImageDrawable(icon);
        Bitmap bitmap = null;
        if (mostRecentTrack != null && mostRecentTrack.folder != null) {
            bitmap = MediaUtils.loadAlbumArt(context, mostRecentTrack.folder.itemId);
        }

        if (bitmap != null) {
            collectionCover.setImageBitmap(bitmap);
        } else {
            collectionCover.setBackgroundColor(Color.DKGRAY);
            collectionCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            collectionCover.setImageDrawable(context.getDrawable(R.drawable.ic_headphone));
        }

        ((TextView) mCArtists.findViewById(R.id.collection_subtitle)).setText(R.string.label_artists);
        ((TextView) mCArtists.findViewById(R.id.collection_title)).setText(artists.size() + "");

        this.artists = artists;
    }

    /**
     * Same as the artists tile but over Playlist entries, with the album icon and the genres
     * label.
     */
    public final void updateGenresCollection(List<Playlist> genres) {
        Playlist lastAlbum = genres.isEmpty() ? null : genres.get(genres.size() - 1);
        List<Track> tracksInAlbum = lastAlbum != null ? lastAlbum.getTracks() : null;
        Track mostRecentTrack = tracksInAlbum == null || tracksInAlbum.isEmpty() ? null : tracksInAlbum.get(0);

        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_album);
        ((ImageView) mCGenres.findViewById(R.id.collection_icon)).setImageDrawable(icon);

        ImageView collectionCover = mCGenres.findViewById(R.id.collection_album_art);
        Bitmap bitmap = null;
        if (mostRecentTrack != null && mostRecentTrack.folder != null) {
            bitmap = MediaUtils.loadAlbumArt(context, mostRecentTrack.folder.itemId);
        }

        if (bitmap != null) {
            collectionCover.setImageBitmap(bitmap);
        } else {
            collectionCover.setBackgroundColor(Color.DKGRAY);
            collectionCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            collectionCover.setImageDrawable(context.getDrawable(R.drawable.ic_headphone));
        }

        ((TextView) mCGenres.findViewById(R.id.collection_subtitle)).setText(R.string.lable_genres);
        ((TextView) mCGenres.findViewById(R.id.collection_title)).setText(genres.size() + "");

        this.genres = genres;
    }

    /**
     * The adapter and its click listener are built once, on the first call; later calls only
     * replace the field and resubmit the list. The listener reads this.playlists at click time, so
     * a position maps into the most recent list.
     */
    public final void updatePlaylists(List<Library> playlists) {
        this.playlists = playlists;
        GridAdapter adapter = (GridAdapter) mPlaylistRecycler.getAdapter();
        if (adapter == null) {
            adapter = new GridAdapter();
            adapter.listener = new AbstractMediaAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Library playlist = FragmentAudioPlayer.this.playlists.get(position);
                    // openCollection picks the list type from the item's class and refuses empty
                    // playlists.
                    openCollection(playlist);

                }

                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }

                @Override
                public void onMoreClick(int position, View view) {
                    PopupMenu playlistPopup = new PopupMenu(context, view, Gravity.START);
                    playlistPopup.inflate(R.menu.menu_bucket_item);
                    MediaUtils.forceShowMenuIcons(playlistPopup);

                    playlistPopup.setOnMenuItemClickListener(item -> onMenuItemClick(position, item));
                    playlistPopup.show();
                }

                // Handles the bucket popup; only the delete entry has a case, and true is returned
                // for every item.
                public boolean onMenuItemClick(int position, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_item_delete_bucket:
                            Item playlist = FragmentAudioPlayer.this.playlists.get(position);
                            // Set before the delete, so the flag is already up when the provider
                            // reports the change; the else branch resets it when no row was
                            // removed.
                            mediaLibrary.ignoreNextChange = true;
                            boolean success;
                            // Deletes by a _ID selection built from the playlist's itemId; a count
                            // above zero counts as success.
                            if (mediaLibrary.resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists._ID + "=" + playlist.itemId, null) > 0) {
                                synchronized (mediaLibrary) {
                                    // The in-memory list is updated under the library lock, using
                                    // getPlaylist to find the entry with the same itemId.
                                    mediaLibrary.playlists.remove(mediaLibrary.getPlaylist(playlist.itemId));
                                }
                                // Any queued playlists-changed message is dropped and one is sent
                                // a second from now, so a quick run of deletes ends in a single
                                // message.
                                mediaLibrary.handler.removeMessages(MediaLibrary.MSG_PLAYLISTS_CHANGED);
                                mediaLibrary.handler.sendEmptyMessageAtTime(MediaLibrary.MSG_PLAYLISTS_CHANGED, SystemClock.uptimeMillis() + 1000);
                                success = true;
                            } else {
                                // Nothing was deleted, so no change notification is expected.
                                mediaLibrary.ignoreNextChange = false;
                                success = false;
                            }
                            final String title = playlist.getName();
                            String message;
                            if (success) {
                                message = "Playlist " + title + " has successfully deleted!!";
                            } else {
                                message = "Some error occurred in deleting" + title + "!!";
                            }
                            int MSG_DELAY = 1200;
                            // The result snackbar appears 1200 ms later through the handler; its
                            // text is built in code rather than taken from resources.
                            handler.postDelayed(() -> showSnackbar(FragmentAudioPlayer.this, message), MSG_DELAY);
                            break;
                    }
                    return true;
                }
            };

            mPlaylistRecycler.setAdapter(adapter);
        }

        GridLayoutManager layoutManager = (GridLayoutManager) mPlaylistRecycler.getLayoutManager();
        if (layoutManager == null) {
            // Three columns; like the adapter, the layout manager is created only when missing.
            int SPAN_COUNT = 3;
            layoutManager = new GridLayoutManager(context, SPAN_COUNT);
            mPlaylistRecycler.setLayoutManager(layoutManager);
        }

        adapter.submitList(this.playlists);
    }

    /**
     * Shows the current playlist's tracks newest first: the list is refilled and reversed, so
     * tracks [A, B, C] display as C, B, A. A null playlist leaves the list empty.
     */
    public final void updateRecentlyPlayed(Library currentPlaylist) {
        recentTracks.clear();
        if (currentPlaylist != null) recentTracks.addAll(currentPlaylist.getTracks());
        Collections.reverse(recentTracks);

        RecentListAdapter adapter = (RecentListAdapter) mRecentlyPlayedRecycler.getAdapter();

        if (adapter == null) {
            adapter = new RecentListAdapter();
            mRecentlyPlayedRecycler.setAdapter(adapter);
            // Clicks in this strip do nothing; all three handlers are empty or return false.
            adapter.listener = new AbstractMediaAdapter.ItemClickListener() {
                @Override
                public void onMoreClick(int position, View view) {
                }

                @Override
                public void onItemClick(int position) {

                }

                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }
            };
            ((RecyclerViewExtended) mRecentlyPlayedRecycler).setEmptyView(R.layout.layout_empty_view);
            ((RecyclerViewExtended) mRecentlyPlayedRecycler).setEmptyMessage(getString(R.string.msg_empty_recents));
        }

        GridLayoutManager layoutManager = (GridLayoutManager) mRecentlyPlayedRecycler.getLayoutManager();
        if (layoutManager == null) {
            int SPAN_SIZE = 1;
            // Span count 1 with horizontal orientation lays the items out in a single scrolling
            // row.
            layoutManager = new GridLayoutManager(context, SPAN_SIZE, RecyclerView.HORIZONTAL, false);
            mRecentlyPlayedRecycler.setLayoutManager(layoutManager);
        }

        adapter.submitList(recentTracks);
        // Final copies are needed so the anonymous observer can capture them.
        final GridLayoutManager finalLayoutManager = layoutManager;
        final RecentListAdapter finalAdapter = adapter;
        // after the next data change, scroll back to the start if the list was already there
        ChangeRefreshObserver observer = new ChangeRefreshObserver() {
            @Override
            public void onChanged() {
                if (finalLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) mRecentlyPlayedRecycler.scrollToPosition(0);
                finalAdapter.unregisterAdapterDataObserver(this);
            }
        };
        // Every call registers a new observer, and each one removes itself after its first
        // onChanged.
        adapter.registerAdapterDataObserver(observer);
    }

    public void updatePlayPauseIcon(boolean play) {
        // The tag holds the last state shown, and a missing tag counts as paused. Equal states
        // return early so repeated syncs do not restart the animation; a first call with false
        // therefore leaves the icons untouched.
        boolean oldState = mNowPLay.getTag() != null && (boolean) mNowPLay.getTag();
        mNowPLay.setTag(play);
        if (play == oldState) return;

        Drawable drawable;
        // Paused: a freshly loaded play_pause drawable replaces each icon. Playing: the current
        // drawables are started as animations, which requires them to be Animatable.
        if (!play) {
            drawable = ContextCompat.getDrawable(context, R.drawable.play_pause);
            mNowPLay.setImageDrawable(drawable);
            drawable = context.getDrawable(R.drawable.play_pause);
            mMiniPlayPause.setImageDrawable(drawable);
        } else {
            ((Animatable) mNowPLay.getDrawable()).start();
            ((Animatable) mMiniPlayPause.getDrawable()).start();
        }
    }

    /**
     * Both progress maxima come from track.duration, the field the track info dialog shows as
     * duration. updateProgress measures its jumps against this value.
     */
    public void updateNowPlaying(Track track, boolean markedAsFavourite) {
        String title = track.getName();
        String subTitle = track.album != null ? track.album.getName() : "";

        mNowTrackTitle.setText(title);
        mNowArtist.setText(subTitle);
        mNowSeekBar.setMax(track.duration);
        miniProgressBar.setMax(track.duration);
        miniTitle.setText(title);
        miniSubTitle.setText(subTitle);
        // Filled heart when the library marks the track as favourite, outline heart otherwise.
        mNowFav.setImageDrawable(ContextCompat.getDrawable(context, markedAsFavourite ? R.drawable.ic_heart_filled : R.drawable.ic_heart));

        Bitmap bitmap = null;
        if (track.folder != null) {
            bitmap = MediaUtils.loadAlbumArt(context, track.folder.itemId);
        }
        if (bitmap == null) bitmap = App.defaultAlbumArt;

        // generate computes the palette off the main thread; applyPalette runs later with the
        // result, after the art below is already set.
        Palette.Builder source = new Palette.Builder(bitmap);
        Palette.PaletteAsyncListener listener;
        listener = palette -> applyPalette(palette);

        // generate the palette in the background
        source.generate(listener);

        mNowAlbumArt.setImageBitmap(bitmap);
        miniAlbumArt.setImageBitmap(bitmap);
        // Only the art that is on screen fades in, over 2 s: the large art when the sheet is
        // expanded, the mini player art otherwise.
        ObjectAnimator alphaAnimator = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? ObjectAnimator.ofFloat(mNowAlbumArt, "alpha", 0f, 1f) : ObjectAnimator.ofFloat(miniAlbumArt, "alpha", 0f, 1f);
        alphaAnimator.setDuration(2000).start();

        NowPlayingQueueDialog queueDialog = (NowPlayingQueueDialog) getChildFragmentManager().findFragmentByTag(BaseDialogFragment.TAG);
        // Runs only while the queue dialog is showing. The first queue entry is removed and bound
        // as the now playing row, and the rest goes to the dialog's list; remove(0) needs a
        // non-empty queue.
        if (queueDialog != null) {
            CompactListAdapter adapter = (CompactListAdapter) queueDialog.queueRecycler.getAdapter();
            List<Track> queue = queueDialog.playbackService.getQueue();
            queueDialog.bindNowPlaying(queue.remove(0), true);
            adapter.submitList(queue);
        }
    }

    /**
     * Fades the now playing background to a gradient that runs from the art's main colour to
     * transparent, drawn by layer 1 of the now_playing_background layer list. With cross fade off,
     * the old drawable stays fully drawn while the new one fades in over it during 500 ms.
     */
    public void applyPalette(Palette palette) {

        LayerDrawable d = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.now_playing_background);
        GradientDrawable gd = (GradientDrawable) d.getDrawable(1);

        // Taking layer 1 of the previous TransitionDrawable gets the background set by the last
        // call, so successive tracks fade from one gradient to the next; the first time, white is
        // used.
        Drawable previous = nNowPlayingContent.getBackground() instanceof TransitionDrawable ? ((TransitionDrawable) nNowPlayingContent.getBackground()).getDrawable(1) : new ColorDrawable(Color.WHITE);

        int domColor = Color.DKGRAY;
        if (palette != null) {
            // The color comes from the first present swatch among Target.VIBRANT, Target.DARK_VIBRANT and Target.MUTED.
            // It is dark gray when none is present or the palette is null.
            Palette.Swatch swatch = palette.getSwatchForTarget(Target.VIBRANT);
            Palette.Swatch swatch1 = palette.getSwatchForTarget(Target.DARK_VIBRANT);
            Palette.Swatch swatch2 = palette.getSwatchForTarget(Target.MUTED);
            if (swatch == null && swatch1 != null) domColor = swatch1.getRgb();
            else if (swatch != null) domColor = swatch.getRgb();
            else if (swatch2 != null) domColor = swatch2.getRgb();
        }

        gd.setColors(new int[]{domColor, ContextCompat.getColor(context, android.R.color.transparent)});

        TransitionDrawable td = new TransitionDrawable(new Drawable[]{previous, d});
        td.setCrossFadeEnabled(false);
        nNowPlayingContent.setBackground(td);
        td.startTransition(500);
    }

    /**
     * Maps the service's repeat codes to icon and tint: 0 is a gray repeat icon, 1 a green one, 2
     * a white repeat-one icon. Any other code throws before the icon is touched. The message is
     * shown only when the caller asks, which onClick does and syncWithService does not.
     */
    public final void updateRepeatIcon(int repeatMode, boolean showMessage) {
        int msg;
        Drawable icon;
        switch (repeatMode) {
            case 0:
                icon = ContextCompat.getDrawable(context, R.drawable.ic_repeat);
                mNowRepeat.setColorFilter(ContextCompat.getColor(context, R.color.Light_textColorSecondary));
                msg = R.string.msg_repeat_mode_none;
                break;
            case 1:
                icon = ContextCompat.getDrawable(context, R.drawable.ic_repeat);
                mNowRepeat.setColorFilter(Color.GREEN);
                msg = R.string.msg_repeat_mode_all;
                break;
            case 2:
                icon = ContextCompat.getDrawable(context, R.drawable.ic_repeat_one);
                mNowRepeat.setColorFilter(Color.WHITE);
                msg = R.string.msg_repeat_mode_this;
                break;
            default:
                throw new IllegalArgumentException("No such repeat mode: " + repeatMode);
        }

        mNowRepeat.setImageDrawable(icon);
        if (showMessage) showMessage(msg);
    }

    /**
     * Only the tint changes; the icon stays the same drawable in both states.
     */
    public final void updateShuffleIcon(boolean shuffle, boolean showMessage) {
        int msg = shuffle ? R.string.msg_shuffle_enabled : R.string.msg_shuffle_disabled;
        mNowShuffle.setColorFilter(ContextCompat.getColor(context, shuffle ? R.color.Two : R.color.Light_textColorSecondary));
        if (showMessage) {
            showMessage(msg);
        }
    }

    /**
     * Reveals the sheet the first time a playlist name arrives: while the peek height is zero or
     * less, it is animated over 500 ms up to the mini player height. ObjectAnimator with one
     * target value reads the start through getPeekHeight and writes through setPeekHeight. Once
     * the peek height is positive, calls only change the text.
     */
    public void updatePlaylistName(String playlistName) {
        mNowPlaylistName.setText(playlistName);

        if (bottomSheetBehavior.getPeekHeight() <= 0) {
            float height = getResources().getDimension(R.dimen.mini_player_height);
            final int MSG_DELAY = 500;
            ObjectAnimator.ofInt(bottomSheetBehavior, "peekHeight", (int) height)
                    .setDuration(MSG_DELAY)
                    .start();
        }
    }

    /**
     * Progress and the bars' maxima share the units of track.duration. A jump is measured as a
     * percentage of the max: with max 200000 and the bar at 10000, progress 30000 is a 10% jump
     * and animates over 250 ms, while 12000 is 1% and is set at once. The int cast truncates, so
     * 4.9% counts as 4 and is set directly.
     */
    public void updateProgress(long progress) {
        if (!seeking) {
            float progressDif = (int) (progress - mNowSeekBar.getProgress());
            float progressDifPct = progressDif / (float) mNowSeekBar.getMax() * 100f;
            // animate only larger jumps
            if (Math.abs((int) progressDifPct) >= 5) {
                ObjectAnimator.ofInt(mNowSeekBar, "progress", (int) progress)
                        .setDuration(250)
                        .start();
                ObjectAnimator.ofInt(miniProgressBar, "progress", (int) progress)
                        .setDuration(250)
                        .start();
            } else {
                mNowSeekBar.setProgress((int) progress);
                miniProgressBar.setProgress((int) progress);
            }
        }
        // The timer's total is read back from the seek bar maximum, which updateNowPlaying set to
        // the track duration.
        long duration = mNowSeekBar.getMax();

        String durationText = MediaUtils.formatDuration(duration);
        String progressText = MediaUtils.formatDuration(progress);
        String timerText = progressText + "/" + durationText;

        mNowTimer.setText(timerText);
        mMiniTimer.setText(timerText);
    }

    /**
     * Preset items turn minutes into milliseconds, five minutes being 300000, and share the code
     * after the switch; items that open dialogs or act at once leave millis at 0.
     */
    public boolean onNowPlayingMenuItemClick(MenuItem item) {
        long millis = 0L;
        switch (item.getItemId()) {
            case R.id.sleep_timer_five_minutes:
                millis = 1000 * 60 * 5;
                break;
            case R.id.sleep_timer_fifteen_minutes:
                millis = 1000 * 60 * 15;
                break;
            case R.id.sleep_timer_thirty_minutes:
                millis = 1000 * 60 * 30;
                break;
            case R.id.sleep_timer_one_hour:
                millis = 1000 * 60 * 60;
                break;
            case R.id.sleep_timer_custom:
                InputDialogFragment inputDialog = (InputDialogFragment) new InputDialogFragment().setContext(context);
                // Number input gives a digit keyboard; validation happens in onSleepTimerInput.
                inputDialog.inputType = InputType.TYPE_CLASS_NUMBER;
                inputDialog.setStyle(2)
                        .setTitle(R.string.label_custom_timer)
                        .setSubTitle(R.string.label_sub_custom_timer)
                        .setIcon(R.drawable.ic_timer_3)
                        .setPositiveButton(R.string.confirm, (DialogListener.InputListener) this::onSleepTimerInput)
                        .setNegativeButton(R.string.dismiss, null)
                        .showDialog();
                break;
            case R.id.menu_item_track_info:
                // The info dialog lists name, path, folder and album names when present, track
                // number, year, formatted duration and a relative date.
                Track track = playbackService.getCurrentTrack();

                PropertiesDialogFragment dialogFragment = (PropertiesDialogFragment) new PropertiesDialogFragment()
                        .setContext(context)
                        .setPositiveButton(R.string.ok, (DialogListener.ButtonListener) FragmentAudioPlayer::onOkClick)
                        .setTitle(R.string.label_dialog_properties)
                        .setSubTitle(R.string.label_subtitles_dialog_properties)
                        .setIcon(R.drawable.ic_info)
                        .setStyle(2);

                dialogFragment.addProperty(R.drawable.ic_title, R.string.label_title, track.getName(), null);
                dialogFragment.addProperty(R.drawable.ic_location, R.string.label_path, track.path, null);
                // Only present names are added; track.folder feeds the album row and track.album
                // the artist row.
                final String folder = track.folder != null ? track.folder.getName() : null;
                if (folder != null) {
                    dialogFragment.addProperty(R.drawable.ic_album, R.string.label_album, folder, null);
                }
                final String artist = track.album != null ? track.album.getName() : null;
                if (artist != null) {
                    dialogFragment.addProperty(R.drawable.ic_artist, R.string.label_artist, artist, null);
                }
                dialogFragment.addProperty(R.drawable.ic_numbered_list, R.string.label_track_number, track.trackNumber + "", null);
                dialogFragment.addProperty(R.drawable.ic_update, R.string.label_year, track.year + "", null);
                dialogFragment.addProperty(R.drawable.ic_timer_3, R.string.label_duration, MediaUtils.formatDuration(track.duration) + "", null);
                // dateModified is multiplied by 1000, treating it as seconds, and shown relative
                // to now at day granularity, abbreviated.
                dialogFragment.addProperty(R.drawable.ic_update, R.string.label_date_modified, DateUtils.getRelativeTimeSpanString(track.dateModified * 1000, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE) + "", null);
                dialogFragment.showDialog();
                break;
            case R.id.menu_item_sleep_timer:
                // The sleep timer entry itself sets nothing; only the duration items do.
                break;
            case R.id.menu_item_share:
                shareTrack(playbackService.getCurrentTrack());
                break;
            case R.id.menu_item_add_to_playlist:
                showAddToPlaylistDialog(
                        playbackService.getCurrentTrack().itemId);
                break;
            case R.id.menu_item_artist:
                // Collapses the sheet first and opens the album's tracks 430 ms later through the
                // handler; a track without an album only collapses the sheet.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                final Album album = playbackService.getCurrentTrack().album;
                final int MSG_DELAY = 430;
                if (album != null) {
                    handler.postDelayed(() -> openAlbumTracks(album), MSG_DELAY);
                }
                break;
        }
        // All presets end here: a confirmation and an end time of now plus millis, such as now +
        // 900000 for fifteen minutes. A new end time overwrites any earlier one.
        if (millis != 0) {
            showMessage(R.string.msg_sleep_timer_all_set);
            playbackService.sleepTimerEnd = System.currentTimeMillis() + millis;
        }
        return true;
    }

    /**
     * The type codes passed on are 1 for Album, 2 for Folder, 3 for Playlist and 4 for anything
     * else, which is cast to Library. An empty track list shows a message instead of opening a
     * viewer.
     */
    public void openCollection(Item item) {
        int collectionType;
        List<Track> tracks;
        if (item instanceof Album) {
            tracks = ((Album) item).getTracks();
            collectionType = 1;
        } else if (item instanceof Folder) {
            tracks = ((Folder) item).getTracks();
            collectionType = 2;
        } else if (item instanceof Playlist) {
            tracks = ((Playlist) item).getTracks();
            collectionType = 3;
        } else {
            tracks = ((Library) item).getTracks();
            collectionType = 4;
        }
        if (tracks.isEmpty()) {
            showMessage(R.string.msg_empty_bucket);
            return;
        }
        final long baseId = item.itemId;
        openTrackViewer(tracks, item.getName(), baseId, collectionType);
    }

    public void openAlbumTracks(final Album album) {
        // Uses type 1, the same code openCollection gives albums, but opens even when the album
        // has no tracks.
        openTrackViewer(album.getTracks(), album.getName(), album.itemId, 1);
    }

    /**
     * The text is whole minutes: 45 becomes 45 × 60 × 1000 = 2700000 ms. Accepted values run from
     * 1 to 1000 minutes inclusive; 0 and anything over 60000000 ms get the range message. Text too
     * long for a long makes parseLong throw NumberFormatException, which is not caught here.
     */
    public void onSleepTimerInput(final BaseDialogFragment dialog, CharSequence text) {
        String message;
        if (TextUtils.isEmpty(text)) {
            message = "Can't accept empty value";
        } else {
            final long duration = Long.parseLong(text.toString()) * 60 * 1000;
            if (duration <= 0 || duration > 1000 * 60 * 1000) {
                message = "Please enter value greater than 0 and less than 1000";
            } else {
                playbackService.sleepTimerEnd = System.currentTimeMillis() + duration;
                message = "Your sleep timer is set";
            }
        }
        final Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        MediaUtils.styleSnackbar(snackbar);
        snackbar.show();
    }

    /**
     * Deletes one audio row through a content URI built from id; exactly one deleted row counts as
     * success.
     */
    public void onDeleteTrackConfirmed(long id, BaseDialogFragment sender, int which) {
        int result = mediaLibrary.resolver.delete(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                null,
                null);
        final boolean success = result == 1;
        int message = success ?
                R.string.toast_message_track_deleted_from_storage :
                R.string.toast_message_error_deleting_track;
        showMessage(message);
    }

    /**
     * Same result as showMessage, but static and given the fragment, so a delayed runnable passes
     * the fragment explicitly.
     */
    public static void showSnackbar(final FragmentAudioPlayer f, CharSequence message) {
        final Snackbar snackbar = Snackbar.make(f.getView(), message, Snackbar.LENGTH_LONG);
        MediaUtils.styleSnackbar(snackbar);
        snackbar.show();
    }

    /**
     * Offers the playlists in a selection dialog and adds trackId to the chosen one unless it is
     * already there; an empty playlists field returns early with a message.
     */
    public void showAddToPlaylistDialog(final long trackId) {
        if (playlists.isEmpty()) {
            showMessage(R.string.msg_no_playlists);
            return;
        }

        PlaylistDialogFragment playlistDialogFragment = (PlaylistDialogFragment) new PlaylistDialogFragment()
                .setContext(context)
                .setTitle(R.string.label_playlists)
                .setSubTitle(R.string.message_add_to_playlist);

        List<Library> items;
        synchronized (mediaLibrary) {
            // The dialog gets a read-only view of the library's playlist list, wrapped under its
            // lock.
            items = Collections.unmodifiableList(mediaLibrary.playlists);
        }
        playlistDialogFragment.items = items;

        PlaylistDialogFragment selectionDialog = (PlaylistDialogFragment) playlistDialogFragment
                .setPositiveButton(R.string.dismiss, (DialogListener.ButtonListener) FragmentAudioPlayer::onDismissClick)
                .setStyle(2);

        selectionDialog.selectionListener = playlist -> {
            // A playlist named exactly "Favorites" is not added to directly; the pick is routed
            // through onClick with the favourite button, which toggles the playing track's
            // favourite state through the service.
            if ("Favorites".equals(playlist.getName())) {
                onClick(mNowFav);
            } else {
                // indexOfById searches the playlist's tracks for trackId using TrackIdExtractor; a
                // non-negative index means the track is already there.
                int position = app.core.util.MediaUtils.indexOfById(playlist.getTracks(), trackId, TrackIdExtractor.INSTANCE);

                if (position >= 0) {
                    showMessage(R.string.toast_message_track_already_in_playlist);
                } else {
                    mediaLibrary.addToPlaylist(playlist, trackId);
                    showMessage(R.string.toast_message_added_to_playlist);
                }
            }
        };

        selectionDialog.showDialog();
    }

    /**
     * Sends the track's file through the system chooser as an audio stream, with a file URI built
     * from its path, and shows a sharing message 500 ms later. Only IllegalArgumentException is
     * caught, and it turns into an error message.
     */
    public void shareTrack(final Track track) {
        try {
            String title = track.getName() + "";

            Intent intent = new Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + track.path))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setType("audio/*");
            // lets the file:// uri be handed to other apps
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            startActivity(Intent.createChooser(intent, "Sharing " + title));

            final int SHARE_DELAY = 500;
            handler.postDelayed(() -> showMessage("Sharing " + track.getName()), SHARE_DELAY);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            showMessage(R.string.msg_error_sharing_track);
        }
    }

    /**
     * Both static button handlers only dismiss the dialog; which is ignored.
     */
    public static void onDismissClick(BaseDialogFragment dialog, int which) {
        dialog.dismiss();
    }

    public static void onOkClick(BaseDialogFragment dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Holds the fragment that a PlaybackStartTask plays through.
     */
    public static class PlaybackCallback {
        public FragmentAudioPlayer fragment;
    }

    /**
     * Plays the track of all tracks whose file is path, as a tap in the all-tracks list does. Does
     * nothing when the fragment is gone, the service is not bound or no track has that path.
     */
    public static void handlePath(FragmentAudioPlayer fragment, String path) {
        if (fragment == null || fragment.playbackService == null || fragment.allTracks == null || path == null)
            return;
        // Linear scan in list order, so when two tracks share a path the first index wins; that
        // index goes to the activity's onPlayTrack with the other arguments fixed.
        for (int i = 0; i < fragment.allTracks.size(); i++) {
            if (path.equals(fragment.allTracks.get(i).path)) {
                ((FragmentTrackViewer.TrackListener) fragment.getActivity())
                        .onPlayTrack(-1, 0, i, true);
                return;
            }
        }
    }

}
