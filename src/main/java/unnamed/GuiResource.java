package unnamed;

public final class GuiResource extends IndexedImageLoader
{
    /**
     * Describes 5 entries in "/gui.bin". Image names, advances and Y offsets are all unused.
     */
    public final short getCount()
    {
        return 5;
    }

    public final short getOffsetX(short index)
    {
        // Entry n has X offset n + 1. Any index outside 0..4 yields -1.
        switch (index)
        {
        case 0:
            return 1;

        case 1:
            return 2;

        case 2:
            return 3;

        case 3:
            return 4;

        case 4:
            return 5;
        }

        return -1;
    }

    public final short getAdvance(short index)
    {
        return 0;
    }

    public final short getOffsetY(short index)
    {
        return 0;
    }

    public final String getImageName(short index)
    {
        return null;
    }

    public final String getSourceName()
    {
        return "/gui.bin";
    }

}
