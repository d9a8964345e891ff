package app.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import app.glide.key.MediaLibrary;
import app.glide.util.AppModule;
import app.glide.util.CallbackHandler;
import app.glide.util.LongExtractor;

/**
 * The app's shared helpers: the library, preferences and main-looper handler come from the
 * application (one instance each), and lookups by id through a LongExtractor.
 */
public final class MediaUtils {
    private MediaUtils() {
    }

    public static MediaLibrary getLibrary(Context context) {
        return ((AppModule) context.getApplicationContext()).getLibrary();
    }

    public static SharedPreferences getPreferences(Context context) {
        return ((AppModule) context.getApplicationContext()).getPreferences();
    }

    public static CallbackHandler createHandler(Context context) {
        return ((AppModule) context.getApplicationContext()).getHandler();
    }

    /**
     * The first element whose key is id, or null.
     */
    public static <T> T findById(List<T> list, long id, LongExtractor<? super T> extractor) {
        int index = indexOfById(list, id, extractor);
        return index < 0 ? null : list.get(index);
    }

    /**
     * The index of the first element whose key is id, or -1.
     */
    public static <T> int indexOfById(List<T> list, long id, LongExtractor<? super T> extractor) {
        for (int i = 0; i < list.size(); i++) {
            if (extractor.getKey(list.get(i)) == id)
                return i;
        }
        return -1;
    }
}
