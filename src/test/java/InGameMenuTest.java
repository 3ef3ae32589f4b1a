/*
 * Drives the in-game menu opened with SOFT_RIGHT during play. It checks the static
 * GameScreen.mode, which is 1 while the menu is up and -1 in play, together with
 * MainCanvas.musicState, screen flags and sampled pixels. The second test hides the canvas behind
 * a Form and shows it again. Both mode and musicState are static, so they outlive each game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Jobs 10 and 14: the in-game menu, and hiding and showing the game. */
public class InGameMenuTest {
	static final int ART = 0xF0DC82, DIALOG = 0x082B38, ARROW = 0xFAFA00;

	/**
	 * Reads a boolean field of the current screen by reflection.
	 */
	private static boolean flag(String name) throws Exception {
		return (Boolean) Phone.get(Phone.screen(), name);
	}

	@Test
	public void theMenuResumesTogglesMusicShowsHelpAndExitsOnlyWhenConfirmed() throws Exception {
		Phone.choose(0);
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals(1, GameScreen.mode);
		assertEquals(ART, Phone.pixel(10, 120));
		// UP from the first entry wraps the cursor to y 159, and DOWN wraps it back to 108.
		Phone.key(Phone.UP);
		assertEquals(159, Phone.num("menuCursorY"));
		Phone.key(Phone.DOWN);
		assertEquals(108, Phone.num("menuCursorY"));
		// SOFT_LEFT closes the menu and opens it again; SELECT on the first entry resumes play.
		Phone.key(Phone.SOFT_LEFT);
		assertEquals(-1, GameScreen.mode);
		Phone.key(Phone.SOFT_LEFT);
		assertEquals(1, GameScreen.mode);
		Phone.key(Phone.SELECT);
		assertEquals(-1, GameScreen.mode);

		Phone.key(Phone.SOFT_RIGHT);
		Phone.key(Phone.DOWN);
		// The second entry toggles musicState between 1 and -1.
		Phone.key(Phone.SELECT);
		assertEquals(1, MainCanvas.musicState);
		Phone.key(Phone.SELECT);
		assertEquals(-1, MainCanvas.musicState);

		Phone.key(Phone.DOWN);
		Phone.key(Phone.SELECT);
		assertTrue(flag("helpOpen"));
		assertEquals(DIALOG, Phone.pixel(5, 5));
		assertEquals(ARROW, Phone.pixel(95, 187));
		// UP at the top keeps helpIndex at 0. One DOWN per help line stops at length - 6, so a
		// page holds six lines, and the down arrow at (95, 187) gives way to the up arrow at (75,
		// 187).
		Phone.key(Phone.UP);
		assertEquals(0, Phone.num("helpIndex"));
		for (int i = 0; i < GameTables.helpLines.length; i++) {
			Phone.key(Phone.DOWN);
		}
		assertEquals(GameTables.helpLines.length - 6, Phone.num("helpIndex"));
		assertEquals(ARROW, Phone.pixel(75, 187));
		assertEquals(DIALOG, Phone.pixel(95, 187));
		Phone.key(Phone.SOFT_LEFT);
		assertFalse(flag("helpOpen"));

		// The exit entry asks first. SOFT_LEFT cancels back to the menu; SELECT asks again and
		// SOFT_RIGHT confirms, returning to the main menu with gameState 1.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.SELECT);
		assertTrue(flag("exitConfirm"));
		Phone.key(Phone.SOFT_LEFT);
		assertFalse(flag("exitConfirm"));
		assertEquals(1, GameScreen.mode);
		Phone.key(Phone.SELECT);
		assertTrue(Phone.screen() instanceof GameScreen);
		assertEquals(DIALOG, Phone.pixel(5, 5));
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue(Phone.screen() instanceof MenuScreen);
		assertEquals(1, MainCanvas.gameState);
	}

	@Test
	public void hiddenDuringPlayTheGameDropsIntoItsMenuAndTheMusicComesBackOnShow() throws Exception {
		Phone.choose(0);
		// Music is forced on so that the drop to -1 on hiding shows.
		MainCanvas.musicState = 1;
		Display display = Display.getDisplay(Priate_E398.instance);
		// Making a Form current hides the canvas; the polls give the change up to about a second
		// to reach the game.
		display.setCurrent(new Form("call"));
		for (int i = 0; i < 50 && GameScreen.mode != 1; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, GameScreen.mode);
		assertEquals(-1, MainCanvas.musicState);
		display.setCurrent(MainCanvas.getInstance());
		for (int i = 0; i < 50 && MainCanvas.musicState != 1; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, MainCanvas.musicState);
		// After showing again, the in-game menu is still up, with ART at (10, 120).
		Phone.frames(1);
		assertEquals(ART, Phone.pixel(10, 120));
	}
}
