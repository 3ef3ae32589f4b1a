/*
 * Full-screen canvas that owns the current Screen and the menu MIDI player. A background thread
 * calls repaint every frameDelay ms, and paint and key events go to the current screen, so screens
 * drive their own timing from draw. setScreen swaps screens by index and starts or closes the
 * music on the way, while musicState and gameState are static flags that the screens read and
 * write.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MainCanvas extends Canvas implements Runnable {

	public static long frameDelay = 50L;
	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public boolean running = true;
	/**
	 * -1 means music off and 1 means on; hideNotify and showNotify toggle it, and setScreen starts
	 * the player only when it is 1.
	 */
	public static byte musicState = -1;
	/**
	 * Menu substate that MenuScreen reads and writes; SplashScreen sets it to 1 before switching
	 * to the menu.
	 */
	public static byte gameState = 0;
	private static MainCanvas instance;
	private Screen screen;
	private Player player = null;
	/**
	 * Created with the canvas and started in the constructor, so the repaint loop begins as soon
	 * as getInstance first runs.
	 */
	private Thread thread = new Thread(this);
	private boolean hidden = false;
	private boolean musicPausedByHide = false;

	public static final MainCanvas getInstance() {
		if (instance == null) {
			instance = new MainCanvas();
		}
		return instance;
	}

	public MainCanvas() {
		try {
			if (screen == null) {
				screen = new SplashScreen();
			}

			setFullScreenMode(true);
			initMusic();
			thread.start();
		} catch (Exception ex) {
			System.out.println("error!");
		}
	}

	public final void paint(Graphics g) {
		if (screen != null) {
			screen.draw(g);
		}
	}

	public final void keyPressed(int keyCode) {
		if (screen != null) {
			screen.keyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		if (screen != null) {
			getGameAction(keyCode);
			screen.update();
		}

		if (screen != null) {
			screen.update();
		}
	}

	public final void run() {
		while (running) {
			try {
				Thread.sleep(frameDelay);
			} catch (Exception e) {
				System.out.println("Thread error!");
			}
			repaint();
		}
	}

	/**
	 * Only restores musicState; the player itself starts again the next time setScreen gets index
	 * 1, 2 or 3.
	 */
	public final void showNotify() {
		if (hidden) {
			if (musicPausedByHide) {
				musicState = 1;
				musicPausedByHide = false;
			}
			hidden = false;
		}
	}

	public final void hideNotify() {
		hidden = true;
		GameScreen.mode = 1;
		if (musicState == 1) {
			musicPausedByHide = true;
			musicState = -1;
		}
	}

	private void initMusic() {
		try {
			InputStream is = getClass().getResourceAsStream("/ui.mid");
			player = Manager.createPlayer(is, "audio/midi");
			player.realize();
			player.setLoopCount(-1);

			VolumeControl volumeControl = (VolumeControl) player.getControl(
					"VolumeControl");
			volumeControl.setLevel(100);
		} catch (Exception e) {
			System.out.println("no frond UIsound");
		}
	}

	/**
	 * The old screen is reset and dropped before gc so its images can be reclaimed. Indexes 1 to 3
	 * create the player if needed and start it when musicState is 1, and index 4 closes it, so the
	 * next menu visit reloads ui.mid. Only 0, 1, 4 and 5 create a screen; other indexes leave
	 * screen null and paint draws nothing.
	 */
	public final void setScreen(byte index) {

		if (screen != null) {
			screen.reset();
			screen = null;
		}

		Runtime.getRuntime().gc();
		Thread.yield();

		switch (index) {
			case 1:
			case 2:
			case 3:
				try {
					if (player == null)
						initMusic();
					if (musicState == 1)
						player.start();
				} catch (Exception e) {
					System.out.println(" start player error!");
				}
				break;
			case 4:
				try {
					if (player != null) {
						player.close();
						player = null;
					}
				} catch (Exception e) {
					System.out.println(" stop player error!");
				}
				break;
		}
		switch (index) {
			case 0:
				screen = new SplashScreen();
				break;

			case 1:
				screen = new MenuScreen();
				break;

			case 5:
				screen = new ExitScreen();
				break;
			case 4:
				screen = new GameScreen();
				break;
		}
	}

	/**
	 * Draws the width by height window of img whose top-left is (dx, dy) in the image, placed at
	 * (x, y). For example, MenuScreen passes dy = cursorY 22, so image rows 22 to 32 appear at y
	 * 74. The clip is then reset to the whole screen.
	 */
	public static void drawClipped(Graphics g, Image img, int x, int y, int dx,
			int dy, int width, int height) {
		g.setClip(x, y, width, height);
		g.drawImage(img, x - dx, y - dy, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * At the given offset the file holds a 4-byte big-endian length followed by that many image bytes.
	 * For example, 00 00 01 2C means 300 bytes. Returns null if reading fails.
	 */
	public final Image loadImage(String file, int offset) {
		byte[] data=null;
		try {
			InputStream is = getClass().getResourceAsStream("/" + file);
			is.skip(offset);

			// big-endian 32-bit length prefix of the embedded image
			int len = ((is.read() & 0xFF) << 24) + ((is.read() & 0xFF) << 16)
					+ ((is.read() & 0xFF) << 8) + (is.read() & 0xFF);

			data = new byte[len];
			new DataInputStream(is).readFully(data);

			is.close();
			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			return null;
		}

		// Decoding runs outside the try, so bad image bytes throw to the caller instead of
		// returning null.
		return Image.createImage(data, 0, data.length);
	}
}
