package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlankSprite
extends Drawable {

	/**
	 * Holds a position only; drawing is a no-op, useful as an invisible placeholder.
	 */
	public BlankSprite(final int anchorX, final int anchorY) {
		this.width = anchorX;
		this.height = anchorY;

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
