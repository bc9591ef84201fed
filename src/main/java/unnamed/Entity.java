/*
 * Entity keeps a map object's position, its move for the next step and a table of animations, and
 * plays one animation at a time through a FramePlayer. setAnimation picks an AnimData by id,
 * restarts the cursor and applies the first frame's move at once. update advances the cursor by
 * elapsed time and applies the new frame's move whenever the cursor reports a change. move asks
 * canMove about the target point and then rebuilds the bounding rectangle from the current sprite
 * and the anchor, so the rectangle follows each step. A non-null override sprite replaces the
 * animation frame for drawing and for the rectangle.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Entity extends MapItem
{
     /**
      * The point the current frame is placed at; the anchor decides which part of the frame sits
      * on it.
      */
     public short posX;            /*Location  */
    public short posY;

     /**
      * Refreshed from the current animation frame each time the frame changes, and added to the
      * position by move only when canMove accepts the target.
      */
     public short deltaX;          /*Desired move value on next update */
    public short deltaY;
    
    /**
     * Maps Integer animation ids to AnimData; copyFrom shares the same table by reference.
     */
    public Hashtable animations;
    /**
     * Id of the last animation requested, -1 until setAnimation runs; move also passes it to
     * canMove.
     */
    public int animState;
    
    /**
     * Sprite table indexed through AnimData.frameIndices, after negative entries are wrapped in
     * currentFrame.
     */
    public Sprite[] frames;
    public Sprite overrideFrame;

       
    public AnimData currentAnim;
    /**
     * Assigned by reference in copyFrom, so two copied entities share and advance one cursor.
     */
    public FramePlayer animCursor;
    

    /**
     * Graphics anchor bits used both by draw and by updateFrameRect, which keeps the hit rectangle
     * in line with the drawn image.
     */
    public int anchor;
    
    public Entity()
    {
        this.posY = 0;
        this.posX = 0;
        this.deltaY = 0;
        this.deltaX = 0;
        
        this.frames = null;
        
        this.animations = null;
        this.currentAnim = null;
        
        this.animState = -1;
        this.animCursor = new FramePlayer();
        
        this.itemId = 0;
        
        this.overrideFrame = null;
        // The frame is centred on posX/posY both horizontally and vertically.
        this.anchor = Graphics.HCENTER | Graphics.VCENTER;
    }

    /**
     * Copies every field this class declares plus flags2; frames, animations, currentAnim and
     * animCursor are references, so they stay shared with the source.
     */
    public final void copyFrom(Entity that)
    {
        super.copyFrom(that);
        
        this.posX = that.posX;
        this.posY = that.posY;
        
        this.deltaX = that.deltaX;
        this.deltaY = that.deltaY;
        
        this.frames = that.frames;
        this.animations = that.animations;
        this.currentAnim = that.currentAnim;
        
        this.overrideFrame = that.overrideFrame;
        this.flags2 = that.flags2;
        
        this.animState = that.animState;
     
        this.animCursor = that.animCursor;  
     
        this.anchor = that.anchor;
    }
    
    /**
     * Filled by readFrom from the third value of the stream record and carried over by copyFrom.
     */
    public short flags2;

    /**
     * frameMs is handed to the cursor as the frame duration, and loop decides whether playback
     * wraps around.
     */
    public void setAnimation(int id, int frameMs, boolean loop)
    {
        // Asking again for the animation already playing does nothing, so it is not restarted.
        if (this.animState == id && this.animCursor.playing) return;
        
        // The animation id is stored before the lookup, so a failed lookup still blocks the same
        // id until the cursor stops playing.
        try
        {
            this.animState = id;
            this.animCursor.reset();
            
            // An unknown id leaves currentAnim null, and the next line throws. The exception is
            // only logged, and animState already holds the new id.
            this.currentAnim = (AnimData)this.animations.get(new Integer(id));
                        
            // Plays every frame of the animation, from index 0 to the last one.
            this.animCursor.setRange(0, this.currentAnim.frameIndices.length - 1, frameMs);
            this.animCursor.start(loop);
            
            // Per-frame deltas, when present, replace the animation's single default; they are
            // read at the frame the cursor starts on.
            if (this.currentAnim.deltaXs == null)
                this.deltaX = this.currentAnim.defaultDeltaX;
            else
                this.deltaX = this.currentAnim.deltaXs[this.animCursor.currentFrame];
                
            if (this.currentAnim.deltaYs == null)
                this.deltaY = this.currentAnim.defaultDeltaY;
            else
                this.deltaY = this.currentAnim.deltaYs[this.animCursor.currentFrame];
            
            // Applies the first frame's move straight away, so the entity shifts and its rectangle
            // is rebuilt in this same call.
            this.move();
            
            
        }
        catch (Exception e)
        {
            Logger.log(("MapActor::play = " + e));        
        }
    }

    /**
     * Returns the override sprite if one is set; otherwise it maps the cursor's frame through
     * frameIndices into the frames table.
     */
    public final Sprite currentFrame()
    {
        if (this.overrideFrame != null) return this.overrideFrame;
        else
        {
            int index = this.currentAnim.frameIndices[this.animCursor.currentFrame];
            // Negative entries wrap by 256, so -1 selects sprite 255 and -128 selects sprite 128.
            if (index < 0)
            {
                index = 256 + index;
            }
                    
            
            return this.frames[index];
        }
    }
    
    /**
     * Rebuilds left, top, right and bottom from the position, the anchor and the current sprite
     * size; any failure, such as no frame being available, is logged and leaves the rectangle as
     * it was.
     */
    public final void updateFrameRect()
    {
        try
        {
            Sprite f = this.currentFrame();
        
            /*Align the image to required anchor */
            
            this.left = this.posX;
            this.top = this.posY;
             
            // For example, width 20 centred on posX 100 gives left 90 and right 110.
            if ((this.anchor & Graphics.HCENTER) != 0)
                this.left -= (f.width >> 1);
            else if ((this.anchor & Graphics.RIGHT) != 0)
                this.left -= f.width;
            
            // Vertical alignment works like the horizontal case: height 30 with VCENTER at posY 50
            // gives top 35 and bottom 65.
            if ((this.anchor & Graphics.VCENTER) != 0)
                this.top -= (f.height >> 1);
            else if ((this.anchor & Graphics.BOTTOM) != 0)
                this.top -= f.height;
            
            // Right and bottom are taken from the shifted left and top, so the rectangle always
            // spans exactly one frame size.
            this.right = (short)(this.left + f.width);
            this.bottom = (short)(this.top + f.height);             

        }
        catch (Exception e)
        {
            Logger.log(("MapActor::updateFramRect = " + e));
        }
    }

    /**
     * The base rule rejects every move, so a plain Entity never changes position unless a subclass
     * overrides this check.
     */
    public boolean canMove(int id, short x, short y)
    {
        return false;
    }

    /**
     * The rectangle is rebuilt even when the move is refused, because the frame shown may have
     * changed size.
     */
    public final void move()
    {
        if (this.canMove(this.animState, (short)(this.posX + this.deltaX), (short)(this.posY + this.deltaY)))
        {
            this.posX += this.deltaX;
            this.posY += this.deltaY;
        }
        /*
        Else hit the wall, movement mapped to zero, sprite zero movement
         */
        
        this.updateFrameRect();
    }
    
    /**
     * Movement happens once per frame change reported by the cursor, not once per elapsed
     * millisecond, so speed follows the frame duration.
     */
    public void update(int elapsed)
    {
        if (this.animCursor.update(elapsed))
        {
           if (this.currentAnim.deltaXs == null)
                this.deltaX = this.currentAnim.defaultDeltaX;
            else
                this.deltaX = this.currentAnim.deltaXs[this.animCursor.currentFrame];
                
            if (this.currentAnim.deltaYs == null)
                this.deltaY = this.currentAnim.defaultDeltaY;
            else
                this.deltaY = this.currentAnim.deltaYs[this.animCursor.currentFrame];
            
            this.move();
        }
    }
    
    /**
     * Draws at posX and posY with the same anchor updateFrameRect uses; a failure is logged along
     * with the item id.
     */
    public void draw(Graphics g)
    {
        try
        {
            Sprite f = this.currentFrame();
            f.draw(g, this.posX, this.posY, this.anchor);    
            
        }
        catch (Exception e)
        {
            Logger.log("MapActor::render [" + this.itemId + "] -" + e);

        }    
    }
    
    /**
     * Passing null goes back to the animation frames; the rectangle is refreshed at once to match
     * the new sprite.
     */
    public final void setOverrideFrame(Sprite f)
    {
        this.overrideFrame = f;
        this.updateFrameRect();
    }
    

    
    /**
     * True once the cursor has stopped, for example when a non-looping animation has reached its
     * end.
     */
    public final boolean isFinished()
    {
        return !this.animCursor.playing;
    }
    
    /**
     * Reads posX, posY and flags2 as three shorts in that order; the rectangle is not rebuilt
     * here, and a read error is only logged.
     */
    public final void readFrom(DataInputStream dis)
    {
        try
        {
            this.posX = BinFile.readShort(dis);
            this.posY = BinFile.readShort(dis);
            
            this.flags2 = BinFile.readShort(dis);
        }
        catch (Exception e)
        {
            Logger.log(("MapActor::load = " + e));
        }
    }
}
