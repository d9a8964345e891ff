/*
 * Playlist node with an ordered track list, exposed read-only through getTracks; equality compares
 * only itemId, matching Item's id-based hashCode.
 */
package app.model.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Playlist extends Item
{
	// region ITEM
	
	public Playlist(long id ) {
		super( id );
	}
	// endregion
	
	// region TREE
	
	public final List<Track> tracks = new ArrayList<>();
	
	public List<Track> getTracks() {
		return Collections.unmodifiableList( tracks );
	}
	
	// endregion
	
	// region OBJECT OVERRIDE
	
	@Override
	public final boolean equals(Object o )
	{
		return o instanceof Playlist && itemId == ( ( Playlist ) o ).itemId;
	}
	
	// endregion
}
