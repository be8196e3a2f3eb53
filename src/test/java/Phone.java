import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's Headless phone and uses it as a player does: keys and
 * Display calls. The game's fields are only read. Each test class runs in a JVM of its own.
 */
abstract class Phone {
	/**
	 * Key codes as MicroEmulator sends them; STAR is the character code of '*'.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5, STAR = 42;
	/**
	 * Same values as Player.STARTED and Player.PREFETCHED.
	 */
	static final int STARTED = 400, PREFETCHED = 300;
	private static Object canvas;

	static void start() {
		// Runs on a thread of its own so the test can go on polling while the emulator starts.
		new Thread(() -> Headless.main(new String[] { "--resizableDevice", "240", "320", "GameMIDlet" })).start();
		waitFor("the game's canvas", () -> MIDletBridge.getMIDletAccess() != null && display() != null
				&& display().getCurrent() != null
				&& display().getCurrent().getClass().getName().equals("GameCanvas"), 20000);
		// Cached for every field read below.
		canvas = display().getCurrent();
	}

	/** Starts the game and answers the sound question; returns once the main menu shows. */
	static void startToMenu(boolean sound) {
		start();
		waitFor("the sound question", () -> !bool("firstRun"), 5000);
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitForState(2, 15000);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void press(int key) {
		display().keyPressed(key);
		display().keyReleased(key);
		// Gives the game time to handle the key before the next step reads its fields.
		pause(150);
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField finds only fields declared on the owner's own class, not inherited
			// ones.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of needing a checked exception.
			throw new AssertionError(e);
		}
	}

	static Object get(String name) {
		return field(canvas, name);
	}

	static int num(String name) {
		return ((Number) get(name)).intValue();
	}

	static boolean bool(String name) {
		return (Boolean) get(name);
	}

	/** Element [i][j] of a two-dimensional array field of the canvas. */
	static int cell(String name, int i, int j) {
		// Array.get accepts any numeric element type, boxing it.
		return ((Number) Array.get(Array.get(get(name), i), j)).intValue();
	}

	static int state() {
		return num("state");
	}

	static int playerState(String name) {
		return ((Player) get(name)).getState();
	}

	static void waitForMusic(String what, int playerState) {
		waitFor(what, () -> playerState("midiPlayer") == playerState, 3000);
	}

	/**
	 * The condition is checked before the deadline, so one that already holds passes even with
	 * millis 0.
	 */
	static void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(10);
		}
	}

	static void waitForState(int state, long millis) {
		waitFor("state " + state + " (now " + state() + ")", () -> state() == state, millis);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Moves the cursor of the main or the in-game menu down to an item. */
	static void select(int item) {
		while (num("menuSel") != item) {
			press(DOWN);
		}
	}

	/** From the main menu: new game, then waits for level play (state 3). */
	static void newGame() {
		press(LEFT_SOFT);
		waitForState(3, 10000);
	}

	/**
	 * One step of a player who jumps each sign: the jump key is pressed when the nearest sign
	 * ahead is close enough for the speed.
	 */
	static void jumpSigns() {
		int speed = num("scrollSpeed");
		int playerState = num("playerState");
		// Acts only in level play at speed 8 or more, and only in states 0, 4 and 7, which
		// landings end in.
		if (state() != 3 || bool("passScreen") || speed < 8
				|| (playerState != 0 && playerState != 4 && playerState != 7)) {
			return;
		}
		int playerX = num("playerX");
		// Objects of type 4 or 5 are jumped once between 31 and 8 * speed - 5 pixels ahead, e.g.
		// 155 at speed 20.
		for (int n = 0; n < 50; n++) {
			int type = cell("objects", n, 0);
			int ahead = cell("objects", n, 1) - playerX;
			if ((type == 4 || type == 5) && ahead > 30 && ahead <= 8 * speed - 5) {
				display().keyPressed(FIRE);
				display().keyReleased(FIRE);
				// Waits for the jump to start, so one sign never gets two presses.
				waitFor("the jump", () -> num("playerState") != playerState, 1000);
				return;
			}
		}
	}

	/** Plays the current level, jumping every sign, until its pass screen shows. */
	static void playToPass() {
		long end = System.currentTimeMillis() + 60000;
		// Each level gets 60 seconds, and state 13 fails it at once.
		while (!(state() == 3 && bool("passScreen"))) {
			assertTrue("level " + num("level") + " not passed, state " + state(),
					System.currentTimeMillis() < end && state() != 13);
			jumpSigns();
			pause(10);
		}
	}

	/** From the main menu: a new game played through its five levels to the ending (state 12). */
	static void playToEnding() {
		newGame();
		for (int level = 1; level <= 5; level++) {
			playToPass();
			if (level < 5) {
				nextLevel();
			}
		}
		// After level 5, the same two keys lead to the ending instead of a level.
		press(FIRE);
		press(FIRE);
		waitForState(12, 2000);
	}

	/** On a pass screen: the first key is used up, the second loads the next level. */
	static void nextLevel() {
		press(FIRE);
		press(FIRE);
		waitForState(3, 10000);
	}
}
