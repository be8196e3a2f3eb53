/*
 * Plays level 1 to its pass screen and checks the score. It also checks that the pass screen needs
 * two keys, and that in level 2 the apple powerup doubles a coin.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PassLevelTest extends Phone {
	@Test
	public void crossingTheFinishShowsThePassScreenWithTheTimeBonusAndTheSecondKeyLoadsLevelTwoWhereAnAppleDoublesCoins() {
		startToMenu(false);
		newGame();
		PrintStream console = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard error is captured during play so that any exception printed while drawing fails
		// the test.
		System.setErr(new PrintStream(printed, true));
		try {
			playToPass();
		} finally {
			System.setErr(console);
		}
		assertFalse("the column of tile b is drawn: " + printed, printed.toString().contains("Exception"));
		// The bonus falls by 100 for every 10 of elapsed; for example, elapsed 250 gives (110 -
		// 25) * 100 = 8500.
		int bonus = (100 + 10 - num("elapsed") / 10) * 100;
		assertEquals("three coins and the time bonus", 300 + bonus, num("score"));
		press(FIRE);
		assertTrue("the first key is used up", state() == 3 && bool("passScreen"));
		press(FIRE);
		waitForState(3, 10000);
		assertEquals(2, num("level"));
		assertEquals(false, bool("passScreen"));

		waitFor("the apple", () -> bool("hasPowerup"), 10000);
		assertEquals(20, num("scrollSpeed"));
		int score = num("score");
		waitFor("a coin", () -> num("score") > score, 5000);
		// A coin that gives 100 in level 1 gives 200 with the apple.
		assertEquals("the apple doubles a coin", score + 200, num("score"));
	}
}
