import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The jobs of the game, played through MagicGirlMidlet in MicroEmulator by keys, then the rules
 * they rest on. Every test starts from the main menu.
 */
public class GameTest extends Phone {
	/** Text, drawn light on black, in a rectangle of a painted frame. */
	static int text(int x, int y, int w, int h) throws Exception {
		int[] rgb = paint();
		int n = 0;
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				n += (rgb[j * 240 + i] & 0x808080) != 0 ? 1 : 0;
			}
		}
		return n;
	}

	/** Text in the middle band, where the titles and the pause, game over and win lines stand. */
	static int middleText() throws Exception {
		return text(0, 140, 240, 40);
	}

	static void waitMode(final int mode) throws Exception {
		waitFor("gameMode " + mode, new Check() {
			public boolean ok() throws Exception {
				return num("gameMode") == mode;
			}
		});
	}

	/** Waits for the player to stand on the floor of row 13. */
	static void waitLanded() throws Exception {
		waitFor("the landing", new Check() {
			public boolean ok() throws Exception {
				return num("playerY") == 170;
			}
		});
	}

	// --- the jobs ---

	@Test
	public void menuMovesThroughItsEntriesAndSkipsTheSoundRowNotShown() throws Exception {
		menu();
		set("gameStarted", false); // no game running, as after a game over
		set("soundOn", true);
		set("menuIndex", 0);
		set("cursorPos", 166);
		int[] entries = {1, 2, 3, 5, 0};
		int[] rows = {153, 140, 127, 101, 166};
		for (int i = 0; i < entries.length; i++) {
			tap(RIGHT);
			assertEquals(entries[i], num("menuIndex"));
			assertEquals(rows[i], num("cursorPos"));
		}
		tap(LEFT); // wraps back to exit, the last entry without a running game
		assertEquals(5, num("menuIndex"));
		assertEquals(101, num("cursorPos"));
		tap(LEFT); // sound is on: its "off" row 114 is skipped
		assertEquals(3, num("menuIndex"));
		assertEquals(127, num("cursorPos"));

		set("gameStarted", true); // a game runs: the return entry at the top joins the menu
		set("menuIndex", 5);
		set("cursorPos", 101);
		tap(RIGHT);
		assertEquals(6, num("menuIndex"));
		assertEquals(88, num("cursorPos"));
		tap(RIGHT);
		assertEquals(0, num("menuIndex"));
		assertEquals(166, num("cursorPos"));
		tap(SOFT1); // F1 chooses like Enter: a new game
		waitState(10);
	}

	@Test
	public void newGameShowsTheLoadingBarAndTheLevelTitleThenPlay() throws Exception {
		menu();
		set("menuIndex", 0);
		set("cursorPos", 166);
		tap(FIRE);
		assertEquals(10, num("screenState"));
		assertTrue(pixels(paint(), 0x00c8ff, 70, 220, 100, 15) > 0);
		waitState(14);
		assertTrue(middleText() > 0);
		waitState(1);
		assertEquals(1, num("chapter"));
		assertEquals(1, num("level"));
		assertEquals(3, num("continues"));
		assertEquals(6, num("hitPoints"));
	}

	@Test
	public void helpOpensTheKeysOrTheStoryAndF2GoesBack() throws Exception {
		menu();
		set("menuIndex", 0);
		set("cursorPos", 166);
		tap(RIGHT);
		tap(FIRE);
		assertEquals(13, num("screenState"));
		assertEquals(3, num("helpPage"));
		tap(DOWN);
		assertEquals(4, num("helpPage"));
		tap(UP);
		assertEquals(3, num("helpPage"));
		tap(FIRE);
		assertEquals(1, num("helpPage")); // the key help
		assertTrue(text(0, 40, 240, 240) > 500);
		tap(SOFT2);
		assertEquals(4, num("helpPage"));
		tap(FIRE);
		assertEquals(2, num("helpPage")); // the story
		tap(DOWN); // ignored on the story page
		assertEquals(2, num("helpPage"));
		tap(SOFT2);
		tap(SOFT2);
		assertEquals(11, num("screenState"));
	}

	@Test
	public void aboutShowsTheContactAndF2GoesBack() throws Exception {
		menu();
		set("menuIndex", 1);
		set("cursorPos", 153);
		tap(RIGHT);
		tap(FIRE);
		assertEquals(12, num("screenState"));
		assertTrue(text(0, 20, 240, 130) > 200);
		tap(FIRE); // only F2 leaves
		assertEquals(12, num("screenState"));
		tap(SOFT2);
		assertEquals(11, num("screenState"));
	}

	@Test
	public void soundEntryStopsAndStartsTheMusic() throws Exception {
		menu();
		set("soundOn", true);
		set("menuIndex", 3);
		set("cursorPos", 127);
		waitFor("the music", new Check() {
			public boolean ok() {
				return GameCanvas.musicOn;
			}
		});
		tap(FIRE);
		assertFalse(GameCanvas.soundOn);
		assertEquals(4, num("menuIndex"));
		waitFor("the music to stop", new Check() {
			public boolean ok() {
				return !GameCanvas.musicOn;
			}
		});
		tap(FIRE);
		assertTrue(GameCanvas.soundOn);
		waitFor("the music to start", new Check() {
			public boolean ok() {
				return GameCanvas.musicOn;
			}
		});
	}

	@Test
	public void menuReturnsToTheRunningGame() throws Exception {
		newGame();
		press(RIGHT);
		waitFor("a scroll", new Check() {
			public boolean ok() throws Exception {
				return map().offsetX < -20;
			}
		});
		release(RIGHT);
		tap(SOFT1);
		waitState(11);
		int offsetX = map().offsetX;
		tap(LEFT); // the return entry, shown while a game runs
		assertEquals(6, num("menuIndex"));
		tap(FIRE);
		assertEquals(1, num("screenState"));
		assertEquals(offsetX, map().offsetX);
	}

	@Test
	public void playerWalksScrollsAndJumps() throws Exception {
		newGame();
		waitLanded();
		tap(54); // 6 walks right
		assertTrue(num("playerX") > 10);
		press(RIGHT);
		waitFor("the map to scroll", new Check() {
			public boolean ok() throws Exception {
				return map().offsetX < -40;
			}
		});
		release(RIGHT);
		int x = num("playerX");
		tap(52); // 4 walks left
		assertTrue(num("playerX") < x);
		tap(UP);
		waitFor("the jump", new Check() {
			public boolean ok() throws Exception {
				return num("playerY") < 140;
			}
		});
		waitLanded();
		tap(49); // 1 jumps to the left
		assertTrue(flag("facingLeft"));
		assertTrue(num("playerY") < 170);
		tap(51); // 3 jumps to the right
		assertFalse(flag("facingLeft"));
	}

	@Test
	public void attackKillsAnEnemyThatDropsAGemWithThePooEffect() throws Exception {
		newGame();
		press(RIGHT); // away from the attack box's resting place at the left edge
		waitFor("a few steps", new Check() {
			public boolean ok() throws Exception {
				return num("playerX") >= 30;
			}
		});
		release(RIGHT);
		int gems = count("gemActive");
		final int slot = count("npcAlive");
		call("addNpc", 4, num("playerX") + 30, num("playerY"), 0, 4, 2);
		assertTrue(((boolean[]) get("npcAlive"))[slot]);
		tap(FIRE);
		waitFor("the enemy to die", new Check() {
			public boolean ok() throws Exception {
				return !((boolean[]) get("npcAlive"))[slot];
			}
		});
		assertTrue(flag("pooShown") || count("pooActive") > 0);
		assertEquals(gems + 1, count("gemActive"));
	}

	/**
	 * Presses 9 until the chosen magic's gem is spent, three times at most: the loop and the
	 * paint both read the key, and now and then the paint takes it first.
	 */
	static void cast(String gems) throws Exception {
		for (int i = 0; i < 3 && num(gems) > 0; i++) {
			tap(57);
		}
		assertEquals(0, num(gems));
	}

	@Test
	public void magicIsPickedAndCastForGemsAndEnergyAndTheThirdHeals() throws Exception {
		newGame();
		set("gem1Count", 1);
		set("gem3Count", 1);
		set("hitPoints", 5);
		set("gemChoice", 3); // none chosen, as in a new game
		tap(DOWN);
		assertEquals(0, num("gemChoice"));
		cast("gem1Count");
		assertTrue(num("energy") <= 33);
		tap(56); // 8 picks too
		tap(DOWN);
		assertEquals(2, num("gemChoice"));
		cast("gem3Count");
		assertEquals(6, num("hitPoints"));
	}

	@Test
	public void gemsFallAndArePickedUp() throws Exception {
		newGame();
		waitLanded();
		call("addGem", 2, num("playerX") + 15, num("playerY") - 40);
		waitFor("the gem to be picked up", new Check() {
			public boolean ok() throws Exception {
				return num("gem2Count") == 1;
			}
		});
		assertEquals(0, count("gemActive"));
	}

	@Test
	public void enemiesOfAllNineKindsAppearMoveShootAndHurt() throws Exception {
		newGame();
		set("hitPoints", 10000);
		final int[] firstX = {-1};
		waitFor("the first enemy", new Check() {
			public boolean ok() throws Exception {
				firstX[0] = ((int[]) get("npcX"))[0];
				return count("npcAlive") > 0;
			}
		});
		waitFor("the first enemy to walk while the map stands", new Check() {
			public boolean ok() throws Exception {
				// farther than the 2 px to and fro of its fall
				return Math.abs(((int[]) get("npcX"))[0] - firstX[0]) > 4;
			}
		}, 3000);
		final Set<Integer> kinds = new HashSet<Integer>();
		final boolean[] shot = {false};
		press(RIGHT);
		try {
			waitFor("all nine kinds", new Check() {
				public boolean ok() throws Exception {
					boolean[] alive = (boolean[]) get("npcAlive");
					int[] type = (int[]) get("npcType");
					for (int i = 0; i < 30; i++) {
						if (alive[i]) {
							kinds.add(type[i]);
						}
					}
					shot[0] |= count("shotActive") > 0;
					return kinds.size() == 9 && shot[0];
				}
			});
			waitFor("a hit", new Check() {
				public boolean ok() throws Exception {
					return num("hitPoints") < 10000;
				}
			});
		} finally {
			release(RIGHT);
		}
	}

	@Test
	public void pauseFreezesPlayAndF2GoesOn() throws Exception {
		newGame();
		pause();
		int y = num("playerY");
		ticks(5);
		assertEquals(y, num("playerY"));
		assertTrue(middleText() > 0);
		tap(SOFT2);
		assertFalse(flag("paused"));
		ticks(5);
		assertTrue(num("playerY") != y);
	}

	@Test
	public void doorClearsTheLevelAndLoadsTheNext() throws Exception {
		newGame();
		walkToDoor();
		assertEquals(14, num("screenState"));
		assertEquals(2, num("level"));
		assertEquals(0, map().offsetX);
		assertTrue(middleText() > 0);
		waitState(1);
		waitFor("the new map's first enemy", new Check() {
			public boolean ok() throws Exception {
				return count("npcAlive") > 0;
			}
		});
	}

	/** Leaves the fields as walking to the level's end would: the map scrolled out, the player at the door. */
	static void reachDoor(final int level) throws Exception {
		waitState(1);
		set("level", level);
		map().offsetX = -1400;
		set("playerX", 140);
		waitState(14);
	}

	/** Jumps and attacks under the boss until the fight ends. */
	static void fight() throws Exception {
		waitState(1);
		set("hitPoints", 10000);
		((int[]) get("bossHealth"))[0] = 1; // the last hit point
		int held = 0;
		try {
			for (int t = 0; num("screenState") == 1; t++) {
				int x = ((int[]) get("bossX"))[0] + 10 - num("playerX");
				int want = x > 8 ? RIGHT : x < -8 ? LEFT : 0;
				if (want != held) {
					if (held != 0) {
						release(held);
					}
					if (want != 0) {
						press(want);
					}
					held = want;
				}
				tap(t % 2 == 0 ? UP : FIRE);
				assertTrue("the boss was not beaten", t < 600);
			}
		} finally {
			if (held != 0) {
				release(held);
			}
		}
	}

	@Test
	public void bossFollowsTheThirdLevelAndBeatingItStartsTheNextChapter() throws Exception {
		newGame();
		reachDoor(3);
		assertTrue(flag("bossIntro"));
		assertTrue(middleText() > 0); // BOSS
		assertEquals(15, map().columns);
		assertEquals(1, ((int[]) get("bossType"))[0]);
		waitMode(2); // the boss fight
		assertTrue(pixels(paint(), 0xff0000, 180, 8, 60, 13) > 0); // the boss's health bar
		fight();
		assertTrue(num("explosionFrame") == 0);
		assertEquals(4, num("screenState"));
		assertTrue(middleText() > 0);
		waitState(14);
		assertEquals(2, num("chapter"));
		assertEquals(1, num("level"));
		waitMode(1);
	}

	@Test
	public void deathSpendsAContinueAndWithNoneLeftTheGameIsOver() throws Exception {
		newGame();
		set("hitPoints", 0);
		waitFor("the dying", new Check() {
			public boolean ok() throws Exception {
				return flag("dying");
			}
		});
		waitFor("the respawn", new Check() {
			public boolean ok() throws Exception {
				return !flag("dying");
			}
		});
		assertEquals(2, num("continues"));
		assertEquals(6, num("hitPoints"));
		set("continues", 0);
		set("hitPoints", 0);
		waitState(3);
		assertTrue(middleText() > 0);
		waitState(11);
		assertFalse(flag("gameStarted"));
	}

	@Test
	public void fallingIntoTheGapCostsAContinue() throws Exception {
		newGame();
		pause();
		set("level", 2); // as the door of level 1 leaves it: level 2 has the gap
		call("loadMap");
		set("hitPoints", 10000);
		tap(SOFT2);
		press(RIGHT);
		try {
			waitFor("the fall", new Check() {
				public boolean ok() throws Exception {
					return num("continues") == 2;
				}
			});
		} finally {
			release(RIGHT);
		}
		assertEquals(0, map().offsetX);
		assertEquals(10, num("playerX"));
		assertEquals(6, num("hitPoints"));
	}

	@Test
	public void beatingTheThirdBossShowsTheWinScreenAndF1GoesToTheMenu() throws Exception {
		newGame();
		set("chapter", 3); // as the second boss's stage-cleared screen leaves them
		set("bossNumber", 3);
		reachDoor(3);
		assertEquals(3, ((int[]) get("bossType"))[0]);
		fight();
		assertEquals(2, num("screenState"));
		assertTrue(middleText() > 0);
		tap(SOFT1);
		waitState(11);
	}

	@Test
	public void hiddenByThePhoneTheMusicStopsAndKeysClear() throws Exception {
		newGame();
		waitFor("the music", new Check() {
			public boolean ok() {
				return GameCanvas.musicOn;
			}
		});
		press(RIGHT);
		MagicGirlMidlet.display.setCurrent(new Form("call"));
		try {
			waitFor("the hide to stop the music", new Check() {
				public boolean ok() throws Exception {
					return flag("paused") && !GameCanvas.musicOn;
				}
			});
			assertFalse(flag("rightPressed"));
		} finally {
			release(RIGHT);
			MagicGirlMidlet.display.setCurrent(game);
		}
		waitFor("the show to resume the music", new Check() {
			public boolean ok() throws Exception {
				return !flag("paused") && GameCanvas.musicOn;
			}
		});
	}

	static Image solid(int color, int w, int h) {
		Image image = Image.createImage(w, h);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		return image;
	}

	@Test
	public void statusBarShowsContinuesGemsMagicEnergyAndHitPoints() throws Exception {
		newGame();
		pause();
		Image digits = Image.createImage(70, 10);
		Graphics d = digits.getGraphics();
		for (int i = 0; i < 10; i++) {
			d.setColor(i * 20, 0, 0);
			d.fillRect(i * 7, 0, 7, 10);
		}
		set("scoreDigitsImage", digits);
		set("bloodFullImage", solid(0x00ff00, 5, 11));
		set("planeImage1", solid(0x0000ff, 37, 6));
		set("gemSelectImage", solid(0xffff00, 48, 13));
		set("continues", 3);
		set("gem1Count", 47);
		set("gemChoice", 1);
		set("energy", 20);
		set("hitPoints", 4);
		Image image = Image.createImage(240, 320);
		call("drawStatusBar", image.getGraphics());
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		assertEquals(3 * 20 << 16, rgb[13 * 240 + 41] & 0xffffff);
		assertEquals(4 * 20 << 16, rgb[282 * 240 + 75] & 0xffffff);
		assertEquals(7 * 20 << 16, rgb[282 * 240 + 82] & 0xffffff);
		assertEquals(48, pixels(rgb, 0xffff00, 0, 294, 240, 1));
		assertEquals(20, pixels(rgb, 0x0000ff, 0, 298, 240, 1));
		assertEquals(20, pixels(rgb, 0x00ff00, 0, 290, 240, 1));
	}

	// --- the rules the jobs rest on ---

	@Test
	public void tileTestsBlockOnPositiveTilesInsideTheMap() throws Exception {
		newGame();
		pause();
		map().offsetX = 0;
		// the floor is row 13 (y 208); isBlocked probes the box's bottom edge
		assertEquals(Boolean.TRUE, call("isBlocked", 10, 208 - 44, 44, 44));
		assertEquals(Boolean.FALSE, call("isBlocked", 10, 207 - 44, 44, 44));
		// isBlockedAbove probes 12 px higher
		assertEquals(Boolean.TRUE, call("isBlockedAbove", 10, 220 - 44, 44, 44));
		assertEquals(Boolean.FALSE, call("isBlockedAbove", 10, 219 - 44, 44, 44));
		// in level 2 the gap in the floor, column 80, and columns past the map's end are open; a
		// box whose left probe (x + 22) stands on the floor beside the gap is blocked
		set("level", 2);
		call("loadMap");
		map().offsetX = -1200;
		assertEquals(Boolean.FALSE, call("isBlocked", 80 * 16 - 1200 - 22, 208 - 44, 44, 44));
		assertEquals(Boolean.TRUE, call("isBlocked", 81 * 16 - 1200 - 22, 208 - 44, 30, 44));
		assertEquals(Boolean.FALSE, call("isBlocked", 103 * 16 - 1200 - 22, 208 - 44, 44, 44));
	}

	@Test
	public void theSecondBossWalksToTheEndOfItsFloorAndTurns() throws Exception {
		newGame();
		set("chapter", 2); // as the first boss's stage-cleared screen leaves them
		set("bossNumber", 2);
		reachDoor(3);
		assertEquals(2, ((int[]) get("bossType"))[0]);
		waitMode(2);
		set("hitPoints", 10000);
		waitFor("the boss on the floor", new Check() {
			public boolean ok() throws Exception {
				return ((int[]) get("bossY"))[0] >= 151;
			}
		});
		pause();
		((int[]) get("bossX"))[0] = 170;
		set("boss2MovingLeft", false);
		set("boss2Turning", true); // walking right
		set("bossTimer", 0); // 20 ticks of walking before it fires
		tap(SOFT2);
		int max = 0;
		for (int t = 0; t < 18; t++) {
			ticks(1);
			max = Math.max(max, ((int[]) get("bossX"))[0]);
		}
		assertTrue(max >= 190 && max < 200); // the floor ends past x 192
		assertTrue(((int[]) get("bossX"))[0] < max - 8);
	}

	@Test
	public void poolsDropSpawnsOnceEverySlotIsTaken() throws Exception {
		newGame();
		pause();
		for (int i = 0; i < 31; i++) {
			call("addNpc", 1, 300, 0, 0, 0, 2);
			call("spawnBullet", 1, 300, 0, 0, 0);
		}
		for (int i = 0; i < 11; i++) {
			call("spawnShot", 1, 300, 0, 0, 0, true);
			call("addGem", 1, 300, 0);
			call("spawnPooShot", 1, 300, 0);
			call("addSpell", 1, 300, 0, 0, 0);
		}
		assertEquals(30, count("npcAlive"));
		assertEquals(30, count("bulletActive"));
		assertEquals(10, count("shotActive"));
		assertEquals(10, count("gemActive"));
		assertEquals(10, count("pooActive"));
		assertEquals(10, count("spellActive"));
	}

	@Test
	public void aHurtCostsOneHitPointAndEndsAfterTenFrames() throws Exception {
		newGame();
		set("playerHit", true);
		waitFor("the hurt to end", new Check() {
			public boolean ok() throws Exception {
				return !flag("playerHit");
			}
		});
		assertEquals(5, num("hitPoints"));
		assertEquals(0, num("hurtTimer"));
	}

	@Test
	public void eachChapterDoorAtTheThirdLevelBringsItsOwnBoss() throws Exception {
		newGame();
		pause();
		for (int chapter = 1; chapter <= 3; chapter++) {
			set("screenState", 1);
			set("gameMode", 1);
			set("chapter", chapter);
			set("bossNumber", chapter);
			set("level", 2);
			((boolean[]) get("bossActive"))[0] = false;
			for (int level = 2; level <= 3; level++) {
				set("doorX", num("playerX"));
				set("doorY", num("playerY"));
				assertFalse(flag("bossIntro"));
				call("checkGoal", chapter);
				assertEquals(level + 1, num("level")); // the door leads to the next level
			}
			assertEquals(4, num("level"));
			assertTrue(flag("bossIntro"));
			assertEquals(15, map().columns);
			assertEquals(chapter, ((int[]) get("bossType"))[0]);
			set("bossIntro", false);
		}
		set("screenState", 11);
	}

	@Test
	public void aBossIsRemovedAfterItsExplosionAndTheChapterSteps() throws Exception {
		newGame();
		pause();
		int[] done = {4, 4, 2};
		for (int chapter = 1; chapter <= 3; chapter++) {
			set("screenState", 1);
			set("level", 4);
			set("chapter", chapter);
			set("bossNumber", chapter);
			call("spawnBoss", chapter, 100, 0, 0, 0, 0);
			set("explosionFrame", 30);
			call("updateBosses");
			assertEquals(0, count("bossActive"));
			assertEquals(0, num("explosionFrame"));
			assertEquals(chapter + 1, num("chapter"));
			assertEquals(Math.min(chapter + 1, 3), num("bossNumber"));
			assertEquals(done[chapter - 1], num("screenState"));
			set("screenState", 1);
			// the next boss is not freed at its first update
			call("spawnBoss", chapter, 100, 0, 0, 0, 5);
			set("level", 1);
			call("updateBosses");
			assertEquals(1, count("bossActive"));
			((boolean[]) get("bossActive"))[0] = false;
		}
		set("screenState", 11);
	}
}
