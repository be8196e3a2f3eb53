/*
 * Runs a side-scrolling jump-and-run game on a fixed 240 by 320 canvas, covering the intro
 * animation, the menus, staged level loading, play, the level results, game over and an ending
 * screen. The static byte state selects the screen. The thread started by the constructor loops in
 * run(): it does one tick of that screen's logic, sleeps 80 ms and repaints. Meanwhile keyPressed
 * changes state or player variables, and paint draws whatever state selects; almost all data these
 * paths share sits in static fields. A level is read from a text map into map[0], and
 * spawnMapObjects turns each map column into entries in the objects, roads, enemies and effects
 * slot tables as it scrolls into view. The reached level is kept as one int in the record store
 * named Game.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that a single thread can drive the frame loop in run(); most drawing uses
 * fixed 240 by 320 coordinates rather than getWidth and getHeight.
 */
public final class GameCanvas extends Canvas implements Runnable {
	private GameMIDlet midlet;

	private static Image background;
	private Image logoImage;
	private Image soundAskImage;

	/**
	 * Prompt lines drawn by drawExitPrompt on screen 23, one line every 30 pixels.
	 */
	private String[] exitPromptLines = { "您确定访问游戏频道", "并退出游戏吗?" };
	/**
	 * Index 0 is shown on screen 22 when leaving from the main menu or through in-game item 4;
	 * index 1 is shown for the other in-game item that leads there.
	 */
	private String[] confirmLines = { "确认退出", "确认返回主菜单" };
	private String[] moreLines = { "更多精彩游戏", "尽在游戏频道", "wap.gamesite.example" };
	/**
	 * Shared generator; nextInt() % n can be negative, so a scatter such as nextInt() % 60 ranges
	 * from -59 to 59.
	 */
	private static Random random = new Random();
	private static Font font = null;
	private static Thread gameThread = null;
	/**
	 * Current screen code, read by run, keyPressed and paint: 1 loading, 2 main menu, 3 play, 4
	 * help, 5 sound setting, 6 about, 7 in-game menu, 9 quit, 11 story text, 12 ending, 13 game
	 * over, 20 paused, 21 to 23 exit and confirm pages, 50 intro.
	 */
	private static byte state = 0;
	/**
	 * Screen to resume when the pause screen (20) is left with the star key.
	 */
	private static byte lastState = 0;
	/**
	 * Screen that the help, sound, about and confirm pages go back to: 2 when opened from the main
	 * menu, 7 when opened from the in-game menu, and 3 when play opens the in-game menu.
	 */
	private static byte returnState = -1;
	private int screenWidth, screenHeight;
	/**
	 * Set by the sound choice on the splash screen; decides whether the intro player is started or
	 * closed.
	 */
	private static boolean musicEnabled = false;
	/**
	 * True while the intro animation is to run; cleared once animStep passes the last animTable
	 * row.
	 */
	private static boolean introRunning = true;
	/**
	 * True during the first two-second logo display; keys on the splash screen are ignored until
	 * it clears.
	 */
	private static boolean firstRun = true;
	/**
	 * True until a sound choice key is pressed on the splash screen.
	 */
	private static boolean showSplash = true;
	/**
	 * Loading step counter for screen 1, advanced once per loop pass: images load on steps 1 to 4,
	 * the level on step 6, and play starts when the counter reaches 21.
	 */
	private static int loadStep = 0;
	private static Image windowImage = null, menuImage;
	/**
	 * Size of one item in menu.png, which stacks six item labels vertically.
	 */
	private static byte menuItemWidth, menuItemHeight;
	private static Image menu1Image;
	/**
	 * Size of one item in menu1.png, which stacks five labels vertically.
	 */
	private static byte menu1ItemWidth, menu1ItemHeight;
	private static Image backImage = null, prenextImage = null;
	/**
	 * Half the width of back.png, whose two halves sit side by side, and its height.
	 */
	private static int backWidth = 0, backHeight = 0;
	private static Image loadImage = null, passDiaImage = null;
	/**
	 * menuSel indexes the current menu; helpPage runs from 1 to 4.
	 */
	private static int menuSel = 0, helpPage = 1;
	/**
	 * The arrow flags make paint draw a shifted arrow for one frame after a page change;
	 * soundOption is 0 for sound on and 1 for off.
	 */
	private static int helpArrowDown = 0, helpArrowUp = 0, soundOption = 0;

	private static int aboutSel = 1;
	private static short aboutScroll = 0;
	private static short endScroll = 0;

	/**
	 * Used as the width of road-column objects (type 30) and to shorten their clip height.
	 */
	private static int groundOffset = 25;
	/**
	 * targetY is the height the player is knocked up to; drawWidth is the play-field width (240,
	 * set in loadLevel); maxDrawWidth is 320, the larger screen side.
	 */
	private static int targetY, drawWidth, maxDrawWidth;
	/**
	 * blink toggles on each loading step; scrolling tells setSpeed whether scrollSpeed may change,
	 * and it is switched off when a goal object comes fully into view.
	 */
	private static boolean blink, scrolling;
	/**
	 * Current level, from 1 up to maxLevel; passing maxLevel leads from the results screen to the
	 * ending.
	 */
	private static byte level, maxLevel = 5;
	/**
	 * elapsed counts play ticks once the level title has gone; score is the running total,
	 * mirrored in scoreDigits for display.
	 */
	private static int elapsed, score;

	/**
	 * introTimer counts down the ticks the level title is shown (15 from loadLevel), during which
	 * no map objects spawn; jumpTimer runs from 3 down to 1 after a landing and picks the landing
	 * spark frames.
	 */
	private static byte introTimer, jumpTimer;
	private static boolean passScreen;
	/**
	 * Values computed by initPassScreen and drawn on the results screen.
	 */
	private static int levelBonus, passTime, timeBonus;
	/**
	 * Key presses swallowed on the results screen before the next press moves on.
	 */
	private static byte passWait;
	/**
	 * Top running speed for each group of three levels, indexed by (level - 1) / 3: levels 1 to 3
	 * use 10, levels 4 and 5 use 12.
	 */
	private static int[] speedTable = { 10, 12, 14, 16 };
	/**
	 * maxSpeed caps the speed the player accelerates back to while running.
	 */
	private static int maxSpeed, tickCounter;
	/**
	 * Pixels the world moves left each tick, normally set through setSpeed; updateGameOver reuses
	 * it as the player's horizontal step.
	 */
	private static int scrollSpeed = 0;
	/**
	 * playerState codes as run handles them: 0 running on the ground, 1 take-off, 2 rising, 3
	 * falling, 4 landing, 5 and 6 double-jump rise and fall, 7 running on a road, 8 and 9
	 * knock-back fall and rise, 10 dropping off screen, 11 to 13 stumbling; updateGameOver also
	 * uses 20 to 22. stateTimer and landTimer time take-off and landing.
	 */
	private static int playerState, stateTimer, landTimer;
	/**
	 * Set during a stumble; blocks acceleration until the stumble ends.
	 */
	private static boolean ducking;
	/**
	 * jumpVel is the upward step per tick and loses accel each tick; jumpHeight and
	 * doubleJumpHeight are its starting values, rescaled by setSpeed.
	 */
	private static int jumpVel, jumpHeight = 16, doubleJumpHeight = 10;
	/**
	 * smokeTimer runs down from 6 after a double jump and picks the smokeFrames row 6 -
	 * smokeTimer; vertVel is the falling step per tick and grows by accel.
	 */
	private static int smokeTimer = 0, vertVel;
	/**
	 * True after eating an apple until a hit or a stumble; it doubles coin points and draws the
	 * ghost trail.
	 */
	private static boolean hasPowerup;
	/**
	 * Health from 0 to 150, changed by addTime; the HUD bar shows it, and reaching 0 ends the
	 * game.
	 */
	private static int timeLeft;
	private static int playerX, playerY;
	/**
	 * prevY is the player's y before this tick's move, used to detect falling through a road's
	 * top; comboCount counts obstacles passed during one jump and comboScore sums them across
	 * landings; hitTimer counts down 10 ticks after a landing that scored a combo.
	 */
	private static int prevY, comboScore, comboCount, hitTimer;
	/**
	 * bonusIndex counts the combo bonuses given since the last hit; bonusTimer, bonusX and bonusY
	 * move a bonus popup for 15 ticks.
	 */
	private static int bonusIndex, bonusTimer;
	private static byte unusedByte;
	private static byte countdown;
	/**
	 * Slot tables in which entry [0] is the type or animation phase and 0 means free. objects:
	 * type, x, y, width, height, passed flag, bottom inset. effects: type, x, y. enemies: phase,
	 * x, y, width, height, frame. roads: active, x, y.
	 */
	private static short[][] objects, effects, enemies, roads;
	/**
	 * Number of road slots; road tiles beyond this many at once are not placed.
	 */
	private int roadCount = 300;
	/**
	 * Score popups: age 1 to 6, hundreds digit, x, y.
	 */
	private static short[][] numberPopups;
	private static byte roadW, roadH;
	private static Image bgTileImage, passImage;
	/**
	 * bgOffset is the background scroll position, moved each tick by bgStep (a third of the
	 * speed); playerSpeed is the player's own speed and accel the gravity step, both set through
	 * setSpeed.
	 */
	private static int bgTileW, bgTileH, bgOffset, bgStep, playerSpeed, accel;
	private static Image playerImage;
	/**
	 * role.png holds seven frames side by side; both size pairs describe one frame.
	 */
	private static byte playerW, playerH, playerFrameW, playerFrameH;
	/**
	 * Map column width in pixels; also the step between road-column tiles and the horizontal reach
	 * of a road tile in the landing test.
	 */
	private static int tileW;
	private static Image unusedImage;
	/**
	 * mapScroll is how far the map has scrolled in pixels; mapStartCol is the first column
	 * spawnMapObjects scans.
	 */
	private static int mapScroll, mapStartCol;
	private static Image coinImage, signImage, tallSignImage, appleImage,
			enemyImage, roadImage;
	private static Image sparkImage;
	/**
	 * sparkW is one of the two landing spark frames; animFrame cycles from 0 to 4 on each play
	 * tick.
	 */
	private static byte sparkW, sparkH, animFrame;
	private static Image smokeImage;
	private static byte smokeW, smokeH;
	private static Image sparkImage2;
	private static byte spark2W, spark2H;
	/**
	 * For each smokeTimer value, up to three smoke frames to draw behind the player, front to
	 * back; -1 leaves that position empty.
	 */
	private static byte[][] smokeFrames = { { 0, -1, -1 }, { 0, 1, -1 },
			{ 0, 1, 2 }, { 1, 2, 3 }, { 2, 3, -1 }, { 3, -1, -1 } };
	private static Image heartImage;
	/**
	 * One of the four heart animation frames.
	 */
	private static byte heartW, heartH;
	private static Image ghostImage;
	/**
	 * One of the three ghost frames used for the power-up trail.
	 */
	private static byte ghostW, ghostH;
	/**
	 * Five ghost trail entries: [0] is the frame number plus one (3 down to 1, 0 when free) and
	 * [1] is the ticks left before [0] drops.
	 */
	private static int[][] trail;
	/**
	 * How many new trail entries may still be added.
	 */
	private static int trailLeft;
	private static Image finalImage;
	private static byte finalW, finalH;
	private static byte[] bonusAmounts;
	/**
	 * bonusX and bonusY place the bonus popup; jumpStartY and fallStartY limit the ghost trail's
	 * vertical spread; jumpBase is the player's foot line times ten at take-off or at the start of
	 * a fall, compared against obstacle tops to count combo passes.
	 */
	private static int bonusX, bonusY, jumpStartY, fallStartY, jumpBase;
	/**
	 * Level map of 5 layers by 8 rows by 0x4ee (1262) columns of tile codes; spawnMapObjects reads
	 * layer 0 and zeroes each tile it spawns, so scrolling never spawns the same tile twice.
	 */
	private static byte[][][] map;
	/**
	 * Pixel y of each of the eight map rows; rows 6 and 7 (220 and 260) also bound the enemies'
	 * up-and-down motion.
	 */
	private static short[] rowY = { 0, 20, 60, 100, 140, 180, 220, 260 };
	private static Image gameOverImage;
	private static int overY, overVel;
	private static Image passNumImage;
	/**
	 * passNumW is one of the ten digit frames in pass_num.png; bounceCount cycles 0, 1, 2 while a
	 * goal object is on the field.
	 */
	private static byte passNumW, passNumH, bounceCount;
	/**
	 * Ticks spent on the game-over screen; updateGameOver returns to the menu after 60.
	 */
	private static int gameOverTimer;
	/**
	 * Top of the HUD row; loadLevel sets it to 5.
	 */
	private static byte topY;
	private static Image lifeImage = null;
	private static byte lifeW, lifeH;
	private static Image digitImage = null;
	private static byte digitW, digitH;
	/**
	 * Display digits, most significant first: four for elapsed ticks and six for the score,
	 * updated by carrying rather than recomputed every frame.
	 */
	private static byte[] elapsedDigits, scoreDigits;

	private static boolean unusedFlag = true;
	/**
	 * Column indexes into role.png for each player pose; runFrame alternates between 0 and 1.
	 */
	private byte runFrame = 0;
	private byte takeoffFrame = 1;
	private byte riseFrame = 1;
	private byte fallFrame = 5;
	private byte doubleJumpFrame = 1;
	private byte doubleFallFrame = 5;
	private Player midiPlayer = null;
	private String[] midiNames = { "Music" };
	private Image slimImage;
	/**
	 * Size of one of the eleven frames in slimming.png: frames 0 to 9 are drawn for score digits
	 * and frame 10 after them.
	 */
	private byte slimW, slimH;
	/**
	 * Left edge of the ending score digits, before a 15-pixel shift to the left.
	 */
	private byte slimX = 60;
	/**
	 * Score padded with zeros for the ending screen, so the three leading characters always exist.
	 */
	private String scoreText = "";
	/**
	 * Highest index in the main menu (six items, 0 to 5) and the number of items drawn on the
	 * in-game menu.
	 */
	private int menuCount = 5;
	/**
	 * Marker drawn beside the selected menu item, 18 pixels per item.
	 */
	private Image cursorImage;
	/**
	 * Whether music plays during levels; set by the splash choice and by the sound screen.
	 */
	private boolean soundOn;
	private Image splashBg = null;
	private Image[] logoImages;
	/**
	 * End time of the previous intro frame, used to keep intro frames at least frameDelay apart.
	 */
	private long lastFrameTime = 0;
	/**
	 * Usual intro frame time in milliseconds.
	 */
	private static int frameDelay = 40;
	/**
	 * Current row of animTable.
	 */
	private static int animStep = 0;
	/**
	 * x positions of the three intro logo slots.
	 */
	private int[] cardX = { 0x23, 0x58, 0x8C };
	/**
	 * y offsets that animTable uses to slide the logos.
	 */
	private int[] cardOffsets = { 0x10, 0xE, 0x5, 0x1, -3, -2, 0x2 };
	/**
	 * Offsets whose values pick the image that logo index 5 shows in paint.
	 */
	private int[] cardValues = { 0x12, 0xF, -2, 0x0 };
	// animation table: three (logo, offset) pairs followed by the frame delay
	private int[][] animTable = new int[][] {
			{ 2, cardOffsets[6], 0, cardOffsets[6], 1, cardOffsets[6], 500 },
			{ 2, cardOffsets[2], 0, cardOffsets[2], 1, cardOffsets[2], frameDelay },
			{ 2, cardOffsets[1], 0, cardOffsets[1], 1, cardOffsets[1], frameDelay },
			{ 2, cardOffsets[0], 0, cardOffsets[0], 1, cardOffsets[0], frameDelay, 2 },
			{ -1, cardValues[0], -1, cardValues[0], -1, cardValues[0], frameDelay },
			{ -1, cardValues[0], 5, cardValues[0], -1, cardValues[0], frameDelay },
			{ -1, cardValues[0], 5, cardValues[1], -1, cardValues[0], frameDelay },
			{ -1, cardValues[0], 5, cardValues[2], -1, cardValues[0], frameDelay },
			{ -1, cardValues[0], 5, cardValues[3], -1, cardValues[0], frameDelay },
			{ -1, cardValues[0], 5, cardValues[0], -1, cardValues[0], frameDelay },
			{ -1, cardValues[0], 5, cardValues[1], 5, cardValues[0], frameDelay, 1 },
			{ -1, cardValues[0], 5, cardValues[2], 5, cardValues[1], frameDelay },
			{ 5, cardValues[0], 5, cardValues[3], 5, cardValues[2], frameDelay },
			{ 5, cardValues[1], 5, cardValues[0], 5, cardValues[3], frameDelay },
			{ 5, cardValues[2], 5, cardValues[1], 5, cardValues[0], frameDelay },
			{ 5, cardValues[3], 5, cardValues[2], 5, cardValues[1], frameDelay },
			{ 5, cardValues[0], 5, cardValues[3], 5, cardValues[2], frameDelay },
			{ 5, cardValues[1], 5, cardValues[0], 5, cardValues[3], frameDelay },
			{ 5, cardValues[2], 2, cardOffsets[0], 5, cardValues[0], frameDelay },
			{ 5, cardValues[3], 2, cardOffsets[1], 5, cardValues[1], frameDelay },
			{ 5, cardValues[0], 2, cardOffsets[2], 5, cardValues[2], frameDelay },
			{ 5, cardValues[1], 2, cardOffsets[3], 5, cardValues[3], frameDelay },
			{ 5, cardValues[2], 2, cardOffsets[4], 5, cardValues[0], frameDelay },
			{ 5, cardValues[3], 2, cardOffsets[5], 5, cardValues[1], frameDelay },
			{ 3, cardOffsets[0], 2, cardOffsets[6], 5, cardValues[2], frameDelay },
			{ 3, cardOffsets[1], 2, cardOffsets[6], 5, cardValues[3], frameDelay },
			{ 3, cardOffsets[2], 2, cardOffsets[6], 5, cardValues[0], frameDelay },
			{ 3, cardOffsets[3], 2, cardOffsets[6], 5, cardValues[1], frameDelay },
			{ 3, cardOffsets[4], 2, cardOffsets[6], 5, cardValues[2], frameDelay },
			{ 3, cardOffsets[5], 2, cardOffsets[6], 5, cardValues[3], frameDelay },
			{ 4, cardOffsets[0], 2, cardOffsets[6], 3, cardOffsets[6], frameDelay },
			{ 4, cardOffsets[1], 2, cardOffsets[6], 3, cardOffsets[6], frameDelay },
			{ 4, cardOffsets[2], 2, cardOffsets[6], 3, cardOffsets[6], frameDelay },
			{ 4, cardOffsets[6], 2, cardOffsets[6], 3, cardOffsets[6], 1000 } };
	/**
	 * Images paint draws for logo index 5 when its offset equals cardValues[0] or cardValues[2].
	 */
	private Image logo51Image;
	private Image logo52Image;
	/**
	 * Player for the intro sound; released by releaseImages once the intro ends.
	 */
	private Player introPlayer;

	/**
	 * Sets up what the intro needs and starts the frame thread. The intro sound is created at
	 * volume 60; if that fails, introPlayer is left null and the intro runs silent. state is set
	 * to 50 before the thread starts, since run() reads it on its first pass.
	 */
	public GameCanvas(GameMIDlet midlet) {
		screenWidth = 240;
		screenHeight = 320;
		this.midlet = midlet;
		loadImages();
		try {
			introPlayer = Manager.createPlayer(midlet.getClass().getResourceAsStream("/sound1.mp3"), "audio/mpeg");
			introPlayer.realize();

			VolumeControl vc = (VolumeControl) introPlayer.getControl("VolumeControl");
			if (vc != null)
				vc.setLevel(60);
		} catch (Exception e) {
		}

		// The slot tables are allocated once and reused for every level, so the sizes fixed here
		// limit how many things can be on screen at the same time.
		map = new byte[5][8][0x4ee];
		enemies = new short[2][6];
		effects = new short[5][3];
		objects = new short[50][7];
		roads = new short[roadCount][3];
		numberPopups = new short[5][4];
		scoreDigits = new byte[6];
		elapsedDigits = new byte[4];
		trail = new int[5][3];
		bonusAmounts = new byte[3];
		maxDrawWidth = Math.max(240, 320);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		loadCoverImages();
		state = 50;
		setFullScreenMode(true);
		returnState = 2;
		// Opens the record store and, if it has no record yet, creates one holding level 1.
		loadProgress();
		// gameThread is static, so constructing a second canvas does not start a second loop.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	 * Loads the logo, the sound-question image, the intro background and the numbered intro logos.
	 * An exception on any image skips all the images after it, leaving those fields null.
	 */
	private void loadImages() {
		try {
			logoImage = Image.createImage("/gameLogo.png");
			soundAskImage = Image.createImage("/soundAsk.png");
			splashBg = Image.createImage("/bg.png");
			logoImages = new Image[6];
			for (int i = 0; i < 6; i++) {
				logoImages[i] = Image.createImage("/logo" + i + ".png");
			}
			logo51Image = Image.createImage("/logo51.png");
			logo52Image = Image.createImage("/logo52.png");
		} catch (Exception e) {
			System.out.println("there is a error when init");
		}
	}

	/**
	 * Drops the intro images and closes the intro player once the intro is over, then asks for
	 * garbage collection so the level images have room.
	 */
	private void releaseImages() {
		logoImage = null;
		soundAskImage = null;
		splashBg = null;
		logoImages = null;
		logo51Image = null;
		logo52Image = null;
		if (introPlayer != null) {
			introPlayer.close();
		}
		introPlayer = null;
		System.gc();
	}

	/**
	 * Loads menu and page images kept across games. Static images are created only while still
	 * null, so repeat calls from clearGameResources reuse them; the cursor and background are
	 * created again on each call. Item sizes come from the strip heights: menu.png has six rows
	 * and menu1.png five.
	 */
	private void loadCoverImages() {
		try {
			if (prenextImage == null) {
				prenextImage = Image.createImage("/prenext.png");
			}
			if (windowImage == null) {
				windowImage = Image.createImage("/window.png");
			}
			windowImage.getWidth();
			if (backImage == null) {
				backImage = Image.createImage("/back.png");
			}
			backWidth = backImage.getWidth() / 2;
			backHeight = backImage.getHeight();
			if (loadImage == null) {
				loadImage = Image.createImage("/load.png");
			}
			if (menuImage == null) {
				menuImage = Image.createImage("/menu.png");
			}
			menuItemWidth = (byte) menuImage.getWidth();
			menuItemHeight = (byte) (menuImage.getHeight() / 6);
			if (menu1Image == null) {
				menu1Image = Image.createImage("/menu1.png");
			}
			menu1ItemWidth = (byte) menu1Image.getWidth();
			menu1ItemHeight = (byte) (menu1Image.getHeight() / 5);
			cursorImage = Image.createImage("/guangbiao2.png");
			background = Image.createImage("/last.png");
		} catch (Exception e) {
			System.out.println("loadCoverRes " + e);
		}
	}

	/**
	 * Returns from a game to the main menu. It stops and closes the music player, so the next new
	 * game's loadMidi builds a fresh one, then drops the level images, collects garbage, reloads
	 * the menu images and selects the first item.
	 */
	private void clearGameResources() {
		stopMusic();
		if (midiPlayer != null) {
			midiPlayer.deallocate();
			midiPlayer.close();
			midiPlayer = null;
		}
		bgTileImage = null;
		gameOverImage = null;
		passImage = null;
		coinImage = null;
		signImage = null;
		tallSignImage = null;
		appleImage = null;
		enemyImage = null;
		roadImage = null;
		lifeImage = null;
		unusedImage = null;
		playerImage = null;
		sparkImage = null;
		smokeImage = null;
		heartImage = null;
		ghostImage = null;
		finalImage = null;
		sparkImage2 = null;
		System.gc();
		loadCoverImages();
		menuSel = 0;
		state = 2;
	}

	/**
	 * Returns the level stored as the first int of record 1, or 1. A store with no records gets
	 * one written through saveProgress with create set, which adds the record. If anything throws,
	 * the store is closed and deleted so the next start builds it afresh, and 1 is returned.
	 */
	private int loadProgress() { // reads the saved level from the record store
		RecordStore store = null;
		int savedLevel = 1;
		try {
			store = RecordStore.openRecordStore("Game", true);
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				DataInputStream stream = new DataInputStream(
						new ByteArrayInputStream(record, 0, record.length));
				savedLevel = stream.readInt();
			} else {
				saveProgress(1, true);
			}
		} catch (Exception e) {
			System.out.println("create game error " + e);
			try {
				if (store != null) {
					store.closeRecordStore();
				}
				RecordStore.deleteRecordStore("Game");
			} catch (Exception e1) {
				System.out.println("del rms error " + e1);
			}
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
		return savedLevel;
	}

	/**
	 * Writes value as a 4-byte int. With create set the bytes are added as a new record; otherwise
	 * record 1 is overwritten, which needs that record to exist already, as loadProgress arranges
	 * at start-up. Errors are printed and the store is closed.
	 */
	private static void saveProgress(int value, boolean create) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("Game", true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(bytes);
			stream.writeInt(value);
			stream.flush();
			stream.close();
			byte[] data = bytes.toByteArray();
			if (create) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			System.out.println("save game error " + e);
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e1) {
				System.out.println("game rms close error " + e1);
			}
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {

			}
		}
	}

	// Called when the canvas is hidden; switches to the pause screen.
	protected final void hideNotify() {
		// A repeat hide while already paused keeps the screen saved by the first one.
		if (state != 20) {
			lastState = state;
		}
		stopMusic();
		state = 20;
		System.gc();
	}

	/**
	 * Fills the screen, draws the background and centres each prompt line at x 120, 30 pixels
	 * apart; on a 320-pixel-high screen the lines sit at y 110 and 140. Key labels go in the
	 * bottom corners.
	 */
	private void drawExitPrompt(Graphics gr) {
		gr.setClip(0, 0, 240, 320);
		gr.setColor(0);
		gr.fillRect(0, 0, 240, 320);
		gr.drawImage(background, 0, 0, 0);
		gr.setColor(16777215);
		for (int i = 0; i < exitPromptLines.length; i++) {
			gr.drawString(exitPromptLines[i], 120, getHeight() / 2 + i * 30
					- 50, 17);
		}
		gr.setColor(8651304);
		gr.drawString("返回", 10, 290, 0);
		gr.drawString("确定", 190, 290, 0);
	}

	/**
	 * Same layout as drawExitPrompt, for the three moreLines at y 110, 140 and 170 on a
	 * 320-pixel-high screen.
	 */
	private void drawMorePage(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(background, 0, 0, 0);
		g.setColor(16777215);
		for (int i = 0; i < moreLines.length; i++) {
			g.drawString(moreLines[i], 120, getHeight() / 2 + i * 30 - 50, 17);
		}
		g.setColor(8651304);
		g.drawString("确定", 10, 290, 0);
		g.drawString("退出", 190, 290, 0);

	}

	/**
	 * Runs each tick on the game-over screen (13). On the first tick it sets the step per tick to
	 * one sixth of the distance to a point near the screen centre, and scatters five sparkle
	 * objects. The player then glides there, hops through poses 7, 11, 12, 13 and 3, and ends on
	 * poses 20 to 22. addTime has already cleared the objects, roads and enemies before this
	 * screen starts.
	 */
	private void updateGameOver() {
		// The game-over sequence moves the player one sixth of the way to the centre each tick for
		// 10 ticks, snapping there at the end. After 60 ticks control returns to the menu.
		int centerX = (drawWidth - playerW) / 2 + 3;
		int centerY = topY + 110;
		if (gameOverTimer == 0) {
			playerState = 7;
			overY = topY - 5 - gameOverImage.getHeight();
			overVel = 1;
			// Example: with the player at x 40 and centerX at 100 the step is 10, so the target is
			// reached on tick 6 and held there; the snap below stops an overshoot when the
			// distance is not a multiple of six.
			scrollSpeed = (centerX - playerX) / 6;
			jumpVel = (centerY - playerY) / 6;
			for (int n = 0; n < 5; n++) {
				// Type 1 + |nextInt % 3| gives types 1 to 3, placed up to 59 pixels either side of
				// a point right of and below the centre.
				spawnObject(1 + Math.abs(random.nextInt() % 3),
						centerX + 10 + random.nextInt() % 60, centerY + 10
								+ random.nextInt() % 40, 0, 0, 0);
			}
		}
		if (gameOverTimer < 10) {
			if (scrollSpeed > 0) {
				if (playerX + scrollSpeed < centerX) {
					playerX += scrollSpeed;
				} else {
					playerX = centerX;
				}
			} else if (playerX + scrollSpeed > centerX) {
				playerX += scrollSpeed;
			} else {
				playerX = centerX;
			}
			if (jumpVel > 0) {
				if (playerY + jumpVel < centerY) {
					playerY += jumpVel;
				} else {
					playerY = centerY;
				}
			} else if (playerY + jumpVel > centerY) {
				playerY += jumpVel;
			} else {
				playerY = centerY;
			}
		}
		// The hop over poses 7, 11, 12 and 13 moves x by +10, +10 and -20, a net change of zero.
		// From pose 3 at tick 15 the player alternates between 20 and 3 until tick 19, then steps
		// on to 21 and 22.
		switch (playerState) {
		case 3: {
			if (gameOverTimer >= 15) {
				playerState = 20;
			}
			break;
		}
		case 7: {
			if (gameOverTimer > 10) {
				playerY -= 15;
				playerX += 10;
				playerState = 11;
			}
			break;
		}
		case 11: {
			playerY += 15;
			playerState++;
			break;
		}
		case 12: {
			playerY -= 15;
			playerX += 10;
			playerState++;
			break;
		}
		case 13: {
			playerY += 15;
			playerX -= 20;
			playerState = 3;
			break;
		}
		case 20: {
			if (gameOverTimer < 19) {
				playerState = 3;
			} else {
				playerState++;
			}
			break;
		}
		case 21: {
			playerState++;
			break;
		}
		}
		// After tick 8, each live sparkle among the first five slots advances one type and frees
		// its slot after type 3; empty slots get a new type 1 sparkle until tick 15.
		if (gameOverTimer > 8) {
			for (int n = 0; n < 5; n++) {
				if (objects[n][0] > 0) {
					if (objects[n][0] < 3) {
						objects[n][0]++;
					} else {
						objects[n][0] = 0;
					}
				} else if (gameOverTimer < 15) {
					spawnObject(1, centerX + 10 + random.nextInt() % 60, centerY + 10
							+ random.nextInt() % 40, 0, 0, 0);
				}
			}
		}
		// Sixty ticks, each with at least the 80 ms loop pause, keep this screen up for at least
		// 4.8 seconds before the menu returns.
		if (gameOverTimer < 60) {
			gameOverTimer++;
			return;
		}
		clearGameResources();
	}

	/**
	 * Handles a key on the ending or game-over screen. If endScroll is below 50, the press only
	 * sets it to 120 and returns; a press with endScroll at 50 or more resets it and returns to
	 * the main menu. On the ending screen run() raises endScroll by one each tick up to 120, so
	 * after 50 ticks the first key leaves.
	 */
	private void updateEnding() {
		if (endScroll < 50) {
			endScroll = 120;
			return;
		} else {
			endScroll = 0;
			clearGameResources();
		}
		if (gameOverTimer > 20) {
			clearGameResources();
		}
	}

	/**
	 * Frame loop: each pass does one tick of the current screen's logic, sleeps 80 ms and
	 * repaints. The intro screen (50) is the exception and blocks inside a single pass until its
	 * animation ends. paint reads the same static fields this loop writes.
	 */
	public final void run() {
		while (true) {
			switch (state) {
			case 1: {
				// This is string concatenation, not addition: level 1 builds the name bg11.png and
				// level 2 builds bg21.png.
				int bgIndex = level % 6;
				try {
					// Loading is split across loop passes so the loading bar repaints between
					// steps.
					if (loadStep == 1) {
						passNumImage = null;
						passDiaImage = null;
						bgTileImage = Image.createImage("/bg" + bgIndex
								+ 1 + ".png");
						bgTileW = bgTileImage.getWidth();
						bgTileH = bgTileImage.getHeight();
						bgOffset = 0;
						playerImage = Image.createImage("/role.png");
						playerW = (byte) (playerImage.getWidth() / 7);
						playerH = (byte) playerImage.getHeight();
						playerFrameW = (byte) (playerImage.getWidth() / 7);
						playerFrameH = (byte) playerImage.getHeight();
						tileW = 25;
					}
					if (loadStep == 2) {
						coinImage = Image.createImage("/tool2.png");
						signImage = Image.createImage("/tool3.png");
						tallSignImage = Image.createImage("/tool4.png");
						appleImage = Image.createImage("/tool7.png");
						enemyImage = Image.createImage("/tool8.png");
						roadImage = Image.createImage("/road0.png");
						roadW = (byte) roadImage.getWidth();
						roadH = (byte) roadImage.getHeight();
						lifeImage = Image.createImage("/life.png");
						lifeW = (byte) lifeImage.getWidth();
						lifeH = (byte) lifeImage.getHeight();
					}
					if (loadStep == 3) {
						sparkImage = Image.createImage("/spark.png");
						sparkW = (byte) (sparkImage.getWidth() / 2);
						sparkH = (byte) sparkImage.getHeight();
						digitImage = Image.createImage("/number.png");
						digitW = (byte) (digitImage.getWidth() / 10);
						digitH = (byte) digitImage.getHeight();
						slimImage = Image.createImage("/slimming.png");
						slimW = (byte) (slimImage.getWidth() / 11);
						slimH = (byte) slimImage.getHeight();
					}
					if (loadStep == 4) {
						smokeImage = Image.createImage("/smoke.png");
						smokeW = (byte) (smokeImage.getWidth() / 4);
						smokeH = (byte) smokeImage.getHeight();
						sparkImage2 = Image.createImage("/spark.png");
						spark2W = (byte) (sparkImage2.getWidth() / 2);
						spark2H = (byte) sparkImage2.getHeight();
						heartImage = Image.createImage("/heart.png");
						heartW = (byte) (heartImage.getWidth() / 4);
						heartH = (byte) heartImage.getHeight();
						ghostImage = Image.createImage("/ghost.png");
						ghostW = (byte) (ghostImage.getWidth() / 3);
						ghostH = (byte) ghostImage.getHeight();
						finalImage = Image.createImage("/final.png");
						finalW = (byte) finalImage.getWidth();
						finalH = (byte) finalImage.getHeight();
					}
					if (loadStep == 6) {
						loadLevel();
					}
				} catch (Exception e) {
					System.out.println(e + "  step=" + loadStep);
				}
				blink = !blink;
				// Play starts on the pass that brings loadStep to 21, with the music started if
				// sound is on; loadStep is reset so the next level loads the same way.
				if (++loadStep == 21) {
					state = 3;
					if (soundOn) {
						playMusic();
					}
					blink = false;
					loadStep = 0;
				}
				break;
			}
			case 3: {
				// Nothing updates while the results screen is up; keys move on from it.
				if (!passScreen) {
					if (hitTimer > 0) {
						hitTimer--;
					}
					// The level title holds first, and elapsed only counts once introTimer is 0.
					if (introTimer > 0) {
						introTimer--;
					} else if (countdown > 0) {
						if (--countdown == 1) {
							setSpeed(0, true);
						}
					} else {
						elapsed++;
						addElapsedDigits(3, 1);
					}
					// On the last title tick mapScroll is cut back to its offset within one
					// column, so spawning starts from the map's first columns; for example, 140
					// becomes 15.
					if (introTimer == 1) {
						mapScroll %= tileW;
					}
					// Collisions are tested only below state 10, so the player passes through
					// objects while dropping (10) or stumbling (11 to 13).
					if (playerState < 10) {
						for (int obj = 0; obj < 50; obj++) {
							// Types 1 to 17 are obstacles and pickups; the goal types are checked
							// further down.
							if (objects[obj][0] > 0 && objects[obj][0] < 18) {
								int shrinkY;
								int shrinkX;
								// For an object ahead of the player, the player's box is trimmed
								// on the right and bottom by a quarter of the horizontal gap
								// between them.
								if (playerX < objects[obj][1]
										&& (playerState != 0 || playerState != 7)) {
									shrinkY = (objects[obj][1] - playerX) / 4;
									shrinkX = shrinkY;
								} else {
									shrinkY = 0;
									shrinkX = 0;
								}
								// Box overlap: the object's x and y are tested against the player
								// box, widened left by the object's width and up by its height,
								// with the object's inset and the trim taken off the player's
								// bottom and right.
								if (objects[obj][2] > playerY
										- objects[obj][4]
										&& objects[obj][2] < playerY + playerH
												- objects[obj][6] - shrinkY
										&& objects[obj][1] > playerX
												- objects[obj][3]
										&& objects[obj][1] < playerX + playerW
												- shrinkX) {
									switch (objects[obj][0]) {
									// Signs: hit from in front, the player is thrown back; if the
									// player is already past the sign's x, the player stumbles
									// instead.
									case 4:
									case 5:
										if (playerX < objects[obj][1]) {
											if (playerState != 9) {
												playerState = 9;
												// The player is knocked up 20 px.
												targetY = playerY - 20;
												// Speed reverses at 1.5 times and is clamped to
												// -15..-5: 10 becomes -15, 4 becomes -6, and 2
												// becomes -3, which is raised to -5. Losing 30
												// health also resets the combo counts in addTime.
												playerSpeed = playerSpeed
														* -15 / 10;
												hasPowerup = false;
												clearTrail();
												if (playerSpeed > -5) {
													playerSpeed = -5;
												}
												if (playerSpeed < -15) {
													playerSpeed = -15;
												}
												setSpeed(playerSpeed, true);
												vertVel = 1;
												addTime(-30);
											}
										} else if (playerState < 11) {
											playerState = 11;
											jumpTimer = 0;
											playerY -= 15;
											playerX += 20;
											jumpBase = 0;
											ducking = true;
											hasPowerup = false;
											clearTrail();
										}
										break;
									// Coins in any animation phase give 100 points, or 200 with
									// the power-up. The popup shows points / 100 as its digit, and
									// the same amount goes into the hundreds place (index 3) of
									// the score display.
									case 10:
									case 11:
									case 12:
									case 13: {
										objects[obj][0] = 0;
										int points = 100;
										if (hasPowerup) {
											points = 200;
										}
										addScore(points);
										for (int p = 0; p < 5; p++) {
											if (numberPopups[p][0] == 0) {
												numberPopups[p][0] = 1;
												numberPopups[p][1] = (short) (points / 100);
												addScoreDigits(3,
														numberPopups[p][1]);
												numberPopups[p][2] = (short) (playerX + 20);
												numberPopups[p][3] = (short) (playerY - 10);
												break;
											}
										}
									}
										break;
									// Apples: setSpeed(20, true) speeds up the scroll and raises
									// the jump values to their caps, and two ghost trail entries
									// are queued.
									case 14:
									case 15:
									case 16:
									case 17: {
										objects[obj][0] = 0;
										setSpeed(20, true);
										hasPowerup = true;
										clearTrail();
										fallStartY = playerY;
										jumpStartY = playerY;
										trailLeft = 2;
									}
										break;
									}
								}
							}
							// A goal object starts the results screen once the player's right edge
							// passes its x.
							if (objects[obj][0] == 31
									&& playerX > objects[obj][1] - playerW) {
								initPassScreen();
							}
							if (objects[obj][0] == 32
									&& playerX > objects[obj][1] - playerW) {
								initPassScreen();
							}
						}
						// Touching an enemy in phase 1 or 2 knocks it into phase 3, nudges it 2
						// pixels and restores 15 health.
						for (int en = 0; en < 2; en++) {
							if (enemies[en][0] > 0
									&& enemies[en][0] < 3
									&& enemies[en][2] > playerY
											- enemies[en][4]
									&& enemies[en][2] < playerY + playerH
									&& enemies[en][1] > playerX
											- enemies[en][3]
									&& enemies[en][1] < playerX + playerW) {
								enemies[en][0] = 3;
								enemies[en][1] += 2;
								enemies[en][2] += 2;
								enemies[en][5] = 1;
								addTime(15);
							}
						}
					}
					// A hit above may have ended the game through addTime; in that case the
					// movement pass is skipped this tick.
					if (state == 3) {
						if (bonusTimer > 0) {
							bonusTimer--;
							bonusX += 5;
							bonusY -= 10;
						}
						// bgOffset stays within one tile width either way, so drawBackground needs
						// at most one extra tile on the left.
						if ((bgOffset += bgStep) > bgTileW) {
							bgOffset -= bgTileW;
						}
						if (bgOffset < -bgTileW) {
							bgOffset += bgTileW;
						}
						mapScroll += scrollSpeed;
						for (int c = 0; c < roadCount; c++) {
							if (roads[c][0] > 0) {
								roads[c][1] -= scrollSpeed;
							}
						}
						// New map columns spawn only after the title and while scrolling; once a
						// goal stops the scroll, no more come in.
						if (introTimer == 0 && scrolling) {
							spawnMapObjects();
						}
						for (int obj = 0; obj < 50; obj++) {
							if (objects[obj][0] > 0) {
								objects[obj][1] -= scrollSpeed;
								// Each obstacle of type 1 to 5 is checked once, on the first tick
								// its right edge is behind playerX. It counts toward the combo
								// when jumpBase is at least ten times its top y, that is, when the
								// jump or fall began with the feet at or below the obstacle's top.
								// A stumble sets jumpBase to 0, so obstacles passed then do not
								// count.
								if (objects[obj][0] > 0
										&& objects[obj][0] < 6
										&& objects[obj][5] == 0
										&& objects[obj][1]
												+ objects[obj][3] < playerX) {
									if (jumpBase >= objects[obj][2] * 10) {
										comboCount++;
									}
									objects[obj][5] = 1;
								}
								// Freed once its right edge is 20 pixels past the left side.
								if (objects[obj][1] + objects[obj][3] + 20 < 0) {
									objects[obj][0] = 0;
								}
								// Animation phases: type 6 enters a loop over 7 to 9, coins cycle
								// 10 to 13, apples 14 to 17, hearts 19 to 22 rise while cycling,
								// and 23 to 28 count up before becoming a heart placed above the
								// player.
								switch (objects[obj][0]) {
								case 6:
								case 7:
								case 8:
								case 10:
								case 11:
								case 12: {
									objects[obj][0]++;
									break;
								}
								case 9: {
									objects[obj][0] = 7;
									break;
								}
								case 13: {
									objects[obj][0] = 10;
									break;
								}
								case 14:
								case 15:
								case 16: {
									objects[obj][0]++;
									break;
								}
								case 17: {
									objects[obj][0] = 14;
									break;
								}
								case 19:
								case 20:
								case 21: {
									objects[obj][0]++;
									updateRisingHeart(obj);
									break;
								}
								case 22: {
									objects[obj][0] = 19;
									updateRisingHeart(obj);
									break;
								}
								case 23:
								case 24:
								case 25:
								case 26:
								case 27: {
									objects[obj][0]++;
									break;
								}
								case 28: {
									objects[obj][0] = 19;
									objects[obj][1] = (short) (playerX + playerW / 2);
									objects[obj][2] = (short) (playerY - heartH);
									objects[obj][3] = heartW;
									objects[obj][4] = heartH;
									break;
								}
								// Once the goal's right edge is on screen the world stops
								// (scrollSpeed 0, scrolling off) while playerSpeed is kept, so the
								// player runs on into the goal and starts the results screen.
								case 31: {
									if (objects[obj][1] + objects[obj][3] < drawWidth) {
										setSpeed(0, false);
										scrolling = false;
									}
									if (bounceCount < 2) {
										bounceCount++;
										break;
									}
									bounceCount = 0;
									break;
								}
								case 32: {
									if (objects[obj][1] + objects[obj][3] < drawWidth) {
										setSpeed(0, false);
										scrolling = false;
									}
									if (bounceCount < 2) {
										bounceCount++;
										break;
									}
									bounceCount = 0;
									break;
								}
								}
							}
						}
						// Enemy phases 1 and 2 bob between rowY[6] and rowY[7] at 5 pixels per
						// tick, drifting 2 pixels per tick faster than the scroll, and frame [5]
						// flips every tick. Phase 3 and above is a hit enemy: it falls 8 per tick
						// until its bottom reaches y 200 and counts up to 9, and drawGame does not
						// draw it.
						for (int en = 0; en < 2; en++) {
							if (enemies[en][0] > 0) {
								if (enemies[en][0] < 3) {
									if (enemies[en][5] == 1) {
										enemies[en][5] = 0;
									} else {
										enemies[en][5] = 1;
									}
									enemies[en][1] -= 2 + scrollSpeed;
									if (enemies[en][1]
											+ enemies[en][3] < 0) {
										enemies[en][0] = 0;
									}
									if (enemies[en][0] != 1) {
										if (enemies[en][2] < rowY[7]) {
											enemies[en][2] += 5;
										} else {
											enemies[en][0] = 1;
										}
									} else if (enemies[en][2] > rowY[6]) {
										enemies[en][2] -= 5;
									} else {
										enemies[en][0] = 2;
									}
								} else {
									if (enemies[en][1]
											+ enemies[en][3] < 0) {
										enemies[en][0] = 0;
									}
									enemies[en][1] -= scrollSpeed;
									if (enemies[en][2]
											+ enemies[en][4] < 200) {
										enemies[en][2] += 8;
										if (enemies[en][2]
												+ enemies[en][4] > 200) {
											enemies[en][2] = (short) (200 - enemies[en][4]);
										}
									}
									if (enemies[en][0] < 9) {
										enemies[en][0]++;
									}
								}
							}
						}
						// Effects scroll with the world, and one that moves left of x 0 is freed.
						for (int ef = 0; ef < 5; ef++) {
							if (effects[ef][0] > 0) {
								effects[ef][1] -= scrollSpeed;
								if (effects[ef][1] < 0) {
									effects[ef][0] = 0;
								}
								// Type 1 moves 25 right and 6 up per tick. Types 3 to 8 and 10 to
								// 15 cycle with a 5-pixel push to the right. Type 9 falls 5 per
								// tick down to y 281, then joins the 3 to 8 cycle.
								switch (effects[ef][0]) {
								case 1: {
									effects[ef][1] += 25;
									effects[ef][2] -= 6;
									if (effects[ef][2] > drawWidth) {
										effects[ef][0] = 0;
									}
									break;
								}
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14: {
									effects[ef][0]++;
									effects[ef][1] += 5;
									break;
								}
								case 8: {
									effects[ef][0] = 3;
									effects[ef][1] += 5;
									break;
								}
								case 9: {
									effects[ef][2] += 5;
									if (effects[ef][2] > 281) {
										effects[ef][2] = 281;
										effects[ef][0] = 3;
									}
									break;
								}
								case 15: {
									effects[ef][0] = 10;
									effects[ef][1] += 5;
									break;
								}
								case 20:
								case 21:
								case 22: {
									effects[ef][0]++;
									effects[ef][1] += playerSpeed + 10;
								}
									break;
								}
								// A moving effect above type 3 that reaches an object of type 4 to
								// 9, or passes a goal (31), stops there as type 2, 10 pixels
								// higher.
								if (effects[ef][0] > 3) {
									boolean found = false;
									if (effects[ef][0] < 20) {
										for (int obj = 0; obj < 50; obj++) {
											if (objects[obj][0] > 3
													&& objects[obj][0] < 10
													&& objects[obj][2] > effects[ef][2]
															- objects[obj][4]
													&& objects[obj][2] < effects[ef][2]
													&& objects[obj][1] > effects[ef][1]
															- objects[obj][3]
													&& objects[obj][1] < effects[ef][1]) {
												effects[ef][0] = 2;
												effects[ef][2] -= 10;
												effects[ef][1] = objects[obj][1];
											}
											if (objects[obj][0] == 31
													&& effects[ef][1] > objects[obj][1]) {
												effects[ef][0] = 2;
												effects[ef][2] -= 10;
												effects[ef][1] = objects[obj][1];
											}
										}
									}
									int lift;
									if (effects[ef][0] <= 19
											&& effects[ef][0] != 2) {
										lift = 0;
									} else {
										lift = 10;
									}
									// Types above 8 must rest on a road: their y has to equal the
									// road's y + 2 (minus 10 for types 20 and up) while over a
									// road tile. A falling type 9 that lands becomes 10. With no
									// support, types below 20 switch to falling type 9, and types
									// 20 and up sink 5 per tick to y 159.
									if (effects[ef][0] > 8) {
										for (int c = 0; c < roadCount; c++) {
											if (roads[c][1] > 0
													&& effects[ef][2] == roads[c][2] + 2
															- lift
													&& roads[c][1] > effects[ef][1]
															- roadW
													&& roads[c][1] < effects[ef][1]) {
												if (effects[ef][0] == 9) {
													effects[ef][0] = 10;
												}
												found = true;
												break;
											}
										}
										if (!found) {
											if (effects[ef][0] < 20) {
												effects[ef][0] = 9;
												continue;
											}
											if (effects[ef][2] < 159) {
												effects[ef][2] += 5;
											}
											if (effects[ef][2] > 159) {
												effects[ef][2] = 159;
											}
										}
									}
								}
							}
						}
						// While scrolling, scrollSpeed normally matches playerSpeed, so the player
						// keeps its screen x; once a goal stops the scroll, the player moves on by
						// playerSpeed each tick.
						playerX += (playerSpeed - scrollSpeed);
						prevY = playerY;
						if (jumpTimer > 0) {
							jumpTimer--;
						}
						if (smokeTimer > 0) {
							smokeTimer--;
						}
						if (animFrame > 3) {
							animFrame = 0;
						} else {
							animFrame++;
						}
						switch (playerState) {
						case 0:
						case 7: {
							// Speed climbs by 2 per tick up to maxSpeed, but not during the title
							// and not while ducking.
							if (playerSpeed < maxSpeed && !ducking) {
								if (introTimer == 0) {
									playerSpeed += 2;
								}
								if (playerSpeed > maxSpeed) {
									playerSpeed = maxSpeed;
								}
								setSpeed(playerSpeed, true);
							}
							if (++runFrame > 1) {
								runFrame = 0;
							}
							break;
						}
						case 1: {
							// keyPressed sets stateTimer to 1, so take-off holds for one tick and
							// rising starts on the next.
							if (stateTimer > 0) {
								stateTimer--;
								break;
							}
							playerState = 2;
							break;
						}
						case 2: {
							if (++riseFrame > 5) {
								riseFrame = 5;
							}
							jumpPlayer(false);
							break;
						}
						case 3: {
							fallFrame = 6;
							riseFrame = 1;
							updatePlayerFly();
							break;
						}
						case 4: {
							if (landTimer > 0) {
								landTimer--;
								break;
							}
							playerState = 0;
							break;
						}
						case 5: {
							jumpPlayer(true);
							riseFrame = 1;
							if (++doubleJumpFrame > 5) {
								doubleJumpFrame = 1;
							}
							break;
						}
						case 6: {
							doubleFallFrame = 6;
							updatePlayerFly();
							break;
						}
						case 8: {
							// The knock-back fall uses the same gravity as a normal fall and ends
							// on the ground at y 250; meanwhile speed recovers by one per tick
							// toward 0.
							playerY += vertVel;
							vertVel += accel;
							if (playerY > 250) {
								playerY = 250;
								playerState = 0;
							}
							if (playerSpeed < 0) {
								setSpeed(++playerSpeed, true);
								break;
							}
							break;
						}
						case 9: {
							// Rises 5 per tick up to targetY, 20 above the hit point, then falls
							// as state 8.
							if (playerY > targetY) {
								playerY -= 5;
								if (playerSpeed < 0) {
									setSpeed(++playerSpeed, true);
									break;
								}
								break;
							} else {
								playerY = targetY;
								playerState = 8;
								if (playerSpeed < 0) {
									setSpeed(++playerSpeed, true);
									break;
								}
								break;
							}
						}
						case 10: {
							// Off-screen drop: the player sinks 8 per tick until y 320, then
							// reappears on the ground at x 20 while the map position, every live
							// slot and the background shift 170 pixels (the background 170 / 4 =
							// 42); spawnMapObjects then fills the view.
							playerX = 0;
							if (playerY < 320) {
								playerY += 8;
								break;
							}
							playerState = 0;
							playerX = 20;
							playerY = 250;
							int shift = 170;
							scrolling = true;
							bgOffset -= (shift / 4);
							mapScroll -= shift;
							for (int n = 0; n < 50; n++) {
								if (objects[n][0] > 0) {
									objects[n][1] += shift;
								}
							}
							for (int n = 0; n < roadCount; n++) {
								if (roads[n][0] > 0) {
									roads[n][1] += shift;
								}
							}
							for (int n = 0; n < 5; n++) {
								if (effects[n][0] > 0) {
									effects[n][1] += shift;
								}
							}
							for (int n = 0; n < 2; n++) {
								if (enemies[n][0] > 0) {
									enemies[n][1] += shift;
								}
							}
							spawnMapObjects();
							break;
						}
						// A stumble starting on the ground enters at 250 - 15 = 235, then steps to
						// 250, 235 and 250, so pose 13 lands exactly on 250 and running resumes;
						// starting on a road, y does not match 250 and the player goes to road
						// state 7. Pose 13 also stops the scroll for a tick before acceleration
						// resumes.
						case 11: {
							playerY += 15;
							playerState++;
							break;
						}
						case 12: {
							playerY -= 15;
							playerX += 10;
							playerState++;
							break;
						}
						case 13: {
							setSpeed(0, true);
							playerY += 15;
							playerX -= 20;
							if (playerY == 250) {
								playerState = 0;
							} else {
								playerState = 7;
							}
							ducking = false;
							break;
						}
						}
						if (hasPowerup) {
							if (trailLeft > 0) {
								// Trail slots shift down one place before a new head entry is
								// added. trailLeft limits how many are added.
								for (int n = 3; n >= 0; n--) {
									if (trail[n][0] > 0) {
										trail[n + 1][0] = trail[n][0];
										trail[n + 1][1] = trail[n][1];
									}
								}
								for (int n = 0; n < 5; n++) {
									if (trail[n][0] == 0) {
										trail[n][0] = 3;
										trail[n][1] = 2;
										trailLeft--;
										break;
									}
								}
							}
							// Every third tick each ghost's frame number drops by one; at 0 the
							// entry is free.
							for (int n = 0; n < 5; n++) {
								if (trail[n][0] > 0) {
									if (trail[n][1] > 0) {
										trail[n][1]--;
									} else {
										trail[n][0]--;
										trail[n][1] = 2;
									}
								}
							}
						}
						// Popups last six ticks, rising 8 pixels per tick and scrolling with the
						// world.
						for (int n = 0; n < 5; n++) {
							if (numberPopups[n][0] > 0) {
								if (numberPopups[n][0] == 6) {
									numberPopups[n][0] = 0;
								} else {
									numberPopups[n][0]++;
								}
							}
							numberPopups[n][2] -= scrollSpeed;
							numberPopups[n][3] -= 8;
						}
						// Road landing applies to falling (3, 6, 8) and road running (7): the foot
						// line must cross roadY - playerH + 2 between prevY and playerY. For
						// example, with a road at y 220 and a 40-pixel-tall player, moving from
						// 175 to 185 crosses 182 and snaps the player there.
						if (playerState < 10
								&& (playerState == 3 || playerState == 6
										|| playerState == 8 || playerState == 7)) {
							boolean onRoad = false;
							for (int c = 0; c < roadCount; c++) {
								if (roads[c][0] > 0
										&& prevY <= roads[c][2]
												- playerH + 2
										&& playerY >= roads[c][2] - playerH
												+ 2
										&& roads[c][1] > playerX - tileW
										&& roads[c][1] < playerX + playerW) {
									// A fresh landing shows the landing sparks and cashes in any
									// combo, as a ground landing does in updatePlayerFly.
									if (playerState != 7) {
										playerState = 7;
										jumpTimer = 3;
										playerY = roads[c][2] - playerH + 2;
										if (comboCount > 0) {
											comboScore += comboCount;
											awardComboBonus();
											hitTimer = 10;
										}
									}
									onRoad = true;
									break;
								}
							}
							// Running off the end of a road starts a fall and records jumpBase, so
							// obstacles passed while falling can count.
							if (!onRoad) {
								if (playerState == 7) {
									playerState = 3;
									fallStartY = playerY;
									jumpBase = (playerY + playerH) * 10;
								}
								jumpTimer = 0;
							}
						}
					}
				}
				break;
			}
			// Quit: asks the MIDlet to clean up and then ends the application.
			case 9: {
				System.gc();
				midlet.destroyApp(false);
				midlet.notifyDestroyed();
				break;
			}
			// Scrolls the story text one pixel per tick, up to 120.
			case 11: {
				if (aboutScroll < 120) {
					aboutScroll++;
				}
				break;
			}
			case 12: {
				if (endScroll < 120) {
					endScroll++;
				}
				break;
			}
			case 13: {
				updateGameOver();
				break;
			}
			// Intro: a two-second logo, then the splash screen repeats every 200 ms until
			// keyPressed records a sound choice, then the animation plays.
			case 50: {
				try {
					if (firstRun) {
						repaint();
						Thread.sleep(2000L);
						firstRun = false;
					}
					while (showSplash) {
						repaint();
						Thread.sleep(200L);
					}
					while (introRunning) {
						// Playback is decided once, on the first frame. The intro player is
						// started if sound was chosen; otherwise it is closed and dropped.
						if (animStep == 0) {
							try {
								if (musicEnabled) {
									if (introPlayer != null) {
										introPlayer.start();
									}
								} else {
									introPlayer.close();
									introPlayer = null;
								}
							} catch (Exception e) {
							}
						}
						repaint();
						// Each row carries its own delay in column 6 (500 ms on the first row,
						// 1000 on the last); the check below adds more sleep only if less than
						// frameDelay has passed since the previous frame ended.
						Thread.sleep(animTable[animStep][6]);
						animStep++;
						if (lastFrameTime != 0) {
							long now = System.currentTimeMillis();
							long delta = now - lastFrameTime;
							if (delta < frameDelay) {
								Thread.sleep(frameDelay - delta);
							}
						}
						lastFrameTime = System.currentTimeMillis();
						if (animStep >= animTable.length) {
							introRunning = false;
						}
					}
				} catch (Exception e) {
				} finally {
					// Runs whether the intro finished or threw, so the main menu follows in both
					// cases.
					releaseImages();
					state = 2;
				}
				break;
			}
			}
			try {
				Thread.sleep(80L);
			} catch (InterruptedException e) {
				System.out.println(e);
			}
			repaint();
		}
	}

	/**
	 * Key handling for each screen. Changes made here to play state, such as jumps, take effect on
	 * the game thread's next tick.
	 */
	protected final void keyPressed(int key) {
		int action;
		switch (state) {
		case 50: {
			// Keys -6 and -7 choose sound on or off and start the intro animation; other keys, and
			// any key during the first logo, are ignored.
			if (showSplash && !firstRun) {
				if (key == -6) {
					soundOn = true;
					musicEnabled = true;
					introRunning = true;
					showSplash = false;
					soundOption = 0;
				} else if (key == -7) {
					soundOn = false;
					musicEnabled = false;
					introRunning = true;
					showSplash = false;
					soundOption = 1;
				}
			}
			break;
		}
		case 2: {
			// The selection wraps: UP at 0 goes to menuCount (5), and DOWN past 5 goes back to 0.
			if (((action = getGameAction(key)) == UP || key == KEY_NUM2) && --menuSel < 0) {
				menuSel = menuCount;
			}
			if ((action == DOWN || key == KEY_NUM8) && ++menuSel > menuCount) {
				menuSel = 0;
			}
			if (key == -6 || action == FIRE) {
				switch (menuSel) {
				// New game: score and level are reset and the music player is built before loading
				// starts; the return skips setting returnState.
				case 0: {
					score = 0;
					level = 1;
					loadMidi(0, -1);
					state = 1;
					return;
				}
				case 1: {
					state = 5;
					break;
				}
				case 2: {
					state = 4;
					break;
				}
				case 3: {
					state = 6;
					break;
				}
				case 4: {
					state = 23;
					break;
				}
				case 5: {
					state = 22;
					break;
				}
				}
				// Pages opened from here go back to the main menu.
				returnState = 2;
			}
			return;
		}
		case 3: {
			if (passScreen) {
				// With passWait at 1, the first key is swallowed and the second moves on to the
				// next level's loading screen, or to the ending after maxLevel.
				if (passWait > 0) {
					passWait--;
				} else {
					if (level >= maxLevel) {
						state = 12;
						break;
					}
					level++;
					state = 1;
				}
			} else {
				// Key -6 opens the in-game menu and stops the music; returnState 3 is replaced by
				// 7 once a menu item is chosen.
				if (key == -6) {
					returnState = 3;
					menuSel = 0;
					state = 7;
					stopMusic();
				}
				switch (action = getGameAction(key)) {
				case -5:
				case FIRE: {
					// A jump starts only from the ground, landing or a road (0, 4, 7). From rising
					// or falling (2, 3) it becomes a double jump with the lower start velocity; in
					// the double-jump states nothing happens, so each jump allows one double jump.
					if (playerState != 0 && playerState != 4
							&& playerState != 7) {
						if (playerState == 2 || playerState == 3) {
							playerState = 5;
							jumpVel = doubleJumpHeight;
							jumpStartY = playerY;
							if (hasPowerup) {
								trailLeft = 2;
							}
							smokeTimer = 6;
						}
						break;
					}
					playerState = 1;
					stateTimer = 1;
					jumpTimer = 0;
					jumpStartY = playerY;
					jumpBase = (playerY + playerH) * 10;
					comboCount = 0;
					jumpVel = jumpHeight;
					if (hasPowerup) {
						trailLeft = 2;
					}
					return;
				}
				}
			}
			return;
		}
		// The page keys clamp to pages 1 to 4 and set the arrow flag only when the page actually
		// changed.
		case 4: {
			if (key == -7) {
				helpPage = 1;
				state = returnState;
			} else if (key == -1 || key == KEY_NUM2) {
				if (--helpPage <= 0) {
					helpPage = 1;
				} else {
					helpArrowUp = 1;
				}
			} else if (key == -2 || key == KEY_NUM8) {
				if (++helpPage > 4) {
					helpPage = 4;
				} else {
					helpArrowDown = 1;
				}
			}
			return;
		}
		// The options wrap between 0 and 1; key -7 applies the choice to soundOn and returns to
		// the menu it came from.
		case 5: {
			switch (key) {
			case -2:
			case KEY_NUM8: {
				if (++soundOption > 1) {
					soundOption = 0;
				}
				break;
			}
			case -1:
			case KEY_NUM2: {
				if (--soundOption < 0) {
					soundOption = 1;
				}
				break;
			}
			case -7: {
				switch (soundOption) {
				case 0:
					soundOn = true;
					break;
				case 1:
					soundOn = false;
					break;
				}
				if (returnState == 2) {
					state = 2;
				} else {
					state = 7;
				}
				break;
			}
			}
			repaint();
			return;
		}
		// aboutSel stays at 1 whatever key is pressed; key -7 leaves.
		case 6: {
			if (key == -3) {
				if (--aboutSel <= 0) {
					aboutSel = 1;
				} else {
					helpArrowUp = 1;
				}
			}
			if (key == -4) {
				if (++aboutSel > 1) {
					aboutSel = 1;
				} else {
					helpArrowDown = 1;
				}
			}
			if (key == -7) {
				aboutSel = 1;
				state = returnState;
			}
			return;
		}
		case 7: {
			// The in-game menu has five items, 0 to 4: resume (restarting the music if sound is
			// on), sound, help, and two items that lead to confirm screen 22, which tells them
			// apart by menuSel.
			if (((action = getGameAction(key)) == UP || key == KEY_NUM2) && --menuSel < 0) {
				menuSel = 4;
			}
			if ((action == DOWN || key == KEY_NUM8) && ++menuSel > 4) {
				menuSel = 0;
			}
			if (key == -6 || action == FIRE) {
				switch (menuSel) {
				case 0:
					state = 3;
					if (soundOn) {
						playMusic();
					}
					menuSel = 0;
					break;
				case 1:
					state = 5;
					break;
				case 2:
					state = 4;
					break;
				case 3:
					state = 22;
					break;
				case 4:
					state = 22;
					break;
				}
				returnState = 7;
			}
			return;
		}
		case 8: {
			if (key == -7) {
				state = returnState;
			}
			return;
		}
		case 11: {
			// Any key jumps the text to its end, so key -6 leaves at once and play resumes.
			aboutScroll = 120;
			if (aboutScroll > 90 && key == -6) {
				state = 3;
				aboutScroll = 0;
			}
			return;
		}
		case 12: {
			updateEnding();
			return;
		}
		case 13: {
			updateEnding();
			return;
		}
		case 14: {
			switch (key) {
			case -7:
				state = returnState;
				menuSel = 0;
				break;
			case -6:
				state = 1;
				return;
			}
			return;
		}
		case 20: {
			// Resume on the '*' key. The ending screen (12) resumes to the main menu
			// instead. Music restarts only when resuming play.
			if (key == KEY_STAR) {
				if (lastState == 12) {
					lastState = 2;
				}
				state = lastState;
				if (soundOn) {
					if (lastState == 3) {
						playMusic();
					}
				}
			}
		}
			break;
		// Key -6 closes the MIDlet and asks the platform to open a web page; key -7 closes the
		// MIDlet.
		case 21: {
			if (key == -6) {
				try {

					midlet.destroyApp(false);
					midlet.platformRequest("http://portal.gamesite.example/gamecms/go/jpgd");
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
			}

			if (key == -7) {
				midlet.destroyApp(false);
				return;
			}
			break;
		}
		// Key -6 cancels back to the menu it came from. Key -7 confirms: from the in-game menu
		// with an item other than 4 it goes to the main menu, otherwise to screen 21.
		case 22: {
			if (key == -6) {
				if (returnState == 2) {
					state = 2;
				} else {
					state = 7;
				}
			}
			if (key == -7) {
				if (returnState == 7 && menuSel != 4) {
					state = 2;
				} else {
					state = 21;
				}
				menuSel = 0;
			}
			repaint();
			return;
		}
		// Key -6 returns to the main menu; key -7 closes the MIDlet and asks the platform to open
		// a web page.
		case 23: {
			if (key == -6) {
				state = 2;
			}
			if (key == -7) {
				try {

					midlet.destroyApp(false);
					midlet.platformRequest("http://portal.gamesite.example/gamecms/go/jpgd");
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
			}
			repaint();
			return;
		}
		}
	}

	protected final void keyReleased(int key) {
		switch (state) {
		case 3:
			getGameAction(key);
			break;
		case 7:
			getGameAction(key);
			return;
		}

	}

	/**
	 * Draws the screen chosen by state. The clip is first reset to the full 240 by 320 area,
	 * because sprite drawing elsewhere narrows it.
	 */
	public final void paint(Graphics gr) {
		gr.setClip(0, 0, 240, 320);
		Graphics g;
		switch (state) {
		case 1: {
			g = gr;
			gr.setColor(0);
			g.setClip(0, 0, 240, 320);
			g.fillRect(0, 0, 240, 320);
			g.setFont(font);
			g.setColor(16645935);
			g.drawImage(loadImage, (240 - loadImage.getWidth()) / 2,
					240, 20);
			g.setColor(16711680);
			// The red bar is 39 * loadStep / 20 pixels wide, about 2 per step, reaching 39 at step
			// 20; the white marks split it into 5-pixel cells.
			g.fillRect(120, 252, (loadStep * 39) / 20, 6);
			g.setColor(16777215);
			for (int n = 0; n < 9; n++) {
				g.fillRect(115 + (n * 5), 251, 1, 6);
			}
			break;
		}
		case 2: {
			g = gr;
			gr.drawImage(windowImage, 0, 0, 0);
			g.setClip(0, 0, 240, 320);
			g.drawImage(cursorImage, 64, 131 + menuSel * 18, 20);
			// Each label is cut from the menu.png strip: the clip is set to the slot at 130 + 18n,
			// and the strip is drawn n item heights higher so that row n lands in the slot. With
			// 16-pixel items, n = 2 draws the strip at 134, and its third row starts at 166, the
			// top of the slot.
			for (int n = 0; n < menuCount + 1; n++) {
				g.setClip(87, 130 + (n * 18), menuItemWidth,
						menuItemHeight);
				g.drawImage(menuImage, 87, 130 + (n * 18) - (n *
						menuItemHeight), 20);
			}
			break;
		}
		case 3: {
			if (!passScreen) {
				drawGame(gr);
			} else {
				g = gr;
				drawBackground(g);
				// Result rows: level bonus, time, time bonus and total, right-aligned at x 160 and
				// 17 pixels apart starting at y 128.
				g.drawImage(passDiaImage, 120, 160, 3);
				drawNumber(g, levelBonus, 160, 0x80);
				drawNumber(g, passTime, 160, 0x91);
				drawNumber(g, timeBonus, 160, 0xa2);
				drawNumber(g, score, 160, 0xb3);
			}
			break;
		}
		case 4: {
			g = gr;
			gr.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			// Clipped to backWidth at x 220 and drawn backWidth to the left of it, so only the
			// right half of back.png shows.
			g.setClip(220, 300, backWidth, backHeight);
			g.drawImage(backImage, 220 - backWidth, 300, 20);
			g.setColor(0xffff);
			g.setFont(font);
			g.setClip(0, 0, 240, 320);
			switch (helpPage) {
			case 1:
				g.drawString("游戏简介", 120, 25, 17);
				g.drawString("爱美之心，人皆有之。", 5, 50, 20);
				g.drawString("在这个流行骨感的社会", 5, 75, 20);
				g.drawString("里，熊猫琪琪对自己丰", 5, 100, 20);
				g.drawString("满的身材苦恼不已。来", 5, 125, 20);
				g.drawString("到野外开始进行魔鬼训", 5, 150, 20);
				g.drawString("练，想还自己一个苗条", 5, 175, 20);
				g.drawString("身段。但是，减肥的过", 5, 200, 20);
				g.drawString("程始终充满着艰辛，", 5, 225, 20);
				g.drawString("她能否如愿以偿呢？", 5, 250, 20);
				break;
			case 2:
				g.drawString("游戏规则", 120, 25, 17);
				g.drawString("撞上牌子后将扣除体力。", 5, 90, 20);
				g.drawString("体力消耗光后则游戏失", 5, 120, 20);
				g.drawString("败。吃掉飘动的心能恢", 5, 150, 20);
				g.drawString("复少量体力。吃掉苹果", 5, 180, 20);
				g.drawString("可以加速。", 5, 210, 20);
				break;
			case 3:
				g.drawString("道具说明", 120, 25, 17);
				g.drawString("金币：", 5, 80, 20);
				g.drawString("  100分", 5, 110, 20);
				g.drawString("红心：", 5, 140, 20);
				g.drawString("  增加一格体力", 5, 170, 20);
				g.drawString("苹果：", 5, 200, 20);
				g.drawString("  加速2倍，加速中得分", 5, 230, 20);
				g.drawString("  加倍", 5, 260, 20);
				break;
			case 4:
				g.drawString("游戏操作说明", 120, 25, 17);
				g.drawString("左软键：", 5, 75, 0);
				g.drawString("  调出菜单选项", 5, 100, 0);
				g.drawString("确定键/数字键5：", 5, 130, 0);
				g.drawString("  跳跃", 5, 160, 0);
				break;
			}
			// The arrows are an 11 by 6 crop of prenextImage; drawing the image 12 pixels further
			// left for one frame shows a different part of it after a page turn, and clearing the
			// flag makes the next frame normal.
			if (helpPage < 4) {
				g.setClip(0, 0, 240, 320);
				g.clipRect(115, 298, 11, 6);
				if (helpArrowDown == 1) {
					g.drawImage(prenextImage, 103, 293, 20);
					helpArrowDown = 0;
				} else {
					g.drawImage(prenextImage, 115, 293, 20);
				}
			}
			if (helpPage > 1) {
				g.setClip(0, 0, 240, 320);
				g.clipRect(115, 14, 11, 6);
				if (helpArrowUp == 1) {
					g.drawImage(prenextImage, 103, 14, 20);
					helpArrowUp = 0;
					break;
				}
				g.drawImage(prenextImage, 115, 14, 20);

			}
			break;
		}
		// Shows the option picked by soundOption in the middle of a bordered panel.
		case 5: {
			String[] options = new String[] { "声音开", "声音关" };

			g = gr;
			int width = 240;
			int height = 320;
			int x = 0;
			int y = 0;

			g.setColor(0x181d4b);
			g.fillRoundRect(x, y, width, height, 0, 0);

			g.setColor(0x867892);
			g.fillRoundRect(x + 5, y + 5, width - 10, height - 10, 0, 0);

			g.setColor(0xff0000);
			g.drawString(options[soundOption], 120, 160, 17);
			g.setColor(0xffffff);
			g.drawString("确定", 190, 295, 0);

			break;

		}
		case 6: {
			g = gr;
			gr.setClip(0, 0, 240, 320);
			g.setColor(0x424242);
			g.fillRect(0, 0, 240, 320);
			g.setClip(220, 300, backWidth, backHeight);
			g.drawImage(backImage, 220 - backWidth, 300, 20);
			g.setColor(0x3fc1ee);
			g.setFont(font);
			// The text is clipped to the band from y 30 to 290 and lifted by aboutScroll.
			g.setClip(0, 30, 240, 260);
			g.drawString("提供商：", 10, 30 - aboutScroll, 20);
			g.drawString("示例科技", 10, 60 - aboutScroll, 20);
			g.drawString("网址：", 10, 90 - aboutScroll, 20);
			g.drawString("www.provider.example", 10, 120 - aboutScroll, 20);
			g.drawString("客服电话：", 10, 150 - aboutScroll, 20);
			g.drawString("000-00000000", 10, 180 - aboutScroll, 20);
			g.drawString("客服邮箱：", 10, 210 - aboutScroll, 20);
			g.drawString("support@provider.example", 10, 240 - aboutScroll, 20);
			break;
		}
		case 7: {
			drawGame(gr);

			g = gr;
			gr.setClip(0, 0, 240, 320);
			g.drawImage(windowImage, 0, 0, 0);
			g.drawImage(cursorImage, 64, 130 + menuSel * 18, 20);
			// Same strip cropping as the main menu, using menu1.png and five items drawn over the
			// game frame.
			for (int n = 0; n < menuCount; n++) {
				g.setClip(87, 130 + (n * 18), menu1ItemWidth,
						menu1ItemHeight);
				g.drawImage(menu1Image, 87, 130 + (n * 18) -
						(n * menu1ItemHeight), 20);
			}
			break;
		}
		case 11: {
			g = gr;
			gr.setClip(0, 0, 240, 320);
			g.setColor(0x424242);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0x3fc1ee);
			g.setFont(font);
			g.setClip(0, 30, 240, 260);
			g.drawString("时尚街头，怎么能", 40, 70 - aboutScroll, 20);
			g.drawString("少得了滑板美女敏捷性", 10, 90 - aboutScroll, 20);
			g.drawString("感的身影呢！风一般的", 10, 110 - aboutScroll, 20);
			g.drawString("速度，水一般流畅地越", 10, 130 - aboutScroll, 20);
			g.drawString("过各种障碍，今天你就", 10, 150 - aboutScroll, 20);
			g.drawString("是路人瞩目的焦点，你", 10, 170 - aboutScroll, 20);
			g.drawString("还等什么呢？尽情展现", 10, 190 - aboutScroll, 20);
			g.drawString("自己的青春风采吧！", 10, 210 - aboutScroll, 20);
			// The back hint appears once the text has scrolled past 90.
			if (aboutScroll > 90) {
				g.setClip(22, 300, backWidth, backHeight);
				g.drawImage(backImage, 22, 300, 20);
			}
			break;
		}
		case 12: {
			g = gr;
			// Example: a score of 4500 gives 4500000000; the digits 4, 5 and 0 pick slimming.png
			// frames, and frame 10 is drawn after them. The first digit is drawn only when the
			// score exceeds 200.
			scoreText = score + "000000";
			drawImageOffset(g, passImage, (drawWidth - passImage.getWidth()) / 2, 100, 0);
			if (score > 200) {
				setClipRect(g, slimX - 15, 158, slimW, slimH);
				drawImageOffset(g, slimImage, slimX - 15, 158,
						(Integer.parseInt(scoreText.substring(0, 1)) * slimW));
			}
			setClipRect(g, (slimX + slimW) - 15, 158, slimW, slimH);
			drawImageOffset(g, slimImage, (slimX + slimW) - 15, 158,
					(Integer.parseInt(scoreText.substring(1, 2)) * slimW));
			setClipRect(g, (slimX + (slimW << 1)) - 15, 158, slimW, slimH);
			drawImageOffset(g, slimImage, (slimX + (slimW << 1)) - 15, 158,
					(Integer.parseInt(scoreText.substring(2, 3)) * slimW));

			setClipRect(g, (slimX + (slimW * 3)) - 15, 158, slimW, slimH);

			drawImageOffset(g, slimImage, (slimX + (slimW * 3)) - 15, 158,
					10 * slimW);

			break;
		}
		case 13: {
			g = gr;
			g.setClip(0, 0, 240, 320);
			if (gameOverTimer >= 15) {
				if (gameOverTimer == 15) {
					g.setColor(0xffffff);
				} else if (gameOverTimer == 16) {
					g.setColor(0);
				} else if (gameOverTimer == 17) {
					g.setColor(0xffffff);
				} else {
					g.setColor(0);
				}
			} else {
				g.setColor(0);
			}
			if (overY < topY + 50) {
				overY += overVel;
				overVel += 4;
			} else {
				overY = topY + 50;
			}
			drawImageOffset(g, gameOverImage, 20, 150, 0);
			break;
		}
		case 14: {
			return;
		}

		case 20: {
			g = gr;
			gr.setClip(0, 0, 240, 320);
			int color = gr.getColor();
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(color);
			g.drawImage(background, 0, 0, 0);
			g.setColor(0xd0208f);
			g.drawString("中断状态", 120, 140, 17);
			g.drawString("按*键返回", 120, 160, 17);

			break;
		}
		case 23: {
			drawExitPrompt(gr);
			break;
		}

		case 21: {
			drawMorePage(gr);
			break;
		}

		case 22: {
			g = gr;
			gr.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(background, 0, 0, 0);
			// Picks the confirm text by the same test keyPressed uses to decide where key -7
			// leads.
			if (returnState == 2 || returnState == 7 && menuSel == 4) {
				g.setColor(0xffffff);
				g.drawString(confirmLines[0], 120, (getHeight() / 2) - 50,
						17);
				g.setColor(0x840228);
				g.drawString("返回", 10, 290, 0);
				g.drawString("确定", 190, 290, 0);
			}
			if (returnState == 7 && menuSel != 4) {
				g.setColor(0xffffff);
				g.drawString(confirmLines[1], 120, (getHeight() / 2) - 50,
						17);
				g.setColor(0x840228);
				g.drawString("返回", 10, 290, 0);
				g.drawString("确定", 190, 290, 0);
			}
			break;
		}

		case 50: {
			g = gr;
			gr.setClip(0, 0, screenWidth, screenHeight);
			// The intro paint has four phases that follow run(): the logo, the logo with the sound
			// question, a blank screen once the animation has ended, and the animation frame.
			if (firstRun) {
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
				break;
			}
			if (showSplash) {
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
				g.drawImage(soundAskImage, 0, screenHeight,
						Graphics.BOTTOM | Graphics.LEFT);
				break;
			}
			if (introRunning == false) {
				g.setColor(0);
				g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
				break;
			}
			g = gr;
			gr.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
			g.setColor(0);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			g.drawImage(splashBg, screenWidth / 2, screenHeight / 2, 3);

			for (int slot = 0; slot < 3; slot++) {
				// Row layout: columns 2*slot and 2*slot+1 hold a logo index and y offset for that
				// slot, -1 hides the slot, and column 6 is the delay. Indexes 3 and 4 are drawn at
				// the x of slot 0 and slot 2 rather than at their own slot.
				if (animTable[animStep][slot << 1] != -1) {
					int x = cardX[slot] + 2;
					if (animTable[animStep][slot << 1] == 3) {
						x = cardX[0] + 2;
					} else if (animTable[animStep][slot << 1] == 4) {
						x = cardX[2] + 2;
					}
					// Index 5 is drawn according to its offset: cardValues[0] gives logo51,
					// cardValues[1] gives logoImages[5], cardValues[2] gives logo52, and
					// cardValues[3] draws nothing that frame.
					if (animTable[animStep][slot << 1] == 5) {
						int[] shift = { 0, -1, -1 };
						if (animTable[animStep][(slot << 1) + 1] == cardValues[0]) {
							g.drawImage(logo51Image, x + shift[slot] + screenWidth / 8, 73 + screenHeight / 6, 17);
						} else if (animTable[animStep][(slot << 1) + 1] == cardValues[1]) {
							g.drawImage(logoImages[animTable[animStep][slot << 1]], x + screenWidth / 8, 100 + screenHeight / 6, 3);
						} else if (animTable[animStep][(slot << 1) + 1] == cardValues[2]) {
							g.drawImage(logo52Image, x + shift[slot] + screenWidth / 8, 72 + screenHeight / 6, 17);
						}
					} else {
						g.drawImage(logoImages[animTable[animStep][slot << 1]], x + screenWidth / 8, animTable[animStep][(slot << 1) + 1] + 100 + screenHeight / 6, 3);
					}
				}
			}
			break;
		}
		}

	}

	/**
	 * One tick of a rise: y drops by jumpVel, which then loses accel. Example with jumpHeight 18
	 * and accel 4: rises of 18, 14, 10, 6 and 2 lift the player 50 pixels over five ticks; on the
	 * sixth, jumpVel is -2 and the player turns to falling (3, or 6 after a double jump). The
	 * ghost trail is cleared once the rise slows below 8, and restarts at the apex with three
	 * entries.
	 */
	private void jumpPlayer(boolean doubleJump) {
		if (jumpVel > 0) {
			if (jumpVel < 8) {
				clearTrail();
			}
			playerY -= jumpVel;
			jumpVel -= accel;
			return;
		}
		if (doubleJump) {
			playerState = 6;
		} else {
			playerState = 3;
		}
		if (hasPowerup) {
			clearTrail();
			trailLeft = 3;
		}
		// fallStartY limits the trail while falling, and the fall starts at a speed of 1.
		fallStartY = playerY;
		vertVel = 1;
	}

	/**
	 * Pays at most one bonus per landing, once comboScore reaches 2 * bonusIndex + 3: thresholds
	 * 3, 5, 7, 9 and 11 give 200, 400, 800, 1000 and then 1500 for any later bonus. comboScore
	 * builds up across landings until addTime resets it on a hit. Example: two obstacles passed on
	 * each of two jumps give comboScore 2, then 4, paying 200 on the second landing; the next
	 * bonus needs 5.
	 */
	private void awardComboBonus() {
		if (comboScore >= 2 * bonusIndex + 3) {
			switch (bonusIndex) {
			case 0:
				addScore(200);
				break;
			case 1:
				addScore(400);
				break;
			case 2:
				addScore(800);
				break;
			case 3:
				addScore(1000);
				break;
			default:
				addScore(1500);
			}
			bonusIndex++;
			bonusTimer = 15;
			bonusX = playerX + 5;
			bonusY = playerY - bonusAmounts[0] - 5;
		}
	}

	/**
	 * One tick of falling under gravity. On reaching the ground at y 250 the player snaps there,
	 * enters the one-tick landing state with sparks, cashes in the combo and loses the trail.
	 * Example with accel 4: steps of 1, 5, 9 and 13 cover 28 pixels in four ticks.
	 */
	private void updatePlayerFly() {
		playerY += vertVel;
		vertVel += accel;
		if (playerY > 250) {
			playerY = 250;
			landTimer = 1;
			playerState = 4;
			jumpTimer = 3;
			if (comboCount > 0) {
				comboScore += comboCount;
				awardComboBonus();
				hitTimer = 10;
			}
			if (hasPowerup) {
				clearTrail();
			}
		}
	}

	/**
	 * Frees every ghost entry; [1] is set afresh when a slot is reused.
	 */
	private static void clearTrail() {
		for (int n = 0; n < 5; n++) {
			trail[n][0] = 0;
		}
	}

	/**
	 * Frees every slot by zeroing its type; the other fields are overwritten when a slot is
	 * reused.
	 */
	private void resetEntities() {
		for (int n = 0; n < 50; n++) {
			objects[n][0] = 0;
		}
		for (int n = 0; n < 2; n++) {
			enemies[n][0] = 0;
		}
		for (int n = 0; n < 5; n++) {
			effects[n][0] = 0;
		}
		for (int n = 0; n < roadCount; n++) {
			roads[n][0] = 0;
		}
		for (int n = 0; n < 5; n++) {
			numberPopups[n][0] = 0;
		}
		for (int n = 0; n < 5; n++) {
			trail[n][0] = 0;
		}
	}

	/**
	 * Puts the effect in the first free slot; when all five are busy, the effect is dropped.
	 */
	private static void spawnEffect(int type, int x, int y) {
		for (int n = 0; n < 5; n++) {
			if (effects[n][0] == 0) {
				effects[n][0] = (short) type;
				effects[n][1] = (short) x;
				effects[n][2] = (short) y;
				return;
			}
		}
	}

	/**
	 * Fills the first of the 50 object slots whose type is 0 and clears its passed flag; when none
	 * is free, nothing is spawned.
	 */
	private static void spawnObject(int type, int x, int y, int width,
			int height, int inset) {
		for (int n = 0; n < 50; n++) {
			if (objects[n][0] == 0) {
				objects[n][0] = (short) type;
				objects[n][1] = (short) x;
				objects[n][2] = (short) y;
				objects[n][3] = (short) width;
				objects[n][4] = (short) height;
				objects[n][5] = 0;
				objects[n][6] = (short) inset;
				return;
			}
		}
	}

	// adds to one score digit and carries into the higher digits
	private void addScoreDigits(int index, int amount) {
		// Example: a display of 001900 with 2 added at index 3 gives 11 there, which keeps 1 and
		// carries 1 into index 2, ending at 002100. A carry out of index 0 is dropped, and an
		// amount of 10 or more adds nothing.
		for (; amount < 10 && index < 6 && index >= 0; amount = 1, index--) {
			scoreDigits[index] = (byte) (scoreDigits[index] + amount);
			if (scoreDigits[index] <= 9) {
				break;
			}
			scoreDigits[index] = (byte) (scoreDigits[index] - 10);
		}
	}

	// increments one counter digit by one and carries into the higher digits
	private void addElapsedDigits(int index, int amount) {
		// Example: incrementing index 3 of 0099 gives 0100, and 9999 wraps to 0000.
		for (; index < 4 && index >= 0; index--) {
			elapsedDigits[index] = (byte) (elapsedDigits[index] + 1);
			if (elapsedDigits[index] <= 9) {
				break;
			}
			elapsedDigits[index] = (byte) (elapsedDigits[index] - 10);
		}
	}

	/**
	 * Adding scrollSpeed back cancels the scroll applied earlier in the tick, so a heart rises 15
	 * and moves 10 right on screen each tick until it comes within 15 pixels of the HUD top, where
	 * it is freed.
	 */
	private static void updateRisingHeart(int index) {
		if (objects[index][2] > topY + 15) {
			objects[index][1] += scrollSpeed + 10;
			objects[index][2] -= 15;
		} else {
			objects[index][0] = 0;
		}
	}

	/**
	 * Spawns every map tile from two columns left of the view to two columns past its right edge,
	 * then zeroes the tile. Columns are 25 pixels wide, so with mapScroll at 500 it scans columns
	 * 18 to 30 and places each at col * 25 - 500. Code 6 makes an effect, 8 an enemy, 9 a road
	 * tile, 10 and 12 goals (types 31 and 32), 11 a road column (type 30), and the rest objects of
	 * fixed sizes. A tile whose slot table is full is still zeroed, and so it is lost.
	 */
	private void spawnMapObjects() {
		int endCol = (mapScroll + drawWidth) / 25 + 2;
		// Integer division rounds toward zero, so a small negative result becomes 0 or -1;
		// negative columns are skipped below.
		mapStartCol = (mapScroll - 50) / 25;
		if (endCol > 0x4ee) {
			endCol = 0x4ee;
		}
		for (int row = 0; row < 8; row++) {
			for (int col = mapStartCol; col < endCol; col++) {
				if (col >= 0) {
					switch (map[0][row][col]) {
					case 1:
						spawnObject(1, (col * 25) - mapScroll, rowY[row],
								0x32, 0xc, 4);
						map[0][row][col] = 0;
						break;
					case 2:
						spawnObject(10, ((col * 25) - mapScroll) + 4,
								rowY[row] + 4, 0xc, 0xc, 0);
						map[0][row][col] = 0;
						break;
					case 3:
						spawnObject(4, (col * 25) - mapScroll, rowY[row],
								0x1c, 0x20, 0);
						map[0][row][col] = 0;
						break;
					case 4:
						spawnObject(5, (col * 25) - mapScroll,
								rowY[row] + 0xf, 0x20, 0x43, 0);
						map[0][row][col] = 0;
						break;
					case 5:
						spawnObject(6, ((col * 25) - mapScroll) + 2,
								rowY[row] + 6, 0x12, 0x12, 0);
						map[0][row][col] = 0;
						break;
					case 6:
						if (row == 7) {
							// On the bottom row the effect starts at y 265 (0x109); on other rows
							// it starts 20 pixels above the row.
							spawnEffect(4, (col * 25) - mapScroll, 0x109);
						} else {
							spawnEffect(10, (col * 25) - mapScroll,
									rowY[row] - 20);
						}
						map[0][row][col] = 0;
						break;
					case 7:
						spawnObject(14, ((col * 25) - mapScroll) + 2,
								rowY[row] + 3, 0x17, 0x15, 0);
						map[0][row][col] = 0;
						break;
					case 8: {
						int enemyX = (col * 25) - mapScroll;
						short enemyY = rowY[row];
						for (int n = 0; n < 2; n++) {
							if (enemies[n][0] == 0) {
								enemies[n][0] = 1;
								enemies[n][1] = (short) enemyX;
								enemies[n][2] = enemyY;
								enemies[n][3] = 0xb;
								enemies[n][4] = 0xb;
								enemies[n][5] = 1;
								break;
							}
						}
						map[0][row][col] = 0;
						break;
					}
					case 9: {
						int roadX = (col * 25) - mapScroll;
						short roadY = rowY[row];
						for (int n = 0; n < roadCount; n++) {
							if (roads[n][0] == 0) {
								roads[n][0] = 1;
								roads[n][1] = (short) roadX;
								roads[n][2] = roadY;
								break;
							}
						}
						map[0][row][col] = 0;
						break;
					}
					case 10:
						spawnObject(31, (col * 25) - mapScroll, 0, 0, 0, 0);
						map[0][row][col] = 0;
						break;
					case 11:
						spawnObject(30, (col * 25) - mapScroll, 0,
								groundOffset, 0, 0);
						map[0][row][col] = 0;
						break;
					case 12:
						spawnObject(32, (col * 25) - mapScroll, 200
								- finalH, 0x1e, 0, 0);
						map[0][row][col] = 0;
						bounceCount = 0;
						break;
					}
				}
			}
		}
	}

	/**
	 * Loads the results images, computes the values shown there and switches play into results
	 * mode. Time bonus example: level 1 finished in 500 ticks gives (100 + 10 - 50) * 100 = 6000,
	 * which is added to the score; the value displayed is clamped at 0.
	 */
	private void initPassScreen() {
		try {
			passNumImage = Image.createImage("/pass_num.png");
			passNumW = (byte) (passNumImage.getWidth() / 10);
			passNumH = (byte) passNumImage.getHeight();
			passDiaImage = Image.createImage("/pass_dia.png");
			passImage = Image.createImage("/pass.png");
		} catch (Exception e) {
			System.out.println("load pass res error" + e);
		}
		// For the pass screen, the level bonus grows by 2000 per level (level 3 gives 9000), and
		// the time is elapsed ticks divided by 10.
		levelBonus = 5000 + ((level - 1) * 2000);
		passTime = elapsed / 10;
		addScore(timeBonus = (100 + level * 10 - elapsed / 10) * 100);
		if (timeBonus < 0) {
			timeBonus = 0;
		}
		passWait = 1;
		if (timeLeft != 150) {
			Math.abs(random.nextInt() % 5);
		}
		passScreen = true;
	}

	/**
	 * Resets the per-level state, reads the level's map text and starts scrolling at the level's
	 * speed. The score carries over between levels and is split into the six display digits; for
	 * example, 12345 gives 0, 1, 2, 3, 4, 5.
	 */
	private void loadLevel() {
		drawWidth = 240;
		topY = 5;
		playerState = 0;
		unusedByte = 0;
		introTimer = 0xf;
		scoreDigits[0] = (byte) (score / 100000);
		scoreDigits[1] = (byte) (score / 10000 % 10);
		scoreDigits[2] = (byte) (score / 1000 % 10);
		scoreDigits[3] = (byte) (score / 100 % 10);
		scoreDigits[4] = (byte) (score / 10 % 10);
		scoreDigits[5] = (byte) (score % 10);
		animFrame = 0;
		passScreen = false;
		ducking = false;
		tickCounter = 0;
		countdown = 0;
		comboScore = 0;
		bonusIndex = 0;
		smokeTimer = 0;
		playerSpeed = maxSpeed = speedTable[(level - 1) / 3];
		hasPowerup = false;
		elapsed = 0;
		for (int n = 0; n < 4; n++) {
			elapsedDigits[n] = 0;
		}
		timeLeft = 150;
		playerY = 250;
		try {
			int layer = 0;
			int row = 0;
			int col = 0;
			InputStream in = this.getClass().getResourceAsStream(
					"/data/level" + level + ".map");
			int ch;
			// '0'-'9' and 'a'-'c' are tile codes, a newline starts the next row
			while ((ch = in.read()) != -1 && row < 8) {
				switch (ch) {
				case 10:
					row++;
					col = 0;
					if (row % 8 == 0) {
						layer++;
						row = 0;
					}
					break;
				case 48:
					map[layer][row][col] = 0;
					col++;
					break;
				case 49:
					map[layer][row][col] = 1;
					col++;
					break;
				case 50:
					map[layer][row][col] = 2;
					col++;
					break;
				case 51:
					map[layer][row][col] = 3;
					col++;
					break;
				case 52:
					map[layer][row][col] = 4;
					col++;
					break;
				case 53:
					map[layer][row][col] = 5;
					col++;
					break;
				case 54:
					map[layer][row][col] = 6;
					col++;
					break;
				case 55:
					map[layer][row][col] = 7;
					col++;
					break;
				case 56:
					map[layer][row][col] = 8;
					col++;
					break;
				case 57:
					map[layer][row][col] = 9;
					col++;
					break;
				case 97:
					map[layer][row][col] = 10;
					col++;
					break;
				case 98:
					map[layer][row][col] = 11;
					col++;
					break;
				case 99:
					map[layer][row][col] = 12;
					col++;
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("create map error E = " + e);
		}
		scrolling = true;
		mapScroll = 0;
		setSpeed(playerSpeed, true);
		playerX = 20;
		// Slots are freed after the map is read, so the first spawn pass starts from empty tables.
		resetEntities();
		System.gc();
	}

	/**
	 * setSpeed only changes the scroll speed while scrolling is true, and any negative speed
	 * forces scrolling back on. When updateJump is set, jump heights and gravity scale with speeds
	 * below 10. For example, speed 5 gives jumpHeight 9, doubleJumpHeight 7 and accel 2. Speed 2
	 * would give accel 0, which is raised to 1 so falling never stalls.
	 */
	private static void setSpeed(int speed, boolean updateJump) {
		if (speed < 0) {
			scrolling = true;
		}
		if (scrolling) {
			bgStep = speed / 3;
			scrollSpeed = speed;
		}
		if (updateJump) {
			playerSpeed = speed;
			if (speed < 10) {
				jumpHeight = (speed * 18) / 10;
				doubleJumpHeight = (speed * 14) / 10;
				accel = (speed * 4) / 10;
				if (accel <= 0) {
					accel = 1;
				}
			} else {
				jumpHeight = 18;
				doubleJumpHeight = 14;
				accel = 4;
			}
		}
	}

	private static void addScore(int points) {
		score += points;
	}

	/**
	 * Changes health by amount, clamped to 0..150. A loss resets the combo; health at or below 0
	 * saves the level, clears every slot, loads the game-over image and switches to screen 13.
	 * Example: 20 health minus 30 ends the game and leaves timeLeft at 0, while 140 plus 15 is
	 * capped at 150.
	 */
	private void addTime(int amount) {
		if (amount < 0) {
			comboScore = 0;
			comboCount = 0;
			bonusIndex = 0;
		}
		if ((timeLeft += amount) <= 0) {
			saveProgress(level, false);
			gameOverTimer = 0;
			resetEntities();
			try {
				gameOverImage = Image.createImage("/over.png");
			} catch (Exception e) {
				System.out.println("load over res error" + e);
			}
			state = 13;
		}
		if (timeLeft > 150) {
			timeLeft = 150;
		}
		if (timeLeft < 0) {
			timeLeft = 0;
		}
	}

	private static void setClipRect(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	/**
	 * Draws a strip image shifted left by offset, so that with the clip set to one frame, an
	 * offset of k * frameWidth shows frame k.
	 */
	private static void drawImageOffset(Graphics g, Image img, int x, int y, int offset) {
		g.drawImage(img, x - offset, y, 0);
	}

	/**
	 * Draws one play frame in layers: background, objects, road tiles, stumble pose, ghost trail,
	 * player, smoke and landing sparks, enemies, score popups, level title, then the HUD with the
	 * score, elapsed ticks and health. Each sprite is clipped to its own frame box, which is why
	 * the clip is set before every draw.
	 */
	private void drawGame(Graphics g) {
		drawBackground(g);
		for (int n = 0; n < 50; n++) {
			// The clip is set for every slot, free ones included; types without a case draw
			// nothing.
			setClipRect(g, objects[n][1], objects[n][2],
					objects[n][3], objects[n][4]);
			switch (objects[n][0]) {
			case 4:
				drawImageOffset(g, signImage, objects[n][1],
						objects[n][2], 0);
				break;
			case 5:
				drawImageOffset(g, tallSignImage, objects[n][1],
						objects[n][2], 0);
				break;
			case 10:
				drawImageOffset(g, coinImage, objects[n][1],
						objects[n][2], 0);
				break;
			case 11:
				drawImageOffset(g, coinImage, objects[n][1],
						objects[n][2], objects[n][3]);
				break;
			case 12:
				drawImageOffset(g, coinImage, objects[n][1],
						objects[n][2], 2 * objects[n][3]);
				break;
			case 13:
				drawImageOffset(g, coinImage, objects[n][1],
						objects[n][2], 3 * objects[n][3]);
				break;
			case 14:
			case 15:
			case 16:
			case 17:
				drawImageOffset(g, appleImage, objects[n][1],
						objects[n][2], (objects[n][0] - 14)
								* objects[n][3]);
				break;
			case 19:
			case 20:
			case 21:
			case 22:
				drawImageOffset(g, heartImage, objects[n][1],
						objects[n][2], (objects[n][0] - 19)
								* objects[n][3]);
				break;
			// Road column: a vertical run of road images every tileW pixels, from just above the
			// HUD down the screen.
			case 30:
				setClipRect(g, 0, 0, maxDrawWidth, maxDrawWidth
						- groundOffset);
				for (int y = topY - 5; y < 320; y += tileW) {
					drawImageOffset(g, roadImage, objects[n][1], y, 0);
				}
				break;
			case 31: {
				setClipRect(g, objects[n][1] - 30, objects[n][2]
						+ 0xeb, finalW, finalH);
				int y = topY - 5;
				drawImageOffset(g, finalImage, objects[n][1] - 30,
						y + 0xeb, 0);
				break;
			}
			case 32:
				g.setClip(objects[n][1], objects[n][2], finalW, finalH);
				g.drawImage(finalImage, objects[n][1], objects[n][2], 20);
				break;
			}
		}
		for (int n = 0; n < roadCount; n++) {
			if (roads[n][0] > 0) {
				setClipRect(g, roads[n][1], roads[n][2], roadW, roadH);
				drawImageOffset(g, roadImage, roads[n][1], roads[n][2], 0);
			}
		}
		// Stumble poses 11 to 13 use frames 0 to 2; the pose switch below draws nothing for them.
		if (playerState > 10) {
			setClipRect(g, playerX, playerY, playerFrameW,
					playerFrameH);
			drawImageOffset(g, playerImage, playerX, playerY,
					(playerState - 11) * playerFrameW);
		}
		if (hasPowerup) {
			switch (playerState) {
			case 2:
			case 5:
				for (int n = 4; n >= 0; n--) {
					if (trail[n][0] > 0) {
						// Ghost n sits 3 * (n + 1) pixels behind the player; while rising, it
						// trails below by 1.5 times jumpVel per step back, never lower than the
						// take-off height.
						int x = playerX - (3 * (n + 1));
						int y;
						if ((y = playerY + jumpVel * (n + 1) * 3 / 2) > jumpStartY) {
							y = jumpStartY;
						}
						setClipRect(g, x, y, ghostW, ghostH);
						drawImageOffset(g, ghostImage, x, y,
								(trail[n][0] - 1) * ghostW);
					}
				}
				break;
			case 3:
			case 6:
				for (int n = 4; n >= 0; n--) {
					if (trail[n][0] > 0) {
						int x = playerX - (3 * (n + 1));
						int y;
						// While falling, the ghosts trail above by two thirds of vertVel per step
						// back, never higher than fallStartY.
						if ((y = playerY - ((vertVel * (n + 1) << 1) / 3)) < fallStartY) {
							y = fallStartY;
						}
						setClipRect(g, x, y, ghostW, ghostH);
						drawImageOffset(g, ghostImage, x, y,
								(trail[n][0] - 1) * ghostW);
					}
				}
				break;
			}
		}
		setClipRect(g, playerX, playerY, playerW, playerH);
		switch (playerState) {
		case 0:
		case 7:
			drawImageOffset(g, playerImage, playerX, playerY, runFrame
					* playerW);
			break;
		case 1:
			drawImageOffset(g, playerImage, playerX, playerY, takeoffFrame
					* playerW);
			break;
		case 2:
			drawImageOffset(g, playerImage, playerX, playerY, riseFrame
					* playerW);
			break;
		case 3:
			drawImageOffset(g, playerImage, playerX, playerY, fallFrame
					* playerW);
			break;
		case 4:
			drawImageOffset(g, playerImage, playerX, playerY, fallFrame
					* playerW);
			break;
		case 5:
			drawImageOffset(g, playerImage, playerX, playerY, doubleJumpFrame
					* playerW);
			break;
		case 6:
			drawImageOffset(g, playerImage, playerX, playerY, doubleFallFrame
					* playerW);
			break;
		case 8:
			drawImageOffset(g, playerImage, playerX, playerY, doubleJumpFrame
					* playerW);
			break;
		case 9:
			drawImageOffset(g, playerImage, playerX, playerY, riseFrame
					* playerW);
			break;
		case 10:
			drawImageOffset(g, playerImage, playerX, playerY, riseFrame
					* playerW);
			break;
		}
		if (state == 3) {
			if (smokeTimer > 0) {
				// Up to three smoke puffs trail the player, each one smoke width further back and
				// 2 pixels lower, with frames taken from smokeFrames; the spark under the feet
				// alternates frames with smokeTimer.
				int x = playerX - smokeW + 2;
				int y = ((playerY + playerH) - smokeH) + 8;
				for (int n = 0; n < 3; n++) {
					if (smokeFrames[6 - smokeTimer][n] >= 0) {
						setClipRect(g, x, y, smokeW, smokeH);
						drawImageOffset(g, smokeImage, x, y,
								smokeFrames[6 - smokeTimer][n] * smokeW);
					}
					x -= smokeW;
					y += 2;
				}
				int frame = smokeTimer % 2;
				setClipRect(g, playerX - 2, playerY + 28, spark2W,
						spark2H);
				drawImageOffset(g, sparkImage2, playerX - 2,
						playerY + 28, frame * spark2W);
			}
			if (jumpTimer > 0) {
				// Landing spark frames 0, 1 and 2 are shown as jumpTimer counts 3, 2 and 1.
				int x = playerX - sparkW - 2;
				int y = ((playerY + playerH) - sparkH) - 2;
				setClipRect(g, x, y, sparkW, sparkH);
				drawImageOffset(g, sparkImage, x, y,
						(3 - jumpTimer) * sparkW);
			}
		}
		for (int n = 0; n < 2; n++) {
			if (enemies[n][0] > 0 && enemies[n][0] < 3) {
				setClipRect(g, enemies[n][1], enemies[n][2],
						enemies[n][3], enemies[n][4]);
				drawImageOffset(g, enemyImage, enemies[n][1],
						enemies[n][2],
						enemies[n][5] * enemies[n][3]);
			}
		}
		for (int n = 0; n < 5; n++) {
			if (numberPopups[n][0] > 0) {
				// A popup reads as its digit followed by two zeros: the second and third cells
				// shift the strip right by one and two widths, so frame 0 lands in them.
				setClipRect(g, numberPopups[n][2],
						numberPopups[n][3], digitW, digitH);
				drawImageOffset(g, digitImage, numberPopups[n][2],
						numberPopups[n][3], numberPopups[n][1]
								* digitW);
				setClipRect(g, numberPopups[n][2] + digitW,
						numberPopups[n][3], digitW, digitH);
				drawImageOffset(g, digitImage, numberPopups[n][2],
						numberPopups[n][3], -digitW);
				setClipRect(g, numberPopups[n][2] + (2 * digitW),
						numberPopups[n][3], digitW, digitH);
				drawImageOffset(g, digitImage, numberPopups[n][2],
						numberPopups[n][3], -(2 * digitW));
			}
		}
		// The title is outlined by drawing it four times one pixel off in dark red, then once in
		// place.
		if (introTimer > 0) {
			String label = "第 " + level + " 关";
			g.setFont(font);
			g.setColor(0x6a0701);
			g.setClip(0, 0, 240, 320);
			g.drawString(label, 119, 110, 17);
			g.drawString(label, 121, 110, 17);
			g.drawString(label, 120, 109, 17);
			g.drawString(label, 120, 111, 17);
			g.setColor(0xffff);
			g.drawString(label, 120, 110, 17);
		}
		// The six score digits run from three digit widths left of centre to three digit widths
		// right of it; the elapsed digits start at x 15.
		int center = drawWidth / 2;
		setClipRect(g, (center - (3 * digitW)), topY, digitW,
				digitH);
		drawImageOffset(g, digitImage, (center - (3 * digitW)), topY,
				scoreDigits[0] * digitW);
		setClipRect(g, (center - (2 * digitW)), topY, digitW,
				digitH);
		drawImageOffset(g, digitImage, (center - (2 * digitW)), topY,
				scoreDigits[1] * digitW);
		setClipRect(g, center - digitW, topY, digitW, digitH);
		drawImageOffset(g, digitImage, center - digitW, topY,
				scoreDigits[2] * digitW);
		setClipRect(g, center, topY, digitW, digitH);
		drawImageOffset(g, digitImage, center, topY, scoreDigits[3]
				* digitW);
		setClipRect(g, center + digitW, topY, digitW, digitH);
		drawImageOffset(g, digitImage, center + digitW, topY,
				scoreDigits[4] * digitW);
		setClipRect(g, center + (2 * digitW), topY, digitW, digitH);
		drawImageOffset(g, digitImage, center + (2 * digitW), topY,
				scoreDigits[5] * digitW);
		setClipRect(g, 15, topY, digitW, digitH);
		drawImageOffset(g, digitImage, 15, topY, elapsedDigits[0]
				* digitW);
		setClipRect(g, 15 + digitW, topY, digitW, digitH);
		drawImageOffset(g, digitImage, 15 + digitW, topY,
				elapsedDigits[1] * digitW);
		setClipRect(g, 15 + (2 * digitW), topY, digitW, digitH);
		drawImageOffset(g, digitImage, 15 + (2 * digitW), topY,
				elapsedDigits[2] * digitW);
		setClipRect(g, 15 + (3 * digitW), topY, digitW, digitH);
		drawImageOffset(g, digitImage, 15 + (3 * digitW), topY,
				elapsedDigits[3] * digitW);
		// The black bar covers the lost part of the health image; for example, lifeW 32 and
		// timeLeft 75 give 30 * 75 / 150 = 15 pixels.
		int barWidth = (lifeW - 2) * (150 - timeLeft)
				/ 150;
		setClipRect(g, drawWidth - 45, topY, lifeW, lifeH);
		drawImageOffset(g, lifeImage, drawWidth - 45, topY, 0);
		g.setColor(0);
		g.fillRect(drawWidth - 44, topY + 1, barWidth, 6);
	}

	// draws a number right-aligned at x, without leading zeros
	private void drawNumber(Graphics g, int num, int x, int y) {
		// Takes the six lowest digits, ones first, and draws a digit only if it or some higher
		// digit is non-zero, moving left by one digit width plus 1 each time; the ones digit is
		// always drawn. Example: 905 draws 5, 0 and 9 from right to left, and 0 draws a single 0.
		int length = 6;
		int n = num;
		int i = 0;
		int[] digits = new int[length];
		while (i < length) {
			digits[i] = n % 10;
			n /= 10;
			i++;
		}
		for (i = 0; i < digits.length; i++) {
			boolean zero = true;
			int sum = 0;
			for (int j = i; j < digits.length; j++) {
				sum += digits[j];
			}
			if (sum != 0) {
				zero = false;
			}
			if (!zero || i == 0) {
				g.setClip(x, y, passNumW, passNumH);
				g.drawImage(passNumImage, x - (digits[i] * passNumW), y, 20);
				x = (x - passNumW) - 1;
			}
		}
	}

	/**
	 * Tiles the background from x = -bgOffset, stepping back one tile when that is positive so the
	 * left edge is covered, anchored to the bottom of the 320-high screen. Example: bgTileW 100
	 * and bgOffset -30 start at -70 and draw tiles at -70, 30, 130 and 230.
	 */
	private static void drawBackground(Graphics g) {
		g.setColor(0x000000);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);

		int i = -bgOffset;
		if (i > 0)
			i -= bgTileW;
		while (i < 240) {
			g.drawImage(bgTileImage, i, 320, (Graphics.BOTTOM | Graphics.LEFT));
			i += bgTileW;
		}
	}

	/**
	 * Pauses the level music if a player exists; media errors are ignored.
	 */
	private void stopMusic() {
		try {
			if (midiPlayer != null) {
				midiPlayer.stop();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the level music player with a new one for Music.mid, set to loop without end and
	 * prefetched so that playMusic can start it promptly. If creating the player fails, midiPlayer
	 * stays null, and playMusic and stopMusic then do nothing.
	 */
	private void loadMidi(int soundId, int option) {
		try {
			if (midiPlayer != null) {
				midiPlayer.close();
			}
			midiPlayer = null;
			midiPlayer = Manager.createPlayer(getClass()
					.getResourceAsStream("/" + midiNames[0] + ".mid"),
					"audio/midi");
			midiPlayer.realize();
			midiPlayer.setLoopCount(-1);
			midiPlayer.prefetch();
			System.gc();
		} catch (Exception e) {
			System.out.println("create player_MID  error" + e);
		}
	}

	/**
	 * Starts or resumes the level music; the callers check soundOn first.
	 */
	private void playMusic() {
		try {
			if (midiPlayer != null) {
				midiPlayer.start();
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

}
