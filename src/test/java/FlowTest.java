/*
 * Drives whole-game flows through Phone. Each test seeds or reads the "Cell" save, forces deaths,
 * clears and the ending by writing fields of the current screen through reflection, and samples
 * the painted frame with Phone.pixel. All tests share one emulator, so static fields and record
 * stores carry over from test to test. continueAt deletes and rewrites the save first, and the
 * options test works on the "money" record that a new game creates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 8, 9, 11, 12 and 13: death, level clear, save and Continue, the options record, the ending. */
public class FlowTest {
	/**
	 * 24-bit RGB values, compared with Phone.pixel, which masks off the alpha byte.
	 */
	static final int SUMMARY = 0x082B38, ART = 0xF0DC82;

	@Test
	public void losingAllLivesCostsAHintAndTheLastOneEndsInTheLostSummary() throws Exception {
		// Continue at saved level 10 with 3 lives and 2 hints; walking right off the edge on row
		// 40 enters room 11.
		Phone.continueAt(10, 3, 2, 0);
		Phone.walkOut(156, 40, 1);
		assertEquals(11, Phone.num("level"));
		// With a hint left, losing every life keeps the room and refills lives to 3 at the cost of
		// one hint, so 2 hints become 1.
		Phone.set("lives", (byte) 0);
		Phone.frames(30);
		assertEquals(11, Phone.num("level"));
		assertEquals(3, Phone.num("lives"));
		assertEquals(1, Phone.num("hints"));

		// A second loss, with one hint left, sets fallen to 2 and paints the lost summary, whose
		// background and art are sampled at (5, 5) and (140, 100).
		Phone.set("lives", (byte) 0);
		Phone.frames(30);
		assertEquals(2, Phone.num("fallen"));
		assertEquals(3, Phone.num("startedTrack"));
		assertEquals(SUMMARY, Phone.pixel(5, 5));
		assertEquals(ART, Phone.pixel(140, 100));
		// SELECT on the summary restarts at the saved level 10 with lives and hints back at 3 and
		// fallen cleared.
		Phone.key(Phone.SELECT);
		assertEquals(10, Phone.num("level"));
		assertEquals(3, Phone.num("lives"));
		assertEquals(3, Phone.num("hints"));
		assertEquals(0, Phone.num("fallen"));
	}

	@Test
	public void theGroupsLastRoomEndsInTheSummaryWithTheBonusAndAKeyGoesOnToTheNextGroup() throws Exception {
		// Score 250 is the base for the bonus check: 250 + 1500 gives the expected 1750.
		Phone.continueAt(10, 3, 3, 250);
		Phone.enter(18);
		// Room 18 and these counters feed the clear bonus, which the asserts below expect to be
		// 1500 once the walk sets fallen to 1.
		Phone.set("cellCount", 5);
		Phone.set("playSeconds", 40);
		Phone.set("lives", (byte) 2);
		Phone.walkOut(156, 40, 1);
		assertEquals(1, Phone.num("fallen"));
		Phone.frames(1);
		assertEquals(2, Phone.num("startedTrack"));
		assertEquals(1500, Phone.num("bonus"));
		assertEquals(1750, Phone.num("score"));
		// The summary's counters array is compared as one whole string, so any change to its
		// values or order fails here.
		int[] digits = (int[]) Phone.get(Phone.screen(), "counters");
		assertEquals("[28, 28, 56, 28, 28, 63, 35, 63, 28, 28, 28, 35, 77, 63, 28]", java.util.Arrays.toString(digits));
		// A second frame must not add the bonus again, so score stays at 1750.
		Phone.frames(1);
		assertEquals(1750, Phone.num("score"));

		// SELECT plus five frames loads the next group fully: room 19, loadProgress 100, fallen
		// back at 0.
		Phone.key(Phone.SELECT);
		Phone.frames(5);
		assertEquals(19, Phone.num("level"));
		assertEquals(100, Phone.num("loadProgress"));
		assertEquals(0, Phone.num("fallen"));
		assertEquals(0x3C3C8C, Phone.pixel(100, 100));
	}

	@Test
	public void afterTheLastClearTheStoryScrollsUpAndTheMainMenuReturns() throws Exception {
		Phone.continueAt(28, 3, 3, 0);
		Phone.enter(29);
		// Standing at (4, 88) in room 29, one frame is enough for the last clear to set fallen to
		// 1.
		Phone.place(4, 88, 1);
		Phone.frames(1);
		assertEquals(1, Phone.num("fallen"));
		Phone.key(Phone.SELECT);
		// After the last clear, SELECT sets finished instead of loading a next group.
		assertTrue((Boolean) Phone.get(Phone.screen(), "finished"));
		Phone.frames(1);
		assertEquals(0x000000, Phone.pixel(5, 5));
		// scrollY0 drops by one per frame, so 10 frames take it 10 lower as the story moves up.
		int y = Phone.num("scrollY0");
		Phone.frames(10);
		assertEquals(y - 10, Phone.num("scrollY0"));
		// Up to 1000 frames are allowed for the scroll to end and a MenuScreen to replace the
		// game.
		for (int i = 0; i < 1000 && Phone.screen() instanceof GameScreen; i++) {
			Phone.frames(1);
		}
		assertTrue(Phone.screen() instanceof MenuScreen);
		assertEquals(1, MainCanvas.gameState);
	}

	@Test
	public void theSaveKeepsTheGroupLivesHintsAndScoreAndContinuePlaysOnFromThere() throws Exception {
		// Level 0 writes no save, so Continue falls back to level 1 with 3 lives.
		Phone.continueAt(0, 0, 0, 0);
		assertEquals(1, Phone.num("level"));
		assertEquals(3, Phone.num("lives"));

		Phone.continueAt(10, 3, 3, 0);
		Phone.walkOut(156, 40, 1);
		assertEquals(11, Phone.num("level"));
		// These values differ from the ones loaded, so the record read below can only hold them if
		// they came from the live game.
		Phone.set("lives", (byte) 2);
		Phone.set("hints", (byte) 1);
		Phone.set("score", 700);
		// Three DOWNs reach the exit entry. SELECT asks for confirmation and SOFT_RIGHT confirms,
		// and leaving this way writes the save.
		Phone.key(Phone.SOFT_RIGHT);
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.SELECT);
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue(Phone.screen() instanceof MenuScreen);

		// The record is laid out as Phone.continueAt writes it: three bytes, then an int. The
		// level saved is 10, not room 11, where the player stood.
		RecordStore cell = RecordStore.openRecordStore("Cell", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(cell.getRecord(1)));
		cell.closeRecordStore();
		assertEquals("10 2 1 700", in.readByte() + " " + in.readByte() + " " + in.readByte() + " " + in.readInt());

		// Entry 1 is Continue.
		Phone.choose(1);
		assertEquals(10, Phone.num("level"));
		assertEquals(2, Phone.num("lives"));
		assertEquals(1, Phone.num("hints"));
		assertEquals(700, Phone.num("score"));
	}

	@Test
	public void theOptionsRecordIsCreatedOnTheFirstGameAndReadOnLaterOnes() throws Exception {
		// After a new game the "money" record exists with three zero bytes; opening with false
		// would throw if it did not.
		Phone.choose(0);
		RecordStore money = RecordStore.openRecordStore("money", false);
		assertEquals("[0, 0, 0]", java.util.Arrays.toString(money.getRecord(1)));
		// Writing 4, 1, 7 and starting again shows how the bytes are read: 4 into pendingStep, 1
		// as deathTracked true, 7 into deathCount.
		money.setRecord(1, new byte[] { 4, 1, 7 }, 0, 3);
		money.closeRecordStore();

		Phone.choose(0);
		GameScreen game = (GameScreen) Phone.screen();
		assertEquals(4, game.pendingStep);
		assertEquals(true, Phone.get(game, "deathTracked"));
		assertEquals(7, game.deathCount);
	}
}
