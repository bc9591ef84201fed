/*
 * Base for map objects: holds ids, flags and a bounding box, fills them from tagged segments in a
 * chunk body, and tests rectangle overlap. Subclasses supply their own segment reader, drawing and
 * per-frame update.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class MapItem {

	public short itemId = 0;

	public short itemType = 0;

	public short itemParam = 0;

	public short flags = 0;

	public short left = 0;

	public short top = 0;

	public short right = 0;

	public short bottom = 0;

	public final void copyFrom(final MapItem src) {
		this.itemId = src.itemId;
		this.itemType = src.itemType;
		this.itemParam = src.itemParam;
		this.flags = src.flags;
		this.left = src.left;
		this.top = src.top;
		this.right = src.right;
		this.bottom = src.bottom;
	}

	public final boolean isFlagged() {
		// Tests bit value 2 of flags only.
		return (this.flags & 2) != 0;
	}

	public final void parse (
		final DataInputStream input,
		final int chunkId,
		final int length
	) {

		// Starts at 8 because length counts the chunk's 8-byte id and size header, which the
		// caller has already read.
		int pos = 8;
		try {
			while (pos < length) {
				final int mark = BinFile.readInt(input);
				final int segmentLength = BinFile.readInt(input);
				switch (mark) {
					// The subclass's readFrom reads this segment's body and must consume
					// segmentLength - 8 bytes, since pos advances by segmentLength whatever was
					// read.
					case 'A' << 24 | 'T' << 16 | 'A' << 8 | 'D': {
						this.readFrom(input);
						break;
					}
					// Four shorts in the order id, flags, param, type; the segment length must be
					// 16 for the next mark to line up.
					case 'D' << 24 | '2' << 16 | 'D' << 8 | '2': {
						this.itemId = BinFile.readShort(input);
						this.flags = BinFile.readShort(input);
						this.itemParam = BinFile.readShort(input);
						this.itemType = BinFile.readShort(input);
						break;
					}
					default: {
						/* ignore section */
						input.skipBytes(segmentLength - 8);
						break;
					}
				}
				// For example, with length 40 and a first segment of 16, pos goes from 8 to 24 and
				// one more segment of up to 16 bytes is read.
				pos += segmentLength;
			}
		}
		catch (final Exception ex) {
			Logger.log("MapItem::parse = " + ex);
		}

		return;
	}

	public abstract void readFrom(final DataInputStream input);

	public final boolean intersects(int x, int y, int w, int h) {
		// Edges count as touching: with left 10 and right 20, a box at x = 20, w = 5 overlaps
		// because neither test fails.
		if (this.left > x + w) {
			return false;
		}
		if (this.right < x) {
			return false;
		}
		if (this.top > y + h) {
			return false;
		}
		if (this.bottom < y) {
			return false;
		}

		return true;
	}

	public abstract void draw(final Graphics gfx);

	public abstract void update(final int elapsedTime);

}
