/*
 * Shows a grid of library items under a titled toolbar and passes a tapped item to the host
 * activity. onAttach takes the host as a BucketListener and registers mediaListener with the media
 * library. onViewCreated binds the views and submits items to a three-column GridAdapter. onDetach
 * unregisters the listener and drops the host. While the fragment is attached, a library change
 * replaces the grid contents when it is of the same kind as the first element of items.
 */
package com.garrilia.mediaplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.glide.key.MediaLibrary;
import app.model.tree.Album;
import app.model.tree.Folder;
import app.model.tree.Item;
import app.model.tree.Library;
import app.model.tree.Playlist;
import app.model.tree.Track;
import app.player.adapter.AbstractMediaAdapter;
import app.player.adapter.GridAdapter;

import java.util.List;

public class FragmentBucketViewer extends Fragment
{
    @BindView(R.id.bucket_viewer_recycler_view) public RecyclerView mRecyclerView;
    @BindView(R.id.bucket_viewer_toolbar) public Toolbar mToolbar;
    public String title;
    public Context context;
    /**
     * The list shown at start. It must be set before onViewCreated and before any library
     * callback, since the callbacks read its first element to decide whether a change applies.
     * Callbacks replace the adapter's list but never this field, so the kind check always uses the
     * starting list.
     */
    public List<? extends Item> items;
    public BucketListener listener;
    public MediaLibrary mediaLibrary;

    public FragmentBucketViewer()
    {
    }

    /**
     * Each list-changing callback acts only when items is non-empty and its first element has the
     * matching type: Album for onArtistsChanged, Playlist for onGenresChanged, Folder for
     * onAlbumsChanged. The other callbacks do nothing. For example, a grid opened with Folder
     * items ignores artist and genre changes.
     */
    public MediaLibrary.Listener mediaListener = new MediaLibrary.Listener()
    {
        @Override
        public void onPlaylistsChanged(List<Library> playlists)
        {

        }

        @Override
        public void onSongsChanged(List<Track> songs)
        {

        }

        @Override
        public void onArtistsChanged(List<Album> artists)
        {
            if (!items.isEmpty())
            {
                Item item = items.get(0);
                if (item instanceof Album)
                {
                    GridAdapter adapter = (GridAdapter) mRecyclerView.getAdapter();
                    adapter.submitList(artists);
                }
            }
        }

        @Override
        public void onCurrentPlaylistChanged(Library playlist)
        {

        }

        @Override
        public void onGenresChanged(List<Playlist> genres)
        {
            if (!items.isEmpty())
            {
                Item item = items.get(0);
                if (item instanceof Playlist)
                {
                    GridAdapter adapter = (GridAdapter) mRecyclerView.getAdapter();
                    adapter.submitList(genres);
                }
            }
        }

        @Override
        public void onAlbumsChanged(List<Folder> albums)
        {
            if (!items.isEmpty())
            {
                Item item = items.get(0);
                if (item instanceof Folder)
                {
                    GridAdapter adapter = (GridAdapter) mRecyclerView.getAdapter();
                    adapter.submitList(albums);

                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_bucket_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Binding must come first, since every step below uses mRecyclerView or mToolbar.
        ButterKnife.bind(FragmentBucketViewer.this, view);

        GridAdapter bucketContentsAdapter = new GridAdapter();
        bucketContentsAdapter.listener = new AbstractMediaAdapter.ItemClickListener()
        {
            @Override
            public boolean onItemLongClick(int position)
            {
                return false;
            }

            @Override
            public void onItemClick(int position)
            {
                if (listener != null)
                {
                    // The position indexes the list the adapter shows, which library changes
                    // replace. Nothing happens when no host listener is attached.
                    listener.onItemClick(bucketContentsAdapter.getCurrentList().get(position));
                }
            }

            @Override
            public void onMoreClick(int position, View v)
            {

            }
        };

        mRecyclerView.setAdapter(bucketContentsAdapter);
        // The context saved in onAttach sizes a grid of three columns.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        bucketContentsAdapter.submitList(items);

        mToolbar.setTitle(title);
        // Back navigation needs the host to be an AppCompatActivity; any other host makes this
        // cast throw when the icon is tapped.
        mToolbar.setNavigationOnClickListener(v ->
        {
            ((AppCompatActivity) context).onBackPressed();
        });
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
        // The host must implement BucketListener, or attaching fails with a ClassCastException
        // whose message names the interface.
        try
        {
            listener = (BucketListener) context;
        }
        catch (ClassCastException castException)
        {
            throw new ClassCastException(context.toString() + "must implement " +
                    BucketListener.class.getSimpleName());
        }

        mediaLibrary = app.core.util.MediaUtils.getLibrary(context);
        // From here until onDetach, library changes reach mediaListener.
        mediaLibrary.addListener(mediaListener);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Undoes the addListener call from onAttach, so library changes stop reaching
        // mediaListener.
        mediaLibrary.removeListener(mediaListener);
        listener = null;
        context = null;
    }


    /**
     * Implemented by the host activity, which receives the Item the user taps in the grid.
     */
    public interface BucketListener
    {
        void onItemClick(Item item);
    }
}
