/*
 * Callbacks that MainCanvas forwards to whichever screen is current.
 */
import javax.microedition.lcdui.Graphics;

 public interface Screen {

	 void draw( Graphics g);

	 void keyPressed(int keyCode);

	 void update();

	 void reset();
}
