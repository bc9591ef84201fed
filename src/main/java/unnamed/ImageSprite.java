package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A drawable that renders a single {@link Image} as a sprite.
 */
public final class ImageSprite extends Drawable {
    private Image image;

    /**
     * The size is the image's own.
     */
    public ImageSprite(Image image) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    @Override
    public final void draw(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }
}
