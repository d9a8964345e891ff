/*
 * Shows Library, Album, Folder and Playlist items as grid cells with the item's name, its track
 * count and circle-cropped album art of its last track. The art goes through the parent's Glide
 * template, which this class crops with a gradient foreground on attach. Items are matched by
 * itemId both for diffing and for stable ids, and the scroll preloader asks for the same
 * last-track art. The placeholder icon follows the type of the first item in the list, not the
 * item being bound.
 */
package app.player.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;

import com.garrilia.mediaplayer.R;

import app.glide.request.GlideRequest;
import app.glide.request.CircleCrop;
import app.model.tree.Album;
import app.model.tree.Folder;
import app.model.tree.Item;
import app.model.tree.Library;
import app.model.tree.Playlist;
import app.model.tree.Track;
import app.glide.util.MediaUtils;

import com.bumptech.glide.RequestBuilder;

import java.util.List;

public class GridAdapter extends AbstractMediaAdapter<Item> {

    public static DiffUtil.ItemCallback<Item> DIFF_CALLBACK = new DiffUtil.ItemCallback<Item>() {
        @Override
        public boolean areContentsTheSame(Item oldItem, Item newItem) {
            // Contents count as changed only when the new item is selected, so selected items are
            // always rebound and unselected ones are never rebound for a content change, even a
            // new name or track count.
            return !newItem.selected;
        }

        @Override
        public boolean areItemsTheSame(Item oldItem, Item newItem) {
            // Identity is itemId alone, so two items of different types with equal ids count as
            // the same item.
            return oldItem.itemId == newItem.itemId;
        }
    };

    public GridAdapter() {
        super(DIFF_CALLBACK);
    }

    @Override
    public int[] getPreloadSize(Item item, int adapterPosition, int perItemPosition) {
        // Glide preload sizes are in pixels, so preloads are requested at 60 by 60 px.
        return new int[]{60, 60};
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(Item item) {
        // Uses the same last-track art as onBindViewHolder, so a preloaded image can serve the
        // later bind.
        Track last = getLastTrack(item);

        Uri uri = MediaUtils.getAlbumArtUri(last);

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
    public void onAttachedToRecyclerView(RecyclerView view) {
        // Super must run first, because it sets context and creates the drawableRequest used on
        // the next two lines.
        super.onAttachedToRecyclerView(view);
        this.foreground = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.foreground_gradient);
        // transform changes the template in place, so every later clone carries the circle crop;
        // super builds a fresh template on each attach, so the transforms never pile up.
        drawableRequest.transform(new CircleCrop( foreground));
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_grid_item, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            Item item = getItem(position);

            String title;
            String info ;

            ItemViewHolder holder_ = (ItemViewHolder) holder;
            // Hidden by default and shown again only for Library items, since holders are reused
            // across item types.
            holder_.moreButton.setVisibility(View.GONE);

            if (item instanceof Library) {
                holder_.moreButton.setVisibility(View.VISIBLE);
                Library library = (Library) item;
                title = library.getName();
                // The subtitle is the bare track count, so a library of 12 tracks shows "12".
                info= library.getTracks().size() + "";
            } else {
                if (item instanceof Album) {
                    Album album = (Album) item;
                    title = album.getName();
                    info= album.getTracks().size() + "";
                } else {
                    if(item instanceof Folder){
                        Folder folder = (Folder) item;
                        title = folder.getName();
                        info= folder.getTracks().size() + "";
                    } else {
                        // Any item that is not a Library, Album or Folder is cast to Playlist, and
                        // any other type throws ClassCastException here.
                        Playlist playlist = (Playlist) item;
                        title = playlist.getName();
                        info = playlist.getTracks().size() + "";
                    }
                }
            }

            holder_.title.setText(title);
            holder_.subtitle.setText(info);

            Track last = getLastTrack(item);

            Uri uri = MediaUtils.getAlbumArtUri(last);

            GlideRequest<Drawable> request = drawableRequest.clone();
            request.load(uri);
            // The placeholder bitmap is rebuilt on every bind.
            request.placeholder(getPlaceholder(position))
                    .into(holder_.artwork);
        }
    }

    public Drawable getPlaceholder(int position) {
        // The position argument is not used; the icon follows only the result of getItem(0).
        Item first = getItem(0);

        int resId = R.drawable.ic_album;

        // Album maps to ic_artist, Folder or Playlist keeps ic_album, and any other type, such as
        // Library, gets ic_playlist.
        if (first instanceof Album) {
            resId = R.drawable.ic_artist;
        } else if (!(first instanceof Folder) && !(first instanceof Playlist)) {
            resId = R.drawable.ic_playlist;
        }

        Drawable drawable = context.getResources().getDrawable(resId, null);
        drawable.setTint(Color.WHITE);
        Resources res = context.getResources();
        Drawable overlay = this.foreground;
        // The white icon is drawn into a bitmap and the gradient foreground is laid over it; the
        // local named foreground holds that composite and shadows the field read one line above.
        Bitmap background = MediaUtils.drawableToBitmap(drawable);
        Bitmap foreground = MediaUtils.drawOverlay(background, overlay);
        return new BitmapDrawable(res, foreground);
    }

    /**
     * Returns the last track of the item's list, e.g. the third of tracks [a, b, c]; any type
     * other than Library, Album or Folder is cast to Playlist.
     */
    public final Track getLastTrack(Item item) {
        Track last = null;
        if (item instanceof Library) {
            Library library = (Library) item;
            List<Track> list = library.getTracks();
            last = (list.size() <= 0) ? null : list.get(list.size() - 1);
        } else {
            if (item instanceof Album) {
                Album album = (Album) item;
                List<Track> list = album.getTracks();
                last = (list.size() <= 0) ? null : list.get(list.size() - 1);
            } else {
                if (item instanceof Folder) {
                    Folder folder = (Folder) item;
                    List<Track> list = folder.getTracks();
                    last = (list.size() <= 0) ? null : list.get(list.size() - 1);
                } else {
                    Playlist playlist = (Playlist) item;
                    List<Track> list = playlist.getTracks();
                    last = (list.size() <= 0) ? null : list.get(list.size() - 1);
                }
            }
        }

        if (last == null) {
            // An empty list yields a new Track built from -1L, an empty string and 0, so callers
            // always get a non-null track to look up art for.
            last = new Track(-1L, "", 0);
        }

        return last;
    }
}
