package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Mob
extends Entity {

	/**
	 * Shared by every Mob; initAnimations fills it only once until clearAnimations resets it.
	 */
	private static Hashtable animations = null;

	private int damage = 0;

	public Mob(final Sprite sprite, final int px, final int py, final int damage) {
		this.setOverrideFrame(sprite);
		this.posX = (short)px;
		this.posY = (short)py;
		super.animations = animations;

		this.damage = damage;
		this.anchor = Graphics.HCENTER | Graphics.VCENTER;
	}

	/**
	 * Simple form: a frame list with speed and loop count, no side or alternate frames.
	 */
	private static void addAnimation(
		final int animationId,
		final byte[] frames,
		final byte speed,
		final byte loops
	) {

		try {
			if (animations == null) {
				animations = new Hashtable();
			}

			final AnimData animation = new AnimData();
			animation.frameIndices = frames;
			animation.defaultDeltaX = speed;
			animation.defaultDeltaY = loops;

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
	 * Offset form: speed and loops are zero and the per-frame offsets come from the extra arrays.
	 */
	private static void addAnimation(
		final int animationId,
		final byte[] frames,
		final byte[] sideFrames,
		final byte[] altFrames
	) {
		try {
			if (animations == null) {
				animations = new Hashtable();
			}

			final AnimData animation = new AnimData();
			animation.frameIndices = frames;
			animation.deltaXs = sideFrames;
			animation.deltaYs = altFrames;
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
				/* speed */
				(byte)0,
				/* loops */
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

		// Once the fade (state 1) has finished, the mob switches to animation 2, showing the
		// damage number.
		if (this.isFinished()
		    && this.animState == 1
			)	{
			/* damage show */
			this.setAnimation(2, 80, false);
		}

		return;
	}

	public final void draw(final Graphics gfx) {
		// State 2 draws the damage amount as text instead of the sprite.
		if (this.animState == 2) {
			Game.imageFont.drawString(gfx, ("+" + this.damage), this.posX, this.posY, this.anchor);
		}
		else {
			super.draw(gfx);
		}

		return;
	}

	/**
	 * True once the damage number has played to its end.
	 */
	public final boolean isShowingDamage() {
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
	 * Mobs ignore terrain; every move is allowed.
	 */
	public final boolean canMove(final int animation, final short horz, short vert) {

		return true;
	}


}
