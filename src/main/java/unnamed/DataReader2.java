package unnamed;

/**
 * The hero sheet in /gfx/hero.bin: key n is image n + 1.
 */
public final class DataReader2 extends SheetConfig
{
	public DataReader2()
	{
		super( "/gfx/hero.bin", 107, 1 );
	}
}
