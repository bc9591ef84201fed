/*
 * Turns entries of a packed resource format into LCDUI images, sprites and bitmap fonts. Each
 * reader checks a version byte of 2, an unsigned 16-bit entry count and a table of 4-byte entry
 * sizes, then walks the entries in order. createImage takes pixel data parsed by BinImageReader
 * and wraps it in an uncompressed PNG built in a byte array, then hands it to Image.createImage.
 * Before that it recolours the palette and flips or rotates the pixels according to the transform
 * bits. createMultibinImages splits requests by file and calls createAllImages, which loads
 * palettes through loadPalette, while loadFont reads its own palette; failures are logged and give
 * null.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BinImageLoader
{

  public BinImageLoader()
  {
  }

  /**
   * Swaps the two low bytes, e.g. 0x1234 becomes 0x3412; any higher bits are dropped.
   */
  private static int swap16(int i)
  {
    return (i << 8 | (i >> 8 & 0xff)) & 0xffff;
  }

  /**
   * Left offset of the drawn image within its region after a single flip or rotation. Values 1 and
   * 8 mirror clipX, so region 32, cell 10 and clipX 5 give 17. Values 4 and 16 take the offset
   * from the vertical axis. Any other value, combinations included, keeps clipX.
   */
  private static short transformX(BinImageReader reader, int i)
  {
    return ((short)(i != 4 ? i != 16 ? i != 1 ? i == 8 ? reader.regionWidth - reader.cellWidth - reader.clipX : reader.clipX : reader.regionWidth - reader.cellWidth - reader.clipX : reader.clipY : reader.regionHeight - reader.cellCount - reader.clipY));
  }

  /**
   * Top offset after a single transform: 2 and 8 mirror clipY against the row count, 4 uses clipX,
   * 16 mirrors clipX, and anything else keeps clipY.
   */
  private static short transformY(BinImageReader reader, int i)
  {
    return ((short)(i == 4 ? reader.clipX : i == 16 ? reader.regionWidth - reader.cellWidth - reader.clipX : (i == 2 || i == 8) ? reader.regionHeight - reader.cellCount - reader.clipY : reader.clipY));
  }

  /**
   * Rotations 4 and 16 exchange the region's width and height; this method and transformHeight are
   * the two halves of that swap.
   */
  private static short transformWidth(BinImageReader reader, int i)
  {
    return ((short)(i != 4 ? i != 16 ? reader.regionWidth : reader.regionHeight : reader.regionHeight));
  }

  private static short transformHeight(BinImageReader reader, int i)
  {
    return ((short)(i != 4 ? i != 16 ? reader.regionHeight : reader.regionWidth : reader.regionWidth));
  }

  // Builds an indexed-colour PNG in memory from the palette and the reader's pixel indices.
  public static final Image createImage(byte palette[], BinImageReader reader, int transform)
  {
    Image image = null;
    try
    {
      // The source is cellWidth pixels per row and cellCount rows; a 90 or 270 degree rotation
      // exchanges the output dimensions.
      short height = reader.cellCount;
      short width = reader.cellWidth;
      if (((transform & 4) != 0) || ((transform & 0x10) != 0))
      {
        short tmp = width;
        width = height;
        height = tmp;
      }
      int paletteSize = palette.length;
      // A transparent index outside the palette's entries (three bytes each) means the image
      // has no transparency.
      boolean hasTransparency = (reader.transparentIndex >= 0) && (reader.transparentIndex < paletteSize / 3);
      // one filter byte per row plus the pixel bytes
      int rawSize = (width + 1) * height;
      // Stored deflate blocks hold at most 65535 bytes, so e.g. a rawSize of 70000 needs two
      // blocks, of 65535 and 4465 bytes.
      int remainder = rawSize % 0xffff;
      int blockCount = rawSize / 0xffff;
      if (remainder != 0)
        blockCount++;
      // stored deflate blocks with 5 header bytes each, plus zlib header and checksum
      int idatSize = rawSize + 5 * blockCount + 6;
      // 57 counts the signature (8), the IHDR chunk (25), the PLTE length, tag and CRC (12) and
      // the IEND chunk (12); IDAT adds 12 bytes of framing. Width 10, height 4 and a 16-colour
      // palette give rawSize 44, idatSize 55 and 57 + 48 + 67 = 172 bytes.
      int pngSize = 57 + paletteSize + (12 + idatSize);
      // The tRNS chunk is 13 bytes: length, tag, one alpha byte and CRC.
      if (hasTransparency)
        pngSize += 13;
      byte png[] = new byte[pngSize];
      int pos = 0;
      // PNG signature first, then the 13-byte IHDR chunk.
      ByteCodec.writeInt(png, 0, 0x89504e47);
      pos += 4;
      ByteCodec.writeInt(png, 4, 0xd0a1a0a);
      pos += 4;
      ByteCodec.writeInt(png, 8, 13);
      pos += 4;
      ByteCodec.writeInt(png, 12, 0x49484452);
      pos += 4;
      ByteCodec.writeInt(png, 16, width);
      pos += 4;
      ByteCodec.writeInt(png, 20, height);
      pos += 4;
      // Bit depth 8 with colour type 3 (indexed), so each pixel is one byte holding a palette
      // index.
      png[24] = 8;
      pos++;
      png[25] = 3;
      pos++;
      // Compression, filter and interlace methods are all zero.
      ByteCodec.writeInt24(png, 26, 0);
      pos += 3;
      // The CRC covers the chunk tag and data, here 4 + 13 bytes from offset 12.
      int crc = Crc32.computeCrc(png, 12, 17);
      ByteCodec.writeInt(png, 29, crc);
      pos += 4;
      // The PLTE length is the palette byte count, three bytes per colour.
      ByteCodec.writeInt(png, 33, paletteSize);
      pos += 4;
      ByteCodec.writeInt(png, 37, 0x504c5445);
      pos += 4;
      int written = 0;
      // The colour-effect bits recolour the palette rather than the pixels; when several are set
      // they apply in the order below.
      boolean grayscale = (transform & 0x20) != 0;
      boolean darken = (transform & 0x40) != 0;
      boolean brighten = (transform & 0x80) != 0;
      boolean redTint = (transform & 0x100) != 0;
      if ((grayscale) || (darken) || (brighten) || (redTint))
      {
        for (int p = 0; p < paletteSize; p += 3)
        {
          int r = ByteCodec.readUnsignedByte(palette, p);
          int g = ByteCodec.readUnsignedByte(palette, p + 1);
          int b = ByteCodec.readUnsignedByte(palette, p + 2);
          if (grayscale)
          {
            // Averages the channels, e.g. 30, 60, 90 becomes 60 in each.
            r = g = b = (r + g + b) / 3;
          }
          if (darken)
          {
            // Keeps about two fifths of each channel: 200 loses 200 / 5 * 3 = 120 and becomes 80.
            r -= r / 5 * 3;
            g -= g / 5 * 3;
            b -= b / 5 * 3;
          }
          if (brighten)
          {
            // Triples each channel, e.g. 60 becomes 180, with values above 255 clamped.
            r += r << 1;
            g += g << 1;
            b += b << 1;
            if (r > 255)
              r = 255;
            if (g > 255)
              g = 255;
            if (b > 255)
              b = 255;
          }
          if (redTint)
          {
            // Moves a third of green and blue into red, e.g. 100, 90, 60 becomes 150, 60, 40.
            r += g / 3 + b / 3;
            if (r > 255)
              r = 255;
            g -= g / 3;
            b -= b / 3;
          }
          png[pos] = (byte)r;
          pos++;
          png[pos] = (byte)g;
          pos++;
          png[pos] = (byte)b;
          pos++;
        }

      } else
      {
        System.arraycopy(palette, 0, png, pos, paletteSize);
        pos += paletteSize;
      }
      if (hasTransparency)
      {
        // swap the transparent colour into palette slot 0
        int paletteStart = pos - paletteSize;
        int entry = paletteStart + 3 * reader.transparentIndex;
        int r = ByteCodec.readUnsignedByte(png, entry);
        int g = ByteCodec.readUnsignedByte(png, entry + 1);
        int b = ByteCodec.readUnsignedByte(png, entry + 2);
        png[entry] = png[paletteStart];
        png[entry + 1] = png[paletteStart + 1];
        png[entry + 2] = png[paletteStart + 2];
        png[paletteStart] = (byte)r;
        png[paletteStart + 1] = (byte)g;
        png[paletteStart + 2] = (byte)b;
      }
      // The PLTE CRC covers its tag and palette and is computed after the recolouring and slot
      // swap, so it matches the bytes actually written.
      crc = Crc32.computeCrc(png, pos - paletteSize - 4, paletteSize + 4);
      ByteCodec.writeInt(png, pos, crc);
      pos += 4;
      if (hasTransparency)
      {
        // A tRNS chunk with a single alpha value of 0 makes only palette slot 0 transparent and
        // leaves the later slots opaque. That is why the transparent colour was moved into slot 0.
        ByteCodec.writeInt(png, pos, 1);
        pos += 4;
        int trnsTag = 0x74524e53;
        ByteCodec.writeInt(png, pos, trnsTag);
        pos += 4;
        png[pos] = 0;
        pos++;
        crc = Crc32.computeCrc(png, (pos - 4 - 1), 5);
        ByteCodec.writeInt(png, pos, crc);
        pos += 4;
      }
      // Flips are applied to the source coordinates first, then whichever rotations are set, in
      // this order.
      boolean flipX = (transform & 1) != 0;
      boolean flipY = (transform & 2) != 0;
      boolean rotate90 = (transform & 4) != 0;
      boolean rotate180 = (transform & 8) != 0;
      boolean rotate270 = (transform & 0x10) != 0;
      int col = 0;
      int row = 0;
      ByteCodec.writeInt(png, pos, idatSize);
      pos += 4;
      int idatStart = pos;
      int idatTag = 0x49444154;
      ByteCodec.writeInt(png, pos, idatTag);
      pos += 4;
      // zlib stream header for deflate with a 32K window; every block that follows is a stored
      // block.
      short zlibHeader = 0x789c;
      ByteCodec.writeShort(png, pos, zlibHeader);
      pos += 2;
      // The Adler-32 sums start at 1 and 0 and run over every raw byte, filter bytes included.
      int adlerA = 1;
      int adlerB = 0;
      // rowStart lives outside the block loop, so a row split across two stored blocks keeps its
      // place.
      for (boolean rowStart = true; written < rawSize;)
      {
        int blockLength = rawSize - written;
        // The first header byte is BFINAL: 0 while more than 65535 bytes remain, 1 for the last
        // block.
        if (blockLength > 0xffff)
        {
          blockLength = 65535;
          png[pos] = 0;
          pos++;
        } else
        {
          png[pos] = 1;
          pos++;
        }
        // Stored-block LEN and NLEN are little-endian while the PNG fields around them are
        // big-endian, so the length is byte-swapped first; NLEN is its ones' complement.
        int lengthLE = swap16(blockLength);
        ByteCodec.writeShort(png, pos, lengthLE);
        pos += 2;
        ByteCodec.writeShort(png, pos, ~lengthLE);
        pos += 2;
        int blockStart = written;
        for (; written < blockStart + blockLength; written++)
        {
          byte value;
          if (rowStart)
          {
            // filter type "none" at the start of each row
            rowStart = false;
            value = 0;

          } else
          {
            int srcX = col;
            int srcY = row;
            if (flipX)
              srcX = (width - srcX) - 1;
            if (flipY)
              srcY = (height - srcY) - 1;
            if (rotate90)
            {
              srcY = (width - 1) - srcX;
              srcX = row;
            }
            if (rotate180)
            {
              srcY = (height - 1) - srcY;
              srcX = (width - 1) - srcX;
            }
            if (rotate270)
            {
              srcX = (height - 1) - srcY;
              srcY = col;
            }
            // Source pixels are read with a stride of cellWidth, the unrotated width, whatever the
            // output width is.
            int index = ByteCodec.readUnsignedByte(reader.data, (srcY * reader.cellWidth + srcX));
            // Pixel indices are swapped the same way as the palette entries, so each pixel keeps
            // its colour.
            if (hasTransparency)
            {
              if (index == reader.transparentIndex)
                index = 0;
              else
              if (index == 0)
                index = reader.transparentIndex;
            }
            byte pixel = (byte)index;
            col++;
            if (col == width)
            {
              col = 0;
              row++;
              rowStart = true;

            }
            value = pixel;
          }
          png[pos] = value;
          pos++;
          // Java bytes are signed; adding 256 gives the 0 to 255 value that Adler-32 needs.
          int unsignedValue = value;
          if (unsignedValue < 0)
            unsignedValue += 256;
          adlerA = (adlerA + unsignedValue) % 65521;
          adlerB = (adlerB + adlerA) % 65521;
        }

      }

      // The Adler-32 of the uncompressed data ends the zlib stream.
      ByteCodec.writeInt(png, pos, (adlerB << 16) + adlerA);
      pos += 4;
      // idatStart points at the IDAT tag, so the CRC covers the tag plus idatSize bytes of data.
      crc = Crc32.computeCrc(png, idatStart, idatSize + 4);
      ByteCodec.writeInt(png, pos, crc);
      pos += 4;
      // IEND chunk: zero length, its tag and its fixed CRC.
      ByteCodec.writeInt(png, pos, 0);
      pos += 4;
      ByteCodec.writeInt(png, pos, 0x49454e44);
      pos += 4;
      ByteCodec.writeInt(png, pos, 0xae426082);
      image = Image.createImage(png, 0, pngSize);

    }
    catch (Exception exception)
    {
      // Any failure, including Image.createImage rejecting the bytes, is logged and null is
      // returned.
      Logger.showError("--- BinImageLoader::createImage " + exception);
    }
    return image;
  }

  /**
   * A palette entry is one byte holding the colour count minus one, then three bytes per colour; a
   * first byte of 15 reads 16 colours, 48 bytes.
   */
  private static byte[] readPalette(DataInputStream stream)
  {
    byte palette[];
    try
    {
      palette = new byte[3 * (1 + stream.readUnsignedByte())];
      stream.readFully(palette);
    }
    catch (Exception exception)
    {
      palette = null;
      Logger.showError("BinImageLoader::readPalette - " + exception);
    }
    return palette;
  }

  /**
   * Finds entry id by summing the sizes of the entries before it, then skips the rest of the size
   * table and those entries' data. Each call opens its own stream.
   */
  public static final byte[] loadPalette(String resId, int id)
  {
    byte palette[];
    try
    {
      DataInputStream stream = new DataInputStream(resId.getClass().getResourceAsStream(resId));
      int fileVersion = stream.readUnsignedByte();
      if (fileVersion != 2)
        throw new Exception("BinImageLoader::loadImage - Bin file format corrupt or unsupoerted version!");
      byte buffer[] = new byte[4];
      stream.readFully(buffer, 0, 2);
      int fileCount = ByteCodec.readUnsignedShort(buffer, 0);
      // Valid ids run from 0 to fileCount - 1.
      if (id < 0 || id > fileCount - 1)
        throw new Exception("palette index out of bounds");
      int imgDataSize = 0;
      for (int palIdx = 0; palIdx < id; palIdx++)
      {
        stream.readFully(buffer, 0, 4);
        imgDataSize += ByteCodec.readInt(buffer, 0);
      }

      stream.readFully(buffer, 0, 4);
      // With id 1 of 3 entries, sizes 0 and 1 have been read; the skip covers entry 2's size field
      // plus entry 0's data.
      stream.skipBytes(imgDataSize + ((fileCount - 1 - id) << 2));
      palette = readPalette(stream);
      stream.close();
    }
    catch (Exception exception)
    {
      palette = null;
      Logger.showError("Error loading palette " + id + " from " + resId + " - " + exception);
    }
    return palette;
  }

  /**
   * Groups parallel request arrays by file. For each distinct file it calls createAllImages with
   * the other files' slots set to -1, then copies the sprites it gets back into the same slots of
   * the result.
   */
  public static final Sprite[] createMultibinImages(int imageIds[], int transformTypes[], int paletteIds[], String files[])
  {
    Sprite sprites[] = new Sprite[imageIds.length];
    try
    {
      Vector vector = new Vector();
      for (int k = 0; k < files.length; k++)
        if (files[k] != null)
        {
          boolean loaded = false;
          for (int l = 0; l < vector.size(); l++)
            if (files[k] == (String)vector.elementAt(l))
              loaded = true;

          if (!loaded)
          {
            vector.addElement(files[k]);
            int fileImageIds[] = new int[imageIds.length];
            int filePaletteIds[] = new int[paletteIds.length];
            int fileTransforms[] = new int[transformTypes.length];
            for (int i = 0; i < files.length; i++)
              if (files[k] == files[i])
              {
                fileImageIds[i] = imageIds[i];
                filePaletteIds[i] = paletteIds[i];
                fileTransforms[i] = transformTypes[i];
              }
              else
              {
                fileImageIds[i] = -1;
                filePaletteIds[i] = -1;
                fileTransforms[i] = -1;
              }

            // A null result from createAllImages makes fileSprites.length throw, so the whole
            // method then returns null.
            Sprite fileSprites[] = createAllImages(files[k], filePaletteIds, fileImageIds, fileTransforms);
            for (int m = 0; m < fileSprites.length; m++)
              if (fileSprites[m] != null)
                sprites[m] = fileSprites[m];

          }
        }

    }
    catch (Exception exception)
    {
      sprites = null;
      Logger.showError("BinImageLoader::createMultibinMultipalImages " + exception);
    }
    return sprites;
  }

  /**
   * Palette and image ids index entries of the same file. Each palette is loaded once through
   * loadPalette, then the file is read again in order: used entries are parsed by BinImageReader
   * and the others skipped. Each request for an entry gets its own Sprite, and a negative image id
   * leaves that slot null.
   */
  public static final Sprite[] createAllImages(String resId, int paletteIds[], int imageIds[], int transformTypes[])
  {
    Sprite sprites[];
    try
    {
      Hashtable palettes = new Hashtable();
      for (int i = 0; i < paletteIds.length; i++)
        if (paletteIds[i] >= 0)
          if (palettes.get(new Integer(paletteIds[i])) == null)
          {
            byte palette[] = loadPalette(resId, paletteIds[i]);
            palettes.put(new Integer(paletteIds[i]), palette);
          }

      DataInputStream stream = new DataInputStream(resId.getClass().getResourceAsStream(resId));
      int version = stream.readUnsignedByte();
      if (version != 2)
        throw new Exception("BinImageLoader::createAllImages - Bin file format corrupt or unsupoerted version!");
      byte buffer[] = new byte[4];
      stream.readFully(buffer, 0, 2);
      int fileCount = ByteCodec.readUnsignedShort(buffer, 0);
      if (fileCount < 2)
        throw new Exception("BinImageLoader::createAllImages - fileCount < " + fileCount);
      int imageSizes[] = new int[fileCount];
      for (int ii = 0; ii < fileCount; ii++)
      {
        stream.readFully(buffer, 0, 4);
        imageSizes[ii] = ByteCodec.readInt(buffer, 0);
      }

      sprites = new Sprite[imageIds.length];
      boolean used[] = new boolean[fileCount];
      for (int ii = 0; ii < fileCount; ii++)
        used[ii] = false;

      // An image id of fileCount or more throws here, and the method then returns null.
      for (int ii = 0; ii < imageIds.length; ii++)
        if (imageIds[ii] >= 0)
          used[imageIds[ii]] = true;

      Image image = null;
      // Entries must be visited in file order because the stream is only read forward.
      for (int ii = 0; ii < fileCount; ii++)
      {
        if (used[ii])
        {
          BinImageReader reader = BinImageReader.read(stream, imageSizes[ii]);
          for (int l = 0; l < imageIds.length; l++)
            if (imageIds[l] == ii)
            {
              image = null;
              short x = 0;
              short y = 0;
              short width = 0;
              short height = 0;
              // Without transform types, no palette effects or flips apply and the reader's clip
              // and region are used as stored.
              if (transformTypes != null)
              {
                image = createImage((byte[])palettes.get(new Integer(paletteIds[l])), reader, transformTypes[l]);
                // Only the flip and rotation bits move the sprite; the colour bits leave it in place.
                x = transformX(reader, transformTypes[l] & 0x1f);
                y = transformY(reader, transformTypes[l] & 0x1f);
                width = transformWidth(reader, transformTypes[l] & 0x1f);
                height = transformHeight(reader, transformTypes[l] & 0x1f);
              }
              else
              {
                image = createImage((byte[])palettes.get(new Integer(paletteIds[l])), reader, 0);
                x = reader.clipX;
                y = reader.clipY;
                width = reader.regionWidth;
                height = reader.regionHeight;
              }
              sprites[l] = new Sprite(image, x, y, width, height);
            }

        }
        else
        {
          stream.skipBytes(imageSizes[ii]);
        }
      }

      stream.close();
    }
    catch (Exception exception)
    {
      sprites = null;
      Logger.showError("BinImageLoader::createMultipalImages - loading images from " + resId + " - " + exception);
    }
    return sprites;
  }

  /**
   * A font file holds the entry table, then a UTF alphabet string and a palette, which count as
   * the first two entries. One image per alphabet character follows, and all of them are drawn
   * with that single palette.
   */
  public static final BinFont loadFont(String resId)
  {
    BinFont binfont;
    try
    {
      DataInputStream stream = new DataInputStream(resId.getClass().getResourceAsStream(resId));
      int version = stream.readUnsignedByte();
      if (version != 2)
        throw new Exception("BinImageLoader::loadFont - Bin file format corrupt or unsupoerted version!");
      byte buffer[] = new byte[4];
      stream.readFully(buffer, 0, 2);
      int fileCount = ByteCodec.readUnsignedShort(buffer, 0);
      if (fileCount < 3)
        throw new Exception("BinImageLoader::loadFont - fileCount < " + fileCount);
      int imageSizes[] = new int[fileCount];
      for (int ii = 0; ii < fileCount; ii++)
      {
        stream.readFully(buffer, 0, 4);
        imageSizes[ii] = ByteCodec.readInt(buffer, 0);
      }

      String alphabet = stream.readUTF();
      // The alphabet must have exactly one character per image entry; otherwise the stream is
      // closed and null is returned.
      if (alphabet.length() != fileCount - 2)
      {
        Logger.showError("Alphabet length do not match image count " + (fileCount - 2));
        stream.close();
        return null;
      }
      byte palette[] = readPalette(stream);
      Sprite sprites[] = new Sprite[fileCount - 2];
      Image image = null;
      short x = 0;
      short y = 0;
      short width = 0;
      short height = 0;
      // the first two entries are the alphabet and the palette
      for (int idx = 0; idx < fileCount - 2; idx++)
      {
        BinImageReader reader = BinImageReader.read(stream, imageSizes[idx + 2]);
        image = createImage(palette, reader, 0);
        x = reader.clipX;
        y = reader.clipY;
        width = reader.regionWidth;
        height = reader.regionHeight;
        sprites[idx] = new Sprite(image, x, y, width, height);
      }

      binfont = new BinFont(alphabet, sprites);
      stream.close();
    }
    catch (Exception exception)
    {
      binfont = null;
      Logger.showError("BinImageLoader::loadFont - loading font from " + resId + " - " + exception);
    }
    return binfont;
  }
}
