package app.mediaplayer.model;

import app.model.tree.Folder;
import app.glide.util.LongExtractor;

public final class ArtistIdExtractor implements LongExtractor{

    public static final ArtistIdExtractor INSTANCE = new ArtistIdExtractor();

    private ArtistIdExtractor(){}

    @Override
    public long getId(Object object) {

        // Accepts only Folder instances; any other object throws ClassCastException.
        return ((Folder) object).itemId;
    }

}
