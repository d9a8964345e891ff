/*
 * Album node holding an ordered list of tracks; getTracks gives a read-only view of the public
 * list, and two Albums are equal only when their itemIds match.
 */
package app.model.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Album extends Item
{
	// region ITEM
	
	public Album(long id ) {
		super( id );
		new ArrayList<>();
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
		return o instanceof Album && itemId == ( ( Album ) o ).itemId;
	}
	
	// endregion
}
