/*
 * Runs the game's top-level screen flow as a state machine held in a static byte. update advances
 * timers, loads resources and switches state, and render draws what the current state needs inside
 * a fixed 240 by 320 area. Startup runs from the intro animation through numbered logos, splash
 * and data loading to the menu. Play is entered through STARTPLAY and left through TOMENU, which
 * also picks the menu page. Ten scores and five save slots are kept in memory and stored as one
 * record of 30 ints, and the sound players are static, created when first enabled.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import ru.lanvetia.general.MIDlet;

public final class Game extends GameState {

	public static String friendText = null;

	public static String noSmsValue = "";

	public static String moreGamesUrl = "http://mobile-games.example";

	/**
	 * Static, so every instance shares one state; render and the public transition methods all
	 * read or write it.
	 */
	private static byte state = 0;

	/**
	 * Milliseconds; counts down in LOGO and up in SPLASH, INTRO and INTROANIM.
	 */
	private int stateTimer = 0;

	private Image logoImage = null;

	private Sprite splashImage = null, backgroundImage = null, overlayImage = null;

	/**
	 * Numbers the next logo file in LOGO and the animation frame in INTROANIM; each phase resets
	 * it to 0 first.
	 */
	private int logoIndex = 0;

	public GameData session = null;

	private MenuScreen menu = null;

	/**
	 * Ten entries, allocated in LOADDATA before loadGame fills them, and searched in order by
	 * recordScore.
	 */
	public int[] savedScores = null;

	private LevelConfig[] saveSlots = null;

	private int pendingPage = 0;

	private byte stateBeforePause = 0;

	public static GameImageFont imageFont = new GameImageFont();

	private Sprite[] introSprites = null;

	private static boolean fxEnabled = false;

	private static boolean musicEnabled = false;

	public static boolean introShown = false;

	public static SoundPlayer fxPlayer = null;

	private static SoundPlayer musicPlayer = null;

	/**
	 * Track now loaded in the music player, or -1 for none, so playTrack knows what to unload
	 * before switching.
	 */
	private static int currentTrack = -1;

	public Game(final GameView general) {
		super(general);

		Crc32.init();

		this.stateTimer = 0;
		this.logoIndex = 0;
		this.logoImage = null;
		this.splashImage = null;
		this.overlayImage = null;

		state = ST_INTRO;
		this.stateBeforePause = state;
		fxEnabled = false;
		musicEnabled = false;
		introShown = false;
		this.session = null;
		this.menu = null;
		this.pendingPage = 0;

		final MIDlet midlet = this.owner.midlet;

		// getAppProperty returns null for an attribute that is absent, so these fields may end up
		// null.
		siteUrl = midlet.getAppProperty("SiteURL");
		friendText = midlet.getAppProperty("Friend-Text");
		noSmsValue = midlet.getAppProperty("No-SMS");
	}

	public final void update(final long elapsedTime) {
		switch (state) {
			case ST_LOGO: {

				// display logo
				if (this.stateTimer <= 0) {
					try {
						// Logos are numbered from 1; the first file that fails to load ends the
						// sequence, so each logo found is shown for 1000 ms in turn.
						this.logoImage =
							Image.createImage("/logo" + (this.logoIndex + 1) + ".png");

						this.logoIndex++;
						this.stateTimer = 1000;
						break;
					}
					catch (final Exception ex) {
						Logger.log("Error loading logo!");
					}
					// Reached only when the load threw, which includes a missing first logo.
					this.stateTimer = 0;
					state = ST_LOADSPLASH;
					break;
				}

				// elapsedTime is a long; the compound assignment narrows the result back to int.
				this.stateTimer -= elapsedTime;

				break;
			}

			case ST_LOADSPLASH: {
				try {
					this.stateTimer = 0;

					// load splash screen data
					SplashConfig splashConfig = new SplashConfig();
					splashConfig.addKey(0);
					splashConfig.addKey(1);
					splashConfig.addKey(2);

					final Sprite[] iconList = splashConfig.buildImages();
					this.splashImage = iconList[0];
					this.backgroundImage = iconList[1];
					this.overlayImage = iconList[2];

					state = ST_LOADDATA;
				}
				catch (final Exception ex) {
					Logger.log("Game::load splash = " + ex);
				}
				// Set whether or not the splash images loaded; after a failure they stay null and
				// the menu falls back to a black fill.
				state = ST_LOADDATA;
				break;
			}

			case ST_LOADDATA: {
				// load fonts
				try {
					// Both fonts go into the cache; only font 1 is made current.
					imageFont.loadFont(1);
					imageFont.loadFont(2);
					imageFont.setFont(1);
				}
				catch (final Exception ex) {
					Logger.log("error loading imageFont - " + ex);
				}

				// initialize scores and save slots
				this.savedScores = new int[10];
				for (int i = 0; i < this.savedScores.length; i++) {
					this.savedScores[i] = 0;
				}
				this.saveSlots = new LevelConfig[5];
				for (int i = 0; i < this.saveSlots.length; i++) {
					this.saveSlots[i] = new LevelConfig();
				}

				try {
					Strings.loadStrings("/lang/ru.lng");
				}
				catch (final Exception ex) {
					Logger.log("Error loading lng : " + ex);
				}

				this.session = new GameData(this, this.owner);
				this.menu = new MenuScreen(this, this.owner);

				// Must run after savedScores and saveSlots are allocated above, since it reads the
				// stored record straight into them.
				this.loadGame();
				state = ST_SPLASH;
				break;
			}

			case ST_SPLASH: {
				this.stateTimer += elapsedTime;
				// The splash stays up for 1000 ms of accumulated frame time.
				if (this.stateTimer >= 1000) {
					this.logoImage = null;

					// Only the flags are cleared; no player is created or unloaded here.
					fxEnabled = false;
					musicEnabled = false;

					this.menu.selectRow(17);
					state = ST_MENU;
				}
				break;
			}

			case ST_MENU: {
				this.menu.update(elapsedTime);
				break;
			}

			case ST_PLAY: {
				this.session.update(elapsedTime);
				break;
			}

			case ST_STARTPLAY: {
				playTrack(1);
				state = ST_PLAY;
				break;
			}

			case ST_TOMENU : {
				playTrack(0);
				// pendingPage was set by startTransition; track 0 starts before the menu appears.
				this.menu.selectRow(this.pendingPage);
				state = ST_MENU;
				break;
			}

			case ST_LOADING : {
				// enter loading
				break;
			}

			case ST_LEAVE: {
				// leave level

				// wait in loading state
				break;
			}

			case ST_DIALOG: {
				this.menu.update(elapsedTime);
				// Menu and game session both keep updating while the dialog is open.
				this.session.update(elapsedTime);
				break;
			}

			case ST_INTRO: {
				// First entry loads the eight intro sprites and returns; later frames count 1000
				// ms before the animation starts. If loading yields null the intro is skipped
				// straight to the logos.
				if (this.introSprites == null) {
					/* load intro images */
					final SpriteLoader spriteLoader = new SpriteLoader();
					spriteLoader.addKey(0);
					spriteLoader.addKey(1);
					spriteLoader.addKey(2);
					spriteLoader.addKey(3);
					spriteLoader.addKey(4);
					spriteLoader.addKey(5);
					spriteLoader.addKey(6);
					spriteLoader.addKey(7);
					this.introSprites = spriteLoader.buildImages();

					/* check results */
					if (this.introSprites == null) {
						/* show logo */
						state = ST_LOGO;
					}

					break;
				}

				this.stateTimer += elapsedTime;
				if (this.stateTimer > 1000) {
					this.stateTimer = 0;
					logoIndex = 0;
					state = ST_INTROANIM;
				}
				break;
			}
			case ST_INTROANIM: {
				this.stateTimer += elapsedTime;
				if (this.stateTimer > 100) {
					this.stateTimer = 0;
					logoIndex++;
					// After four 100 ms ticks the intro sprites are released and logos begin.
					if (logoIndex == 4) {
						this.introSprites = null;
						this.stateTimer = 0;
						this.logoIndex = 0;
						this.state = ST_LOGO;
						break;
					}
				}
				break;
			}
			case ST_HELP: {
				break;
			}
		}
	}

	public final void render(final Graphics gfx) {
		try {
		// All drawing below stays inside 240 by 320; any exception is caught at the end and logged
		// together with the state number.
		gfx.setClip(0, 0, 240, 320);

		switch (state) {
			case ST_LOGO: {
				// logo pause
				if (this.logoImage != null) {
					gfx.setColor(0xffffff);
					gfx.fillRect(
						0,
						0,
						240,
						320
					);
					gfx.drawImage(
						this.logoImage,
						120,
						160,
						Graphics.HCENTER | Graphics.VCENTER
					);

					// Each logo is drawn once and then dropped, so later frames in this state draw
					// nothing until update loads the next one.
					this.logoImage = null;
				}
				break;
			}
			case ST_LOADDATA:
			case ST_SPLASH: {
				// show splash
				if (this.splashImage != null) {
					gfx.setColor(0x000000);
					gfx.fillRect(
						0,
						0,
						240,
						320
					);
					this.splashImage.draw(
						gfx,
						120,
						160,
						Graphics.HCENTER | Graphics.VCENTER
					);
					if (this.overlayImage != null) {
						this.overlayImage.draw(
							gfx,
							120,
							160,
							Graphics.HCENTER | Graphics.VCENTER
						);
					}

					// Drawn only on the first frame, then cleared; backgroundImage is kept because
					// the menu and dialog draw it every frame.
					this.splashImage = null;
					this.overlayImage = null;
				}
				break;
			}

			case ST_MENU: {
				// display background
				if (this.backgroundImage != null) {

					this.backgroundImage.draw(
						gfx,
						120,
						160,
						Graphics.HCENTER | Graphics.VCENTER
					);
				}
				else {
					gfx.setColor(0x000000);
					gfx.fillRect(
						0,
						0,
						240,
						320
					);
				}

				if (this.menu != null) {
					this.menu.paint(gfx);
				}
				break;
			}

			case ST_PLAY: {
				this.session.render(gfx);
				break;
			}

			case ST_STARTPLAY: {
				// loading screen - same as screen background

				break;
			}

			case ST_TOMENU :
			case ST_LOADING : {
				// loading
				gfx.setClip(0, 0, 240, 320);
				gfx.setColor(0x000000);
				gfx.fillRect(0, 0, 240, 320);
				imageFont.drawString(
					gfx, Strings.strings[10],
					120, 160,
					Graphics.HCENTER | Graphics.VCENTER);
				break;
			}

			case ST_DIALOG: {
				// display background
				if (this.backgroundImage != null) {

					this.backgroundImage.draw(
						gfx,
						120,
						160,
						Graphics.HCENTER | Graphics.VCENTER
					);
				}
				else {
					gfx.setColor(0x000000);
					gfx.fillRect(
						0,
						0,
						240,
						320
					);
				}

				this.menu.paint(gfx);
				break;
			}

			case ST_INTRO: {
				gfx.setClip(0, 0, 240, 320);
				gfx.setColor(0x000000);
				gfx.fillRect(0, 0, 240, 320);

				if (this.introSprites != null) {

					// Subtraction binds before the shift, so y is (320 - h) / 2 - 1; with h = 100
					// that is 109, and the BOTTOM anchor ends sprite 4 just above sprite 0, whose
					// centred top is at 110.
					this.introSprites[4].draw(
						gfx,
						120,
						(320 - this.introSprites[0].height >> 1) - 1,
						Graphics.HCENTER | Graphics.BOTTOM
					);

					this.introSprites[0].draw(
						gfx,
						120,
						160,
						Graphics.HCENTER | Graphics.VCENTER
					);
				}
				break;
			}

			case ST_INTROANIM: {
				gfx.setClip(0, 0, 240, 320);
				gfx.setColor(0x000000);
				gfx.fillRect(0, 0, 240, 320);

				if (this.introSprites != null) {
					this.introSprites[4].draw(
						gfx,
						120,
						(320 - this.introSprites[0].height >> 1) - 1,
						Graphics.HCENTER | Graphics.BOTTOM
					);

					this.introSprites[0].draw(
						gfx,
						120,
						160,
						Graphics.HCENTER | Graphics.VCENTER
					);

					// animation frames
					if (this.logoIndex < 3) {
						// For logoIndex 0, 1 and 2 this overlays sprites 5..7 and 1..3 on the base
						// pair; at 3 only the base pair shows, and update ends the state at 4.
						this.introSprites[4 + this.logoIndex + 1].draw(
							gfx,
							120,
							(320 - this.introSprites[0].height >> 1) - 1,
							Graphics.HCENTER | Graphics.BOTTOM
						);
						this.introSprites[0 + this.logoIndex + 1].draw(
							gfx,
							120,
							160,
							Graphics.HCENTER | Graphics.VCENTER
						);
					}
				}
				break;
			}
		}

		} catch (final Exception ex) {
			Logger.log("Game::render (" + state + ") = " + ex);
		}

		return;
	}

	public final void selectSlot(
		final int index,
		final boolean goForward
	) {
		// A negative index starts play without a save slot, passing null as the level data.
		if (index < 0) {
			this.session.loadLevel(null, goForward);
			state = ST_STARTPLAY;
			return;
		}

		// A slot with a negative level counts as empty, and selecting it does nothing.
		if (this.saveSlots[index].level < 0) {
			return;
		}

		this.session.loadLevel(this.saveSlots[index], goForward);
		state = ST_STARTPLAY;

		return;
	}

	public final void setSlot(
		final int index,
		final int level,
		final int score,
		final int lives,
		final int ammo
	) {
		this.saveSlots[index].level = level;
		this.saveSlots[index].score = score;
		this.saveSlots[index].lives = lives;
		this.saveSlots[index].ammo = ammo;

		// Every change rewrites the whole save record at once.
		this.saveGame();

		return;
	}

	/* save game record */
	public final void saveGame() {
		final byte[] dataArray;
		final RecordStore recordStore;
		final ByteArrayOutputStream byteStream;
		final DataOutputStream output;

		try {
			// The store is created on first use; the record holds the ten scores, then level,
			// score, lives and ammo for each of the five slots, 30 ints or 120 bytes.
			recordStore = RecordStore.openRecordStore("RCStorage0", true);
			if (recordStore != null) {
				byteStream = new ByteArrayOutputStream();
				output = new DataOutputStream(byteStream);

				for (int i = 0; i < this.savedScores.length; i++) {
					output.writeInt(this.savedScores[i]);
				}

				for (int i = 0; i < this.saveSlots.length; i++) {
					output.writeInt(this.saveSlots[i].level);
					output.writeInt(this.saveSlots[i].score);
					output.writeInt(this.saveSlots[i].lives);
					output.writeInt(this.saveSlots[i].ammo);
				}

				dataArray = byteStream.toByteArray();
				// Record ids start at 1, so the single record is added once and overwritten as id
				// 1 after that.
				if (recordStore.getNumRecords() == 0) {
					recordStore.addRecord(dataArray, 0, dataArray.length);
				}
				else {
					recordStore.setRecord(1, dataArray, 0, dataArray.length);
				}
				byteStream.close();
				output.close();
				recordStore.closeRecordStore();
			}
		}
		catch (final Exception ex) {
			Logger.log("saveGameData() : " + ex);
		}

		return;
	}

	public final void loadGame() {
		final byte[] dataArray;
		RecordStore recordStore = null;
		final ByteArrayInputStream byteStream;
		final DataInputStream input;

		try {
			recordStore = RecordStore.openRecordStore("RCStorage0", true);
			if (recordStore != null) {
				if (recordStore.getNumRecords() > 0) {
					dataArray = recordStore.getRecord(1);
					byteStream = new ByteArrayInputStream(dataArray);
					input = new DataInputStream(byteStream);

					for (int i = 0; i < this.savedScores.length; i++) {
						this.savedScores[i] = input.readInt();
					}

					for (int i = 0; i < this.saveSlots.length; i++) {
						this.saveSlots[i].level = input.readInt();
						this.saveSlots[i].score = input.readInt();
						this.saveSlots[i].lives = input.readInt();
						this.saveSlots[i].ammo = input.readInt();
					}
					recordStore.closeRecordStore();
				}
				else {
					// An empty record is added so that record 1 exists for saveGame's setRecord.
					recordStore.addRecord(null, 0, 0);
					recordStore.closeRecordStore();
				}
			}
		}
		catch (final Exception ex) {
			Logger.log("loadGameData() : " + ex);
			// Reading the empty placeholder record throws before the store is closed.
			try { recordStore.closeRecordStore(); } catch (final Exception e) {}
		}

		return;
	}

	public final void startTransition(final int page) {
		state = ST_TOMENU;
		this.pendingPage = page;
	}

	public final void pause() {
		if (fxEnabled) {
			fxPlayer.stopAll();
		}
		if (musicEnabled) {
			musicPlayer.stopAll();
		}

		// Pausing during play goes through TOMENU to menu page 12.
		if (state == ST_PLAY) {
			this.startTransition(12);
		}
	}

	public final void resume() {
		if (fxEnabled) {
			fxPlayer.replay();
		}
		if (musicEnabled) {
			musicPlayer.replay();
		}
	}

	public final void showMenu() {
		// Sets STARTPLAY, so the next update plays track 1 and enters PLAY.
		state = ST_STARTPLAY;
	}

	public final void openDialog() {
		this.menu.selectRow(11);

		// The state saved here is the one restoreState returns to.
		this.stateBeforePause = state;
		state = ST_DIALOG;
	}

	public final void restoreState() {
		state = this.stateBeforePause;
	}

	public final boolean recordScore(final int score) {
		// Replaces the first stored score lower than the new one and does not shift the rest: with
		// 500, 300, 0 and a new 400, entry 1 becomes 400 and the 300 is lost. Nothing is written
		// to storage here; saveGame does that.
		for (int i = 0; i < this.savedScores.length; i++) {
			if (this.savedScores[i] < score) {
				this.savedScores[i] = score;
				return true;
			}
		}

		return false;
	}

	public final void reset(final boolean soundOn) {
		// Effects and music both follow soundOn; all effects load up front, while playTrack loads
		// music one track at a time.
		setFxEnabled(soundOn);
		if (isFxEnabled()) {
			fxPlayer.loadAll();
		}

		setMusicEnabled(soundOn);
		playTrack(0);
		this.menu.selectRow(0);

		state = ST_MENU;
		this.stateTimer = 0;
	}

	public static final boolean isFxEnabled() {
		return fxEnabled;
	}

	public static final boolean isMusicEnabled() {
		return musicEnabled;
	}

	public static final void setMusicEnabled(final boolean isEnabled) {
		musicEnabled = isEnabled;
		// The player is built once and kept; turning music off only stops and unloads it.
		if (musicEnabled) {
			if (musicPlayer == null) {
				musicPlayer = new SoundPlayer(
					GameFonts.musicPaths,
					GameFonts.musicTypes,
					GameFonts.musicEnabled
				);
			}
		}
		else {
			if (musicPlayer != null) {
				musicPlayer.stopAll();
				musicPlayer.unloadAll();
				// Reset so the next playTrack loads its track even if it matches the last one.
				currentTrack = -1;
			}
		}
	}

	public static final void setFxEnabled(final boolean isEnabled) {
		fxEnabled = isEnabled;
		if (fxEnabled) {
			if (fxPlayer == null) {
				fxPlayer = new SoundPlayer(
					GameFonts.soundPaths,
					GameFonts.soundTypes,
					GameFonts.soundEnabled
				);
			}
		}
		else {
			if (fxPlayer != null) {
				fxPlayer.stopAll();
				fxPlayer.unloadAll();
			}
		}
	}

	public final String getSlotLabel(final int index) {
		// Only level -1 gets the empty label here, while selectSlot treats any negative level as
		// empty.
		if (this.saveSlots[index].level == -1) {
			return "----";
		}

		String result = "";

		// Slot 0 gets an extra prefix string in front of the level label.
		if (index == 0) {
			result += Strings.strings[77];
		}

		// Levels are stored from 0 and shown from 1, so a stored level 4 is shown as 5.
		return result + Strings.strings[78]
			+ (this.saveSlots[index].level + 1);
	}

	public final void refreshMenu() {
		this.session.reset();
	}

	public static final void playTrack(final int trackNumber) {
		// Does nothing when music is off or the track is already current, so repeated calls from
		// TOMENU do not restart the music.
		if (isMusicEnabled()
		    && currentTrack != trackNumber) {

			if (currentTrack >= 0) {
				musicPlayer.unload(currentTrack);
			}
			musicPlayer.load(trackNumber);
			musicPlayer.play(trackNumber, -1);

			currentTrack = trackNumber;
		}
	}

	/**
	 * State values held in the static state byte; update and render both switch on them.
	 */
	public static final byte ST_LOGO = 0,
		ST_LOADSPLASH = 1,
		ST_LOADDATA = 2,
		ST_SPLASH = 3,
		ST_MENU = 4,
		ST_PLAY = 5,
		ST_STARTPLAY = 6,
		ST_TOMENU = 7,
		ST_LOADING = 8,
		ST_DIALOG = 9,
		ST_INTRO = 11,
		ST_INTROANIM = 12,
		ST_LEAVE = 13,
		ST_HELP = 14;
}
