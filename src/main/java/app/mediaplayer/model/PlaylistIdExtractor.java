/*
 * Returns a Library's itemId as the long key through the single shared INSTANCE; an argument of
 * any other type throws ClassCastException.
 */
package app.mediaplayer.model;

import app.model.tree.Library;
import app.glide.util.LongExtractor;

public final class PlaylistIdExtractor implements LongExtractor{

    public static final PlaylistIdExtractor INSTANCE = new PlaylistIdExtractor();

    private PlaylistIdExtractor(){}

    @Override
    public long getKey(Object object) {
        return ((Library) object).itemId;
    }

}
