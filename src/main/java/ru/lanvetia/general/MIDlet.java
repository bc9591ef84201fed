/*
 * Wires the application together in the constructor. It builds the game view, shows it, and starts
 * the game thread on it before any lifecycle callback arrives. Start and pause therefore do
 * nothing, and destroy saves the game through the view.
 */
package ru.lanvetia.general;

import javax.microedition.lcdui.Display;

import unnamed.GameThread;
import unnamed.GameView;
import unnamed.Logger;

public class MIDlet extends javax.microedition.midlet.MIDlet {
    private GameThread gameLoop;
    private GameView canvas;
    private static Display display;

    public MIDlet() {
        Logger.init(this, false, 10000);
        canvas = new GameView(this);
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
        gameLoop = new GameThread(canvas);
        gameLoop.start();
    }
    
    /**
     * The game thread is already running from the constructor, so a start or resume request
     * changes nothing here.
     */
    public final void startApp() {}

    public final void pauseApp() {}

    /**
     * Saves the game before reporting destruction, because nothing runs after notifyDestroyed.
     */
    public final void destroyApp(boolean callback) {
        canvas.saveGame();
        notifyDestroyed();
    }
}
