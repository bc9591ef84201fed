/*
 * Drives the game loop on its own thread, calling update with the elapsed milliseconds and then
 * requesting a repaint. It coordinates with rendering through two static Gate objects, which
 * getFrameLock and getRenderLock expose to other code.
 */
package unnamed;

public final class GameThread extends Thread
{
  private GameView canvas;
  private final static Gate frameLock = new Gate(false);
  private final static Gate renderLock = new Gate(false);

  private long frameDelta;
  private long lastFrameTime;

  public GameThread(GameView view)
  {
    lastFrameTime = 0L;
    canvas = view;
  }

  public final void run()
  {
    // updates and repaints at most once every 40 ms
    while (true)
    {
      renderLock.pass();
      long now = System.currentTimeMillis();
      // Since lastFrameTime starts at 0, the first pass always runs a frame; a shorter delta, e.g.
      // 15 ms, waits the remaining 25 ms.
      frameDelta = (now - lastFrameTime);
      if (frameDelta >= 40L)
      {
        lastFrameTime = now;
        canvas.update(frameDelta);
        renderLock.pass();
        frameLock.close();
        canvas.repaint();
        frameLock.pass();
      }
      else
      {
        try
        {
          frameLock.waitFor(40L - frameDelta);
        }
        catch (Exception e)
        {
          Logger.log("Thread waitTimeForce : " + e);
        }
      }
    }
  }

  public static final Gate getFrameLock()
  {
    return frameLock;
  }

  public static final Gate getRenderLock()
  {
    return renderLock;
  }
}
