/*
 * Follows level 1 from the loading bar through a jump, a coin, a sign hit, a heart and a double
 * jump onto a road, reading the canvas fields at each step.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends Phone {
	@Test
	public void levelOneRunsAJumpLandsCoinsScoreSignsCostStaminaHeartsGiveItBackAndADoubleJumpReachesARoad() {
		startToMenu(true);
		press(LEFT_SOFT);
		waitForState(1, 5000);
		waitFor("the loading bar", () -> num("loadStep") > 10, 5000);
		waitForState(3, 5000);
		assertEquals(1, num("level"));
		waitForMusic("music plays", STARTED);

		press(FIRE);
		waitFor("the jump", () -> num("playerState") != 0, 1000);
		// A one-element array lets the lambda keep the lowest playerY seen; 250 is the ground
		// height.
		int[] top = { 250 };
		waitFor("the landing", () -> {
			top[0] = Math.min(top[0], num("playerY"));
			return num("playerState") == 0 || num("playerState") == 4;
		}, 3000);
		// A lower y is higher on screen, so the jump must rise above 220.
		assertTrue("rose to " + top[0], top[0] < 220);
		assertEquals(250, num("playerY"));

		waitFor("a coin", () -> num("score") > 0, 10000);
		assertEquals(100, num("score"));
		// A score of 100 is also held as six digits.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0, 0 }, (byte[]) get("scoreDigits"));

		waitFor("a sign hit", () -> num("timeLeft") < 150, 10000);
		// A sign hit drops timeLeft to 120.
		assertEquals(120, num("timeLeft"));
		long end = System.currentTimeMillis() + 15000;
		// Signs are jumped here so that only a heart changes timeLeft, which should raise it by
		// 15.
		while (num("timeLeft") == 120 && System.currentTimeMillis() < end) {
			jumpSigns();
			pause(10);
		}
		assertEquals("a heart", 135, num("timeLeft"));

		waitFor("a road ahead", () -> {
			// A row of roads is in use when column 0 is above zero, and column 1 is its x; a road
			// 1 to 100 ahead of the player triggers the jump.
			for (int n = 0; n < 300; n++) {
				int ahead = cell("roads", n, 1) - num("playerX");
				if (cell("roads", n, 0) > 0 && ahead > 0 && ahead <= 100) {
					return true;
				}
			}
			return false;
		}, 10000);
		press(FIRE);
		// The second press waits for the top of the jump: state 3, or state 2 with jumpVel at 2 or
		// less.
		waitFor("the top of the jump", () -> num("playerState") == 3
				|| num("playerState") == 2 && num("jumpVel") <= 2, 2000);
		press(FIRE);
		waitFor("a landing", () -> num("playerState") == 7 || num("playerState") == 4, 3000);
		// The expected landing y is 220 - 40 + 2 = 182.
		assertEquals("a double jump lands on the road", 220 - 40 + 2, num("playerY"));
	}
}
