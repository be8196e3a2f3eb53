/*
 * Checks cursor wrapping, the screen each main menu item opens, the four help pages and the sound
 * setting. All tests share one game, started once by toMenu, so state left by one test carries
 * into the next.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens; each test starts and ends on the main menu. */
public class MenuTest extends Phone {
	@BeforeClass
	public static void toMenu() {
		startToMenu(false);
	}

	@Test
	public void upAndDownAndTheDigitsTwoAndEightMoveTheCursorAndWrap() {
		select(0);
		// From item 0, up wraps to the last item, 5.
		press(UP);
		assertEquals(5, num("menuSel"));
		press(DOWN);
		assertEquals(0, num("menuSel"));
		press(DOWN);
		assertEquals(1, num("menuSel"));
		press('8');
		assertEquals("digit 8 moves down", 2, num("menuSel"));
		press('2');
		assertEquals("digit 2 moves up", 1, num("menuSel"));
	}

	@Test
	public void eachItemOpensItsScreenAndGoesBack() {
		// Each row holds an item, the state it opens, and the key that leads back from that state.
		int[][] items = { { 1, 5, RIGHT_SOFT }, { 2, 4, RIGHT_SOFT }, { 3, 6, RIGHT_SOFT },
				{ 4, 23, LEFT_SOFT }, { 5, 22, LEFT_SOFT } };
		for (int[] item : items) {
			select(item[0]);
			// Even items are opened with fire and odd ones with the left soft key, so both keys
			// are exercised.
			press(item[0] % 2 == 0 ? FIRE : LEFT_SOFT);
			assertEquals("item " + item[0], item[1], state());
			press(item[2]);
			assertEquals("back from item " + item[0], 2, state());
		}
	}

	@Test
	public void helpTurnsFourPagesAndStopsAtBothEnds() {
		select(2);
		press(FIRE);
		// Up on the first page stays on page 1.
		press(UP);
		assertEquals(1, num("helpPage"));
		for (int page = 2; page <= 4; page++) {
			press(DOWN);
			assertEquals(page, num("helpPage"));
		}
		// Down on page 4 stays on 4.
		press(DOWN);
		assertEquals(4, num("helpPage"));
		press(UP);
		assertEquals(3, num("helpPage"));
		press(RIGHT_SOFT);
		assertEquals(2, state());
	}

	@Test
	public void soundSettingsFlipTheOptionAndSetIt() {
		select(1);
		press(FIRE);
		// startToMenu(false) answered the sound question no, so the option starts at 1.
		assertEquals("sound was answered off", 1, num("soundOption"));
		press(DOWN);
		assertEquals(0, num("soundOption"));
		// The right soft key applies option 0 as soundOn true and returns to the menu.
		press(RIGHT_SOFT);
		assertEquals(true, bool("soundOn"));
		assertEquals(2, state());
		press(FIRE);
		press(UP);
		assertEquals(1, num("soundOption"));
		press(RIGHT_SOFT);
		assertEquals(false, bool("soundOn"));
		assertEquals(2, state());
	}
}
