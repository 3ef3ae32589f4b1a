/*
 * Checks the main menu through Phone: the cursorY field as keys move it, and the story, help and
 * about screens, whose scroll position is read from scrollIndex and whose arrows are sampled at
 * (95, 187) and (75, 187).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 3 and 4: the main menu's cursor and its three text screens. */
public class MenuTest {
	static final int ARROW = 0xFAFA00;

	private static int cursor() throws Exception {
		return Phone.num("cursorY");
	}

	@Test
	public void theCursorMovesOverSixEntriesAndWrapsBothWays() throws Exception {
		Phone.toMenu();
		// Arrow, side and keypad codes 50/52 and 56/54 all move the cursor. It steps by 11 over
		// six entries (0, 11, ..., 55), so four ups from 0 wrap through 55, 44 and 33 to 22.
		int[] up = { Phone.UP, Phone.LEFT, 50, 52 }, down = { Phone.DOWN, Phone.RIGHT, 56, 54 };
		for (int key : up) {
			Phone.key(key);
		}
		assertEquals(22, cursor());
		for (int key : down) {
			Phone.key(key);
		}
		assertEquals(0, cursor());
		Phone.key(Phone.UP);
		assertEquals(55, cursor());
		Phone.key(Phone.DOWN);
		assertEquals(0, cursor());
	}

	/** Opens the entry, checks the arrows and the scroll bounds, goes back; returns the rows it scrolled. */
	private static int scrollThrough(int entry, int state) throws Exception {
		// Steps DOWN to the entry and opens it; the scroll loop stops when the down arrow is gone,
		// capped at 100, and one extra DOWN must not move past that row.
		Phone.toMenu();
		for (int i = 0; i < entry; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.SELECT);
		assertEquals(state, MainCanvas.gameState);
		Phone.key(Phone.UP);
		assertEquals(0, Phone.get(Phone.screen(), "scrollIndex"));
		assertEquals(ARROW, Phone.pixel(95, 187));
		assertEquals(0x082B38, Phone.pixel(75, 187));
		int rows = 0;
		while (rows < 100 && Phone.pixel(95, 187) == ARROW) {
			Phone.key(Phone.DOWN);
			rows++;
		}
		Phone.key(Phone.DOWN);
		assertEquals(rows, Phone.get(Phone.screen(), "scrollIndex"));
		assertEquals(ARROW, Phone.pixel(75, 187));
		Phone.key(Phone.SOFT_LEFT);
		assertEquals(1, MainCanvas.gameState);
		return rows;
	}

	@Test
	public void storyHelpAndAboutScrollWithinTheirTextAndGoBack() throws Exception {
		// Entries 2, 3 and 4 open gameState 5, 6 and 7 with messageTexts 1, 0 and 3; six rows fill
		// the page, so the last scroll row is length - 6.
		assertEquals(GameTables.messageTexts[1].length - 6, scrollThrough(2, 5));
		assertEquals(GameTables.messageTexts[0].length - 6, scrollThrough(3, 6));
		assertEquals(GameTables.messageTexts[3].length - 6, scrollThrough(4, 7));
	}
}
