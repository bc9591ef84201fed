/*
 * Adds no members and only inherits what UiConstants offers.
 */
package unnamed;

public class DefaultScreen extends UiConstants
{
}
