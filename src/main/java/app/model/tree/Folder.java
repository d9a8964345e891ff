package app.model.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Folder extends Item
{
	// region ITEM
	
	public Folder(long id ) {
		super( id );
	}
	
	// endregion
	
	// region TREE
	
	public final List<Track> tracks = new ArrayList<>();
	
	// endregion
	
	// region CACHE
	
	public Album album;
	
	public String title;
	
	/**
	 * Read-only live view; changes go through the tracks field and show up here.
	 */
	public List<Track> getTracks() {
		return Collections.unmodifiableList( tracks );
	}
	
	// endregion
	
	// region OBJECT OVERRIDE
	
	@Override
	public final boolean equals(Object o )
	{
		// Equality uses itemId only, consistent with Item.hashCode.
		return o instanceof Folder && itemId == ( ( Folder ) o ).itemId;
	}
	
	// endregion
}
