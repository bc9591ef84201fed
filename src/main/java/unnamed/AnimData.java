package unnamed;

/**
 * One animation: the frame indices, and the move applied at each frame, either from a per-frame
 * table or, where a table is null, the single default.
 */
public final class AnimData
{
    /**
     * Each table shown elsewhere holds one entry per frame, the same length as frameIndices.
     */
    public byte[] frameIndices;
    public byte[] deltaXs;
    public byte[] deltaYs;
    public byte defaultDeltaX;
    public byte defaultDeltaY;
}
