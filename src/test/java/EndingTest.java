/*
 * After the five levels, the ending's first key only skips its text, and the second returns to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest extends Phone {
	@Test
	public void afterLevelFiveTheEndingShowsAndAKeyReturnsToTheMainMenu() {
		startToMenu(false);
		playToEnding();
		press(FIRE);
		assertEquals("an early key only skips the text", 12, state());
		press(FIRE);
		waitForState(2, 2000);
	}
}
