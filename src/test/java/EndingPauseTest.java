/*
 * Pausing on the ending screen, then pressing star, returns to the main menu.
 */
import org.junit.Test;

public class EndingPauseTest extends Phone {
	@Test
	public void aPauseOnTheEndingResumesToTheMainMenu() {
		startToMenu(false);
		playToEnding();
		PauseTest.interrupt();
		press(STAR);
		waitForState(2, 1000);
	}
}
