package unnamed;

/**
 * The enemy sheet in /gfx/enemy.bin, keys 0 to 37 for the enemies and 38, 39 for the grenade and its blast: key n is image n + 1.
 */
public final class SpriteData extends SheetConfig
{
	public SpriteData()
	{
		// 40 keys, 0 to 39, reading images 1 to 40.
		super( "/gfx/enemy.bin", 40, 1 );
	}
}
