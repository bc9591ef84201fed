package unnamed;

/**
 * The 8 intro sprites in /intro.bin: key n is image n + 1.
 */
public final class SpriteLoader extends SheetConfig
{
	public SpriteLoader()
	{
		// Keys 0 to 7 read images 1 to 8.
		super( "/intro.bin", 8, 1 );
	}
}
