/*
 * Gives access to the app's shared CallbackHandler, MediaLibrary and SharedPreferences.
 */
package app.glide.util;

import android.content.SharedPreferences;

import app.glide.key.MediaLibrary;

public interface AppModule {
    CallbackHandler getHandler();

    MediaLibrary getLibrary();

    SharedPreferences getPreferences();
}
