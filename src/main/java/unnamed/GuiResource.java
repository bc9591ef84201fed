package unnamed;

public final class GuiResource extends IndexedImageLoader
{
    /**
     * Describes 5 entries in "/gui.bin". Each has palette 0, no transform and no file name of its own.
     */
    public final short getCount()
    {
        return 5;
    }

    public final short getImageId(short index)
    {
        // Entry n is image n + 1. Any index outside 0..4 yields -1.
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

    public final short getPaletteId(short index)
    {
        return 0;
    }

    public final short getTransform(short index)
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
