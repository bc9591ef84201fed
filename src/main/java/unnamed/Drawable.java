package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something a menu or a grid lays out: a size and a draw at an anchor.
 */
public abstract class Drawable
{
    public int width;
    public int height;

    public abstract void draw(Graphics g, int x, int y, int anchor);

    /**
     * True when the rows from y to y + height overlap the band from top to top + h.
     */
    public final boolean isVisible(int y, int top, int h)
    {
        // Both ends are exclusive: an item whose y + height equals top is not visible.
        return y + height > top && y < top + h;
    }
}
