package com.garrilia.mediaplayer;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mediastore.Host;
import mediastore.MediaStoreProvider;

/**
 * Starts the app as the start command does: App and MainActivity from the manifest, on the
 * stand-in media store, with the playback service bound by the home fragment.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected MediaStoreProvider store;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected FragmentAudioPlayer home;
    protected PlaybackService service;

    protected void start() {
        app = RuntimeEnvironment.getApplication();
        store = Host.start(app);
        launch();
    }

    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.settle(5000);
        home = (FragmentAudioPlayer) activity.getSupportFragmentManager().getFragments().get(0);
        service = home.playbackService;
    }

    protected <T extends Fragment> T viewer(String tag) {
        Host.settle(500);
        return (T) home.getChildFragmentManager().findFragmentByTag(tag);
    }

    protected static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.settle(1500);
    }

    protected static View rowMore(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.more);
    }

    /** The text of the newest snackbar in the home fragment. */
    protected String message() {
        TextView last = null;
        for (TextView text : texts((ViewGroup) home.getView(), com.google.android.material.R.id.snackbar_text, new java.util.ArrayList<>()))
            last = text;
        return last == null ? null : last.getText().toString();
    }

    private static java.util.List<TextView> texts(ViewGroup group, int id, java.util.List<TextView> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == id)
                found.add((TextView) child);
            else if (child instanceof ViewGroup)
                texts((ViewGroup) child, id, found);
        }
        return found;
    }
}
