/*
 * Adds no members and only inherits what AudioAssets offers.
 */
package unnamed;

public final class GameFonts extends AudioAssets
{
}
