/*
 * Reads a Track's itemId as a long key through one shared instance; getKey casts, so other item
 * types throw ClassCastException.
 */
package app.glide.key;

import app.glide.util.LongExtractor;
import app.model.tree.Track;

public final class TrackIdKey implements LongExtractor
{
	// region SINGLETON
	
	public static final TrackIdKey INSTANCE = new TrackIdKey();
	
	private TrackIdKey() {}
	
	// endregion
	
	// region LongExtractor
	
	@Override
	public final long getKey(Object item)
	{
		return ( ( Track ) item ).itemId;
	}
	
	// endregion
}
