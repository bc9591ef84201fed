package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// Map marker with bounding box and position serialized from a stream
public final class MapMark extends MapItem
{
    public short centerX;
    public short centerY;
    private short radius = 0;

    public MapMark()
    {
        centerY = 0;
        centerX = 0;
    }

    //Reads data from given input data stream
    //@param dis Input data stream from where data will be read
    public final void readFrom(DataInputStream dis)
    {
        try
        {
            // Reads three shorts in order: centre x, centre y, radius.
            centerX = BinFile.readShort(dis);
            centerY = BinFile.readShort(dis);
            radius = BinFile.readShort(dis);

            // The bounding box is the centre plus or minus the radius. For example, centre 10 and
            // radius 4 give 6..14. The short casts wrap if a sum passes 32767.
            left = (short) (centerX - radius);
            top = (short) (centerY - radius);
            right = (short) (centerX + radius);
            bottom = (short) (centerY + radius);
        }
        catch (Exception ex)
        {
            Logger.log("MapMark::load = " + ex);
        }
    }

    // Nothing to render directly
    //@param g Graphics context onto which mark will be painted
    public final void draw(Graphics g)
    {

    }

    public final void update(int milis)
    {
    }
}
