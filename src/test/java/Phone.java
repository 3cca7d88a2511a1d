import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: starts the real MagicGirlMidlet once per JVM in MicroEmulator's headless mode (with
 * the system class loader, so the tests and the MIDlet share GameCanvas.getInstance(true)), presses
 * keys as the phone does and reads GameCanvas's private fields back.
 */
class Phone {
	static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	static GameCanvas game;

	static synchronized GameCanvas start() throws Exception {
		if (game == null) {
			System.setProperty("java.awt.headless", "true");
			new Thread(new Runnable() {
				public void run() {
					org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
							"MagicGirlMidlet"});
				}
			}).start();
			long end = System.currentTimeMillis() + 20000;
			while (MagicGirlMidlet.display == null || MagicGirlMidlet.display.getCurrent() == null) {
				if (System.currentTimeMillis() > end) {
					fail("the MIDlet did not start");
				}
				Thread.sleep(20);
			}
			game = GameCanvas.getInstance(true);
		}
		return game;
	}

	/**
	 * Starts the game if needed and brings it to the main menu: keys skip the splash, F1 leaves
	 * play, and any other screen is left as the game over does.
	 */
	static void menu() throws Exception {
		start();
		call("showNotify");
		if (num("screenState") == 15) {
			tap(RIGHT);
			tap(RIGHT);
		} else if (num("screenState") == 1) {
			tap(SOFT1);
		} else if (num("screenState") != 11) {
			set("screenState", 11);
		}
		waitFor("the main menu", new Check() {
			public boolean ok() throws Exception {
				return num("screenState") == 11;
			}
		});
	}

	/** From the menu, as it stands after a game over, starts a new game and waits for play. */
	static void newGame() throws Exception {
		menu();
		set("menuIndex", 0);
		set("cursorPos", 166);
		tap(FIRE);
		waitState(1);
	}

	static void press(int key) {
		game.keyPressed(key);
	}

	static void release(int key) {
		game.keyReleased(key);
	}

	/** Holds the key for two ticks of the game loop. */
	static void tap(int key) throws Exception {
		press(key);
		Thread.sleep(200);
		release(key);
		Thread.sleep(50);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		waitFor(what, check, 60000);
	}

	static void waitFor(String what, Check check, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	static void waitState(final int state) throws Exception {
		waitFor("screenState " + state, new Check() {
			public boolean ok() throws Exception {
				return num("screenState") == state;
			}
		});
	}

	/** Lets the loop run the given number of ticks. */
	static void ticks(int count) throws Exception {
		final int until = num("frameCount") + count;
		waitFor(count + " ticks", new Check() {
			public boolean ok() throws Exception {
				return num("frameCount") >= until;
			}
		});
	}

	static Field field(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String name) throws Exception {
		return field(name).get(game);
	}

	static int num(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}

	static boolean flag(String name) throws Exception {
		return ((Boolean) get(name)).booleanValue();
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(game, value);
	}

	static int count(String flags) throws Exception {
		int n = 0;
		for (boolean b : (boolean[]) get(flags)) {
			n += b ? 1 : 0;
		}
		return n;
	}

	static TileMap map() throws Exception {
		return (TileMap) get("map");
	}

	/** Calls a private method of GameCanvas; int and boolean arguments only. */
	static Object call(String name, Object... args) throws Exception {
		for (Method m : GameCanvas.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(game, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Pauses play as F2 does, so that the loop leaves the play state alone. */
	static void pause() throws Exception {
		tap(SOFT2);
		waitFor("the pause", new Check() {
			public boolean ok() throws Exception {
				return flag("paused");
			}
		});
	}

	/** Paints one frame of the canvas, as the phone would, into a 240x320 image. */
	static int[] paint() throws Exception {
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		call("paint", g);
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	/** Counts the pixels of the given colour (0xRRGGBB) in a rectangle of a painted frame. */
	static int pixels(int[] rgb, int color, int x, int y, int w, int h) {
		int n = 0;
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				n += (rgb[j * 240 + i] & 0xffffff) == color ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Walks right through the level until play ends; once the map has scrolled to its end, toward
	 * the door, which knocks from enemies may have carried the player past.
	 */
	static void walkToDoor() throws Exception {
		set("hitPoints", 10000);
		final int[] held = {0};
		try {
			waitFor("the end of the level", new Check() {
				public boolean ok() throws Exception {
					int want = map().offsetX > -1400 || num("playerX") + 20 < num("doorX") ? RIGHT : LEFT;
					if (want != held[0]) {
						if (held[0] != 0) {
							release(held[0]);
						}
						press(want);
						held[0] = want;
					}
					return num("screenState") != 1;
				}
			}, 120000);
		} finally {
			release(held[0]);
		}
	}
}
