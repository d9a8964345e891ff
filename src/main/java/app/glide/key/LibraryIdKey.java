/*
 * Reads a Library's itemId as a long key through one shared instance; getKey casts, so other item
 * types throw ClassCastException.
 */
package app.glide.key;

import app.glide.util.LongExtractor;
import app.model.tree.Library;

public final class LibraryIdKey implements LongExtractor
{
	// region SINGLETON
	
	public static final LibraryIdKey INSTANCE = new LibraryIdKey();
	
	private LibraryIdKey() {}
	
	// endregion
	
	// region LongExtractor
	
	@Override
	public final long getKey(Object item)
	{
		return ( ( Library ) item ).itemId;
	}
	
	// endregion
}
