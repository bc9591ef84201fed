package unnamed;

/**
 * The hero sheet in /gfx/hero.bin: key n is image n + 1.
 */
public final class HeroSheet extends SheetConfig
{
	public HeroSheet()
	{
		// 107 keys, 0 to 106, reading images 1 to 107.
		super( "/gfx/hero.bin", 107, 1 );
	}
}
