/*
 * Returns an Album's itemId as the long key through the single shared INSTANCE; an argument of any
 * other type throws ClassCastException.
 */
package app.mediaplayer.model;

import app.model.tree.Album;
import app.glide.util.LongExtractor;

public final class ArtistIdExtractor implements LongExtractor{

    public static final ArtistIdExtractor INSTANCE = new ArtistIdExtractor();

    private ArtistIdExtractor(){}

    @Override
    public long getKey(Object object) {

        return ((Album) object).itemId;
    }

}
