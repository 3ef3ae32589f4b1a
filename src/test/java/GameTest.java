/*
 * Plays rooms frame by frame through Phone, checking screen fields read by reflection and colours
 * sampled from the painted frame. Tests cover loading, the player's moves, room exits, the paused
 * timed sequence in room 35, actors and stage objects. Positions are set directly with
 * Phone.place, and rooms are jumped to with Phone.enter, so the results depend on each room's
 * layout at the coordinates used.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 5 to 7: a new game loads and is played; the room rules the play rests on. */
public class GameTest {
	/**
	 * 24-bit RGB values compared with Phone.pixel.
	 */
	static final int WAIT = 0x082B38, BAR = 0xFF4E00, ROOM = 0x5A8CDC, PLAYER = 0xDC2828, ACTOR = 0x8C4614,
			STAGE = 0xE678C8, BAR_ART = 0xF0DC82;

	@Test
	public void newGameWaitsLoadsThirtyToHundredAndShowsLevelOne() throws Exception {
		Phone.toMenu();
		Phone.key(Phone.SELECT);
		// Right after SELECT the menu paints the wait screen; one more frame swaps in the
		// GameScreen.
		assertEquals(WAIT, Phone.pixel(5, 5));
		Phone.frames(1);
		assertTrue(Phone.screen() instanceof GameScreen);
		// Seven frames see loadProgress rise 40 to 100 in steps of 10. Each frame, the bar's last
		// pixel on row 141, at x = 33 + progress - 1, must show BAR; for example, 40 gives x 72.
		int[] seen = new int[7];
		for (int i = 0; i < 7; i++) {
			Phone.frames(1);
			seen[i] = Phone.num("loadProgress");
			assertEquals(BAR, Phone.pixel(33 + Math.min(seen[i], 100) - 1, 141));
		}
		assertEquals("[40, 50, 60, 70, 80, 90, 100]", java.util.Arrays.toString(seen));
		// One frame after progress reaches 100, level 1 is shown.
		Phone.frames(1);
		assertEquals(1, Phone.num("level"));
		assertEquals(ROOM, Phone.pixel(100, 150));
		assertEquals(PLAYER, Phone.pixel(5, 60));
		assertEquals(BAR_ART, Phone.pixel(100, 200));
	}

	@Test
	public void thePlayerWalksRunsHopsSquatsAndAttacks() throws Exception {
		Phone.choose(0);
		MainCanvas canvas = MainCanvas.getInstance();
		// SELECT attacks: actionState 5, with the STAGE colour at (30, 60), then back to 0 within
		// eight frames.
		Phone.key(Phone.SELECT);
		assertEquals(5, Phone.num("actionState"));
		assertEquals(STAGE, Phone.pixel(30, 60));
		Phone.frames(8);
		assertEquals(0, Phone.num("actionState"));

		// DOWN squats and UP stands up again; a second UP hops, lifting posY above 40 after two
		// frames and landing at 40 four frames later with playerX still 32.
		Phone.key(Phone.DOWN);
		assertTrue((Boolean) Phone.get(Phone.screen(), "squatting"));
		Phone.key(Phone.UP);
		assertFalse((Boolean) Phone.get(Phone.screen(), "squatting"));

		Phone.key(Phone.UP);
		Phone.frames(2);
		assertTrue(Phone.num("posY") < 40);
		Phone.frames(4);
		assertEquals(40, Phone.num("posY"));
		assertEquals(32, Phone.num("playerX"));

		Phone.place(0, 40, 1);
		// keyPressed without a release holds RIGHT: from x 0, four frames give 8 (2 a frame), then
		// four more give 24 (4 a frame) with actionState 4 for running.
		canvas.keyPressed(Phone.RIGHT);
		Phone.frames(4);
		assertEquals(8, Phone.num("playerX"));
		Phone.frames(4);
		assertEquals(4, Phone.num("actionState"));
		assertEquals(24, Phone.num("playerX"));
		// Releasing the key returns to standing within two frames.
		canvas.keyReleased(Phone.RIGHT);
		Phone.frames(2);
		assertEquals(0, Phone.num("actionState"));

	}

	@Test
	public void anExitInEachGroupOfRoomsLeadsToTheNextRoomOnTheOtherSide() throws Exception {
		// Each group's exit: rooms 1, 10 and 19 are left rightward from x 156 and room 28 leftward
		// from x 0. The player reappears past the opposite edge on the same row.
		Phone.choose(0);
		assertEquals(2, Phone.walkOut(156, 88, 1));
		assertTrue(Phone.num("playerX") < 0);
		assertEquals(88, Phone.num("posY"));

		Phone.continueAt(10, 3, 3, 0);
		assertEquals(11, Phone.walkOut(156, 40, 1));
		assertTrue(Phone.num("playerX") < 0);

		Phone.continueAt(19, 3, 3, 0);
		assertEquals(20, Phone.walkOut(156, 24, 1));
		assertTrue(Phone.num("playerX") < 0);

		Phone.continueAt(28, 3, 3, 0);
		assertEquals(29, Phone.walkOut(0, 56, 2));
		assertTrue(Phone.num("playerX") > 150);
		assertEquals(56, Phone.num("posY"));
	}

	@Test
	public void roomThirtyFivesTimedSequenceEndsBackInRoomThirtyFiveAfterTheMenuPausesIt() throws Exception {
		// The menu opened during the pose in room 35, then during the tiles in room 29.
		for (int pauseAt : new int[] { 500, 2000 }) {
			// Room 35 is entered directly, with the player at (16, 24) facing right; SELECT starts
			// its timed sequence.
			Phone.continueAt(28, 3, 3, 0);
			Phone.enter(35);
			Phone.place(16, 24, 1);
			Phone.key(Phone.SELECT);
			Phone.play(pauseAt);
			Phone.key(Phone.SOFT_RIGHT);
			// The real 4-second sleep lets wall-clock time pass while the menu is open. After
			// resuming, the sequence must still finish at stepIndex 4, back in room 35 on row 24.
			Thread.sleep(4000);
			Phone.key(Phone.SOFT_LEFT);
			Phone.frames(2);
			assertEquals(35, Phone.num("level"));
			assertEquals(24, Phone.num("posY"));
			assertEquals(4, Phone.num("stepIndex"));
			Phone.play(500);
			assertEquals(35, Phone.num("level"));
		}
	}

	/**
	 * Reads the screen's enemies array by reflection; actorField then reads one numeric field of
	 * that actor.
	 */
	private static Object actor(int index) throws Exception {
		return ((Object[]) Phone.get(Phone.screen(), "enemies"))[index];
	}

	private static int actorField(int index, String name) throws Exception {
		return Phone.num(actor(index), name);
	}

	@Test
	public void anActorPatrolsIsWoundedAndDiesAndItsTouchCostsALife() throws Exception {
		Phone.choose(0);
		// Facing left at x 150; one frame must move the actor, and its colour appears at x + 16, y
		// + 13.
		Phone.place(150, 88, 2);
		int x = actorField(0, "x");
		Phone.frames(1);
		assertNotEquals(x, actorField(0, "x"));
		assertEquals(ACTOR, Phone.pixel(actorField(0, "x") + 16, actorField(0, "y") + 13));
		// Two attacks, seven frames each, take hits from 1 to 0 and state to 4. After 500 ms,
		// state 0 and cellFlags[0][0] at 0 record room 1's actor as defeated, with no life lost.
		Phone.key(Phone.SELECT);
		Phone.frames(7);
		assertEquals(1, actorField(0, "hits"));
		Phone.key(Phone.SELECT);
		Phone.frames(7);
		assertEquals(0, actorField(0, "hits"));
		assertEquals(4, actorField(0, "state"));
		Phone.play(500);
		assertEquals(0, actorField(0, "state"));
		assertEquals(0, ((byte[][]) Phone.get(Phone.screen(), "cellFlags"))[0][0]);
		assertEquals(3, Phone.num("lives"));

		// Room 6 restored with one of its two actors defeated: that one stays down, the other is back.
		for (int defeated = 0; defeated < 2; defeated++) {
			// cellFlags is indexed by level - 1, so [5] is room 6; the actor whose flag is 0 comes
			// back with state 0 and the other is active.
			byte[] flags = ((byte[][]) Phone.get(Phone.screen(), "cellFlags"))[5];
			flags[defeated] = 0;
			flags[1 - defeated] = 1;
			Phone.enter(6);
			Phone.frames(2);
			assertEquals(0, actorField(defeated, "state"));
			assertNotEquals(0, actorField(1 - defeated, "state"));
		}

		Phone.choose(0);
		// Standing on the actor's x in a fresh game, two frames of contact take lives to 0 and
		// actionState to 13.
		Phone.place(actorField(0, "x"), 88, 1);
		Phone.frames(2);
		assertEquals(0, Phone.num("lives"));
		assertEquals(13, Phone.num("actionState"));
	}

	@Test
	public void aStageObjectWaitsItsDelayThenStrikesAndItsTouchCostsALife() throws Exception {
		Phone.continueAt(28, 3, 3, 0);
		Object cannon = ((Object[]) Phone.get(Phone.screen(), "stageObjects"))[0];
		Phone.place(30, 120, 1);
		// The first stage object starts at y2 280, below the 176-pixel-wide screen's visible area,
		// so the loop only counts a strike once y2 < 176 and its colour is painted there.
		assertEquals(280, Phone.num(cannon, "y2"));
		boolean struck = false;
		// Frames are paced by frameDelay for up to 2600 ms, enough to cover the object's delay.
		for (long end = System.currentTimeMillis() + 2600; !struck && System.currentTimeMillis() < end;) {
			Phone.play(MainCanvas.frameDelay);
			int y2 = Phone.num(cannon, "y2");
			struck = y2 < 176 && Phone.pixel(Phone.num(cannon, "x2") + 2, y2 + 2) == STAGE;
		}
		assertTrue(struck);
		// One frame after the strike, its touch takes lives to 0.
		Phone.frames(1);
		assertEquals(0, Phone.num("lives"));
	}
}
