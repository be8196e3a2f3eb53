/*
 * Answering no to the sound question turns sound off and drops the intro player while the intro
 * still runs (state 50). The player's clip is closed by then, and the main menu follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.sound.sampled.Clip;

import org.junit.Test;

public class StartWithoutSoundTest extends Phone {
	@Test
	public void noTurnsSoundOffAndClosesTheIntroMusicThenTheMenuShows() {
		start();
		waitFor("the sound question", () -> !bool("firstRun"), 5000);
		Object player = get("introPlayer");
		press(RIGHT_SOFT);
		assertFalse(bool("soundOn"));
		waitFor("the intro player dropped", () -> get("introPlayer") == null, 2000);
		assertEquals("dropped while the intro runs", 50, state());
		assertFalse(((Clip) field(player, "clip")).isOpen());
		waitForState(2, 15000);
	}
}
