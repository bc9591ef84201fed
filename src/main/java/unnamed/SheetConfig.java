package unnamed;

/**
 * A sheet read from one file, where key n is image n + first, all with palette 0 and no transform.
 */
public abstract class SheetConfig extends IndexedImageLoader
{
	private final String source;
	private final short count;
	private final int first;

	public SheetConfig( String source, int count, int first )
	{
		this.source = source;
		// count is stored as a short, so values above 32767 would wrap.
		this.count = (short)count;
		this.first = first;
	}

	public final short getCount()
	{
		return count;
	}

	public final short getImageId( short index )
	{
		// Example: first 1 and index 5 give image 6; the sum is cast to short.
		return (short)( index + first );
	}

	public final short getTransform( short index )
	{
		return 0;
	}

	public final short getPaletteId( short index )
	{
		return 0;
	}

	public final String getImageName( short index )
	{
		return null;
	}

	public final String getSourceName()
	{
		return source;
	}
}
