/*
 * Returns a Folder's itemId as the long key through the single shared INSTANCE; an argument of any
 * other type throws ClassCastException.
 */
package app.mediaplayer.model;

import app.model.tree.Folder;
import app.glide.util.LongExtractor;

public final class AlbumIdExtractor implements LongExtractor{

    public static final AlbumIdExtractor INSTANCE = new AlbumIdExtractor();

    private AlbumIdExtractor(){}

    @Override
    public long getKey(Object object) {
        return ((Folder) object).itemId;
    }

}
