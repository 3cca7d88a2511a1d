import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Canvas that also runs the game loop. Key handlers only set flags and counters, and the loop in
 * run() advances the game and repaints.
 */
public class GameCanvas extends Canvas implements Runnable {
    private static GameCanvas instance;
    private int frameCount = 0;
    private int state;
    private int ticks;
    private Font font;
    private boolean leftSoftPressed;
    private boolean rightSoftPressed;
    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean firePressed;
    private boolean key9Pressed;
    private int stageThreeValue;
    /**
     * Dialog selection. 3 and 4 are the two highlighted options, and 1 and 2 are the same options
     * once confirmed with fire or the left soft key.
     */
    private int dialogChoice = 3;
    private int stage = 1;
    private boolean stageCleared;
    private int finished = 0;
    public static boolean SOUND_TURN_ON = true;
    private String[] menuItems;
    public static int menuIndex;
    /**
     * Menu cursor row in pixels. It moves in 13-pixel steps between 88 (101 when fullMenu is
     * false) and 166.
     */
    private int cursorY;
    private boolean toggle;
    public static boolean fullMenu;
    private Animation playerAnimation;
    private int playerX = 10;
    private int playerY = 90;
    private boolean facingLeft;
    private int scrollX = 0;
    private int energy = 200;
    private boolean jumping;
    private int jumpTimer = 0;
    /**
     * The reset loops in checkGoal hard-code the lengths of these arrays (10, 10, 30, 10, 10).
     * Resizing an array means changing those loop bounds as well.
     */
    private boolean[] enemiesKilled = new boolean[10];
    private boolean attacking;
    private int attackTimer = 0;
    private int exitX = 0;
    private int exitY = 0;
    private boolean[] bulletsActive = new boolean[10];
    private boolean[] itemsTaken = new boolean[30];
    private boolean[] trapsTriggered = new boolean[10];
    private boolean hurt;
    private int hurtTimer = 0;
    private boolean[] bonusTaken = new boolean[10];
    private int gameMode;
    private boolean gameWon;
    private int shieldTimer = 0;
    private boolean shielded;
    private int score = 0;
    private int animTick = 0;

    // Checks whether the player has reached the exit of the given map and advances the stage
    private void checkGoal(int map) {
        // All three maps share the same exit test and reset sequence and differ only in the
        // arguments to showResults. Only game mode 1 has goal handling, and a map outside 1 to 3
        // does nothing.
        switch (map) {
            case 1:
                if (gameMode == 1) {
                    // Tests overlap of the player's box (x from playerX+10 to playerX+30, y from
                    // playerY to playerY+30) with a 21 by 40 exit box. The comparisons are strict,
                    // so touching edges does not count. With exitX = 100 the horizontal test
                    // passes for playerX 71 to 110.
                    if (playerX + 30 > exitX && playerX + 10 < exitX + 21 && playerY + 30 > exitY && playerY < exitY + 40) {
                        stageCleared = true;
                        // Stage is tested before the increment below, so reaching the exit on
                        // stage 3 sets both flags in one call.
                        if (stage == 3) {
                            gameWon = true;
                        }
                    }
                    // This block runs before the win block. On the last stage both run, stage ends
                    // at 4, and the reset is done twice; the second pass also clears score.
                    if (stageCleared) {
                        // Player, timers and pickups go back to their starting values, but score
                        // carries over into the next stage.
                        stage++;
                        stageCleared = false;
                        playerX = 10;
                        playerY = 90;
                        playerAnimation.frame = 0;
                        attacking = false;
                        attackTimer = 0;
                        hurt = false;
                        hurtTimer = 0;
                        jumping = false;
                        shielded = false;
                        shieldTimer = 0;
                        jumpTimer = 0;
                        scrollX = 0;
                        energy = 200;
                        // Pickups, traps, enemies and bullets are all cleared, so the next stage
                        // starts with every slot unused.
                        for (int k = 0; k < 30; k++) {
                            if (itemsTaken[k]) {
                                itemsTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bonusTaken[k]) {
                                bonusTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (trapsTriggered[k]) {
                                trapsTriggered[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (enemiesKilled[k]) {
                                enemiesKilled[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bulletsActive[k]) {
                                bulletsActive[k] = false;
                            }
                        }
                        resetLevel();
                        // State 14 is not below 11, so keyPressed stops setting movement flags
                        // from here on.
                        state = 14;
                    }
                    if (gameWon) {
                        // Score is zeroed before showResults is called.
                        finished = 1;
                        playerX = 10;
                        playerY = 90;
                        playerAnimation.frame = 0;
                        attacking = false;
                        attackTimer = 0;
                        hurt = false;
                        hurtTimer = 0;
                        jumping = false;
                        shielded = false;
                        shieldTimer = 0;
                        jumpTimer = 0;
                        scrollX = 0;
                        energy = 200;
                        score = 0;
                        for (int k = 0; k < 30; k++) {
                            if (itemsTaken[k]) {
                                itemsTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bonusTaken[k]) {
                                bonusTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (trapsTriggered[k]) {
                                trapsTriggered[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (enemiesKilled[k]) {
                                enemiesKilled[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bulletsActive[k]) {
                                bulletsActive[k] = false;
                            }
                        }
                        resetLevel();
                        showResults(1, 130, 10, 4, 8, 5);
                        state = 14;
                    }
                    break;
                }
                if (gameMode == 2) {}
                break;
            case 2:
                if (gameMode == 1) {
                    if (playerX + 30 > exitX && playerX + 10 < exitX + 21 && playerY + 30 > exitY && playerY < exitY + 40) {
                        stageCleared = true;
                        if (stage == 3) {
                            gameWon = true;
                        }
                    }
                    if (stageCleared) {
                        stage++;
                        stageCleared = false;
                        playerX = 10;
                        playerY = 90;
                        playerAnimation.frame = 0;
                        attacking = false;
                        attackTimer = 0;
                        hurt = false;
                        hurtTimer = 0;
                        jumping = false;
                        shielded = false;
                        shieldTimer = 0;
                        jumpTimer = 0;
                        scrollX = 0;
                        energy = 200;
                        for (int k = 0; k < 30; k++) {
                            if (itemsTaken[k]) {
                                itemsTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bonusTaken[k]) {
                                bonusTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (trapsTriggered[k]) {
                                trapsTriggered[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (enemiesKilled[k]) {
                                enemiesKilled[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bulletsActive[k]) {
                                bulletsActive[k] = false;
                            }
                        }
                        resetLevel();
                        state = 14;
                    }
                    if (gameWon) {
                        finished = 1;
                        playerX = 10;
                        playerY = 90;
                        playerAnimation.frame = 0;
                        attacking = false;
                        attackTimer = 0;
                        hurt = false;
                        hurtTimer = 0;
                        jumping = false;
                        shielded = false;
                        shieldTimer = 0;
                        jumpTimer = 0;
                        scrollX = 0;
                        energy = 200;
                        score = 0;
                        for (int k = 0; k < 30; k++) {
                            if (itemsTaken[k]) {
                                itemsTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bonusTaken[k]) {
                                bonusTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (trapsTriggered[k]) {
                                trapsTriggered[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (enemiesKilled[k]) {
                                enemiesKilled[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bulletsActive[k]) {
                                bulletsActive[k] = false;
                            }
                        }
                        resetLevel();
                        showResults(2, 130, 43, 2, 6, 10);
                        state = 14;
                    }
                    break;
                }
                if (gameMode == 2) {}
                break;
            case 3:
                if (gameMode == 1) {
                    if (playerX + 30 > exitX && playerX + 10 < exitX + 21 && playerY + 30 > exitY && playerY < exitY + 40) {
                        stageCleared = true;
                        if (stage == 3) {
                            gameWon = true;
                        }
                    }
                    if (stageCleared) {
                        stage++;
                        stageCleared = false;
                        playerX = 10;
                        playerY = 90;
                        playerAnimation.frame = 0;
                        attacking = false;
                        attackTimer = 0;
                        hurt = false;
                        hurtTimer = 0;
                        jumping = false;
                        shielded = false;
                        shieldTimer = 0;
                        jumpTimer = 0;
                        scrollX = 0;
                        energy = 200;
                        for (int k = 0; k < 30; k++) {
                            if (itemsTaken[k]) {
                                itemsTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bonusTaken[k]) {
                                bonusTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (trapsTriggered[k]) {
                                trapsTriggered[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (enemiesKilled[k]) {
                                enemiesKilled[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bulletsActive[k]) {
                                bulletsActive[k] = false;
                            }
                        }
                        resetLevel();
                        state = 14;
                    }
                    if (gameWon) {
                        finished = 1;
                        playerX = 10;
                        playerY = 90;
                        playerAnimation.frame = 0;
                        attacking = false;
                        attackTimer = 0;
                        hurt = false;
                        hurtTimer = 0;
                        jumping = false;
                        shielded = false;
                        shieldTimer = 0;
                        jumpTimer = 0;
                        scrollX = 0;
                        energy = 200;
                        score = 0;
                        for (int k = 0; k < 30; k++) {
                            if (itemsTaken[k]) {
                                itemsTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bonusTaken[k]) {
                                bonusTaken[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (trapsTriggered[k]) {
                                trapsTriggered[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (enemiesKilled[k]) {
                                enemiesKilled[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (bulletsActive[k]) {
                                bulletsActive[k] = false;
                            }
                        }
                        resetLevel();
                        // Map 3 passes stageThreeValue where maps 1 and 2 pass the constant 130.
                        showResults(3, stageThreeValue, 0, 2, 2, 12);
                        state = 14;
                    }
                    break;
                }
                if (gameMode == 2) {}
                break;
            default:
                break;
        }
    }

    public void keyPressed(int keyCode) {
        // States below 11 are gameplay; the others are menus and screens
        if (state < 11) {
            if (keyCode == -6) {
                leftSoftPressed = true;
            } else if (keyCode == -7) {
                rightSoftPressed = true;
            } else {
                // Each action has a direction-pad code and a keypad digit. Codes 49 to 57 are the
                // Canvas KEY_NUM1 to KEY_NUM9 codes, so digits 2, 4, 5, 6 and 8 mirror the pad.
                switch (keyCode) {
                    case -5:
                    case 53:
                        firePressed = true;
                        break;
                    case -4:
                    case 54:
                        rightPressed = true;
                        // facingLeft changes only on press, and keyReleased never resets it, so
                        // the player keeps facing the last direction pressed.
                        facingLeft = false;
                        break;
                    case -3:
                    case 52:
                        leftPressed = true;
                        facingLeft = true;
                        break;
                    case -2:
                    case 56:
                        downPressed = true;
                        break;
                    case -1:
                    case 50:
                        upPressed = true;
                        break;
                    // Digits 1 and 3 press up and a direction at once, giving a diagonal input.
                    // Their release clears both flags.
                    case 49:
                        upPressed = true;
                        leftPressed = true;
                        facingLeft = true;
                        break;
                    case 51:
                        upPressed = true;
                        rightPressed = true;
                        facingLeft = false;
                        break;
                    case 57:
                        key9Pressed = true;
                        break;
                    default:
                        break;
                }
            }
        } else {
            switch (state) {
                case 11:
                    // In the main menu, fire (-5), the left soft key (-6) and code 8 select, and
                    // the right soft key (-7) exits.
                    if (keyCode != -6 && keyCode != -5) {
                        if (keyCode == -7) {
                            exitGame();
                            break;
                        }
                        switch (keyCode) {
                            case -4:
                                if (fullMenu) {
                                    // Full menu: seven rows from 88 to 166, 13 pixels apart. One
                                    // row is skipped: 114 when sound is on, 127 when off. Every
                                    // row has its own index, so jumping over the skipped row
                                    // advances menuIndex one extra step. Example: with sound on,
                                    // cursorY 127 moves to 101 and menuIndex rises by 2.
                                    if (cursorY > 88) {
                                        cursorY -= 13;
                                        if (SOUND_TURN_ON && cursorY == 114) {
                                            menuIndex++;
                                            // Adding the length before the modulo keeps the index
                                            // in 0..length-1 after a decrement as well. With
                                            // length 7, -1 becomes 6.
                                            menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                            cursorY -= 13;
                                        }
                                        if (!SOUND_TURN_ON && cursorY == 127) {
                                            menuIndex++;
                                            menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                            cursorY -= 13;
                                        }
                                    } else {
                                        // From the top row the cursor wraps to the bottom row,
                                        // 166, while menuIndex still steps once and wraps through
                                        // the modulo.
                                        cursorY = 166;
                                    }
                                    menuIndex++;
                                    menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                    break;
                                }
                                // Short menu: only the six rows from 101 to 166. menuIndex runs
                                // over length-1 entries, so navigation never reaches the last
                                // entry of menuItems.
                                if (cursorY > 101) {
                                    cursorY -= 13;
                                    if (SOUND_TURN_ON && cursorY == 114) {
                                        menuIndex++;
                                        // Same wrap as in the full menu, but over length-1
                                        // entries. With length 7, -1 becomes 5.
                                        menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                        cursorY -= 13;
                                    }
                                    if (!SOUND_TURN_ON && cursorY == 127) {
                                        menuIndex++;
                                        menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                        cursorY -= 13;
                                    }
                                } else {
                                    cursorY = 166;
                                }
                                menuIndex++;
                                menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                break;
                            case -3:
                                if (fullMenu) {
                                    // Mirror of the case above: the cursor moves down, menuIndex
                                    // steps back, and the same row is skipped.
                                    if (cursorY < 166) {
                                        cursorY += 13;
                                        if (SOUND_TURN_ON && cursorY == 114) {
                                            menuIndex--;
                                            menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                            cursorY += 13;
                                        }
                                        if (!SOUND_TURN_ON && cursorY == 127) {
                                            menuIndex--;
                                            menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                            cursorY += 13;
                                        }
                                    } else {
                                        // The bottom row wraps to the top: 88 in the full menu,
                                        // 101 in the short one.
                                        cursorY = 88;
                                    }
                                    menuIndex--;
                                    menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                    break;
                                }
                                if (cursorY < 166) {
                                    cursorY += 13;
                                    if (SOUND_TURN_ON && cursorY == 114) {
                                        menuIndex--;
                                        menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                        cursorY += 13;
                                    }
                                    if (!SOUND_TURN_ON && cursorY == 127) {
                                        menuIndex--;
                                        menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                        cursorY += 13;
                                    }
                                } else {
                                    cursorY = 101;
                                }
                                menuIndex--;
                                menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                break;
                            case 8:
                                selectMenuItem();
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    selectMenuItem();
                    break;
                case 12:
                    // Only the right soft key leaves this screen, returning to the menu.
                    if (keyCode == -7) {
                        state = 11;
                    }
                    break;
                case 13:
                    if (keyCode == -7) {
                        // menuIndex is reset whenever this key is pressed, even when the dialog
                        // stays open.
                        menuIndex = 1;
                        // From a highlighted option (3 or 4) this key returns to the menu. From a
                        // confirmed option (1 or 2) it goes back to highlighting option 4, and the
                        // dialog stays open.
                        if (dialogChoice != 3 && dialogChoice != 4) {
                            if (dialogChoice != 1 && dialogChoice != 2) {
                                break;
                            }
                            dialogChoice = 4;
                            break;
                        }
                        state = 11;
                        break;
                    }
                    if (keyCode != -6 && keyCode != -5) {
                        // Game action 6 is DOWN, 1 is UP
                        if (getGameAction(keyCode) == 6) {
                            // While option 2 is confirmed, the navigation keys are ignored.
                            if (dialogChoice == 2) {
                                return;
                            }
                            // keyReleased clears this flag using the same game action.
                            upPressed = true;
                            if (dialogChoice == 3) {
                                dialogChoice = 4;
                            }
                            break;
                        }
                        if (getGameAction(keyCode) == 1) {
                            if (dialogChoice == 2) {
                                return;
                            }
                            downPressed = true;
                            if (dialogChoice == 4) {
                                dialogChoice = 3;
                            }
                        }
                        break;
                    }
                    // Fire or the left soft key confirms the highlighted option.
                    if (dialogChoice == 3) {
                        dialogChoice = 1;
                        break;
                    }
                    if (dialogChoice == 4) {
                        dialogChoice = 2;
                    }
                    break;
                case 15:
                    // Each key press skips this screen's timer forward, first to 30 ticks and then
                    // to 60. At one tick per 100 ms loop pass, that is at least 3 and 6 seconds of
                    // passes. Once ticks reaches 60, keys do nothing.
                    if (ticks < 30) {
                        ticks = 30;
                        break;
                    }
                    if (ticks < 60) {
                        ticks = 60;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void keyReleased(int keyCode) {
        if (state < 11) {
            switch (keyCode) {
                case -5:
                case 53:
                    firePressed = false;
                    break;
                case -4:
                case 54:
                    rightPressed = false;
                    break;
                case -3:
                case 52:
                    leftPressed = false;
                    break;
                case -2:
                case 56:
                    downPressed = false;
                    break;
                case -1:
                case 50:
                    upPressed = false;
                    break;
                case 49:
                    upPressed = false;
                    leftPressed = false;
                    break;
                case 51:
                    upPressed = false;
                    rightPressed = false;
                    break;
                case 57:
                    key9Pressed = false;
                    break;
                default:
                    break;
            }
        } else if (getGameAction(keyCode) == 6) {
            upPressed = false;
        } else if (getGameAction(keyCode) == 1) {
            downPressed = false;
        }
    }

    /**
     * The loop has no exit condition. Each pass counts a tick, advances the animation counter,
     * updates, sleeps 100 ms and repaints, which allows at most about 10 passes per second.
     */
    public void run() {
        while (true) {
            // ticks is incremented before update, so update sees the new count in the same pass.
            ticks++;
            // Animation counter cycles through 0..20
            if (animTick < 21) {
                animTick++;
            }
            // The reset follows the increment in the same pass, so update never sees 21.
            if (animTick == 21) {
                animTick = 0;
            }
            update();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            frameCount++;
            // repaint only requests a paint, which the UI thread carries out later.
            repaint();
        }
    }
}
