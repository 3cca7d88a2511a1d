import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start that the phone calls: shows the one GameCanvas.
 */
public class MagicGirlMidlet extends MIDlet {
	public static Display display;
	public static MagicGirlMidlet midlet;

	protected void startApp() {
		midlet = this;
		display = Display.getDisplay(this);
		display.setCurrent(GameCanvas.getInstance(true));
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameCanvas.stopMusic();
	}
}
