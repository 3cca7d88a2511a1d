import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** The menu's exit entry ends the MIDlet; in a JVM of its own, since the MIDlet does not come back. */
public class ExitTest extends Phone {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		menu();
		assertSame(MagicGirlMidlet.midlet, MIDletBridge.getCurrentMIDlet());
		tap(LEFT); // from the first entry the cursor wraps to the last one: exit
		assertSame(5, num("menuIndex"));
		tap(FIRE);
		waitFor("the MIDlet to end", new Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != MagicGirlMidlet.midlet;
			}
		});
		assertNotSame(MagicGirlMidlet.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
