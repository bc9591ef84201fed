package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlankSprite
extends Drawable {

	/**
	 * Holds a size only; drawing is a no-op, useful as an invisible placeholder.
	 */
	public BlankSprite(final int width, final int height) {
		this.width = width;
		this.height = height;

		return;
	}

	public final void draw(
		final Graphics graphics,
		final int x,
		final int y,
		final int anchor
	) {
	}

}
