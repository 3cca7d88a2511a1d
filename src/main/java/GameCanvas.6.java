import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class GameCanvas extends Canvas implements Runnable {
  // -- Static and references --
  private static GameCanvas instance;
  
  // -- Game State --
  private int frameCount = 0;
  private Font font;
  private boolean paused2;
  private boolean paused3;
  
  // -- Player physics and state --
  private int playerX = 10;
  private int playerY = 90;
  private boolean facingLeft;
  private int blockX = 0;
  private int blockY = 200;
  private boolean duck;
  private boolean playerHit;
  
  // -- Enemy/NPC arrays (30 slots) --
  public Random random = new Random();
  private int dropKinds = 4;
  private boolean[] enemyAlive = new boolean[30];
  private int[] npcType = new int[30];
  private int[] enemyX = new int[30];
  private int[] enemyY2 = new int[30];
  private int[] npcSpeed = new int[30];
  private int[] npcFallSpeed = new int[30];
  private int[] npcHealth = new int[30];
  private boolean[] alt1Flags = new boolean[30];
  private boolean[] npcTurnedAtEdge = new boolean[30];
  private boolean[] alt2Flags = new boolean[30];
  private boolean[] alt3Flags = new boolean[30];
  private boolean[] npcRiseTurn = new boolean[30];
  private boolean[] enemyHit = new boolean[30];
  private int[] npcBobOffset = new int[30];
  private int[] npcBobOffset2 = new int[30];
  private boolean[] npcJumpRight = new boolean[30];
  private boolean[] npcJumpTurn = new boolean[30];
  private boolean[] mode4Flags = new boolean[30];
  private boolean[] alt5Flags = new boolean[30];
  private boolean[] npcJumpPeak = new boolean[30];
  private boolean[] npcBounceDown = new boolean[30];
  private int[] npcJumpOffset = new int[30];
  private int[] npcBounceOffset = new int[30];
  private boolean[] npcChasesLeft = new boolean[30];
  private boolean[] mode6Flags = new boolean[30];
  private int[] npcStunned = new int[30];
  private boolean[] npcShootLeft = new boolean[30];
  private boolean[] npcShootTurn = new boolean[30];
  private boolean[] mode7Flags = new boolean[30];
  private boolean[] npcFireLeft = new boolean[30];
  private boolean[] npcFireTurn = new boolean[30];
  private boolean[] mode8Flags = new boolean[30];
  private boolean[] mode9Flags = new boolean[30];
  private boolean[] npcDiveTurn = new boolean[30];
  private boolean bossActive;
  
  // -- Projectile arrays --
  private boolean[] activeC = new boolean[10];
  
  
	
	// Moves every live NPC by its type, applies hits from the block and pushes the player back on contact.
	private void updateNpcs2() {
		// Every live NPC rewrites duck in turn, so after the loop duck reflects only the last NPC
		// that set it. playerHit is only ever set here and never cleared.
		for (int i = 0; i < 30; i++) {
			if (!enemyAlive[i])
				continue;
			switch (npcType[i]) {
			case 1:
				enemyY2[i] += npcFallSpeed[i];
				// Gravity is applied first and taken back when isBlocked reports the probe box, so
				// a blocked step is undone rather than kept.
				if (isBlocked(enemyX[i], enemyY2[i] - 8, 32, 32)) {
					enemyY2[i] -= npcFallSpeed[i];
				}
				
				// alt1Flags true means walking left. Direction flips only when the probe box ahead
				// is not blocked, and npcTurnedAtEdge then chooses the next frame's direction.
				if ( alt1Flags[i] ) {
				enemyX[i] -= npcSpeed[i];
				if ( !isBlocked(enemyX[i] - 16, enemyY2[i], 32, 32))
					npcTurnedAtEdge[i] = true;
				}
				else { 
					enemyX[i] += npcSpeed[i];
					if ( !isBlocked(enemyX[i] + 32, enemyY2[i], 32, 32))
						npcTurnedAtEdge[i] = false;
				}
				if (npcTurnedAtEdge[i]) alt1Flags[i] = false;
				else alt1Flags[i] = true;
				
				// Health drops by one on every frame the 44x44 block overlaps, and death comes
				// only below zero. An NPC with health 2 dies on the third overlapping frame.
				if (blockX + 44 > enemyX[i]
						&& blockX < enemyX[i] + 28
						&& blockY + 44 > enemyY2[i]
						&& blockY < enemyY2[i] + 28) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						enemyAlive[i] = false;
						// bossActive is set by every NPC death, whatever its type.
						bossActive = true;
						spawnPooShot(1, enemyX[i], enemyY2[i]);
						// With dropKinds 4 the remainder lies in -3..3 and abs folds it to 0..3.
						// For example, -7 % 4 = -3 gives kind 3. Kinds 1..3 are each twice as
						// likely as 0.
						addGem(Math.abs(random.nextInt() % dropKinds), enemyX[i],
								enemyY2[i]);
					}
				}
				// The player's box is inset, spanning playerX+10..playerX+30. On contact the
				// player moves 8 px in the facing direction on every overlapping frame.
				if (playerX + 30 > enemyX[i]
						&& playerX + 10 < enemyX[i] + 28
						&& playerY + 30 > enemyY2[i]
						&& playerY + 10 < enemyY2[i] + 28) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					duck = true;
					playerHit = true;
				} else {
					duck = false;
				}
				// duck is cleared when this NPC died this frame, even if the contact test above
				// set it.
				if (enemyAlive[i] == false) {
					duck = false;
				}
				break;
			case 2:
				enemyY2[i] += npcFallSpeed[i];
				if (isBlocked(enemyX[i], enemyY2[i] - 8, 20, 20)) {
					// Subtracting fallSpeed+10 gives a net rise of 10 px on a blocked frame. With
					// fall 3 that is +3 then -13.
					enemyY2[i] -= npcFallSpeed[i] + 10;
				}
				// Equal x counts as the player being on the left.
				if (playerX <= enemyX[i])
					alt2Flags[i] = true;
				else if (playerX > enemyX[i])
					alt2Flags[i] = false;
				if (blockX + 44 > enemyX[i]
						&& blockX < enemyX[i] + 17
						&& blockY + 44 > enemyY2[i]
						&& blockY < enemyY2[i] + 17) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						enemyAlive[i] = false;
						bossActive = true;
						spawnPooShot(1, enemyX[i], enemyY2[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), enemyX[i],
								enemyY2[i]);
					}
				}
				if (playerX + 30 > enemyX[i]
						&& playerX + 10 < enemyX[i] + 17
						&& playerY + 30 > enemyY2[i]
						&& playerY + 10 < enemyY2[i] + 17) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					duck = true;
					playerHit = true;
				} else {
					duck = false;
				}
				if (enemyAlive[i] == false) {
					duck = false;
				}
				break;
			// Types 3 and 5 have no gravity and no isBlocked test.
			case 3:
				// Horizontal swing: the counter climbs 1 per frame while moving left by npcSpeed.
				// From 100, both branches run, netting -1 per frame and +2 px right, down to -10.
				// The counter cycles between -10 and 100, so the 200 cap is never reached.
				if ( npcBobOffset[i] < 200 ) {
					npcBobOffset[i]++;
					enemyX[i] -= npcSpeed[i];
					alt3Flags[i] = true;
				}
				if ( npcBobOffset[i] >= 100 )
					npcRiseTurn[i] = true;
				if ( npcRiseTurn[i] ) {
					npcBobOffset[i] -= 2;
					enemyX[i] += (npcSpeed[i] + 2);
					alt3Flags[i] = false;
				}
				if (npcBobOffset[i] <= -10)
					npcRiseTurn[i] = false;
				// The vertical bob works the same way between -10 and 9. enemyHit marks the
				// downward half, netting +2 px in y per frame.
				if (npcBobOffset2[i] < 10) {
					npcBobOffset2[i]++;
					enemyY2[i] -= npcFallSpeed[i];
				}
				if (npcBobOffset2[i] >= 9)
					enemyHit[i] = true;
				if (enemyHit[i]) {
					npcBobOffset2[i] -= 2;
					enemyY2[i] += npcFallSpeed[i] + 2;
				}
				if (npcBobOffset2[i] <= -10)
					enemyHit[i] = false;
				if (blockX + 44 > enemyX[i]
						&& blockX < enemyX[i] + 17
						&& blockY + 44 > enemyY2[i]
						&& blockY < enemyY2[i] + 17) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						enemyAlive[i] = false;
						bossActive = true;
						spawnPooShot(1, enemyX[i], enemyY2[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), enemyX[i],
								enemyY2[i]);
					}
				}
				if (playerX + 30 > enemyX[i]
						&& playerX + 10 < enemyX[i] + 17
						&& playerY + 30 > enemyY2[i]
						&& playerY + 10 < enemyY2[i] + 17) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					duck = true;
					playerHit = true;
				} else {
					duck = false;
				}
				if (enemyAlive[i] == false) {
					duck = false;
				}
				break;
			case 4:
				enemyY2[i] += npcFallSpeed[i];
				if (isBlocked(enemyX[i], enemyY2[i] - 10, 22, 22)) {
					enemyY2[i] -= npcFallSpeed[i];
					// The chase flag is refreshed only on blocked frames. A player within 80 px on
					// either side sets it, but an equal x clears it.
					if (playerX - enemyX[i] > -80 && playerX - enemyX[i] < 0) {
						mode4Flags[i] = true;
					} else if (playerX - enemyX[i] > 0
							&& playerX - enemyX[i] < 80) {
						mode4Flags[i] = true;
					} else {
						mode4Flags[i] = false;
					}
				}
				if ( npcJumpRight[i] ) {
					enemyX[i] -= npcSpeed[i];
					if ( !isBlocked(enemyX[i] - 20, enemyY2[i], 22, 22))
						npcJumpTurn[i] = true;
				}
				else { 
					enemyX[i] += npcSpeed[i];
					if ( !isBlocked(enemyX[i] + 20, enemyY2[i], 22, 22))
						npcJumpTurn[i] = false;
				}
				if (npcJumpTurn[i]) npcJumpRight[i] = false;
				else npcJumpRight[i] = true;
				if (blockX + 44 > enemyX[i]
						&& blockX < enemyX[i] + 17
						&& blockY + 44 > enemyY2[i]
						&& blockY < enemyY2[i] + 17) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						enemyAlive[i] = false;
						bossActive = true;
						spawnPooShot(1, enemyX[i], enemyY2[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), enemyX[i],
								enemyY2[i]);
					}
				}
				if (playerX + 30 > enemyX[i]
						&& playerX + 10 < enemyX[i] + 17
						&& playerY + 30 > enemyY2[i]
						&& playerY + 10 < enemyY2[i] + 17) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					duck = true;
					playerHit = true;
				} else {
					duck = false;
				}
				if (enemyAlive[i] == false) {
					duck = false;
				}
				break;
			case 5:
				if ( npcJumpOffset[i] < 200 ) {
					npcJumpOffset[i]++;
					enemyX[i] -= npcSpeed[i];
					alt5Flags[i] = true;
				}
				if ( npcJumpOffset[i] >= 100 )
					npcJumpPeak[i] = true;
				if ( npcJumpPeak[i] ) {
					npcJumpOffset[i] -= 2;
					enemyX[i] += (npcSpeed[i] + 2);
					alt5Flags[i] = false;
				}
				if (npcJumpOffset[i] <= -10)
					npcJumpPeak[i] = false;
				if (npcBounceOffset[i] < 10) {
					npcBounceOffset[i]++;
					enemyY2[i] -= npcFallSpeed[i];
				}
				if (npcBounceOffset[i] >= 9)
					npcBounceDown[i] = true;
				if (npcBounceDown[i]) {
					npcBounceOffset[i] -= 2;
					enemyY2[i] += npcFallSpeed[i] + 2;
				}
				if (npcBounceOffset[i] <= -10)
					npcBounceDown[i] = false;
				System.out.println("npcY[i]"+enemyY2[i]);
				if (blockX + 44 > enemyX[i]
						&& blockX < enemyX[i] + 31
						&& blockY + 44 > enemyY2[i]
						&& blockY < enemyY2[i] + 39) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						enemyAlive[i] = false;
						bossActive = true;
						spawnPooShot(1, enemyX[i], enemyY2[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), enemyX[i],
								enemyY2[i]);
					}
				}
				if (playerX + 30 > enemyX[i]
						&& playerX + 10 < enemyX[i] + 31
						&& playerY + 30 > enemyY2[i]
						&& playerY + 10 < enemyY2[i] + 39) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					duck = true;
					playerHit = true;
				} else {
					duck = false;
				}
				if (enemyAlive[i] == false) {
					duck = false;
				}
				break;
			case 6:
				if ( playerX < enemyX[i] )
					npcChasesLeft[i] = true;
				else npcChasesLeft[i] = false;
				// The NPC dives only while unstunned and with the player within 80 px. An equal x
				// does not count.
				if (playerX - enemyX[i] > -80 && playerX - enemyX[i] < 0
						&& npcStunned[i] == 0) {
					mode6Flags[i] = true;
				} else if (playerX - enemyX[i] > 0 && playerX - enemyX[i] < 80
						&& npcStunned[i] == 0) {
					mode6Flags[i] = true;
				} else {
					mode6Flags[i] = false;
				}
				if ( mode6Flags[i] ) {
					if (npcChasesLeft[i]) {
						enemyX[i] -= 2;
						enemyY2[i] += 8;
					}
					else {
						enemyX[i] += 2;
						enemyY2[i] += 8;
					}
				}
				else {
					// Otherwise it climbs 8 px per frame. Reaching y <= 10 is the only place
					// npcStunned is cleared.
					if (enemyY2[i] > 10) 
					enemyY2[i] -= 8;
					if (enemyY2[i] <= 10)
					npcStunned[i] = 0;
				}
				// Block hits ignore the top 20 px of the 60 px body.
				if (blockX + 44 > enemyX[i]
						&& blockX < enemyX[i] + 60
						&& blockY + 44 > enemyY2[i] + 20
						&& blockY < enemyY2[i] + 60) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						enemyAlive[i] = false;
						bossActive = true;
						spawnPooShot(1, enemyX[i], enemyY2[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), enemyX[i],
								enemyY2[i]);
					}
				}
				if (playerX + 30 > enemyX[i]
						&& playerX + 10 < enemyX[i] + 61
						&& playerY + 30 > enemyY2[i]
						&& playerY + 10 < enemyY2[i] + 61) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					duck = true;
					playerHit = true;
					npcStunned[i] = 1;
				} else {
					duck = false;
				}
				if (enemyAlive[i] == false) {
					duck = false;
				}
				// Being blocked or passing y 180 also stuns, which ends a dive and sends the NPC
				// back up.
				if ( isBlocked( enemyX[i], enemyY2[i], 61, 61) )
					npcStunned[i] = 1;
				if ( enemyY2[i] > 180 )
					npcStunned[i] = 1;
				break;
			case 7:
				enemyY2[i] += npcFallSpeed[i];
				if (isBlocked(enemyX[i], enemyY2[i] - 8, 18, 18)) {
					enemyY2[i] -= npcFallSpeed[i];
				}
				// mode7Flags was set on the shot frame, so on the frame after a shot the NPC faces
				// the player instead of patrolling.
				if ( !mode7Flags[i] ) {
				if ( npcShootLeft[i] ) {
					enemyX[i] -= npcSpeed[i];
					if ( !isBlocked(enemyX[i] - 20, enemyY2[i], 18, 18) )
						npcShootTurn[i] = true;
				}
				else { 
					enemyX[i] += npcSpeed[i];
					if ( !isBlocked(enemyX[i] + 20, enemyY2[i], 18, 18) )
						npcShootTurn[i] = false;
				}
				if (npcShootTurn[i]) npcShootLeft[i] = false; 
				else npcShootLeft[i] = true;
				}
				else {
					if ( playerX < enemyX[i] )
						npcShootLeft[i] = true;
					else npcShootLeft[i] = false;
				}
				if (blockX + 44 > enemyX[i]
						&& blockX < enemyX[i] + 18
						&& blockY + 44 > enemyY2[i]
						&& blockY < enemyY2[i] + 18) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						enemyAlive[i] = false;
						bossActive = true;
						spawnPooShot(1, enemyX[i], enemyY2[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), enemyX[i],
								enemyY2[i]);
					}
				}
				if (playerX + 30 > enemyX[i]
						&& playerX + 10 < enemyX[i] + 18
						&& playerY + 30 > enemyY2[i]
						&& playerY + 10 < enemyY2[i] + 18) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					duck = true;
					playerHit = true;
				} else {
					duck = false;
				}
				if (enemyAlive[i] == false) {
					duck = false;
				}
				// frameCount is only read here, so every type 7 NPC fires on the same frames,
				// frame 0 included. The sign of the shot speed follows the facing.
				if ( frameCount % 30 == 0 ) {
					mode7Flags[i] = true;
					if (npcShootLeft[i]) 
						spawnNpc(1, enemyX[i], enemyY2[i], -5, 0, true);
					else spawnNpc(1, enemyX[i], enemyY2[i], 5, 0, false);
				}
				else mode7Flags[i] = false;
				break;
			case 8:
				enemyY2[i] += npcFallSpeed[i];
				if (isBlocked(enemyX[i], enemyY2[i] - 12, 47, 29)) {
					enemyY2[i] -= npcFallSpeed[i];
				}
				if ( !mode8Flags[i] ) {
				if ( npcFireLeft[i] ) {
					enemyX[i] -= npcSpeed[i];
					if ( !isBlocked(enemyX[i] - 20, enemyY2[i], 47, 29) )
						npcFireTurn[i] = true;
				}
				else { 
					enemyX[i] += npcSpeed[i];
					if ( !isBlocked(enemyX[i] + 20, enemyY2[i], 47, 29) )
						npcFireTurn[i] = false;
				}
				if (npcFireTurn[i]) npcFireLeft[i] = false; 
				else npcFireLeft[i] = true;
				}
				if (blockX + 44 > enemyX[i]
						&& blockX < enemyX[i] + 40
						&& blockY + 44 > enemyY2[i]
						&& blockY < enemyY2[i] + 28) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						enemyAlive[i] = false;
						bossActive = true;
						spawnPooShot(1, enemyX[i], enemyY2[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), enemyX[i],
								enemyY2[i]);
					}
				}
				if (playerX + 30 > enemyX[i]
						&& playerX + 10 < enemyX[i] + 40
						&& playerY + 30 > enemyY2[i]
						&& playerY + 10 < enemyY2[i] + 28) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					duck = true;
					playerHit = true;
				} else {
					duck = false;
				}
				if (enemyAlive[i] == false) {
					duck = false;
				}
				// The shot starts 8 px left of x, or 40 px right of it, which matches the 40 px
				// hit width.
				if ( frameCount % 20 == 0 ) {
					mode8Flags[i] = true;
					if (npcFireLeft[i]) 
						spawnNpc(3, enemyX[i]-8, enemyY2[i]+5, -5, 0, true);
					else spawnNpc(3, enemyX[i]+40, enemyY2[i]+5, 5, 0, false);
					// This break leaves only the switch. mode8Flags stays true into the next
					// frame, and the y > 320 cull below still runs.
					break;
				}
				mode8Flags[i] = false;
				// Any free slot among the 10 in activeC clears duck.
				for (int ii = 0; ii < 10; ii++) {
					if (activeC[ii] == false) {
						duck = false;
					}
				}
				break;
			case 9:
				enemyY2[i] += npcFallSpeed[i];
				if (isBlocked(enemyX[i], enemyY2[i] - 12, 35, 66)) {
					enemyY2[i] -= npcFallSpeed[i];
				}
				if ( mode9Flags[i] ) {
				enemyX[i] -= npcSpeed[i];
				if ( !isBlocked(enemyX[i] - 20, enemyY2[i], 35, 66) )
					npcDiveTurn[i] = true;
				}
				else { 
					enemyX[i] += npcSpeed[i];
					if ( !isBlocked(enemyX[i] + 20, enemyY2[i], 35, 66) )
						npcDiveTurn[i] = false;
				}
				if (npcDiveTurn[i]) mode9Flags[i] = false;
				else mode9Flags[i] = true;
				// Block hits count only on the inner area x+20..x+50, y+20..y+60. Player contact
				// uses 35x40, while the probe box is 35x66.
				if (blockX + 44 > enemyX[i]+20
						&& blockX < enemyX[i] + 50
						&& blockY + 44 > enemyY2[i]+20
						&& blockY < enemyY2[i] + 60) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						enemyAlive[i] = false;
						bossActive = true;
						spawnPooShot(1, enemyX[i], enemyY2[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), enemyX[i],
								enemyY2[i]);
					}
				}
				if (playerX + 30 > enemyX[i]
						&& playerX + 10 < enemyX[i] + 35
						&& playerY + 30 > enemyY2[i]
						&& playerY + 10 < enemyY2[i] + 40) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					duck = true;
					playerHit = true;
				} else {
					duck = false;
				}
				if (enemyAlive[i] == false) {
					duck = false;
				}
				// Fires every 30 frames, spawning at x+50 when mode9Flags is false.
				if ( frameCount % 30 == 0 ) {
					if (mode9Flags[i]) 
						spawnNpc(2, enemyX[i], enemyY2[i], -5, 4, true);
					else spawnNpc(2, enemyX[i]+50, enemyY2[i], 5, 4, false);
				}
				break;
			}
			// This cull runs for every type after its case, including after type 8's early break.
			if ( enemyY2[i] > 320 )
				enemyAlive[i] = false;
		}
	}
}
