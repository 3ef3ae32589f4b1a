import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Jobs 1 and 2: the start through the ad stand-in, the splash, the logo and the music prompt. */
public class StartTest {
	/**
	 * 24-bit RGB values compared with Phone.pixel.
	 */
	static final int SPLASH = 0x285AC8, LOGO = 0xC83CA0, TITLE = 0x005000;

	@Test
	public void theHostStartsTheMidletThroughTheAdStepAndShowsTheSplash() throws Exception {
		MainCanvas canvas = Phone.start();
		assertTrue(VservManager.startMainApp);
		assertSame(canvas, Display.getDisplay(Priate_E398.instance).getCurrent());
		assertTrue(Phone.screen() instanceof SplashScreen);
		Phone.frames(1);
		assertEquals(SPLASH, Phone.pixel(88, 104));
	}

	@Test
	public void splashAndLogoLastTwoSecondsThenTheMusicPromptAnswersYes() throws Exception {
		Phone.start().setScreen((byte) 0);
		Phone.frames(1);
		assertEquals(SPLASH, Phone.pixel(88, 104));
		// Sleeping 2100 ms, just past two seconds, and then painting two frames lets each timed
		// screen move on.
		Thread.sleep(2100);
		Phone.frames(2);
		assertEquals(LOGO, Phone.pixel(88, 104));
		Thread.sleep(2100);
		Phone.frames(2);
		// Black at (5, 5) is the music prompt; SOFT_RIGHT answers yes, setting musicState to 1 and
		// opening the main menu.
		assertEquals(0x000000, Phone.pixel(5, 5));
		Phone.key(Phone.SOFT_RIGHT);
		Phone.frames(1);
		assertEquals(1, MainCanvas.musicState);
		assertTrue(Phone.screen() instanceof MenuScreen);
		assertEquals(TITLE, Phone.pixel(5, 5));
	}

	@Test
	public void anyKeySkipsSplashAndLogoAndLeftSoftTurnsMusicOff() throws Exception {
		// toMenu skips splash and logo with two SELECTs and answers the prompt with SOFT_LEFT, so
		// music is off at -1.
		Phone.toMenu();
		assertEquals(-1, MainCanvas.musicState);
		assertEquals(1, MainCanvas.gameState);
		assertEquals(TITLE, Phone.pixel(5, 5));
	}
}
