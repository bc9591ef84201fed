package unnamed;

/**
 * The hero sheet in /gfx/hero.bin: key n is image n + 1, all with palette 0.
 */
public final class DataReader2 extends IndexedImageLoader
{
	public final short getCount()
	{
		return 107;
	}

	public final short getOffsetX( short index )
	{
		return (short)( index + 1 );
	}

	public final short getOffsetY( short index )
	{
		return 0;
	}

	public final short getAdvance( short index )
	{
		return 0;
	}

	public final String getImageName( short index )
	{
		return null;
	}

	public final String getSourceName()
	{
		return "/gfx/hero.bin";
	}
}
