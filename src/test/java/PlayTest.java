import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends Phone {
	@Test
	public void levelOneRunsAJumpLandsCoinsScoreSignsCostStaminaAndHeartsGiveItBack() {
		startToMenu(true);
		press(LEFT_SOFT);
		waitForState(1, 5000);
		waitFor("the loading bar", () -> num("loadStep") > 10, 5000);
		waitForState(3, 5000);
		assertEquals(1, num("level"));
		waitForMusic("music plays", STARTED);

		press(FIRE);
		waitFor("the jump", () -> num("playerState") != 0, 1000);
		int top = 250;
		while (num("playerState") != 0 && num("playerState") != 4) {
			top = Math.min(top, num("playerY"));
		}
		assertTrue("rose to " + top, top < 220);
		assertEquals(250, num("playerY"));

		waitFor("a coin", () -> num("score") > 0, 10000);
		assertEquals(100, num("score"));
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0, 0 }, (byte[]) get("scoreDigits"));

		waitFor("a sign hit", () -> num("timeLeft") < 150, 10000);
		assertEquals(120, num("timeLeft"));
		long end = System.currentTimeMillis() + 15000;
		while (num("timeLeft") == 120 && System.currentTimeMillis() < end) {
			jumpSigns();
			pause(10);
		}
		assertEquals("a heart", 135, num("timeLeft"));
	}
}
