/*
 * Wraps an image with a draw offset and a logical width and height. draw turns an anchor into a
 * top-left position using the logical size, then adds the offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

	private Image image = null;

	public short offsetX = 0;

	public short offsetY = 0;

	public short width = 0;

	public short height = 0;

	public Sprite(final Image image, final short px, final short py, final short width, final short height) {
		this.offsetX = px;
		this.offsetY = py;
		this.width = width;
		this.height = height;

		this.image = image;

		return;
	}

	public final short getWidth() {
		// Returns the image's own size, which can differ from the width and height fields that
		// draw uses.
		return (short)this.image.getWidth();
	}

	public final short getHeight() {
		return (short)this.image.getHeight();
	}

	public final void draw(final Graphics g, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			// With width 40, height 20 and HCENTER | VCENTER at 120, 160, the top-left becomes
			// 100, 150 before the offset is added.
			x -= this.width >> 1;
		}
		else if ((anchor & Graphics.RIGHT) != 0) {
			x -= this.width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= this.height >> 1;
		}
		else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= this.height;
		}

		g.drawImage(this.image, x + this.offsetX, y + this.offsetY, Graphics.LEFT | Graphics.TOP);

		return;
	}

}
