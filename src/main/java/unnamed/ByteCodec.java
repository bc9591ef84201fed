/*
 * Reads and writes big-endian integers at a given offset in a byte array, with no checks beyond
 * Java's own array indexing. Readers mask each byte to 0..255 before shifting. Writers store the
 * high byte first and drop any bits above the field width.
 */
package unnamed;

// Byte array helpers for reading and writing big-endian numeric values
public final class ByteCodec
{
    public static final int readUnsignedByte(byte[] stream, int position)
    {
        return stream[position] & 0xff;
    }

    public static final int readUnsignedShort(byte[] stream, int position)
    {
        return (stream[position + 0] & 0xff) << 8
                | (stream[position + 1] & 0xff);
    }

    public static final int readInt(byte[] stream, int position)
    {
        return (stream[position + 0] & 0xff) << 24
                | (stream[position + 1] & 0xff) << 16
                | (stream[position + 2] & 0xff) << 8
                | (stream[position + 3] & 0xff);
    }

    public static final void writeShort(byte[] stream, int position, int value)
    {
        stream[position] = (byte) (value >> 8);
        stream[position + 1] = (byte) (value);
    }

    /**
     * Only the low 24 bits are stored. For 0x01234567 the bytes written are 0x23, 0x45 and 0x67.
     */
    public static final void writeInt24(byte[] stream, int position, int value)
    {
        stream[position] = (byte) (value >> 16);
        stream[position + 1] = (byte) (value >> 8);
        stream[position + 2] = (byte) (value);
    }

    public static final void writeInt(byte[] stream, int position, int value)
    {
        stream[position] = (byte) (value >> 24);
        stream[position + 1] = (byte) (value >> 16);
        stream[position + 2] = (byte) (value >> 8);
        stream[position + 3] = (byte) (value);
    }
}
