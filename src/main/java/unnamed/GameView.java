/*
 * GameView is the game canvas: it gathers key events into bit masks and gives the game one steady
 * snapshot per frame. Key callbacks OR flags into pending masks under the object lock. update
 * copies those into frame masks, folds them into the held mask, clears the pending ones and then
 * runs the game. paint renders and opens the frame gate; hiding and showing the canvas close and
 * open the render gate around pause and resume.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.lanvetia.general.MIDlet;

public final class GameView extends FullScreenCanvas
{
    public MIDlet midlet;

    private GameState game;
    private Gate frameLock;
    private Gate renderLock;

    /**
     * Filled by the key callbacks between frames and emptied by update.
     */
    private int pressedKeys;
    private int releasedKeys;
    private int heldKeys;
    /**
     * Snapshot for the current frame; isPressed reads only this.
     */
    private int framePressed;
    private int frameReleased;

    private boolean pendingRelease;
    private int pendingKey;

    public GameView(MIDlet midlet)
    {
        this.midlet = midlet;
        game = GameFactory.create(this);
        frameLock = GameThread.getFrameLock();
        renderLock = GameThread.getRenderLock();

        /*Dont trigger */
        pendingRelease = false;
    }

    public final synchronized void keyPressed(int keyCode)
    {
        pressedKeys |= DefaultScreen.toKeyFlag(keyCode);
    }

    public final void keyRepeated(int keyCode)
    {
        /*ignore */
    }

    public final synchronized void keyReleased(int keyCode)
    {
        releasedKeys |= DefaultScreen.toKeyFlag(keyCode);
    }

    public final void paint(Graphics g)
    {
        game.render(g);

        this.frameLock.open();
    }

    public final void update(long elapsed)
    {
        // Taken and cleared under the lock the key events take, so no press falls in between.
        synchronized (this)
        {
            framePressed = pressedKeys;
            frameReleased = releasedKeys;

            // A key that is pressed and released in the same frame still counts for isPressed, but
            // it is not held afterwards.
            heldKeys = (heldKeys | framePressed) & (~frameReleased);

            pressedKeys = 0;
            releasedKeys = 0;
        }

        // The game update runs after the lock is released, so key events arriving now go into the
        // next frame.
        game.update(elapsed);

        if (pendingRelease)
        {
            keyReleased(pendingKey);
            pendingRelease = false;
        }
    }

    /**
     * The render gate is closed before pausing, which stops drawing before the game state is
     * frozen.
     */
    public final void hideNotify()
    {
        this.renderLock.close();
        game.pause();
    }

    public final void showNotify()
    {
        game.resume();
        this.renderLock.open();
    }

    /**
     * True if any key in the mask was newly pressed in this frame's snapshot.
     */
    public final boolean isPressed(int mask)
    {
        if ((framePressed & mask) != 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * True if any key in the mask is down, from its press until the frame in which its release is
     * seen.
     */
    public final boolean isHeld(int mask)
    {
        if ((heldKeys & mask) != 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void saveGame()
    {
        if (game != null)
        {
            game.saveGame();
        }
    }

    public final void quit()
    {
        this.midlet.destroyApp(false);
    }
}
