/*
 * Reads a whole UTF-8 resource into memory and splits it on '\n' into the static strings array, so
 * line n becomes strings[n].
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The game's texts: a UTF-8 file, one string a line, line n for index n.
 */
public final class Strings
{
    public static String[] strings = null;

    public static final void loadStrings(String path) throws Exception
    {
        InputStream in = path.getClass().getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read())
        {
            bytes.write(b);
        }
        in.close();
        String text = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        // Every line is kept, the last one included: "a\nb\n" gives "a", "b" and an empty third
        // string, and a '\r' before a '\n' stays in its line.
        for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start))
        {
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        lines.addElement(text.substring(start));
        strings = new String[lines.size()];
        lines.copyInto(strings);
    }
}
