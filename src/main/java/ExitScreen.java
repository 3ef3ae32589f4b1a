/*
 * Exit screen run entirely from draw: the first call starts a timer, and once more than 2000 ms
 * have passed it calls destroyApp on the MIDlet and shows a VservManager end screen built from an
 * appId table.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ExitScreen implements Screen {

	/**
	 * Lets the first draw start the clock.
	 */
	private boolean hasTimerStarted = false;
	private long startTime = 0;
	static Hashtable configHashTable = null;

	public final void draw(Graphics g) {
		checkTimeout();
	}

	public final void keyPressed(int key) {
	}

	public final void update() {
	}

	private void checkTimeout() {
		if (!hasTimerStarted) {
			startTime = System.currentTimeMillis();
			hasTimerStarted = true;
		}
		if (System.currentTimeMillis() - startTime > 2000L) {

			try {
				Priate_E398.instance.destroyApp(true);
				configHashTable = new Hashtable();
				configHashTable.put("appId", "YOUR_APP_ID"); // Replace with your AppID
				VservManager mVservManager = new VservManager(Priate_E398.instance, configHashTable);
				mVservManager.showAtEnd();
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}
	}

	public final void reset() {
	}
}
