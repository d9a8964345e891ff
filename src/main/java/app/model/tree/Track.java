package app.model.tree;

public class Track extends Item
{
	// region ITEM
	
	public Track(long id, String name, int duration ) {
		super( id );
		this.name = name;
		this.duration = duration;
	}
	
	// endregion
	
	// region TREE
	
	public final int duration;
	
	public Album album;
	public Folder folder;
	public Playlist playlist;
	
	// endregion
	
	// region PROPERTIES
	
	public String path;
	public long dateModified;
	
	public int year;
	public int trackNumber;
	
	// endregion
	
	// region OBJECT OVERRIDE
	
	@Override
	public final boolean equals(Object o )
	{
		// Equal when both are Tracks with the same itemId; duration, name and other fields are
		// ignored.
		return o instanceof Track && itemId == ( ( Track ) o ).itemId;
	}
	
	// endregion
}
