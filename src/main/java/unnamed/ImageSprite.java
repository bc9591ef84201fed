package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A drawable that renders a single {@link Image} as a sprite.
 */
public final class ImageSprite extends Drawable {
    /**
     * Assigned from elsewhere. Drawing while it is still null fails inside drawImage.
     */
    private Image image;

    @Override
    public final void draw(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }
}
