/*
 * Reads a Folder's itemId as a long key through one shared instance; getKey casts, so other item
 * types throw ClassCastException.
 */
package app.glide.key;

import app.glide.util.LongExtractor;
import app.model.tree.Folder;

public final class FolderIdKey implements LongExtractor
{
	// region SINGLETON
	
	public static final FolderIdKey INSTANCE = new FolderIdKey();
	
	private FolderIdKey() {}
	
	// endregion
	
	// region LongExtractor
	
	@Override
	public final long getKey(Object item)
	{
		return ( ( Folder ) item ).itemId;
	}
	
	// endregion
}
