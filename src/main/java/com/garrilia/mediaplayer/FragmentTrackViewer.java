/*
 * Shows one list of tracks under a header of album art, a track count and the total playing time,
 * and forwards play, delete, share, playlist and navigation requests to the host activity.
 * listType picks which library change refreshes the list: 0 songs, 1 artists, 2 albums, 3 genres,
 * 4 playlists. Types 1 to 4 use the entry whose itemId equals playlistId. onAttach registers
 * mediaListener and takes the host as TrackListener, and onViewCreated binds the views and submits
 * tracks. Each refresh replaces tracks, resubmits it and reruns updateHeader, so menu actions that
 * index tracks by adapter position stay in step with the rows.
 */
package com.garrilia.mediaplayer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrilia.mediaplayer.Views.RecyclerViewExtended;

import app.glide.key.MediaLibrary;
import app.glide.util.MediaUtils;
import app.model.tree.Album;
import app.model.tree.Folder;
import app.model.tree.Item;
import app.model.tree.Library;
import app.model.tree.Playlist;
import app.model.tree.Track;
import app.player.adapter.AbstractMediaAdapter;
import app.player.adapter.MediaListAdapter;

import java.util.List;

public class FragmentTrackViewer extends Fragment
{
    /**
     * Id of the entry whose tracks are shown. It is matched against itemId in the library
     * callbacks and passed as the bucket id to onPlayTrack, and stays -1 until the host sets it.
     */
    public long playlistId = -1;
    public String title;
    /**
     * Must be non-null before onViewCreated, since it is submitted there and updateHeader calls
     * isEmpty on it. Library callbacks replace it with the matching entry's tracks.
     */
    public List<Track> tracks;
    /**
     * determines which kind of list is shown
     */
    public int listType;
    /**
     * Saved in onAttach and cleared in onDetach; the popup, toasts, divider, album art loading and
     * resources all use it.
     */
    public Context context;
    public TrackListener listener;
    public MediaLibrary mediaLibrary;
    @BindView(R.id.playlist_viewer_toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.playlist_viewer_extra_info)
    public TextView mExtraInfoView;
    @BindView(R.id.playlist_viewer_play_fab)
    public FloatingActionButton mPlayFAB;
    @BindView(R.id.playlist_viewer_recyclerView)
    public RecyclerView mPlaylistRecycler;
    @BindView(R.id.playlist_viewer_album_art)
    public ImageView mAlbumArtView;

    public FragmentTrackViewer()
    {
    }

    /**
     * When listType matches, each refresh callback follows the same steps: take the new track
     * list, store it in tracks, submit it when the recycler has an adapter, then redraw the
     * header. onCurrentPlaylistChanged does nothing.
     */
    public MediaLibrary.Listener mediaListener = new MediaLibrary.Listener()
    {
        @Override
        public void onPlaylistsChanged(List<Library> playlists)
        {
            if (listType == 4)
            {
                // The lookup compares each entry's itemId with playlistId.
                Library playlist = app.core.util.MediaUtils.findById(playlists, playlistId, entry -> entry.itemId);
                tracks = playlist.getTracks();
                Object item = mPlaylistRecycler.getAdapter();
                MediaListAdapter adapter = (MediaListAdapter) item;
                if (adapter != null)
                {
                    adapter.submitList(tracks);
                }
                updateHeader();
            }
        }

        @Override
        public void onSongsChanged(List<Track> songs)
        {
            if (listType == 0)
            {
                // For listType 0 the whole song list is shown, so no lookup by id is needed.
                tracks = songs;
                Object item = mPlaylistRecycler.getAdapter();
                MediaListAdapter adapter = (MediaListAdapter) item;
                if (adapter != null)
                {
                    adapter.submitList(tracks);
                }
                updateHeader();
            }
        }

        @Override
        public void onCurrentPlaylistChanged(Library playlist)
        {

        }

        @Override
        public void onArtistsChanged(List<Album> artists)
        {
            if (listType == 1)
            {
                Album artist = app.core.util.MediaUtils.findById(artists, playlistId, entry -> entry.itemId);
                tracks = artist.getTracks();
                Object item = mPlaylistRecycler.getAdapter();
                MediaListAdapter adapter = (MediaListAdapter) item;
                if (adapter != null)
                {
                    adapter.submitList(tracks);
                }
                updateHeader();
            }

        }

        @Override
        public void onGenresChanged(List<Playlist> genres)
        {
            if (listType == 3)
            {
                Playlist genre = app.core.util.MediaUtils.findById(genres, playlistId, entry -> entry.itemId);
                tracks = genre.getTracks();
                Object item = mPlaylistRecycler.getAdapter();
                MediaListAdapter adapter = (MediaListAdapter) item;
                if (adapter != null)
                {
                    adapter.submitList(tracks);
                }
                updateHeader();
            }
        }

        @Override
        public void onAlbumsChanged(List<Folder> albums)
        {
            if (listType == 2)
            {
                Folder album = app.core.util.MediaUtils.findById(albums, playlistId, entry -> entry.itemId);
                tracks = album.getTracks();
                Object item = mPlaylistRecycler.getAdapter();
                MediaListAdapter adapter = (MediaListAdapter) item;
                if (adapter != null)
                {
                    adapter.submitList(tracks);
                }
                updateHeader();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        return inflater.inflate(R.layout.fragment_track_viewer,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Binding first fills the view fields that every step below uses.
        ButterKnife.bind(FragmentTrackViewer.this, view);
        MediaListAdapter listAdapter = new MediaListAdapter();
        listAdapter.listener = new AbstractMediaAdapter.ItemClickListener()
        {

            @Override
            public void onMoreClick(int position, View v)
            {
                PopupMenu popup = new PopupMenu(context,
                        v, Gravity.START);
                popup.inflate(R.menu.menu_track_item);
                MediaUtils.forceShowMenuIcons(popup);
                // Hides entries that do not fit the list. Types 0 to 3 hide remove-from-playlist,
                // type 1 also hides go-to-artist and type 2 also hides go-to-album. Any other
                // type, such as 4, keeps every entry.
                switch (listType)
                {
                    case 0:
                        MediaUtils.hideMenuItems(new int[]{R.id.menu_item_remove_from_playlist},
                                popup.getMenu());
                        break;
                    case 1:
                        MediaUtils.hideMenuItems(new int[]{R.id.menu_item_go_to_artist, R.id
                                .menu_item_remove_from_playlist}, popup.getMenu());
                        break;
                    case 2:
                        MediaUtils.hideMenuItems(new int[]{R.id.menu_item_go_to_album, R.id
                                .menu_item_remove_from_playlist}, popup.getMenu());
                        break;
                    case 3:
                        MediaUtils.hideMenuItems(new int[]{R.id.menu_item_remove_from_playlist},
                                popup.getMenu());
                        break;
                }
                // The position captured here is the tapped row, used later to index tracks.
                popup.setOnMenuItemClickListener(item -> handleMenuItem(position, item));
                popup.show();
            }

            // Returns true for every menu id it handles; an unknown id ends in an
            // IllegalArgumentException naming the menu item.
            private boolean handleMenuItem(int position, MenuItem menuItem)
            {
                switch (menuItem.getItemId())
                {
                    case R.id.menu_item_delete:
                        listener.onDeleteTrack(tracks.get(position).itemId);
                        return true;

                    case R.id.menu_item_share:
                        listener.onShareTrack(tracks.get(position));
                        return true;

                    case R.id.menu_item_add_to_playlist:
                        listener.onAddToPlaylist(tracks.get(position).itemId);
                        return true;

                    case R.id.menu_item_remove_from_playlist:
                        // Removal looks up the playlist by playlistId; the menu offers this entry
                        // only for list types outside 0 to 3.
                        Library playlist = mediaLibrary.getPlaylist(playlistId);
                        mediaLibrary.removeFromPlaylist(playlist, tracks.get(position).itemId);
                        return true;

                    case R.id.menu_item_go_to_album:
                        // A track's folder is the album to go to. With no folder the user gets a
                        // short toast instead, and the click still counts as handled.
                        Item album = tracks.get(position).folder;
                        if (album != null)
                        {
                            if (listener != null)
                                listener.onAlbumSelected(album.itemId);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(context, R.string
                                    .toast_message_no_album, Toast
                                    .LENGTH_SHORT);
                            MediaUtils.padToast(toast);
                            toast.show();
                        }

                        return true;

                    case R.id.menu_item_go_to_artist:
                        // The artist target is the track's album field, matching onArtistsChanged,
                        // where artists arrive as Album entries.
                        Item artist = tracks.get(position).album;
                        if (artist != null)
                        {
                            if (listener != null)
                                listener.onArtistSelected(artist.itemId);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(context, R.string
                                    .message_toast_no_artist, Toast
                                    .LENGTH_SHORT);
                            MediaUtils.padToast(toast);
                            toast.show();
                        }

                        return true;
                    default:
                }
                throw new IllegalArgumentException("No such item: " + menuItem);
            }

            @Override
            public void onItemClick(int position)
            {
                // Sends the bucket id, the list type and the tapped position, with userSelected
                // set to true.
                listener.onPlayTrack(playlistId, listType, position, true);
            }

            @Override
            public boolean onItemLongClick(int position)
            {
                return false;
            }
        };
        mPlaylistRecycler.setAdapter(listAdapter);
        mPlayFAB.setOnClickListener(v ->
        {
            // The play button starts from position 0 of the same list.
            listener.onPlayTrack(playlistId, listType, 0, true);
        });

        mToolbar.setNavigationOnClickListener(v ->
        {
            ((AppCompatActivity) context).onBackPressed();
        });

        // Requires the layout to give the recycler a LinearLayoutManager; the divider follows its
        // orientation.
        mPlaylistRecycler.addItemDecoration(new DividerItemDecoration(context,
                ((LinearLayoutManager) mPlaylistRecycler.getLayoutManager()).getOrientation()));
        // Submits tracks as the host set it; later changes arrive through mediaListener.
        listAdapter.submitList(tracks);
        mToolbar.setTitle(title);
        ((RecyclerViewExtended) mPlaylistRecycler).setEmptyView(R.layout.layout_empty_view);

        updateHeader();
    }

    /**
     * Update the album art behind the list and set the extra info text
     */
    public void updateHeader()
    {
        // The art comes from the last track in the list, not from index 0. An empty list leaves
        // this null, so no art is loaded.
        Track firstTrack = null;
        if (!tracks.isEmpty())
        {
            firstTrack = tracks.get(tracks.size() - 1);
        }
        long blurAlbumId = -1L;
        if (firstTrack != null && firstTrack.folder != null)
        {
            blurAlbumId = firstTrack.folder.itemId;
        }
        // -1 means there is no album, either because the list is empty or because that track has
        // no folder. The current image then stays as it is.
        if (blurAlbumId != -1L)
        {
            Bitmap bitmap = MediaUtils.loadAlbumArt(context, blurAlbumId);
            // When no bitmap loads, the previous image and its alpha stay untouched.
            if (bitmap != null)
            {
                mAlbumArtView.setImageBitmap(bitmap);
                mAlbumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Fades the new art in from transparent to opaque over one second.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mAlbumArtView,
                        "alpha", 0f, 1f);
                alphaAnimator.setDuration(1000L);
                alphaAnimator.start();
            }
        }
        StringBuilder sbExtraInfo = new StringBuilder();
        int numberOfTracks = tracks.size();

        // An empty list leaves the extra info text blank.
        if (numberOfTracks > 0)
        {
            sbExtraInfo.append(numberOfTracks);
            sbExtraInfo.append(" Tracks");
            // The sum is compared with DateUtils millisecond constants, so it is treated as
            // milliseconds.
            long duration = MediaUtils.sumDurations(0, tracks);

            Resources resources = context.getResources();
            String durationString;
            // Picks the largest unit that fits and rounds half up. 5,400,000 ms gives (5,400,000 +
            // 1,800,000) / 3,600,000 = 2 hours, while 5,340,000 ms gives 1 hour.
            if (duration >= DateUtils.HOUR_IN_MILLIS)
            {
                int hours = (int) ((duration + DateUtils.HOUR_IN_MILLIS / 2) /
                        DateUtils.HOUR_IN_MILLIS);
                durationString = resources.getQuantityString(R.plurals
                        .duration_hours, hours, hours);

            }
            else if (duration >= DateUtils.MINUTE_IN_MILLIS)
            {
                // For example, 90,000 ms gives (90,000 + 30,000) / 60,000 = 2 minutes.
                int minutes = (int) ((duration + DateUtils.MINUTE_IN_MILLIS / 2) /
                        DateUtils.MINUTE_IN_MILLIS);
                durationString = resources.getQuantityString(R.plurals
                        .duration_minutes, minutes, minutes);

            }
            else
            {
                // Under a minute, 400 ms rounds to (400 + 500) / 1000 = 0 seconds and 500 ms
                // rounds to 1.
                int seconds = (int) ((duration + DateUtils.SECOND_IN_MILLIS / 2) /
                        DateUtils.SECOND_IN_MILLIS);
                durationString = resources.getQuantityString(R.plurals
                        .duration_seconds, seconds, seconds);
            }
            // The count and the duration sit on separate lines, for example "12 Tracks" above the
            // plural duration text and " of playback".
            sbExtraInfo.append("\n");
            sbExtraInfo.append(durationString);
            sbExtraInfo.append(" of playback");
        }
        mExtraInfoView.setText(sbExtraInfo);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
        // Registers with the library before checking the host, so changes can arrive as soon as
        // the fragment is attached.
        mediaLibrary = app.core.util.MediaUtils.getLibrary(context);
        mediaLibrary.addListener(mediaListener);
        try
        {
            // The host must implement TrackListener, or attaching fails with a ClassCastException
            // naming the interface.
            listener = (TrackListener) context;
        }
        catch (ClassCastException castException)
        {
            throw new ClassCastException(context.toString() + "must implement " +
                    TrackListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
        context = null;
        // Undoes the addListener call from onAttach, so library changes stop reaching
        // mediaListener.
        mediaLibrary.removeListener(mediaListener);
    }

    /**
     * Implemented by the host activity, which carries out each action the list requests; ids
     * passed in are itemIds taken from the shown tracks or from playlistId.
     */
    public interface TrackListener
    {
        /**
         * bucketId is playlistId, listType is the fragment's listType, and position is the index
         * into tracks where playback starts.
         */
        void onPlayTrack(long bucketId, int listType, int position, boolean userSelected);

        void onDeleteTrack(long itemId);

        void onShareTrack(Track track);

        void onArtistSelected(long id);

        void onAlbumSelected(long id);

        void onAddToPlaylist(long trackId);
    }
}
