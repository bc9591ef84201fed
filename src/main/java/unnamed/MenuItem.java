/*
 * MenuItem is a text sprite of several lines that works with either an LCDUI Font or a
 * BinImageFont. Both constructors size it the same way: height is the font height times the number
 * of lines, and width is the widest line. draw stacks the lines one font height apart starting at
 * y. Null lines leave the superclass size and draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuItem extends TextSprite
{
    public String[] lines;

    public MenuItem(String[] lines, Font f, int color)
    {
        super(f, color);

        this.lines = lines;
        if (this.lines != null)
        {
            // Three lines in a font 12 high give a height of 36.
            this.height = f.getHeight() * this.lines.length;

            for (int i = 0; i < this.lines.length; i++)
            {
                int w = f.stringWidth(this.lines[i]);
                if (w > this.width) this.width = w;
            }
        }
    }

    public MenuItem(String[] lines, BinImageFont f, int color)
    {
        super(f, color);

        this.lines = lines;
        if (this.lines != null)
        {
            this.height = f.getHeight() * this.lines.length;

            for (int i = 0; i < this.lines.length; i++)
            {
                int w = f.stringWidth(this.lines[i]);
                if (w > this.width) this.width = w;
            }
        }
    }

    public final void draw(Graphics g, int x, int y, int anchor)
    {
        if (this.lines != null)
        {
            // The colour is applied only for an LCDUI Font; the image font draws with its own
            // images.
            if (this.font instanceof Font)
            {
                g.setFont((Font)this.font);
                g.setColor(this.color);

                // The anchor is applied to each line separately, so centring aligns every line on
                // its own x and y.
                for (int i = 0, ty = y, h = ((Font)this.font).getHeight(); i < this.lines.length; i++, ty += h)
                    g.drawString(this.lines[i], x, ty, anchor);
            }
            else if (this.font instanceof BinImageFont)
            {
                for (int i = 0, ty = y, h = ((BinImageFont)this.font).getHeight(); i < this.lines.length; i++, ty += h)
                    ((BinImageFont)this.font).drawString(g, this.lines[i], x, ty, anchor);
            }
        }
    }    
}
