/*
 * Tells IndexedImageLoader how to build four images from /gfx/gfx.bin: index i maps to image id i
 * + 1, with no transform, palette 0 and no name. GameMap.loadCommonResources builds its item
 * sprites through it.
 */
package unnamed;

public final class GfxConfig extends IndexedImageLoader
{
	public final short getCount()
	{
		return 4;
	}

	public final short getImageId( short index )
	{
		switch( index )
		{
			case 0: return 1;
			case 1: return 2;
			case 2: return 3;
			case 3: return 4;
			// Indexes outside 0 to 3 return -1.
			default: return -1;
		}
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
		switch( index )
		{
			case 0: return null;
			case 1: return null;
			case 2: return null;
			case 3: return null;
			default: return null;
		}
	}

	public final String getSourceName()
	{
		return "/gfx/gfx.bin";
	}

}
