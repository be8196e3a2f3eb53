/*
 * Checks that a key pressed during the logo is ignored and that answering yes starts the intro
 * music. The left soft key is only pressed here, and the intro player's clip field is read
 * directly to see it running.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.Clip;

import org.junit.Test;

public class StartTest extends Phone {
	@Test
	public void aKeyDuringTheLogoIsIgnoredThenYesTurnsSoundOnAndStartsTheIntroMusic() {
		start();
		press(LEFT_SOFT);
		assertTrue("the logo still shows", bool("firstRun") && bool("showSplash"));
		waitFor("the sound question", () -> !bool("firstRun"), 5000);
		assertTrue(bool("showSplash"));
		Object player = get("introPlayer");
		display().keyPressed(LEFT_SOFT);
		Clip clip = (Clip) field(player, "clip");
		waitFor("the intro music", clip::isRunning, 2000);
		assertTrue(bool("soundOn"));
		assertNotNull("the intro keeps its player", get("introPlayer"));
		waitForState(2, 15000);
	}
}
