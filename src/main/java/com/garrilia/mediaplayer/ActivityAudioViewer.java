/*
 * Opens a single audio URI from the launching intent, shows its title, artist, album and embedded
 * art, and plays it through a FadingMediaPlayer. onCreate picks the theme, binds views and wires
 * the player listener, seek bar and play/pause button. It then reads metadata, requests audio
 * focus and starts an asynchronous prepare, and onPrepared starts playback. Two flags are shared
 * between callbacks: pausedByFocusLoss links the focus listener with the button, and userSeeking
 * links the seek bar with progress updates. The activity finishes when paused while the screen is
 * interactive, and onDestroy releases the player and ends the process.
 */
package com.garrilia.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import app.glide.util.CallbackHandler;
import app.glide.util.MediaUtils;
import app.dialog.FadingMediaPlayer;

import java.io.IOException;

public class ActivityAudioViewer extends AppCompatActivity {
	@BindView(R.id.mini_player_album_art)
	public ImageView     mAlbumArtView;
	@BindView(R.id.mini_player_title)
	public TextView      mTitleView;
	@BindView(R.id.mini_player_subtitle)
	public TextView      mSubtitleView;
	@BindView(R.id.mini_player_timer)
	public TextView      mTimerView;
	@BindView(R.id.mini_player_seek_bar)
	public SeekBar       mSeekBar;
	@BindView(R.id.mini_player_play_pause_button)
	public ImageButton   mPlayPauseBtn;
	
	/**
	 * Created in onCreate before any listener is attached. Stopped, released and cleared in
	 * onDestroy.
	 */
	public FadingMediaPlayer player;
	
	/**
	 * True only after a transient focus loss paused playback that was running. The play/pause
	 * button clears it, so a pause the user chose is not undone when focus returns.
	 */
	public boolean pausedByFocusLoss = false;
	
	/**
	 * Pauses on focus loss and ducks when another app may play alongside.
	 * On regaining focus, playback that a transient loss paused resumes.
	 */
	public final AudioManager.OnAudioFocusChangeListener audioFocusListener = (audioFocus) -> {
		switch (audioFocus) {
			// On regaining focus, playback restarts only if a transient loss paused it. fadeIn
			// runs in every gain case, which also restores volume after a duck.
			case AudioManager.AUDIOFOCUS_GAIN:
				if (!player.isPlaying()) {
					if (pausedByFocusLoss) {
						player.start();
						pausedByFocusLoss = false;
					}
				}
				player.fadeIn();
				break;
			// A permanent loss pauses without setting the flag, so a later gain does not resume
			// playback.
			case AudioManager.AUDIOFOCUS_LOSS:
				player.pause();
				break;
			
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// isPlaying is read before pause, because afterwards it would be false. Example:
				// music playing gives flag true, while already paused gives false, and then
				// nothing resumes on gain.
				boolean _isPlaying = player.isPlaying();
				player.pause();
				pausedByFocusLoss = _isPlaying;
				break;
			
			// Ducking only fades the volume down and keeps playing. The next AUDIOFOCUS_GAIN fades
			// it back in.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				player.fadeOut();
				break;
		}
		
	};
	
	/**
	 * True between touch start and stop on the seek bar. onProgress leaves the thumb alone
	 * meanwhile, so it does not jump under the user's finger.
	 */
	public boolean userSeeking = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences preferences = app.core.util.MediaUtils.getPreferences(this);
		
		// When the battery saver preference is set, the theme follows the system power save mode.
		// Otherwise the block below uses the dark theme preference. One of the two always runs.
		if (preferences.getBoolean("App_set_by_battery_saver", false)) {
			PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (manager.isPowerSaveMode())
				setTheme(R.style.Dark_One_AudioViewer);
			else
				setTheme(R.style.Light_One_AudioViewer);
		}
		
		if (!preferences.getBoolean("App_set_by_battery_saver", false)) {
			if (preferences.getBoolean("App_dark_theme", false)) {
				setTheme(R.style.Dark_One_AudioViewer);
			} else {
				setTheme(R.style.Light_One_AudioViewer);
			}
		}
		
		// setTheme must happen before this inflation for the views to take the chosen style.
		setContentView(R.layout.activity_audio_viewer);
		// Binding looks views up in the inflated layout, so it must follow setContentView. The
		// view fields are null before this.
		ButterKnife.bind(this);
		CallbackHandler callback = app.core.util.MediaUtils.createHandler(this);
		player = new FadingMediaPlayer(callback);
		player.listener = new FadingMediaPlayer.PlayerListener() {
			@Override
			public void onCompletion() {
				// On completion the icon is reset and the track rewound to 0, so the next press
				// plays it from the start.
				Drawable drawable = ContextCompat.getDrawable(ActivityAudioViewer.this
						, R.drawable.play_pause);
				mPlayPauseBtn.setImageDrawable(drawable);
				player.seekTo(0);
			}
			
			@Override
			public void onProgress(int currentPosition) {
				if (!userSeeking)
					mSeekBar.setProgress(currentPosition);
				// The timer reads as the formatted current position, a slash and the formatted
				// duration. It is updated even while the user drags the seek bar.
				String newText = MediaUtils.formatDuration(currentPosition) + "/" +
						MediaUtils.formatDuration(player.getDuration());
				mTimerView.setText(newText);
			}
			
			@Override
			public boolean onError(int what, int extra) {
				return false;
			}
			
			@Override
			public void onPrepared(boolean prepared) {
				// Reached after the prepareAsync call below. The seek bar max is set to the
				// player's duration, so progress values and seekTo share the same position units.
				if (prepared) {
					player.start();
					mSeekBar.setMax(player.getDuration());
				}
			}
		};
		// Assumes the button's drawable in the layout is an AnimatedVectorDrawable, otherwise this
		// cast throws.
		AnimatedVectorDrawable av = (AnimatedVectorDrawable) mPlayPauseBtn.getDrawable();
		av.start();
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress() from onProgress also lands here. Seeking only on user
				// changes avoids seeking to the position just reported.
				if (fromUser) {
					player.seekTo(progress);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				userSeeking = true;
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				userSeeking = false;
			}
		});
		mPlayPauseBtn.setOnClickListener(v -> {
			if (player.isPlaying()) {
				Drawable drawable = ContextCompat.getDrawable(this
						, R.drawable.play_pause);
				mPlayPauseBtn.setImageDrawable(drawable);
				// A user pause clears the focus flag, so a later AUDIOFOCUS_GAIN does not restart
				// playback against the user's choice.
				pausedByFocusLoss = false;
				player.pause();
			} else {
				// Resuming animates the button's current drawable. Pausing instead swaps in a
				// fresh play_pause drawable.
				AnimatedVectorDrawable avd = (AnimatedVectorDrawable)
						mPlayPauseBtn.getDrawable();
				avd.start();
				player.start();
			}
		});
		
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			// Metadata is read with a separate retriever before the player is prepared, so the
			// labels are filled even if playback fails.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(this, uri);
			String   artist     = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			String   album      = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			String   title      = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			byte[]   albArt     = retriever.getEmbeddedPicture();
			Bitmap   bitmap     = null;
			
			// Get embedded album art
			if (albArt != null)
				bitmap = BitmapFactory.decodeByteArray(albArt, 0, albArt.length);
			// A bitmap exists only when embedded art is present and decodes. Otherwise the
			// layout's default image and scale type stay.
			if (bitmap != null) {
				mAlbumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mAlbumArtView.setImageBitmap(bitmap);
			}
			// Missing fields fall back to label_unknown, so the subtitle never shows "null".
			if (artist == null)
				artist = getString(R.string.label_unknown);
			if (album == null)
				album = getString(R.string.label_unknown);
			if (title == null)
				title = getString(R.string.label_unknown);
			// The retriever is released once its data has been read. A failure while releasing is
			// ignored, since nothing more is needed from it.
			try { retriever.release(); } catch (IOException ignored) { }
			
			mTitleView.setText(title);
			mSubtitleView.setText(artist + " | " + album);
			// Focus is requested before preparing, and changes are routed to audioFocusListener
			// above. The request's return value is not checked.
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.requestAudioFocus(audioFocusListener,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			// A failed setDataSource is only logged, and a player with no source is not prepared.
			try {
				player.setDataSource(this, uri);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Play when prepared
				player.playRequested = true;
				// prepareAsync returns at once. Playback begins later in onPrepared(true).
				player.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Without a data URI, an error snackbar is shown and the activity finishes straight
			// away.
			String hint = getString(R.string.msg_intent_uri_retrive_error);
			Snackbar msg = Snackbar.make(findViewById(android.R.id.content),
					hint, Snackbar.LENGTH_LONG);
			MediaUtils.styleSnackbar(msg);
			msg.show();
			finish();
		}
		ViewGroup container = findViewById(R.id.audio_viewer_container);
		container.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on the first layout, so the width is set
						// once. It is 55% of the screen width in landscape and 85% in portrait.
						// For example, a 1080 px portrait screen gives (int)(1080 × 0.85) = 918.
						container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						if (getResources().getConfiguration().orientation ==
								Configuration.ORIENTATION_LANDSCAPE) {
							container.getLayoutParams().width = (int) (MediaUtils
									.getScreenWidth() * 0.55f);
						} else {
							container.getLayoutParams().width = (int) (MediaUtils
									.getScreenWidth() * 0.85f);
						}
					}
				});
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The activity finishes only if it is paused while the device is interactive, for example
		// when another app comes to the front. Turning the screen off leaves it, and playback,
		// running.
		boolean screenOn = powerManager.isInteractive();
		if (screenOn) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back always finishes the activity directly.
		finish();
	}
	
	@Override
	public void onDestroy() {
		// The player is stopped and released before the super call.
		player.stop();
		player.release();
		player = null;
		super.onDestroy();
		// Ends the whole process after destruction, not just this activity.
		System.exit(0);
	}
	
}
