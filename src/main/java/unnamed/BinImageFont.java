/*
 * Caches loaded bitmap fonts by id and keeps one selected font for drawing and measuring text.
 * loadFont fetches each font once, using the path and space width the subclass gives for that id,
 * and setFont then makes a cached font current. While no font is selected, drawing logs and draws
 * nothing, and the metric calls log and return 0.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public abstract class BinImageFont {

	private Hashtable fontList = new Hashtable();

	private BinFont currentFont = null;

	/**
	 * Starts at 0 with no font, so setFont(0) still goes through the lookup.
	 */
	public int currentFontId = 0;

	/**
	 * Switching to the font already set returns true without a lookup; an unknown id leaves the
	 * current font unchanged.
	 */
	public final boolean setFont(final int fontId) {

		if (fontId == this.currentFontId && null != this.currentFont) {
			return true;
		}

		BinFont font =
			(BinFont)this.fontList.get(new Integer(fontId));
		if (null == font) {
			return false;
		}
		this.currentFontId = fontId;
		this.currentFont = font;

		return true;
	}

	public abstract String getFontPath(final int fontId);

	public abstract int getFontSpacing(final int fontId);

	public final boolean loadFont(final int fontId) {

		// A font already cached returns true without asking the subclass for its spacing again.
		if (null != this.fontList.get(new Integer(fontId))) {
			return true;
		}

		BinFont font = BinImageLoader.loadFont(this.getFontPath(fontId));
		if (null == font) {
			return false;
		}
		// The subclass decides the space width for each id.
		font.spaceWidth = this.getFontSpacing(fontId);

		this.fontList.put(new Integer(fontId), font);

		return true;
	}

	public final void drawString(
		final Graphics gfx,
		final String text,
		final int x,
		final int y,
		final int anchor
	) {
		// A null current font throws here; the catch turns that into a log line and nothing is
		// drawn.
		try {
			this.currentFont.drawString(gfx, text, x, y, anchor);
		}
		catch (final Exception ex) {
			Logger.log("BinImageFont::drawString - NO current font set!");
		}
		return;
	}

	public final int getHeight() {
		try {
			return this.currentFont.lineHeight;
		}
		catch (Exception ex) {
			Logger.log("BinImageFont::getHeight - NO current font set!");
		}
		return 0;
	}

	public final int stringWidth(final String string) {
		try {
			return this.currentFont.measure(string);
		}
		catch (Exception ex) {
			Logger.log("BinImageFont::stringWidth - NO current font set!");
		}
		return 0;
	}

}
