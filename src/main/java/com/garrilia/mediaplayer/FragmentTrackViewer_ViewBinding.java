/*
 * Fills the five view fields of a FragmentTrackViewer (toolbar, extra info text, play button,
 * track list and album art) from the source view. For each field it hands c_2.c the resource id, a
 * description of the field and the view class expected, and assigns the result straight to the
 * target's public field.
 */
package com.garrilia.mediaplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import c.b.c_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FragmentTrackViewer_ViewBinding implements Unbinder
{
    public FragmentTrackViewer_ViewBinding(FragmentTrackViewer target, View source)
    {
        target.mToolbar = c_2.c(source, R.id.playlist_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mExtraInfoView = c_2.c(source, R.id.playlist_viewer_extra_info, "field 'mExtraInfoView'", TextView.class);
        target.mPlayFAB = c_2.c(source, R.id.playlist_viewer_play_fab, "field 'mPlayFAB'", FloatingActionButton.class);
        target.mPlaylistRecycler = c_2.c(source, R.id.playlist_viewer_recyclerView, "field 'mPlaylistRecycler'", RecyclerView.class);
        target.mAlbumArtView = c_2.c(source, R.id.playlist_viewer_album_art, "field 'mAlbumArtView'", ImageView.class);

    }

    @Override
    public void unbind() {
    }
}
