/*
 * MediaListAdapter variant that binds each row as usual and then hides its more button, so
 * onMoreClick cannot fire from these rows.
 */
package app.player.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CompactListAdapter extends MediaListAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((ItemViewHolder) holder).moreButton.setVisibility(View.GONE);

    }

}
