/*
 * Supplies IndexedImageLoader with the splash layout. Entries 0 and 1 both draw image 1 and entry
 * 2 draws image 2; none is transformed or named.
 */
package unnamed;

/**
 * Describes 3 splash entries read from /splash.bin. Only entry 1 has a palette other than 0: palette 64.
 */
public final class SplashConfig extends IndexedImageLoader
{
	public final short getCount()
	{
		return 3;
	}

	public final short getImageId( short index )
	{
		switch( index )
		{
			case 0: return 1;
			case 1: return 1;
			case 2: return 2;
			default: return -1;
		}
	}

	public final short getTransform( short index )
	{
		return 0;
	}

	public final short getPaletteId( short index )
	{
		switch( index )
		{
			// Entry 1 reuses image 1 under palette 64, a second look of the same picture.
			case 1: return 64;
			default: return 0;
		}
	}

	public final String getImageName( short index )
	{
		switch( index )
		{
			case 0: return null;
			case 1: return null;
			case 2: return null;
			default: return null;
		}
	}

	public final String getSourceName()
	{
		return "/splash.bin";
	}
}
