/*
 * Reads a Playlist's itemId as a long key through one shared instance; getKey casts, so other item
 * types throw ClassCastException.
 */
package app.glide.key;

import app.glide.util.LongExtractor;
import app.model.tree.Playlist;

public final class PlaylistIdKey implements LongExtractor
{
	// region SINGLETON
	
	public static final PlaylistIdKey INSTANCE = new PlaylistIdKey();
	
	private PlaylistIdKey() {}
	
	// endregion
	
	// region LongExtractor
	
	@Override
	public final long getKey(Object item)
	{
		return ( ( Playlist ) item ).itemId;
	}
	
	// endregion
}
