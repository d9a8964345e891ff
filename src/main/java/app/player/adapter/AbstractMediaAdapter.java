package app.player.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import b.r.d.q;
import b.r.d.x;

import com.garrilia.mediaplayer.R;

import d.b.a.m;
import d.b.a.q.u.k;
import d.b.a.r.l;

import app.glide.request.GlideRequest;
import app.glide.request.GlideRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for media lists: Glide requests and the preloader are set up in e(RecyclerView) and
 * released in h(RecyclerView).
 */
public abstract class AbstractMediaAdapter<T> extends x<T, RecyclerView.a0>
        implements d.b.a.g.b_2<T>, d.b.a.g.a_2<T> {

    public Drawable foreground;
    public GlideRequests requestManager;
    public GlideRequest<Drawable> drawableRequest;
    public d.b.a.p.a.b_2<T> preloader;
    public ItemClickListener listener;

    public Context context;

    public AbstractMediaAdapter(q.d_2<T> diffCallback) {
        super(diffCallback);
        // Stable ids can only be switched on while no observers are registered
        if (a.a()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        // Must stay after the observer check; setting it earlier would skip that guard.
        b_4 = true;
    }

    @Override
    public void e(RecyclerView view) {
        // Binding and placeholder code dereference context, so they need this method to have run
        // first.
        context = view.getContext();
        l retriever = d.b.a.c_2.c(view.getContext());
        d.b.a.l manager;
        // Use the request manager of the fragment or activity holding the view, else the application's
        if (!d.b.a.w.j.j()) {
            b.h.l.f.g(view, "Argument must not be null");
            b.h.l.f.g(view.getContext(), "Unable to obtain a request manager for a view without a Context");
            Activity activity = l.a(view.getContext());
            if (activity != null) {
                if (activity instanceof b.l.a.e) {
                    b.l.a.e fragmentActivity = (b.l.a.e) activity;
                    // The shared map is cleared before and after the search, so nothing from an
                    // earlier lookup is left in it.
                    retriever.f_3.clear();
                    l.c(fragmentActivity.t().c(), retriever.f_3);
                    View content = fragmentActivity.findViewById(android.R.id.content);
                    Fragment fragment = null;
                    // Walks up from the view toward the content root, stopping at the first mapped
                    // view or when the parent is not a View.
                    for (View current = view; !current.equals(content); current = (View) current.getParent()) {
                        fragment = retriever.f_3.getOrDefault(current, null);
                        if (fragment != null || !(current.getParent() instanceof View)) {
                            break;
                        }
                    }
                    retriever.f_3.clear();
                    manager = fragment != null ? retriever.g(fragment) : retriever.h(fragmentActivity);
                } else {
                    retriever.g.clear();
                    retriever.b(activity.getFragmentManager(), retriever.g);
                    View content = activity.findViewById(android.R.id.content);
                    android.app.Fragment fragment = null;
                    for (View current = view; !current.equals(content); current = (View) current.getParent()) {
                        fragment = retriever.g.getOrDefault(current, null);
                        if (fragment != null || !(current.getParent() instanceof View)) {
                            break;
                        }
                    }
                    retriever.g.clear();
                    if (fragment == null) {
                        manager = retriever.e(activity);
                    } else {
                        // A fragment without an activity throws here instead of falling back to
                        // the activity.
                        if (fragment.getActivity() == null) {
                            throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
                        }
                        if (!d.b.a.w.j.j()) {
                            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                            manager = retriever.d(fragment.getActivity(), childFragmentManager, fragment, fragment.isVisible());
                        } else {
                            manager = retriever.f(fragment.getActivity().getApplicationContext());
                        }
                    }
                }
            } else {
                manager = retriever.f(view.getContext().getApplicationContext());
            }
        } else {
            manager = retriever.f(view.getContext().getApplicationContext());
        }
        // Assumes the manager is a GlideRequests; any other type throws ClassCastException.
        requestManager = (GlideRequests) manager;
        GlideRequest<Drawable> _drawableRequest = requestManager.l(Drawable.class);
        m transition = new d.b.a.q.w.e.c_2();
        // Every request built from drawableRequest shares this cross-fade transition.
        d.b.a.u.i.a_2 crossFade = new d.b.a.u.i.a_2(300, false);
        b.h.l.f.g(crossFade, "Argument must not be null");
        transition.b = crossFade;
        b.h.l.f.g(transition, "Argument must not be null");
        _drawableRequest.F = transition;
        _drawableRequest.I = false;
        drawableRequest = _drawableRequest.H(k.a);
        // The preloader is registered on the view here and removed in h, so the two calls must
        // stay paired.
        preloader = new d.b.a.p.a.b_2<>(requestManager, this, this, 5);
        view.h(preloader);
    }

    @Override
    public void i(RecyclerView.a0 holder) {
        if (holder instanceof ItemViewHolder) {
            requestManager.o(new d.b.a.l.b_2(((ItemViewHolder) holder).artwork));
        }
    }

    public List<T> k(int position) {
        // Returns at most one element: empty when super.c() is 0, otherwise only the item at
        // position.
        return super.c() == 0 ? Collections.emptyList() : Collections.singletonList(this.c.f.get(position));
    }

    public void submitList(List<T> newList) {
        // The list is copied, so later changes to the caller's list cannot alter adapter data;
        // null clears every item.
        List<T> copy = (newList != null) ? new ArrayList<>(newList) : null;
        b.r.d.e<T> differ = c;
        // Every call bumps differ.g, and that value is handed to the background task.
        int generation = ++differ.g;
        List<T> previous = differ.e;
        // copy is always a fresh list or null, so this is false only when both copy and previous
        // are null.
        if (copy != previous) {
            List<T> previousReadOnly = differ.f;
            if (copy == null) {
                // previous is non-null here, because copy is null and the two differ.
                int size = previous.size();
                differ.e = null;
                differ.f = Collections.emptyList();
                differ.a.a(0, size);
            } else {
                // Diff against the old list in the background
                if (previous != null) {
                    differ.b.b.execute(new b.r.d.d_2(differ, previous, copy, generation, null));
                    // Early return: the final differ.a call below is skipped on this path.
                    return;
                }
                // First non-null list: no diff is run, and all items are reported from index 0 up
                // to its size.
                differ.e = copy;
                differ.f = Collections.unmodifiableList(copy);
                differ.a.b(0, copy.size());
            }
            differ.a(previousReadOnly, null);
        }
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.a0 g(ViewGroup parent, int viewType) {
        View view = createItemView(parent, viewType);
        ItemViewHolder holder = new ItemViewHolder(view);

        // Handlers are attached only if listener is set before holders are created; holders made
        // earlier get no click handling.
        if (listener != null) {
            holder.a.setOnClickListener(v -> listener.onItemClick(holder.e()));
            holder.moreButton.setOnClickListener(v -> listener.onMoreClick(holder.e(), v));
            holder.a.setOnLongClickListener(v -> listener.onItemLongClick(holder.e()));
        }

        return holder;
    }

    @Override
    public void h(RecyclerView view) {
        // Undoes the preloader registration made in e.
        view.f0(preloader);
        requestManager.r();
    }

    public static class ItemViewHolder extends RecyclerView.a0 {

        public TextView title;
        public TextView subtitle;
        public TextView caption;

        public ImageView artwork;
        public ImageButton moreButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Every layout inflated for these holders needs R.id.more, because binding and click
            // setup use moreButton with no null check.
            this.caption = itemView.findViewById(R.id.caption);
            this.title = itemView.findViewById(butterknife.R.id.title);
            this.subtitle = itemView.findViewById(R.id.subtitle);
            this.artwork = itemView.findViewById(R.id.artwork);
            this.moreButton = itemView.findViewById(R.id.more);
        }
    }

    /**
     * The boolean from onItemLongClick is returned as the long-click result.
     */
    public interface ItemClickListener {

        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position, View view);
    }
}
