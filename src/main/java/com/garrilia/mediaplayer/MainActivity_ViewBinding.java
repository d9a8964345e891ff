/*
 * Looks up the activity's view pager and tab layout by id in the given root view and assigns them
 * to its fields; findRequiredViewAsType throws if either view is missing or of another type.
 */
package com.garrilia.mediaplayer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity_ViewBinding(MainActivity target, View source) {
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.activity_main_view_pager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.activity_main_tab_layout, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}
