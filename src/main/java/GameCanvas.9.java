import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	private static GameCanvas instance;

	private Font font;

	private boolean paused;
	private boolean gameOver;
	private boolean finished;
	private boolean jumping;
	private int screenWidth;
	private int screenHeight;
	private int stage2 = 1;
	private int stage = 1;
	private int barStyle = 1;
	public static int difficulty;
	public static boolean soundEnabled;

	private TileMap map;
	private int gemOffset = 0;
	private int fightFrame = 0;
	private int girlFrame = 0;
	private int frameRow = 0;

	private int playerX = 10;
	private int playerY = 90;
	private int blockX = 0, blockY = 200;

	private boolean[] gateOpened = new boolean[10];
	private int[] spellTypes = new int[10];
	private int[] spellX = new int[10];
	private int[] spellY = new int[10];
	private int[] spellSpeed = new int[10];
	private int[] spellPower = new int[10];

	private boolean facingFlag;
	private Image magicImage1;
	private Image heroImage;
	private int hitTick = 0;
	private boolean hitEffect;
	private boolean duck;
	private int bulletTimer = 0;
	private boolean playerHit;

	private Image gemImage2;
	private int gem1Count = 0;
	private int gem2Count = 0;
	private int gem3Count = 0;
	private int energy = 37;
	private Image bgImage;
	private int doorX = 0, doorY = 0;
	private boolean[] activeA = new boolean[10];
	private int[] gemTypes = new int[10];
	private int[] gemX = new int[10];
	private int[] gemY = new int[10];
	public Random random = new Random();
	private int dropKinds = 4;

	private boolean[] enemyAlive = new boolean[30];
	private int[] enemyX = new int[30];
	private int[] enemyY2 = new int[30];
	private boolean[] enemyHit = new boolean[30];
	private boolean bossActive;
	private boolean[] activeD = new boolean[10];
	private int[] enemyX2 = new int[10];
	private int[] enemyY = new int[10];
	private int[] enemyFlip = new int[10];
	private boolean flashing;
	private boolean[] activeE = new boolean[30];
	private int[] bulletType = new int[30];
	private int[] bulletX = new int[30];
	private int[] bulletY = new int[30];
	private int[] bulletDx = new int[30];
	private int[] bulletDy = new int[30];

	// Moves active bullets, removes those off screen and checks hits on the player and the block.
	private void updateBullets() {
		for (int i = 0; i < 30; i++) {
			if (activeE[i]) {
				switch (bulletType[i]) {
				case 1:
					bulletX[i] += bulletDx[i];
					bulletY[i] += bulletDy[i];
					// A bullet that leaves the screen is switched off, but its hit tests below
					// still run at this position for this tick.
					if (bulletX[i] > screenWidth || bulletX[i] < 0
							|| bulletY[i] > screenHeight || bulletY[i] < 0) {
						if (activeE[i])
							activeE[i] = false;
					}
					// The player's hit box is the 20 by 20 square from (playerX+10, playerY+10). A
					// type 1 bullet's box is 10 wide, starting 10 right of bulletX, and 18 tall.
					if (playerX + 30 > bulletX[i] + 10
							&& playerX + 10 < bulletX[i] + 10 + 10
							&& playerY + 30 > bulletY[i]
							&& playerY + 10 < bulletY[i] + 10 + 8) {
						if (activeE[i])
							activeE[i] = false;
						duck = true;
						playerHit = true;
					} else {
						duck = false;
					}
					// After a hit the slot is already inactive, so duck ends false here and only
					// playerHit carries the hit on. duck is rewritten for each active bullet, so
					// it keeps the result of the last one checked.
					if (!activeE[i])
						duck = false;
					// The 44 by 44 block stops only type 1 bullets.
					if (blockX + 44 > bulletX[i] && blockX < bulletX[i] + 10
							&& blockY + 44 > bulletY[i]
							&& blockY < bulletY[i] + 10 + 8) {
						activeE[i] = false;
					}
					break;

				case 2:
					// Type 2 bullets move against their dx and dy, and type 1 bullets move with
					// them.
					bulletX[i] -= bulletDx[i];
					bulletY[i] -= bulletDy[i];
					if (bulletX[i] > screenWidth || bulletX[i] < 0
							|| bulletY[i] > screenHeight || bulletY[i] < 0) {
						if (activeE[i])
							activeE[i] = false;
					}
					if (playerX + 30 > bulletX[i]
							&& playerX + 10 < bulletX[i] + 16
							&& playerY + 30 > bulletY[i]
							&& playerY + 10 < bulletY[i] + 16) {
						if (activeE[i])
							activeE[i] = false;
						duck = true;
						playerHit = true;
					} else {
						duck = false;
					}
					if (!activeE[i])
						duck = false;

					break;
				}

			}
		}
	}

	// Draws the health bar of each active enemy in the top right corner.
	private void drawHealthBars(Graphics g) {
		for (int i = 0; i < 10; i++) {
			if (activeD[i]) {
				// The clip keeps every bar inside the band from y 8 to 21. All active enemies draw
				// at the same place, so the last one drawn shows on top.
				g.setClip(0, 8, screenWidth, 13);

				switch (barStyle) {
				case 1:
					g.setColor(255, 255, 0);
					g.drawRect(screenWidth - 53, 8 + 1, 51, 8 + 1);
					g.setColor(255, 0, 0);
					// The fill starts 1 px inside the outline and is 10 px per unit of enemyFlip,
					// so 5 units fill the 50 px inside the style 1 bar.
					g.fillRect(screenWidth - 52, 8 + 2, enemyFlip[i] * 10, 8);
					break;
				case 2:
					g.setColor(255, 255, 0);
					g.drawRect(screenWidth - 103, 8 + 1, 101, 8 + 1);
					g.setColor(255, 0, 0);
					g.fillRect(screenWidth - 102, 8 + 2, enemyFlip[i] * 10, 8);
					break;
				case 3:
					g.setColor(255, 255, 0);
					g.drawRect(screenWidth - 123, 8 + 1, 121, 8 + 1);
					g.setColor(255, 0, 0);
					g.fillRect(screenWidth - 122, 8 + 2, enemyFlip[i] * 10, 8);
					break;
				}
			}
		}
	}

	private Image[] explosionImages = new Image[7];
	private boolean enemyDead;
	private int explosionFrame = 0;

	// Plays the seven-frame explosion over each active enemy, then clears the flag.
	private void drawExplosion(Graphics g) {
		if (enemyDead) {
			for (int i = 0; i < 7; i++) {
				try {
					// A failed load leaves the slot null, so it is tried again on the next call.
					if (explosionImages[i] == null) {
						explosionImages[i] = Image.createImage("/bd" + i
								+ ".png");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// explosionFrame stops at 30 and is not reset in this method. Each image shows for
			// four ticks; the first tick drawn is 1 because the counter rises before the test.
			if (explosionFrame < 30) {
				explosionFrame = explosionFrame + 1;
			}
			for (int i = 0; i < 10; i++) {
				if (activeD[i]) {
					if (explosionFrame <= 4) {
						g.setClip(enemyX2[i] + 15, enemyY[i] + 15, 28, 18);
						g.drawImage(explosionImages[0], enemyX2[i] + 15, enemyY[i]
								+ 15, 0);
					} else if (explosionFrame > 4 && explosionFrame < 8) {
						g.setClip(enemyX2[i] + 20, enemyY[i] + 20, 42, 28);
						g.drawImage(explosionImages[1], enemyX2[i] + 20, enemyY[i]
								+ 20, 0);
					} else if (explosionFrame >= 8 && explosionFrame < 12) {
						g.setClip(enemyX2[i] + 30, enemyY[i] + 20, 32, 19);
						g.drawImage(explosionImages[2], enemyX2[i] + 30, enemyY[i]
								+ 20, 0);
					} else if (explosionFrame >= 12 && explosionFrame < 16) {
						g.setClip(enemyX2[i] + 20, enemyY[i] + 30, 32, 27);
						g.drawImage(explosionImages[3], enemyX2[i] + 20, enemyY[i]
								+ 30, 0);
					} else if (explosionFrame >= 16 && explosionFrame < 20) {
						g.setClip(enemyX2[i] + 15, enemyY[i] + 40, 33, 30);
						g.drawImage(explosionImages[4], enemyX2[i] + 15, enemyY[i]
								+ 40, 0);
					} else if (explosionFrame >= 20 && explosionFrame < 24) {
						g.setClip(enemyX2[i], enemyY[i] + 40, 32, 24);
						g.drawImage(explosionImages[5], enemyX2[i], enemyY[i]
								+ 40, 0);
					} else if (explosionFrame >= 24 && explosionFrame < 28) {
						g.setClip(enemyX2[i] + 10, enemyY[i] + 25, 32, 24);
						g.drawImage(explosionImages[6], enemyX2[i] + 10, enemyY[i]
								+ 25, 0);
					} else {
						enemyDead = false;
					}
				}
			}
		}
	}

	// Puts a new spell into the first free slot.
	private void addSpell(int type, int x, int y, int speed, int power) {
		// With all ten slots busy the spell is dropped silently.
		for (int i = 0; i < 10; i++) {
			if (!gateOpened[i]) {
				gateOpened[i] = true;
				spellTypes[i] = type;
				spellX[i] = x;
				spellY[i] = y;
				spellSpeed[i] = speed;
				spellPower[i] = power;
				break;
			}
		}
	}

	private void drawSpells(Graphics g) {
		for (int i = 0; i < 10; i++) {
			if (gateOpened[i]) {
				switch (spellTypes[i]) {
				case 1:
					try {
						if (magicImage1 == null) {
							magicImage1 = Image.createImage("/magic01.png");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// When hitTick is exactly 2, 4 or 8, or is 10 or more, no branch runs and
					// fightFrame keeps its last value.
					if (hitTick < 2) {
						setFightFrame(0, 4);
					} else if (hitTick > 2 && hitTick < 4) {
						setFightFrame(1, 4);
					} else if (hitTick > 4 && hitTick < 8) {
						setFightFrame(2, 4);
					} else if (hitTick > 8 && hitTick < 10) {
						setFightFrame(3, 4);
					}
					g.setClip(spellX[i], spellY[i], 18, 46);
					// The sheet holds 18 px frames side by side. Shifting it left by fightFrame
					// frames and clipping to one frame shows a single column.
					g.drawImage(magicImage1, -fightFrame * 18 + spellX[i],
							spellY[i] + 0, 0);
					break;

				case 2:
					try {
						if (heroImage == null) {
							heroImage = Image.createImage("/magic02.png");
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					int column[] = { 0, 1 };
					animateGirl(column, heroImage);

					g.setClip(spellX[i], spellY[i], 21, 23);
					g.drawImage(heroImage, -girlFrame * 21 + spellX[i],
							spellY[i] + 0, 0);
					break;
				default:
					break;
				}

			}
		}
	}

	// Moves spells and checks their hits on small enemies (which drop gems) and on bosses.
	private void updateSpells() {
		for (int i = 0; i < 10; i++) {
			if (gateOpened[i]) {
				// Past tick 8 every spell is switched off, but this tick still moves it and tests
				// its hits.
				if (hitTick > 8) {
					gateOpened[i] = false;
				}

				switch (spellTypes[i]) {
				case 1:
					// The direction is read from facingFlag on every tick, so all spells in flight
					// reverse when it changes.
					if (facingFlag) {
						spellX[i] -= spellSpeed[i];
					} else {
						spellX[i] += spellSpeed[i];
					}
					// The loop does not stop after a hit, so one spell can clear several
					// overlapping small enemies in the same tick.
					for (int j = 0; j < 30; j++) {
						if (enemyAlive[j]
								&& spellX[i] + 10 > enemyX[j]
								&& spellX[i] + 5 < enemyX[j] + 28
								&& spellY[i] + 40 > enemyY2[j]
								&& spellY[i] + 5 < enemyY2[j] + 28) {
							bossActive = true;
							spawnPooShot(1, enemyX[j], enemyY2[j]);
							// nextInt() can be negative and % keeps the sign, so abs is needed: -7
							// % 4 gives -3, which becomes 3. Types come out 0 to 3, and a type 0
							// gem matches no case in drawGems or updateGems, so it falls unseen
							// until it passes y 200.
							addGem(Math.abs(random.nextInt() % dropKinds),
									enemyX[j], enemyY2[j]);
							gateOpened[i] = false;
							enemyAlive[j] = false;
							hitTick = 0;
						}
					}

					for (int k = 0; k < 10; k++) {
						if ((activeD[k])
								&& spellX[i] + 10 > enemyX2[k]
								&& spellX[i] + 5 < enemyX2[k] + 50
								&& spellY[i] + 40 > enemyY[k]
								&& spellY[i] + 5 < enemyY[k] + 50) {
							gateOpened[i] = false;
							flashing = true;
						}
					}
					break;
				case 2:
					if (facingFlag) {
						spellX[i] -= spellSpeed[i];
					} else {
						spellX[i] += spellSpeed[i];
					}
					for (int j = 0; j < 30; j++) {
						if (enemyAlive[j]
								&& spellX[i] + 10 > enemyX[j]
								&& spellX[i] + 5 < enemyX[j] + 28
								&& spellY[i] + 40 > enemyY2[j]
								&& spellY[i] + 5 < enemyY2[j] + 28) {
							bossActive = true;
							spawnPooShot(1, enemyX[j], enemyY2[j]);
							addGem(Math.abs(random.nextInt() % dropKinds),
									enemyX[j], enemyY2[j]);
							gateOpened[i] = false;
							enemyAlive[j] = false;
							hitTick = 0;
						}
					}

					for (int k = 0; k < 10; k++) {
						if ((activeD[k])
								&& spellX[i] + 10 > enemyX2[k]
								&& spellX[i] + 5 < enemyX2[k] + 50
								&& spellY[i] + 40 > enemyY[k]
								&& spellY[i] + 5 < enemyY[k] + 50) {
							gateOpened[i] = false;
							flashing = true;
						}
					}
					break;
				}
			}
		}
	}

	// Puts a new gem into the first free slot.
	private void addGem(int type, int x, int y) {
		// With all ten slots busy the gem is dropped silently.
		for (int i = 0; i < 10; i++) {
			if (!activeA[i]) {
				activeA[i] = true;
				gemTypes[i] = type;
				gemX[i] = x;
				gemY[i] = y;
				break;
			}
		}
	}

	private void drawGems(Graphics g) {
		try {
			if (gemImage2 == null) {
				gemImage2 = Image.createImage("/gem.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < 10; i++) {
			if (activeA[i]) {
				switch (gemTypes[i]) {
				case 1:
					setHitFrame(1, 3);
					g.setClip(gemX[i], gemY[i], 13, 13);
					g.drawImage(gemImage2, -gemOffset * 13 + gemX[i], -frameRow
							* 13 + gemY[i], 0);
					break;
				case 2:
					setHitFrame(4, 3);
					g.setClip(gemX[i], gemY[i], 13, 13);
					g.drawImage(gemImage2, -gemOffset * 13 + gemX[i], -frameRow
							* 13 + gemY[i], 0);
					break;
				case 3:
					setHitFrame(7, 3);
					g.setClip(gemX[i], gemY[i], 13, 13);
					g.drawImage(gemImage2, -gemOffset * 13 + gemX[i], -frameRow
							* 13 + gemY[i], 0);
					break;
				}
			}
		}
	}

	// Lets gems fall until blocked and collects those the player touches.
	private void updateGems() {
		for (int i = 0; i < 10; i++) {
			if (activeA[i]) {
				gemY[i] += 5;
				// If the gem's new position is blocked, the 5 px fall is undone and the gem rests
				// there.
				if (isBlockedAbove(gemX[i] + 16, gemY[i] + 6, 22, 13)) {
					gemY[i] -= 5;
				}
				if (playerX + 30 > gemX[i] && playerX + 10 < gemX[i] + 10 + 1
						&& playerY + 40 > gemY[i] && playerY + 5 < gemY[i] + 11) {
					switch (gemTypes[i]) {
					case 1:
						++gem1Count;
						// The check comes before the add, so energy can exceed 37: 36 plus 4 gives
						// 40.
						if (energy < 37)
							energy = energy + 4;
						break;
					case 2:
						++gem2Count;
						if (energy < 37)
							energy = energy + 4;
						break;

					case 3:
						++gem3Count;
						if (energy < 37)
							energy = energy + 4;
						break;
					}
					activeA[i] = false;
				}
				if (gemY[i] > 200) {
					activeA[i] = false;
				}
			}
		}
	}

	// Places the exit door relative to the map scroll offset for the current level.
	private void drawDoor(Graphics g) {
		try {
			if (bgImage == null) {
				bgImage = Image.createImage("/door.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// For other values of stage2 or stage the door keeps its previous position.
		switch (stage2) {
		case 1:
			doorX = map.offsetX + 1550;
			// 112 - 35 is 77, so the door sits at offsetY + 187.
			doorY = map.offsetY + 110 + 112 - 35;
			break;
		case 2:
			doorX = map.offsetX + 1555;
			doorY = map.offsetY + 110 + 112 - 35;
			break;
		case 3:
			if (stage == 1) {
				doorX = map.offsetX + 1550;
				doorY = map.offsetY + 78 + 112 - 35;
			} else if (stage == 2) {
				doorX = map.offsetX + 1520;
				doorY = map.offsetY + 110 + 112 - 35;
			} else if (stage == 3) {
				doorX = map.offsetX + 1530;
				doorY = map.offsetY + 120 + 112 - 35;
			}
		default:
			break;
		}
		g.setClip(doorX, doorY, 21, 40);
		g.drawImage(bgImage, doorX, doorY, 0);
	}
}
