/*
 * Base tree node keyed by itemId; setName reports whether the name actually changed and ignores
 * null.
 */
package app.model.tree;

public class Item
{
	// region TREE
	
	public long itemId;
	public String name;
	
	public Item(long id ) {
		itemId = id;
	}
	
	public String getName() {
		return name == null ? "" : name;
	}
	
	public boolean setName(String name )
	{
		if (  name != null &&!name.equals(this.name ))
		{
			this.name = name;
			return true;
		}
		return false;
	}
	
	// endregion
	
	//region SELECTION
	
	public boolean selected;

	//endregion
	
	// region OBJECT OVERRIDE
	
	@Override
	public final int hashCode()
	{
		// Folds the long into an int: itemId 4294967297 XORs with 1 to give 4294967296, which
		// casts to 0.
		return ( int ) ( itemId ^ ( itemId >>> 32 ) );
	}
	
	@Override
	public String toString() {
		return itemId + " " + getName();
	}
	
	// endregion
}
