/*
 * From main menu item 4, the right soft key on the more games page (state 23) should end the game
 * and pass a URL to the phone. The emulator reports both on standard output, so System.out is
 * captured while the launcher takes over and is restored in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MoreGamesTest extends Phone {
	@Test
	public void theRightSoftKeyEndsTheGameAndAsksThePhoneToOpenThePortal() {
		startToMenu(false);
		select(4);
		press(FIRE);
		assertEquals(23, state());
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			press(RIGHT_SOFT);
			waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("Launcher"), 5000);
			waitFor("the URL request", () -> printed.toString().contains(
					"handle the following URL: http://portal.gamesite.example/gamecms/go/jpgd"), 2000);
		} finally {
			System.setOut(console);
		}
		// notifyDestroyed in the captured output shows that the game ended itself.
		assertTrue(printed.toString().contains("notifyDestroyed"));
	}
}
