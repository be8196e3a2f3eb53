/*
 * Plays without ever jumping to check that the reached level is saved and that play ends in state
 * 13 before the main menu returns. savedLevel reads the level as the first int of record 1 in the
 * "Game" record store, asserting the store holds exactly one record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest extends Phone {
	static int savedLevel() throws Exception {
		RecordStore store = RecordStore.openRecordStore("Game", false);
		try {
			assertEquals(1, store.getNumRecords());
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
		} finally {
			store.closeRecordStore();
		}
	}

	@Test
	public void aPlayerWhoNeverJumpsIsDrainedTheLevelIsSavedAndTheMenuComesBack() throws Exception {
		startToMenu(false);
		assertEquals("the first start saves level 1", 1, savedLevel());
		newGame();
		playToPass();
		assertEquals("music loaded, not played", PREFETCHED, playerState("midiPlayer"));
		nextLevel();
		waitFor("the apple", () -> bool("hasPowerup"), 10000);
		waitFor("a sign hit", () -> num("timeLeft") < 150, 10000);
		assertFalse("a hit ends the apple", bool("hasPowerup"));
		// After level 2 loads, no key is pressed, so sign hits keep lowering timeLeft until it
		// reaches zero.
		waitForState(13, 60000);
		assertEquals(0, num("timeLeft"));
		// Level 2 was reached, so the save now holds 2 instead of the first start's 1.
		assertEquals(2, savedLevel());
		waitForState(2, 15000);
	}
}
