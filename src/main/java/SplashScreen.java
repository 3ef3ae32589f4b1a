/*
 * Startup sequence driven from draw: stage 0 shows splash.png, stage 1 shows logo.png, stage 2
 * shows a music prompt, and stage 3 sets gameState to 1 and switches the canvas to the menu.
 * Stages 0 and 1 advance on any key or after more than 2000 ms. Stage 2 waits for -22 (music on)
 * or -21 (music off), and the choice lands in MainCanvas.musicState before setScreen(1) may start
 * the player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {
	private Image logoImage = null, splashImage = null;
	private boolean hasTimerStarted = false;
	private long startTime = 0;
	private byte splashScreenStage = 0;

	public SplashScreen() {
		try {
			loadImages();
		} catch (Exception ex) {
			System.out.println("not find l!");
		}
	}

	public final void draw(Graphics g) {
		drawStage(g);
	}

	public final void keyPressed(int key) {
		if (splashScreenStage == 0) {
			splashScreenStage = 1;
			return;
		}
		if (splashScreenStage == 1) {
			splashScreenStage = 2;
			return;
		}

		// Key codes only matter at stage 2, and other keys there are ignored.
		switch (key) {
			case -22: {
				if (splashScreenStage == 2) {
					MainCanvas.musicState = 1;
					splashScreenStage = 3;
				}
				break;
			}
			case -21: {
				if (splashScreenStage == 2) {
					MainCanvas.musicState = -1;
					splashScreenStage = 3;
				}
				break;
			}
		}
	}

	public final void update() {
	}

	private void loadImages()
			throws Exception {
		logoImage = Image.createImage("/logo.png");
		splashImage = Image.createImage("/splash.png");
	}

	public final void reset() {
		if (logoImage != null) {
			logoImage = null;
		}

		if (splashImage != null) {
			splashImage = null;
		}
	}

	private void drawStage(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		switch (splashScreenStage) {
			case 0: {
				// Centres on the literal 176 by 208 size, so a 120-pixel-wide image gets x = 28.
				g.drawImage(splashImage, (176 - splashImage
						.getWidth()) / 2, (208 - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 1: {
				g.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, (208 - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 2: {
				drawMusicPrompt(g);
				break;
			}
			case 3: {
				MainCanvas.gameState = 1;
				MainCanvas.getInstance().setScreen((byte) 1);
				break;
			}
		}
		if (!hasTimerStarted) {
			startTime = System.currentTimeMillis();
			hasTimerStarted = true;
		}
		// A timed advance clears hasTimerStarted so the next stage gets its own 2000 ms.
		if (System.currentTimeMillis() - startTime > 2000L) {
			if (splashScreenStage == 0) {
				splashScreenStage = 1;
				hasTimerStarted = false;
			} else if (splashScreenStage == 1) {
				splashScreenStage = 2;
				hasTimerStarted = false;
			}
		}
	}

	private static void drawMusicPrompt(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(16777215);
		g.drawString("Is music on or off?", 40, 60, Graphics.TOP | Graphics.LEFT);
		g.drawString("No", 50, 122, Graphics.TOP | Graphics.LEFT);
		g.drawString("Yes", 100, 122, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 0);
		// Yellow markers that point left toward No and right toward Yes.
		g.fillTriangle(65, 130, 70, 125, 70, 135);
		g.fillTriangle(95, 130, 90, 125, 90, 135);
	}
}
