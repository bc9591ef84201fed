/*
 * Holds one shared viewport rectangle. applyViewport moves a Graphics origin to it and clips to
 * its size, and resetViewport undoes that with a full 240 by 320 clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Viewport
{

  public static int viewX;
  public static int viewY;
  public static int viewWidth;
  public static int viewHeight;

  private Viewport()
  {
  }

  public static final void setViewport(int viewportX, int viewportY, int viewportWidth, int viewportHeight)
  {
    viewX = viewportX;
    viewY = viewportY;
    viewWidth = viewportWidth;
    viewHeight = viewportHeight;
  }

  public static final void applyViewport(Graphics graphics)
  {
    graphics.translate(viewX, viewY);
    graphics.setClip(0, 0, viewWidth, viewHeight);
  }

  public static final void resetViewport(Graphics graphics)
  {
    // Negating the current offsets returns the origin to 0,0 however many translations were
    // stacked.
    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    graphics.setClip(0, 0, 240, 320);
  }
}
