/*
 * Controls the player character on a tile map. A static table of animations, keyed by integer
 * state ids, is built once from a sprite sheet, and each Hero picks it up in reset. The animation
 * state also serves as the game state: even ids face left and odd ids face right. Each tick,
 * update reads input and switches state, and when a one-shot animation ends it chains to the next
 * state. canMove checks each new tile, applies pickups and may clip motion to one axis, while
 * stamina, falls, stun and a post-hit blink are tracked alongside and drawn as overlays.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * animState selects both the frames played and the behaviour in update. isFacingLeft relies on the
 * parity rule, so any new pair of states must keep the left-facing variant on the even id.
 */
public final class Hero extends TileMapActor {
	/**
	 * Shared by every Hero. loadAnimations fills it only while it is null and unloadAnimations
	 * clears it, so a second load without an unload keeps the first table.
	 */
	private static Hashtable animations = null;

	/**
	 * A three-frame effect restarted at the end of every fall and drawn over the hero while it
	 * plays; one player serves all heroes.
	 */
	private static FramePlayer aura;
	private static Sprite[] auraFrames;
	private static Sprite[] animFrames = null;
	/**
	 * Overlay sprites picked out of animFrames after the sheet is built; draw lays them over the
	 * base frame for shooting, guarding, attacking and swinging.
	 */
	private static Sprite runForwardFrame = null;
	private static Sprite runBackFrame = null;
	private static Sprite attackFrame = null;
	private static Sprite guardFrame = null;
	private static Sprite dustFrame = null;
	/**
	 * Rows measured by jump toward the facing side; read when charge-up state 12 or 13 ends, where
	 * 5 and 6 choose the longer climbs and any other value hangs at once.
	 */
	private int climbHeight;
	/**
	 * Counted by die and cleared only by reset, never by start.
	 */
	private int deathCount;
	/**
	 * Holds the last non-zero value handed out by getYOffset; nothing else in this class reads it.
	 */
	private short yOffset;
	/**
	 * Remaining stun in the same units as update's delta; it counts down to exactly 0, and while
	 * it is positive draw spins the arcs.
	 */
	private int stunTime;
	private int stunAngle;
	private boolean invulnerable;
	private boolean visible;
	/**
	 * blinkTimer gathers delta and flips visibility each time it passes 60; blinkCount ends the
	 * blink after 20 flips.
	 */
	private int blinkCount;
	private int blinkTimer;
	/**
	 * Kept between 0 and 100 by restoreStamina. A finished death animation forces it to 0, and
	 * canAct refuses input at 0.
	 */
	public short stamina;
	/**
	 * True while the dust sprite should be drawn above the hero. onEnterTile recomputes it and the
	 * hang states set it.
	 */
	private boolean swinging;
	/**
	 * Tiles dropped in the current fall. It is static, so every Hero shares one counter even
	 * though it is written through this.
	 */
	private static short fallCount;
	/**
	 * Bob state for the dust sprite; reset and start never clear it, so the bob carries over
	 * between lives.
	 */
	private boolean bobbingUp;
	private int bobTimer;
	private int bobOffset;

	/**
	 * Returns the hero to a fresh life and rebinds the shared static frames and animation table.
	 * loadAnimations must have run first, or the instance gets null tables. Unlike start, it also
	 * clears deathCount and leaves position and state alone.
	 */
	public final void reset() {
		this.frames = animFrames;
		super.animations = animations;
		this.anchor = Graphics.HCENTER | Graphics.BOTTOM;
		this.stunTime = 0;
		this.yOffset = 0;
		this.invulnerable = false;
		this.visible = true;
		this.blinkCount = 0;
		this.blinkTimer = 0;
		this.stamina = 100;
		this.fallCount = 0;
		this.stunAngle = 0;
		this.deathCount = 0;
		this.climbHeight = 0;
		this.swinging = false;
	}

	public Hero(GameMap map) {
		super(map);
		this.reset();
	}

	/**
	 * Drops all shared sprites and the table. Heroes built earlier still hold the references reset
	 * copied into them, and the next loadAnimations rebuilds everything because animations is null
	 * again.
	 */
	public static final void unloadAnimations() {
		animations = null;
		animFrames = null;
		auraFrames = null;
		aura = null;
		runForwardFrame = null;
		runBackFrame = null;
		attackFrame = null;
		guardFrame = null;
		dustFrame = null;
	}

	/**
	 * Respawns at (x, y) with full stamina and a cleared fall, stun and blink, then enters
	 * right-facing idle state 3. The static tables and deathCount are left untouched.
	 */
	public final void start(int x, int y) {
		this.invulnerable = false;
		this.visible = true;
		this.blinkCount = 0;
		this.blinkTimer = 0;
		this.stamina = 100;
		this.fallCount = 0;
		this.yOffset = 0;
		this.stunTime = 0;
		this.stunAngle = 0;
		this.climbHeight = 0;
		this.swinging = false;
		this.setPosition(x, y);
		this.setAnimation(3, 700, true);
	}

	/**
	 * Moves one tile down by passing the current column and the next row to setPosition, which
	 * other calls here also feed tile coordinates.
	 */
	public final void dropOne() {
		this.setPosition(this.currentTileX(), this.currentTileY() + 1);
	}

	// Registers an animation whose frames all share one offset
	private static void addAnimation(int id, final byte[] frames, final byte deltaX, final byte deltaY) {
		// Builds the table lazily on the first registration, and a later call with the same id
		// replaces the earlier entry. Any exception is logged and the id is simply left
		// unregistered.
		try {
			if (animations == null) {
				animations = new Hashtable();
			}

			AnimData entry = new AnimData();
			entry.frameIndices = frames;
			entry.defaultDeltaX = deltaX;
			entry.defaultDeltaY = deltaY;
			animations.put(new Integer(id), entry);
		} catch (Exception e) {
			Logger.log("Hero::addAnimation = " + e);
		}
	}

	// Registers an animation with per-frame offsets
	private static void addAnimation(int id, final byte[] frames, final byte[] deltaXs, final byte[] deltaYs) {
		// Used where frames move the hero by differing amounts. An animation that passes two empty
		// or null tables ends up with no per-frame offsets at all.
		try {
			if (animations == null) {
				animations = new Hashtable();
			}

			AnimData entry = new AnimData();
			entry.frameIndices = frames;
			// An empty table, like a null one, means the default offset of 0.
			entry.deltaXs = deltaXs != null && deltaXs.length > 0 ? deltaXs : null;
			entry.deltaYs = deltaYs != null && deltaYs.length > 0 ? deltaYs : null;
			animations.put(new Integer(id), entry);
		} catch (Exception e) {
			Logger.log("Hero::addAnimation = " + e);
		}
	}

	/**
	 * Does the work only when the table is absent. The sheet is built and cleared twice: first for
	 * the three aura keys, then for every hero key. Values returned by addKey are later used as
	 * indices into the array that buildImages returns, so the byte frame lists and the saved
	 * overlay indices depend on that correspondence.
	 */
	public static final void loadAnimations() {
		if (animations == null) {
			HeroSheet sheet = new HeroSheet();
			sheet.addKey(86);
			sheet.addKey(87);
			sheet.addKey(88);
			auraFrames = sheet.buildImages();
			sheet.clear();
			aura = new FramePlayer();
			// Cycles aura frames 0 through 2, matching the three keys just built.
			aura.setRange(0, 2, 80);
			// States 1 and 0 are the loops used over pit tiles, shifting the hero by 10 and -10
			// per frame toward its facing.
			addAnimation(1, new byte[]{(byte) sheet.addKey(4), (byte) sheet.addKey(5), (byte) sheet.addKey(6), (byte) sheet.addKey(7),
					(byte) sheet.addKey(8), (byte) sheet.addKey(9), (byte) sheet.addKey(10),}, (byte) 10, (byte) 0);
			addAnimation(0, new byte[]{(byte) sheet.addKey(11), (byte) sheet.addKey(12), (byte) sheet.addKey(13), (byte) sheet.addKey(14),
					(byte) sheet.addKey(15), (byte) sheet.addKey(16), (byte) sheet.addKey(17),}, (byte) -10, (byte) 0);
			short attackIndex = sheet.addKey(18);
			// Idle states 3 (right) and 2 (left) alternate two frames before a short tail and
			// carry no offset.
			addAnimation(3, new byte[]{(byte) sheet.addKey(19), (byte) sheet.addKey(20), (byte) sheet.addKey(19), (byte) sheet.addKey(20),
					(byte) sheet.addKey(19), (byte) sheet.addKey(20), (byte) sheet.addKey(21), (byte) sheet.addKey(22),
					(byte) sheet.addKey(23), (byte) sheet.addKey(22), (byte) sheet.addKey(23),}, (byte) 0, (byte) 0);
			short guardIndex = sheet.addKey(24);
			addAnimation(2, new byte[]{(byte) sheet.addKey(25), (byte) sheet.addKey(26), (byte) sheet.addKey(25), (byte) sheet.addKey(26),
					(byte) sheet.addKey(25), (byte) sheet.addKey(26), (byte) sheet.addKey(27), (byte) sheet.addKey(28),
					(byte) sheet.addKey(29), (byte) sheet.addKey(28), (byte) sheet.addKey(29),}, (byte) 0, (byte) 0);
			short runForwardIndex = sheet.addKey(31);
			// Shot sequence pieces: 43/42 wind up, 5/4 fire and 45/44 recover. update chains them
			// in that order as each finishes.
			addAnimation(43, new byte[]{(byte) sheet.addKey(30), (byte) sheet.addKey(32),}, (byte) 0, (byte) 0);
			addAnimation(5, new byte[]{(byte) sheet.addKey(33), (byte) sheet.addKey(32),}, (byte) 0, (byte) 0);
			addAnimation(45, new byte[]{(byte) sheet.addKey(32), (byte) sheet.addKey(30),}, (byte) 0, (byte) 0);
			short runBackIndex = sheet.addKey(35);
			addAnimation(42, new byte[]{(byte) sheet.addKey(34), (byte) sheet.addKey(36),}, (byte) 0, (byte) 0);
			addAnimation(4, new byte[]{(byte) sheet.addKey(37), (byte) sheet.addKey(36),}, (byte) 0, (byte) 0);
			addAnimation(44, new byte[]{(byte) sheet.addKey(36), (byte) sheet.addKey(34),}, (byte) 0, (byte) 0);
			// Melee pieces: 39/38 wind up and 37/36 follow through, chained by update with a
			// damageArea call in between.
			addAnimation(39, new byte[]{(byte) sheet.addKey(38), (byte) sheet.addKey(39),}, (byte) 0, (byte) 0);
			addAnimation(37, new byte[]{(byte) sheet.addKey(39), (byte) sheet.addKey(40), (byte) sheet.addKey(41),}, (byte) 0,
					(byte) 0);
			addAnimation(38, new byte[]{(byte) sheet.addKey(42), (byte) sheet.addKey(43),}, (byte) 0, (byte) 0);
			addAnimation(36, new byte[]{(byte) sheet.addKey(43), (byte) sheet.addKey(44), (byte) sheet.addKey(45),}, (byte) 0, (byte) 0);
			// Single-frame held dash for right (7) and left (6).
			addAnimation(7, new byte[]{(byte) sheet.addKey(57),}, (byte) 0, (byte) 0);
			addAnimation(6, new byte[]{(byte) sheet.addKey(65),}, (byte) 0, (byte) 0);
			// Pit entry states 11 and 10. The empty x table is normalised to null, so they do not
			// shift the hero.
			addAnimation(11, new byte[]{(byte) sheet.addKey(46), (byte) sheet.addKey(47), (byte) sheet.addKey(19),}, new byte[]{},
					null);
			addAnimation(10, new byte[]{(byte) sheet.addKey(48), (byte) sheet.addKey(49), (byte) sheet.addKey(25),}, new byte[]{},
					null);
			// Jump frames repeat 52, 53 and 54 to hold poses. Left jump 8 shares the same empty
			// deltaYs array, which is stored as null for both.
			byte[] frames = new byte[]{(byte) sheet.addKey(50), (byte) sheet.addKey(51), (byte) sheet.addKey(52),
					(byte) sheet.addKey(52), (byte) sheet.addKey(53), (byte) sheet.addKey(53), (byte) sheet.addKey(53),
					(byte) sheet.addKey(54), (byte) sheet.addKey(54), (byte) sheet.addKey(55),};
			byte[] deltaXs = new byte[]{};
			byte[] deltaYs = new byte[]{};
			addAnimation(9, frames, deltaXs, deltaYs);
			addAnimation(8, new byte[]{(byte) sheet.addKey(58), (byte) sheet.addKey(59), (byte) sheet.addKey(60),
					(byte) sheet.addKey(60), (byte) sheet.addKey(61), (byte) sheet.addKey(61), (byte) sheet.addKey(61),
					(byte) sheet.addKey(62), (byte) sheet.addKey(62), (byte) sheet.addKey(63),}, new byte[]{}, deltaYs);
			// Charge-up frames for the tall climbs, registered twice from one array: 13 for the
			// climb and 63 for the spiked-ceiling hop.
			frames = new byte[]{(byte) sheet.addKey(50), (byte) sheet.addKey(50), (byte) sheet.addKey(51),
					(byte) sheet.addKey(51),};
			addAnimation(13, frames, (byte) 0, (byte) 0);
			addAnimation(63, frames, (byte) 0, (byte) 0);
			// 59/61 and 58/60 follow 13 and 12 when climbHeight is 5 or 6; the longer 61 and 60
			// hold their first frame three times.
			addAnimation(59, new byte[]{(byte) sheet.addKey(66), (byte) sheet.addKey(67),}, null, new byte[]{});
			addAnimation(61, new byte[]{(byte) sheet.addKey(66), (byte) sheet.addKey(66), (byte) sheet.addKey(66), (byte) sheet.addKey(67),},
					null, new byte[]{});
			frames = new byte[]{(byte) sheet.addKey(58), (byte) sheet.addKey(58), (byte) sheet.addKey(59), (byte) sheet.addKey(59),};
			addAnimation(12, frames, (byte) 0, (byte) 0);
			addAnimation(62, frames, (byte) 0, (byte) 0);
			addAnimation(58, new byte[]{(byte) sheet.addKey(70), (byte) sheet.addKey(71),}, null, new byte[]{});
			addAnimation(60, new byte[]{(byte) sheet.addKey(70), (byte) sheet.addKey(70), (byte) sheet.addKey(70), (byte) sheet.addKey(71),},
					null, new byte[]{});
			// Hang states 15 and 14, which update keeps until up or down is pressed.
			addAnimation(15, new byte[]{(byte) sheet.addKey(68), (byte) sheet.addKey(69),}, (byte) 0, (byte) 0);
			addAnimation(14, new byte[]{(byte) sheet.addKey(72), (byte) sheet.addKey(73),}, (byte) 0, (byte) 0);
			// Climb up from hanging: 17 and 16 raise the hero 16 per frame, 64 in all over four
			// frames.
			frames = new byte[]{(byte) sheet.addKey(74), (byte) sheet.addKey(75), (byte) sheet.addKey(76), (byte) sheet.addKey(30),};
			deltaXs = new byte[]{};
			deltaYs = new byte[]{-16, -16, -16, -16,};
			addAnimation(17, frames, deltaXs, deltaYs);
			addAnimation(16, new byte[]{(byte) sheet.addKey(77), (byte) sheet.addKey(78), (byte) sheet.addKey(79), (byte) sheet.addKey(34),},
					new byte[]{}, deltaYs);
			// Drop down to hang: 19 and 18 reverse the climb frames and lower the hero 16 per
			// frame.
			frames = new byte[]{(byte) sheet.addKey(79), (byte) sheet.addKey(78), (byte) sheet.addKey(77), (byte) sheet.addKey(73),};
			deltaXs = new byte[]{};
			deltaYs = new byte[]{16, 16, 16, 16,};
			addAnimation(19, frames, deltaXs, deltaYs);
			addAnimation(18, new byte[]{(byte) sheet.addKey(76), (byte) sheet.addKey(75), (byte) sheet.addKey(74), (byte) sheet.addKey(69),},
					new byte[]{}, deltaYs);
			// Sinking steps 21 and 20 move 8 per frame over two frames. deltaXs is all zeros but
			// not empty, so it is kept rather than nulled.
			frames = new byte[]{(byte) sheet.addKey(55), (byte) sheet.addKey(55),};
			deltaXs = new byte[]{0, 0,};
			deltaYs = new byte[]{8, 8,};
			addAnimation(21, frames, deltaXs, deltaYs);
			addAnimation(20, new byte[]{(byte) sheet.addKey(63), (byte) sheet.addKey(63),}, deltaXs, deltaYs);
			addAnimation(31, new byte[]{(byte) sheet.addKey(55), (byte) sheet.addKey(56), (byte) sheet.addKey(57),}, (byte) 0, (byte) 0);
			addAnimation(30, new byte[]{(byte) sheet.addKey(63), (byte) sheet.addKey(64), (byte) sheet.addKey(65),}, (byte) 0, (byte) 0);
			// Knockback 32 and 33 hold one frame four times, then another seven times.
			frames = new byte[]{(byte) sheet.addKey(80), (byte) sheet.addKey(80), (byte) sheet.addKey(80), (byte) sheet.addKey(80),
					(byte) sheet.addKey(62), (byte) sheet.addKey(62), (byte) sheet.addKey(62), (byte) sheet.addKey(62),
					(byte) sheet.addKey(62), (byte) sheet.addKey(62), (byte) sheet.addKey(62),};
			deltaXs = new byte[]{};
			deltaYs = new byte[]{};
			addAnimation(32, frames, deltaXs, deltaYs);
			addAnimation(33,
					new byte[]{(byte) sheet.addKey(83), (byte) sheet.addKey(83), (byte) sheet.addKey(83), (byte) sheet.addKey(83),
							(byte) sheet.addKey(54), (byte) sheet.addKey(54), (byte) sheet.addKey(54), (byte) sheet.addKey(54),
							(byte) sheet.addKey(54), (byte) sheet.addKey(54), (byte) sheet.addKey(54),},
					new byte[]{}, deltaYs);
			addAnimation(35, new byte[]{(byte) sheet.addKey(80), (byte) sheet.addKey(81), (byte) sheet.addKey(82),}, (byte) 0, (byte) 0);
			addAnimation(34, new byte[]{(byte) sheet.addKey(83), (byte) sheet.addKey(84), (byte) sheet.addKey(85),}, (byte) 0, (byte) 0);
			// One-frame single-tile steps: 47 and 53 go right, 46 and 52 go left, and the signs of
			// the two offsets pick the diagonal.
			addAnimation(47, new byte[]{(byte) sheet.addKey(89),}, (byte) 16, (byte) -16);
			addAnimation(53, new byte[]{(byte) sheet.addKey(90),}, (byte) 16, (byte) 16);
			addAnimation(46, new byte[]{(byte) sheet.addKey(91),}, (byte) -16, (byte) -16);
			addAnimation(52, new byte[]{(byte) sheet.addKey(92),}, (byte) -16, (byte) 16);
			// Two- and three-tile ledge moves. 49, 55, 48 and 54 have three frames; 51, 57, 50 and
			// 56 have four or five; none carries offsets.
			frames = new byte[]{(byte) sheet.addKey(93), (byte) sheet.addKey(96), (byte) sheet.addKey(97),};
			deltaXs = new byte[]{};
			deltaYs = new byte[]{};
			addAnimation(49, frames, deltaXs, deltaYs);
			addAnimation(55, new byte[]{(byte) sheet.addKey(98), (byte) sheet.addKey(99), (byte) sheet.addKey(56),}, new byte[]{},
					new byte[]{});
			addAnimation(48, new byte[]{(byte) sheet.addKey(100), (byte) sheet.addKey(103), (byte) sheet.addKey(104),}, new byte[]{},
					new byte[]{});
			addAnimation(54, new byte[]{(byte) sheet.addKey(105), (byte) sheet.addKey(106), (byte) sheet.addKey(64),}, new byte[]{},
					new byte[]{});
			addAnimation(51, new byte[]{(byte) sheet.addKey(93), (byte) sheet.addKey(94), (byte) sheet.addKey(95), (byte) sheet.addKey(96),
					(byte) sheet.addKey(97),}, new byte[]{}, new byte[]{});
			addAnimation(57, new byte[]{(byte) sheet.addKey(98), (byte) sheet.addKey(99), (byte) sheet.addKey(56), (byte) sheet.addKey(57),},
					new byte[]{}, new byte[]{});
			addAnimation(50, new byte[]{(byte) sheet.addKey(100), (byte) sheet.addKey(101), (byte) sheet.addKey(102),
					(byte) sheet.addKey(103), (byte) sheet.addKey(104),}, new byte[]{}, new byte[]{});
			addAnimation(56, new byte[]{(byte) sheet.addKey(105), (byte) sheet.addKey(106), (byte) sheet.addKey(64), (byte) sheet.addKey(65),},
					new byte[]{}, new byte[]{});

			// The dust key is added last, then every queued hero key is built in one pass and the
			// overlays are picked by the indices saved above.
			short dustIndex = sheet.addKey(3);
			animFrames = sheet.buildImages();
			sheet.clear();
			runForwardFrame = animFrames[runForwardIndex];
			runBackFrame = animFrames[runBackIndex];
			attackFrame = animFrames[attackIndex];
			guardFrame = animFrames[guardIndex];
			dustFrame = animFrames[dustIndex];
		}
	}

	/**
	 * True for the pit loops, idles, held dashes and pit entries; climbs, falls, attacks,
	 * knockback and death report false.
	 */
	public final boolean isActive() {
		switch (this.animState) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
			case 10:
			case 11:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Skips everything on invisible blink ticks. After the base frame, one overlay is chosen by
	 * state: the back or forward shot sprite, otherwise guard or attack for the idles and for pit
	 * entry on its third frame. The aura, stun arcs and dust follow in that order.
	 */
	public final void draw(Graphics graphics) {
		if (this.visible) {
			super.draw(graphics);
			if (this.animState == 4 || this.animState == 42 || this.animState == 44) {
				runBackFrame.draw(graphics, this.posX, this.posY, Graphics.HCENTER | Graphics.BOTTOM);
				// On the first frame of state 4 only, two short dashes in 0xFFFF00 are drawn
				// starting 60 pixels left of the hero's left edge, with a one-pixel gap between
				// them.
				if (this.animCursor.currentFrame == 0 && this.animState == 4) {
					int lineX = this.left - 60;
					graphics.setColor(16776960);
					graphics.drawLine(lineX, this.top + 8, lineX - 1, this.top + 8);
					graphics.setColor(16776960);
					graphics.drawLine(lineX - 3, this.top + 8, lineX - 10, this.top + 8);
				}
			} else if (this.animState != 5 && this.animState != 43 && this.animState != 45) {
				// && binds tighter than ||, so state 2 always gets the guard sprite while state 10
				// gets it only on frame 2.
				if (this.animState == 2 || this.animState == 10 && this.animCursor.currentFrame == 2) {
					guardFrame.draw(graphics, this.posX, this.posY, Graphics.HCENTER | Graphics.BOTTOM);
				} else if (this.animState == 3 || this.animState == 11 && this.animCursor.currentFrame == 2) {
					attackFrame.draw(graphics, this.posX, this.posY, Graphics.HCENTER | Graphics.BOTTOM);
				}
			} else {
				runForwardFrame.draw(graphics, this.posX, this.posY, Graphics.HCENTER | Graphics.BOTTOM);
				if (this.animCursor.currentFrame == 0 && this.animState == 5) {
					int lineX = this.right + 60;
					graphics.setColor(16776960);
					graphics.drawLine(lineX, this.top + 8, lineX + 1, this.top + 8);
					graphics.setColor(16776960);
					graphics.drawLine(lineX + 3, this.top + 8, lineX + 10, this.top + 8);
				}
			}

			if (aura.playing) {
				auraFrames[aura.currentFrame].draw(graphics, this.posX, this.posY, Graphics.HCENTER | Graphics.BOTTOM);
			}

			if (this.stunTime > 0) {
				// The inner arc fits the hero's bounds. The outer arc is twice as wide and tall
				// around the same centre and starts at the mirrored angle, so the two turn against
				// each other as stunAngle grows. For a 20 by 40 box at (100, 50), the outer box is
				// 40 by 80 at (90, 30).
				int width = this.right - this.left;
				int height = this.bottom - this.top;
				graphics.setColor(65535);
				graphics.drawArc(this.left, this.top, width, height, this.stunAngle, 180);
				graphics.setColor(255);
				graphics.drawArc(this.left - (width >> 1), this.top - (height >> 1), width << 1, height << 1,
						180 - this.stunAngle, 180);
			}

			if (this.swinging) {
				// Dust sits above the head, shifted by the bob offset of -6 to 6.
				dustFrame.draw(graphics, this.posX, this.top + this.bobOffset, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

	/**
	 * Whether a tile is passable depends on the state. Pit states need a pit tile, jump and
	 * knockback states only need to stay inside the map, and every other state needs a layer-1
	 * tile. The default branch also calls die when the target row is at or past layer 1's row
	 * count, before returning.
	 */
	private boolean canEnter(int state, short tileX, short tileY) {
		GameMap map = (GameMap) this.tileMap;
		switch (state) {
			case 0:
			case 1:
			case 10:
			case 11:
				return map.isPit(tileX, tileY);
			case 8:
			case 9:
			case 32:
			case 33:
				return !map.isOutside(tileX, tileY);
			default:
				// falling below the map kills the hero
				if (tileY >= map.layerRows[1]) {
					this.die();
				}

				return this.tileMap.isInLayer(1, tileX, tileY);
		}
	}

	/**
	 * Scans three rows ending at tileY in the entered column; for tileY 10 that is rows 8, 9 and
	 * 10. It acts on pickups and the exit found there, then re-derives swinging for pit, entry and
	 * idle states from the column above (left) or below (right).
	 */
	private void onEnterTile(short tileX, short tileY) {
		GameMap map = (GameMap) this.tileMap;
		int firstRow = tileY - 3 + 1;

		for (int row = firstRow; row <= tileY; ++row) {
			// Tile 183 completes the level; 195, 196 and 197 go to collectTile with 20, 5 and 50
			// respectively.
			switch (map.getTile((byte) 1, tileX, row)) {
				case 183:
					map.markLevelComplete();
					break;
				case 195:
					map.collectTile(195, tileX, row, 20);
					break;
				case 196:
					map.collectTile(196, tileX, row, 5);
					break;
				case 197:
					map.collectTile(197, tileX, row, 50);
			}
		}

		// Cleared first, so any state outside the two lists ends up not swinging.
		this.swinging = false;
		switch (this.animState) {
			case 0:
			case 2:
			case 10:
				this.swinging =
						map.findCeilingAbove(tileX, tileY) > 3 || map.hasSpikeAbove(tileX, tileY);
				break;
			case 1:
			case 3:
			case 11:
				this.swinging =
						map.findFloorBelow(tileX, tileY) > 3 || map.hasSpikeAbove(tileX, tileY);
		}
	}

	/**
	 * Converts the pixel target to tiles. Staying in the same tile always succeeds and skips
	 * onEnterTile. Otherwise it tries the diagonal tile, then the vertical step only (cancelling
	 * deltaX), then the horizontal step only (cancelling deltaY). From (4, 6) toward (5, 7) with
	 * (5, 7) blocked and (4, 7) open, the hero moves straight down with deltaX 0. Any probe may
	 * kill the hero.
	 */
	public final boolean canMove(int state, short x, short y) {
		short tileX = this.toTileX(x);
		short tileY = this.toTileY(y);
		short currentX = this.currentTileX();
		short currentY = this.currentTileY();
		if (tileX == currentX && tileY == currentY) {
			return true;
		} else if (this.canEnter(state, tileX, tileY)) {
			this.onEnterTile(tileX, tileY);
			return true;
		} else if (this.canEnter(state, currentX, tileY)) {
			this.deltaX = 0;
			this.onEnterTile(currentX, tileY);
			return true;
		} else if (this.canEnter(state, tileX, currentY)) {
			this.deltaY = 0;
			this.onEnterTile(tileX, currentY);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Picks the next right-facing state from the terrain. A pit ahead keeps or starts pit
	 * crossing. A layer-1 tile ahead picks a one-, two- or three-tile move by ledgeHeightRight,
	 * then by findFloorBelow. Heights above 3, and all other terrain, fall back to idle 3.
	 */
	private void moveRight(GameMap map, short tileX, short tileY) {
		int height;
		if (map.isPit((short) (tileX + 1), tileY)) {
			// Already in a right-facing pit or step state, so the hero goes straight into loop 1
			// instead of replaying entry animation 11.
			switch (this.animState) {
				case 1:
				case 11:
				case 47:
				case 53:
					this.setAnimation(1, 80, true);
					break;
				default:
					this.setAnimation(11, 80, false);
			}

		} else if (this.tileMap.isInLayer(1, tileX + 1, tileY)) {
			height = map.ledgeHeightRight(tileX, tileY);
			switch (height) {
				case 1:
					this.setAnimation(53, 80, false);
					return;
				case 2:
					this.setAnimation(55, 120, false);
					return;
				case 3:
					this.setAnimation(57, 100, false);
					return;
				default:
					switch (height = map.findFloorBelow(tileX, tileY)) {
						case 1:
							this.setAnimation(47, 80, false);
							return;
						case 2:
							this.setAnimation(49, 120, false);
							return;
						case 3:
							this.setAnimation(51, 100, false);
							return;
						default:
							this.setAnimation(3, 700, true);
					}
			}
		} else {
			this.setAnimation(3, 700, true);
		}
	}

	/**
	 * Mirror of moveRight for the left side, except that the second height probe is
	 * findCeilingAbove and all states use the even ids.
	 */
	private void moveLeft(GameMap map, short tileX, short tileY) {
		int height;
		if (map.isPit((short) (tileX - 1), tileY)) {
			switch (this.animState) {
				case 0:
				case 10:
				case 46:
				case 52:
					this.setAnimation(0, 80, true);
					break;
				default:
					this.setAnimation(10, 80, false);
			}

		} else if (this.tileMap.isInLayer(1, tileX - 1, tileY)) {
			height = map.ledgeHeightLeft(tileX, tileY);
			switch (height) {
				case 1:
					this.setAnimation(52, 80, false);
					return;
				case 2:
					this.setAnimation(54, 120, false);
					return;
				case 3:
					this.setAnimation(56, 100, false);
					return;
				default:
					switch (height = map.findCeilingAbove(tileX, tileY)) {
						case 1:
							this.setAnimation(46, 80, false);
							return;
						case 2:
							this.setAnimation(48, 120, false);
							return;
						case 3:
							this.setAnimation(50, 100, false);
							return;
						default:
							this.setAnimation(2, 700, true);
					}
			}
		} else {
			this.setAnimation(2, 700, true);
		}
	}

	/**
	 * Ignored while a death animation plays, so repeated hits cost only one life. Visibility is
	 * forced on so the death is seen; stamina drops to 0 only when the animation ends in update.
	 */
	private void die() {
		if (this.animState != 34 && this.animState != 35) {
			this.invulnerable = false;
			this.visible = true;
			++this.deathCount;
			((GameMap) this.tileMap).loseLife();
			if (this.isFacingLeft()) {
				this.setAnimation(34, 150, false);
			} else {
				this.setAnimation(35, 150, false);
			}

		}
	}

	/**
	 * Advances a fall one tile at a time. While the row below is inside the map, it plays the
	 * short sink 20 or 21 and counts a tile, and update calls fall again when that ends. Otherwise
	 * the fall resolves here.
	 */
	private void fall(GameMap map, short tileX, short tileY) {
		if (!map.isOutside(tileX, tileY + 1)) {
			if (this.isFacingLeft()) {
				this.setAnimation(20, 30, false);
			} else {
				this.setAnimation(21, 30, false);
			}

			++this.fallCount;
		} else {
			// The aura restarts on every landing, fatal or not.
			aura.stop();
			aura.start(false);
			// a long fall costs stamina, a very long one is fatal
			if (this.fallCount > 8 || this.fallCount > 4 && this.stamina <= 50) {
				this.die();
			} else {
				if (this.isFacingLeft()) {
					this.setAnimation(30, 80, false);
				} else {
					this.setAnimation(31, 80, false);
				}

				// A 6-tile fall at 100 stamina lands and leaves 50. The same fall at 50 stamina
				// has already taken the die branch, and falls of 4 tiles or fewer cost nothing.
				if (this.fallCount > 4) {
					this.stamina = (short) (this.stamina - 50);
				}
			}

			// Cleared on both outcomes, so the next fall counts from zero.
			this.fallCount = 0;
		}
	}

	/**
	 * Where the ledge on the facing side is higher than 3, the hero drops down to hang (18 or 19).
	 * Otherwise it enters held dash 6 or 7, which update keeps only while down is held.
	 */
	private void dash(GameMap map, short tileX, short tileY) {
		if (this.isFacingLeft()) {
			if (map.ledgeHeightLeft(tileX, tileY) > 3) {
				this.setAnimation(18, 110, false);
			} else {
				this.setAnimation(6, 700, true);
			}

		} else if (map.ledgeHeightRight(tileX, tileY) > 3) {
			this.setAnimation(19, 110, false);
		} else {
			this.setAnimation(7, 700, true);
		}
	}

	/**
	 * A spike above forces the short hop 62/63, which update resolves by snapping under the solid
	 * tile above. Otherwise climbHeight is measured toward the facing side. More than 3 starts
	 * charged climb 12/13; 3 or less makes plain jump 8/9, which later catches a ledge or falls.
	 */
	private void jump(GameMap map, short tileX, short tileY) {
		if (map.hasSpikeAbove(tileX, tileY)) {
			if (this.isFacingLeft()) {
				this.setAnimation(62, 110, false);
			} else {
				this.setAnimation(63, 110, false);
			}

		} else if (this.isFacingLeft()) {
			this.climbHeight = map.findCeilingAbove(tileX, tileY);
			if (this.climbHeight > 3) {
				this.setAnimation(12, 80, false);
			} else {
				this.setAnimation(8, 80, false);
			}

		} else {
			this.climbHeight = map.findFloorBelow(tileX, tileY);
			if (this.climbHeight > 3) {
				this.setAnimation(13, 80, false);
			} else {
				this.setAnimation(9, 80, false);
			}

		}
	}

	/**
	 * Reads the facing from parity: 2 and 42 face left, 3 and 43 face right.
	 */
	public final boolean isFacingLeft() {
		if (this.animState % 2 == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs once per tick with the elapsed time and input flags. The base animation and aura
	 * advance first, then the blink, bob and stun timers. Input may then switch state, and finally
	 * the completion switch, reading the possibly new state, chains any finished one-shot
	 * animation onward.
	 */
	public final void update(int delta, boolean left, boolean right, boolean up, boolean down, boolean fire) {
		super.update(delta);
		aura.update(delta);
		GameMap map = (GameMap) this.tileMap;
		short tileX = this.currentTileX();
		short tileY = this.currentTileY();
		int angleStep;
		if (this.invulnerable) {
			this.blinkTimer += delta;
			// With delta 16, the timer passes 60 about every fourth tick. The twentieth flip ends
			// invulnerability and forces the hero visible.
			if (this.blinkTimer > 60) {
				this.visible = !this.visible;
				this.blinkTimer -= 60;
				++this.blinkCount;
			}

			if (this.blinkCount == 20) {
				this.visible = true;
				this.invulnerable = false;
				this.blinkCount = 0;
				this.blinkTimer = 0;
			}
		}

		//bob effect
		this.bobTimer += delta;
		// Every 80 of accumulated time, the offset moves 2 and reverses once its size passes 4, so
		// it swings between -6 and 6. The timer is zeroed rather than reduced, so any time beyond
		// 80 is dropped.
		if (this.bobTimer >= 80) {
			this.bobTimer = 0;
			if (this.bobbingUp) {
				this.bobOffset += 2;
			} else {
				this.bobOffset -= 2;
			}
			if (Math.abs(this.bobOffset) > 4) {
				this.bobbingUp = !this.bobbingUp;
			}
		}

		if (this.stunTime > 0) {
			// One full turn per 1000 of delta, with at least 1 degree per tick: delta 50 gives 18
			// degrees, and delta 2 gives 0, which is raised to 1.
			if ((angleStep = 360 * delta / 1000) < 1) {
				angleStep = 1;
			}

			this.stunAngle += angleStep;
			if (this.stunAngle > 360) {
				this.stunAngle -= 360;
			}

			this.stunTime -= delta;
			if (this.stunTime < 0) {
				this.stunTime = 0;
			}
		}

		// Only the listed states react to input; all others wait for their animation to end.
		switch (this.animState) {
			case 0:
				if (left) {
					this.moveLeft(map, tileX, tileY);
				} else {
					// Releasing left while over a pit replays pit entry 10; when that ends, update
					// resolves it into moveLeft or idle.
					this.setAnimation(10, 80, false);
				}
				break;
			case 1:
				if (right) {
					this.moveRight(map, tileX, tileY);
				} else {
					this.setAnimation(11, 80, false);
				}
				break;
			case 2:
				if (left) {
					this.moveLeft(map, tileX, tileY);
				} else if (right) {
					this.setAnimation(3, 700, true);
					// Turning around recomputes swinging for the new facing, as onEnterTile would
					// for a right-facing state.
					this.swinging =
							map.findFloorBelow(tileX, tileY) > 3 || map.hasSpikeAbove(tileX, tileY);
				} else if (up) {
					this.jump(map, tileX, tileY);
				} else if (down) {
					this.dash(map, tileX, tileY);
				} else if (fire) {
					// With the map unflipped, a shot starts only while ammo remains; flipped,
					// melee swing 38 is used with no ammo check.
					if (map.isUnflipped()) {
						if (map.ammo > 0) {
							this.setAnimation(42, 200, false);
						}
					} else {
						this.setAnimation(38, 80, false);
					}
				}
				break;
			case 3:
				if (right) {
					this.moveRight(map, tileX, tileY);
				} else if (left) {
					this.setAnimation(2, 700, true);
					this.swinging =
							map.findCeilingAbove(tileX, tileY) > 3 || map.hasSpikeAbove(tileX, tileY);
				} else if (up) {
					this.jump(map, tileX, tileY);
				} else if (down) {
					this.dash(map, tileX, tileY);
				} else if (fire) {
					if (map.isUnflipped()) {
						if (map.ammo > 0) {
							this.setAnimation(43, 200, false);
						}
					} else {
						this.setAnimation(39, 80, false);
					}
				}
				break;
			case 6:
				// The dash lasts only while down is held.
				if (!down) {
					this.setAnimation(2, 700, true);
				}
				break;
			case 7:
				if (!down) {
					this.setAnimation(3, 700, true);
				}
				break;
			case 8:
			case 20:
				if (up) {
					// Ledge catch while up is held. Rows are tried from tileY - 3 downward, with
					// ledgeHeightRight one row higher required to exceed 3. The lower the match,
					// the more posY grows: by 0, 1 or 2 tile heights.
					if (map.isLedgeRight(tileX - 1, tileY - 3)) {
						if (map.ledgeHeightRight((short) (tileX - 1), (short) (tileY - 3 - 1)) > 3) {
							this.fallCount = 0;
							this.setAnimation(14, 700, true);
							this.swinging = true;
						}
					} else if (map.isLedgeRight(tileX - 1, tileY - 3 + 1)) {
						if (map.ledgeHeightRight(tileX - 1, tileY - 3) > 3) {
							this.posY = (short) (this.posY + map.getTileHeight(1));
							this.fallCount = 0;
							this.setAnimation(14, 700, true);
							this.swinging = true;
						}
					} else if (map.isLedgeRight(tileX - 1, tileY - 3 + 2)
							&& map.ledgeHeightRight(tileX - 1, tileY - 3 + 1) > 3) {
						this.posY = (short) (this.posY + (map.getTileHeight(1) << 1));
						this.fallCount = 0;
						this.setAnimation(14, 700, true);
						this.swinging = true;
					}
				}
				break;
			case 9:
			case 21:
				if (up) {
					// Mirror for the right-facing jump and sink, testing left ledges in the next
					// column.
					if (map.isLedgeLeft(tileX + 1, tileY - 3)) {
						if (map.ledgeHeightLeft(tileX + 1, tileY - 3 - 1) > 3) {
							this.fallCount = 0;
							this.setAnimation(15, 700, true);
							this.swinging = true;
						}
					} else if (map.isLedgeLeft(tileX + 1, tileY - 3 + 1)) {
						if (map.ledgeHeightLeft(tileX + 1, tileY - 3) > 3) {
							this.posY = (short) (this.posY + map.getTileHeight(1));
							this.fallCount = 0;
							this.setAnimation(15, 700, true);
							this.swinging = true;
						}
					} else if (map.isLedgeLeft(tileX + 1, tileY - 3 + 2)
							&& map.ledgeHeightLeft(tileX + 1, tileY - 3 + 1) > 3) {
						this.posY = (short) (this.posY + (map.getTileHeight(1) << 1));
						this.fallCount = 0;
						this.setAnimation(15, 700, true);
						this.swinging = true;
					}
				}
				break;
			case 14:
				// While hanging, up climbs onto the ledge and down lets go, starting a fall from
				// the current tile.
				if (up) {
					this.setAnimation(16, 110, false);
				} else if (down) {
					this.fall(map, tileX, tileY);
				}
				break;
			case 15:
				if (up) {
					this.setAnimation(17, 110, false);
				} else if (down) {
					this.fall(map, tileX, tileY);
				}
		}

		// Runs only once the current animation has stopped, and decides what each one-shot state
		// turns into.
		if (!this.animCursor.playing) {
			switch (this.animState) {
				case 4:
					this.setAnimation(44, 200, false);
					break;
				case 5:
					this.setAnimation(45, 200, false);
					break;
				case 8:
				case 9:
					this.fall(map, tileX, tileY);
					break;
				case 10:
				case 46:
				case 52:
					if (left) {
						this.moveLeft(map, tileX, tileY);
					} else {
						this.setAnimation(2, 700, true);
					}
					break;
				case 11:
				case 47:
				case 53:
					if (right) {
						this.moveRight(map, tileX, tileY);
					} else {
						this.setAnimation(3, 700, true);
					}
					break;
				case 12:
					// climbHeight 5 and 6 get the extra climb animations; any other value hangs
					// straight away.
					if (this.climbHeight == 5) {
						this.setAnimation(58, 80, false);
					} else if (this.climbHeight == 6) {
						this.setAnimation(60, 80, false);
					} else {
						this.setAnimation(14, 700, true);
						this.swinging = true;
					}
					break;
				case 13:
					if (this.climbHeight == 5) {
						this.setAnimation(59, 80, false);
					} else if (this.climbHeight == 6) {
						this.setAnimation(61, 80, false);
					} else {
						this.setAnimation(15, 700, true);
						this.swinging = true;
					}
					break;
				// Dropping to hang ends in the opposite-parity hang state: 18 becomes 15 and 19
				// becomes 14.
				case 18:
				case 59:
				case 61:
					this.setAnimation(15, 700, true);
					this.swinging = true;
					break;
				case 19:
				case 58:
				case 60:
					this.setAnimation(14, 700, true);
					this.swinging = true;
					break;
				case 20:
				case 21:
				case 32:
				case 33:
					this.fall(map, tileX, tileY);
					break;
				case 34:
				case 35:
					// From here on, canAct returns false.
					this.stamina = 0;
					break;
				case 38:
					this.setAnimation(36, 80, false);
					// damageArea gets -1 for the left melee and 1 for the right, applied as the
					// follow-through begins.
					map.damageArea(-1, tileX, tileY);
					break;
				case 39:
					this.setAnimation(37, 80, false);
					map.damageArea(1, tileX, tileY);
					break;
				case 42:
					this.setAnimation(4, 200, false);
					map.damageArea(-1, tileX, tileY);
					// The shot sound plays only when effects are enabled.
					if (Game.isFxEnabled()) {
						Game.fxPlayer.play(0, 1);
					}
					break;
				case 43:
					this.setAnimation(5, 200, false);
					map.damageArea(1, tileX, tileY);
					if (Game.isFxEnabled()) {
						Game.fxPlayer.play(0, 1);
					}
					break;
				case 62:
				case 63:
					// Snaps the hero to the tile below the solid one found above, then plays the
					// landing.
					this.setPosition(tileX, map.findSolidAbove(tileX, tileY) - 1);
					if (this.isFacingLeft()) {
						this.setAnimation(30, 80, false);
					} else {
						this.setAnimation(31, 80, false);
					}
					break;
				default:
					// Every other finished state, such as climbs, landings and shot or melee
					// recovery, settles into the idle state for its facing.
					if (this.isFacingLeft()) {
						this.setAnimation(2, 700, true);
					} else {
						this.setAnimation(3, 700, true);
					}
			}
		}
	}

	/**
	 * The hero survives only while stamina stays above the damage. 30 damage at 30 stamina kills;
	 * at 31 it leaves 1, starts the blink and plays knockback. direction > 0 selects 32, an even
	 * id, so isFacingLeft becomes true.
	 */
	public final void useStamina(int amount, int direction) {
		if (this.stamina > amount) {
			this.stamina = (short) (this.stamina - amount);
			this.invulnerable = true;
			if (direction > 0) {
				this.setAnimation(32, 80, false);
			} else {
				this.setAnimation(33, 80, false);
			}
		} else {
			this.die();
		}

	}

	/**
	 * Horizontal offset of 60 toward the facing side.
	 */
	public final short getFacingOffset() {
		return (short) (this.isFacingLeft() ? -60 : 60);
	}

	/**
	 * Returns -80 for grounded, climbing, step and attack states, +80 for dash, drop-to-hang and
	 * sinking states, and 0 otherwise; only the non-zero results are stored in yOffset.
	 */
	public final short getYOffset() {
		switch (this.animState) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 16:
			case 17:
			case 30:
			case 31:
			case 36:
			case 37:
			case 38:
			case 39:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
				this.yOffset = -80;
				return this.yOffset;
			case 6:
			case 7:
			case 18:
			case 19:
			case 20:
			case 21:
				this.yOffset = 80;
				return this.yOffset;
			default:
				return 0;
		}
	}

	public final boolean isDashing() {
		return this.animState == 6 || this.animState == 7;
	}

	/**
	 * Restarts a full stun of 10000 rather than adding to one already running; update counts it
	 * down by delta.
	 */
	public final void stun() {
		this.stunTime = 10000;
	}

	public final boolean isStunned() {
		if (this.stunTime > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets raw pixel coordinates, truncated to short, without going through setPosition and its
	 * tile coordinates.
	 */
	public final void setPixelPosition(int x, int y) {
		this.posX = (short) x;
		this.posY = (short) y;
	}

	/**
	 * Input is accepted only while stamina is positive, no death animation plays and the post-hit
	 * blink is over.
	 */
	public final boolean canAct() {
		if (this.stamina > 0 && this.animState != 34 && this.animState != 35) {
			if (!this.invulnerable) {
				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Caps the result at 100; a negative amount is applied without a lower bound.
	 */
	public final void restoreStamina(int amount) {
		this.stamina = (short) (this.stamina + amount);
		if (this.stamina > 100) {
			this.stamina = 100;
		}

	}
}
