/*
 * Main menu item 5 opens the quit prompt (state 22), where the left soft key returns to the menu
 * and the right one shows the more games page. The right soft key there ends the game, which
 * leaves the launcher's list on screen.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends Phone {
	@Test
	public void theQuitPromptGoesBackOrShowsTheMorePageWhoseRightKeyEndsTheGame() {
		startToMenu(false);
		select(5);
		press(FIRE);
		assertEquals(22, state());
		press(LEFT_SOFT);
		assertEquals(2, state());
		press(FIRE);
		press(RIGHT_SOFT);
		assertEquals("the more games page", 21, state());
		press(RIGHT_SOFT);
		waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("Launcher")
				&& display().getCurrent().getClass().getSimpleName().equals("List"), 5000);
	}
}
