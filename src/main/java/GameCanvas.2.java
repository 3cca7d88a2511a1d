import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * paint draws according to screenState: 1 play, 14 level title, 3 game over, 2 all cleared, 4
 * stage cleared, 10 loading, 11 main menu, 12 contact info, 13 help, 15 splash. Any other value
 * draws nothing. All the timers here count repaints, not time.
 */
public class GameCanvas extends Canvas implements Runnable {

    private boolean bossActive;
    private Image buttonImage;
    private Image npc0Sprite;
    private Image npc1Sprite;
    private Image npc3Sprite;
    private Image npc4Sprite;
    private Image npc5Sprite;

    private Image npc6AltSprite;

    private Image npc1AltSprite;
    private Image npc2AltSprite;
    private Image npc3AltSprite;
    private Image npc4AltSprite;

    private Image npc8Sprite;

    private int screenState;
    private int screenWidth;
    private int screenHeight;
    private int jumps = 0;
    private boolean isPaused;
    private boolean finished;
    private boolean paused;
    private boolean paused2;
    private boolean paused3;
    private boolean hidden;
    private boolean jumpPressed;
    private boolean stateFlag;
    private boolean playerHit;
    private boolean bossIntro;
    private boolean flashing;
    private boolean enemyDead;

    private int hurtTimer = 0;
    private int elapsedTicks;
    private int frame = 0;
    private int counter;
    private int stepCount = 0;
    private int bonusTicks = 0;
    private int gameMode;
    private int flashTime = 0;

    private Font smallFont;
    private Font font;
    // controls if background music is on
    public static boolean musicOn;
    // whether background music should play
    public static boolean cursorDown = true;
    public static int difficulty;
    private int lostFlag = 0;
    // game level counters
    private int counter2 = 0;
    private int stage2 = 1;
    /**
     * stage selects the 1-1 to 1-3 text on the level title, and stage2 selects the chapter line.
     * Both are drawn only for values 1 to 3.
     */
    private int stage = 1;
    // decreased each time the player is hit
    private int hitPoints = 10000;
    // help screen vertical scroll offset
    private int helpY = 15;
    // current help screen
    private int helpPage = 3;

    private Image enemyImage;
    private Image cloudImage;
    private Image gateImage;
    private Image magicImage1;
    private Image menuImage;
    private Image arrowImage;
    private Image fireImage;
    private Image iceImage;
    private Image gemSelectImage;
    private Image lightImage;
    private Image magicImage;
    private Image pooImage;
    private Image bulletImage2;
    private Image bulletImage;

    private Image backdrop;
    private Image splashImage;
    private Image cpLogo;
    private Image background;
    private Image girlImage;
    private Image girl2Image;
    private Image[] fightImages = new Image[4];
    private Image heroImage;
    public Image[] cloudImages = new Image[3];
    private Image enemyImage2;
    private Image bossImage;
    private Image gemImage2;
    private Image effectImage;
    private Image coinImage;
    private Image backImage1;
    private Image doorImage;
    private Image bloodFullImage;
    private Image bloodEmptyImage;
    private Image planeImage1;
    private Image planeImage2;
    private Image ladderImage;
    private Image gemImage;
    private Image bgImage;
    private Image cursorImage;
    private Image boss2Image;
    private Image boss1Image;
    private Image enemyImage3;
    private Image bossImage2;
    private Image bannerImage;
    private Image bossfightImage2;
    private Image[] explosionImages = new Image[7];

    /**
     * activeB/pooX/pooY and activeD/enemyFlip are all walked with a fixed bound of 10 in paint.
     */
    private boolean[] flags = new boolean[30];
    private boolean[] activeB = new boolean[10];
    private int[] pooX = new int[10];
    private int[] pooY = new int[10];
    private boolean[] activeD = new boolean[10];
    private int[] enemyFlip = new int[10];

    private static GameCanvas instance;

    protected void paint(final Graphics graphics) {
        // Every repaint brings the music in line with cursorDown. The musicOn checks mean
        // stopMusic is only called while musicOn is true, and startMusic only while it is false.
        if (!cursorDown) {
            if (musicOn) {
                stopMusic();
            }

        }
        if (cursorDown) {
            if (!musicOn) {
                startMusic();
            }
        }
        if (screenState == 1) {

            // The menu images are dropped as soon as play is drawn. drawBlinkingArrows reloads
            // upArrow lazily when the menu returns.
            menuImage = null;
            upArrow = null;
            // While hidden, only a 30-pixel band is filled, so the rest of the canvas is not
            // redrawn behind the message.
            if (hidden) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, (screenHeight / 2) - 10, screenWidth, 30);
                graphics.setColor(255, 255, 255);
                graphics.drawString("暂停游戏，右软键返回", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                        | graphics.TOP);
            } else {

                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics);
                if (stage == 1) {
                    drawClouds(graphics);
                } else {
                    // Clouds belong only to stage 1. On other stages their images are released so
                    // they can be collected.
                    for (int i = 0; i < 3; ++i) {
                        cloudImages[i] = null;
                    }
                }
                drawGems(graphics);
                if (lostFlag == 0) {
                    drawDoor(graphics);
                }
                drawMap(graphics);


                // hurtTimer is 0 when the player is not hurt, so the player is always drawn then.
                // While hurt, the player is skipped on odd counts and so blinks every other frame.
                if (hurtTimer % 2 == 0) {
                    drawPlayer(graphics);
                }

                paintEntities(graphics);
                drawNpcs(graphics);
                // Poo is drawn for exactly 10 repaints after bossActive is set. bonusTicks reaches
                // 10 in the same frame as the tenth draw, and the block below then resets all 10
                // slots.
                if (bossActive && bonusTicks < 10) {
                    bonusTicks++;
                    drawPoo(graphics);
                }
                if (bonusTicks == 10) {
                    bonusTicks = 0;
                    bossActive = false;
                    // The bound of 10 must match the length of activeB, pooX and pooY.
                    for (int i = 0; i < 10; ++i) {
                        activeB[i] = false;
                        pooX[i] = 0;
                        pooY[i] = 0;
                    }
                }
                // Enemies and health bars are drawn only in gameMode 2. Enemies are skipped on odd
                // flashTime so they blink while flashing.
                if (gameMode == 2) {
                    if (flashTime % 2 == 0) {
                        drawEnemies(graphics);
                    }
                    drawHealthBars(graphics);
                }
                if (!enemyDead) {
                    drawBullets(graphics);
                }
                drawExplosion(graphics);
                drawHud(graphics);

                // The hurt sequence lasts 10 repaints. hitPoints drops once, at hurtTimer 5, and
                // the sequence then clears itself at 10. Setting playerHit again while it runs
                // does not restart the count.
                if (playerHit) {
                    hurtTimer++;
                    if (hurtTimer == 5) {
                        hitPoints--;
                    }
                    if (hurtTimer == 10) {
                        playerHit = false;
                        hurtTimer = 0;
                    }
                }

                // Each active enemy's enemyFlip is decremented once per flashing sequence, at
                // flashTime 5. flashTime is also what makes the enemies blink above, and the
                // sequence ends at 10.
                if (flashing) {
                    flashTime++;
                    if (flashTime == 5) {
                        // The bound of 10 must match the length of activeD and enemyFlip.
                        for (int i = 0; i < 10; i++) {
                            if (activeD[i]) {
                                enemyFlip[i]--;
                            }
                        }
                    }
                    if (flashTime == 10) {
                        flashing = false;
                        flashTime = 0;
                    }
                }
            }
        } else if (screenState == 14) {

            // level intro screen
            if (bossIntro) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("BOSS", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                        | graphics.TOP);

            } else if (stage2 == 1) {

                // Only stage values 1 to 3 draw a title. Any other value leaves this screen
                // unpainted.
                if (stage == 1) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第一关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-1", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (stage == 2) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第一关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-2", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (stage == 3) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第一关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-3", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                }
            } else if (stage2 == 2) {

                if (stage == 1) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第二关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-1", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (stage == 2) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第二关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-2", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (stage == 3) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第二关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-3", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                }
            } else if (stage2 == 3) {

                if (stage == 1) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第三关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-1", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (stage == 2) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第三关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-2", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (stage == 3) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第三关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-3", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                }
            }

        } // end if (screenState == 14)

        // ****************************************************
        // game over screen
        // ****************************************************
        else if (screenState == 3) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, (screenHeight / 2) - 10, screenWidth, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString("游戏结束", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                    | graphics.TOP);
        } // end if (screenState == 3)
        // ****************************************************
        // playerWon screen
        // ****************************************************
        else if (screenState == 2) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.drawString("恭喜您通关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                    | graphics.TOP);
        } // end if (screenState == 2)
        // ****************************************************
        // stage cleared screen
        // ****************************************************
        else if (screenState == 4) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.drawString("过关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                    | graphics.TOP);
        } // end if (screenState == 4)
        else if (screenState == 10) {
            // loading progress bar
            if (frame < 6) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);

                graphics.setColor(255, 255, 255);
                graphics.drawRect((screenWidth - 100) / 2, ((screenHeight - 50) / 2) + 50 + 50 - 10, 100, 8);
                graphics.setColor(0, 200, 255);
                graphics.fillRect(((screenWidth - 100) / 2) + 1, ((screenHeight - 50) / 2) + 50 + 51 - 10, 20 * frame, 6);

                // The text uses the bar's fill colour, because the colour is not reset.
                graphics.drawString("读取中......", (screenWidth / 2), screenHeight - 25, graphics.HCENTER | graphics.TOP);
            }

        } else if (screenState == 11) {

            clearToBlack(graphics);

            drawTitleScreen(graphics);

            drawBlinkingArrows(graphics);

            drawMenuBar(graphics);

            // release images not needed on the menu
            buttonImage = null;
            background = null;
            bulletImage2 = null;
            enemyImage2 = null;
            bossImage = null;
            arrowImage = null;
            gemSelectImage = null;
            coinImage = null;
            bulletImage = null;
            doorImage = null;
            effectImage = null;
            gemImage2 = null;

            planeImage1 = null;
            planeImage2 = null;
            bloodFullImage = null;
            bloodEmptyImage = null;

            backImage1 = null;
            ladderImage = null;

            enemyImage = null;
            gemImage = null;
            bgImage = null;

            cursorImage = null;

            girlImage = null;
            girl2Image = null;
            // The bound of 4 must match the length of fightImages.
            for (int i = 0; i < 4; ++i) {
                fightImages[i] = null;
            }
            magicImage1 = null;
            heroImage = null;

            npc0Sprite = null;
            npc1Sprite = null;


            cloudImage = null;


            npc3Sprite = null;
            npc4Sprite = null;
            npc5Sprite = null;

            fireImage = null;
            iceImage = null;


            npc8Sprite = null;

            lightImage = null;

            npc1AltSprite = null;
            npc2AltSprite = null;
            npc3AltSprite = null;
            npc4AltSprite = null;

            gateImage = null;

            npc6AltSprite = null;

            magicImage = null;
            pooImage = null;

            enemyImage3 = null;
            bossImage2 = null;
            boss1Image = null;
            boss2Image = null;

            bannerImage = null;
            bossfightImage2 = null;


            // The bound of 7 must match the length of explosionImages.
            for (int i = 0; i < 7; ++i) {
                explosionImages[i] = null;
            }

            System.gc();
        } else if (screenState == 12) {

            graphics.setFont(smallFont);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.drawString("示例游戏工作室", (screenWidth / 2), 20, graphics.HCENTER
                    | graphics.TOP);
            graphics.drawString("示例软件出品", (screenWidth / 2), 42, graphics.HCENTER
                    | graphics.TOP);
            graphics.drawString("客服联系方式：", (screenWidth / 2), 64, graphics.HCENTER
                    | graphics.TOP);
            graphics.drawString("010-00000000", (screenWidth / 2), 86, graphics.HCENTER
                    | graphics.TOP);
            graphics.drawString("客服邮箱:", (screenWidth / 2), 108, graphics.HCENTER
                    | graphics.TOP);
            graphics.drawString("support@mail.example", (screenWidth / 2), 130, graphics.HCENTER
                    | graphics.TOP);
            graphics.drawString("返回", (screenWidth) - 35, screenHeight - 22, 0);

        } else if (screenState == 13) {

            //help menu scroll
            graphics.setFont(smallFont);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 255, 255);


            if (helpPage == 1) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // This title is centred at a fixed x of 88, not at screenWidth / 2 as on the other
                // pages.
                graphics.drawString("按键说明", 88, helpY + 5, graphics.HCENTER
                        | graphics.TOP);
                graphics.drawString("", 0, helpY + 16, 0);
                graphics.drawString("上键/数字2键：向上跳", 4, helpY + 32, 0);
                graphics.drawString("下键/数字8键：选择魔法", 4, helpY + 57, 0);
                graphics.drawString("左键/数字4键：向左移动", 4, helpY + 82, 0);
                graphics.drawString("右键/数字6键：向右移动", 4, helpY + 107, 0);
                graphics.drawString("数字5键/确定：攻击", 4, helpY + 132, 0);
                graphics.drawString("数字9键：魔法", 4, helpY + 157, 0);
                graphics.drawString("数字1键：左跳击", 4, helpY + 182, 0);
                graphics.drawString("数字3键：右跳击", 4, helpY + 207, 0);
                graphics.drawString("左软键：确定/菜单", 4, helpY + 207 + 25, 0);
                graphics.drawString("右软键：返回/暂停", 4, helpY + 207 + 50, 0);
                graphics.setColor(0xffffff);
                graphics.drawString("返回", (screenWidth) - 35, screenHeight - 22, 0);
            } else if (helpPage == 2) {
                graphics.drawString("游戏描述", (screenWidth / 2), helpY + 5, graphics.HCENTER | graphics.TOP);
                graphics.drawString("", 0, helpY + 16, 0);
                graphics.drawString("本在静心休养的悟空", (screenWidth / 2), helpY + 32, graphics.HCENTER | graphics.TOP);
                graphics.drawString("听说自己当年所居", (screenWidth / 2), helpY + 48 + 6, graphics.HCENTER | graphics.TOP);
                graphics.drawString("的老家花果山被一些", (screenWidth / 2), helpY + 64 + 12, graphics.HCENTER | graphics.TOP);
                graphics.drawString("妖物所占，自己的", (screenWidth / 2), helpY + 80 + 18, graphics.HCENTER | graphics.TOP);
                graphics.drawString("猴子猴孙也尽遭伤害", (screenWidth / 2), helpY + 80 + 16 + 24, graphics.HCENTER | graphics.TOP);
                graphics.drawString("便前往查看，定要", (screenWidth / 2), helpY + 80 + 32 + 30, graphics.HCENTER | graphics.TOP);
                graphics.drawString("这片美丽的森林", (screenWidth / 2), helpY + 80 + 48 + 36, graphics.HCENTER | graphics.TOP);
                graphics.drawString("铲除那些妖物！ ", (screenWidth / 2), helpY + 80 + 64 + 42, graphics.HCENTER | graphics.TOP);

                // This label is placed relative to helpY, so it scrolls with the description text.
                graphics.drawString("返回", 200, helpY + 120 + 180 - 22, 0);
                // helpY steps by 4 from 15. Scrolling down stops at -61, the first value below
                // -60, and scrolling back up stops at 3, the first value not below 1. The text
                // therefore never returns to its starting offset of 15 until helpY is reset.
                if (paused2) {
                    if (helpY >= -60) {
                        helpY-=4;
                    }
                }
                if (jumpPressed) {
                    if (helpY < 1) {
                        helpY += 4;
                    }
                }
            } else if (helpPage == 3) {
                // helpY is reset to 15 on pages 3 and 4, so the content pages open unscrolled. The
                // red item marks the current choice: the first on page 3 and the second on page 4.
                helpY = 15;
                graphics.drawString("帮助", (screenWidth / 2), helpY - 14, graphics.HCENTER | graphics.TOP);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xff0000);
                graphics.drawString("按键说明", (screenWidth / 2), (screenHeight / 2) - 20, graphics.HCENTER | graphics.TOP);
                graphics.setColor(0xffffff);

                graphics.drawString("游戏描述", (screenWidth / 2), (screenHeight / 2) + 10, graphics.HCENTER | graphics.TOP);

                graphics.setColor(0xffffff);
                graphics.drawString("确定", 2, screenHeight - 18, 0);
                graphics.drawString("返回", screenWidth - 35, screenHeight - 22, 0);
            } else if (helpPage == 4) {
                helpY = 15;
                graphics.drawString("帮助", (screenWidth / 2), helpY - 14, graphics.HCENTER | graphics.TOP);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xffffff);
                graphics.drawString("按键说明", (screenWidth / 2), (screenHeight / 2) - 20, graphics.HCENTER | graphics.TOP);
                graphics.setColor(255, 0, 0);

                graphics.drawString("游戏描述", (screenWidth / 2), (screenHeight / 2) + 10, graphics.HCENTER | graphics.TOP);

                graphics.setColor(0xffffff);

                graphics.drawString("确定", 2, screenHeight - 18, 0);
                graphics.drawString("返回", screenWidth - 35, screenHeight - 22, 0);
            }
        } else if (screenState == 15) {

            graphics.setFont(font);

            clearToWhite(graphics);

            // The splash runs on elapsedTicks: 0-29 shows net.png, 30-59 sp.png, 60-89 cp.png with
            // a progress bar, and 90 or more switches to the menu. Each phase nulls the previous
            // image and calls System.gc, so only one splash image is held at a time.
            if (elapsedTicks < 30) {

                if (backdrop == null) {
                    try {
                        backdrop = Image.createImage("/net.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The image is centred using getWidth/getHeight rather than the stored screen
                // size.
                graphics.drawImage(backdrop, (getWidth() - backdrop.getWidth()) / 2, (getHeight() - backdrop.getHeight()) / 2, 0);

            } else if (elapsedTicks < 60) {

                backdrop = null;
                System.gc();

                if (splashImage == null) {
                    try {
                        splashImage = Image.createImage("/sp.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The image is centred, then shifted 5 pixels left.
                graphics.drawImage(splashImage, (getWidth() - splashImage.getWidth()) / 2 - 5, (getHeight() - splashImage.getHeight()) / 2, 0);
                graphics.setColor(0, 255, 0);

            } else if (elapsedTicks < 90) {

                splashImage = null;
                System.gc();

                if (cpLogo == null) {
                    try {
                        cpLogo = Image.createImage("/cp.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                // progress bar below the logo area
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, screenWidth, screenHeight);

                graphics.setColor(0xffa800);
                graphics.fillRect((screenWidth - cpLogo.getWidth()) / 2, ((screenHeight - cpLogo.getHeight()) / 2) + 10 + cpLogo.getHeight(), cpLogo.getWidth(), 8);

                graphics.setColor(0xffffff);

                // The white fill's width is (elapsedTicks - 60) * (logoWidth - 2) / 30. For a
                // 122-pixel logo, tick 75 gives 60 and tick 89 gives 116, so the last frame drawn
                // before the menu stops short of the full 120. The white strip grows inside the
                // orange bar, and the part not yet covered stays orange.
                graphics.fillRect(((screenWidth - cpLogo.getWidth()) / 2) + 1, ((screenHeight - cpLogo.getHeight()) / 2) + 11 + cpLogo.getHeight(), ((elapsedTicks - 60) * (cpLogo.getWidth() - 2)) / 30, 6);
            } else {
                //present main menu screen
                cpLogo = null;
                System.gc();

                // This frame draws only the white clear, and the menu first appears on the next
                // repaint.
                screenState = 11;
            }

        }


    }

    /**
     * This clears using getWidth/getHeight, while clearToBlack uses screenWidth/screenHeight.
     */
    private void clearToWhite(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    private void clearToBlack(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    private Image upArrow;
    private boolean flip;

    private void drawBlinkingArrows(Graphics graphics) {
        if (upArrow == null) {
            try {
                upArrow = Image.createImage("/up.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        flip = !flip;
        if (flip) {
            // upArrow is a strip of two equal halves. Each clip shows one half, and subtracting
            // the half width at x 182 brings the right half into its clip. Because flip toggles on
            // every call, the arrows appear only on every other repaint.
            graphics.setClip(46, 170, upArrow.getWidth() / 2, upArrow.getHeight());
            graphics.drawImage(upArrow, 46 - ((upArrow.getWidth() / 2) * 0), 170, graphics.LEFT
                    | graphics.TOP);
            graphics.setClip(182, 170, upArrow.getWidth() / 2, upArrow.getHeight());
            graphics.drawImage(upArrow, 182 - ((upArrow.getWidth() / 2) * 1), 170, graphics.LEFT
                    | graphics.TOP);
        }
    }
}
