/*
 * Computes the CRC-32 used by PNG chunks: init fills a 256-entry table once, and computeCrc folds
 * each byte through it.
 */
package unnamed;

/**
 * CRC-32 as PNG chunks use it (polynomial 0xEDB88320), with the table built once by init.
 */
public final class Crc32
{
    private static int[] table = null;

    public static final void init()
    {
        if (table != null)
        {
            return;
        }
        table = new int[256];
        for (int n = 0; n < 256; n++)
        {
            int c = n;
            for (int k = 0; k < 8; k++)
            {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            table[n] = c;
        }
    }

    public static final int computeCrc(byte[] data, int offset, int length)
    {
        init();
        // Starts from all ones and inverts at the end; the & 0xff on the index drops the sign
        // extension of data[i].
        int c = 0xFFFFFFFF;
        for (int i = offset; i < offset + length; i++)
        {
            c = table[(c ^ data[i]) & 0xff] ^ (c >>> 8);
        }
        return c ^ 0xFFFFFFFF;
    }
}
