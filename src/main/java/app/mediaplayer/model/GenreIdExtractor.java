/*
 * Returns a Playlist's itemId as the long key through the single shared INSTANCE; an argument of
 * any other type throws ClassCastException.
 */
package app.mediaplayer.model;

import app.model.tree.Playlist;
import app.glide.util.LongExtractor;

public final class GenreIdExtractor implements LongExtractor{

    public static final GenreIdExtractor INSTANCE = new GenreIdExtractor();

    private GenreIdExtractor(){}

    @Override
    public long getKey(Object object) {

        return ((Playlist) object).itemId;
    }

}
