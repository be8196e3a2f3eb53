import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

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
		press(FIRE);
		press(FIRE);
		waitForState(3, 10000);
		waitForState(13, 60000);
		assertEquals(0, num("timeLeft"));
		assertEquals(2, savedLevel());
		waitForState(2, 15000);
	}
}
