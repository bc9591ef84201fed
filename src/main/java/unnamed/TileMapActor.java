package unnamed;

/**
 * An entity that lives on a TileMap and counts its position in tiles of layer 1.
 */
public class TileMapActor extends Entity
{
    public TileMap tileMap;

    public TileMapActor(TileMap tileMap)
    {
        this.tileMap = tileMap;
    }

    /**
     * Stands the actor in the tile: centred across it, on its bottom row of pixels.
     */
    public final void setPosition(int tileX, int tileY)
    {
        // With 16-pixel tiles, tile 3 gives x = 48 + 8 = 56.
        this.posX = (short)(tileMap.toPixelX(1, tileX) + (tileMap.getTileWidth(1) >> 1));
        // With 16-pixel tiles, tile row 16 gives y = 256 + 15 = 271, the tile's last pixel row.
        this.posY = (short)(tileMap.toPixelY(1, tileY) + tileMap.getTileHeight(1) - 1);
    }

    public final short currentTileX()
    {
        return toTileX(this.posX);
    }

    public final short currentTileY()
    {
        return toTileY(this.posY);
    }

    public final short toTileX(int x)
    {
        // The short cast holds for layers under 32768 tiles.
        return (short)tileMap.toTileX(1, x);
    }

    public final short toTileY(int y)
    {
        return (short)tileMap.toTileY(1, y);
    }
}
