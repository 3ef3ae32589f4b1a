import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

/**
 * The phone for the tests: starts Priate_E398 in MicroEmulator inside this JVM (once), stops the
 * canvas' own repaint thread and steps frames by painting the canvas, as that thread would.
 */
final class Phone {
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;

	private static Image frame;

	static synchronized MainCanvas start() throws Exception {
		if (frame == null) {
			System.setProperty("java.awt.headless", "true");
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
	}

	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	static int num(String name) throws Exception {
		return ((Number) get(screen(), name)).intValue();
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
