/*
 * Runs one level of a side-scrolling game on top of TileMap. It loads the map and an optional
 * input replay, then each frame steps the hero, fading effects and grenades, and tracks score,
 * lives, ammo, a countdown and a checkpoint; render then draws a parallax backdrop, three tile
 * layers and a blinking bonus banner. A caller sets counters with loadSettings, loads shared
 * images with loadCommonResources, calls loadLevel, then alternates update and render;
 * advanceLevel, loseLife and restoreCheckpoint move between levels and lives. Most level state is
 * static, so it is shared by every instance and wiped by clear. Tile queries such as ledges, pits
 * and floors read layer 1 through isSolidAt.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap extends TileMap
{
	/**
	 * Points gathered in the current level; loadLevel zeroes it and only advanceLevel adds it to
	 * score.
	 */
	public int levelScore;
	public int score;

	public int lives;
	public int ammo;
	public int levelIndex;

	private static Hero player;

	/**
	 * Level countdown, set to 120000 by loadLevel, lowered by frame time in update and clamped at
	 * 0; bonus 1 adds 30000.
	 */
	private static int timeLeft;
	/**
	 * Time since the checkpoint last moved; once it exceeds 30000 the checkpoint follows the hero.
	 */
	private static int tickCounter;

	private static boolean levelComplete;

	private static int checkpointX;
	private static int checkpointY;
	/**
	 * loadLevel zeroes this after loadMap and recounts Enemy items in updatables; createEntity
	 * also increments it.
	 */
	private static int spawnCount;
	private static int killCount;

	private static Vector projectiles;
	private static Vector effects;

	/**
	 * Toggled by the flip input; damageArea picks its mode from it.
	 */
	private static boolean flipped;

	/**
	 * Running point totals toward the 500, 1000 and 2000 thresholds in collectTile; the overshoot
	 * carries over.
	 */
	private int comboShort;
	private int comboMid;
	private int comboLong;

	/**
	 * Which banner drawHud shows (1 to 3); -1 after loadLevel, 0 once the timer runs out.
	 * bonusTimer counts down from 3000.
	 */
	private int bonusLevel;
	private int bonusTimer;

	private static Sprite items[];
	/**
	 * Sequence of terrain image indexes (0 to 3) that drawTerra repeats along the ground.
	 */
	private static final byte terraOrder[] = { 0, 1, 3, 1, 1, 2, 0, 3, 3, 2, 3, 0, 1, 2, 1, 3, 2, 2, 1 };
	private static Image skyImages[];
	private static Image terraImages[];
	/**
	 * One lap per full 100 of accumulated frame time; drawSky adds laps to the scroll so the upper
	 * sky drifts while the hero stands still.
	 */
	private static int laps;
	private static int scrollRemainder;
	private static int skyPeriod;

	/**
	 * Cumulative frame times; update feeds the difference between neighbours in as the frame
	 * length.
	 */
	private int[] replayDelays;
	private byte[] replayFlags;
	public boolean replayMode;
	private int replayIndex;

	/**
	 * The static vectors are recreated here, replacing those of any earlier instance.
	 */
	public GameMap()
	{
		super.setCaches( new TileImageConfig(), new RockTileset() );
		projectiles = new Vector();
		effects = new Vector();
		clear();
	}

	public final void clear()
	{
		// Leaves score, lives, ammo and levelIndex alone; loadSettings sets those. Nulling items
		// and the images makes loadCommonResources reload them, and a null player makes loadLevel
		// build a new Hero.
		super.clear();

		replayMode = false;
		replayDelays = null;
		replayFlags = null;
		replayIndex = 0;

		items = null;
		player = null;

		timeLeft = 0;
		tickCounter = 0;

		levelComplete = false;

		checkpointX = checkpointY = 0;

		spawnCount = killCount = 0;

		flipped = false;

		skyImages = null;
		terraImages = null;
		laps = 0;
		scrollRemainder = 0;

		if( projectiles != null )
			projectiles.removeAllElements();

		if( effects != null )
			effects.removeAllElements();
	}

	public final void loadSettings( LevelConfig save, boolean replay )
	{
		// A null save starts a new game at level 0 with 3 lives and 5 ammo.
		if( save == null )
		{
			levelIndex = score = 0;
			lives = 3;
			ammo = 5;
		}
		else
		{
			levelIndex = save.level;
			score = save.score;
			lives = save.lives;
			ammo = save.ammo;
		}

		replayMode = replay;
	}

	/**
	 * Reads a short frame count, then for each frame an int time and a byte of input flags. On any
	 * exception both arrays are nulled and false is returned.
	 */
	private boolean loadReplay( String replayFileName )
	{
		boolean success = false;
		DataInputStream in = null;

		try
		{
			in = new DataInputStream( replayFileName.getClass().getResourceAsStream( replayFileName ) );

			short i, count;

			// read how many frames
			if( ( count = BinFile.readShort( in ) ) > 0 )
			{	
				replayDelays = new int[ count ];
				replayFlags = new byte[ count ];

				for( i = 0; i < count; ++i )
				{
					replayDelays[i] = BinFile.readInt( in );
					replayFlags[i] = BinFile.readByte( in );
				}
			}
			else
			// bad dat file
			Logger.log( "Hero::loadReplay - NOT VALID DAT FILE!" );

			in.close();

			success = true;
		}
		catch( Exception e )
		{
			Logger.log( "Hero::loadreplay file: " + replayFileName + " - " + e );

			try { in.close(); } catch( Exception ex ) {}

			replayDelays = null;
			replayFlags = null;
		}

		return success;
	}

	public final void loadLevel() throws Exception
	{
		// The hero must exist before loadMap because createEntity dereferences player.
		if( player == null )
			player = new Hero( this );
		else
			player.reset();

		loadMap( "/gfx/level" + ( levelIndex + 1 ) + ".bin" );

		replayIndex = 0;

		// A replay that fails to load aborts the level with a plain Exception.
		if( replayMode && loadReplay( "/level" + ( levelIndex + 1 ) + ".dat" ) == false )
			throw new Exception();

		player.dropOne();

		Enumeration enumeration;
		MapItem o;

		// These counters are reset after loadMap, so they count from the finished map.
		spawnCount = 0;
		levelScore = 0;
		comboShort = comboMid = comboLong = 0;
		bonusLevel = -1; bonusTimer = 0;

		if( ( enumeration = this.updatables != null ? updatables.elements() : null ) != null )
		{
			while( enumeration.hasMoreElements() )
			{
				if( ( o = (MapItem) enumeration.nextElement() ) instanceof Enemy )
				{
					( (Enemy)o ).spawn();
					++spawnCount;
				}
			}
		}

		killCount = 0;

		timeLeft = 120000;

		levelComplete = false;

		laps = 0;
		scrollRemainder = 0;

		// The first checkpoint is the hero's tile after dropOne.
		checkpointX = player.currentTileX();
		checkpointY = player.currentTileY();

		// A map shorter than the view shrinks the viewport to the map height and pins it to the
		// bottom of the 320-pixel screen; for a 200-pixel map, viewY becomes 120.
		if( layerPixelHeights[0] < Viewport.viewHeight )
		{
			Viewport.viewHeight = layerPixelHeights[0];
			Viewport.viewY = 320 - Viewport.viewHeight;
		}
		else
		{
			Viewport.viewHeight = 320; 
			Viewport.viewY = 0;
		}
	}

	public final void advanceLevel()
	{
		score += levelScore; ++levelIndex;
	}

	public final void restoreCheckpoint()
	{
		// Zeroing tickCounter makes the next automatic checkpoint wait a full 30000 again.
		player.start( checkpointX, checkpointY );
		tickCounter = 0;
	}

	public final void loseLife()
	{
		--lives;
	}

	public static final void loadCommonResources() throws Exception
	{
		// Built once; GfxConfig keys 0 to 3 give the four item sprites used by getWeaponA,
		// getWeaponB and dropPickup.
		if( items == null )
		{
			GfxConfig inst = new GfxConfig();

			inst.addKey( 0 );
			inst.addKey( 1 );
			inst.addKey( 2 );
			inst.addKey( 3 );

			items = inst.buildImages();

			inst.clear();
		}

		try
		{
			int i;

			if( skyImages == null )
			{
				skyImages = new Image[4];

				for( i = 0; i < skyImages.length; ++i )
					skyImages[i] = Image.createImage( "/gfx/sky/sky_" + ( i + 1 ) + ".png" );
			}

			if( terraImages == null )
			{
				terraImages = new Image[4];

				for( i = 0; i < terraImages.length; ++i )
					terraImages[i] = Image.createImage( "/gfx/terra/terra_" + ( i + 1 ) + ".png" );
			}

			// round the screen width up to a whole number of sky tiles
			skyPeriod = 240 / skyImages[0].getWidth() * skyImages[0].getWidth();
			// For a 64-pixel tile, 240 / 64 * 64 is 192, which is under 240, so skyPeriod becomes
			// 256.
			if( skyPeriod < 240 )
				skyPeriod += skyImages[0].getWidth();
		}
		catch( Exception e )
		{
			// Any load failure drops both backdrops; render skips them when null.
			skyImages = null;
			terraImages = null;
			Logger.log( "GameMap::UploadCommonResources - sky & terra DISABLED - " + e );
		}
	}

	public final int getLeadX()
	{
		return player.getFacingOffset();
	}

	public final int getLeadY()
	{
		return player.getYOffset();
	}

	public final boolean isPlayerAlive()
	{
		return player.canAct();
	}

	/**
	 * Returns -1 when the tile is on the hero's row and 1 to reach columns to the right, +1 when
	 * it is that far to the left, else 0. With the hero at column 10, tx 12 and reach 3, dx is 2,
	 * giving -1.
	 */
	public final int hitSide( int tx, int ty, int reach )
	{
		int result = 0;

		if( ty == player.currentTileY() )
		{
			int dx = tx - player.currentTileX();

			if( dx > 0 )
				result = dx <= reach ? -1 : 0;
			else if( dx < 0 )
				result = dx >= -reach ? +1 : 0;
		}

		return result;
	}

	/**
	 * Returns -1 when the tile is 4 to 12 columns right of the hero and within 16 rows, +1 for the
	 * same band on the left, else 0. A dx of 3 gives 0; a dx of 5 gives -1.
	 */
	public final int nearbyDirection( int tx, int ty )
	{
		int dir = 0;

		if( Math.abs( player.currentTileY() - ty ) <= 16 )
		{
			int dx = tx - player.currentTileX();

			if( dx > 0 )
			{
				dir = ( dx < 4 || dx > 12 ) ? 0 : -1;
			}
			else
			if( dx < 0 )
			{
				int dist = -dx;
				dir = ( dist < 4 || dist > 12 ) ? 0 : +1;
			}
		}

		return dir;
	}

	public final void spawnProjectile( int x, int y, int xa )
	{
		// The grenade starts two layer-1 tiles above y; an xa of zero or less throws it left.
		Grenade proj = new Grenade( this, x, y - getTileHeight( 1 )*2 );

		if( xa > 0 )
			proj.throwRight();
		else
			proj.throwLeft();

		projectiles.addElement( proj );
	}

	public final void pushPlayer( int intensity, int hitTileX, int hitTileY, int blockWidth, boolean smash )
	{
		// A dashing hero ignores ordinary pushes; only a smash reaches him.
		if( player.isDashing() && smash == false )
			return;

		int side;

		/*
		 * side < 0 the hit tile is right of the player
		 * side > 0 the hit tile is left of the player
		 */
		if( ( side = hitSide( hitTileX, hitTileY, Math.abs(blockWidth) ) ) * blockWidth > 0 )
			player.useStamina( intensity, blockWidth );

		// The sound plays for every non-smash push, even when no stamina was taken.
		if( Game.isFxEnabled() && smash == false )
			Game.fxPlayer.play( 1, 1 );
	}

	/* return player's remaining stamina */
	public final short getStamina()
	{
		return player.stamina;
	}

	public final boolean isLevelComplete()
	{
		return levelComplete;
	}

	public final void markLevelComplete()
	{
		levelComplete = true;
	}

	/**
	 * Removes the tile and adds its points to all three combo counters. If several thresholds are
	 * crossed at once, the largest bonus wins, but every counter that crossed is still reduced.
	 */
	public final void collectTile( int tileId, int tileX, int tileY, int points )
	{
		Sprite image = this.tiles[ tileId - 1 ];
		// The fading score effect is centred on the tile in layer-1 pixels before the tile is
		// cleared to 0.
		Mob e = new Mob( image, toPixelX( 1, tileX ) + ( getTileWidth(1) >> 1 ), toPixelY( 1, tileY ) + ( getTileHeight(1) >> 1 ), points );

		e.startFade();
		effects.addElement( e );
		setTile( (byte)1, tileX, tileY, (byte)0 );

		levelScore += points;
		comboShort += points;
		comboMid += points;
		comboLong += points;

		int bonus = 0;

		// For example, with comboShort at 480, 30 points give 510, which grants bonus 1 and
		// leaves 10 carried over.
		if( comboShort >= 500 )
		{
			comboShort -= 500;
			bonus = 1;
		}
		if( comboMid >= 1000 )
		{
			comboMid -= 1000;
			bonus = 2;
		}
		if( comboLong >= 2000 )
		{
			comboLong -= 2000;
			bonus = 3;
		}

		// Bonus 1 adds time, bonus 2 stuns the hero, which slows the clock in update, and bonus 3
		// adds a life. With comboShort 490 and comboMid 990, 20 points cross both, leave 10 in
		// each, and grant bonus 2.
		switch( bonus )
		{
			case 1: timeLeft += 30000; bonusTimer = 3000; bonusLevel = bonus; break;
			case 2: player.stun(); bonusTimer = 3000; bonusLevel = bonus; break;
			case 3: ++lives; bonusTimer = 3000; bonusLevel = bonus; break;
		}
	}

	public final void update( int frame, GameView ig )
	{
		int i;
		boolean left, right, jump, down, fire, flip;

		left = right = jump = down = fire = flip = false;

		// In replay mode the frame argument is replaced by recorded timing; once the frames run
		// out, update returns at once and the level freezes. Times 100, 250 give frames 100 and
		// 150.
		if( replayMode )
		{
			byte flags;

			if( replayIndex >= replayDelays.length )
				return;

			frame = replayIndex == 0 ? replayDelays[0] : ( replayDelays[replayIndex] - replayDelays[replayIndex - 1] );

			// Flag bits: 1 left, 2 right, 4 jump, 8 down, 16 fire, 32 flip.
			left = ( ( flags = replayFlags[ replayIndex ] ) & 1 ) != 0;
			right = ( flags & 2 ) != 0;
			jump = ( flags & 4 ) != 0;
			down = ( flags & 8 ) != 0;
			fire = ( flags & 16 ) != 0;
			flip = ( flags & 32 ) != 0;

			++replayIndex;
		}
		else
		if( player.stamina > 0 )
		{
			// Live input is read only while the hero has stamina; each action accepts either of
			// two key masks.
			left = ig.isHeld( 32 ) || ig.isHeld( 2048 );
			right = ig.isHeld( 64 ) || ig.isHeld( 8192 );
			jump = ig.isHeld( 8 ) || ig.isHeld( 512 );
			down = ig.isHeld( 16 ) || ig.isHeld( 32768 );
			fire = ig.isHeld( 4 ) || ig.isHeld( 4096 );
			flip = ig.isPressed( 1 );
		}

		scrollRemainder += frame;
		// With remainder 0 and frame 250, two laps are added and 50 remains; exactly 100 stays,
		// since the test is strict.
		while( scrollRemainder > 100 )
		{
			scrollRemainder -= 100;
			++laps;
		}

		if( bonusTimer > 0 )
		{
			// Expiry sets bonusLevel to 0; render also checks bonusTimer > 0, so the banner hides
			// at once.
			if( ( bonusTimer -= frame ) < 0 )
			{
				bonusLevel = bonusTimer = 0;
			}
		}

		if( flip )
			flipped = !flipped;

		player.update( frame, left, right, jump, down, fire );

		tickCounter += frame;

		// The checkpoint follows the hero only while he is active and able to act.
		if( tickCounter > 30000 && player.isActive() && player.canAct() )
		{
			checkpointX = player.currentTileX();
			checkpointY = player.currentTileY();
			tickCounter = 0;
		}

		Mob e;

		// The index advances only when no element was removed, so no effect is skipped.
		for( i = 0; i < effects.size(); )
		{
			e = (Mob) effects.elementAt(i);
			e.update( frame );

			// remove effect if has faded out completely
			if( e.isDone() )
				effects.removeElementAt( i );
			else
				++i;
		}

		// time runs at a quarter of the speed in this state
		if( player.isStunned() )
			frame >>= 2;

		// The reduced frame also drives the map update and grenades below, while the hero, effects
		// and laps above used the full value.
		timeLeft -= frame;

		// When time runs out, the map and grenades stop updating.
		if( timeLeft < 0 )
		{
			timeLeft = 0;
			return;
		}

		update( frame );

		Grenade p;

		// update projectiles
		for( i = 0; i < projectiles.size(); )
		{
			p = (Grenade) projectiles.elementAt(i);
			p.update( frame );

			if( p.consumeExploded() )
			{
				int dist;
				
				// process explosion hit, when it is within two rows of the player
				if( Math.abs( p.currentTileY() - player.currentTileY() ) <= 2 )
				{
					// Only columns dist 0 and 1 push the hero with -1, and column -1 pushes him
					// with +1, within two rows either way.
					dist = p.currentTileX() - player.currentTileX();

					if( dist >= 0 && dist < 2 )
					{
						player.useStamina( 50, -1 );
						if( Game.isFxEnabled() )
						{
						}
					} else
					if( dist < 0 && dist > -2 )
						player.useStamina( 50, +1 );
				}
			}

			// A grenade is removed only once isOver, so after exploding it may still be drawn for
			// a while.
			if( p.isOver() )
				projectiles.removeElementAt( i );
			else
				++i;
		}
	}

	/**
	 * Hits every living Enemy in a box that extends reachY rows above the tile and reachX columns
	 * toward the side. The box is inclusive, so the widths are reachX+1 and reachY+1. An unflipped
	 * hit also costs one ammo.
	 */
	public final void damageArea( int side, short tileX, short tileY )
	{
		if( this.updatables == null )
			return;

		Enumeration enumeration = this.updatables.elements();

		if( enumeration != null )
		{
			boolean collided;
			int reachX = 0, reachY;
			int damage = 0;

			int row, col, rowStart, rowEnd, colStart, colEnd;

			MapItem o;
			Enemy e;

			// Flipped mode hits harder at short range; unflipped mode reaches 12 columns and
			// spends ammo before any enemy is checked, whether or not one is hit.
			if( flipped )
			{
				damage = 50;
				reachX = 3;
				reachY = 2;
			}else
			{
				damage = 25;
				reachX = 12;
				reachY = 1;
				--ammo;
			}

			rowStart = tileY - reachY;
			rowEnd = tileY;

			// Any side that is not negative extends the box to the right, zero included.
			if( side < 0 )
			{
				colStart = tileX - reachX;
				colEnd = tileX;
			}
			else
			{
				colStart = tileX;
				colEnd = tileX + reachX;
			}

			for( ;enumeration.hasMoreElements(); )
			{
				if( ( o = (MapItem)enumeration.nextElement() ) instanceof Enemy )
				{
					// Enemies already at zero health are skipped, so killCount rises only when a
					// hit takes health to zero or below.
					if( ( e = (Enemy)o ).health <= 0 )
						continue;

					// An enemy sits on one tile, so at most one cell of the box matches it.
					for( row = rowStart; row <= rowEnd; ++row )
					{
						for( col = colStart; col <= colEnd; ++col )
						{
							collided = e.currentTileX() == col && e.currentTileY() == row;

							if( collided )
							{
								e.health -= damage;

								if( side < 0 )
									e.onHitRight();
								else
									e.onHitLeft();

								// check if this enemy has taken its last breath
								if( e.health <= 0 )
									++killCount;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The top three sky images are stacked downward and scroll at 1/2, 1/4 and 1/8 of layerX +
	 * laps; the fourth sits just above the terrain and scrolls at 1/16 of layerX, without laps.
	 * Each strip tiles right from start with a LEFT anchor and left with a RIGHT anchor to cover 0
	 * to 240; with skyPeriod 256, layerX 100 and no laps, the first strip starts at 206.
	 */
	private void drawSky( Graphics g, int layerX )
	{
		int dy = 0;

		for( int i = 0, start, x; i < 3; ++i )
		{
			for( x = start = skyPeriod - ( ( layerX + laps ) >> ( i + 1 ) ) % skyPeriod; x < 240; x += skyImages[i].getWidth() )
				g.drawImage( skyImages[i], x, dy, Graphics.TOP | Graphics.LEFT );

			for( x = start; x >= 0; x -= skyImages[i].getWidth() )
				g.drawImage( skyImages[i], x, dy, Graphics.TOP | Graphics.RIGHT );

			dy += skyImages[i].getHeight();
		}

		dy = 320 - terraImages[0].getHeight();

		int x,start;

		for( x = start = skyPeriod - ( layerX >> 4 ) % skyPeriod; x < 240; x += skyImages[3].getWidth() )
			g.drawImage( skyImages[3], x, dy, Graphics.BOTTOM | Graphics.LEFT );

		for( x = start; x >= 0; x -= skyImages[3].getWidth() )
			g.drawImage( skyImages[3], x, dy, Graphics.BOTTOM | Graphics.RIGHT );
	}

	private void drawTerra( Graphics g, int layerX )
	{
		int x;
		// The ground scrolls at 1/8 of layerX in 32-pixel slots. For layerX 800 the shifted value
		// is 100, giving index 4 and dx 28, so the first slot's right edge is at 28.
		int index = ( ( ( layerX >>= 3 ) >> 5 ) + 1 );

		index %= terraOrder.length;

		int dx = 32 - ( layerX % 32 );

		// Slots run to 272, one past the 240-pixel screen, because dx shifts them right by up to
		// 32.
		for( x = 0; x < 272; x += 32, ++index )
			g.drawImage( terraImages[ terraOrder[index % terraOrder.length] ], x + dx, 320, Graphics.BOTTOM | Graphics.RIGHT );
	}

	private void drawEffects( Graphics g, int viewX, int viewY )
	{
		Enumeration enumeration;
		Grenade p;
		Mob e;

		// render projectiles
		if( ( enumeration = projectiles.elements() ) != null )
		{
			while( enumeration.hasMoreElements() )
			{
				if( ( p = (Grenade)enumeration.nextElement() ).intersects( viewX, viewY, Viewport.viewWidth, Viewport.viewHeight ) )
					p.draw( g );
			}
		}

		// render effects
		if( ( enumeration = effects.elements() ) != null )
		{
			while( enumeration.hasMoreElements() )
			{
				if( ( e = (Mob)enumeration.nextElement() ).intersects( viewX, viewY, Viewport.viewWidth, Viewport.viewHeight ) )
					e.draw( g );
			}
		}
	}

	private void drawHud( Graphics g )
	{
		// The banner uses font 2, then restores whatever font was active.
		int prevFont = Game.imageFont.currentFontId;

		Game.imageFont.setFont( 2 );

		switch( bonusLevel )
		{
			case 1:	Game.imageFont.drawString( g, "+00:30", 120, 160, Graphics.HCENTER | Graphics.VCENTER ); break;
			case 2:	Game.imageFont.drawString( g, "++++++", 120, 160, Graphics.HCENTER | Graphics.VCENTER ); break;
			// Bonus 3 shows "+" just left of the centre, with the weapon sprite to its right.
			case 3: Game.imageFont.drawString( g, "+", 120, 160, Graphics.RIGHT | Graphics.VCENTER ); getWeaponB().draw( g, 120, 160, Graphics.LEFT | Graphics.VCENTER ); break;
		}

		Game.imageFont.setFont( prevFont );
	}

	public final void render( Graphics g, int border_x, int border_y )
	{
		// Hero position in map pixels, offset by the caller's border.
		int x = border_x + player.posX;
		int y = border_y + player.posY;

		// Highest camera offsets, floored at 0; a 1000-pixel map with a 240-pixel view gives 759.
		int maxViewX = Math.max( 0, layerPixelWidths[0] - Viewport.viewWidth - 1 );
		int maxViewY = Math.max( 0, layerPixelHeights[0] - Viewport.viewHeight - 1 );

		// The backdrop scrolls from the hero's x less 120, clamped, and is drawn in screen space
		// before the viewport is applied.
		int layerX = x - 120;
		int originX = 0, originY = 0;
		int txFrom, tyFrom, txTo, tyTo;

		if( layerX < 0 )
			layerX = 0;
		if( layerX > maxViewX )
			layerX = maxViewX;

		// paint sky
		if( skyImages != null)
			drawSky( g, layerX );

		// paint terrain
		if( terraImages != null )
			drawTerra( g, layerX );

		Viewport.applyViewport( g );

		originX = g.getTranslateX();
		originY = g.getTranslateY();

		// The tile camera centres the hero and clamps to the map, then translates so tiles draw at
		// map coordinates.
		layerX = x - ( Viewport.viewWidth >> 1 );
		int layerY = y - ( Viewport.viewHeight >> 1 );

		if( layerX < 0 )
			layerX = 0;
		if( layerX > maxViewX )
			layerX = maxViewX;
		if( layerY < 0 )
			layerY = 0;
		if( layerY > maxViewY )
			layerY = maxViewY;

		g.translate( -layerX, -layerY );

		txFrom = toTileX( 0, layerX );
		tyFrom = toTileY( 0, layerY );
		// Tile ranges are capped at the last column and row, so a view past the map edge reads no
		// tiles out of range.
		txTo = Math.min( toTileX( 0, layerX + Viewport.viewWidth ), layerColumns[0] - 1 );
		tyTo = Math.min( toTileY( 0, layerY + Viewport.viewHeight ), layerRows[0] - 1 );
		renderLayer( g, 0, (short)txFrom, (short)tyFrom, (short)txTo, (short)tyTo );
		renderAnimation( g, 0, layerX, layerY, Viewport.viewWidth, Viewport.viewHeight );

		renderLayer( g, 1, (short)txFrom, (short)tyFrom, (short)txTo, (short)tyTo );
		renderAnimation( g, 1, layerX, layerY, Viewport.viewWidth, Viewport.viewHeight );

		// Draw order puts the hero and effects between layers 1 and 2, so layer 2 covers them.
		player.draw( g );

		drawEffects( g, layerX, layerY );

		renderLayer( g, 2, (short)txFrom, (short)tyFrom, (short)txTo, (short)tyTo );
		renderAnimation( g, 2, layerX, layerY, Viewport.viewWidth, Viewport.viewHeight );

		// Undoes the camera translation by returning to the origin saved after applyViewport.
		g.translate( originX - g.getTranslateX(), originY - g.getTranslateY() );

		Viewport.resetViewport( g );

		// The banner blinks every 375: bonusTimer 3000 gives 8 (shown) and 2700 gives 7 (hidden).
		if( bonusTimer > 0 && ( ( bonusTimer / 375 ) % 2 ) == 0 )
			drawHud( g );
	}

	public final boolean needsLoad( Entity entity )
	{
		switch( entity.itemType )
		{
			case 1: case 7: case 8: case 9: return true;
		}

		return false;
	}

	public final Entity createEntity( Entity entity )
	{
		switch( entity.itemType )
		{
			// Type 1 only places the hero and returns null; types 7 to 9 become Enemy objects of
			// that type; other types come back unchanged.
			case 1:	player.setPixelPosition( entity.posX, entity.posY ); entity = null; break;
			case 7: entity = new Enemy( this, entity, entity.itemType ); ++spawnCount; break;
			case 8: entity = new Enemy( this, entity, entity.itemType ); ++spawnCount; break;
			case 9: entity = new Enemy( this, entity, entity.itemType ); ++spawnCount; break;
		}

		return entity;
	}

	private boolean isSolidAt( int tileX, int tileY )
	{
		int tile = getTile( (byte) 1, tileX, tileY );

		// True for empty tile 0 and six listed tile ids in layer 1; the ledge, pit and floor
		// queries build on this.
		return tile == 0 || tile == 196 || tile == 197 || tile == 195 || tile == 183 || tile == 184 || tile == 185;
	}

	public final boolean isLedgeLeft( int tileX, int tileY )
	{
		// The tile tests false while its left neighbour and the tile above test true; isLedgeRight
		// mirrors this with the right neighbour.
		return ( ( isSolidAt( tileX, tileY ) == false ) && ( isSolidAt( tileX - 1, tileY ) == true && isSolidAt( tileX, tileY - 1 ) == true ) );
	}

	public final boolean isLedgeRight( int tileX, int tileY )
	{
		return ( ( isSolidAt( tileX, tileY ) == false ) && ( isSolidAt( tileX + 1, tileY ) == true && isSolidAt( tileX, tileY - 1 ) == true ) );
	}

	public final boolean isOutside( int tileX, int tileY )
	{
		// Out-of-range coordinates count as outside; otherwise outside means isSolidAt is false.
		if( tileX < 0 || tileX > ( layerColumns[1] - 1 ) || tileY < 0 || tileY > layerRows[0] )
			return true;

		return( !isSolidAt( tileX, tileY ) );
	}

	public final boolean isPit( int tileX, int tileY )
	{
		// True when the tile is inside and the one below tests false in isSolidAt.
		return !isOutside( tileX, tileY ) && !isSolidAt( tileX, tileY + 1 );
	}

	public final int findFloorBelow( int tileX, int tileY )
	{
		final int MAX_JUMP_HEIGHT = 5;

		// Climbs up to 5 rows while isSolidAt holds and returns i + 1 at the first row whose right
		// neighbour is a left ledge; a ledge at i 2 gives 3. Any row failing isSolidAt ends the
		// scan with 0.
		for( int i = 0; i <= MAX_JUMP_HEIGHT; ++i )
		{
			if( !isSolidAt( tileX, tileY - i ) )
				return 0;
			if( isLedgeLeft( tileX + 1, tileY - i ) )
				return i + 1;
		}

		return 0;
	}

	public final int findCeilingAbove( int tileX, int tileY )
	{
		final int MAX_JUMP_HEIGHT = 5;

		// Mirror of findFloorBelow, checking the column to the left for a right ledge.
		for( int i = 0; i <= MAX_JUMP_HEIGHT; ++i )
		{
			if( !isSolidAt( tileX, tileY - i ) )
				return 0;
			if( isLedgeRight( tileX - 1, tileY - i ) )
				return i + 1;
		}

		return 0;
	}

	public final boolean hasSpikeAbove( int tx, int ty )
	{
		final int size = 3;
		int spike = 184;

		// Checks rows ty - 2 through ty in column tx for spike tile 184.
		for( int i = ty - size + 1; i <= ty; ++i )
			if( getTile( (byte) 1, tx, i ) == spike )
				return true;

		return false;
	}

	public final int ledgeHeightRight( int tileX, int tileY )
	{
		// Applies when the tile below is a right ledge and tileX is not the last column. The loop
		// counts rows in the next column, from tileY + 2, until isSolidAt fails; 6 means it never
		// failed.
		if( tileX < ( layerColumns[1] - 1 ) && isLedgeRight( tileX, tileY + 1 ) )
		{
			// we are standing at the top of a ledge

			for( int i = 0; i <= 5; ++i )
			{
				if( !isSolidAt( tileX + 1, tileY + i + 2 ) )
					return i + 1;
			}

			return 6;
		}

		return 0;
	}

	public final int ledgeHeightLeft( int tileX, int tileY )
	{
		if( tileX > 0 && isLedgeLeft( tileX, tileY + 1 ) )
		{
			// we are standing at the top of a ledge
			for( int i = 0; i <= 5; ++i )
			{
				if( !isSolidAt( tileX - 1, tileY + i + 2 ) )
					return i + 1;
			}

			return 6;
		}

		return 0;
	}

	public final int findSolidAbove( int tileX, int tileY )
	{
		// Walks up to the first row where isSolidAt is false. Row 0 is never tested, so -1 comes
		// back when every row above 0 holds.
		while( tileY > 0 )
		{
			if( !isSolidAt( tileX, tileY ) )
				return tileY;

			--tileY;
		}

		return -1;
	}

	public final int getSpawnCount()
	{
		return spawnCount;
	}

	public final int getKillCount()
	{
		return killCount;
	}

	public final int getTimeLeft()
	{
		return timeLeft;
	}

	public final boolean isUnflipped()
	{
		return !flipped;
	}

	public static final Sprite getWeaponA()
	{
		// items stays null until loadCommonResources has run.
		return items[0];
	}

	public static final Sprite getWeaponB()
	{
		return items[2];
	}

	public final void dropPickup( int x, int y )
	{
		Mob pickup = null;

		// Below 5 ammo the pickup gives 5 ammo (4 becomes 9); otherwise it restores 25 stamina.
		if( ammo < 5 )
		{
			pickup = new Mob( items[3], x, y, 5 );
			ammo += 5;
		}
		else
		{
			pickup = new Mob( items[1], x, y, 25 );
			player.restoreStamina( 25 );
		}

		pickup.startFade();
		effects.addElement( pickup );
	}
}
