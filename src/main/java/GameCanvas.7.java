import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    private static GameCanvas instance;
    private int state = 0;
    private Font font;
    private boolean paused;
    private int screenWidth;
    private int screenHeight;
    private int stage2 = 1;
    private boolean started;

    private TileMap map;

    private int pooFrame = 0;
    private int NPCDiedShot1 = 0;
    private int npcFire9Frame = 0;
    private int frameRow = 0;
    private int playerX = 10;
    private int playerY = 90;
    private boolean facingLeft;
    private int blockX = 0;
    private int blockY = 200;
@SuppressWarnings("unused")
private boolean duck;
    private boolean wasHit;

    public Random random = new Random();
    private int gemKinds = 4;
    /**
     * The shot arrays are index-aligned: slot i is live only while activeB[i] is true. The loops
     * use a literal 10, so every array must hold at least 10 entries.
     */
    private boolean[] activeB = new boolean[10];
    private int[] pooKind = new int[10];
    private int[] pooX = new int[10];
    private int[] pooY = new int[10];

    private Image cursorImage;

    private boolean bossActive;

    /**
     * NPC state lives in parallel arrays that share one index. spawnNpc fills all of them for a
     * slot before anything reads it.
     */
    private boolean[] activeC = new boolean[10];
    private int[] npcType2 = new int[10];
    private int[] npcX = new int[10];
    private int[] npcY = new int[10];
    private int[] npcVx = new int[10];
    private int[] npcVy = new int[10];
    private boolean[] npcFlip = new boolean[10];

    private Image npcFire1Image;
    private Image npcFire9Image;
    private Image npcFire8Image;

    /**
     * Enemy slots follow the same parallel-array rule, keyed by activeD.
     */
    private boolean[] activeD = new boolean[10];
    private int[] enemyType = new int[10];
    private int[] enemyX2 = new int[10];
    private int[] enemyY = new int[10];
    private int[] enemySpeed = new int[10];
    private int[] enemyFallSpeed = new int[10];
    private int[] enemyFlip = new int[10];

    // Tiles 35..43 mark NPC spawn points; each one found is cleared and replaced by a live NPC.
    private void spawnFromMap() {
        // With offsetX at 0 the whole screen-sized grid of 16 px tiles is scanned (240x320 gives
        // 15x20 cells). Otherwise only the single column computed below is checked on each call.
        if (map.offsetX == 0) {
            for (int y = 0; y < screenHeight / 16; y++) {
                for (int x = 0; x < screenWidth / 16; x++) {

                    int marginLeft = 0;
                    int marginTop = 0;

                    int worldX = marginLeft + x;
                    int worldY = marginTop + y;

                    // The tiles array is indexed [column][row]. Cells outside map.width x
                    // map.height are skipped rather than read.
                    if (worldX >= 0 && worldY >= 0 && worldX < map.width && worldY < map.height) {

                        // The checks run one after another on the same cell. Zeroing the tile
                        // before the next test keeps one cell from spawning twice, and later calls
                        // from spawning it again.
                        if (map.tiles[x][y] == 35) {
                            map.tiles[x][y] = 0;
                            spawnNpc(1, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 4, true);
                        }
                        if (map.tiles[x][y] == 36) {
                            map.tiles[x][y] = 0;
                            spawnNpc(2, x * 16 + map.offsetX, y * 16 + map.offsetY, 0, 4, true);
                        }
                        if (map.tiles[x][y] == 37) {
                            map.tiles[x][y] = 0;
                            spawnNpc(3, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 2, true);
                        }
                        if (map.tiles[x][y] == 38) {
                            map.tiles[x][y] = 0;
                            spawnNpc(4, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 4, true);
                        }
                        if (map.tiles[x][y] == 39) {
                            map.tiles[x][y] = 0;
                            spawnNpc(5, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 2, true);
                        }
                        if (map.tiles[x][y] == 40) {
                            map.tiles[x][y] = 0;
                            spawnNpc(6, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 0, true);
                        }
                        if (map.tiles[x][y] == 41) {
                            map.tiles[x][y] = 0;
                            spawnNpc(7, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 4, true);
                        }
                        if (map.tiles[x][y] == 42) {
                            map.tiles[x][y] = 0;
                            spawnNpc(8, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 4, true);
                        }
                        if (map.tiles[x][y] == 43) {
                            map.tiles[x][y] = 0;
                            spawnNpc(9, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 4, true);
                        }
                    }
                }
            }

        } else {

            // Once scrolled, the spawn x for each NPC type depends on the stage. A stage other
            // than 1 to 3 spawns nothing from the map.
            switch (stage2) {
                case 1: {
                    // Only rows 0 to 13 are scanned here, whatever the screen height. Rows at or
                    // past map.height are skipped by the bounds check.
                    for (int y = 0; y < 14; y++) {

                        // This is the tile column at pixel screenWidth - offsetX, truncated by
                        // integer division. For example, with width 240 and offsetX -160 it is
                        // column 400/16 = 25. worldX repeats it, so the bounds check below also
                        // guards the tiles index.
                        int marginLeft = (screenWidth - map.offsetX) / 16;
                        int marginTop = 0;
                        int worldX = marginLeft;
                        int worldY = marginTop + y;

                        if (worldX >= 0 && worldY >= 0 && worldX < map.width && worldY < map.height) {

                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 35) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                // The spawn x is screenWidth - offsetX minus a per-type amount,
                                // not snapped to the tile's own column. The y comes from the row
                                // (y*16 + offsetY).
                                spawnNpc(1, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC1" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 36) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(2, screenWidth - map.offsetX - 40, y * 16 + map.offsetY, 0, 4, true);
                                System.out.println("NPC2" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 37) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(3, screenWidth - map.offsetX - 30, y * 16 + map.offsetY, 2, 2, true);
                                System.out.println("NPC3" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 38) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(4, screenWidth - map.offsetX - 460, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC4" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 39) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(5, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 2, true);
                                System.out.println("NPC5" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 40) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(6, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 0, true);
                                System.out.println("NPC6" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 41) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(7, screenWidth - map.offsetX - 85, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC7" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 42) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(8, screenWidth - map.offsetX - 30, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC8" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 43) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(9, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC9" + map.offsetX);
                            }
                        }
                    }
                }
                break;

                case 2: {
                    for (int y = 0; y < 14; y++) {

                        int marginLeft = (screenWidth - map.offsetX) / 16;
                        int marginTop = 0;
                        int worldX = marginLeft;
                        int worldY = marginTop + y;

                        if (worldX >= 0 && worldY >= 0 && worldX < map.width && worldY < map.height) {

                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 35) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(1, screenWidth - map.offsetX - 80, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC1" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 36) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(2, screenWidth - map.offsetX - 15, y * 16 + map.offsetY, 0, 4, true);
                                System.out.println("NPC2" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 37) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(3, screenWidth - map.offsetX - 30, y * 16 + map.offsetY, 2, 2, true);
                                System.out.println("NPC3" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 38) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(4, screenWidth - map.offsetX - 260, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC4" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 39) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(5, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 2, true);
                                System.out.println("NPC5" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 40) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(6, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 0, true);
                                System.out.println("NPC6" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 41) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(7, screenWidth - map.offsetX - 85, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC7" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 42) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(8, screenWidth - map.offsetX - 260, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC8" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 43) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(9, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC9" + map.offsetX);
                            }
                        }
                    }

                }
                break;

                case 3: {
                    for (int y = 0; y < 14; y++) {

                        int marginLeft = (screenWidth - map.offsetX) / 16;
                        int marginTop = 0;
                        int worldX = marginLeft;
                        int worldY = marginTop + y;

                        if (worldX >= 0 && worldY >= 0 && worldX < map.width && worldY < map.height) {
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 35) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(1, screenWidth - map.offsetX - 80, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC1" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 36) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(2, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 0, 4, true);
                                System.out.println("NPC2" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 37) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(3, screenWidth - map.offsetX - 30, y * 16 + map.offsetY, 2, 2, true);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 38) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(4, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 4, true);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 39) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(5, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 2, true);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 40) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(6, screenWidth - map.offsetX, y * 16 + map.offsetY, 2, 0, true);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 41) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(7, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 4, true);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 42) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(8, screenWidth - map.offsetX - 130, y * 16 + map.offsetY, 2, 4, true);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 43) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                spawnNpc(9, screenWidth - map.offsetX - 174, y * 16 + map.offsetY, 2, 4, true);
                                System.out.println("NPC9-----------:" + map.offsetX);
                                System.out.println("9--------:" + (screenWidth - map.offsetX - 164));
                            }
                        }
                    }

                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes the lowest free slot out of 10. When all slots are busy the spawn is dropped silently,
     * and because the caller has already zeroed the spawner tile, that NPC never appears.
     */
    private void spawnNpc(int type, int x, int y, int vx, int vy, boolean flip) {

        for (int i = 0; i < 10; i++) {
            if (!activeC[i]) {
                activeC[i] = true;
                npcType2[i] = type;
                npcX[i] = x;
                npcY[i] = y;
                npcVx[i] = vx;
                npcVy[i] = vy;
                npcFlip[i] = flip;
                break;
            }
        }
    }

    private void drawNpcs(Graphics g) {
        for (int i = 0; i < 10; i++) {
            if (activeC[i]) {
                // Only types 1 to 3 have an image; other types draw nothing.
                switch (npcType2[i]) {

                    case 1:

                        try {
                            // The image is loaded on first use and kept. If loading fails the
                            // field stays null, the load is tried again on the next draw, and
                            // drawing a null image throws NullPointerException.
                            if (npcFire1Image == null) {
                                npcFire1Image = Image.createImage("/npcfire1.png");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Every type-1 NPC draws from the one NPCDiedShot1 frame index, and
                        // animateEnemy is called once per active type-1 NPC on each draw.
                        animateEnemy(new int[]{0, 1, 2, 3, 4}, npcFire1Image);
                        // The clip is left set after drawing, so later drawing on this Graphics
                        // must set its own clip.
                        g.setClip(npcX[i], npcY[i], 12, 12);
                        // The image is a horizontal strip of 12 px frames. Shifting it left by
                        // frame*12 puts the chosen frame under the clip; frame 3 draws the strip
                        // at npcX-36.
                        g.drawImage(npcFire1Image, -NPCDiedShot1 * 12 + npcX[i], npcY[i], 0);
                        break;

                    case 2:

                        try {
                            if (npcFire9Image == null) {
                                npcFire9Image = Image.createImage("/npcfire9.png");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        animateBullet(new int[]{0, 1}, npcFire9Image);
                        g.setClip(npcX[i], npcY[i], 17, 17);
                        // Same strip layout with 17 px frames, indexed by npcFire9Frame.
                        g.drawImage(npcFire9Image, -npcFire9Frame * 17 + npcX[i], npcY[i], 0);
                        break;

                    case 3:

                        try {
                            if (npcFire8Image == null) {
                                npcFire8Image = Image.createImage("/npcfire8.png");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Every spawn from the map passes flip as true, so those NPCs take this
                        // branch.
                        if (npcFlip[i]) {
                            g.setClip(npcX[i], npcY[i], 18, 7);
                            g.drawImage(npcFire8Image, npcX[i], npcY[i], 0);
                        } else {
                            g.setClip(npcX[i], npcY[i], 18, 7);
                            // Transform 2 is Sprite.TRANS_MIRROR. So a flipped NPC draws the image
                            // as stored, and an unflipped one draws it mirrored horizontally.
                            g.drawRegion(npcFire8Image, 0, 0, 18, 7, 2, npcX[i], npcY[i], 0);
                        }
                        break;
                }
            }
        }
    }

    private void updateNpcs() {
        for (int i = 0; i < 10; i++) {
            if (activeC[i]) {
                // Only types 1 to 3 have a case; NPCs of other types are skipped here and keep
                // their slot.
                switch (npcType2[i]) {

                    case 1:
                        npcX[i] += npcVx[i];
                        // The off-screen check only clears the flag. The collision test below
                        // still runs on this step with the same position.
                        if (npcX[i] < 0 || npcX[i] > screenWidth) {
                            activeC[i] = false;
                        }

                        // This is an overlap test between the player's 30x30 box and the 12x12
                        // NPC. A hit removes the NPC, pushes the player 8 px away from the facing
                        // side and sets wasHit.
                        if (playerX + 30 > npcX[i] && playerX < npcX[i] + 12 && playerY + 30 > npcY[i] && playerY < npcY[i] + 12) {
                            activeC[i] = false;
                            if (facingLeft) {
                                playerX += 8;
                            } else {
                                playerX -= 8;
                            }
                            duck = true;
                            wasHit = true;
                        } else
                            duck = false;

                        if (!activeC[i])
                            duck = false;

                        break;

                    case 2:
                        npcY[i] += npcVy[i];
                        // The vertical step is applied first and undone when isBlockedAbove
                        // reports the moved 17x17 box. The horizontal step then runs regardless.
                        if (isBlockedAbove(npcX[i], npcY[i], 17, 17)) {
                            npcY[i] -= npcVy[i];
                        }
                        npcX[i] += npcVx[i];
                        if (npcX[i] < 0 || npcX[i] > screenWidth) {
                            activeC[i] = false;
                        }
                        // The block's box is 44x44. Touching it removes the NPC, sets bossActive
                        // and spawns a kind-1 poo shot and a gem at the NPC's position.
                        if (blockX + 44 > npcX[i] && blockX < npcX[i] + 17 && blockY + 44 > npcY[i] && blockY < npcY[i] + 17) {
                            activeC[i] = false;
                            bossActive = true;
                            spawnPooShot(1, npcX[i], npcY[i]);
                            // Java's % keeps the sign of nextInt(), so the remainder lies between
                            // -(gemKinds-1) and gemKinds-1 and Math.abs folds it into
                            // 0..gemKinds-1 (0..3 for 4 kinds). The remainder is always smaller
                            // than gemKinds, so abs cannot overflow.
                            addGem(Math.abs(random.nextInt() % gemKinds), npcX[i], npcY[i]);
                        }
                        // The player test still runs after the block has removed this NPC. One NPC
                        // can therefore reward the block and knock the player back in the same
                        // step.
                        if (playerX + 30 > npcX[i] && playerX < npcX[i] + 17 && playerY + 30 > npcY[i] && playerY < npcY[i] + 17) {
                            activeC[i] = false;
                            if (facingLeft) {
                                playerX += 8;
                            } else {
                                playerX -= 8;
                            }
                            duck = true;
                            wasHit = true;
                        } else
                            duck = false;

                        if (!activeC[i])
                            duck = false;
                        break;

                    case 3:
                        npcX[i] += npcVx[i];
                        // Unlike types 1 and 2, this type is also dropped when it leaves the
                        // screen vertically.
                        if (npcX[i] < 0 || npcX[i] > screenWidth || npcY[i] < 0 || npcY[i] > screenHeight) {
                            activeC[i] = false;
                        }

                        // Only the player's right 10 pixels count horizontally here: the box spans
                        // playerX+20 to playerX+30. For example, with npcX 100, a hit needs
                        // playerX between 71 and 97.
                        if (playerX + 30 > npcX[i] && playerX + 20 < npcX[i] + 18 && playerY + 30 > npcY[i] && playerY < npcY[i] + 7) {
                            activeC[i] = false;
                            if (facingLeft) {
                                playerX += 8;
                            } else {
                                playerX -= 8;
                            }
                            duck = true;
                            wasHit = true;
                        } else
                            duck = false;

                        if (!activeC[i])
                            duck = false;
                        break;
                }
            }
        }
    }

    /**
     * Takes the lowest free slot out of 10; when all are busy the shot is dropped.
     */
    private void spawnPooShot(int kind, int x, int y) {
        for (int i = 0; i < 10; i++) {
            if (!activeB[i]) {
                activeB[i] = true;
                pooKind[i] = kind;
                pooX[i] = x;
                pooY[i] = y;
                break;
            }
        }
    }

    private void drawPoo(Graphics g) {
        try {
            // Loaded once for all shots; on failure the load is retried on every call.
            if (cursorImage == null) {
                cursorImage = Image.createImage("/poo.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < 10; i++) {
            if (activeB[i]) {
                switch (pooKind[i]) {
                    case 1:
                        // Called once for each active kind-1 shot on every draw.
                        animateShot(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17}, cursorImage);
                        g.setClip(pooX[i], pooY[i], 40, 40);
                        // The sheet is a grid of 40x40 frames. pooFrame picks the column and
                        // frameRow the row, so with frame 2 and row 1 the sheet is drawn at
                        // (pooX-80, pooY-40).
                        g.drawImage(cursorImage, -pooFrame * 40 + pooX[i], -frameRow * 40 + pooY[i], 0);
                        break;
                }
            }
        }
    }

    /**
     * Uses the activeD pool of 10 and drops the enemy when no slot is free. Here flip is an int,
     * unlike the boolean NPC flag.
     */
    private void spawnEnemy(int type, int x, int y, int speed, int fallSpeed, int flip) {
        for (int i = 0; i < 10; i++) {
            if (!activeD[i]) {
                activeD[i] = true;
                enemyType[i] = type;
                enemyX2[i] = x;
                enemyY[i] = y;
                enemySpeed[i] = speed;
                enemyFallSpeed[i] = fallSpeed;
                enemyFlip[i] = flip;
                break;
            }
        }
    }

}
