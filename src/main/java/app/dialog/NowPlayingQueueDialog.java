/*
 * Shows the playback queue in a dialog. The first track from the service's queue goes into a
 * header view and the remaining tracks go into a list. Tapping a list item asks the service to
 * play that track. playbackService must be assigned before onViewCreated runs, because the queue,
 * the click handler, the subtitle and the header animation all read from it.
 */
package app.dialog;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilia.mediaplayer.PlaybackService;
import com.garrilia.mediaplayer.R;

import app.model.tree.Track;
import app.player.adapter.AbstractMediaAdapter;
import app.player.adapter.CompactListAdapter;
import app.glide.util.MediaUtils;

import java.util.List;

public class NowPlayingQueueDialog extends BaseDialogFragment {
    public RecyclerView queueRecycler;
    public LinearLayout queueContainer;
    public PlaybackService playbackService;

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_playing_queue;
    }

    @Override
    public BaseDialogFragment getSelf() {
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        queueRecycler = view.findViewById(R.id.queue_recycler);

        // The list must hold at least one entry, because remove(0) below takes the head for the
        // header and fails on an empty list.
        List<Track> queue = playbackService.getQueue();

        AbstractMediaAdapter adapter = new CompactListAdapter();
        queueRecycler.setAdapter(adapter);

        adapter.listener = new app.player.adapter.AbstractMediaAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // List position p maps to queue index currentIndex + p + 1, since the header
                // occupies the slot right after the current one's offset. For example, with
                // currentIndex 3, tapping position 2 plays index 6.
                playbackService.play(PlaybackStateCompat.STATE_PLAYING, playbackService.currentIndex + position + 1);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onMoreClick(int position, View view) {

            }
        };

        queueContainer = view.findViewById(R.id.queue_container);
        // The header is bound without animation. Removing the head also leaves the adapter with
        // only the upcoming tracks.
        bindNowPlaying(queue.remove(0), false);


        adapter.submitList(queue);

        this.titleText = "Now Playing";
        this.subTitleText = "Playing from " + playbackService.playlistName;
        this.setIcon(R.drawable.ic_playlist);

        // This cast works only if the layout gives the RecyclerView a LinearLayoutManager; any
        // other manager throws ClassCastException here.
        DividerItemDecoration mDividerItemDecorator = new DividerItemDecoration(context, ((LinearLayoutManager) queueRecycler.getLayoutManager()).getOrientation());
        queueRecycler.addItemDecoration(mDividerItemDecorator);

        positiveListener = (DialogListener.ButtonListener) this::onDismissRequested;
        this.positiveText = "Dismiss";

        super.onViewCreated(view, savedInstanceState);
    }

    public void onDismissRequested(BaseDialogFragment dialog, int which) {
        dismiss();
    }

    public final void bindNowPlaying(Track track, boolean transition) {
        View v = queueContainer.findViewById(R.id.playing_queue_now_playing);

        v.findViewById(R.id.more).setVisibility(View.GONE);

        TextView caption = v.findViewById(R.id.caption);
        TextView title = v.findViewById(R.id.title);
        TextView subtitle = v.findViewById(R.id.subtitle);

        // A missing folder or album shows as "Unknown" rather than failing.
        String captionName = track.folder != null ? track.folder.getName() : "Unknown";
        String subtitleName = track.album != null ? track.album.getName() : "Unknown";

        caption.setText(captionName);
        title.setText(track.getName());
        ImageView artwork = v.findViewById(R.id.artwork);
        com.bumptech.glide.Glide.with(this)
                .load(MediaUtils.getAlbumArtUri(track))
                .into(artwork);
        subtitle.setText(subtitleName);

        // Fade in and slide; the direction depends on whether the id stored in the tag matches this track
        if (transition) {
            // The tag holds the itemId saved by the previous animated bind, and -1 when none was
            // saved. If that id equals this track's, the view slides in from 50dp above; otherwise
            // it slides in from 50dp below.
            long lastSelectionId = v.getTag() == null ? -1 : (long) v.getTag();
            v.setTag(playbackService.getTrackAt(playbackService.previousIndex).itemId);
            float y = lastSelectionId == track.itemId ? -MediaUtils.dpToPx(50) : MediaUtils.dpToPx(50);
            // Both animators run at the same time for 500 ms, so the fade and the slide finish
            // together.
            ObjectAnimator.ofFloat(v, "alpha", 0, 1).setDuration(500).start();
            ObjectAnimator.ofFloat(v, "translationY", y, 0).setDuration(500).start();
        }
    }
}
