package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Base drawable for text, backed by either a system {@link Font} or a
 * {@link BinImageFont}. The height is taken from the font.
 */
public abstract class TextSprite extends Drawable {
    /**
     * Holds either a Font or a BinImageFont, so subclasses must check its type before use.
     */
    public Object font;
    public int color;

    /**
     * The item height is taken from the font's line height.
     */
    public TextSprite(Font font, int color) {
        this.font = font;
        this.color = color;
        this.height = font.getHeight();
    }

    public TextSprite(BinImageFont font, int color) {
        this.font = font;
        this.color = color;
        this.height = font.getHeight();
    }
}
