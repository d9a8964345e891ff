/*
 * Application object that prepares shared resources for the rest of the app. At start it creates
 * the playback notification channel on Android O and later, and draws a default album art bitmap
 * into a static field. Preferences, the media library and the callback handler are each created
 * lazily on the first call to their AppModule getter and reused after that.
 */
package com.garrilia.mediaplayer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import app.glide.key.MediaLibrary;
import app.glide.util.AppModule;
import app.glide.util.CallbackHandler;
import app.glide.util.MediaUtils;

public class App extends Application implements AppModule {
    
    /**
     * Each of these three fields is null until its getter is first called. Later calls return the
     * same instance.
     */
    public SharedPreferences preferences;
    public MediaLibrary mediaDatabase;
    public CallbackHandler playerController;
    public static Bitmap defaultAlbumArt;
    public static boolean appVisible = false;
    public static boolean darkTheme;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26. This channel shows no badge and plays no
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_playback_channel",
                    "Playing Music Channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        
        int color = Color.parseColor("#202124");
    
        // The art is a square of 256 dp, converted to pixels, with the headphone icon scaled to
        // half that size.
        int size = 256;
        
        Bitmap imageView = MediaUtils.drawableToBitmap(ContextCompat.getDrawable(this,
                R.drawable.ic_headphone));
        
        int width = (int) MediaUtils.dpToPx(size);
        int height = (int) MediaUtils.dpToPx(size);
        
        int newWidth = (width / 2);
        int newHeight = (height / 2);
    
        // The icon is scaled without filtering.
        Bitmap image = Bitmap.createScaledBitmap(imageView,
                newWidth, newHeight, false);
        
        Bitmap bmpOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpOverlay);
        canvas.drawColor(color);
        // Subtracting half the icon size from half the canvas size centers the icon. Example:
        // dpToPx(256) = 768 gives a 384 px icon drawn at 384 − 192 = 192, spanning 192 to 576.
        canvas.drawBitmap(image, (newWidth - image.getWidth() / 2),
                (newHeight - image.getHeight() / 2), null);
        
        App.defaultAlbumArt = bmpOverlay;
        
    }
    
    @Override
    public SharedPreferences getPreferences(){
       if(preferences == null)
           preferences = PreferenceManager.getDefaultSharedPreferences(this);
       return preferences;
    }
    
    @Override
    public MediaLibrary getLibrary(){
        if(mediaDatabase == null)
            mediaDatabase = new MediaLibrary(this);
        return mediaDatabase;
    }
    
    @Override
    public CallbackHandler getHandler(){
        if(playerController == null)
            playerController = new CallbackHandler();
        return playerController;
    }
    
    /**
     * Only forwards to the framework.
     */
    @Override
    public void setTheme(int resId) {
        super.setTheme(resId);
    }
}
