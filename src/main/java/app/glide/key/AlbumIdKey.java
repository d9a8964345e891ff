/*
 * Reads an Album's itemId as a long key through one shared instance; getKey casts, so other item
 * types throw ClassCastException.
 */
package app.glide.key;

import app.glide.util.LongExtractor;
import app.model.tree.Album;

public final class AlbumIdKey implements LongExtractor
{
	// region SINGLETON
	
	public static final AlbumIdKey INSTANCE = new AlbumIdKey();
	
	private AlbumIdKey() {}
	
	// endregion
	
	// region LongExtractor
	
	@Override
	public final long getKey(Object item)
	{
		return ( ( Album ) item ).itemId;
	}
	
	// endregion
}
