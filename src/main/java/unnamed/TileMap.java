/*
 * Holds a level's three tile layers as byte grids of tile ids, with the map items and per-layer
 * trees read alongside them. loadMap registers one reader per chunk tag and calls BinFile.open on
 * the path. It then checks that all three layers arrived, links each tree to the item table and
 * builds the tile sprites. clear must run first, because it allocates the per-layer size arrays
 * that readLayer fills and loadMap does not.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Three tile layers (1 is the one actors stand on and collide with), the map items read with the
 * level and a QuadTree per layer that draws them.
 *
 * A level is a BinFile of chunks: "LAYR" (layer, columns, rows, tile width, tile height as
 * little-endian shorts, then one tile id byte a cell, row by row), "ENTY" and "MARK" (a record
 * that MapItem.parse reads into an Entity or a MapMark), and "TRE0" to "TRE2" (a layer's
 * QuadTree).
 */
public abstract class TileMap
{
    /**
     * RockTileset serves the 18 tile ids from 165 on: its key n is tile id 165 + n.
     */
    private static final int ROCK_FIRST = 165;
    /**
     * Ids 165 to 182 count as rock: isRock tests this range, and loadTiles asks rockLoader for key
     * id - 165 instead of tileLoader.
     */
    private static final int ROCK_COUNT = 18;

    /**
     * Holds only the items createEntity returned; update walks it in order.
     */
    public Vector updatables;
    public Sprite[] tiles;
    public int[] layerColumns;
    public int[] layerRows;
    public int[] layerPixelWidths;
    public int[] layerPixelHeights;

    private int[] tileWidths;
    private int[] tileHeights;
    /**
     * One byte a cell, row-major: cell (tx, ty) is at ty * columns + tx.
     */
    private byte[][] layers;
    private QuadTree[] trees;
    /**
     * Every entity and mark of the level, keyed by itemId; a later record with the same id
     * replaces the earlier one.
     */
    private Hashtable items;

    private IndexedImageLoader tileLoader;
    private IndexedImageLoader rockLoader;

    /**
     * Both loaders must be set before loadMap, whose last step gives them keys and builds their
     * images.
     */
    public final void setCaches(IndexedImageLoader tileLoader, IndexedImageLoader rockLoader)
    {
        this.tileLoader = tileLoader;
        this.rockLoader = rockLoader;
    }

    public void clear()
    {
        updatables = null;
        tiles = null;
        items = null;
        layers = new byte[3][];
        trees = new QuadTree[3];
        layerColumns = new int[3];
        layerRows = new int[3];
        layerPixelWidths = new int[3];
        layerPixelHeights = new int[3];
        tileWidths = new int[3];
        tileHeights = new int[3];
    }

    public abstract boolean needsLoad(Entity entity);

    public abstract Entity createEntity(Entity entity);

    public final void loadMap(String path) throws Exception
    {
        layers = new byte[3][];
        trees = new QuadTree[3];
        updatables = new Vector();
        items = new Hashtable();

        // Each tag is packed with its last character in the top byte, so this reader is registered
        // for "LAYR".
        BinFile.registerChunk('R' << 24 | 'Y' << 16 | 'A' << 8 | 'L', new DataReader() {
            public void readData(DataInputStream in, int id, int size) {
                readLayer(in);
            }
        });
        BinFile.registerChunk('Y' << 24 | 'T' << 16 | 'N' << 8 | 'E', new DataReader() {
            public void readData(DataInputStream in, int id, int size) {
                Entity entity = new Entity();
                entity.parse(in, id, size);
                addRecord(entity);
            }
        });
        // Marks skip addRecord: they are stored in items as read and are never updated.
        BinFile.registerChunk('K' << 24 | 'R' << 16 | 'A' << 8 | 'M', new DataReader() {
            public void readData(DataInputStream in, int id, int size) {
                MapMark mark = new MapMark();
                mark.parse(in, id, size);
                items.put(new Integer(mark.itemId), mark);
            }
        });
        for (int i = 0; i < 3; i++)
        {
            // A final copy for each pass, so each anonymous reader keeps its own layer index.
            final int layer = i;
            BinFile.registerChunk(('0' + i) << 24 | 'E' << 16 | 'R' << 8 | 'T', new DataReader() {
                public void readData(DataInputStream in, int id, int size) {
                    trees[layer] = new QuadTree();
                    trees[layer].parse(in, id, size);
                }
            });
        }

        BinFile.open(path);
        // The readers registered above are dropped once open returns.
        BinFile.clearChunks();

        // A layer whose chunk was absent, or failed inside readLayer, is still null here, and the
        // load fails.
        if (layers[0] == null || layers[1] == null || layers[2] == null)
        {
            throw new Exception("TileMap::loadMap - no layers in " + path);
        }
        for (int i = 0; i < 3; i++)
        {
            // Trees are optional, and linking waits until every entity and mark chunk has filled
            // items.
            if (trees[i] != null)
            {
                trees[i].linkTree(items);
            }
        }
        loadTiles();
    }

    private void readLayer(DataInputStream in)
    {
        try
        {
            // The layer index comes from the file; a value outside 0 to 2, or a short cell block,
            // throws inside the try and is only logged, which leaves that layer null.
            int layer = BinFile.readShort(in);
            layerColumns[layer] = BinFile.readShort(in);
            layerRows[layer] = BinFile.readShort(in);
            tileWidths[layer] = BinFile.readShort(in);
            tileHeights[layer] = BinFile.readShort(in);
            // For example, 40 columns of 16-pixel tiles make the layer 640 pixels wide.
            layerPixelWidths[layer] = layerColumns[layer] * tileWidths[layer];
            layerPixelHeights[layer] = layerRows[layer] * tileHeights[layer];
            byte[] cells = new byte[layerColumns[layer] * layerRows[layer]];
            in.readFully(cells);
            layers[layer] = cells;
        }
        catch (Exception e)
        {
            Logger.log("TileMap::readLayer = " + e);
        }
    }

    /**
     * A record the map asks to load becomes what createEntity makes of it, and is updated.
     */
    private void addRecord(Entity entity)
    {
        MapItem item = entity;
        // A record not asked to load is stored as read; one that is gets replaced by
        // createEntity's result, and a null result is stored nowhere.
        if (needsLoad(entity))
        {
            item = createEntity(entity);
            if (item != null)
            {
                updatables.addElement(item);
            }
        }
        if (item != null)
        {
            items.put(new Integer(item.itemId), item);
        }
    }

    /**
     * Builds tiles[id - 1] for every tile id the layers use.
     */
    private void loadTiles() throws Exception
    {
        boolean[] used = new boolean[256];
        for (int layer = 0; layer < 3; layer++)
        {
            for (int i = 0; i < layers[layer].length; i++)
            {
                // The & 0xff turns the signed byte into an id from 0 to 255.
                used[layers[layer][i] & 0xff] = true;
            }
        }
        int[] tileKeys = new int[256];
        int[] rockKeys = new int[256];
        boolean anyTile = false;
        boolean anyRock = false;
        // Starting at 1 keeps the empty tile 0 out of both loaders.
        for (int id = 1; id < 256; id++)
        {
            if (!used[id])
            {
                continue;
            }
            if (isRock(id))
            {
                // The key addKey returns indexes the array buildImages returns; tile 170, for
                // example, is rock key 5.
                rockKeys[id] = rockLoader.addKey(id - ROCK_FIRST);
                anyRock = true;
            }
            else
            {
                tileKeys[id] = tileLoader.addKey(id);
                anyTile = true;
            }
        }
        Sprite[] tileSprites = anyTile ? tileLoader.buildImages() : null;
        Sprite[] rockSprites = anyRock ? rockLoader.buildImages() : null;
        // A null image array for a sheet that was given keys means its images could not be built.
        if ((anyTile && tileSprites == null) || (anyRock && rockSprites == null))
        {
            throw new Exception("TileMap::loadTiles - tile images missing");
        }
        // The 255 slots cover ids 1 to 255; an unused id keeps a null slot, which renderLayer
        // skips.
        tiles = new Sprite[255];
        for (int id = 1; id < 256; id++)
        {
            if (used[id])
            {
                tiles[id - 1] = isRock(id) ? rockSprites[rockKeys[id]] : tileSprites[tileKeys[id]];
            }
        }
    }

    private static boolean isRock(int id)
    {
        return id >= ROCK_FIRST && id < ROCK_FIRST + ROCK_COUNT;
    }

    /**
     * Cells outside the layer read as 0, the empty tile.
     */
    public final int getTile(byte layer, int tx, int ty)
    {
        if (!isInLayer(layer, tx, ty))
        {
            return 0;
        }
        // Without & 0xff, ids 128 to 255 would come back negative.
        return layers[layer][ty * layerColumns[layer] + tx] & 0xff;
    }

    public final void setTile(byte layer, int tx, int ty, byte id)
    {
        if (isInLayer(layer, tx, ty))
        {
            layers[layer][ty * layerColumns[layer] + tx] = id;
        }
    }

    public final boolean isInLayer(int layer, int tx, int ty)
    {
        return tx >= 0 && ty >= 0 && tx < layerColumns[layer] && ty < layerRows[layer];
    }

    public final int getTileWidth(int layer)
    {
        return tileWidths[layer];
    }

    public final int getTileHeight(int layer)
    {
        return tileHeights[layer];
    }

    public final int toPixelX(int layer, int tx)
    {
        return tx * tileWidths[layer];
    }

    public final int toPixelY(int layer, int ty)
    {
        return ty * tileHeights[layer];
    }

    public final int toTileX(int layer, int x)
    {
        // Rounds down for negatives too: with 16-pixel tiles, x = -1 gives 0 / 16 - 1 = -1 and x =
        // -17 gives -16 / 16 - 1 = -2, where plain division would give 0 and -1.
        return x >= 0 ? x / tileWidths[layer] : (x + 1) / tileWidths[layer] - 1;
    }

    public final int toTileY(int layer, int y)
    {
        return y >= 0 ? y / tileHeights[layer] : (y + 1) / tileHeights[layer] - 1;
    }

    public final void renderLayer(Graphics g, int layer, short txFrom, short tyFrom, short txTo, short tyTo)
    {
        // Both tile ranges are inclusive; cells outside the layer read as 0 and draw nothing.
        for (int ty = tyFrom; ty <= tyTo; ty++)
        {
            for (int tx = txFrom; tx <= txTo; tx++)
            {
                int id = getTile((byte)layer, tx, ty);
                if (id != 0 && tiles[id - 1] != null)
                {
                    tiles[id - 1].draw(g, toPixelX(layer, tx), toPixelY(layer, ty), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public final void renderAnimation(Graphics g, int layer, int x, int y, int width, int height)
    {
        if (trees[layer] != null)
        {
            trees[layer].draw(g, x, y, width, height);
        }
    }

    public void update(int ms)
    {
        for (int i = 0; i < updatables.size(); i++)
        {
            ((MapItem)updatables.elementAt(i)).update(ms);
        }
    }
}
