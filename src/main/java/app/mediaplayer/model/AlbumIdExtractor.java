package app.mediaplayer.model;

import app.model.tree.Album;
import app.glide.util.LongExtractor;

public final class AlbumIdExtractor implements LongExtractor{

    public static final AlbumIdExtractor INSTANCE = new AlbumIdExtractor();

    private AlbumIdExtractor(){}

    @Override
    public long getId(Object object) {
        // Accepts only Album instances; any other object throws ClassCastException.
        return ((Album) object).itemId;
    }

}
