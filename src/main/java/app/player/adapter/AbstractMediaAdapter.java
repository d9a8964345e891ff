/*
 * Base ListAdapter for artwork lists. ListAdapter computes list diffs in the background, each row
 * is an ItemViewHolder built around a view the subclass inflates, and artwork loads go through one
 * shared Glide template request. The adapter acts as both Glide preload providers, so the
 * subclasses here supply the preload size and request along with layout, binding and item ids. The
 * Glide fields and context stay null until the adapter is attached to a RecyclerView.
 */
package app.player.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.garrilia.mediaplayer.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.RequestManager;

import app.glide.request.GlideRequest;
import app.glide.request.GlideRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for media lists: Glide requests and the preloader are set up in onAttachedToRecyclerView
 * and released in onDetachedFromRecyclerView.
 */
public abstract class AbstractMediaAdapter<T> extends ListAdapter<T, RecyclerView.ViewHolder>
        implements ListPreloader.PreloadSizeProvider<T>, ListPreloader.PreloadModelProvider<T> {

    /**
     * Stays null unless a subclass assigns it; GridAdapter sets it right after attach.
     */
    public Drawable foreground;
    public GlideRequests requestManager;
    /**
     * Template request holding the cross-fade and disk cache settings; callers clone it before
     * load so per-item settings do not leak into the shared builder.
     */
    public GlideRequest<Drawable> drawableRequest;
    public RecyclerViewPreloader<T> preloader;
    /**
     * Read only when a holder is created, so it must be set before rows are first created for the
     * click handlers to be attached.
     */
    public ItemClickListener listener;

    /**
     * Taken from the RecyclerView on attach and used by subclasses to load drawables.
     */
    public Context context;

    public AbstractMediaAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
        // Stable ids can only be switched on while no observers are registered
        setHasStableIds(true);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        context = view.getContext();
        RequestManager manager = Glide.with(view);
        // The cast needs Glide's generated API to be in use, otherwise it throws
        // ClassCastException.
        requestManager = (GlideRequests) manager;
        GlideRequest<Drawable> request = requestManager.as(Drawable.class);
        request.transition(DrawableTransitionOptions.withCrossFade(300));
        drawableRequest = request.withDiskCacheStrategy(DiskCacheStrategy.ALL);
        // The preloader is registered on the view here and removed in onDetachedFromRecyclerView, so the two calls must
        // stay paired.
        preloader = new RecyclerViewPreloader<>(requestManager, this, this, 5);
        view.addOnScrollListener(preloader);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing the artwork request stops an image for the row's old item from landing in the
        // recycled view.
        if (holder instanceof ItemViewHolder) {
            requestManager.clear(((ItemViewHolder) holder).artwork);
        }
    }

    public List<T> getPreloadItems(int position) {
        // Returns at most one element: empty when getItemCount() is 0, otherwise only the item at
        // position.
        return getItemCount() == 0 ? Collections.emptyList() : Collections.singletonList(getItem(position));
    }

    /**
     * The copy gives ListAdapter a new list instance each time, so resubmitting the same mutated
     * list still triggers a diff; null passes through and clears the list.
     */
    public void submitList(List newList) {
        List<T> copy = (newList != null) ? new ArrayList<T>(newList) : null;
        super.submitList(copy);
    }

    /**
     * The inflated view must contain title, subtitle, caption, artwork and more ids, since the
     * holder and the click setup read them.
     */
    public abstract View createItemView(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createItemView(parent, viewType);
        ItemViewHolder holder = new ItemViewHolder(view);

        if (listener != null) {
            // Positions are read at click time and can be RecyclerView.NO_POSITION (-1) if the
            // item was removed before the click arrives.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
            holder.moreButton.setOnClickListener(v -> listener.onMoreClick(holder.getAdapterPosition(), v));
            holder.itemView.setOnLongClickListener(v -> listener.onItemLongClick(holder.getAdapterPosition()));
        }

        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        // Undoes the preloader registration made in onAttachedToRecyclerView.
        view.removeOnScrollListener(preloader);
        // Pauses every request of this view's Glide manager, not only the preloads.
        requestManager.pauseRequests();
    }

    /**
     * Each view field is null when the inflated layout lacks the matching id.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;
        public TextView caption;

        public ImageView artwork;
        public ImageButton moreButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.caption = itemView.findViewById(R.id.caption);
            this.title = itemView.findViewById(R.id.title);
            this.subtitle = itemView.findViewById(R.id.subtitle);
            this.artwork = itemView.findViewById(R.id.artwork);
            this.moreButton = itemView.findViewById(R.id.more);
        }
    }

    /**
     * Every position passed here is the holder's adapter position at the moment of the click.
     */
    public interface ItemClickListener {

        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position, View view);
    }
}
