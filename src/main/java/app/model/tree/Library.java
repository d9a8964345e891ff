/*
 * Library node whose track list rejects duplicates by id, because addTrack's contains check uses
 * Track.equals, which compares only itemId.
 */
package app.model.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Library extends Item
{
	// region ITEM
	
	public Library(long id ) {
		super( id );
	}
	
	// endregion
	
	// region TREE
	
	public final List<Track> tracks = new ArrayList<>();
	
	public boolean addTrack(Track item )
	{
		if( tracks.contains( item ) ) {
			return false;
		}
		return tracks.add( item );
	}
	
	public boolean removeById(long itemId )
	{
		for(Track track : tracks)
		{
			if( track.itemId == itemId) {
				// Removes the first track with this id and returns at once, so the list is never
				// changed while the loop is still iterating.
				return tracks.remove(track);
			}
		}
		return false;
	}
	
	public List<Track> getTracks() {
		return Collections.unmodifiableList( tracks );
	}
	
	// endregion
	
	// region OBJECT OVERRIDE
	
	@Override
	public final boolean equals(Object o )
	{
		return o instanceof Library && itemId == ( ( Library ) o ).itemId;
	}
	
	// endregion
}
