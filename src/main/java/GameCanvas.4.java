import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas holding all game state. Map tiles are 16 px square, and player frames are 44 px wide.
 */
public class GameCanvas extends Canvas implements Runnable {

	private static GameCanvas instance;

	private int frameCount = 0;

	private int screenState;

	private Image backdrop;
	private Font font;

	private boolean paused;
	private boolean upPressed;
	private boolean paused2;
	private boolean jumpPressed;
	private boolean finished;
	private boolean moveRight;
	private boolean attackPressed;
	private boolean downPressed;

	private int screenWidth;
	private int screenHeight;

	private int frame = 0;
	private int levelNumber = 1;
	private int worldNumber = 1;
	private int randomSeed = 1;
	private int spawnSeed = 0;
	public static int difficulty;

	private boolean flipPending;

	public static boolean soundEnabled;

	private Image buttonImage;

	private TileMap map;
	private Image bulletImage2;

	private int continues = 10000000;

	private int gemOffset = 0;
	private int fightFrame = 0;
	private int girlFrame = 0;

	private int bossFrame = 0;

	private int bulletFrame2 = 0;
	private int pooFrame = 0;
	private int enemyFrame = 0;
	private int bulletFrame = 0;
	private int counter = 0;

	private int frameRow = 0;

	private Image girlImage;
	private Image girl2Image;
	private int playerX = 10, playerY = 90;

	private boolean facingLeft;
	private boolean dieFlag;
	private boolean onGround;
	private boolean landed;

	private int jumpTicks = 0;

	private Image[] fightImages = new Image[4];
	private int blockX = 0, blockY = 200;

	private boolean bossActive2;

	private int comboCount = 0;

	private boolean[] gateOpened = new boolean[10];

	private boolean facingFlag;

	private int hitTick = 0;
	private boolean hitEffect;

	private boolean duck;

	private boolean dying;
	private int dyingTicks = 0;
	private boolean playerHit;

	private int hurtTimer = 0;
	private int gem1Count = 0, gem2Count = 0, gem3Count = 0;

	private int hitPoints = 10000;
	private int energy = 37;
	private int gemChoice = 3;

	private boolean[] activeA = new boolean[10];
	private int[] gemX = new int[10];

	private boolean[] enemyAlive = new boolean[30];
	private int[] enemyX = new int[30];

	private boolean[] activeB = new boolean[10];
	private int[] pooX = new int[10];

	private boolean bossActive;
	private int bonusTicks = 0;

	private boolean[] activeC = new boolean[10];
	private int[] npcX = new int[10];

	private int gameMode;
	private boolean gameOver;
	private boolean[] activeD = new boolean[10];
	private int bossTimer = 0;
	private boolean bonusActive;
	private boolean[] activeE = new boolean[30];

	public int score = 0;
	public int bonus = 0;

	public byte playIndexA = 0, playIndexB = 0, playIndexC = 0, playIndexD = 0, playIndexE = 0, playIndexF = 0;

	private void drawMap(Graphics g) {
		// Covers the tiles visible on screen, plus one extra row and column for partly shown
		// tiles. Cells outside the map are skipped.
		for (int row = -this.map.offsetY / 16; row < -this.map.offsetY / 16 + this.screenHeight / 16 + 1; ++row) {
			for (int column = -this.map.offsetX / 16; column < -this.map.offsetX / 16 + this.screenWidth / 16 + 1; ++column) {
				if (column >= 0 && column < this.map.columns && row >= 0 && row < this.map.rows) {
					this.drawTile(g, column, row);
				}
			}
		}

	}

	private void drawTile(Graphics g, int column, int row) {
		try {
			// The sheet is loaded once on first use; if loading fails it stays null and is tried
			// again on the next tile.
			if (this.buttonImage == null) {
				this.buttonImage = Image.createImage("/mapall.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The clip limits drawing to this one 16 x 16 cell, so only the chosen tile of the sheet
		// shows through.
		g.setClip(16 * column + this.map.offsetX, 16 * row + this.map.offsetY, 16, 16);
		if (column >= 0 && column < this.map.columns && row >= 0 && row < this.map.rows) {
			// The tile sheet is 9 tiles wide; a negative tile value uses the same picture as its positive one.
			if (this.map.tiles[column][row] > 0) {
				// Example: tile value 12 gives sheet column (12 - 1) % 9 = 2 and row (12 - 1) / 9
				// = 1, so the sheet is drawn 32 px left and 16 px up and the clip shows only that
				// tile. A value of 0 draws nothing.
				g.drawImage(
						this.buttonImage,
						16 * column - (this.map.tiles[column][row] - 1) % 9 * 16 + this.map.offsetX,
						16 * row - (this.map.tiles[column][row] - 1) / 9 * 16 + this.map.offsetY, 0);
			} else if (this.map.tiles[column][row] < 0) {
				g.drawImage(
						this.buttonImage,
						16 * column - (-this.map.tiles[column][row] - 1) % 9 * 16 + this.map.offsetX,
						16 * row - (-this.map.tiles[column][row] - 1) / 9 * 16 + this.map.offsetY, 0);
			}
		}

		g.setClip(16 * column + this.map.offsetX, 16 * row + this.map.offsetY, 16, 16);
	}

	/**
	 * Restores new-game values: 3 continues, 6 hit points, world and level 1. All pools are
	 * cleared before loadMap, which runs last.
	 */
	private void resetLevel() {
		this.frame = 0;
		this.screenState = 10;
		this.continues = 3;
		this.playerX = 10;
		this.playerY = 90;
		this.map.offsetX = 0;
		this.levelNumber = 1;
		this.worldNumber = 1;
		this.randomSeed = 1;
		this.spawnSeed = 0;
		this.gameOver = false;
		this.gem1Count = 0;
		this.gem2Count = 0;
		this.gem3Count = 0;
		this.hitPoints = 6;
		this.energy = 37;
		this.gameMode = 1;
		this.dying = false;
		this.dyingTicks = 0;
		this.playerHit = false;
		this.hurtTimer = 0;
		this.bossActive = false;
		this.bonusTicks = 0;
		this.bossActive2 = false;
		this.bonusActive = false;
		this.bossTimer = 0;
		this.comboCount = 0;
		this.blockX = 0;
		this.blockY = 200;
		this.score = 0;
		this.bonus = 0;

		int i;
		for (i = 0; i < 10; ++i) {
			if (this.activeD[i]) {
				this.activeD[i] = false;
			}
		}

		for (i = 0; i < 30; ++i) {
			if (this.enemyAlive[i]) {
				this.enemyAlive[i] = false;
			}
		}

		for (i = 0; i < 10; ++i) {
			if (this.activeC[i]) {
				this.activeC[i] = false;
			}
		}

		for (i = 0; i < 30; ++i) {
			if (this.activeE[i]) {
				this.activeE[i] = false;
			}
		}

		for (i = 0; i < 10; ++i) {
			if (this.activeB[i]) {
				this.activeB[i] = false;
			}
		}

		for (i = 0; i < 10; ++i) {
			if (this.gateOpened[i]) {
				this.gateOpened[i] = false;
			}
		}

		for (i = 0; i < 10; ++i) {
			if (this.activeA[i]) {
				this.activeA[i] = false;
			}
		}

		this.loadMap();
	}

	/**
	 * Splits a frame number into row and column for a sheet j frames wide; j must not be 0.
	 * Example: setGirlFrame(10, 11) gives row 0, frame 10.
	 */
	public void setGirlFrame(int i, int j) {
		this.frameRow = i / j;
		this.girlFrame = i % j;
	}

	public void setFightFrame(int i, int j) {
		this.frameRow = i / j;
		this.fightFrame = i % j;
	}

	public void setHitFrame(int i, int j) {
		this.frameRow = i / j;
		this.gemOffset = i % j;
	}

	/**
	 * Steps the shared index before reading it, so the first call shows frames[1], not frames[0],
	 * and the index wraps to 0 at the end. frames must be non-empty, and playIndexA is a byte, so
	 * a list of 128 or more entries would make the index negative.
	 */
	public void animateGirl(int frames[], Image image) {
		this.counter = image.getWidth() / 16;
		if (this.playIndexA < frames.length) {
			this.playIndexA++;
		}
		if (this.playIndexA >= frames.length) {
			this.playIndexA = 0;
		}
		// An image narrower than 16 px gives 0 columns; clamping to 1 keeps the division and
		// remainder below from dividing by zero.
		if (this.counter == 0) {
			this.counter = 1;
		}
		// Column count is image width / 16. Every animate and set method writes the same frameRow
		// field.
		this.frameRow = frames[this.playIndexA] / this.counter;
		this.girlFrame = frames[this.playIndexA] % this.counter;
	}

	/**
	 * Same stepping as animateGirl, using playIndexB and writing enemyFrame.
	 */
	public void animateEnemy(int frames[], Image image) {
		this.counter = image.getWidth() / 16;
		if (this.playIndexB < frames.length) {
			this.playIndexB++;
		}
		if (this.playIndexB >= frames.length) {
			this.playIndexB = 0;
		}
		if (this.counter == 0) {
			this.counter = 1;
		}
		this.frameRow = frames[this.playIndexB] / this.counter;
		this.enemyFrame = frames[this.playIndexB] % this.counter;
	}

	/**
	 * Same stepping as animateGirl, using playIndexC and writing bulletFrame.
	 */
	public void animateBullet(int frames[], Image image) {
		this.counter = image.getWidth() / 16;
		if (this.playIndexC < frames.length) {
			this.playIndexC++;
		}
		if (this.playIndexC >= frames.length) {
			this.playIndexC = 0;
		}
		if (this.counter == 0) {
			this.counter = 1;
		}
		this.frameRow = frames[this.playIndexC] / this.counter;
		this.bulletFrame = frames[this.playIndexC] % this.counter;
	}

	/**
	 * Same stepping as animateGirl, using playIndexD and writing bossFrame.
	 */
	public void animateEffect(int frames[], Image image) {
		this.counter = image.getWidth() / 16;
		if (this.playIndexD < frames.length) {
			this.playIndexD++;
		}
		if (this.playIndexD >= frames.length) {
			this.playIndexD = 0;
		}
		if (this.counter == 0) {
			this.counter = 1;
		}
		this.frameRow = frames[this.playIndexD] / this.counter;
		this.bossFrame = frames[this.playIndexD] % this.counter;
	}

	/**
	 * Same stepping as animateGirl, using playIndexE and writing bulletFrame2.
	 */
	public void animateJump(int frames[], Image image) {
		this.counter = image.getWidth() / 16;
		if (this.playIndexE < frames.length) {
			this.playIndexE++;
		}
		if (this.playIndexE >= frames.length) {
			this.playIndexE = 0;
		}
		if (this.counter == 0) {
			this.counter = 1;
		}
		this.frameRow = frames[this.playIndexE] / this.counter;
		this.bulletFrame2 = frames[this.playIndexE] % this.counter;
	}

	/**
	 * Same stepping as animateGirl, using playIndexF and writing pooFrame.
	 */
	public void animateShot(int frames[], Image image) {
		this.counter = image.getWidth() / 16;
		if (this.playIndexF < frames.length) {
			this.playIndexF++;
		}
		if (this.playIndexF >= frames.length) {
			this.playIndexF = 0;
		}
		if (this.counter == 0) {
			this.counter = 1;
		}
		this.frameRow = frames[this.playIndexF] / this.counter;
		this.pooFrame = frames[this.playIndexF] % this.counter;
	}

	private void drawPlayer(Graphics g) {
		try {
			if (this.girlImage == null) {
				this.girlImage = Image.createImage("/girl.png");
			}

			if (this.girl2Image == null) {
				this.girl2Image = Image.createImage("/girl2.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Later checks override earlier ones: base pose, then attack or spell, then jump, duck,
		// and the dying frames last.
		if (this.facingLeft) {
			if (this.onGround) {
				this.setGirlFrame(10, 11);
				if (this.finished) {
					int[] frames = new int[] { 9, 10, 8, 10 };
					this.animateGirl(frames, this.girl2Image);
				}

				if (this.attackPressed) {
					this.setGirlFrame(6, 11);
					this.bossActive2 = true;
					// Clearing the flag here makes one key press trigger one attack.
					this.attackPressed = false;
				}

				if (this.downPressed) {
					this.setGirlFrame(5, 11);
					this.downPressed = false;
					this.hitEffect = true;
					this.facingFlag = true;
				}
			} else {
				this.setGirlFrame(7, 11);
				if (this.attackPressed) {
					this.setGirlFrame(6, 11);
					this.bossActive2 = true;
					this.attackPressed = false;
				}

				if (this.downPressed) {
					this.setGirlFrame(5, 11);
					this.downPressed = false;
					this.hitEffect = true;
					this.facingFlag = true;
				}
			}

			if (this.dieFlag) {
				this.setGirlFrame(7, 11);
			}

			if (this.duck) {
				this.setGirlFrame(2, 11);
			}

			if (this.dying) {
				if (this.dyingTicks < 10) {
					++this.dyingTicks;
				}

				// After 10 drawn ticks of dying, a continue is spent and the player respawns; with
				// none left, screenState becomes 3. Only gameMode 1 reloads the map and clears the
				// object pools.
				if (this.dyingTicks == 10) {
					if (this.continues > 0) {
						--this.continues;
						this.playerX = 10;
						this.playerY = 90;
						if (this.gameMode == 1) {
							this.map.offsetX = 0;
							this.playerHit = false;
							this.hurtTimer = 0;
							this.bossActive = false;
							this.bonusTicks = 0;
							this.bossActive2 = false;
							this.bonusActive = false;
							this.bossTimer = 0;
							this.comboCount = 0;
							this.blockX = 0;
							this.blockY = 200;

							int i;
							for (i = 0; i < 10; ++i) {
								if (this.activeD[i]) {
									this.activeD[i] = false;
								}
							}

							for (i = 0; i < 30; ++i) {
								if (this.enemyAlive[i]) {
									this.enemyAlive[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeC[i]) {
									this.activeC[i] = false;
								}
							}

							for (i = 0; i < 30; ++i) {
								if (this.activeE[i]) {
									this.activeE[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeB[i]) {
									this.activeB[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.gateOpened[i]) {
									this.gateOpened[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeA[i]) {
									this.activeA[i] = false;
								}
							}

							this.loadMap();
						}

						this.hitPoints = 6;
						this.dying = false;
						this.dyingTicks = 0;
					} else {
						this.screenState = 3;
					}
				}

				// Ticks 1 to 6 play the fall animation; later ticks hold a still frame until the
				// respawn at 10.
				if (this.dyingTicks <= 6) {
					int[] frames = new int[] { 2, 1 };
					this.animateGirl(frames, this.girl2Image);
				} else if (this.dyingTicks > 6) {
					this.setGirlFrame(0, 11);
				}
			}

			g.setClip(this.playerX, this.playerY, 44, 44);
			// Frames are 44 px wide in one row; the sheet is shifted left by girlFrame * 44, e.g.
			// frame 10 moves it 440 px.
			g.drawImage(this.girl2Image, -this.girlFrame * 44 + this.playerX, this.playerY, 0);
		} else {
			if (this.onGround) {
				this.setGirlFrame(0, 11);
				if (this.moveRight) {
					int[] frames = new int[] { 1, 0, 2, 0 };
					this.animateGirl(frames, this.girlImage);
				}

				if (this.attackPressed) {
					this.setGirlFrame(4, 11);
					this.bossActive2 = true;
					this.attackPressed = false;
				}

				if (this.downPressed) {
					this.setGirlFrame(5, 11);
					this.downPressed = false;
					this.hitEffect = true;
					this.facingFlag = false;
				}
			} else {
				this.setGirlFrame(3, 11);
				if (this.attackPressed) {
					this.setGirlFrame(4, 11);
					this.bossActive2 = true;
					this.attackPressed = false;
				}

				if (this.downPressed) {
					this.setGirlFrame(5, 11);
					this.downPressed = false;
					this.hitEffect = true;
					this.facingFlag = false;
				}
			}

			if (this.dieFlag) {
				this.setGirlFrame(3, 11);
			}

			if (this.duck) {
				this.setGirlFrame(8, 11);
			}

			if (this.dying) {
				if (this.dyingTicks < 10) {
					++this.dyingTicks;
				}

				if (this.dyingTicks == 10) {
					if (this.continues > 0) {
						--this.continues;
						this.playerX = 10;
						this.playerY = 90;
						if (this.gameMode == 1) {
							this.map.offsetX = 0;
							this.playerHit = false;
							this.hurtTimer = 0;
							this.bossActive = false;
							this.bonusTicks = 0;
							this.bossActive2 = false;
							this.bonusActive = false;
							this.bossTimer = 0;
							this.comboCount = 0;
							this.blockX = 0;
							this.blockY = 200;
							this.score = 0;
							this.bonus = 0;

							int i;
							for (i = 0; i < 10; ++i) {
								if (this.activeD[i]) {
									this.activeD[i] = false;
								}
							}

							for (i = 0; i < 30; ++i) {
								if (this.enemyAlive[i]) {
									this.enemyAlive[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeC[i]) {
									this.activeC[i] = false;
								}
							}

							for (i = 0; i < 30; ++i) {
								if (this.activeE[i]) {
									this.activeE[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeB[i]) {
									this.activeB[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.gateOpened[i]) {
									this.gateOpened[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeA[i]) {
									this.activeA[i] = false;
								}
							}

							this.loadMap();
						}

						this.hitPoints = 6;
						this.dying = false;
						this.dyingTicks = 0;
					} else {
						this.screenState = 3;
					}
				}

				if (this.dyingTicks <= 6) {
					int[] frames = new int[] { 8, 9 };
					this.animateGirl(frames, this.girlImage);
				} else if (this.dyingTicks > 6) {
					this.setGirlFrame(10, 11);
				}
			}

			g.setClip(this.playerX, this.playerY, 44, 44);
			g.drawImage(this.girlImage, -this.girlFrame * 44 + this.playerX, this.playerY, 0);
		}

		// An attack lasts 10 drawn ticks; at 10 it ends and the fight position goes back to its
		// resting value.
		if (this.bossActive2) {
			if (this.comboCount < 10) {
				++this.comboCount;
			}

			this.drawFight(g, this.playerX, this.playerY);
		}

		if (this.comboCount == 10) {
			this.bossActive2 = false;
			this.comboCount = 0;
			this.blockX = 0;
			this.blockY = 200;
		}

		// The spell effect likewise lasts 10 drawn ticks.
		if (this.hitEffect) {
			if (this.hitTick < 10) {
				++this.hitTick;
			}

			this.drawSpells(g);
		}

		if (this.hitTick == 10) {
			this.hitTick = 0;
			this.hitEffect = false;
		}

	}

	private void updatePlayer() {
		if (this.playerX < 0) {
			this.playerX = 0;
		}

		// Pushes back 4 px, one step of movement, rather than clamping to the edge.
		if (this.playerX + 40 > this.screenWidth) {
			this.playerX -= 4;
		}

		if (this.facingLeft) {
			// When the check 10 px lower reports true, the player is lifted 8 px and counted as on
			// the ground with the jump reset.
			if (this.isBlockedAbove(this.playerX, this.playerY + 10, 44, 44)) {
				this.playerY -= 8;
				this.onGround = true;
				this.landed = false;
				this.jumpTicks = 0;
			} else if (!this.dieFlag) {
				this.jumpTicks = 5;
				this.onGround = false;
			}

			if (this.isBlockedAbove(this.playerX, this.playerY + 20, 44, 44)) {
				this.dieFlag = false;
			}

			if (this.finished) {
				if (this.gameMode == 1) {
					// Near the left edge the map scrolls instead of the player moving.
					if (this.map.offsetX < 0) {
						if (this.playerX >= 25) {
							this.playerX -= 4;
						} else {
							// Every active enemy, gem, poo and npc moves by the same 4 px as the
							// map, so they stay fixed relative to the tiles.
							this.map.offsetX += 4;

							int i;
							for (i = 0; i < 30; ++i) {
								if (this.enemyAlive[i]) {
									this.enemyX[i] += 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeA[i]) {
									this.gemX[i] += 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeB[i]) {
									this.pooX[i] += 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeC[i]) {
									this.npcX[i] += 4;
								}
							}
						}
					} else {
						this.playerX -= 4;
					}
				} else if (this.gameMode == 2 && this.playerX > 0) {
					this.playerX -= 4;
				}
			}

			// Only energy > 0 is checked, so one use can take energy below zero (3 - 6 = -3).
			if (this.downPressed && this.energy > 0) {
				if (this.gemChoice == 0 && this.gem1Count > 0) {
					--this.gem1Count;
					this.addSpell(1, this.playerX + 10, this.playerY, 6, 0);
					this.energy -= 5;
				}

				if (this.gemChoice == 1 && this.gem2Count > 0) {
					--this.gem2Count;
					this.addSpell(2, this.playerX + 10, this.playerY + 15, 10, 0);
					this.energy -= 6;
				}

				// This choice restores one hit point and only works below 6 hit points.
				if (this.gemChoice == 2 && this.gem3Count > 0 && this.hitPoints < 6) {
					--this.gem3Count;
					++this.hitPoints;
					this.energy -= 6;
				}
			}
		} else {
			if (this.isBlockedAbove(this.playerX, this.playerY + 10, 44, 44)) {
				this.playerY -= 8;
				this.onGround = true;
				this.landed = false;
				this.jumpTicks = 0;
			} else if (!this.dieFlag) {
				this.jumpTicks = 5;
				this.onGround = false;
			}

			if (this.isBlockedAbove(this.playerX, this.playerY + 20, 44, 44)) {
				this.dieFlag = false;
			}

			if (this.moveRight) {
				if (this.gameMode == 1) {
					// Past the middle of the screen the map scrolls instead of the player moving.
					if (this.map.offsetX > -1400) {
						if (this.playerX <= 35) {
							this.playerX += 4;
						} else {
							this.map.offsetX -= 4;

							int i;
							for (i = 0; i < 30; ++i) {
								if (this.enemyAlive[i]) {
									this.enemyX[i] -= 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeA[i]) {
									this.gemX[i] -= 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeB[i]) {
									this.pooX[i] -= 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.activeC[i]) {
									this.npcX[i] -= 4;
								}
							}
						}
					} else {
						this.playerX += 4;
					}
				} else if (this.gameMode == 2 && this.playerX + 40 < this.screenWidth) {
					this.playerX += 4;
				}
			}

			if (this.downPressed && this.energy > 0) {
				if (this.gemChoice == 0 && this.gem1Count > 0) {
					--this.gem1Count;
					this.addSpell(1, this.playerX + 10, this.playerY, 6, 0);
					this.energy -= 5;
				}

				if (this.gemChoice == 1 && this.gem2Count > 0) {
					--this.gem2Count;
					this.addSpell(2, this.playerX + 10, this.playerY + 15, 10, 0);
					this.energy -= 6;
				}

				if (this.gemChoice == 2 && this.gem3Count > 0 && this.hitPoints < 6) {
					--this.gem3Count;
					++this.hitPoints;
					this.energy -= 6;
				}
			}
		}

		if (this.paused2) {
			this.dieFlag = true;
			this.paused2 = false;
		}

		// A jump rises 8 px per tick for at most 5 ticks (40 px), then sets landed; otherwise the
		// player falls 8 px every tick.
		if (this.dieFlag && !this.landed) {
			if (this.jumpTicks < 5) {
				++this.jumpTicks;
				if (this.playerY >= -40) {
					this.playerY -= 8;
				}

				if (this.facingLeft) {
					if (this.finished) {
						this.playerX -= 2;
					}
				} else if (this.moveRight) {
					this.playerX += 2;
				}
			}

			if (this.jumpTicks == 5) {
				this.landed = true;
				this.dieFlag = false;
			}
		} else {
			this.playerY += 8;
		}

		if (this.jumpPressed) {
			this.jumpPressed = false;
			// gemChoice cycles 0, 1, 2, 3, 0; choice 3 matches none of the three uses.
			if (this.gemChoice < 3) {
				++this.gemChoice;
			} else {
				this.gemChoice = 0;
			}
		}

		// While dying, pending movement and action inputs are dropped so they do not carry over
		// into the respawn.
		if (this.dying) {
			this.dieFlag = false;
			this.jumpPressed = false;
			this.finished = false;
			this.moveRight = false;
			this.downPressed = false;
		}

	}

	private void drawFight(Graphics g, int i, int j) {
		// The fight sprite always starts at the player's current position.
		this.blockX = i;
		this.blockY = j;

		int i1;
		try {
			for (i1 = 0; i1 < 4; ++i1) {
				if (this.fightImages[i1] == null) {
					this.fightImages[i1] = Image.createImage("/fight" + i1 + ".png");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// comboCount 0 to 2 shows frame 0, 3 shows frame 1, 5 shows frame 2, and 7 shows frame 3;
		// 4, 6, 8, 9 and 10 draw nothing. Each clip matches that frame's size.
		if (this.facingLeft) {
			if (this.comboCount <= 2) {
				g.setClip(this.blockX, this.blockY, 34, 40);
				g.drawImage(this.fightImages[0], this.blockX, this.blockY, 0);
			}

			if (this.comboCount > 2 && this.comboCount < 4) {
				g.setClip(this.blockX, this.blockY, 41, 36);
				g.drawImage(this.fightImages[1], this.blockX, this.blockY, 0);
			}

			if (this.comboCount > 4 && this.comboCount < 6) {
				g.setClip(this.blockX, this.blockY, 44, 44);
				g.drawImage(this.fightImages[2], this.blockX, this.blockY, 0);
			}

			if (this.comboCount > 6 && this.comboCount < 8) {
				g.setClip(this.blockX, this.blockY, 28, 49);
				g.drawImage(this.fightImages[3], this.blockX, this.blockY, 0);
			}
		} else {
			// Facing right: draw the fight frames mirrored.
			if (this.comboCount <= 2) {
				// The +10 and +15 shifts move the narrower frames toward the right of the 44 px
				// player box (44 - 34 = 10).
				g.setClip(this.blockX + 10, this.blockY, 34, 40);
				g.drawRegion(this.fightImages[0], 0, 0, 34, 40, 2, this.blockX + 10, this.blockY, 0);
			}

			if (this.comboCount > 2 && this.comboCount < 4) {
				g.setClip(this.blockX, this.blockY, 41, 36);
				g.drawRegion(this.fightImages[1], 0, 0, 41, 36, 2, this.blockX, this.blockY, 0);
			}

			if (this.comboCount > 4 && this.comboCount < 6) {
				g.setClip(this.blockX, this.blockY, 44, 44);
				g.drawRegion(this.fightImages[2], 0, 0, 44, 44, 2, this.blockX, this.blockY, 0);
			}

			if (this.comboCount > 6 && this.comboCount < 8) {
				g.setClip(this.blockX + 15, this.blockY, 28, 49);
				g.drawRegion(this.fightImages[3], 0, 0, 28, 49, 2, this.blockX + 15, this.blockY, 0);
			}
		}

	}
}
