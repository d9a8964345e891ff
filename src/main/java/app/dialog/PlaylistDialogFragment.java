/*
 * A dialog that shows playlists in a three-column grid and reports the tapped one to a
 * PlaylistSelectionListener. The first list comes from the public items field, which must be set
 * before the view is created. While attached, the fragment listens to the media library and swaps
 * each new playlist list into both items and the adapter. Only playlist changes are handled; the
 * other library events do nothing.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilia.mediaplayer.R;

import app.glide.key.MediaLibrary;
import app.model.tree.Album;
import app.model.tree.Folder;
import app.model.tree.Item;
import app.model.tree.Library;
import app.model.tree.Playlist;
import app.model.tree.Track;
import app.player.adapter.AbstractMediaAdapter;
import app.player.adapter.RecentGridAdapter;

import java.util.List;

public class PlaylistDialogFragment extends BaseDialogFragment {
    public RecyclerView recyclerView;

    /**
     * Clicks are resolved against this list, so it must match what the adapter shows.
     */
    public List<Library> items;
    public MediaLibrary libraryRepository;
    public PlaylistSelectionListener selectionListener;

    public @Override void onAttach(Context context) {
        super.onAttach(context);

        // Registered when attached and removed in onDetach, so playlist updates only arrive in between.
        this.libraryRepository = app.core.util.MediaUtils.getLibrary(context);
        this.libraryRepository.addListener(this.libraryListener);
    }

    public @Override void onDetach() {
        super.onDetach();
        this.libraryRepository.removeListener(this.libraryListener);
    }

    public @Override void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.recyclerView = view.findViewById(R.id.playlist_viewer_recycler_view);

        AbstractMediaAdapter adapter = new RecentGridAdapter();

        adapter.listener = new AbstractMediaAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // With no listener a tap does nothing, and nothing here dismisses the dialog on
                // selection.
                if (PlaylistDialogFragment.this.selectionListener != null)
                    PlaylistDialogFragment.this.selectionListener.onPlaylistSelected(items.get(position));
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returns false so long presses aren't consumed.
                return false;
            }

            @Override
            public void onMoreClick(int position, View view) {

            }
        };

        // Three columns, built with the stored context.
        this.recyclerView.setLayoutManager(
            new GridLayoutManager(this.context, 3)
        );

        this.recyclerView.setAdapter(adapter);
        // Shows the list that was set before the view was created.
        adapter.submitList(this.items);
    }

    @Override
    public BaseDialogFragment getSelf() {
        return this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_playlist_viewer_content;
    }

    public MediaLibrary.Listener libraryListener = new MediaLibrary.Listener() {
        @Override
        public void onSongsChanged(List<Track> songs) {

        }

        @Override
        public void onAlbumsChanged(List<Folder> albums) {
        }

        @Override
        public void onArtistsChanged(List<Album> artists) {
        }

        @Override
        public void onGenresChanged(List<Playlist> genres) {
        }

        @Override
        public void onPlaylistsChanged(List<Library> playlists) {
            // items is replaced first so that click positions index into the new list; the raw
            // cast only lets the adapter take the same list as items.
            PlaylistDialogFragment.this.items = playlists;
            ((RecentGridAdapter) PlaylistDialogFragment.this.recyclerView.getAdapter()).submitList((List<Item>) (List) PlaylistDialogFragment.this.items);
        }

        @Override
        public void onCurrentPlaylistChanged(Library playlistItem) {

        }
    };

    /**
     * Receives the playlist the user tapped.
     */
    public interface PlaylistSelectionListener {
        void onPlaylistSelected(Library playlistItem);
    }
}
