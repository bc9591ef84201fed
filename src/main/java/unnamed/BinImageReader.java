/*
 * Parses one image record from a data stream. The record holds a two-byte cell width, a
 * header-size byte, that many bytes of tagged header sections, and then the pixel bytes, whose
 * count is derived from the record length. Fields the header doesn't set keep the constructor
 * defaults. Region width and height fall back to the cell width and the cell count. Any failure is
 * logged and yields null instead of a reader.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Reads a binary image record, with its optional header, into a byte buffer.
 */
public final class BinImageReader {
    public short cellWidth;
    public short transparentIndex;
    public short clipY;
    public short clipX;
    public short regionHeight;
    public short regionWidth;
    public byte[] data;
    public short cellCount;

    public BinImageReader() {
        this.cellWidth = 0;
        // Stays -1 unless the header carries a section with tag 0.
        this.transparentIndex = -1;
        this.clipY = 0;
        this.clipX = 0;
        this.regionHeight = 0;
        this.regionWidth = 0;
        this.data = null;
        this.cellCount = 0;
    }

    public final static BinImageReader read(DataInputStream stream, int length) {
        BinImageReader reader = null;
        try {
            reader = new BinImageReader();
            byte[] cellWidthBuffer = new byte[2];
            stream.readFully(cellWidthBuffer, 0, 2);
            reader.cellWidth = (short) ByteCodec.readUnsignedShort(cellWidthBuffer, 0);
            byte headerSize;
            // The header size is a signed byte, so zero or a negative value skips header parsing.
            if ((headerSize = stream.readByte()) > 0) {
                byte[] headerBuffer = new byte[headerSize];
                stream.readFully(headerBuffer);
                int offset = 0;
                while (offset < headerSize) {
                    byte section = headerBuffer[offset];
                    offset++;
                    // Each section is a tag byte followed by its payload: tag 0 takes one byte,
                    // and tags 1 and 3 take two shorts each. Any other tag consumes only its tag
                    // byte, and parsing continues with the next byte.
                    switch (section) {
                        case 0:
                            reader.transparentIndex = (short) ByteCodec.readUnsignedByte(headerBuffer, offset);
                            offset++;
                            break;
                        case 1:
                            reader.clipX = (short) ByteCodec.readUnsignedShort(headerBuffer, offset);
                            offset += 2;
                            reader.clipY = (short) ByteCodec.readUnsignedShort(headerBuffer, offset);
                            offset += 2;
                            break;
                        case 3:
                            reader.regionWidth = (short) ByteCodec.readUnsignedShort(headerBuffer, offset);
                            offset += 2;
                            reader.regionHeight = (short) ByteCodec.readUnsignedShort(headerBuffer, offset);
                            offset += 2;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (length <= 0) {
                throw new Exception("BinImage::read - length error!");
            }
            // The record length minus the 2 width bytes, the size byte and the header gives the
            // pixel bytes, divided into whole cells. For example, length 103, no header and cell
            // width 10 give (103-3)/10 = 10 cells and 100 data bytes. A cell width of 0 throws
            // ArithmeticException, which the catch below turns into null.
            reader.cellCount = (short) ((length - 2 - 1 - headerSize) / reader.cellWidth);
            reader.data = new byte[reader.cellCount * reader.cellWidth];
            stream.readFully(reader.data);
            // With no region section in the header, the region is one cell wide and as tall as the
            // number of cells.
            if (reader.regionWidth == 0) {
                reader.regionWidth = reader.cellWidth;
            }
            if (reader.regionHeight == 0) {
                reader.regionHeight = reader.cellCount;
            }
        } catch (Exception e) {
            // Covers a short stream as well as a bad length, so callers must check for null.
            reader = null;
            Logger.log(new StringBuffer().append("BinImage::read - ").append(e).toString());
        }
        return reader;
    }
}
