import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The phone for the tests: starts Priate_E398 in MicroEmulator inside this JVM (once), stops the
 * canvas' own repaint thread and steps frames by painting the canvas, as that thread would.
 */
final class Phone {
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;

	private static Image frame;

	static synchronized MainCanvas start() throws Exception {
		if (frame == null) {
			org.microemu.app.Headless.main(new String[] { "--device", "org/microemu/device/default/phone176x208.xml",
					"--rms", "memory", "--appclassloader", "system", "Priate_E398" });
			MainCanvas.getInstance().running = false;
			Thread.sleep(100);
			frame = Image.createImage(176, 208);
		}
		return MainCanvas.getInstance();
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			MainCanvas.getInstance().paint(frame.getGraphics());
		}
	}

	/** Frames as the canvas' thread paces them, for the given time. */
	static void play(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Thread.sleep(MainCanvas.frameDelay);
			frames(1);
		}
	}

	/** A key pressed and let go, then one frame. */
	static void key(int code) {
		MainCanvas.getInstance().keyPressed(code);
		MainCanvas.getInstance().keyReleased(code);
		frames(1);
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		frame.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static Object screen() throws Exception {
		return get(MainCanvas.getInstance(), "screen");
	}

	/** From the splash, music off, to the main menu. */
	static void toMenu() throws Exception {
		start();
		MainCanvas.getInstance().setScreen((byte) 0);
		key(SELECT);
		key(SELECT);
		key(SOFT_LEFT);
		frames(1);
	}

	/** From the main menu, the entry at the given index (0 = new game) selected and loaded. */
	static void choose(int entry) throws Exception {
		toMenu();
		for (int i = 0; i < entry; i++) {
			key(DOWN);
		}
		key(SELECT);
		frames(20);
		// GameScreen.mode is static: a game left through its in-game menu leaves it at 1, so the
		// next game opens in that menu, and the player resumes it.
		if (GameScreen.mode == 1) {
			key(SOFT_LEFT);
		}
	}

	/**
	 * A save in the record store "Cell" as GameScreen.saveGame writes it, or none (level 0), then
	 * Continue chosen from the main menu.
	 */
	static void continueAt(int level, int lives, int hints, int score) throws Exception {
		start();
		try {
			RecordStore.deleteRecordStore("Cell");
		} catch (Exception none) {
		}
		if (level > 0) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(level);
			out.writeByte(lives);
			out.writeByte(hints);
			out.writeInt(score);
			RecordStore store = RecordStore.openRecordStore("Cell", true);
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
		}
		choose(1);
	}

	/** The room entered as a room exit enters it: level set, its actors and stage objects loaded. */
	static void enter(int level) throws Exception {
		set("level", (byte) level);
		for (String load : new String[] { "restoreEnemies", "loadStageSprites" }) {
			java.lang.reflect.Method m = GameScreen.class.getDeclaredMethod(load);
			m.setAccessible(true);
			m.invoke(screen());
		}
	}

	/** The player put at (x, y), standing, facing 1 (right) or 2 (left). */
	static void place(int x, int y, int direction) throws Exception {
		set("playerX", x);
		set("posY", y);
		set("direction", (byte) direction);
		set("actionState", (byte) 0);
	}

	/** Walks from (x, y) until the room changes or the level ends, at most 40 frames; returns the room. */
	static int walkOut(int x, int y, int direction) throws Exception {
		int level = num("level");
		place(x, y, direction);
		int key = direction == 1 ? RIGHT : LEFT;
		MainCanvas.getInstance().keyPressed(key);
		for (int i = 0; i < 40 && num("level") == level && num("fallen") == 0; i++) {
			frames(1);
		}
		MainCanvas.getInstance().keyReleased(key);
		return num("level");
	}

	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	static int num(String name) throws Exception {
		return num(screen(), name);
	}

	static int num(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		field(screen(), name).set(screen(), value);
	}

	private static Field field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
