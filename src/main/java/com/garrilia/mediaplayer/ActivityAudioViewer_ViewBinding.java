/*
 * Assigns the six view fields of ActivityAudioViewer from the source view with one c_2.c call per
 * field. Each call is given a layout id, a field description and the expected view class.
 */
package com.garrilia.mediaplayer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import c.b.c_2;

public class ActivityAudioViewer_ViewBinding implements Unbinder {
	public ActivityAudioViewer_ViewBinding(ActivityAudioViewer target, View source) {
		target.mAlbumArtView = c_2.c(source, R.id.mini_player_album_art,
				"field 'mAlbumArtView'", ImageView.class);
		target.mTitleView = c_2.c(source, R.id.mini_player_title,
				"field 'mTitleView'", TextView.class);
		target.mSubtitleView = c_2.c(source, R.id.mini_player_subtitle,
				"field 'mSubtitleView'", TextView.class);
		target.mTimerView = c_2.c(source, R.id.mini_player_timer,
				"field 'mTimerView'", TextView.class);
		target.mSeekBar = c_2.c(source, R.id.mini_player_seek_bar,
				"field 'mSeekBar'", SeekBar.class);
		target.mPlayPauseBtn = c_2.c(source, R.id.mini_player_play_pause_button,
				"field 'mPlayPauseBtn'", ImageButton.class);
		
	}

	/**
	 * Nothing is detached here, so the fields keep their views after unbind.
	 */
	@Override
	public void unbind() {
	}
}
