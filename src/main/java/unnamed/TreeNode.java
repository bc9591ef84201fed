package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One node of a layer's QuadTree: its bounds (left, top, right and bottom edges), its own id, the
 * ids of the map items and of the child nodes in it, and, once linked, those items and children.
 */
public final class TreeNode
{
    public int id;
    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * Both id arrays are null when their count is zero or below, never empty.
     */
    public short[] itemIndices;
    public short[] childIndices;
    public MapItem[] entries;
    public TreeNode[] children;

    /**
     * Reads the rest of a "node" chunk: id, left, top, right, bottom, then a count and the ids of
     * the items, then a count and the ids of the children (little-endian shorts).
     */
    public final void load(DataInputStream in) throws IOException
    {
        id = BinFile.readShort(in);
        left = BinFile.readShort(in);
        top = BinFile.readShort(in);
        right = BinFile.readShort(in);
        bottom = BinFile.readShort(in);
        itemIndices = readIds(in);
        childIndices = readIds(in);
    }

    private static short[] readIds(DataInputStream in) throws IOException
    {
        short count = BinFile.readShort(in);
        // A count of zero or below reads no ids. The caller must treat null as "none".
        if (count <= 0)
        {
            return null;
        }
        short[] ids = new short[count];
        for (int i = 0; i < count; i++)
        {
            ids[i] = BinFile.readShort(in);
        }
        return ids;
    }
}
