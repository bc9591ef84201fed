/*
 * Splits text at newline characters and then wraps each paragraph to a pixel width. Two copies of
 * the same algorithm exist, one measuring with a system Font and one with a BinImageFont. A first
 * guess of characters per line comes from measuring runs of dashes, and each line then grows or
 * shrinks from that guess by real measurement. Lines break at spaces unless breakWords is set, and
 * a word with no space before the limit is kept whole even if it overflows. Empty paragraphs
 * become empty lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits text into lines that fit a given pixel width.
 */
public final class TextWrapper {
    private TextWrapper() {
    }

    /**
     * Wraps at spaces only, never inside a word unless it lacks any space.
     */
    public final static String[] wrapText(String str, Font font, int width) {
        return wrapText(str, font, width, false);
    }

    public final static String[] wrapText(String str, BinImageFont font, int width) {
        return wrapText(str, font, width, false);
    }

    public final static String[] wrapText(String text, BinImageFont font, int width, boolean breakWords) {
        String[] result = null;
        // charsPerLine is never reset, so each line starts from the count the previous line ended
        // with, across paragraphs too.
        int charsPerLine = measureCharsFor(font, width);
        String[] paragraphs = splitLines(text);
        Vector lines = new Vector();
        for (int p = 0; p < paragraphs.length; p++) {
            String line = paragraphs[p];
            boolean feedLine = false;
            int cursor = 0;
            int length;
            // An empty paragraph adds one empty line and skips the wrapping loop.
            if ((length = line.length()) > 0) ;
            else {
                lines.addElement("");
                feedLine = true;
            }
            while (!feedLine && cursor < length) {
                // Clamps the guess so the substring never runs past the paragraph end.
                if (cursor + charsPerLine > length) {
                    charsPerLine = length - cursor;
                }
                String slice = line.substring(cursor, cursor + charsPerLine);
                // Grows the slice while it is more than 1 px short of width, then shrinks it until
                // it is strictly under width or down to one glyph, so the cursor always moves.
                while (font.stringWidth(slice) < width - 1 && cursor + charsPerLine < length) {
                    slice = line.substring(cursor, cursor + ++charsPerLine);
                }
                while (charsPerLine > 1 && font.stringWidth(slice) >= width) {
                    slice = line.substring(cursor, cursor + --charsPerLine);
                }
                // More text remains after this slice, so a break point must be chosen.
                if (cursor + charsPerLine < length) {
                    // The slice ends just before a space, so the line ends there and that space is
                    // dropped.
                    if (line.charAt(cursor + charsPerLine) == ' ') {
                        cursor = cursor + charsPerLine + 1;
                    } else if (breakWords) {
                        cursor = cursor + charsPerLine;
                    } else {
                        int breakIndex = slice.lastIndexOf(' ');
                        // A space only at index 0, or none at all, counts as no usable break. For
                        // example, the slice "abc de" has its last space at 3, so the line is
                        // "abc" and the cursor moves past that space.
                        if (breakIndex < 1) {
                            // With no space inside the slice the line runs on to the next space,
                            // or to the paragraph end if there is none.
                            if ((breakIndex = line.indexOf(' ', cursor + charsPerLine)) == -1) {
                                slice = line.substring(cursor, length);
                                feedLine = true;
                            } else {
                                slice = line.substring(cursor, breakIndex);
                                cursor = breakIndex + 1;
                            }
                        } else {
                            slice = line.substring(cursor, cursor + breakIndex);
                            cursor = cursor + breakIndex + 1;
                        }
                    }
                } else {
                    feedLine = true;
                }
                lines.addElement(slice);
            }
        }
        int lineCount;
        // Every paragraph adds at least one line, so any text gives at least one entry.
        if ((lineCount = lines.size()) > 0) {
            result = new String[lineCount];
            for (int i = 0; i < lineCount; i++) {
                result[i] = (String) lines.elementAt(i);
            }
        }
        return result;
    }

    /**
     * Same algorithm as the BinImageFont version, measuring with a system Font.
     */
    public final static String[] wrapText(String text, Font font, int width, boolean breakWords) {
        String[] result = null;
        int charsPerLine = measureCharsForFont(font, width);
        String[] paragraphs = splitLines(text);
        Vector lines = new Vector();
        for (int p = 0; p < paragraphs.length; p++) {
            String line = paragraphs[p];
            boolean feedLine = false;
            int cursor = 0;
            int length;
            if ((length = line.length()) > 0) ;
            else {
                lines.addElement("");
                feedLine = true;
            }
            while (!feedLine && cursor < length) {
                if (cursor + charsPerLine > length) {
                    charsPerLine = length - cursor;
                }
                String slice = line.substring(cursor, cursor + charsPerLine);
                while (font.stringWidth(slice) < width - 1 && cursor + charsPerLine < length) {
                    slice = line.substring(cursor, cursor + ++charsPerLine);
                }
                while (charsPerLine > 1 && font.stringWidth(slice) >= width) {
                    slice = line.substring(cursor, cursor + --charsPerLine);
                }
                if (cursor + charsPerLine < length) {
                    if (line.charAt(cursor + charsPerLine) == ' ') {
                        cursor = cursor + charsPerLine + 1;
                    } else if (breakWords) {
                        cursor = cursor + charsPerLine;
                    } else {
                        int breakIndex = slice.lastIndexOf(' ');
                        if (breakIndex < 1) {
                            if ((breakIndex = line.indexOf(' ', cursor + charsPerLine)) == -1) {
                                slice = line.substring(cursor, length);
                                feedLine = true;
                            } else {
                                slice = line.substring(cursor, breakIndex);
                                cursor = breakIndex + 1;
                            }
                        } else {
                            slice = line.substring(cursor, cursor + breakIndex);
                            cursor = cursor + breakIndex + 1;
                        }
                    }
                } else {
                    feedLine = true;
                }
                lines.addElement(slice);
            }
        }
        int lineCount;
        if ((lineCount = lines.size()) > 0) {
            result = new String[lineCount];
            for (int i = 0; i < lineCount; i++) {
                result[i] = (String) lines.elementAt(i);
            }
        }
        return result;
    }

    /**
     * count always equals the probe's length. With 6 px dashes and width 40, probes of 2 to 6
     * dashes (12 to 36 px) fit, and 7 dashes (42 px) stop the loop with count 7, so 6 is returned.
     * A width no wider than two dashes returns 1.
     */
    private final static int measureCharsFor(BinImageFont font, int width) {
        int count = 2;
        String probe;
        for (probe = "--"; font.stringWidth(probe) < width; probe = new StringBuffer().append(probe).append('-').toString()) {
            ++count;
        }
        return count - 1;
    }

    private final static int measureCharsForFont(Font font, int width) {
        int count = 2;
        String probe;
        for (probe = "--"; font.stringWidth(probe) < width; probe = new StringBuffer().append(probe).append('-').toString()) {
            ++count;
        }
        return count - 1;
    }

    /**
     * n newline characters give n+1 entries, so a trailing newline yields a final empty line.
     * Carriage returns are left in the text.
     */
    private final static String[] splitLines(String text) {
        Vector lines = new Vector();
        int start = 0;
        int end = text.indexOf('\n');
        while (end >= 0) {
            String line;
            if ((line = text.substring(start, end)) == null) {
                line = "";
            }
            lines.addElement(line);
            end = text.indexOf('\n', start = end + 1);
        }
        lines.addElement(text.substring(start, text.length()));
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }
}
