package unnamed;

/**
 * The tile images in /gfx/tiles.bin: tile id n is image n, all with palette 0.
 */
public final class TileImageConfig extends IndexedImageLoader
{
	public final short getCount()
	{
		return 198;
	}

	public final short getOffsetX( short index )
	{
		return (short)( index );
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
		return "/gfx/tiles.bin";
	}
}
