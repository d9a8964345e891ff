/*
 * Shows Track rows: the title is the track name, the subtitle joins the album name and the
 * formatted duration, the caption holds the folder name cut to 15 characters, and the artwork is
 * the track's album art with a white headphone icon as placeholder. Tracks are matched by itemId
 * for diffing and stable ids, and the preloader requests the same art URI that binding loads.
 */
package app.player.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;

import com.garrilia.mediaplayer.R;

import com.bumptech.glide.RequestBuilder;

import app.glide.request.GlideRequest;
import app.model.tree.Track;
import app.glide.util.MediaUtils;

public class MediaListAdapter extends AbstractMediaAdapter<Track> {

    public static DiffUtil.ItemCallback<Track> DIFF_CALLBACK = new DiffUtil.ItemCallback<Track>() {
        @Override
        public boolean areContentsTheSame(Track oldItem, Track newItem) {
            // Only selected tracks are reported as changed and rebound; an unselected track keeps
            // its old row even if its data changed.
            return !newItem.selected;
        }

        @Override
        public boolean areItemsTheSame(Track oldItem, Track newItem) {
            return oldItem.itemId == newItem.itemId;
        }
    };

    public MediaListAdapter() {
        super(DIFF_CALLBACK);
    }

    @Override
    public int[] getPreloadSize(Track item, int adapterPosition, int perItemPosition) {
        // Preload sizes are in pixels, so preloads are requested at 60 by 60 px.
        return new int[]{60, 60};
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(Track item) {
        // Same URI and cloned template as onBindViewHolder, so a preloaded image can serve the
        // later bind.
        Uri uri = MediaUtils.getAlbumArtUri(item);

        GlideRequest<Drawable> request = drawableRequest.clone();
        request.load(uri);
        return request;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids require itemId to be unique within the submitted list.
        return getItem(position).itemId;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {

            ItemViewHolder holder_ = (ItemViewHolder) holder;

            Track track = getItem(position);

            holder_.title.setText(track.getName());
            String album = "";
            // A null album or album name leaves the album text empty instead of failing.
            if (track.album != null && track.album.getName() != null) {
                album = "" + track.album.getName();
            }

            String artist = "";
            // The caption comes from the track's folder name and stays empty when the folder or
            // its name is null.
            if (track.folder != null && track.folder.getName() != null) {
                artist = track.folder.getName();
            }

            String duration = MediaUtils.formatDuration(track.duration);

            // With album "X" and formatted duration d the subtitle reads "X | d"; with no album it
            // is just d.
            album = album + (!TextUtils.isEmpty(album) ? " | " + duration : duration);

            holder_.subtitle.setText(album);

            // Names over 15 characters keep their first 15 and gain "...", so a 20-character name
            // shows as 18 characters; names of 15 or fewer are left whole.
            if (artist.length() > 15) {
                artist = artist.substring(0, 15)
                        .concat("...");
            }

            holder_.caption.setText(artist);


            Uri uri = MediaUtils.getAlbumArtUri(track);

            GlideRequest<Drawable> request = drawableRequest.clone();
            request.load(uri);
            Drawable fallback =  context.getResources().getDrawable(R.drawable.ic_headphone, null);
            // mutate gives this drawable its own state, so the tint and bounds set next do not
            // spread to other drawables loaded from the same resource.
            fallback.mutate();
            // The icon is sized to 30 dp converted to pixels.
            int size = (int) MediaUtils.dpToPx(30);
            fallback.setBounds(0, 0, size, size);
            fallback.setTint(Color.WHITE);
            request.placeholder(fallback)
                    .into(holder_.artwork);
        }
    }

}
