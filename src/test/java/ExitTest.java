import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 15: the exit entry shows the exit screen for 2 s, then the MIDlet ends. */
public class ExitTest {

	@Test
	public void theExitEntryShowsTheExitScreenThenEndsTheMidlet() throws Exception {
		Phone.toMenu();
		Phone.key(Phone.UP);
		Phone.key(Phone.SELECT);
		assertTrue(Phone.screen() instanceof ExitScreen);
		Phone.play(1500);
		assertNotNull(MIDletBridge.getMIDletContext(Priate_E398.instance));
		Phone.play(700);
		assertNull(MIDletBridge.getMIDletContext(Priate_E398.instance));
	}
}
