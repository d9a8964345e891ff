/*
 * Fills a FragmentBucketViewer's mToolbar and mRecyclerView from the source view, handing c_2.c
 * each field's resource id, a description of the field and the view class it is expected to be.
 */
package com.garrilia.mediaplayer;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import c.b.c_2;

public class FragmentBucketViewer_ViewBinding implements Unbinder
{
    public FragmentBucketViewer_ViewBinding(FragmentBucketViewer target, View source)
    {
        target.mToolbar = c_2.c(source, R.id.bucket_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = c_2.c(source, R.id.bucket_viewer_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
