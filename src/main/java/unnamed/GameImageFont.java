/*
 * Gives resource paths for font ids 1 and 2, null for any other id, and a space width of 5 for
 * every id.
 */
package unnamed;

public final class GameImageFont extends BinImageFont {

	public final String getFontPath(final int fontId) {
		switch (fontId) {
			case 1: return "/font.bin";
			case 2: return "/num.bin";
		}

		return null;
	}

	public final int getFontSpacing(final int fontId) {
		return 5;
	}

}
