package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for a screen owned by a {@link GameView}.
 */
public abstract class GameState {
    public GameView owner;
    /**
     * The SiteURL application property. Static and shared by every state.
     */
    public static String siteUrl = "";

    public GameState(GameView owner) {
        this.owner = owner;
    }

    public abstract void update(long elapsedMs);

    public abstract void render(Graphics g);

    public abstract void pause();

    public abstract void resume();

    public abstract void saveGame();

    /**
     * Asks the owning view to close the MIDlet.
     */
    public final void quit() {
        this.owner.quit();
    }
}
