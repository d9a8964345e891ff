/*
 * Grid adapter that inflates the recent-item layout and keeps the parent's binding and
 * circle-cropped artwork. It hides the more button for every item, Library included, and its
 * placeholder is a plain white playlist icon with no gradient overlay.
 */
package app.player.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilia.mediaplayer.R;

public class RecentGridAdapter extends GridAdapter {

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_item, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The parent shows the more button for Library items, so hiding it must come after super.
        super.onBindViewHolder(holder, position);

        ((ItemViewHolder) holder).moreButton.setVisibility(View.GONE);
    }

    @Override
    public Drawable getPlaceholder(int position) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_playlist, null);
        drawable.setTint(Color.WHITE);
        return drawable;
    }
}
