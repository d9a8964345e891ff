/*
 * MediaListAdapter that inflates the recent-item layout in place of the list row; binding,
 * preloading and diffing stay the same, so that layout also needs the caption id.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilia.mediaplayer.R;

public class RecentListAdapter extends MediaListAdapter {

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_item, parent, false);
    }
}
