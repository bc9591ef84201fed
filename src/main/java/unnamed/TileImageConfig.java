package unnamed;

/**
 * The tile images in /gfx/tiles.bin: tile id n is image n.
 */
public final class TileImageConfig extends SheetConfig
{
	public TileImageConfig()
	{
		// first is 0, so tile ids 0 to 197 are the same image ids.
		super( "/gfx/tiles.bin", 198, 0 );
	}
}
