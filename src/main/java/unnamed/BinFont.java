package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap-font renderer. A font is built from a character string and a
 * parallel {@link Sprite} array, where each character maps to the sprite at
 * the same index. Rendering and measurement walk the string and consult a
 * {@link Hashtable} of character to sprite for advance metrics and drawing.
 * Whitespace handling is fixed: space, tab, carriage return, and newline each
 * have their own advance rule.
 */
public final class BinFont {
    /**
     * Taken from the first sprite, so images must not be empty.
     */
    public int lineHeight;
    private Hashtable glyphs;
    public int spaceWidth = 0;
    private int letterSpacing = 0;

    /**
     * Builds the font, mapping each character of the string to the sprite at
     * the same index. The line height is taken from the first sprite.
     *
     * @param characters the characters covered by the font
     * @param images one sprite per character, in the same order as characters
     */
    public BinFont(String characters, Sprite[] images) {
        this.glyphs = new Hashtable();
        this.lineHeight = images[0].height;

        int length = characters.length();
        for (int i = 0; i < length; i++) {
            // Characters beyond images.length throw. Extra sprites are ignored, and a repeated
            // character keeps the last sprite given for it.
            Character key = new Character(characters.charAt(i));
            glyphs.put(key, images[i]);
        }
    }

    /**
     * Returns the advance width for a single character. Whitespace is fixed:
     * space uses {@link #spaceWidth}, tab uses {@code spaceWidth << 2} (four
     * spaces), and carriage return/newline have zero advance. Any other
     * character is looked up in the glyph map and uses its sprite width. A
     * missing character logs a warning and falls back to {@link #spaceWidth}.
     *
     * @param ch the character to measure
     * @return the advance width in pixels, not including {@link #letterSpacing}
     */
    public final int charAdvance(char ch) {
        int advance = 0;
        switch (ch) {
            case '\n':
            case '\r':
                break;
            case ' ':
                advance = spaceWidth;
                break;
            case '\t':
                advance = spaceWidth << 2;
                break;
            default:
                try {
                    advance = ((Sprite) glyphs.get(new Character(ch))).width;
                } catch (Exception e) {
                    Logger.log(new StringBuffer().append("BinFont::no image for char[").append(ch).append("] = ").append(e).toString());
                    advance = spaceWidth;
                }
        }
        return advance;
    }

    /**
     * Measures the rendered width of a substring. {@link #letterSpacing} is
     * added after each character and then subtracted once at the end, so the
     * slack after the last glyph does not inflate the total.
     *
     * @param text the string containing the range
     * @param start first character index (inclusive)
     * @param end last character index (exclusive)
     * @return the measured width in pixels
     */
    public final int measureRange(String text, int start, int end) {
        int total = 0;
        for (int i = start; i < end; i++) {
            total = total + charAdvance(text.charAt(i)) + letterSpacing;
        }
        // An empty range returns -letterSpacing, which is 0 with the current spacing.
        return total - letterSpacing;
    }

    /**
     * Convenience overload that measures the entire string.
     *
     * @param text the string to measure
     * @return the measured width in pixels
     */
    public final int measure(String text) {
        return measureRange(text, 0, text.length());
    }

    /**
     * Draws text honoring the anchor. Bottom, vertical-center, right and
     * horizontal-center flags shift the start position by the text metrics.
     * A character without a glyph is drawn as a filled magenta box.
     *
     * @param g the target graphics
     * @param text the string to draw
     * @param x left edge of the text block before anchor adjustment
     * @param y top edge of the text block before anchor adjustment
     * @param anchor a {@link Graphics} anchor flag combination
     */
    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        Character c = null;
        Sprite glyph = null;
        int dw = 0;
        // The text is treated as one line.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight >> 1;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= measure(text);
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= measure(text) >> 1;
        }
        int length = text.length();
        // Set once for the fallback box. A glyph sprite that changes the color would change the
        // box color for the rest of the string.
        g.setColor(0xFF00FF);
        for (int i = 0; i < length; i++) {
            switch (text.charAt(i)) {
                case '\n':
                case '\r':
                    dw = 0;
                    break;
                case ' ':
                    dw = spaceWidth;
                    break;
                case '\t':
                    dw = spaceWidth << 2;
                    break;
                default:
                    try {
                        c = new Character(text.charAt(i));
                        glyph = (Sprite) glyphs.get(c);
                        // TOP|LEFT, because the anchor has already been applied to x and y.
                        glyph.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
                        dw = glyph.width;
                    } catch (Exception e) {
                        g.fillRect(x, y, spaceWidth, lineHeight);
                        dw = spaceWidth;
                    }
            }
            x = x + dw + letterSpacing;
        }
    }
}
