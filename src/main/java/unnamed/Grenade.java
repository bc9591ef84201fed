package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A grenade thrown by an enemy: it flies in an arc, blows up where it lands, and is over once the
 * blast has played. Its two frames are keys 38 and 39 of the enemy sheet.
 */
public final class Grenade extends TileMapActor
{
    private static Sprite[] sheet = null;
    private static Hashtable flights = null;

    /**
     * Vertical move per flight frame: a rise of 14, then a fall of 46, a net 32. The ten steps of
     * 8 add 80 sideways.
     */
    private static final byte[] ARC_Y = { -8, -4, -2, 0, 2, 4, 6, 8, 12, 14 };

    private boolean exploded;
    private boolean over;

    public static final void loadFrames()
    {
        if (sheet != null)
        {
            return;
        }
        SpriteData loader = new SpriteData();
        byte fly = (byte)loader.addKey(38);
        byte blast = (byte)loader.addKey(39);
        flights = new Hashtable();
        byte[] flyFrames = new byte[ARC_Y.length];
        byte[] right = new byte[ARC_Y.length];
        byte[] left = new byte[ARC_Y.length];
        for (int i = 0; i < ARC_Y.length; i++)
        {
            flyFrames[i] = fly;
            right[i] = 8;
            left[i] = -8;
        }
        flights.put(new Integer(0), flight(flyFrames, right, ARC_Y));
        flights.put(new Integer(1), flight(flyFrames, left, ARC_Y));
        // The blast has null move tables and zero defaults, so it stays where the flight ended.
        flights.put(new Integer(2), flight(new byte[] { blast, blast, blast }, null, null));
        // Built only after both keys are added, as in Enemy.loadAnimations.
        sheet = loader.buildImages();
    }

    private static AnimData flight(byte[] frames, byte[] deltaXs, byte[] deltaYs)
    {
        AnimData anim = new AnimData();
        anim.frameIndices = frames;
        anim.deltaXs = deltaXs;
        anim.deltaYs = deltaYs;
        return anim;
    }

    public static final void clearCache()
    {
        sheet = null;
        flights = null;
    }

    public Grenade(GameMap map, int x, int y)
    {
        super(map);
        this.posX = (short)x;
        this.posY = (short)y;
        // The shared tables are copied in, so loadFrames must run before any grenade is made.
        this.frames = sheet;
        this.animations = flights;
        this.anchor = Graphics.HCENTER | Graphics.BOTTOM;
    }

    /** Thrown to the right. */
    public final void throwRight()
    {
        this.setAnimation(0, 60, false);
    }

    /** Thrown to the left. */
    public final void throwLeft()
    {
        this.setAnimation(1, 60, false);
    }

    public final void update(int ms)
    {
        super.update(ms);
        if (!this.animCursor.playing)
        {
            // The end of the flight starts the blast and sets exploded once; the end of the blast
            // sets over.
            if (this.animState != 2)
            {
                this.setAnimation(2, 100, false);
                exploded = true;
            }
            else
            {
                over = true;
            }
        }
    }

    /** True once, on the frame it blows up. */
    public final boolean consumeExploded()
    {
        // Reading clears the flag, so a second call before the next explosion returns false.
        boolean blown = exploded;
        exploded = false;
        return blown;
    }

    /** True once the blast is over. */
    public final boolean isOver()
    {
        return over;
    }

    /** A grenade flies over walls. */
    public final boolean canMove(int id, short x, short y)
    {
        return true;
    }
}
