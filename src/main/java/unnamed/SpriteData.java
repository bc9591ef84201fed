package unnamed;

/**
 * The enemy sheet in /gfx/enemy.bin, keys 0 to 37 for the enemies and 38, 39 for the grenade and its blast: key n is image n + 1, all with palette 0.
 */
public final class SpriteData extends IndexedImageLoader
{
	public final short getCount()
	{
		return 40;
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
		return "/gfx/enemy.bin";
	}
}
