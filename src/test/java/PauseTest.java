/*
 * Covers the game with another Form, as an incoming call would, and expects the paused state 20.
 * Only star resumes, and it returns either to the help page that was left or to play with the
 * music started again.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest extends Phone {
	/** The phone covers the game, as on an incoming call, then shows it again. */
	static void interrupt() {
		Displayable game = display().getCurrent();
		display().setCurrent(new Form("Call"));
		waitForState(20, 2000);
		display().setCurrent(game);
		// A short wait after the game is shown again, before the next key is pressed.
		pause(200);
	}

	@Test
	public void aCoveredGameShowsThePausedScreenAndStarResumesWhatWasInterrupted() {
		startToMenu(true);
		select(2);
		press(FIRE);
		press(DOWN);
		interrupt();
		press(FIRE);
		assertEquals("only * resumes", 20, state());
		press(STAR);
		assertEquals(4, state());
		// Resuming keeps the help page that was turned to before the interruption.
		assertEquals(2, num("helpPage"));
		press(RIGHT_SOFT);
		select(0);
		newGame();
		interrupt();
		waitForMusic("music stops", PREFETCHED);
		press(STAR);
		assertEquals(3, state());
		waitForMusic("music plays again", STARTED);
	}
}
