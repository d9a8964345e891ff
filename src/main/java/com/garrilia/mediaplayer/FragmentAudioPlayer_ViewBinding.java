/*
 * Wires FragmentAudioPlayer's views from the source view. Display-only views are assigned from
 * c_2.c calls with their expected class. Clickable views come from c_2.b and get a
 * DebouncingOnClickListener whose doClick forwards the clicked view to target.onClick, so one
 * fragment method receives every click. Where a clickable view also needs a typed field, the same
 * view is passed through c_2.a with its id and class before the listener is set.
 */
package com.garrilia.mediaplayer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import c.b.c_2;

import com.google.android.material.imageview.ShapeableImageView;

public class FragmentAudioPlayer_ViewBinding implements Unbinder {
	public FragmentAudioPlayer_ViewBinding(FragmentAudioPlayer target, View source) {
		// Display-only lookups take the id, a field description and the class the field expects.
		target.mRecentlyPlayedRecycler = c_2.c(source, R.id.audio_player_recent_recycler, "field 'mRecentlyPlayedRecycler'", RecyclerView.class);
		// This one local is reused for each clickable view. Each listener captures target, not
		// view, so reassigning it does not affect listeners already set.
		View view;
		// The collection entries are stored as plain Views, with no class argument.
		view = c_2.b(source, R.id.audio_player_collection_all_tracks, "field 'mCAllTracks' and method 'onClick'");
		target.mCAllTracks = view;
		// ButterKnife's DebouncingOnClickListener drops a click that comes before it re-enables
		// after the previous one, so a quick double tap reaches onClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = c_2.b(source, R.id.audio_player_collection_artists, "field 'mCArtists' and method 'onClick'");
		target.mCArtists = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = c_2.b(source, R.id.audio_player_collection_albums, "field 'mCAlbums' and method 'onClick'");
		target.mCAlbums = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = c_2.b(source, R.id.audio_player_collection_genres, "field 'mCGenres' and method 'onClick'");
		target.mCGenres = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.mPlaylistRecycler = c_2.c(source, R.id.audio_player_playlists_recycler_view, "field 'mPlaylistRecycler'", RecyclerView.class);
		// A listener is attached here, but no field on target is assigned.
		view = c_2.b(source, R.id.audio_player_add_new_playlist, "field 'mAddPlaylist' and method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		// The whole mini player row is clickable, separately from its play/pause button below.
		view = c_2.b(source, R.id.now_playing_mini_player, "field 'mMiniPlayer' and method 'onClick'");
		target.mMiniPlayer = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		// The bottom sheet is fetched as a plain View.
		target.mBottomSheet = c_2.b(source, R.id.audio_player_bottom_sheet_now_playing, "field 'mBottomSheet'");
		// These mini player ids are the same ones ActivityAudioViewer binds, so both layouts use
		// the same mini player views.
		target.miniTitle = c_2.c(source, R.id.mini_player_title, "field 'miniTitle'", TextView.class);
		target.miniSubTitle = c_2.c(source, R.id.mini_player_subtitle, "field 'miniSubTitle'", TextView.class);
		target.miniAlbumArt = c_2.c(source, R.id.mini_player_album_art, "field 'miniAlbumArt'", ImageView.class);
		view = c_2.b(source, R.id.mini_player_play_pause_button, "field 'mMiniPlayPause' and method 'onClick'");
		// The view from c_2.b is passed to c_2.a with the same id and the ImageView class, and the
		// listener goes on that same view.
		target.mMiniPlayPause = c_2.a(view, R.id.mini_player_play_pause_button, "field 'mMiniPlayPause'", ImageView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.miniProgressBar = c_2.c(source, R.id.mini_player_progress_bar, "field 'miniProgressBar'", ProgressBar.class);
		target.mNowPlaylistName = c_2.c(source, R.id.now_playing_playlist_name, "field 'mNowPlaylistName'", TextView.class);
		target.mNowTrackTitle = c_2.c(source, R.id.now_playing_track_name, "field 'mNowTrackTitle'", TextView.class);
		target.mNowArtist = c_2.c(source, R.id.now_playing_artist_name, "field 'mNowArtist'", TextView.class);
		view = c_2.b(source, R.id.now_playing_shuffle, "field 'mNowShuffle' and method 'onClick'");
		target.mNowShuffle = c_2.a(view, R.id.now_playing_shuffle, "field 'mNowShuffle'", ImageView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = c_2.b(source, R.id.now_playing_repeat, "field 'mNowRepeat' and method 'onClick'");
		target.mNowRepeat = c_2.a(view, R.id.now_playing_repeat, "field 'mNowRepeat'", ImageView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = c_2.b(source, R.id.now_playing_queue, "field 'mNowQueue' and method 'onClick'");
		c_2.a(view, R.id.now_playing_queue, "field 'mNowQueue'", ImageView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = c_2.b(source, R.id.now_playing_add_to_favourites, "field 'mNowFav' and method 'onClick'");
		target.mNowFav = c_2.a(view, R.id.now_playing_add_to_favourites, "field 'mNowFav'", ImageView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.mNowAlbumArt = c_2.c(source, R.id.now_playing_song_album_art, "field 'mNowAlbumArt'", ImageView.class);
		c_2.c(source, R.id.now_playing_lyrics, "field 'mNowLyrics'", TextView.class);
		target.mNowTimer = c_2.c(source, R.id.now_playing_timer, "field 'mNowTimer'", TextView.class);
		target.mNowSeekBar = c_2.c(source, R.id.now_playing_seek_bar, "field 'mNowSeekBar'", SeekBar.class);
		view = c_2.b(source, R.id.now_playing_prev, "field 'mNowSkipToPrev' and method 'onClick'");
		c_2.a(view, R.id.now_playing_prev, "field 'mNowSkipToPrev'", ImageButton.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = c_2.b(source, R.id.now_playing_play, "field 'mNowPLay' and method 'onClick'");
		// The play button field is typed as ShapeableImageView, not as a plain ImageView.
		target.mNowPLay = c_2.a(view, R.id.now_playing_play, "field 'mNowPLay'", ShapeableImageView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = c_2.b(source, R.id.now_playing_next, "field 'mNowSkipToNext' and method 'onClick'");
		c_2.a(view, R.id.now_playing_next, "field 'mNowSkipToNext'", ImageButton.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		// The up next row is clickable as a whole. Its art and titles are bound just below.
		view = c_2.b(source, R.id.now_playing_up_next, "field 'mUpNextTrackLayout' and method 'onClick'");
		target.mUpNextTrackLayout = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.mNowUpNextAArt = c_2.c(source, R.id.up_next_album_art, "field 'mNowUpNextAArt'", ImageView.class);
		c_2.c(source, R.id.now_playing_up_next_title, "field 'mNowUpNextTitle'", TextView.class);
		target.mUpNextTrackTitle = c_2.c(source, R.id.up_next_title, "field 'mUpNextTrackTitle'", TextView.class);
		target.mUpNextTrackSubTitle = c_2.c(source, R.id.up_next_subtitle, "field 'mUpNextTrackSubTitle'", TextView.class);
		target.mMiniTimer = c_2.c(source, R.id.mini_player_timer, "field 'mMiniTimer'", TextView.class);
		// The field name nNowPlayingContent is used exactly as the fragment declares it.
		target.nNowPlayingContent = c_2.c(source, R.id.now_playing_main_content, "field 'nNowPlayingContent'", ConstraintLayout.class);
		target.mMegaArtView = c_2.c(source, R.id.audio_player_album_art, "field 'mMegaArtView'", ImageView.class);
		target.mToolbar = c_2.c(source, R.id.audio_player_toolbar, "field 'mToolbar'", Toolbar.class);
		// Close and more get only click handlers and no field.
		view = c_2.b(source, R.id.now_playing_close, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = c_2.b(source, R.id.now_playing_more, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	/**
	 * Nothing is detached here, so the listeners and fields stay in place after unbind.
	 */
	@Override
	public void unbind() {
	}
}
