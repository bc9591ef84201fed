/*
 * Loads a spatial tree of map items from a chunked stream and draws only the items that overlap a
 * clip rectangle. parse collects nodes by id, then linkTree turns each node's child and item
 * indices into references, starting at node 0. draw walks the linked tree. parse must run before
 * linkTree, which needs nodesById and then clears it, and draw does nothing until a root is
 * linked.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class QuadTree
{
	public int version;
	private TreeNode root;
	private int clipLeft;
	private int clipTop;
	private int clipRight;
	private int clipBottom;
	private int clipWidth;
	private int clipHeight;
	public Hashtable nodesById;

	public QuadTree()
	{
		clipLeft = 0;
		clipTop = 0;
		clipRight = 0;
		clipBottom = 0;
		clipWidth = 0;
		clipHeight = 0;
		root = null;
		version = 0;
		nodesById = null;
	}

	/**
	 * Items missing from the table leave null entries, which drawNode skips. Children are linked
	 * recursively after the node's own arrays are filled.
	 */
	private void linkNode(TreeNode node, Hashtable nodes, Hashtable items)
	{
		if (node.itemIndices != null)
		{
			node.entries = new MapItem[node.itemIndices.length];
			for (int i = 0; i < node.itemIndices.length; i++)
			{
				MapItem item = (MapItem)items.get(new Integer(node.itemIndices[i]));
				node.entries[i] = item;
			}

		}
		if (node.childIndices != null)
		{
			node.children = new TreeNode[node.childIndices.length];
			for (int i = 0; i < node.childIndices.length; i++)
			{
				TreeNode child = (TreeNode)nodes.get(new Integer(node.childIndices[i]));
				node.children[i] = child;
			}

			for (int i = 0; i < node.children.length; i++)
			{
				linkNode(node.children[i], nodes, items);
			}

		}
	}

	private void drawNode(Graphics g, TreeNode node)
	{
		short idx = 0;
		// A node is skipped when it lies wholly outside the clip, and then so are its children.
		if ((node.left <= clipRight) && (node.right >= clipLeft) && (node.top <= clipBottom) && (node.bottom >= clipTop))
		{
			if (node.entries != null)
			{
				for (idx = 0; idx < node.entries.length; idx++)
				{
					if ((node.entries[idx] != null) && (node.entries[idx].intersects(clipLeft, clipTop, clipWidth, clipHeight)))
						node.entries[idx].draw(g);
				}

			}
			if (node.children != null)
			{
				for (int i = 0; i < node.children.length; i++)
					drawNode(g, node.children[i]);

			}
		}
	}

	public final void draw(Graphics g, int x, int y, int width, int height)
	{
		// x and y are cut to 16 bits. Edges are inclusive, so a clip at 10 with width 100 accepts
		// nodes touching anywhere from 10 through 110.
		clipLeft = (short)x;
		clipTop = (short)y;
		clipRight = clipLeft + width;
		clipBottom = clipTop + height;
		clipWidth = width;
		clipHeight = height;
		if (root != null)
			drawNode(g, root);
	}

	public final void linkTree(Hashtable items)
	{
		root = (TreeNode)nodesById.get(new Integer(0));
		if (root != null)
			linkNode(root, nodesById, items);
		nodesById = null;
	}

	public final void parse(DataInputStream stream, int id, int size)
	{
		// Eight bytes are counted as already read, so position follows offsets within the chunk
		// against its size.
		int position = 8;
		int chunkLength = 0;
		int chunkId = 0;
		int end = size;
		nodesById = new Hashtable();
		try
		{
			// The header is a 16-bit version and a 4-byte value that is read and dropped, hence 2
			// and 4 added to position.
			version = BinFile.readShort(stream);
			position += 2;
			BinFile.readInt(stream);
			position += 4;
			for (; position < end; position += chunkLength)
			{
				// Each chunk starts with a 4-byte id and a 4-byte length; position moves on by
				// that length until it reaches size.
				chunkId = BinFile.readInt(stream);
				chunkLength = BinFile.readInt(stream);
				switch (chunkId)
				{
				case 0x65646f6e:
					TreeNode node = new TreeNode();
					node.load(stream);
					// Nodes are keyed by their id, and linkTree takes the entry under 0 as the
					// root.
					nodesById.put(new Integer(node.id), node);
					break;

				default:
					break;
				}
			}

		}
		catch (Exception e)
		{
			Logger.showError((new StringBuffer()).append("QuadTree::parse (position: ").append(position).append(") = ").append(e).toString());
		}
	}
}
