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

	public static String siteUrl = "http://mobile-games.example";

	private static byte state = 0;

	private int stateTimer = 0;

	private Image logoImage = null;

	private Sprite splashImage = null, backgroundImage = null, overlayImage = null;

	private int logoIndex = 0;

	public GameData menuScreen = null;

	private MenuScreen hudScreen = null;

	private GameView owner2 = null;

	public int[] savedScores = null;

	private LevelConfig[] saveSlots = null;

	private int pendingIndex = 0;

	private byte stateBeforePause = 0;

	public static GameImageFont imageFont = new GameImageFont();

	private Sprite[] buttonSprites = null;

	private static boolean fxEnabled = false;

	private static boolean musicEnabled = false;

	public static boolean introShown = false;

	public static SoundPlayer fxPlayer = null;

	private static SoundPlayer musicPlayer = null;

	private static int lastLevel = -1;

	public Game(final GameView general) {
		super(general);

		Crc32.init();

		this.owner2 = general;

		this.stateTimer = 0;
		this.logoIndex = 0;
		this.logoImage = null;
		this.splashImage = null;
		this.overlayImage = null;

		state = ST_LOAD;
		this.stateBeforePause = state;
		fxEnabled = false;
		musicEnabled = false;
		introShown = false;
		this.menuScreen = null;
		this.hudScreen  = null;
		this.pendingIndex = 0;

		final MIDlet midlet = this.owner2.midlet;

		message = midlet.getAppProperty("SiteURL");
		friendText = midlet.getAppProperty("Friend-Text");
		noSmsValue = midlet.getAppProperty("No-SMS");
	}

	/**
	 * One step of the state machine; called every frame with the milliseconds since the last call.
	 */
	public final void update(final long elapsedTime) {
		switch (state) {
			case ST_LOGO: {

				// display logo
				if (this.stateTimer <= 0) {
					try {
						this.logoImage =
							Image.createImage("/logo" + (this.logoIndex + 1) + ".png");

						this.logoIndex++;
						this.stateTimer = 1000;
						break;
					}
					catch (final Exception ex) {
						Logger.log("Error loading logo!");
					}
					this.stateTimer = 0;
					state = ST_CREDIT;
					break;
				}

				this.stateTimer -= elapsedTime;

				break;
			}

			case ST_CREDIT: {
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

					state = ST_LOADIMAGE;
				}
				catch (final Exception ex) {
					Logger.log("Game::load splash = " + ex);
				}
				// Reached even when loading throws, so a missing splash never stalls startup.
				state = ST_LOADIMAGE;
				break;
			}

			case ST_LOADIMAGE: {
				// load fonts
				try {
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

				this.menuScreen = new GameData(this, this.owner2);
				this.hudScreen = new MenuScreen(this, this.owner2);

				this.loadGame();
				state = ST_SHOWIMAGE;
				break;
			}

			case ST_SHOWIMAGE: {
				this.stateTimer += elapsedTime;
				// The splash stays at least 1000 ms after loading finishes.
				if (this.stateTimer >= 1000) {
					this.logoImage = null;

					fxEnabled = false;
					musicEnabled = false;

					this.hudScreen.selectRow(17);
					state = ST_HUD;
				}
				break;
			}

			case ST_HUD: {
				this.hudScreen.update(elapsedTime);
				break;
			}

			case ST_OPENMENU: {
				this.menuScreen.update(elapsedTime);
				break;
			}

			case ST_SLOTS: {
				playTrack(1);
				state = ST_OPENMENU;
				break;
			}

			case ST_EXITMENU : {
				playTrack(0);
				this.hudScreen.selectRow(this.pendingIndex);
				state = ST_HUD;
				break;
			}

			case ST_ENTER : {
				// enter loading
				break;
			}

			case ST_LEAVE: {
				// leave level

				// wait in loading state
				break;
			}

			case ST_DIALOG: {
				this.hudScreen.update(elapsedTime);
				this.menuScreen.update(elapsedTime);
				break;
			}

// Game Constants (start)
			case ST_LOAD: {
				// First entry loads the eight button sprites and returns; later frames count 1000
				// ms before the animation starts. If loading yields null the intro is skipped
				// straight to the logos.
				if (this.buttonSprites == null) {
					/* load button images */
					final SpriteLoader spriteLoader = new SpriteLoader();
					spriteLoader.addKey(0);
					spriteLoader.addKey(1);
					spriteLoader.addKey(2);
					spriteLoader.addKey(3);
					spriteLoader.addKey(4);
					spriteLoader.addKey(5);
					spriteLoader.addKey(6);
					spriteLoader.addKey(7);
					this.buttonSprites = spriteLoader.buildImages();

					/* check results */
					if (this.buttonSprites == null) {
						/* show logo */
						state = ST_LOGO;
					}

					break;
				}

				this.stateTimer += elapsedTime;
				if (this.stateTimer > 1000) {
					this.stateTimer = 0;
					logoIndex = 0;
					state = ST_LOGOANIM;
				}
				break;
			}
			case ST_LOGOANIM: {
				this.stateTimer += elapsedTime;
				if (this.stateTimer > 100) {
					this.stateTimer = 0;
					logoIndex++;
					// After four 100 ms ticks the button sprites are released and logos begin.
					if (logoIndex == 4) {
						this.buttonSprites = null;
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
// Game Constants (end)
		}
	}

	public final void render(final Graphics gfx) {
		try {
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

					// The logo is drawn once and dropped; later frames keep the pixels already on
					// screen.
					this.logoImage = null;
				}
				break;
			}
			case ST_LOADIMAGE:
			case ST_SHOWIMAGE: {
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

					// Splash images are painted once and released to free memory.
					this.splashImage = null;
					this.overlayImage = null;
				}
				break;
			}

			case ST_HUD: {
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

				if (this.hudScreen != null) {
					this.hudScreen.paint(gfx);
				}
				break;
			}

			case ST_OPENMENU: {
				this.menuScreen.render(gfx);
				break;
			}

			case ST_SLOTS: {
				// loading screen - same as screen background

				break;
			}

			case ST_EXITMENU :
			case ST_ENTER : {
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

				this.hudScreen.paint(gfx);
				break;
			}

// Game Constants (start)
			case ST_LOAD: {
				gfx.setClip(0, 0, 240, 320);
				gfx.setColor(0x000000);
				gfx.fillRect(0, 0, 240, 320);

				if (this.buttonSprites != null) {

					this.buttonSprites[4].draw(
						gfx,
						120,
						(320 - this.buttonSprites[0].height >> 1) - 1,
						Graphics.HCENTER | Graphics.BOTTOM
					);

					this.buttonSprites[0].draw(
						gfx,
						120,
						160,
						Graphics.HCENTER | Graphics.VCENTER
					);
				}
				break;
			}

			case ST_LOGOANIM: {
				gfx.setClip(0, 0, 240, 320);
				gfx.setColor(0x000000);
				gfx.fillRect(0, 0, 240, 320);

				if (this.buttonSprites != null) {
					this.buttonSprites[4].draw(
						gfx,
						120,
						(320 - this.buttonSprites[0].height >> 1) - 1,
						Graphics.HCENTER | Graphics.BOTTOM
					);

					this.buttonSprites[0].draw(
						gfx,
						120,
						160,
						Graphics.HCENTER | Graphics.VCENTER
					);

					// animation frames
					if (this.logoIndex < 3) {
						// Frames 1 to 3 overlay sprites 5 to 7 and 1 to 3 on the base pair;
						// logoIndex 3 shows only the base.
						this.buttonSprites[4 + this.logoIndex + 1].draw(
							gfx,
							120,
							(320 - this.buttonSprites[0].height >> 1) - 1,
							Graphics.HCENTER | Graphics.BOTTOM
						);
						this.buttonSprites[0 + this.logoIndex + 1].draw(
							gfx,
							120,
							160,
							Graphics.HCENTER | Graphics.VCENTER
						);
					}
				}
				break;
			}
// Game Constants (end)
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
		// A negative index opens the menu with no slot; slots whose level is negative are ignored.
		if (index < 0) {
			this.menuScreen.loadLevel(null, goForward);
			state = ST_SLOTS;
			return;
		}

		if (this.saveSlots[index].level < 0) {
			return;
		}

		this.menuScreen.loadLevel(this.saveSlots[index], goForward);
		state = ST_SLOTS;

		return;
	}

	public final void setSlot(
		final int index,
		final int level,
		final int score,
		final int time,
		final int energy
	) {
		this.saveSlots[index].level = level;
		this.saveSlots[index].score = score;
		this.saveSlots[index].time = time;
		this.saveSlots[index].stars = energy;

		// Every slot change is written to storage at once.
		this.handleInput();

		return;
	}

	/* save game record */
	public final void handleInput() {
		final byte[] dataArray;
		final RecordStore recordStore;
		final ByteArrayOutputStream byteStream;
		final DataOutputStream output;

		try {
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
					output.writeInt(this.saveSlots[i].time);
					output.writeInt(this.saveSlots[i].stars);
				}

				dataArray = byteStream.toByteArray();
				// The store holds a single record, id 1, created on first save.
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
						this.saveSlots[i].time = input.readInt();
						this.saveSlots[i].stars = input.readInt();
					}
					recordStore.closeRecordStore();
				}
				else {
					// An empty placeholder record keeps record id 1 reserved for later setRecord
					// calls.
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

	public final void startTransition(final int newState) {
		state = ST_EXITMENU;
		this.pendingIndex = newState;
	}

	public final void enter() {
		if (fxEnabled != false) {
			fxPlayer.stopAll();
		}
		if (musicEnabled != false) {
			musicPlayer.stopAll();
		}

		if (state == ST_OPENMENU) {
			this.startTransition(12);
		}
	}

	public final void exit() {
		if (fxEnabled != false) {
			fxPlayer.replay();
		}
		if (musicEnabled != false) {
			musicPlayer.replay();
		}
	}

	public final void showMenu() {
		state = ST_SLOTS;
	}

	public final void openDialog() {
		this.hudScreen.selectRow(11);

		this.stateBeforePause = state;
		state = ST_DIALOG;
	}

	public final void restoreState() {
		state = this.stateBeforePause;
	}

	/**
	 * Replaces the first stored score lower than the new one, not a sorted insert; false when none
	 * is lower.
	 */
	public final boolean recordScore(final int score) {
		for (int i = 0; i < this.savedScores.length; i++) {
			if (this.savedScores[i] < score) {
				this.savedScores[i] = score;
				return true;
			}
		}

		return false;
	}

	public final void reset(final boolean modeOn) {
		setFxEnabled(modeOn);
		// Sound effects are loaded only when enabled, since disabling unloads them.
		if (isFxEnabled() != false) {
			fxPlayer.loadAll();
		}

		setMusicEnabled(modeOn);
		playTrack(0);
		this.hudScreen.selectRow(0);

		state = ST_HUD;
		this.stateTimer = 0;
	}

	public static final boolean isFxEnabled() {
		return fxEnabled;
	}

	public static final boolean isMusicEnabled() {
		return musicEnabled;
	}

	public static final void setMusicEnabled(final boolean isEnabled) {
		musicEnabled = (isEnabled & true);
		if (musicEnabled != false) {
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
				// Forgetting the last track forces playTrack to reload after music is re-enabled.
				lastLevel = -1;
			}
		}
	}

	public static final void setFxEnabled(final boolean isEnabled) {
		fxEnabled = (isEnabled & true);
		if (fxEnabled != false) {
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
		// Empty slots carry level -1; the label shows levels counted from 1.
		if (this.saveSlots[index].level == -1) {
			return "----";
		}

		String result = "";

		if (index == 0) {
			result += Strings.strings[77];
		}

		return result + Strings.strings[78]
			+ (this.saveSlots[index].level + 1);
	}

	public final void refreshMenu() {
		this.menuScreen.reset();
	}

	/**
	 * Does nothing while music is off or the track is already playing; otherwise unloads the
	 * previous track and loops the new one (-1).
	 */
	public static final void playTrack(final int trackNumber) {
		if (isMusicEnabled() != false
		    && lastLevel != trackNumber) {

			if (lastLevel >= 0) {
				musicPlayer.unload(lastLevel);
			}
			musicPlayer.load(trackNumber);
			musicPlayer.play(trackNumber, -1);

			lastLevel = trackNumber;
		}
	}

// Game Constants (start)
	public static final byte ST_LOGO = 0,
		ST_CREDIT = 1,
		ST_LOADIMAGE = 2,
		ST_SHOWIMAGE = 3,
		ST_HUD = 4,
		ST_OPENMENU = 5,
		ST_SLOTS = 6,
		ST_EXITMENU = 7,
		ST_ENTER = 8,
		ST_DIALOG = 9,
		ST_LOAD = 11,
		ST_LOGOANIM = 12,
		ST_LEAVE = 13,
		ST_HELP = 14;
// Game Constants (end)
}
