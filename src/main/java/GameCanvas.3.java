import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    private static GameCanvas instance;
    private int tickCount = 0;
    private int state;
    private Image bufferImage;
    private Font font;
    private boolean menuKeyPressed;
    private boolean pauseKeyPressed;
    private boolean fireKeyPressed;
    private boolean upKeyPressed;
    private boolean downKeyPressed;
    private boolean leftKeyPressed;
    private boolean rightKeyPressed;
    private int screenW;
    private int screenH;
    private int transitionTicks = 0;
    private int stage = 1;
    private int backgroundIndex = 1;
    private boolean menuFlag;
    private int speedLevel = 1;
    private int titleFrame = 0;
    private int stageKind = 0;
    private InputStream inputStream;
    public static boolean optCursorDown = true;
    private String[] menuTextList;
    private Image menuImage;
    public static int index;
    private int cursorPos;
    private boolean loaded;
    private Image[] titleImages = new Image[2];
    private Image titleWordImage;
    private Image titleGirlImage;
    private int girlX = 176;
    private int girlY = 80;
    private boolean girlMovingLeft;
    public static boolean gameStarted;
    private boolean paused;
    // horizontal and vertical step of the title girl per animation tick
    private int[][] girlSteps = {{2, 1}, {3, 1}, {4, 1}, {5, 2}};
    private GameMap map;
    private Image capImage;
    private Image backMap1Image;
    private Image backMap2Image;
    private Image backMap3Image;
    private Image bossMapImage;
    private int lives = 10000000;
    private int gemFrame = 0;
    private int gemTick = 0;
    private int playerX = 10;
    private int playerY = 90;
    private boolean jumpFlag;
    private boolean attacking;
    private int spawnTimer = 0;
    private int spawnInterval = 200;
    private boolean bossAppeared;
    private int enemyCount = 0;
    private boolean[] enemyActive = new boolean[10];
    private boolean effectFlag;
    private boolean playerDead;
    private int deathTicks = 0;
    private boolean invincible;
    private int invincibleTicks = 0;
    public Random random = new Random();
    public int[] cloudImageIndex = new int[10];
    public int[] cloudX = new int[10];
    public int[] cloudY = new int[10];
    public Image[] cloudImages = new Image[3];
    private Image headImage;
    private Image littleImage;
    private Image gemImage;
    private Image wordMImage;
    private Image wordPImage;
    private Image timesImage;
    private Image scoreDigitsImage;
    private int gemCount1 = 0;
    private int gemCount2 = 0;
    private int gemCount3 = 0;
    private Image magicBackImage;
    private Image girlHeadImage;
    private Image bloodFullImage;
    private Image bloodEmptyImage;
    private int health = 10000;
    private Image magicBarImage;
    private Image magicBarBackImage;
    /**
     * This is also the magic bar width in pixels, so 37 is full.
     */
    private int magicPower = 37;
    private Image gemChooseImage;
    private int selectedMagic = 3;
    private int gemBlinkTicks = 0;
    private Image magicBack1Image;
    private Image magicBack2Image;
    private Image magicBack3Image;
    private Image stageImage;
    private boolean[] itemActive = new boolean[10];
    private boolean[] shotActive = new boolean[30];
    private boolean[] shotFlags = new boolean[30];
    private boolean[] effectActive = new boolean[10];
    private boolean shieldActive;
    private int shieldTicks = 0;
    private boolean[] bombActive = new boolean[10];
    private int mapKind;
    private boolean stageStarted;
    private boolean[] magicActive = new boolean[10];
    private Image stageIconImage;
    private Image stageEffectImage;
    private Image stageEnemyImage;
    private Image stageShotImage;
    private int flashTicks = 0;
    private boolean flashActive;
    private boolean[] bossShotActive = new boolean[30];
    private Image stageBlastImage;
    private Image stageBannerImage;
    private Image[] stageFrames = new Image[7];
    private boolean frozen;
    private int girlStepTick;
    public int stageIntroTicks = 0;
    public int stageClearTicks = 0;
    public int gameOverTicks = 0;

    private void drawMenuBar(Graphics graphics) {
        if (menuImage == null) {
            try {
                menuImage = Image.createImage("/menu.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only a 13 px strip from y 170 shows. The image is centred (anchor 17) with its top at
        // cursorPos + 4, so cursorPos decides which rows fall in the strip.
        graphics.setClip(0, 170, this.screenW, 13);
        graphics.drawImage(menuImage, this.screenW / 2, cursorPos + 4, 17);
    }

    private void returnToGame() {
        // Nothing happens unless a game is running.
        if (gameStarted) {
            MagicGirlMidlet.display.setCurrent(getInstance(true));
        }
    }

    /**
     * Acts on the entry at index. Entries 3 and 4 move the cursor and index instead of leaving the
     * menu.
     */
    private void callOptionMenuSelect() {
        switch (index) {
            case 0:
                startNewGame();
                for (int i = 0; i < 2; i++) {
                    // Title images are released so they can be collected. drawOpening reloads any
                    // that are null.
                    titleImages[i] = null;
                }
                titleWordImage = null;
                titleGirlImage = null;
                break;
            case 1:
                state = 13;
                break;
            case 2:
                state = 12;
                break;
            case 3:
                cursorPos = 114;
                // the first entry is only offered while a game is running
                if (gameStarted) {
                    index++;
                    // Adding the length before the modulo keeps the index in range. With 5
                    // entries, index 4 steps to 5 and wraps to (5 + 5) % 5 = 0.
                    index = (index + menuTextList.length) % menuTextList.length;
                } else {
                    index++;
                    // Without a running game the list has one entry fewer, so the wrap uses length
                    // - 1. With 5 entries, index 3 steps to 4 and wraps to (4 + 4) % 4 = 0.
                    index = (index + menuTextList.length - 1) % (menuTextList.length - 1);
                }
                optCursorDown = false;
                break;
            case 4:
                cursorPos = 127;
                if (gameStarted) {
                    index--;
                    // A decrement from 0 gives -1. With 5 entries, (-1 + 5) % 5 = 4, the last
                    // entry.
                    index = (index + menuTextList.length) % menuTextList.length;
                } else {
                    index--;
                    // A decrement from 0 gives -1, and adding the length first keeps the result
                    // non-negative. With 5 entries and no game, (-1 + 4) % 4 = 3.
                    index = (index + menuTextList.length - 1) % (menuTextList.length - 1);
                }
                optCursorDown = true;
                break;
            case 5:
                MagicGirlMidlet.midlet.notifyDestroyed();
                break;
            case 6:
                state = 1;
                for (int i = 0; i < 2; i++) {
                    titleImages[i] = null;
                }
                titleWordImage = null;
                titleGirlImage = null;
                break;
            default:
                break;
        }
    }

    private void drawOpening(Graphics graphics) {
        for (int i = 0; i < 2; i++) {
            if (titleImages[i] == null) {
                try {
                    titleImages[i] = Image.createImage(new StringBuffer().append("/title").append(i).append(".png").toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (titleWordImage == null) {
                titleWordImage = Image.createImage("/titleword.png");
            }
            if (titleGirlImage == null) {
                titleGirlImage = Image.createImage("/titlegirl.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // titleFrame alternates 0 and 1 on each call, swapping between the two title backgrounds.
        if (titleFrame < 1) {
            titleFrame++;
        } else {
            titleFrame = 0;
        }
        graphics.drawImage(titleImages[titleFrame], 0, 0, 0);
        graphics.setClip(0, 0, this.screenW, screenH);
        // Anchor 17 is HCENTER | TOP, so x is the centre of the image.
        graphics.drawImage(titleWordImage, this.screenW / 2, 55, 17);
        girlStepTick++;
        // The four rows of girlSteps are used in turn. girlStepTick restarts at 0 at each turn, so
        // every pass starts with the slowest step.
        int step = girlStepTick % 4;
        if (girlMovingLeft) {
            // She keeps flying left while girlX + 38 is positive. After that the height is reset
            // to 80 and she turns.
            if (girlX + 38 > 0) {
                girlX -= girlSteps[step][0];
            } else {
                girlY = 80;
                girlStepTick = 0;
                girlMovingLeft = false;
            }
            // She rises until y is 10 or less, so a step of 2 from y 11 stops her at 9.
            if (girlY > 10) {
                girlY -= girlSteps[step][1];
            }
            // The girl is clipped to the top 150 px.
            graphics.setClip(0, 0, this.screenW, 150);
            graphics.drawImage(titleGirlImage, girlX, girlY, 0);
        }
        // This is a separate if, not an else. On the call where she turns at the left edge this
        // branch also runs, so that frame is already moved right and drawn mirrored.
        if (!girlMovingLeft) {
            if (girlX < this.screenW) {
                girlX += girlSteps[step][0];
            } else {
                girlY = 80;
                girlStepTick = 0;
                girlMovingLeft = true;
            }
            if (girlY > 10) {
                girlY -= girlSteps[step][1];
            }
            graphics.setClip(0, 0, this.screenW, 150);
            // mirrored while flying to the right
            graphics.drawRegion(titleGirlImage, 0, 0, 40, 60, 2, girlX, girlY, 0);
        }
        graphics.setClip(0, 0, this.screenW, screenH);
    }

    /**
     * Advances one tick of the state held in state. 1 runs play, 14 counts down the stage intro, 3
     * follows the last life, 4 counts down a stage clear, 10 leads into the intro, and 2 waits for
     * the menu key.
     */
    private void updateGame() {
        if (state == 1) {
            // Leaving play keeps gameStarted true, so returnToGame can come back and the menu
            // keeps its first entry.
            if (menuKeyPressed) {
                menuKeyPressed = false;
                gameStarted = true;
                state = 11;
            } else if (pauseKeyPressed) {
                pauseKeyPressed = false;
                paused = !paused;
            } else if (!paused) {
                if (stageKind == 0) {
                    mapKind = 1;
                } else if (stageKind == 1) {
                    mapKind = 2;
                }
                stageIntroTicks = 0;
                stageClearTicks = 0;
                // Below zero health all play updates are skipped, but the refill still runs.
                if (health >= 0) {
                    if (playerY < screenH) {
                        updatePlayer();
                        updateScroll();
                    } else {
                        // the player fell off the screen
                        playerX = 10;
                        playerY = 90;
                        if (mapKind == 1) {
                            map.scrollX = 0;
                            invincible = false;
                            invincibleTicks = 0;
                            shieldActive = false;
                            shieldTicks = 0;
                            bossAppeared = false;
                            flashActive = false;
                            flashTicks = 0;
                            enemyCount = 0;
                            spawnTimer = 0;
                            spawnInterval = 200;
                            for (int i = 0; i < 10; i++) {
                                if (magicActive[i]) {
                                    magicActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 30; i++) {
                                if (shotActive[i]) {
                                    shotActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 10; i++) {
                                if (bombActive[i]) {
                                    bombActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 30; i++) {
                                if (bossShotActive[i]) {
                                    bossShotActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 10; i++) {
                                if (effectActive[i]) {
                                    effectActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 10; i++) {
                                if (enemyActive[i]) {
                                    enemyActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 10; i++) {
                                if (itemActive[i]) {
                                    itemActive[i] = false;
                                }
                            }
                            loadStage();
                        }
                        // Running out of lives moves to state 3, but the rest of this tick still
                        // runs the updates below.
                        if (lives > 0) {
                            lives--;
                            health = 6;
                        } else {
                            state = 3;
                        }
                    }
                    updateEnemies();
                    updateBullets();
                    updateItems();
                    updateStage(stage);
                    updateEffects();
                    if (!frozen) {
                        updateBoss();
                        updateBossShots();
                    }
                    // Input is dropped only at exactly 0 health.
                    if (health == 0) {
                        playerDead = true;
                        attacking = false;
                        upKeyPressed = false;
                        downKeyPressed = false;
                        leftKeyPressed = false;
                        rightKeyPressed = false;
                    }
                }
                // magic power slowly refills
                if (tickCount % 50 == 0 && magicPower < 37) {
                    magicPower++;
                }
            }
        } else if (state == 14) {
            if (stageIntroTicks < 20) {
                stageIntroTicks++;
            }
            if (stageIntroTicks == 20) {
                // Keys are cleared on entering play, so a press made during the intro does not act
                // on the first play tick.
                menuKeyPressed = false;
                pauseKeyPressed = false;
                downKeyPressed = false;
                leftKeyPressed = false;
                this.fireKeyPressed = false;
                rightKeyPressed = false;
                state = 1;
                stageStarted = false;
            }
        } else if (state == 3) {
            gameStarted = false;
            // The state moves on at the 17th tick, when the counter passes 16.
            if (++gameOverTicks > 16) {
                state = 11;
                gameOverTicks = 0;
            }
            // The menu cursor is reset on every tick of this state.
            index = 0;
            cursorPos = 166;
            playerDead = false;
            deathTicks = 0;
            invincibleTicks = 0;
        } else if (state == 2) {
            if (menuKeyPressed) {
                menuKeyPressed = false;
                state = 11;
                gameStarted = false;
            }
        } else if (state == 4) {
            // These resets repeat on every tick of the clear countdown, not just once.
            backgroundIndex = 1;
            playerX = 10;
            playerY = 90;
            map.scrollX = 0;
            playerDead = false;
            deathTicks = 0;
            invincible = false;
            invincibleTicks = 0;
            shieldActive = false;
            shieldTicks = 0;
            bossAppeared = false;
            enemyCount = 0;
            spawnTimer = 0;
            spawnInterval = 200;
            for (int i = 0; i < 10; i++) {
                if (magicActive[i]) {
                    magicActive[i] = false;
                }
            }
            for (int i = 0; i < 30; i++) {
                if (bossShotActive[i]) {
                    bossShotActive[i] = false;
                }
            }
            for (int i = 0; i < 10; i++) {
                if (enemyActive[i]) {
                    enemyActive[i] = false;
                }
            }
            if (stageClearTicks < 20) {
                stageClearTicks++;
            }
            // stageClearTicks stays at 20, so this block runs again on every later tick while
            // state is still 4.
            if (stageClearTicks == 20) {
                if (stage < 4) {
                    System.out.println("ppppppppp");
                    state = 14;
                    stageKind = 0;
                    loadStage();
                }
                stageImage = null;
                stageEnemyImage = null;
                stageShotImage = null;
                stageEffectImage = null;
                stageIconImage = null;
                stageBlastImage = null;
                stageBannerImage = null;
                for (int i = 0; i < 7; i++) {
                    stageFrames[i] = null;
                }
                System.gc();
                // This bonus never raises lives past 9.
                if (lives < 9) {
                    lives++;
                }
            }
        } else if (state == 10) {
            // The switch to 14 happens on the sixth tick, when the counter reads 5. The counter is
            // not reset here.
            if (transitionTicks == 5) {
                state = 14;
            }
            transitionTicks++;
        }
    }

    // draws one digit of a strip of ten digits
    private void drawDigit(Graphics graphics, Image image, int value, int x, int y) {
        // The value is expected to be zero or more, and only its ones digit is shown, so 12
        // displays 2. A 70 px strip gives 7 px cells, and digit 3 is drawn at x - 21.
        int digit = value % 10;
        int digitWidth = image.getWidth() / 10;
        graphics.setClip(x, y, digitWidth, image.getHeight());
        graphics.drawImage(image, x - digit * digitWidth, y, 0);
        graphics.setClip(0, 0, screenW, screenH);
    }

    // draws the tens and the ones digit of a value
    private void drawTwoDigits(Graphics graphics, Image image, int value, int x, int y, int width, int height) {
        // The strip holds ten cells of the given width, so it is shifted left by digit * width to
        // bring that cell under the clip. With width 7 and value 47, the tens cell is drawn at x -
        // 28 and the ones cell at x + 7 - 49. Values of 100 or more show only their last two
        // digits.
        int tens = value / 10 % 10;
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - tens * width, y, 0);
        graphics.setClip(0, 0, screenW, screenH);
        int ones = value % 10;
        graphics.setClip(x + width, y, width, height);
        graphics.drawImage(image, x + width - ones * width, y, 0);
        graphics.setClip(0, 0, screenW, screenH);
    }

    private void drawClouds(Graphics graphics) {
        try {
            for (int i = 0; i < 3; i++) {
                if (cloudImages[i] == null) {
                    cloudImages[i] = Image.createImage(new StringBuffer().append("/cloud").append(i).append(".png").toString());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < 10; i++) {
            // cloudImageIndex starts at 0, so every cloud uses the first image until it respawns.
            graphics.drawImage(cloudImages[cloudImageIndex[i]], cloudX[i], cloudY[i], 0);
        }
        for (int i = 0; i < 10; i++) {
            // Clouds are drawn before they move, so each frame shows last tick's positions.
            if (cloudX[i] < -100) {
                cloudImageIndex[i] = i % 3;
                // abs(nextInt() % screenW) lies in 0..screenW-1, so a cloud respawns one to two
                // screen widths from the left edge, with y in -10..screenH-11.
                cloudX[i] = Math.abs(random.nextInt() % this.screenW) + this.screenW;
                cloudY[i] = Math.abs(random.nextInt() % screenH) - 10;
            } else {
                // Clouds 0 to 3 move 1 px per tick, 4 to 7 move 2 px, and 8 and 9 move 3 px.
                cloudX[i] -= (i >> 2) + 1;
            }
        }
    }

    private void drawBackground(Graphics graphics) {
        // Each backdrop releases the one before it in the order 1, 2, 3, boss map, and backdrop 1
        // releases the boss map. Visiting them in that order keeps one large image loaded.
        if (mapKind == 1) {
            if (backgroundIndex == 1) {
                bossMapImage = null;
                System.gc();
                try {
                    if (backMap1Image == null) {
                        backMap1Image = Image.createImage("/backmap1.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                graphics.setClip(0, 0, this.screenW, screenH);
                graphics.drawImage(backMap1Image, 0, 0, 0);
            } else if (backgroundIndex == 2) {
                backMap1Image = null;
                System.gc();
                try {
                    if (backMap2Image == null) {
                        backMap2Image = Image.createImage("/backmap2.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                graphics.setClip(0, 0, this.screenW, screenH);
                graphics.drawImage(backMap2Image, 0, 0, 0);
            } else if (backgroundIndex == 3) {
                backMap2Image = null;
                System.gc();
                try {
                    if (backMap3Image == null) {
                        backMap3Image = Image.createImage("/backmap3.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                graphics.setClip(0, 0, this.screenW, screenH);
                graphics.drawImage(backMap3Image, 0, 0, 0);
            }
        } else if (mapKind == 2) {
            backMap3Image = null;
            System.gc();
            try {
                if (bossMapImage == null) {
                    bossMapImage = Image.createImage("/bossmap1.png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            graphics.setClip(0, 0, this.screenW, screenH);
            graphics.drawImage(bossMapImage, 0, 0, 0);
        }
    }

    private void drawGem(Graphics graphics) {
        try {
            if (gemImage == null) {
                gemImage = Image.createImage("/gem.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        setFrameRange(0, 3);
        // gemBlinkTicks cycles 0 to 3, so the animation advances on one call in four.
        if (gemBlinkTicks < 3) {
            gemBlinkTicks++;
        } else {
            gemBlinkTicks = 0;
        }
        if (gemBlinkTicks == 3) {
            animateFrames(new int[]{0, 1, 2}, gemImage);
            Object released = null;
        }
        // A 13 px window shows one frame, with the strip shifted left by gemFrame * 13.
        graphics.setClip(45, 281, 13, 39);
        graphics.drawImage(gemImage, -gemFrame * 13 + 45, 281, 0);
    }

    private void drawStatusBar(Graphics graphics) {
        try {
            // A resource that fails to load stays null and is tried again on the next frame.
            if (capImage == null) {
                capImage = Image.createImage("/cap.png");
            }
            if (headImage == null) {
                headImage = Image.createImage("/head.png");
            }
            if (littleImage == null) {
                littleImage = Image.createImage("/little.png");
            }
            if (wordMImage == null) {
                wordMImage = Image.createImage("/wordm.png");
            }
            if (gemChooseImage == null) {
                gemChooseImage = Image.createImage("/gemchoose.png");
            }
            if (timesImage == null) {
                timesImage = Image.createImage("/x.png");
            }
            if (scoreDigitsImage == null) {
                scoreDigitsImage = Image.createImage("/score.png");
            }
            if (girlHeadImage == null) {
                girlHeadImage = Image.createImage("/girlh.png");
            }
            if (wordPImage == null) {
                wordPImage = Image.createImage("/wordp.png");
            }
            if (magicBarImage == null) {
                magicBarImage = Image.createImage("/magicplane1.png");
            }
            if (magicBarBackImage == null) {
                magicBarBackImage = Image.createImage("/magicplane2.png");
            }
            if (bloodFullImage == null) {
                bloodFullImage = Image.createImage("/blood1.png");
            }
            if (bloodEmptyImage == null) {
                bloodEmptyImage = Image.createImage("/blood2.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The status layout uses fixed coordinates for a 240 x 320 screen, not screenW and
        // screenH.
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(capImage, 0, 254, 0);
        graphics.setClip(3, 279, 31, 29);
        graphics.drawImage(headImage, 3, 279, 0);
        graphics.setClip(5, 308, 26, 12);
        graphics.drawImage(littleImage, 5, 308, 0);
        graphics.setClip(9, 309, 19, 10);
        graphics.drawImage(wordMImage, 9, 309, 0);
        // 181 - 12 + 112 = 281, and rows are 13 px apart. Choices 0, 1 and 2 land at y 281, 294
        // and 307, one pixel above the counters at 282, 295 and 308.
        graphics.setClip(43, selectedMagic * 13 + 181 - 12 + 112, 48, 13);
        graphics.drawImage(gemChooseImage, 43, selectedMagic * 13 + 181 - 12 + 112, 0);
        drawGem(graphics);
        graphics.setClip(65, 285, 5, 6);
        graphics.drawImage(timesImage, 65, 285, 0);
        graphics.setClip(65, 298, 5, 6);
        graphics.drawImage(timesImage, 65, 298, 0);
        graphics.setClip(65, 311, 5, 6);
        graphics.drawImage(timesImage, 65, 311, 0);
        drawTwoDigits(graphics, scoreDigitsImage, gemCount1, 75, 282, 7, 10);
        drawTwoDigits(graphics, scoreDigitsImage, gemCount2, 75, 295, 7, 10);
        drawTwoDigits(graphics, scoreDigitsImage, gemCount3, 75, 308, 7, 10);
        // Each branch drops the image of the value before it in the cycle 0, 1, 2, 3 and back to
        // 0. Stepping through the choices in that order keeps only one or two backdrops loaded.
        if (selectedMagic == 3) {
            magicBack3Image = null;
            try {
                if (magicBackImage == null) {
                    magicBackImage = Image.createImage("/back1.png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            graphics.setClip(100, 283, 29, 35);
            graphics.drawImage(magicBackImage, 100, 283, 0);
        } else if (selectedMagic == 0) {
            magicBackImage = null;
            try {
                if (magicBack1Image == null) {
                    magicBack1Image = Image.createImage("/backmaigc1.png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            graphics.setClip(100, 283, 29, 35);
            graphics.drawImage(magicBack1Image, 100, 283, 0);
        } else if (selectedMagic == 1) {
            magicBack1Image = null;
            try {
                if (magicBack2Image == null) {
                    magicBack2Image = Image.createImage("/backmaigc2.png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            graphics.setClip(100, 283, 29, 35);
            graphics.drawImage(magicBack2Image, 100, 283, 0);
        } else if (selectedMagic == 2) {
            magicBack2Image = null;
            try {
                if (magicBack3Image == null) {
                    magicBack3Image = Image.createImage("/backmaigc3.png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            graphics.setClip(100, 283, 29, 35);
            graphics.drawImage(magicBack3Image, 100, 283, 0);
        }
        graphics.setClip(103, 285, 23, 29);
        graphics.drawImage(girlHeadImage, 103, 285, 0);
        graphics.setClip(209, 308, 26, 12);
        graphics.drawImage(littleImage, 209, 308, 0);
        graphics.setClip(212, 309, 19, 10);
        graphics.drawImage(wordPImage, 212, 309, 0);
        graphics.setClip(138, 298, 37, 6);
        graphics.drawImage(magicBarBackImage, 138, 298, 0);
        // magicPower is the visible width of the bar, one point per pixel over the 37 px back
        // image.
        graphics.setClip(138, 298, magicPower, 6);
        graphics.drawImage(magicBarImage, 138, 298, 0);
        // Six empty cells are drawn first. The loop below then covers the first health cells with
        // full ones, 5 px apart.
        for (int i = 0; i < 6; i++) {
            graphics.setClip(142 + i * 5, 284, 5, 11);
            graphics.drawImage(bloodEmptyImage, 142 + i * 5, 284, 0);
        }
        for (int i = 0; i < health; i++) {
            graphics.setClip(142 + i * 5, 284, 5, 11);
            graphics.drawImage(bloodFullImage, 142 + i * 5, 284, 0);
        }
        graphics.setClip(1, 1, 31, 29);
        graphics.drawImage(headImage, 1, 1, 0);
        graphics.setClip(35, 16, 5, 6);
        graphics.drawImage(timesImage, 35, 16, 0);
        drawDigit(graphics, scoreDigitsImage, lives, 41, 13);
    }

    // tile test a little above the bottom edge of the given box
    private boolean isBlockedNearFeet(int x, int y, int width, int height) {
        // Tiles are 16 px. The box is narrowed by 22 px on each side and moved into map space by
        // the scroll offset. With scrollX 0, x 10 and width 40, the probes fall in columns (10 +
        // 22) / 16 = 2 and (10 + 40 - 22) / 16 = 1. Division truncates toward zero, so offsets
        // from -15 to -1 land in column 0.
        int leftColumn = (x - map.scrollX + 22) / 16;
        // Rows are probed 12 px above the bottom edge of the box.
        int leftRow = (y + height - map.scrollY - 12) / 16;
        int rightColumn = (x + width - map.scrollX - 22) / 16;
        int rightRow = (y + height - map.scrollY - 12) / 16;
        // If any probe cell lies outside the map, the box counts as unblocked.
        if (leftColumn >= 0 && leftColumn < map.columns && leftRow >= 0 && leftRow < map.rows && rightColumn >= 0 && rightColumn < map.columns && rightRow >= 0 && rightRow < map.rows) {
            // True when the left cell holds a positive value or the right cell a negative one.
            // Zero in both counts as open.
            return map.tiles[leftColumn][leftRow] > 0 || map.tiles[rightColumn][rightRow] < 0;
        }
        return false;
    }

    // tile test at the bottom edge of the given box
    private boolean isBlockedAtFeet(int x, int y, int width, int height) {
        // Same columns as isBlockedNearFeet, but the rows sit on the bottom edge itself.
        int leftColumn = (x - map.scrollX + 22) / 16;
        int leftRow = (y + height - map.scrollY) / 16;
        int rightColumn = (x + width - map.scrollX - 22) / 16;
        int rightRow = (y + height - map.scrollY) / 16;
        if (leftColumn >= 0 && leftColumn < map.columns && leftRow >= 0 && leftRow < map.rows && rightColumn >= 0 && rightColumn < map.columns && rightRow >= 0 && rightRow < map.rows) {
            return map.tiles[leftColumn][leftRow] > 0 || map.tiles[rightColumn][rightRow] < 0;
        }
        return false;
    }
}
