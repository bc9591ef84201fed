/*
 * Drives one patrolling enemy on the tile map: it walks, turns, attacks the player, reacts to hits
 * and dies, all through its current animation. update waits for each animation to finish, then
 * picks the next one from the finished animState, isPit checks and attack ranges, so animState is
 * the enemy's whole behaviour state. Animation tables are static and must be built by
 * loadAnimations before any enemy is constructed. onHitLeft and onHitRight switch to hit or death
 * animations, and draw adds a weapon overlay and a health bar only during hit animations.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends TileMapActor {
    /**
     * Shared by every instance and filled once by loadAnimations, so construct enemies only after
     * loading or they keep null frames.
     */
    private static Sprite[] frames = null;
    /**
     * Maps each animation id, boxed as an Integer, to its AnimData; shared by every instance like
     * frames.
     */
    private static Hashtable animations = null;
    public short type;
    public short health;
    /**
     * Counts down by the time passed to every update call, in any state; it is reset to 4000 only
     * when a ranged shot is chosen.
     */
    private int attackCooldown;

    public Enemy(GameMap map, Entity entity, short type) {
        super(map);
        this.copyFrom(entity);
        this.type = type;
        this.attackCooldown = 4000;
        // Only types 7, 8 and 9 get health; any other type keeps 0, never attacks and ignores
        // hits.
        switch (this.type) {
            case 7:
            case 8: {
                this.health = 50;
                break;
            }
            case 9: {
                this.health = 75;
                break;
            }
        }
        // Each enemy keeps its own reference to the shared tables, so a later clearAnimations does
        // not take them away from enemies already built.
        super.frames = frames;
        super.animations = animations;
        // Positions refer to the sprite's bottom centre.
        this.anchor = Graphics.HCENTER | Graphics.BOTTOM;
    }

    public final void spawn() {
        // Moves one tile down, then starts animation 0, whose default deltaX of +8 steps right.
        this.setPosition(this.currentTileX(), (short)(this.currentTileY() + 1));
        this.setAnimation(0, 160, false);
    }

    /**
     * One deltaX and deltaY pair serves every frame; the per-frame arrays are left null.
     */
    private static void addAnimation(int anim, byte[] frames, byte deltaX, byte deltaY) {
        try {
            if (animations == null) {
                animations = new Hashtable();
            }
            AnimData animation = new AnimData();
            animation.frameIndices = frames;
            animation.defaultDeltaX = deltaX;
            animation.defaultDeltaY = deltaY;
            animation.deltaXs = null;
            animation.deltaYs = null;
            // A repeated id replaces the earlier entry; any exception is only logged, so a failed
            // entry is simply missing from the table.
            animations.put(new Integer(anim), animation);
        }
        catch (Exception e) {
            Logger.log("Enemy::addAnimation = " + e);
        }
    }

    /**
     * Gives one delta for each frame through the arrays and zeroes the single defaults.
     */
    private static void addAnimation(int anim, byte[] frames, byte[] deltaXs, byte[] deltaYs) {
        try {
            if (animations == null) {
                animations = new Hashtable();
            }
            AnimData animation = new AnimData();
            animation.frameIndices = frames;
            animation.deltaXs = deltaXs;
            animation.deltaYs = deltaYs;
            animation.defaultDeltaX = 0;
            animation.defaultDeltaY = 0;
            animations.put(new Integer(anim), animation);
        }
        catch (Exception e) {
            Logger.log("Enemy::addAnimation = " + e);
        }
    }

    /**
     * Drops the shared tables so the next loadAnimations builds them again.
     */
    public static final void clearAnimations() {
        frames = null;
        animations = null;
    }

    /**
     * Does nothing once frames is set, so after clearAnimations the tables must be rebuilt before
     * new enemies are created.
     */
    public static final void loadAnimations() throws Exception {
        if (frames != null) {
            return;
        }
        if (frames == null) {
            // Each addKey result is cast to a byte and used as a frame index; a key listed several
            // times, such as 36 in animation 12, holds that image for several frames.
            SpriteData sheet = new SpriteData();
            Enemy.addAnimation(4, new byte[]{(byte)sheet.addKey(0), (byte)sheet.addKey(2)}, (byte)0, (byte)0);
            Enemy.addAnimation(5, new byte[]{(byte)sheet.addKey(1), (byte)sheet.addKey(5)}, (byte)0, (byte)0);
            Enemy.addAnimation(6, new byte[]{(byte)sheet.addKey(3), (byte)sheet.addKey(4)}, (byte)0, (byte)0);
            Enemy.addAnimation(7, new byte[]{(byte)sheet.addKey(6), (byte)sheet.addKey(7)}, (byte)0, (byte)0);
            Enemy.addAnimation(8, new byte[]{(byte)sheet.addKey(0), (byte)sheet.addKey(8), (byte)sheet.addKey(9), (byte)sheet.addKey(10)}, (byte)0, (byte)0);
            Enemy.addAnimation(9, new byte[]{(byte)sheet.addKey(1), (byte)sheet.addKey(14), (byte)sheet.addKey(15), (byte)sheet.addKey(16)}, (byte)0, (byte)0);
            Enemy.addAnimation(10, new byte[]{(byte)sheet.addKey(11), (byte)sheet.addKey(12), (byte)sheet.addKey(13)}, (byte)0, (byte)0);
            Enemy.addAnimation(11, new byte[]{(byte)sheet.addKey(17), (byte)sheet.addKey(18), (byte)sheet.addKey(19)}, (byte)0, (byte)0);
            // Walk animations: 0 and 2 step +8 in x, 1 and 3 step -8.
            Enemy.addAnimation(0, new byte[]{(byte)sheet.addKey(26), (byte)sheet.addKey(27)}, (byte)8, (byte)0);
            Enemy.addAnimation(2, new byte[]{(byte)sheet.addKey(28), (byte)sheet.addKey(29)}, (byte)8, (byte)0);
            Enemy.addAnimation(1, new byte[]{(byte)sheet.addKey(30), (byte)sheet.addKey(31)}, (byte)-8, (byte)0);
            Enemy.addAnimation(3, new byte[]{(byte)sheet.addKey(32), (byte)sheet.addKey(33)}, (byte)-8, (byte)0);
            Enemy.addAnimation(12, new byte[]{(byte)sheet.addKey(1), (byte)sheet.addKey(36), (byte)sheet.addKey(36), (byte)sheet.addKey(36), (byte)sheet.addKey(36)}, (byte)0, (byte)0);
            Enemy.addAnimation(13, new byte[]{(byte)sheet.addKey(0), (byte)sheet.addKey(34), (byte)sheet.addKey(34), (byte)sheet.addKey(34), (byte)sheet.addKey(34)}, (byte)0, (byte)0);
            // The two death animations keep x still and move the second frame down by 4.
            Enemy.addAnimation(14, new byte[]{(byte)sheet.addKey(36), (byte)sheet.addKey(37)}, new byte[]{0, 0}, new byte[]{0, 4});
            Enemy.addAnimation(15, new byte[]{(byte)sheet.addKey(34), (byte)sheet.addKey(35)}, new byte[]{0, 0}, new byte[]{0, 4});
            Enemy.addAnimation(16, new byte[]{(byte)sheet.addKey(0), (byte)sheet.addKey(20), (byte)sheet.addKey(21), (byte)sheet.addKey(22)}, (byte)0, (byte)0);
            Enemy.addAnimation(17, new byte[]{(byte)sheet.addKey(1), (byte)sheet.addKey(23), (byte)sheet.addKey(24), (byte)sheet.addKey(25)}, (byte)0, (byte)0);
            // frames is set last because it is the guard above: if buildImages throws, frames
            // stays null and the next call rebuilds, putting the same ids into animations again.
            frames = sheet.buildImages();
        }
    }

    public final void draw(Graphics g) {
        super.draw(g);
        // 12 and 13 are the hit animations, so the health bar shows only while the enemy reacts to
        // a hit.
        if (this.animState == 13 || this.animState == 12) {
            // The hit animations have five frames, so the overlay appears on every other frame and
            // flickers.
            if (this.animCursor.currentFrame == 1 || this.animCursor.currentFrame == 3) {
                GameMap.getWeaponA().draw(g, this.left, this.top, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0xFFFF00);
            // The bar is 48 pixels wide and centred between left and right.
            g.drawRect((this.right + this.left >> 1) - 24, this.top - 3, 48, 3);
            if (this.health >= 0) {
                int maxHealth = 50;
                if (this.type == 9) {
                    maxHealth = 75;
                }
                g.setColor(0xFF0000);
                // The fill spans at most 47 pixels inside the outline; type 9 at 30 health fills
                // 47 * 30 / 75 = 18 pixels, and zero health fills nothing.
                g.fillRect((this.right + this.left >> 1) - 24 + 1, this.top - 3 + 1, 47 * this.health / maxHealth, 2);
            }
        }
    }

    private boolean isWalking() {
        // A negative health counts as not walking, so a dead enemy never starts an attack.
        if (this.health < 0) {
            return false;
        }
        // 0 to 3 are the walk animations.
        switch (this.animState) {
            case 0:
            case 1:
            case 2:
            case 3: {
                return true;
            }
        }
        return false;
    }

    public final void update(int time) {
        super.update(time);
        this.attackCooldown -= time;
        // A new animation is chosen only once the current one has finished.
        if (!this.animCursor.playing) {
            GameMap map = (GameMap)this.tileMap;
            switch (this.animState) {
                // After walking right, the enemy keeps walking right with animation 2 only while
                // isPit is true for the next tile to the right; otherwise it turns left with
                // animation 1.
                case 0: {
                    if (map.isPit(this.currentTileX() + 1, this.currentTileY())) {
                        this.setAnimation(2, 160, false);
                        break;
                    }
                    this.setAnimation(1, 160, false);
                    break;
                }
                // Ends of walk 2 and of the right-side attacks; when the ranged animation 16 ends,
                // a projectile is spawned moving with direction +1, then the same rightward check
                // picks the next walk.
                case 2: 
                case 6: 
                case 10: 
                case 16: {
                    if (this.animState == 16) {
                        map.spawnProjectile(this.posX, this.posY, 1);
                    }
                    if (map.isPit(this.currentTileX() + 1, this.currentTileY())) {
                        this.setAnimation(0, 160, false);
                        break;
                    }
                    this.setAnimation(1, 160, false);
                    break;
                }
                // Mirror of case 0: the leftward walk 3 continues only while isPit is true for the
                // next tile to the left.
                case 1: {
                    if (map.isPit(this.currentTileX() - 1, this.currentTileY())) {
                        this.setAnimation(3, 160, false);
                        break;
                    }
                    this.setAnimation(0, 160, false);
                    break;
                }
                case 3: 
                case 7: 
                case 11: 
                case 17: {
                    if (this.animState == 17) {
                        map.spawnProjectile(this.posX, this.posY, -1);
                    }
                    if (map.isPit(this.currentTileX() - 1, this.currentTileY())) {
                        this.setAnimation(1, 160, false);
                        break;
                    }
                    this.setAnimation(0, 160, false);
                    break;
                }
                // After a hit animation the enemy resumes walking, using the same pit check as the
                // walk that matches its facing.
                case 12: {
                    if (map.isPit(this.currentTileX() - 1, this.currentTileY())) {
                        this.setAnimation(1, 160, false);
                        break;
                    }
                    this.setAnimation(0, 160, false);
                    break;
                }
                case 13: {
                    if (map.isPit(this.currentTileX() + 1, this.currentTileY())) {
                        this.setAnimation(0, 160, false);
                        break;
                    }
                    this.setAnimation(1, 160, false);
                    break;
                }
                // Attacks play in two steps: when wind-up 4 ends, pushPlayer runs with 20, the
                // enemy's tile, 3 and true, and the follow-through 6 plays. The strong attacks use
                // 30, 5 and false instead, with negative values for the left side.
                case 4: {
                    map.pushPlayer(20, this.currentTileX(), this.currentTileY(), 3, true);
                    this.setAnimation(6, 200, false);
                    break;
                }
                case 5: {
                    map.pushPlayer(20, this.currentTileX(), this.currentTileY(), -3, true);
                    this.setAnimation(7, 200, false);
                    break;
                }
                case 8: {
                    map.pushPlayer(30, this.currentTileX(), this.currentTileY(), 5, false);
                    this.setAnimation(10, 200, false);
                    break;
                }
                case 9: {
                    map.pushPlayer(30, this.currentTileX(), this.currentTileY(), -5, false);
                    this.setAnimation(11, 200, false);
                }
            }
            // An attack is chosen only while walking, so an enemy in the middle of an attack or hit
            // cannot start another.
            if (this.isWalking() && map.isPlayerAlive()) {
                // Type 7 attacks only within range 3; type 8 also uses the strong attack at range
                // 5; type 9 adds a ranged shot.
                switch (this.type) {
                    case 7: {
                        int dir;
                        // A positive hitSide result means the right side, a negative one the left,
                        // and zero means no attack at this range.
                        if ((dir = map.hitSide(this.currentTileX(), this.currentTileY(), 3)) > 0) {
                            this.attackRight();
                            break;
                        }
                        if (dir < 0) {
                            this.attackLeft();
                        }
                        break;
                    }
                    case 8: {
                        int dir;
                        if ((dir = map.hitSide(this.currentTileX(), this.currentTileY(), 3)) > 0) {
                            this.attackRight();
                            break;
                        }
                        if (dir < 0) {
                            this.attackLeft();
                            break;
                        }
                        if ((dir = map.hitSide(this.currentTileX(), this.currentTileY(), 5)) > 0) {
                            this.strongAttackRight();
                            break;
                        }
                        if (dir < 0) {
                            this.strongAttackLeft();
                        }
                        break;
                    }
                    case 9: {
                        int dir;
                        if ((dir = map.hitSide(this.currentTileX(), this.currentTileY(), 3)) > 0) {
                            this.attackRight();
                            break;
                        }
                        if (dir < 0) {
                            this.attackLeft();
                            break;
                        }
                        if ((dir = map.hitSide(this.currentTileX(), this.currentTileY(), 5)) > 0) {
                            this.strongAttackRight();
                            break;
                        }
                        if (dir < 0) {
                            this.strongAttackLeft();
                            break;
                        }
                        // A ranged shot also needs the cooldown to have run out; since the
                        // constructor sets it to 4000, the first shot comes at least 4000 time
                        // units after construction.
                        if ((dir = map.nearbyDirection(this.currentTileX(), this.currentTileY())) != 0 && this.attackCooldown <= 0) {
                            this.attackCooldown = 4000;
                            if (dir > 0) {
                                this.setAnimation(16, 200, false);
                                break;
                            }
                            this.setAnimation(17, 200, false);
                        }
                    }
                }
            }
        }
    }

    private void attackLeft() {
        this.setAnimation(5, 200, false);
    }

    private void attackRight() {
        this.setAnimation(4, 200, false);
    }

    private void strongAttackLeft() {
        this.setAnimation(9, 200, false);
    }

    private void strongAttackRight() {
        this.setAnimation(8, 200, false);
    }

    /**
     * A hit from the right plays the hit animation, or the death animation with a pickup dropped
     * once health is at or below zero.
     */
    public final void onHitRight() {
        // Reads health as it already stands and never changes it; a hit from the right uses the
        // right-side animations 15 and 13. Types other than 7 to 9 ignore the hit.
        switch (this.type) {
            case 7: 
            case 8: 
            case 9: {
                if (this.health <= 0) {
                    this.setAnimation(15, 150, false);
                    ((GameMap)this.tileMap).dropPickup(this.posX, this.posY);
                    break;
                }
                this.setAnimation(13, 200, false);
            }
        }
    }

    /**
     * Mirror of onHitRight with the left-side animations 14 and 12.
     */
    public final void onHitLeft() {
        switch (this.type) {
            case 7: 
            case 8: 
            case 9: {
                if (this.health <= 0) {
                    this.setAnimation(14, 150, false);
                    ((GameMap)this.tileMap).dropPickup(this.posX, this.posY);
                    break;
                }
                this.setAnimation(12, 200, false);
            }
        }
    }

    /**
     * Every move is allowed; the pit checks in update choose where the walk goes.
     */
    public final boolean canMove(int animation, short x, short y) {
        return true;
    }
}
