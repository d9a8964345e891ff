/*
 * Static helpers for showing media: a random album-art mosaic, album-art and track content URIs,
 * album-art loading, duration text, dp-to-pixel conversion, and tweaks to snackbars, toasts and
 * popup menus. createMosaic loads art for random tracks and tiles the thumbnails into a grid under
 * a gradient, falling back to the app's default art. createMosaicAsync runs it on a new thread and
 * posts the bitmap back through a handler. Sizes come from the system display metrics rather than
 * a particular window.
 */
package app.glide.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.garrilia.mediaplayer.App;
import com.garrilia.mediaplayer.R;

import app.model.tree.Track;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MediaUtils {
    static {
        new Random();
    }

    /**
     * Blocks while it reads art from the content resolver, which is why createMosaicAsync runs it
     * off the calling thread.
     */
    public static Bitmap createMosaic(Context context, List<Track> songs) {
        final int width = (int) MediaUtils.getScreenWidth();
        final int height = (int) MediaUtils.dpToPx(300);

        // Tiles are a quarter of the screen wide and a third of 300 dp high. For example, 1080 px
        // wide at density 2.75 gives 270 by 275 px tiles.
        final int tileWidth = width / 4;
        int rows = 3;
        final int tileHeight = height / 3;

        Random random = new Random();

        // For usual widths, width / tileWidth is 4, so count starts at 12. Because the loop runs
        // while count >= 0, it can collect up to 13 thumbnails.
        int count = width / tileWidth * 3;
        List<Bitmap> images = new ArrayList<>(count);

        // Caps the number of random draws at songs.size(), with repeats allowed, and a track
        // without a folder or art uses up a draw. An empty list breaks at once, before nextInt
        // would get a zero bound.
        int remaining = songs.size();
        while (count >= 0) {
            if (remaining-- <= 0)
                break;

            Track song = songs.get(random.nextInt(songs.size()));

            if (song.folder == null)
                continue;

            Bitmap image = loadAlbumArt(context, song.folder.itemId);
            if (image == null)
                continue;

            images.add(ThumbnailUtils.extractThumbnail(image, tileWidth, tileHeight));
            --count;
        }

        final Drawable gradient = ContextCompat.getDrawable(context, R.drawable.foreground_gradient);

        Bitmap result = null;
        if (!images.isEmpty()) {
            // Rows drop to the image count when there are fewer than 3, and columns = size / rows
            // drops any remainder. For example, 13 images give 3 rows of 4, and 5 images give 3
            // rows of 1.
            if (images.size() < 3)
                rows = images.size();

            int columns = images.size() / rows;

            Bitmap first = images.get(0);
            // Every thumbnail has the first one's size, because each was cut to tileWidth by
            // tileHeight.
            int imageWidth = first.getWidth();
            int imageHeight = first.getHeight();

            result = Bitmap.createBitmap(
                    columns * imageWidth,
                    rows * imageHeight,
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(result);

            float x = 0;
            float y = 0;

            int row = 0;
            int index = 0;
            int column = 0;

            // fill the grid row by row
            while (row != rows) {
                canvas.drawBitmap(images.get(index), x, y, null);

                ++column;
                ++index;

                if (column == columns) {
                    ++row;
                    column = 0;
                }

                // After the last column of the last row, row equals rows and the loop stops, so
                // index never passes rows * columns - 1.
                x = column * imageWidth;
                y = row * imageHeight;
            }

            if (gradient != null) {
                // The gradient is stretched over the whole mosaic.
                gradient.setBounds(0, 0, result.getWidth(), result.getHeight());
                gradient.draw(canvas);
            }
        }

        // When no image was collected, including for an empty track list, the app's default art is
        // returned.
        if (result == null)
            result = App.defaultAlbumArt;

        return result;
    }

    /**
     * Returns null for a null track or one without a folder; otherwise the folder's itemId is used
     * as the album art id.
     */
    public static Uri getAlbumArtUri(Track track) {
        if (track == null)
            return null;

        if (track.folder == null)
            return null;

        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(sArtworkUri, track.folder.itemId);
    }

    /**
     * Sums the duration of each track from offset to the end; an offset at or past the end
     * gives 0.
     */
    public static long sumDurations(int offset, List<Track> songs) {
        long size = 0;

        for (int i = offset; i < songs.size(); ++i) {
            size += songs.get(i).duration;
        }

        return size;
    }

    /**
     * Raises the snackbar, turns its message text white through its first child view, and shows it
     * before returning it, so callers needn't call show.
     */
    public static Snackbar styleSnackbar(Snackbar snackbar) {
        snackbar.getView().setElevation(60);
        snackbar.getView().setTranslationZ(60);
        ((SnackbarContentLayout) ((android.view.ViewGroup) snackbar.getView()).getChildAt(0)).getMessageView().setTextColor(Color.WHITE);
        snackbar.show();
        return snackbar;
    }

    /**
     * The bitmap takes the drawable's intrinsic size. A drawable without one reports -1, which
     * createBitmap rejects.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        drawable.mutate();
            Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
            );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawOverlay(Bitmap source, Drawable overlay) {
        // An immutable bitmap is copied so the canvas can draw on it; a mutable one is drawn on in
        // place and returned.
        if (!source.isMutable()) {
            source = source.copy(source.getConfig(), true);
        }

        Canvas canvas = new Canvas(source);

        overlay.setBounds(0, 0, source.getWidth(), source.getHeight());
        overlay.draw(canvas);

        return source;
    }

    /**
     * Reaches the popup's private helper by reflection to force icons on. Any reflection failure
     * is ignored, and the icons then keep their default visibility.
     */
    public static void forceShowMenuIcons(PopupMenu menu) {
        try {
            Field field = menu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(menu);

            if (menuPopupHelper == null)
                return;

            menuPopupHelper
                .getClass()
                .getDeclaredMethod("setForceShowIcon", boolean.class)
                .invoke(menuPopupHelper, true);
        } catch (InvocationTargetException|NoSuchMethodException|IllegalAccessException|NoSuchFieldException ignored) {}
    }

    /**
     * Turns milliseconds into m:ss under an hour and h:mm:ss otherwise, dropping partial seconds.
     * For example, 125000 gives 2:05 and 3725000 gives 1:02:05.
     */
    public static String formatDuration(long duration) {
        long seconds = duration / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;

        if (minutes < 60) {
            return String.format(
                Locale.getDefault(),
                "%01d:%02d",
                minutes, seconds
            );
        } else {
            long hours = minutes / 60;
            minutes = minutes % 60;
            return String.format(
                Locale.getDefault(),
                "%d:%02d:%02d",
                hours, minutes, seconds
            );
        }
    }

    public static void createMosaicAsync(
        final Context context,
            final List<Track> songs,
            final ResultCallback<Bitmap> callback
    ) {
        // Builds the mosaic on a new thread, then posts the result through a handler from
        // app.core.util.MediaUtils, so callback runs on that handler's thread.
        new Thread(() -> {
            final Bitmap album = MediaUtils.createMosaic(
                context,
                    songs
            );

            app.core.util.MediaUtils.createHandler(context).post(
                () -> callback.accept(album)
            );
        }).start();
    }

    /**
     * id is an album id; createMosaic passes the track folder's itemId.
     */
    public static Bitmap loadAlbumArt(Context context, long id) {
        Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

        Uri uri = ContentUris.withAppendedId(sArtworkUri, id);

        Bitmap bitmap;
        // Missing art throws FileNotFoundException and yields null; decodeStream also returns
        // null for undecodable data. The stream is closed once decoded.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    public static float getScreenWidth() {
        // The full display width in pixels from the system resources, not the app window's width.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static Uri getMediaUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Each id must exist in menu, since findItem returns null for a missing id and setVisible
     * would then throw.
     */
    public static void hideMenuItems(int[] ids, Menu menu) {
        for (int id : ids)
            menu.findItem(id).setVisible(false);
    }

    public static boolean isSingleZero(int[] ids) {
        // True only for an array holding exactly one zero; an empty array gives false.
        return ids.length == 1 && ids[0] == 0;
    }

    public static float dpToPx(int dp) {
        // Uses the system display density, so 50 dp at density 3 is 150 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static Toast padToast(Toast toast) {
        View view = toast.getView();
        // Pads 50 dp left and right and 6 dp top and bottom; the toast is returned without being
        // shown.
        int paddingX = (int) MediaUtils.dpToPx(50);
        int paddingY = (int) MediaUtils.dpToPx(6);
        view.setPadding(paddingX, paddingY, paddingX, paddingY);
        return toast;
    }
}
