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
        Host.servePlayback(app);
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

    protected static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    protected static void clickRow(RecyclerView list, int position) {
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.settle(1500);
    }

    protected static View rowMore(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.more);
    }

    /** The newest dialog of that class that the activity shows. */
    protected <T extends Fragment> T dialog(Class<T> type) {
        Host.settle(300);
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                found = type.cast(fragment);
        return found;
    }

    /** A menu item of that menu resource, as a popup menu shows it. */
    protected android.view.MenuItem item(int menu, int id) {
        androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(activity, home.getView());
        popup.inflate(menu);
        return popup.getMenu().findItem(id);
    }

    /** Calls the handler that a list's popup menu is set up with, as a tap on the item does. */
    protected static Object menuHandler(Object listener, String name, int position, android.view.MenuItem item) throws Exception {
        java.lang.reflect.Method method = listener.getClass().getDeclaredMethod(name, int.class, android.view.MenuItem.class);
        method.setAccessible(true);
        Object result = method.invoke(listener, position, item);
        Host.settle(1500);
        return result;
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
