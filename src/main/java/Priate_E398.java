/*
 * MIDlet that first shows a VservManager start screen and, once VservManager.startMainApp is set,
 * makes the main canvas current. isStartInstanceRunning keeps startApp from building a second
 * start-screen manager. instance is the static handle that ExitScreen uses to call destroyApp.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Priate_E398 extends MIDlet {

	public static Priate_E398 instance;
	private MainCanvas mainCanvas;
	static Hashtable configHashTable;
	static boolean isStartInstanceRunning = false;

	public void startMainApp() {
		// mainCanvas stays null until constructorMainApp has run.
		Display.getDisplay(this).setCurrent(mainCanvas);
	}

	public void pauseMainApp() {
	}

	public void destroyMainApp(boolean exitWasCalled) {
	}

	/**
	 * Pause is forwarded only after the main app has started.
	 */
	public void pauseApp() {
		if (!VservManager.startMainApp) {
			return;
		}
		pauseMainApp();
	}

	public void destroyApp(boolean b) {
		destroyMainApp(b);
	}

	public void constructorMainApp() {
		try {
			instance = this;
			mainCanvas = MainCanvas.getInstance();
		} catch (Exception e) {
			System.out.println("error!");
		}
	}

	protected void startApp() {
		if (VservManager.startMainApp) {
			startMainApp();
			return;
		}
		if (isStartInstanceRunning) {
			return;
		}
		isStartInstanceRunning = true;
		configHashTable = new Hashtable();

		configHashTable.put("appId", "YOUR_APP_ID"); // Replace with your AppID
		VservManager mVservManager = new VservManager(this, configHashTable);

		mVservManager.showAtStart();
	}
}
