/*
 * Stand-in for the ad SDK's VservManager, which no package registry serves. It shows no ad and
 * opens no connection: the start step hands straight over to the MIDlet's main app, and the end
 * step ends the MIDlet.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

	static boolean startMainApp = false;

	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	/** Stands for the start screen, then builds and shows the main app. */
	public void showAtStart() {
		startMainApp = true;
		Priate_E398 app = (Priate_E398) midlet;
		app.constructorMainApp();
		app.startMainApp();
	}

	/** Stands for the end screen, then ends the MIDlet. */
	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
