package app.model.tree;

public class Track extends Item
{
	// region ITEM
	
	public Track(long id, String name, int position ) {
		super( id );
		this.name = name;
		this.position = position;
	}
	
	// endregion
	
	// region TREE
	
	public final int position;
	
	public Album album;
	public Folder folder;
	public Playlist playlist;
	
	// endregion
	
	// region PROPERTIES
	
	public String path;
	public long duration;
	
	public int trackNumber;
	public int rating;
	
	// endregion
	
	// region OBJECT OVERRIDE
	
	@Override
	public final boolean equals(Object o )
	{
		// Equal when both are Tracks with the same itemId; position, name and other fields are
		// ignored.
		return o instanceof Track && itemId == ( ( Track ) o ).itemId;
	}
	
	// endregion
}
