/*
 * Parallel static tables for three sound effects and two music tracks. Index i of each paths,
 * types and enabled table describes the same asset, and each type comes from
 * SoundPlayer.formatIndex applied to the file extension.
 */
package unnamed;

public class AudioAssets extends DefaultScreen
{
	public static final String[] soundPaths =
	{
		"/media/pist.wav",
		"/media/gun.wav",
		"/media/granata.wav"
	};

	public static final int[] soundTypes =
	{
		SoundPlayer.formatIndex( "wav" ),
		SoundPlayer.formatIndex( "wav" ),
		SoundPlayer.formatIndex( "wav" )
	};

	public static final boolean[] soundEnabled =
	{
		true,
		true,
		true
	};

	public static final String[] musicPaths =
	{
		"/media/menu.mid",
		"/media/game.mid"
	};

	public static final int[] musicTypes =
	{
		SoundPlayer.formatIndex( "mid" ),
		SoundPlayer.formatIndex( "mid" )
	};

	public static final boolean[] musicEnabled =
	{
		true,
		true
	};
}
