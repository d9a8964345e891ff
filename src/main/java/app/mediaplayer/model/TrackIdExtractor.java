/*
 * Returns a Track's itemId as the long key through the single shared INSTANCE; an argument of any
 * other type throws ClassCastException.
 */
package app.mediaplayer.model;

import app.model.tree.Track;
import app.glide.util.LongExtractor;

public final class TrackIdExtractor implements LongExtractor{

    public static final TrackIdExtractor INSTANCE = new TrackIdExtractor();

    private TrackIdExtractor(){}

    @Override
    public long getKey(Object object) {
        return ((Track) object).itemId;
    }
}
