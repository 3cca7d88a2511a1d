import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The splash, skipped by keys, then the menu; in a JVM of its own so that the MIDlet starts fresh. */
public class StartTest extends Phone {
	@Test
	public void splashShowsItsLogosAndProgressBarAndKeysSkipItToTheMenu() throws Exception {
		start();
		assertEquals(15, num("screenState"));
		assertTrue(num("elapsedTicks") < 30);
		tap(RIGHT);
		assertTrue(num("elapsedTicks") >= 30);
		tap(RIGHT);
		assertTrue(num("elapsedTicks") >= 60);
		// the third logo's orange bar, with the white strip growing inside it
		int[] rgb = paint();
		assertTrue(pixels(rgb, 0xffa800, 0, 150, 240, 60) > 0);
		waitState(11);
	}
}
