package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Mob
extends Entity {

	/**
	 * Shared by every Mob; initAnimations fills it only once until clearAnimations resets it.
	 */
	private static Hashtable animations = null;

	private int points = 0;

	public Mob(final Sprite sprite, final int px, final int py, final int points) {
		this.setOverrideFrame(sprite);
		this.posX = (short)px;
		this.posY = (short)py;
		super.animations = animations;

		this.points = points;
		this.anchor = Graphics.HCENTER | Graphics.VCENTER;
	}

	/**
	 * Simple form: a frame list with one move for every frame, no per-frame tables.
	 */
	private static void addAnimation(
		final int animationId,
		final byte[] frames,
		final byte deltaX,
		final byte deltaY
	) {

		try {
			if (animations == null) {
				animations = new Hashtable();
			}

			final AnimData animation = new AnimData();
			animation.frameIndices = frames;
			animation.defaultDeltaX = deltaX;
			animation.defaultDeltaY = deltaY;

			animation.deltaXs = null;
			animation.deltaYs = null;

			animations.put(new Integer(animationId), animation);
		}
		catch (final Exception ex) {
			Logger.log("Mob::addAnimation = " + ex);
		}

		return;
	}

	/**
	 * Per-frame form: the single moves are zero and each frame's move comes from the arrays.
	 */
	private static void addAnimation(
		final int animationId,
		final byte[] frames,
		final byte[] deltaXs,
		final byte[] deltaYs
	) {
		try {
			if (animations == null) {
				animations = new Hashtable();
			}

			final AnimData animation = new AnimData();
			animation.frameIndices = frames;
			animation.deltaXs = deltaXs;
			animation.deltaYs = deltaYs;
			animation.defaultDeltaX = 0;
			animation.defaultDeltaY = 0;

			animations.put(new Integer(animationId), animation);
		}
		catch (final Exception ex) {
			Logger.log("Mob::addAnimation = " + ex);
		}

		return;
	}

	public static final void initAnimations() {
		if (animations == null) {

			addAnimation(1,
				new byte[] {
					-0,-0,-0,-0,-0,-0,-0,-0
				},
				null,
				new byte[] {
					(byte)0xE0,(byte)0xE0,(byte)0xF0,(byte)0xF8,(byte)0x00,(byte)0x08,(byte)0x10,(byte)0x10
				}
			);

			addAnimation(2,
				new byte[] {
					-0,-0,-0,-0,-0,-0
				},
				/* deltaX */
				(byte)0,
				/* deltaY */
				(byte)-4
			);
		}

		return;
	}

	public static final void clearAnimations() {
		animations = null;

		return;
	}

	public final void update(final int elapsedTime) {
		super.update(elapsedTime);

		// Once the fade (state 1) has finished, the effect switches to animation 2, showing the
		// points.
		if (this.isFinished()
		    && this.animState == 1
			)	{
			/* points show */
			this.setAnimation(2, 80, false);
		}

		return;
	}

	public final void draw(final Graphics gfx) {
		// State 2 draws the points as text instead of the sprite.
		if (this.animState == 2) {
			Game.imageFont.drawString(gfx, ("+" + this.points), this.posX, this.posY, this.anchor);
		}
		else {
			super.draw(gfx);
		}

		return;
	}

	/**
	 * True once the points have played to their end.
	 */
	public final boolean isDone() {
		if (this.isFinished()
		    && this.animState == 2
			)	{
			return true;
		}

		return false;
	}

	public final void startFade() {
		this.setAnimation(1, 80, false);

		return;
	}

	/**
	 * Effects ignore terrain; every move is allowed.
	 */
	public final boolean canMove(final int animation, final short horz, short vert) {

		return true;
	}


}
