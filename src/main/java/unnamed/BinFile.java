/*
 * Reads a chunked binary resource. open checks a four-byte signature and discards the header size.
 * It then reads each chunk's id and size and passes the chunk to the DataReader registered for
 * that id, skipping chunks with no reader. readInt and readShort decode little-endian values
 * through one static scratch buffer, and readers use them to parse chunk bodies. Readers must be
 * registered before open runs, and they stay registered until clearChunks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public final class BinFile {

	/**
	 * Keyed by boxed chunk id; registering the same id again replaces the earlier reader.
	 */
	private static Hashtable handlers = new Hashtable();

	private static byte[] scratch = new byte[4];

	public static final void registerChunk(final int chunkId, final DataReader reader) {
		handlers.put(new Integer(chunkId), reader);

		return;
	}

	public static final void clearChunks() {
		handlers.clear();

		return;
	}

	public static final int readInt(DataInputStream dataInput) throws IOException {
		if (dataInput.read(scratch, 0, 4) < 0) {
			throw new EOFException();
		}
		final short
		b1 = (short)scratch[0],
		b2 = (short)scratch[1],
		b3 = (short)scratch[2],
		b4 = (short)scratch[3];
		// Each byte is widened to 0..255 and combined low byte first: bytes 01 02 00 00 give 1 +
		// 2*256 = 513, and FF FF FF FF overflow to -1.
		return
			(b1 < 0 ? b1 + 256 : b1)
		    + ((b2 < 0 ? b2 + 256 : b2) << 8)
		    + ((b3 < 0 ? b3 + 256 : b3) << 16)
		    + ((b4 < 0 ? b4 + 256 : b4) << 24);
	}

	public static final short readShort(DataInputStream dataInput) throws IOException {
		if (dataInput.read(scratch, 0, 2) < 0) {
			throw new EOFException();
		}
		final short
		b1 = (short)scratch[0],
		b2 = (short)scratch[1];
		return (short)
			((b1 < 0 ? b1 + 256 : b1)
		    + ((b2 < 0 ? b2 + 256 : b2) << 8));
	}

	public static final byte readByte(final DataInputStream dataInput) throws IOException {

		return dataInput.readByte();
	}

	public static final void open(final String path) {

		DataReader reader;
		int chunkId,
		    chunkSize;

		DataInputStream dataInput = null;
		try {
			/* open bin file
			 */
			dataInput = new DataInputStream(path.getClass().getResourceAsStream(path));

			/* read first bin header */
			if (BinFile.readInt(dataInput) == 0x324E4942) {
				/* read bin header size */
				BinFile.readInt(dataInput);

				/* iterate between chunks */
				try {
					// There is no exit test; the loop stops only when a read throws an
					// IOException, which ends the chunk list.
					while (true) {
						/* read ID */
						chunkId = BinFile.readInt(dataInput);
						/* read size */
						chunkSize = BinFile.readInt(dataInput);

						// A reader must consume exactly chunkSize - 8 bytes, because nothing skips
						// what it leaves and the next id is read from wherever the stream stands.
						reader = (DataReader)handlers.get(new Integer(chunkId));
						if (reader != null) {
							/* use registered handler */
							reader.readData(dataInput, chunkId, chunkSize);
						}
						else {
							/* unknown chunk id */
							Logger.log("BinFile::unknow chunk ID: " + chunkId + ", size: " + chunkSize);
							// The stored size counts the 8-byte id and size header already read,
							// so only the remainder is skipped.
							dataInput.skipBytes(chunkSize - 8);
						}
					}
				}
				catch (IOException ex) {
					/* reached end of file */
					Logger.log("BinFile::EOF!");
				}
			}
			else {
				Logger.log("BinFile::open - NOT VALID BIN FILE!");
			}

			dataInput.close();
		}
		catch (final Exception ex) {
			Logger.log("BinFile::open file: " + path + " - " + ex);
		}

		return;
	}

}
