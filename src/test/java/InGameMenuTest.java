/*
 * Opens the in-game menu from play with the left soft key (state 7), checks that the music pauses
 * there and plays again on resume, and checks that each item reaches its screen and returns. open
 * moves the cursor to an item and asserts the state that fire reaches.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InGameMenuTest extends Phone {
	static void open(int item, int state) {
		select(item);
		press(FIRE);
		assertEquals("item " + item, state, state());
	}

	@Test
	public void theLeftSoftKeyPausesPlayIntoAMenuWhoseItemsWork() {
		startToMenu(true);
		newGame();
		press(LEFT_SOFT);
		assertEquals(7, state());
		waitForMusic("music stops", PREFETCHED);
		open(0, 3);
		waitForMusic("music plays again", STARTED);
		press(LEFT_SOFT);
		open(1, 5);
		press(RIGHT_SOFT);
		assertEquals(7, state());
		open(2, 4);
		press(RIGHT_SOFT);
		assertEquals(7, state());
		// Item 3 is opened twice: the left soft key returns to the paused menu, and the right one
		// leaves for the main menu.
		open(3, 22);
		press(LEFT_SOFT);
		assertEquals(7, state());
		open(3, 22);
		press(RIGHT_SOFT);
		assertEquals("the main menu", 2, state());
		newGame();
		press(LEFT_SOFT);
		open(4, 22);
		press(RIGHT_SOFT);
		assertEquals("the more games page", 21, state());
	}
}
