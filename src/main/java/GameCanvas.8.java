import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The canvas keeps fixed pools held in parallel arrays indexed by slot: 30 projectile slots and 10
 * enemy slots. The per-enemy animation counters are sized 30, but only indices 0-9 are ever
 * reached.
 */
public class GameCanvas extends Canvas implements Runnable {
	private static GameCanvas instance;
	public static boolean soundEnabled;
	private boolean enemyDead;

	private Image boss1Image;
	private Image boss2Image;


	private Image enemyImage3;
	private Image bossImage2;
	private boolean npcFacingLeft;
	private boolean atLeftEdge;
	private int mode6Frame[] = new int[30];
	private int frame6[] = new int[30];
	private boolean npcChasing;
	private boolean shouldThink;
	private int sub6Frame[] = new int[30];
	private int sub6Counter[] = new int[30];
	private boolean boss2MovingLeft;
	private boolean boss2Turning;
	private int bossTimer = 0;
	private boolean bonusActive;
	private boolean bossFacingLeft;
	private boolean bossAtLeftEdge;
	private boolean bossDiving;
	private Image bannerImage;
	private Image bossfightImage2;
	private int bulletFrame2 = 0;
	private int frameCount = 0;
	private int bossFrame = 0;
	private int explosionFrame = 0;
	private boolean[] enemyHit = new boolean[30];

	private int stage2 = 1;
	private int screenState;

	private boolean active;
	 private boolean activeE[] = new boolean[30];
	private int bulletType[] = new int[30];
	private int bulletX[] = new int[30];
	private int bulletY[] = new int[30];
	private int bulletDx[] = new int[30];
	private int bulletDy[] = new int[30];

	private int stage = 1;
	private int counter2 = 0;
	private int barStyle = 1;

	private int screenWidth;
	private int playerX = 10;
	private int playerY = 90;
	private Font font;
	private boolean gameOver;
	private boolean duck;
	private boolean facingLeft;
	private int blockX = 0;
	private int blockY = 200;
	private boolean flashing;
	private boolean playerHit;
	private Image spriteImage;

	//enemies
	private boolean activeD[] = new boolean[10];
	private int enemyType[] = new int[10];
	private int enemyX2[] = new int[10];
	private int enemyY[] = new int[10];
	private int enemySpeed[] = new int[10];
	private int enemyFallSpeed[] = new int[10];
	private int enemyFlip[] = new int[10];
	private int npcStunned[] = new int[30];

	// Puts a projectile into the first free slot; does nothing when all slots are taken.
	private void activateE(int type, int x, int y, int dx, int dy) {
		for (int i = 0; i < 30; i++) {
			if (!activeE[i]) {
				activeE[i] = true;
				bulletType[i] = type; 
				bulletX[i] = x;
				bulletY[i] = y;
				bulletDx[i] = dx;
				bulletDy[i] = dy;
				break;
			}
		}
	}


	/**
	 * Images are loaded on first draw. Facing, chasing and boss state are single fields shared by
	 * every enemy of a type.
	 */
	private void drawEnemies(Graphics g) {
		for (int i = 0; i < 10; i++) {
			if (activeD[i]) {
				switch (enemyType[i]) {
				case 1:
					try {
						if (enemyImage3 == null)
							enemyImage3 = Image.createImage("/npc5.png");
						if (bossImage2 == null)
							bossImage2 = Image.createImage("/npc5a.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The strip holds seven equal frames. The clip shows one frame, and the image
					// is shifted left by k frame widths to show frame k. For example, at width 427
					// a frame is 61 px, and frame 3 is drawn at x - 183.
					g.setClip(enemyX2[i], enemyY[i], enemyImage3.getWidth() / 7, enemyImage3.getHeight());
					if (!npcChasing) {
						if (npcFacingLeft) {
							sub6Counter[i]++;
							if (sub6Counter[i] < 2) {
								// The counter steps 1,2,3,4, which shows frames 3,2,1,2 and then
								// restarts.
								g.drawImage(enemyImage3, enemyX2[i] - enemyImage3.getWidth() / 7 * 3, enemyY[i], Graphics.TOP | Graphics.LEFT);
							} else if (sub6Counter[i] < 3) {
								g.drawImage(enemyImage3, enemyX2[i] - enemyImage3.getWidth() / 7 * 2, enemyY[i], Graphics.TOP | Graphics.LEFT);
							} else if (sub6Counter[i] < 4) {
								g.drawImage(enemyImage3, enemyX2[i] - enemyImage3.getWidth() / 7 * 1, enemyY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(enemyImage3, enemyX2[i] - enemyImage3.getWidth() / 7 * 2, enemyY[i], Graphics.TOP | Graphics.LEFT);
								sub6Counter[i] = 0;
							}
						} else {
							frame6[i]++;
							if (frame6[i] < 2) {
								// Facing right, this walks frames 3,4,5,4 of the mirrored strip.
								g.drawImage(bossImage2, enemyX2[i] - bossImage2.getWidth() / 7 * 3, enemyY[i], Graphics.TOP | Graphics.LEFT);
							} else if (frame6[i] < 3) {
								g.drawImage(bossImage2, enemyX2[i] - bossImage2.getWidth() / 7 * 4, enemyY[i], Graphics.TOP | Graphics.LEFT);
							} else if (frame6[i] < 4) {
								g.drawImage(bossImage2, enemyX2[i] - bossImage2.getWidth() / 7 * 5, enemyY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(bossImage2, enemyX2[i] - bossImage2.getWidth() / 7 * 4, enemyY[i], Graphics.TOP | Graphics.LEFT);
								frame6[i] = 0;
							}
						}
					}
					else {
						if (npcFacingLeft) {
							mode6Frame[i]++;
							if (mode6Frame[i] < 2) {
								// While chasing left, frames 5 and 6 alternate.
								g.drawImage(enemyImage3, enemyX2[i] - enemyImage3.getWidth() / 7 * 5, enemyY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(enemyImage3, enemyX2[i] - enemyImage3.getWidth() / 7 * 6, enemyY[i], Graphics.TOP | Graphics.LEFT);
								mode6Frame[i] = 0;
							}
						}
						else {
							if (sub6Frame[i] < 5) {
								g.drawImage(bossImage2, enemyX2[i] - bossImage2.getWidth() / 7 * 0, enemyY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(bossImage2, enemyX2[i] - bossImage2.getWidth() / 7 * 1, enemyY[i], Graphics.TOP | Graphics.LEFT);
								sub6Frame[i] = 0;
							}
						}

					}


					break;

				case 2:
					try {
						if (boss2Image == null)
							boss2Image = Image.createImage("/boss2.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bossTimer > 20 && bossTimer < 40) {
						animateEffect(new int[] {0}, boss2Image);
					}
					else if (bossTimer > 50 && bossTimer < 70) {
						animateEffect(new int[] {1}, boss2Image);
					}
					else if (bossTimer > 90 && bossTimer < 110) {
						animateEffect(new int[] {2}, boss2Image);
					}
					else if (bossTimer > 130 && bossTimer < 150) {
						animateEffect(new int[] {1}, boss2Image);
					}
					else 
						animateEffect(new int[] {3, 5, 3, 4}, boss2Image);
					g.setClip(enemyX2[i], enemyY[i], 54, 54);
					// Frames are 54x54, so frame n is drawn at x - 54n.
					g.drawImage(boss2Image, -bossFrame * 54 + enemyX2[i], enemyY[i], Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					try {
						if (boss1Image == null)
							boss1Image = Image.createImage("/boss1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bonusActive) {
						if (bossFacingLeft) {
							animateEffect(new int[] {5, 4}, boss1Image);
							g.setClip(enemyX2[i], enemyY[i], 69, 66);
							// The 414x66 strip holds six 69-pixel frames, and mirroring the whole
							// strip reverses their order, so mirrored frame k shows source frame
							// 5-k. For example, {5, 4} mirrored shows the same poses as {0, 1}
							// unmirrored.
							g.drawRegion(boss1Image, 0, 0, 414, 66, Sprite.TRANS_MIRROR, -bossFrame * 69 + enemyX2[i], enemyY[i], Graphics.TOP | Graphics.LEFT);
						} else {
							animateEffect(new int[] {0, 1}, boss1Image);
							g.setClip(enemyX2[i], enemyY[i], 69, 66);
							g.drawImage(boss1Image, -bossFrame * 69 + enemyX2[i], enemyY[i], Graphics.TOP | Graphics.LEFT);
						}
					} else {
						if (bossDiving) {
							if (bossFacingLeft) {
								animateEffect(new int[] {1, 0}, boss1Image);
								g.setClip(enemyX2[i], enemyY[i], 69, 66);
								g.drawRegion(boss1Image, 0, 0, 414, 66, Sprite.TRANS_MIRROR, -bossFrame * 69 + enemyX2[i], enemyY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								animateEffect(new int[] {4, 5}, boss1Image);
								g.setClip(enemyX2[i], enemyY[i], 69, 66);
								g.drawImage(boss1Image, -bossFrame * 69 + enemyX2[i], enemyY[i], Graphics.TOP | Graphics.LEFT);
							}
						} else {
							if (bossFacingLeft) {
								animateEffect(new int[] {3, 2}, boss1Image);
								g.setClip(enemyX2[i], enemyY[i], 69, 66);
								g.drawRegion(boss1Image, 0, 0, 414, 66, Sprite.TRANS_MIRROR, -bossFrame * 69 + enemyX2[i], enemyY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								animateEffect(new int[] {2, 3}, boss1Image);
								g.setClip(enemyX2[i], enemyY[i], 69, 66);
								g.drawImage(boss1Image, -bossFrame * 69 + enemyX2[i], enemyY[i], Graphics.TOP | Graphics.LEFT);
							}
						}
					}
					break;

				default:
					break;
				}
			}
		}

	}


	/**
	 * bulletFrame2 is one field shared by all projectiles, so every projectile of a type shows the
	 * same frame.
	 */
	private void drawBullets(Graphics g) {
		for (int i = 0; i < 30; i++) {
			if (activeE[i]) {
				switch (bulletType[i]) {
				case 1:
					try {
						if (bannerImage == null)
							bannerImage = Image.createImage("/bossfight1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bossFacingLeft) {
						animateJump(new int[] {0, 1, 2}, bannerImage);
						g.setClip(bulletX[i], bulletY[i], 25, 21);
						// 75 = three 25-pixel frames.
						g.drawRegion(bannerImage, 0, 0, 75, 21, Sprite.TRANS_MIRROR, -bulletFrame2 * 25 + bulletX[i], bulletY[i], Graphics.TOP | Graphics.LEFT);
					} else {
						animateJump(new int[] {0, 1, 2}, bannerImage);
						g.setClip(bulletX[i], bulletY[i], 25, 21);
						g.drawImage(bannerImage, -bulletFrame2 * 25 + bulletX[i], bulletY[i], Graphics.TOP | Graphics.LEFT);
					}
					break;
				case 2:
					try {
						if (bossfightImage2 == null)
							bossfightImage2 = Image.createImage("/bossfight2.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Outside the windows, animateJump is not called, so bulletFrame2 keeps its
					// last value.
					if (bossTimer > 20 && bossTimer < 40) {
						animateJump(new int[] {0,1,2}, bossfightImage2);
					}
					else if (bossTimer > 50 && bossTimer < 70) {
						animateJump(new int[] {5,4,3}, bossfightImage2);
					}
					else if (bossTimer > 90 && bossTimer < 110) {
						animateJump(new int[] {8,7,6}, bossfightImage2);
					}
					else if (bossTimer > 130 && bossTimer < 150) {
						animateJump(new int[] {5,4,3}, bossfightImage2);
					}
					g.setClip(bulletX[i], bulletY[i], 16, 16);
					g.drawImage(bossfightImage2, -bulletFrame2 *16 + bulletX[i], bulletY[i], Graphics.TOP | Graphics.LEFT);
					break;

				default:
					break;
				}
			}
		}
	}


	/**
	 * Runs one update step for each active enemy slot. A slot is freed only when explosionFrame
	 * equals 30.
	 */
	private void updateEnemies() {
		for (int i = 0; i < 10; i++) {
			if (activeD[i]) {
				switch (enemyType[i]) {
				case 1:
					if (shouldThink) {
						if (playerX < enemyX2[i]) {
							npcFacingLeft = true;
						} else {
							npcFacingLeft = false;
						}
						// The chase triggers within 80 px on either side, but not when the
						// horizontal distance is exactly 0.
						if (playerX - enemyX2[i] > -80 && playerX - enemyX2[i] < 0) {
							npcChasing = true;
						} else if (playerX - enemyX2[i] > 0 && playerX - enemyX2[i] < 80) {
							npcChasing = true;
						} else {
							npcChasing = false;
						}
					} else {
						if (enemyX2[i] + 61 > -10) {
							enemyX2[i] -= enemySpeed[i];
							npcFacingLeft = true;
						}

						if (enemyX2[i] <= 0)
							atLeftEdge = true;

						// Once the left edge is reached, both moves apply each tick, so the net
						// step is +2. For example, speed 3 at x=0 gives -3 then +5, ending at 2.
						// The enemy keeps moving right until it passes screenWidth.
						if (atLeftEdge) {
							enemyX2[i] += enemySpeed[i] + 2;
							npcFacingLeft = false;
						}

						if (enemyX2[i] > screenWidth)
							atLeftEdge = false;
					}
					if (npcChasing) {
						if (npcFacingLeft) {
							enemyX2[i] -= 2;
							enemyY[i] += enemyFallSpeed[i];
						} else {
							enemyX2[i] += 2;
							enemyY[i] += enemyFallSpeed[i];
						}
					} else {
						if (enemyY[i] > 10)
							enemyY[i] -= enemyFallSpeed[i];
					}
					// shouldThink is set after this enemy has used it, so it takes effect for the
					// next type 1 enemy or the next update. The facing and chase decision
					// therefore runs once every 20 frames.
					if (frameCount % 20 == 0) {
						shouldThink = true;
					} else {
						shouldThink = false;
					}
					if (blockX + 44 > enemyX2[i] && blockX < enemyX2[i] + 55
							&& blockY + 44 > enemyY[i] + 20
							&& blockY < enemyY[i] + 60) {
						flashing = true;
						npcChasing = false;
					}
					if (playerX + 30 > enemyX2[i] && playerX + 10 < enemyX2[i] + 55
							&& playerY + 30 > enemyY[i]
							&& playerY + 10 < enemyY[i] + 55) {

						// Knockback pushes the player 8 px in the direction the player faces, not
						// away from the enemy.
						if (facingLeft)
							playerX -= 8;
						else
							playerX += 8;
						duck = true;
						playerHit = true;
						npcChasing = false;
					} else {
						duck = false;
					}

					if (!activeD[i]) {
						duck = false;
					}
					if (isBlocked(enemyX2[i], enemyY[i], 61, 61)) {
						npcChasing = false;
					}
					if (enemyY[i] > 180) {
						npcChasing = false;
					}
					if (enemyFlip[i] <= 0) {
						enemyDead = true;
						npcChasing = false;
						duck = false;
						playerHit = false;
					}
					if (explosionFrame == 30) 
					{
						try {
							// This sleep blocks whichever thread runs the update for 50 ms.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						activeD[i] = false;
						// Inside stage 4, each kill advances stage2. The increment runs before the
						// == 4 check, so the kill that reaches 4 sets screenState to 4 and then
						// immediately overwrites it with 2.
						if (stage == 4 && (stage2  < 4)) 
						{
							stage2++;
							screenState = 4;
						}
						if (stage2 == 4) 
						{
							screenState = 2;
						}
						// barStyle grows by one per removed enemy and is capped at 3.
						if (barStyle < 3) {
							barStyle++;
						}
					}
					break;

				case 2:
					// The fall is tentative and is undone when isBlocked reports the new spot.
					enemyY[i] += enemyFallSpeed[i];
					if (isBlocked(enemyX2[i], enemyY[i], 54, 54)) {
						enemyY[i] -= enemyFallSpeed[i];
					}

					// This timer counts 0-159 and then wraps. The firing windows are ticks 21-39,
					// 51-69, 91-109 and 131-149, and drawEnemies and drawBullets use the same
					// ranges.
					if (bossTimer < 160) {
						bossTimer++;
					}
					if (bossTimer == 160) {
						bossTimer = 0;
						bonusActive = false;
					}

					if (bossTimer > 20 && bossTimer < 40) {
						bonusActive = true;
						// The three rates overlap. For example, on a multiple of 15, two shots are
						// requested. A request is dropped when all 30 slots are in use.
						if (frameCount % 3 == 0) activateE(2, enemyX2[i] - 5, enemyY[i] + 5, 4, -4);
						if (frameCount % 5 == 0) activateE(2, enemyX2[i] - 5, enemyY[i] + 5, 3, -5);
						if (frameCount % 7 == 0) activateE(2, enemyX2[i] - 5, enemyY[i] + 5, 5, -3);
					} else if (bossTimer > 50 && bossTimer < 70) {
						bonusActive = true;
						if (frameCount % 3 == 0) activateE(2, enemyX2[i] - 5, enemyY[i], 4, 4);
						if (frameCount % 5 == 0) activateE(2, enemyX2[i] - 5, enemyY[i], 3, -5);
						if (frameCount % 7 == 0) activateE(2, enemyX2[i] - 5, enemyY[i], 5, 0);
					} else if (bossTimer > 90 && bossTimer < 110) {
						bonusActive = true;
						if (frameCount % 3 == 0) activateE(2, enemyX2[i] - 5, enemyY[i], 4, 4);
						if (frameCount % 5 == 0) activateE(2, enemyX2[i] - 5, enemyY[i], 3, 5);
						if (frameCount % 7 == 0) activateE(2, enemyX2[i] - 5, enemyY[i], 5, 3);
					} else if (bossTimer > 130 && bossTimer < 150) {
						bonusActive = true;
						if (frameCount % 3 == 0) activateE(2, enemyX2[i] - 5, enemyY[i], 4, 4);
						if (frameCount % 5 == 0) activateE(2, enemyX2[i] - 5, enemyY[i], 3, -5);
						if (frameCount % 7 == 0) activateE(2, enemyX2[i] - 5, enemyY[i], 5, 0);
					} else {
						bonusActive = false;
					}
					if (!bonusActive) {
						if (boss2MovingLeft) {
							enemyX2[i] -= enemySpeed[i];
							if (!isBlocked(enemyX2[i] - 16, enemyY[i], 54, 54)) {
								boss2Turning = true;
							}
						} else {
							enemyX2[i] += enemySpeed[i];
							if (!isBlocked(enemyX2[i] + 16, enemyY[i], 54, 54)) {
								boss2Turning = false;
							}
						}
						// The direction follows boss2Turning. It becomes true when isBlocked is
						// false 16 px to the left, and false when isBlocked is false 16 px to the
						// right.
						if (boss2Turning) {
							boss2MovingLeft = false;
						} else {
							boss2MovingLeft = true;
						}
					}
					if (blockX + 44 > enemyX2[i] && blockX < enemyX2[i] + 61
							&& blockY + 44 > enemyY[i]
							&& blockY < enemyY[i] + 61) {
						flashing = true;
					}
					if (playerX + 30 > enemyX2[i] + 10 && playerX + 10 < enemyX2[i] + 55
							&& playerY + 30 > enemyY[i]
							&& playerY + 10 < enemyY[i] + 55) {

						if (facingLeft)
							playerX -= 8;
						else
							playerX += 8;
						duck = true;
						playerHit = true;
					} else {
						duck = false;
					}
					if (enemyFlip[i] <= 0) {
						enemyDead = true;
						duck = false;
						playerHit = false;
					}

					if (explosionFrame == 30) 
					{
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						activeD[i] = false;
						if (stage == 4 && (stage2  < 4)) 
						{
							stage2++;
							screenState = 4;
						}
						if (stage2 == 4) 
						{
							screenState = 2;
						}
						if (barStyle < 3) {
							barStyle++;
						}
					}

					break;

				case 3:
					// bossTimer is one field shared with the type 2 boss, which wraps it at 160
					// instead of 100.
					if (bossTimer < 100) {
						bossTimer++;
					}
					if (bossTimer == 100) {
						bossTimer = 0;
						bonusActive = false;
						bossDiving = false;
					}

					// The 51-69 branch catches ticks 60-69 first, so diving starts at tick 70.
					// bossDiving is not cleared in the else branch, so it stays true from 70 until
					// the timer wraps at 100.
					if (bossTimer > 20 && bossTimer < 40) {
						bonusActive = true;
					} else if (bossTimer > 50 && bossTimer < 70) {
						bonusActive = true;
					} else if (bossTimer > 60 && bossTimer < 90) {
						bossDiving = true;
					} else {
						bonusActive = false;
					}

					if (bonusActive) {
						if (frameCount % 5 == 0) {
							if (bossFacingLeft) {
								activateE(1, enemyX2[i], enemyY[i] + 30, -4, 4);
								activateE(1, enemyX2[i], enemyY[i] + 30, 0, 6);
								activateE(1, enemyX2[i], enemyY[i] + 30, 6, 6);
							} else {
								// Shots leave from the left edge when facing left, or 50 px to the
								// right otherwise. All three are requested on the same frame.
								activateE(1, enemyX2[i] + 50, enemyY[i] + 30, -4, 4);
								activateE(1, enemyX2[i] + 50, enemyY[i] + 30, 0, 6);
								activateE(1, enemyX2[i] + 50, enemyY[i] + 30, 6, 6);
							}
						}
					} else if (bossDiving) {
						if (bossFacingLeft) {
							enemyX2[i] -= 2;
							enemyY[i] += 8;
						} else {
							enemyX2[i] += 2;
							enemyY[i] += 8;
						}
					} else {
						// While retreating, the boss rises 8 px per tick until y reaches 0 or
						// below.
						if (enemyY[i] > 0)
							enemyY[i] -= 8;
						if (enemyY[i] <= 10)
							npcStunned[i] = 0;

						if (enemyX2[i] + 66 > -10) {
							enemyX2[i] -= enemySpeed[i];
							bossFacingLeft = true;
						}

						if (enemyX2[i] <= 0)
							bossAtLeftEdge = true;

						if (bossAtLeftEdge) {
							enemyX2[i] += enemySpeed[i] + 2;
							bossFacingLeft = false;
						}

						if (enemyX2[i] > screenWidth)
							bossAtLeftEdge = false;
					}

					if (blockX + 44 > enemyX2[i] + 10 && blockX < enemyX2[i] + 55
							&& blockY + 44 > enemyY[i]
									&& blockY < enemyY[i] + 55) {
						flashing = true;
					}
					if (playerX + 30 > enemyX2[i] + 10 && playerX + 10 < enemyX2[i] + 55
							&& playerY + 30 > enemyY[i]
							&& playerY + 10 < enemyY[i] + 55) {
						if (facingLeft)
							playerX -= 8;
						else
							playerX += 8;
						duck = true;
						playerHit = true;
					} else {
						duck = false;
					}

					if (enemyFlip[i] <= 0) {
						enemyDead = true;
						duck = false;
						playerHit = false;
					}

					if (explosionFrame == 30) 
					{
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						activeD[i] = false;
						if (stage == 4 && (stage2  < 4)) 
						{
							stage2++;
							screenState = 4;
						}
						if (stage2 == 4) 
						{
							screenState = 2;
						}
						if (barStyle < 3) {
							barStyle++;
						}
						// Removing the type 3 boss also turns off soundEnabled.
						soundEnabled = false;
					}
					break;

				default:
					break;
				}
			}
		}
	}
}
