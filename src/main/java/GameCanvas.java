/*
 * Runs a side-scrolling platform game on one MIDP canvas. The constructor loads the music and the
 * first map, then starts a thread whose run loop calls updateGame, sleeps 100 ms, bumps frameCount
 * and requests a repaint. paint draws whatever screenState selects; for play it layers background,
 * tiles, player, enemies, projectiles and the status bar. Key callbacks only raise flags, which
 * updatePlayer, drawPlayer and the menu code consume and clear. Enemies, shots, bullets, spells,
 * gems and death effects live in fixed pools of parallel arrays, and horizontal scrolling shifts
 * their x values together with map.offsetX.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * paint draws according to screenState: 1 play, 14 level title, 3 game over, 2 all cleared, 4
 * stage cleared, 10 loading, 11 main menu, 12 contact info, 13 help, 15 splash. Any other value
 * draws nothing. All the timers here count repaints, not time.
 *
 * Canvas holding all game state. Map tiles are 16 px square, and player frames are 44 px wide.
 *
 * The canvas keeps fixed pools held in parallel arrays indexed by slot: 30 projectile slots and 10
 * enemy slots. The per-enemy animation counters are sized 30, but only indices 0-9 are ever
 * reached.
 *
 * Canvas that also runs the game loop. Key handlers only set flags and counters, and the loop in
 * run() advances the game and repaints.
 */
public class GameCanvas extends Canvas implements Runnable {
	/**
	 * The single canvas. getInstance creates it on the first call, and the constructor is private,
	 * so no other code path can build a second one.
	 */
	private static GameCanvas instance; // 单例
	/**
	 * Counts loop passes. run increments it after updateGame and before repaint, so paint sees a
	 * value one higher than the update that came just before it. Enemy fire, boss volleys and the
	 * energy refill test its remainders; for example, frameCount % 30 == 0 triggers the type 7 and
	 * type 9 shots.
	 */
	private int frameCount = 0;
	/**
	 * keyPressed and keyReleased also use this value to route input: values below 11 count as
	 * gameplay and raise movement flags, while 11 and above drive the menu, contact, help and
	 * splash screens. It is written from the update thread, from key callbacks, from drawPlayer
	 * and from paint itself (splash to menu).
	 */
	private int screenState;
	// 画面状态
	private int elapsedTicks;
	/**
	 * Each splash image is loaded the first time its time window is painted and set back to null
	 * in the next window, with System.gc after each release, so the images are not all held
	 * together.
	 */
	private Image netLogo;
	// 背景
	private Image enemyImage;
	// 敌人
	private Image cpLogo;
	private Font font; // 字体对象
	private Image background; // 大背景
	/**
	 * Only updateGame acts on the soft-key flags. Left soft opens the menu from play or leaves the
	 * all-cleared screen; right soft toggles pause. Each flag is cleared as soon as it is handled,
	 * so one press acts once.
	 */
	private boolean leftSoftPressed;
	private boolean rightSoftPressed;
	/**
	 * On the help story page these two flags double as scroll flags with the pairing swapped:
	 * keyPressed sets upPressed for a DOWN action and downPressed for UP, and paint moves helpY
	 * accordingly.
	 */
	private boolean upPressed;
	private boolean downPressed;
	private boolean leftPressed;
	private boolean rightPressed;
	/**
	 * drawPlayer clears this flag once it has started an attack, so holding the key does not
	 * restart the attack on every frame; keyReleased clears it as well.
	 */
	private boolean firePressed;
	/**
	 * updatePlayer reads this flag to spend a gem on every pass that sees it set. drawPlayer reads
	 * it to start the cast animation and then clears it.
	 */
	private boolean key9Pressed;
	/**
	 * Fixed at 240 by 320 in the constructor rather than read from the device. The splash screen
	 * and clearToWhite use getWidth and getHeight; everything else uses these two fields.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Drives the loading screen. resetLevel sets it to 0, and updateGame adds one per pass in
	 * state 10, switching to the stage intro on the pass that sees 5. paint draws a bar 20 px wide
	 * per tick while the value is below 6, so the bar grows to 100 px.
	 */
	private int loadingTicks = 0;
	/**
	 * Changes in steps of 4 starting from 15, so on the story page it only takes values of the
	 * form 15 - 4k. It bottoms out at -61 and climbs back no higher than 3. The index pages reset
	 * it to 15.
	 */
	private int helpY = 15;
	// 从哪开始显示 游戏帮助
	private int helpPage = 3; // 帮助页数
	/**
	 * Picks the map set (files "1-n" to "3-n"), the door position and the spawn offsets.
	 * updateBosses raises it when a boss on level 4 is removed, and a value of 4 means every set
	 * is done.
	 */
	private int chapter = 1;
	/**
	 * Counts the maps within a chapter. checkGoal raises it at each exit; after the third exit it
	 * becomes 4 while the boss map loads. The stage-clear state sets it back to 1.
	 */
	private int level = 1;
	/**
	 * Set and consumed within the same checkGoal call, so it is never still true on a later tick.
	 */
	private boolean doorReached;
	/**
	 * Chooses the boss map file through loadMap and the health bar size in drawHealthBars. It
	 * starts at 1, rises once per removed boss and stops at 3.
	 */
	private int bossNumber = 1;
	/**
	 * Alternates between 0 and 1 on each menu paint, choosing between the two title backgrounds.
	 */
	private int titleFrame = 0;
	/**
	 * 0 for an ordinary map with a door, 1 for a boss map. updateGame copies it into gameMode on
	 * every play tick, so setting mapKind is how a mode change takes effect.
	 */
	private int mapKind = 0;
	private InputStream dataStream;
	/**
	 * Static so that stopMusic and startMusic can be called without the instance. It stays null
	 * when loadMusic fails to create the player; both calls then only update musicOn.
	 */
	public static Player musicPlayer;
	// 背景音乐
	public static boolean musicOn; // 音乐开关
	/**
	 * The user's sound choice, set by menu entries 3 and 4. paint applies it to the player on the
	 * next repaint.
	 */
	public static boolean soundOn = true;
	/**
	 * The shown code uses only the length of this array. Index arithmetic wraps over 7 entries
	 * while a game is running and over 6 otherwise.
	 */
	private String[] menuItems;
	// 菜单内容
	private Image menuImage;
	/**
	 * Index of the highlighted menu entry. callOptionMenuSelect acts on it, and the cursor keys
	 * keep it in step with cursorPos.
	 */
	public static int menuIndex;
	// 游戏难度
	private int menuTop;
	// 菜单上边高度
	private int cursorPos;
	// 光标的位置
	private boolean flipRequested;

	// 主页面
	private Image upArrow;
	/**
	 * The two title backgrounds, title0 and title1. They are released when a game starts or
	 * resumes from the menu, and drawOpening reloads them on demand.
	 */
	private Image[] titleImages = new Image[2];
	private Image titleWordImage;
	private Image titleGirlImage;
	private int girlX = 176, girlY = 80; // 女孩位置
	/**
	 * True while the title figure flies left; drawOpening flips it each time the figure leaves the
	 * screen.
	 */
	private boolean girlMovingLeft;
	private Font smallFont; // 小字体
	public static boolean gameStarted;
	private boolean paused; // 暂停标记
	/**
	 * Rows of {dx, dy} step sizes for the title figure. drawOpening uses row girlTimer % 4, so
	 * over four frames x moves 2, 3, 4 and 5 px while y rises 1, 1, 1 and 2 px.
	 */
	private int[][] girlSpeeds = {{2, 1},
			{3, 1}, {4, 1}, {5, 2}};
	private Image tilesImage;
	/**
	 * The TileMap exposes tiles indexed [column][row], columns, rows and the scroll offsets.
	 * offsetX is 0 at the left edge and becomes more negative as the view scrolls right.
	 */
	private TileMap map; // 游戏地图
	private Image capImage;
	private Image backMap1Image;
	private Image backMap2Image;
	private Image backMap3Image;
	private Image bossMapImage; // boss地图
	/**
	 * Lives left. resetLevel sets it to 3 when a game starts, and the top-left counter shows only
	 * its last digit.
	 */
	private int continues = 10000000;
	private int gemFrame = 0;
	private int spellFrame = 0;
	private int girlFrame = 0;
	private int bossFrame = 0;
	private int bossBulletFrame = 0;
	private int pooFrame = 0;
	private int fire1Frame = 0;
	private int fire9Frame = 0;
	/**
	 * Written by every animateX call as image width / 16, and used only to split a frame number
	 * into frameRow and a column.
	 */
	private int sheetColumns = 0;
	/**
	 * Shared scratch row written by every setXFrame and animateX call. drawPoo and drawGems read
	 * it right after setting it; any other call overwrites it first.
	 */
	private int frameRow = 0;
	private Image girlImage;
	private Image girl2Image;
	private int playerX = 10; // 游戏主人物X
	private int playerY = 90; // 游戏主人物Y
	/**
	 * Set only by the direction keys (including 1 and 3), never by movement itself. It picks the
	 * sprite sheet, the walking and scrolling direction, the attack mirroring, and the direction
	 * of pushback on contact.
	 */
	private boolean facingLeft;
	/**
	 * Set by an up press and cleared after five rising ticks, or earlier when the probe 20 px
	 * below the player finds ground.
	 */
	private boolean jumping; // 跳跃标记
	private boolean onGround;
	/**
	 * Blocks further rising once a jump has used its five ticks. Only the ground probe clears it,
	 * so a new jump needs ground contact first.
	 */
	private boolean landed;
	/**
	 * Counts the rising ticks of a jump. The ground probe sets it to 0. Walking off a ledge sets
	 * it to 5, so an up press in mid-air cannot rise.
	 */
	private int jumpTicks = 0;
	private Image[] fightImages = new Image[4];
	/**
	 * Corner of the 44 by 44 attack box. drawFight moves it onto the player while attacking, and
	 * the end of an attack parks it at 0,200. The hit tests against NPCs, shots, bosses and
	 * bullets read it whether or not attacking is set.
	 */
	private int attackX = 0;
	private int attackY = 200;
	private boolean attacking;
	private int attackTicks = 0;
	/**
	 * Pool of 10 player spells. updatePlayer fills a slot through addSpell, updateSpells moves and
	 * tests it, and drawSpells draws it only while casting is set.
	 */
	private boolean[] spellActive = new boolean[10];
	private int[] spellTypes = new int[10];
	private int[] spellX = new int[10];
	private int[] spellY = new int[10];
	private int[] spellSpeed = new int[10];
	private int[] spellPower = new int[10];
	/**
	 * Set by drawPlayer from the facing direction when a cast starts.
	 */
	private boolean castLeft;
	private Image magicImage1;
	private Image magicImage2;
	/**
	 * Counts paints of a cast up to 10. updateSpells removes every spell once it passes 8, and
	 * resets it to 0 when a spell kills an NPC.
	 */
	private int castTicks = 0;
	private boolean casting;
	/**
	 * Selects the contact frame in drawPlayer. Every collision loop rewrites it for each entity it
	 * checks, so after an update it holds whatever the last check left.
	 */
	private boolean inContact;
	/**
	 * Set by updateGame when hitPoints is exactly 0. drawPlayer then runs the 10-paint death
	 * sequence and either respawns the player or ends the game.
	 */
	private boolean dying;
	private int dyingTicks = 0;
	/**
	 * Starts the hurt sequence in paint. hurtTimer counts 10 paints, the player is hidden on odd
	 * counts, and one hit point is taken at count 5.
	 */
	private boolean playerHit;
	private int hurtTimer = 0;
	/**
	 * Used only for cloud respawn positions; random covers the gem drops.
	 */
	public Random random2 = new Random();
	/**
	 * Ten clouds, each with an image index, x and y. All start at 0,0 with image 0 and take random
	 * positions once they drift past x -100.
	 */
	public int[] cloudTypes = new int[10];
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
	/**
	 * Gem counts per kind, each drawn as two digits. Kind 1 and kind 2 gems pay for spells; kind 3
	 * gems pay for healing.
	 */
	private int gem1Count = 0;
	private int gem2Count = 0;
	private int gem3Count = 0;
	private Image magicBackImage;
	private Image girlHeadImage;
	private Image bloodFullImage;
	private Image bloodEmptyImage;
	/**
	 * Hit points, drawn as pips. resetLevel and every respawn set it to 6, the hurt sequence takes
	 * one at a time, and a kind 3 gem restores one while it is below 6. The large starting value
	 * is replaced when a game starts.
	 */
	private int hitPoints = 10000; // 总HP
	private Image planeImage1;
	private Image planeImage2;
	/**
	 * Magic energy, which is also the width in pixels of the status bar fill. Costs and gem
	 * pickups change it in steps of 4 to 6 after a single bound check, so it can pass outside
	 * 0..37; for example, 36 + 4 = 40.
	 */
	private int energy = 37;
	private Image gemSelectImage;
	/**
	 * Selected magic: 0, 1 and 2 pick a gem kind, and 3 picks none. The down key cycles 0, 1, 2,
	 * 3, 0. The selection box is drawn at y 281 + 13 * gemChoice, so a value of 3 puts it at 320,
	 * just below the screen.
	 */
	private int gemChoice = 3;
	private int gemTimer = 0;
	private Image magicBack1Image;
	private Image magicBack2Image;
	private Image magicBack3Image;
	private Image doorImage;
	private int doorX = 0; // 门X
	private int doorY = 0; // 门Y
	/**
	 * Pool of 10 dropped gems. Kinds 1 to 3 are drawn and collected. Kind 0 has no picture and no
	 * counter; its slot is freed when it is touched or when it falls past y 200.
	 */
	private boolean[] gemActive = new boolean[10];
	private int[] gemTypes = new int[10];
	private int[] gemX = new int[10];
	private int[] gemY = new int[10];
	/**
	 * Chooses the kind of each dropped gem through Math.abs(nextInt() % dropKinds).
	 */
	public Random random = new Random();
	private int dropKinds = 4; // 掉落种类

	// NPC
	private Image npc0Sprite;
	private Image npc1Sprite;
	private Image npc2Sprite;
	private Image npc3Sprite;
	private Image npc4Sprite;
	private Image npc5Sprite;
	private Image npc6Sprite;
	private Image npc7Sprite;
	private Image npc8Sprite;
	private Image npc0AltSprite;
	private Image npc1AltSprite;
	private Image npc2AltSprite;
	private Image npc3AltSprite;
	private Image npc4AltSprite;
	private Image npc5AltSprite;
	private Image npc6AltSprite;
	private Image npc7AltSprite;
	private Image npc8AltSprite;
	/**
	 * NPC pool of 30 slots. npcType 1 to 9 selects the behaviour in updateNpcs and the sprite in
	 * drawNpcs. npcX and npcY are screen coordinates, which scrolling shifts along with the map.
	 */
	private boolean[] npcAlive = new boolean[30];
	private int[] npcType = new int[30];
	private int[] npcX = new int[30];
	private int[] npcY = new int[30];
	private int[] npcSpeed = new int[30];
	private int[] npcFallSpeed = new int[30];
	/**
	 * Decremented once on every update in which the attack box overlaps the NPC; the NPC is
	 * removed when the value drops below zero. A spell removes the NPC at once, whatever its
	 * health.
	 */
	private int[] npcHealth = new int[30];
	/**
	 * Type 1 state: alt1Flags true means walking left, npcTurnedAtEdge records the last edge turn,
	 * and alt1Frame and frame1 are the paint counters for the two directions.
	 */
	private boolean[] alt1Flags = new boolean[30];
	private boolean[] npcTurnedAtEdge = new boolean[30];
	private int[] alt1Frame = new int[30];
	private int[] frame1 = new int[30];

	/**
	 * Type 2 faces the player: true when the player is at or to the left of the NPC.
	 */
	private boolean[] alt2Flags = new boolean[30];

	/**
	 * Type 3 state: npcRiseTurn and enemyHit select the return leg of the horizontal and vertical
	 * loops, npcBobOffset and npcBobOffset2 count along those loops, and alt3Flags records the
	 * horizontal direction for drawing.
	 */
	private boolean[] alt3Flags = new boolean[30];
	private boolean[] npcRiseTurn = new boolean[30];
	private boolean[] enemyHit = new boolean[30];
	private int[] npcBobOffset = new int[30];
	private int[] npcBobOffset2 = new int[30];
	private int[] alt3Frame = new int[30];
	private int[] frame3 = new int[30];

	/**
	 * Type 4 patrol state: npcJumpRight true moves the NPC left, and npcJumpTurn records the last
	 * edge turn. mode4Flags is true while the player is within 80 px.
	 */
	private boolean[] npcJumpRight = new boolean[30];
	private boolean[] npcJumpTurn = new boolean[30];
	private boolean[] mode4Flags = new boolean[30];
	private int[] mode4SubFrame = new int[30];
	private int[] sub4Frame = new int[30];
	private int[] mode4Frame = new int[30];
	private int[] frame4 = new int[30];

	/**
	 * Type 5 runs the same two loops as type 3, with its own counters and flags.
	 */
	private boolean[] alt5Flags = new boolean[30];
	private boolean[] npcJumpPeak = new boolean[30];
	private boolean[] npcBounceDown = new boolean[30];
	private int[] npcJumpOffset = new int[30];
	private int[] npcBounceOffset = new int[30];
	private int[] alt5Frame = new int[30];
	private int[] frame5 = new int[30];

	/**
	 * Type 6 state: npcChasesLeft is true when the player is to its left, and mode6Flags is set
	 * while it dives. npcStunned is 1 after contact or a collision and returns to 0 once it has
	 * climbed back to y 10.
	 */
	private boolean[] npcChasesLeft = new boolean[30];
	private boolean[] mode6Flags = new boolean[30];
	private int[] npcStunned = new int[30];
	private int[] sub6Frame = new int[30];
	private int[] sub6Counter = new int[30];
	private int[] mode6Frame = new int[30];
	private int[] frame6 = new int[30];
	/**
	 * Type 7 patrol: npcShootLeft true walks left and also aims its shots left.
	 */
	private boolean[] npcShootLeft = new boolean[30];
	private boolean[] npcShootTurn = new boolean[30];

	/**
	 * True on the tick a type 7 NPC fires; the next tick turns it toward the player instead of
	 * walking.
	 */
	private boolean[] mode7Flags = new boolean[30];
	private int[] sub7Frame = new int[30];
	private int[] frame7 = new int[30];
	/**
	 * Type 8 patrol: npcFireLeft true walks left and also aims its shots left.
	 */
	private boolean[] npcFireLeft = new boolean[30];
	private boolean[] npcFireTurn = new boolean[30];

	private boolean[] mode8Flags = new boolean[30];
	private int[] sub8Frame = new int[30];
	private int[] frame8 = new int[30];

	/**
	 * Type 9: mode9Flags true walks left; npcDiveTurn records the last edge turn.
	 */
	private boolean[] mode9Flags = new boolean[30];
	private boolean[] npcDiveTurn = new boolean[30];
	private int[] mode9SubFrame = new int[30];
	private int[] sub9Frame = new int[30];
	private int[] mode9Frame = new int[30];
	private int[] frame9 = new int[30];

	/**
	 * Pool of 10 death effects, spawned at each kill. They are drawn for 10 paints after pooShown
	 * is set and then all cleared together, so kills during a running effect join that same run.
	 */
	private boolean[] pooActive = new boolean[10];
	private int[] pooKind = new int[10];
	private int[] pooX = new int[10];
	private int[] pooY = new int[10];
	private Image pooImage;
	private boolean pooShown;
	private int pooTicks = 0;

	/**
	 * Pool of 10 NPC projectiles: type 1 comes from type 7 NPCs, type 2 from type 9 and type 3
	 * from type 8. shotVx and shotVy are per-tick velocities, and shotFlip marks a shot fired to
	 * the left.
	 */
	private boolean[] shotActive = new boolean[10];
	private int[] shotType = new int[10];
	private int[] shotX = new int[10];
	private int[] shotY = new int[10];
	private int[] shotVx = new int[10];
	private int[] shotVy = new int[10];
	private boolean[] shotFlip = new boolean[10];
	private Image npcFire1Image;
	private Image npcFire9Image;
	private Image npcFire8Image;

	/**
	 * 1 for scrolling maps with NPCs and a door, 2 for the boss arena. In mode 2, paint draws
	 * bosses and health bars, the background switches to bossmap1, and walking is clamped to the
	 * screen instead of scrolling.
	 */
	private int gameMode; // 游戏模式
	/**
	 * Set by checkGoal at the third exit. It makes loadMap pick the boss map and the intro screen
	 * show the boss title; updateGame clears it when the intro ends.
	 */
	private boolean bossIntro;

	/**
	 * Pool of 10 bosses. bossType 1 to 3 picks the behaviour and sprite, and bossHealth is drawn
	 * by drawHealthBars at 10 px per unit.
	 */
	private boolean[] bossActive = new boolean[10];
	private int[] bossType = new int[10];
	private int[] bossX = new int[10];
	private int[] bossY = new int[10];
	private int[] bossSpeed = new int[10];
	private int[] bossFallSpeed = new int[10];
	private int[] bossHealth = new int[10];
	private Image boss1Image;
	private Image boss2Image;
	private Image enemyImage3;
	private Image bossImage2;
	/**
	 * Type 1 movement state, one set shared by all type 1 bosses: facing, the left-edge sweep
	 * flag, whether it is diving at the player, and whether this tick re-decides.
	 */
	private boolean boss1FacingLeft;
	private boolean boss1AtLeftEdge;
	private boolean boss1Chasing;
	private boolean boss1Deciding;

	/**
	 * Type 2 patrol: boss2MovingLeft true walks left, and boss2Turning records the last edge
	 * found.
	 */
	private boolean boss2MovingLeft;
	private boolean boss2Turning;
	/**
	 * Type 3 facing and sweep flag. drawBullets also reads bossFacingLeft to mirror type 1
	 * bullets.
	 */
	private boolean bossFacingLeft;
	private boolean bossAtLeftEdge;
	/**
	 * Set by any attack-box or spell hit on a boss. paint then counts flashTime up to 10, hiding
	 * bosses on odd counts and taking one health unit from every active boss at count 5.
	 */
	private boolean flashing;
	private int flashTime = 0;

	/**
	 * Phase counter for the boss patterns: 0 to 159 for type 2 and 0 to 99 for type 3. It is also
	 * reset on falls, respawns and map changes.
	 */
	private int bossTimer = 0;

	/**
	 * bossFiring also chooses the type 3 firing pose; bossDiving chooses its dive pose and
	 * movement.
	 */
	private boolean bossFiring;
	private boolean bossDiving;

	/**
	 * Pool of 30 boss projectiles. Type 1 moves by +dx, +dy each tick; type 2 moves by -dx, -dy.
	 */
	private boolean[] bulletActive = new boolean[30];
	private int[] bulletType = new int[30];
	private int[] bulletX = new int[30];
	private int[] bulletY = new int[30];
	private int[] bulletDx = new int[30];
	private int[] bulletDy = new int[30];
	private Image bossfightImage1;
	private Image bossfightImage2;

	private Image[] explosionImages = new Image[7];
	/**
	 * While set, updateGame skips updateBosses and updateBullets and paint hides the bullets.
	 * drawExplosion advances explosionFrame and clears this flag from frame 28 onward.
	 */
	private boolean bossExploding;
	private int explosionFrame = 0;

	/**
	 * Frame counter of the title figure, reset to 0 whenever the figure turns around.
	 */
	private int girlTimer;

	private int animFrame = 0;
	/**
	 * Counts stage intro ticks up to 20; play ticks hold it at 0.
	 */
	public int introTicks = 0;
	/**
	 * Counts stage-clear ticks up to 20; play ticks hold it at 0.
	 */
	public int clearTicks = 0;

	/** 游戏线程 */
	private Thread gameThread = new Thread(this);
	/**
	 * Counts game-over passes; the menu returns when it passes 16.
	 */
	public int gameOverTicks = 0;

	/**
	 * Read positions in the frame lists handed to the animateX methods, one per animation so the
	 * animations advance separately. drawSpells also uses girlIndex for type 2 spells.
	 */
	public byte girlIndex = 0;
	public byte fire1Index = 0;
	public byte fire9Index = 0;
	public byte bossIndex = 0;
	public byte bossBulletIndex = 0;
	public byte pooIndex = 0;

	/**
	 * Both branches do the same thing, so the argument does not change the result. The first call
	 * constructs the canvas, which also starts its game thread; later calls return that instance.
	 * The method is synchronized so that two concurrent first calls cannot build two canvases.
	 */
	public static synchronized GameCanvas getInstance(boolean z) {
		if (z) {
			if (instance == null)
				instance = new GameCanvas();
			return instance;
		} else {
			if (instance == null)
				instance = new GameCanvas();
			return instance;
		}
	}

	/**
	 * Fixes the layout at 240 by 320, loads the music and the 1-1 map, sets up the fonts and menu,
	 * and starts on the splash screen.
	 */
	private GameCanvas() {
		this.setFullScreenMode(true);
		this.screenWidth = 240;
		this.screenHeight = 320;
		this.loadMusic();
		menuItems = new String[]{"开始游戏", "游戏帮助", "关于游戏", "声音开启", // 菜单内容
				"声音关闭", "退出游戏", "返回游戏"};
		// 166 is row 0 of the menu strip, so the cursor starts on entry 0, matching the initial
		// menuIndex of 0.
		cursorPos = 70 + 96;
		// 光标的初始位置
		menuTop = 18 + 72;
		// Loads "1-1.map" at start, because level begins at 1.
		map = new TileMap(("1-" + level) + ".map");
		map.offsetX = 0;
		map.offsetY = 0;
		// font is the bold face used on the splash screen; smallFont is used on the contact and
		// help screens.
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// 15 is the splash sequence. paint moves on to the main menu by itself once elapsedTicks
		// reaches 90.
		screenState = 15;
		gameMode = 1;
		// Started last so that run sees the map, fonts and screenState already in place.
		gameThread.start();
	}

	/**
	 * Called when the canvas becomes visible. Stale key flags are dropped so a key held while
	 * hidden does not keep acting, pause ends, and the music restarts.
	 */
	protected void showNotify() {
		this.leftSoftPressed = false;
		this.rightSoftPressed = false;
		this.upPressed = false;
		this.downPressed = false;
		this.leftPressed = false;
		this.rightPressed = false;
		this.firePressed = false;
		this.paused = false;

		startMusic();
	}

	/**
	 * Called when the canvas is hidden. It pauses play (updateGame skips play updates while
	 * paused), drops every key flag except key9Pressed, and stops the music.
	 */
	protected void hideNotify() {
		this.paused = true;
		this.leftSoftPressed = false;
		this.rightSoftPressed = false;
		this.upPressed = false;
		this.downPressed = false;
		this.leftPressed = false;
		this.rightPressed = false;
		this.firePressed = false;
		stopMusic();
	}

	/**
	 * A MediaException from stop is ignored, and musicOn becomes false even when there is no
	 * player.
	 */
	public static void stopMusic() {
		if (musicPlayer != null) {
			try {
				System.out.println("stopmusic");
				musicPlayer.stop();
			} catch (MediaException ex) {
				// 忽略停止错误
			}
		}
		musicOn = false;
	}

	/**
	 * setLoopCount(255) plays the track 255 times in a row. Any exception from starting is
	 * swallowed, and musicOn becomes true even when the player is null.
	 */
	public static void startMusic() {
		if (musicPlayer != null) {
			try {
				System.out.println("startmusic");
				musicPlayer.setLoopCount(255);
				musicPlayer.start();
			} catch (Exception ex) {
			}
		}
		musicOn = true;
	}

	/**
	 * Opens the MIDI resource and prepares a Player. A MediaException or IOException is only
	 * printed; if createPlayer itself fails, musicPlayer stays null and the music calls do
	 * nothing.
	 */
	private void loadMusic() {
		try {
			System.out.println("load");
			dataStream = this.getClass().getResourceAsStream("/i1.mid");
			musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
			musicPlayer.prefetch();
			musicPlayer.realize();
		} catch (MediaException ex) {
			System.out.println(ex.toString());
		} catch (IOException ex) {
			System.out.println("2");
		}
	}

	private void loadMap() {
		System.out.println("readmap");
		// The boss map takes priority over chapter. With bossNumber 1 the file is "1Boss.map";
		// otherwise, with chapter 2 and level 3, it is "2-3.map". If bossIntro is false and chapter
		// is outside 1..3, the previous map is kept.
		if (this.bossIntro == true) {
			map = new TileMap(bossNumber + "Boss.map");
		} else if (chapter == 1) {
			map = new TileMap(("1-" + level) + ".map");
		} else if (chapter == 2) {
			map = new TileMap(("2-" + level) + ".map");
		} else if (chapter == 3) {
			map = new TileMap(("3-" + level) + ".map");
		}
	}
    private int jumps = 0;
    private boolean isPaused;
    private boolean stateFlag;
    private int stepCount = 0;
    private Image splashImage;

    /**
     * pooActive/pooX/pooY and bossActive/bossHealth are all walked with a fixed bound of 10 in paint.
     */
    private boolean[] flags = new boolean[30];

    /**
     * Called after each run pass through repaint. It first brings the music in line with soundOn,
     * then draws the current state. Several timers and pools are advanced here rather than in
     * updateGame, so moving drawing code means keeping those side effects.
     */
    protected void paint(final Graphics graphics) {
        // Every repaint brings the music in line with soundOn. The musicOn checks mean
        // stopMusic is only called while musicOn is true, and startMusic only while it is false.
        if (!soundOn) {
            if (musicOn) {
                stopMusic();
            }

        }
        if (soundOn) {
            if (!musicOn) {
                startMusic();
            }
        }
        if (screenState == 1) {

            // The menu images are released on entering play, freeing the memory the menu held.
            menuImage = null;
            upArrow = null;
            // While paused, only a 30-pixel band is filled, so the rest of the canvas is not
            // redrawn behind the message.
            if (paused) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, (screenHeight / 2) - 10, screenWidth, 30);
                graphics.setColor(255, 255, 255);
                graphics.drawString("暂停游戏，右软键返回", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                        | graphics.TOP);
            } else {

                // Layer order: background, clouds on level 1, gems, door, tiles, player, NPCs, NPC
                // shots, death effects, bosses and health bars, bullets, explosion, status bar.
                // Later layers cover earlier ones.
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics);
                // Clouds appear only on level 1. On other levels their images are dropped, and
                // drawClouds reloads them when level 1 comes back.
                if (level == 1) {
                    drawClouds(graphics);
                } else {
                    for (int i = 0; i < 3; ++i) {
                        cloudImages[i] = null;
                    }
                }
                drawGems(graphics);
                // Only ordinary maps have a door. drawDoor also stores doorX and doorY, which
                // checkGoal tests on the next update.
                if (mapKind == 0) {
                    drawDoor(graphics);
                }
                drawMap(graphics);


                // Blinks the player during the hurt sequence by skipping the draw on odd hurtTimer
                // values.
                if (hurtTimer % 2 == 0) {
                    drawPlayer(graphics);
                }

                drawNpcs(graphics);
                drawShots(graphics);
                // Poo is drawn for exactly 10 repaints after pooShown is set. pooTicks reaches
                // 10 in the same frame as the tenth draw, and the block below then resets all 10
                // slots.
                if (pooShown && pooTicks < 10) {
                    pooTicks++;
                    drawPoo(graphics);
                }
                if (pooTicks == 10) {
                    pooTicks = 0;
                    pooShown = false;
                    // The bound of 10 must match the length of pooActive, pooX and pooY.
                    for (int i = 0; i < 10; ++i) {
                        pooActive[i] = false;
                        pooX[i] = 0;
                        pooY[i] = 0;
                    }
                }
                // Bosses blink with flashTime the same way; health bars appear only in the arena.
                if (gameMode == 2) {
                    if (flashTime % 2 == 0) {
                        drawBosses(graphics);
                    }
                    drawHealthBars(graphics);
                }
                // While a boss explodes, bullets are hidden and updateGame also stops moving them.
                if (!bossExploding) {
                    drawBullets(graphics);
                }
                drawExplosion(graphics);
                drawStatusBar(graphics);

                // Runs over 10 paints. One hit point is lost at count 5 however many hits set
                // playerHit in the meantime.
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

                // Each active boss's bossHealth is decremented once per flashing sequence, at
                // flashTime 5. flashTime is also what makes the enemies blink above, and the
                // sequence ends at 10.
                if (flashing) {
                    flashTime++;
                    if (flashTime == 5) {
                        // The bound of 10 must match the length of bossActive and bossHealth.
                        for (int i = 0; i < 10; i++) {
                            if (bossActive[i]) {
                                bossHealth[i]--;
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
                // The boss intro shows only the title; the stage intros also show a map label.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("BOSS", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                        | graphics.TOP);

            } else if (chapter == 1) {

                if (level == 1) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第一关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-1", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (level == 2) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第一关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-2", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (level == 3) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第一关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-3", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                }
            } else if (chapter == 2) {

                if (level == 1) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第二关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-1", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (level == 2) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第二关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-2", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (level == 3) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第二关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-3", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                }
            } else if (chapter == 3) {

                if (level == 1) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第三关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-1", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (level == 2) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("第三关", (screenWidth / 2), (screenHeight / 2) - 8, graphics.HCENTER
                            | graphics.TOP);
                    graphics.drawString("1-2", (screenWidth / 2), (screenHeight / 2) + 8, graphics.HCENTER
                            | graphics.TOP);
                } else if (level == 3) {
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
            // Only a 20 px band is cleared, so the last play frame stays visible around the
            // message.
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
            if (loadingTicks < 6) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);

                graphics.setColor(255, 255, 255);
                graphics.drawRect((screenWidth - 100) / 2, ((screenHeight - 50) / 2) + 50 + 50 - 10, 100, 8);
                graphics.setColor(0, 200, 255);
                graphics.fillRect(((screenWidth - 100) / 2) + 1, ((screenHeight - 50) / 2) + 50 + 51 - 10, 20 * loadingTicks, 6);

                graphics.drawString("读取中......", (screenWidth / 2), screenHeight - 25, graphics.HCENTER | graphics.TOP);
            }

        } else if (screenState == 11) {

            // The title animation, blinking arrows and menu strip are redrawn on every pass. All
            // play images are then released, so play reloads each one on first use.
            clearToBlack(graphics);

            drawOpening(graphics);

            drawBlinkingArrows(graphics);

            drawMenuBar(graphics);

            // release images not needed on the menu
            tilesImage = null;
            background = null;
            capImage = null;
            headImage = null;
            littleImage = null;
            wordMImage = null;
            gemSelectImage = null;
            timesImage = null;
            scoreDigitsImage = null;
            girlHeadImage = null;
            wordPImage = null;
            gemImage = null;

            planeImage1 = null;
            planeImage2 = null;
            bloodFullImage = null;
            bloodEmptyImage = null;

            magicBackImage = null;
            magicBack1Image = null;

            enemyImage = null;
            magicBack3Image = null;
            doorImage = null;

            pooImage = null;

            girlImage = null;
            girl2Image = null;
            for (int i = 0; i < 4; ++i) {
                fightImages[i] = null;
            }
            magicImage1 = null;
            magicImage2 = null;

            npc0Sprite = null;
            npc1Sprite = null;


            npc2Sprite = null;


            npc3Sprite = null;
            npc4Sprite = null;
            npc5Sprite = null;

            npc6Sprite = null;
            npc7Sprite = null;


            npc8Sprite = null;

            npc0AltSprite = null;

            npc1AltSprite = null;
            npc2AltSprite = null;
            npc3AltSprite = null;
            npc4AltSprite = null;

            npc5AltSprite = null;

            npc6AltSprite = null;

            npc7AltSprite = null;
            npc8AltSprite = null;

            enemyImage3 = null;
            bossImage2 = null;
            boss1Image = null;
            boss2Image = null;

            bossfightImage1 = null;
            bossfightImage2 = null;


            for (int i = 0; i < 7; ++i) {
                explosionImages[i] = null;
            }

            // Collecting right after dropping the references lets the memory be reclaimed before
            // play images are loaded again.
            System.gc();
        } else if (screenState == 12) {

            // Static contact page. Only the right soft key, handled in keyPressed, leaves it.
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
                // Setting a full-screen clip undoes any clip left from an earlier draw, since
                // drawString respects the clip.
                graphics.setClip(0, 0, screenWidth, screenHeight);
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

                graphics.drawString("返回", 200, helpY + 120 + 180 - 22, 0);
                // Scrolling happens in paint, 4 px per repaint while a flag is held.
                if (upPressed) {
                    if (helpY >= -60) {
                        helpY-=4;
                    }
                }
                if (downPressed) {
                    if (helpY < 1) {
                        helpY += 4;
                    }
                }
            } else if (helpPage == 3) {
                // helpY is reset on the index pages so the story page always opens at the top.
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

            // Ticks 0-29 show net.png, 30-59 sp.png and 60-89 cp.png with a progress bar; after
            // that the menu follows.
            if (elapsedTicks < 30) {

                if (netLogo == null) {
                    try {
                        netLogo = Image.createImage("/net.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Centred with the real canvas size rather than screenWidth.
                graphics.drawImage(netLogo, (getWidth() - netLogo.getWidth()) / 2, (getHeight() - netLogo.getHeight()) / 2, 0);

            } else if (elapsedTicks < 60) {

                netLogo = null;
                System.gc();

                if (splashImage == null) {
                    try {
                        splashImage = Image.createImage("/sp.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Drawn 5 px left of centre.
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
                graphics.drawImage(cpLogo, (screenWidth - cpLogo.getWidth()) / 2, (screenHeight - cpLogo.getHeight()) / 2, 0);

                graphics.setColor(0xffa800);
                graphics.fillRect((screenWidth - cpLogo.getWidth()) / 2, ((screenHeight - cpLogo.getHeight()) / 2) + 10 + cpLogo.getHeight(), cpLogo.getWidth(), 8);

                graphics.setColor(0xffffff);

                // The fill grows from 0 to the logo width minus 2 over ticks 60 to 89. At tick 75
                // with a 102 px logo it is 15 * 100 / 30 = 50 px.
                graphics.fillRect(((screenWidth - cpLogo.getWidth()) / 2) + 1, ((screenHeight - cpLogo.getHeight()) / 2) + 11 + cpLogo.getHeight(), ((elapsedTicks - 60) * (cpLogo.getWidth() - 2)) / 30, 6);
            } else {
                //present main menu screen
                cpLogo = null;
                System.gc();

                // Switched from inside paint, so the menu first appears on the next repaint.
                screenState = 11;
            }

        }


    }

    /**
     * clearToWhite covers the real canvas size, while clearToBlack covers the fixed 240 by 320.
     */
    private void clearToWhite(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    private void clearToBlack(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
    /**
     * Toggled on each menu paint; the arrows show on every other one.
     */
    private boolean flip;

    /**
     * Draws the two halves of up.png as arrows on the menu row. The first clip exposes the left
     * half at x 46. The second shifts the image left by half its width so its right half lands at
     * x 182.
     */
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
            graphics.setClip(46, 170, upArrow.getWidth() / 2, upArrow.getHeight());
            graphics.drawImage(upArrow, 46 - ((upArrow.getWidth() / 2) * 0), 170, graphics.LEFT
                    | graphics.TOP);
            graphics.setClip(182, 170, upArrow.getWidth() / 2, upArrow.getHeight());
            graphics.drawImage(upArrow, 182 - ((upArrow.getWidth() / 2) * 1), 170, graphics.LEFT
                    | graphics.TOP);
        }
    }
    private Image bufferImage;
    private boolean effectFlag;
    private boolean[] shotFlags = new boolean[30];

    private void drawMenuBar(Graphics graphics) {
        // Loaded on first menu paint and released when play starts.
        if (menuImage == null) {
            try {
                menuImage = Image.createImage("/menu.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only a 13 px strip from y 170 shows. The image is centred with its top at
        // cursorPos + 4, so cursorPos decides which rows fall in the strip.
        graphics.setClip(0, 170, this.screenWidth, 13);
        graphics.drawImage(menuImage, this.screenWidth / 2, cursorPos + 4, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Hands the display this same canvas, and only when a game has been started; it does not
     * change screenState itself.
     */
    private void returnToGame() {
        if (gameStarted) {
            MagicGirlMidlet.display.setCurrent(getInstance(true));
        }
    }

    /**
     * Acts on the entry at menuIndex. Entries 3 and 4 move the cursor and menuIndex instead of
     * leaving the menu.
     */
    private void callOptionMenuSelect() {
        switch (menuIndex) {
            case 0:
                // Starts a new game. resetLevel resets every counter and pool and enters loading
                // state 10, after which the intro and play follow. The title images are dropped
                // because the menu reloads them.
                resetLevel();
                for (int i = 0; i < 2; i++) {
                    titleImages[i] = null;
                }
                titleWordImage = null;
                titleGirlImage = null;
                break;
            case 1:
                screenState = 13;
                break;
            case 2:
                screenState = 12;
                break;
            case 3:
                // Turns sound off and moves the cursor to row 4 (y 114) and menuIndex from 3 to 4.
                // Selecting again therefore runs case 4, which turns sound back on.
                cursorPos = 114;
                // the first entry is only offered while a game is running
                if (gameStarted) {
                    menuIndex++;
                    // Adding the length before the modulus keeps the result non-negative. The
                    // other branch adds length - 1 and takes the modulus over length - 1, wrapping
                    // over six entries instead of seven.
                    menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                } else {
                    menuIndex++;
                    menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                }
                soundOn = false;
                break;
            case 4:
                // Turns sound on and moves back to row 3 (y 127) and index 3, mirroring case 3.
                cursorPos = 127;
                if (gameStarted) {
                    menuIndex--;
                    menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                } else {
                    menuIndex--;
                    menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                }
                soundOn = true;
                break;
            case 5:
                // Ends the application through the static MIDlet reference.
                MagicGirlMidlet.midlet.notifyDestroyed();
                break;
            case 6:
                // Resumes play directly, without the intro. The index only reaches 6 while
                // gameStarted is true, because otherwise it wraps at 6.
                screenState = 1;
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

    /**
     * Draws the animated title: alternating backgrounds, the title word, and a figure that flies
     * back and forth across the top 150 px.
     */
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
        // Produces 0, 1, 0, 1 on successive calls.
        if (titleFrame < 1) {
            titleFrame++;
        } else {
            titleFrame = 0;
        }
        graphics.drawImage(titleImages[titleFrame], 0, 0, 0);
        graphics.setClip(0, 0, this.screenWidth, screenHeight);
        graphics.drawImage(titleWordImage, this.screenWidth / 2, 55, Graphics.HCENTER | Graphics.TOP);
        girlTimer++;
        // The four rows of girlSpeeds are used in turn. girlTimer restarts at 0 at each turn, so
        // every pass starts with the slowest step.
        int step = girlTimer % 4;
        // Flying left, the figure moves until its right edge (x + 38) leaves the screen, then
        // restarts at y 80 and turns around.
        if (girlMovingLeft) {
            if (girlX + 38 > 0) {
                girlX -= girlSpeeds[step][0];
            } else {
                girlY = 80;
                girlTimer = 0;
                girlMovingLeft = false;
            }
            // y rises until it reaches 10 or less, so each pass climbs from 80 to about 10 and
            // then flies level.
            if (girlY > 10) {
                girlY -= girlSpeeds[step][1];
            }
            graphics.setClip(0, 0, this.screenWidth, 150);
            graphics.drawImage(titleGirlImage, girlX, girlY, 0);
        }
        // The two blocks are plain ifs, so on the frame the left flight ends, the right-flight
        // block also runs and moves the figure once more.
        if (!girlMovingLeft) {
            if (girlX < this.screenWidth) {
                girlX += girlSpeeds[step][0];
            } else {
                girlY = 80;
                girlTimer = 0;
                girlMovingLeft = true;
            }
            if (girlY > 10) {
                girlY -= girlSpeeds[step][1];
            }
            // The 150 px clip keeps the figure in the title area.
            graphics.setClip(0, 0, this.screenWidth, 150);
            // mirrored while flying to the right
            graphics.drawRegion(titleGirlImage, 0, 0, 40, 60, Sprite.TRANS_MIRROR, girlX, girlY, 0);
        }
        graphics.setClip(0, 0, this.screenWidth, screenHeight);
    }

    /**
     * Advances one tick of the state held in screenState. 1 runs play, 14 counts down the stage
     * intro, 3 follows the last life, 4 counts down a stage clear, 10 leads into the intro, and 2
     * waits for the menu key.
     */
    private void updateGame() {
        if (screenState == 1) {
            // Leaving play through the menu sets gameStarted, which unlocks the resume entry.
            if (leftSoftPressed) {
                leftSoftPressed = false;
                gameStarted = true;
                screenState = 11;
            } else if (rightSoftPressed) {
                rightSoftPressed = false;
                paused = !paused;
            } else if (!paused) {
                // Copying mapKind into gameMode here is what switches to boss mode after checkGoal
                // sets mapKind to 1.
                if (mapKind == 0) {
                    gameMode = 1;
                } else if (mapKind == 1) {
                    gameMode = 2;
                }
                // The counters of other states are held at 0 during play so they start fresh.
                introTicks = 0;
                clearTicks = 0;
                // Below zero hitPoints all play updates are skipped, but the refill still runs.
                if (hitPoints >= 0) {
                    // Anything below the screen bottom counts as a fall. In mode 1 the map
                    // restarts, with every pool cleared and the map reloaded. In mode 2 only the
                    // position resets, and the boss keeps its state.
                    if (playerY < screenHeight) {
                        updatePlayer();
                        // Runs right after updatePlayer, so markers revealed by this tick's scroll
                        // spawn in the same tick.
                        spawnFromMap();
                    } else {
                        // the player fell off the screen
                        playerX = 10;
                        playerY = 90;
                        if (gameMode == 1) {
                            map.offsetX = 0;
                            playerHit = false;
                            hurtTimer = 0;
                            pooShown = false;
                            pooTicks = 0;
                            attacking = false;
                            bossFiring = false;
                            bossTimer = 0;
                            attackTicks = 0;
                            attackX = 0;
                            attackY = 200;
                            for (int i = 0; i < 10; i++) {
                                if (bossActive[i]) {
                                    bossActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 30; i++) {
                                if (npcAlive[i]) {
                                    npcAlive[i] = false;
                                }
                            }
                            for (int i = 0; i < 10; i++) {
                                if (shotActive[i]) {
                                    shotActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 30; i++) {
                                if (bulletActive[i]) {
                                    bulletActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 10; i++) {
                                if (pooActive[i]) {
                                    pooActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 10; i++) {
                                if (spellActive[i]) {
                                    spellActive[i] = false;
                                }
                            }
                            for (int i = 0; i < 10; i++) {
                                if (gemActive[i]) {
                                    gemActive[i] = false;
                                }
                            }
                            loadMap();
                        }
                        // Running out of continues moves to screenState 3, but the rest of this
                        // tick still runs the updates below.
                        if (continues > 0) {
                            continues--;
                            // A fall costs one continue and restores hitPoints to 6.
                            hitPoints = 6;
                        } else {
                            screenState = 3;
                        }
                    }
                    // Order matters: checkGoal reads the doorX and doorY stored by the last paint,
                    // and bosses and bullets stay frozen while an explosion plays.
                    updateNpcs();
                    updateShots();
                    updateGems();
                    checkGoal(chapter);
                    updateSpells();
                    if (!bossExploding) {
                        updateBosses();
                        updateBullets();
                    }
                    // Input is dropped only at exactly 0 hitPoints.
                    if (hitPoints == 0) {
                        dying = true;
                        jumping = false;
                        downPressed = false;
                        leftPressed = false;
                        rightPressed = false;
                        firePressed = false;
                    }
                }
                // magic power slowly refills
                if (frameCount % 50 == 0 && energy < 37) {
                    energy++;
                }
            }
        } else if (screenState == 14) {
            // The intro lasts 20 passes. Play then resumes with every held key flag dropped, so a
            // key from the previous stage does not act.
            if (introTicks < 20) {
                introTicks++;
            }
            if (introTicks == 20) {
                leftSoftPressed = false;
                rightSoftPressed = false;
                leftPressed = false;
                rightPressed = false;
                this.upPressed = false;
                firePressed = false;
                screenState = 1;
                bossIntro = false;
            }
        } else if (screenState == 3) {
            // Shows the game-over message for 17 passes, then returns to the menu with the cursor
            // on entry 0. The death flags are cleared on every pass so a later game starts clean.
            gameStarted = false;
            if (++gameOverTicks > 16) {
                screenState = 11;
                gameOverTicks = 0;
            }
            menuIndex = 0;
            cursorPos = 166;
            dying = false;
            dyingTicks = 0;
            hurtTimer = 0;
        } else if (screenState == 2) {
            // The all-cleared screen waits only for the left soft key.
            if (leftSoftPressed) {
                leftSoftPressed = false;
                screenState = 11;
                gameStarted = false;
            }
        } else if (screenState == 4) {
            // Each pass in this state resets position, attack and boss state. After 20 passes, if
            // chapter is below 4, the first map of the new chapter loads and its intro follows.
            level = 1;
            playerX = 10;
            playerY = 90;
            map.offsetX = 0;
            dying = false;
            dyingTicks = 0;
            playerHit = false;
            hurtTimer = 0;
            pooShown = false;
            pooTicks = 0;
            attacking = false;
            attackTicks = 0;
            attackX = 0;
            attackY = 200;
            for (int i = 0; i < 10; i++) {
                if (bossActive[i]) {
                    bossActive[i] = false;
                }
            }
            for (int i = 0; i < 30; i++) {
                if (bulletActive[i]) {
                    bulletActive[i] = false;
                }
            }
            for (int i = 0; i < 10; i++) {
                if (spellActive[i]) {
                    spellActive[i] = false;
                }
            }
            if (clearTicks < 20) {
                clearTicks++;
            }
            // clearTicks stays at 20, so this block runs again on every later tick while
            // screenState is still 4.
            if (clearTicks == 20) {
                if (chapter < 4) {
                    System.out.println("ppppppppp");
                    screenState = 14;
                    mapKind = 0;
                    loadMap();
                }
                // The door and boss images are released so the next chapter loads its own on first
                // use.
                doorImage = null;
                enemyImage3 = null;
                bossImage2 = null;
                boss2Image = null;
                boss1Image = null;
                bossfightImage1 = null;
                bossfightImage2 = null;
                for (int i = 0; i < 7; i++) {
                    explosionImages[i] = null;
                }
                System.gc();
                // The stage clear never raises continues past 9.
                if (continues < 9) {
                    continues++;
                }
            }
        } else if (screenState == 10) {
            // The intro starts after the pass that sees 5.
            if (loadingTicks == 5) {
                screenState = 14;
            }
            loadingTicks++;
        }
    }

    // draws one digit of a strip of ten digits
    private void drawDigit(Graphics graphics, Image image, int value, int x, int y) {
        int digit = value % 10;
        int digitWidth = image.getWidth() / 10;
        graphics.setClip(x, y, digitWidth, image.getHeight());
        graphics.drawImage(image, x - digit * digitWidth, y, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    // draws the tens and the ones digit of a value
    private void drawTwoDigits(Graphics graphics, Image image, int value, int x, int y, int width, int height) {
        int tens = value / 10 % 10;
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - tens * width, y, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int ones = value % 10;
        graphics.setClip(x + width, y, width, height);
        graphics.drawImage(image, x + width - ones * width, y, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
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
            // cloudTypes starts at 0, so every cloud uses the first image until it respawns.
            graphics.drawImage(cloudImages[cloudTypes[i]], cloudX[i], cloudY[i], 0);
        }
        for (int i = 0; i < 10; i++) {
            if (cloudX[i] < -100) {
                // Once respawned, cloud i uses image i % 3.
                cloudTypes[i] = i % 3;
                // abs(nextInt() % screenWidth) lies in 0..screenWidth-1, so a cloud respawns one to two
                // screen widths from the left edge, with y in -10..screenHeight-11.
                cloudX[i] = Math.abs(random2.nextInt() % this.screenWidth) + this.screenWidth;
                cloudY[i] = Math.abs(random2.nextInt() % screenHeight) - 10;
            } else {
                // Clouds 0-3 move 1 px per paint, 4-7 move 2 px, and 8-9 move 3 px.
                cloudX[i] -= (i >> 2) + 1;
            }
        }
    }

    /**
     * Each level's backdrop releases the previous level's image before loading its own; in mode 2
     * the boss arena image replaces the level 3 one.
     */
    private void drawBackground(Graphics graphics) {
        if (gameMode == 1) {
            if (level == 1) {
                // The boss arena image is dropped when play is back on level 1.
                bossMapImage = null;
                System.gc();
                try {
                    if (backMap1Image == null) {
                        backMap1Image = Image.createImage("/backmap1.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                graphics.setClip(0, 0, this.screenWidth, screenHeight);
                graphics.drawImage(backMap1Image, 0, 0, 0);
            } else if (level == 2) {
                backMap1Image = null;
                System.gc();
                try {
                    if (backMap2Image == null) {
                        backMap2Image = Image.createImage("/backmap2.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                graphics.setClip(0, 0, this.screenWidth, screenHeight);
                graphics.drawImage(backMap2Image, 0, 0, 0);
            } else if (level == 3) {
                backMap2Image = null;
                System.gc();
                try {
                    if (backMap3Image == null) {
                        backMap3Image = Image.createImage("/backmap3.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                graphics.setClip(0, 0, this.screenWidth, screenHeight);
                graphics.drawImage(backMap3Image, 0, 0, 0);
            }
        } else if (gameMode == 2) {
            backMap3Image = null;
            System.gc();
            try {
                if (bossMapImage == null) {
                    bossMapImage = Image.createImage("/bossmap1.png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            graphics.setClip(0, 0, this.screenWidth, screenHeight);
            graphics.drawImage(bossMapImage, 0, 0, 0);
        }
    }

    /**
     * Draws the animated gem icon in the status bar beside the three gem counts.
     */
    private void drawGem(Graphics graphics) {
        try {
            if (gemImage == null) {
                gemImage = Image.createImage("/gem.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Writes gemFrame 0, which is the value the icon draw below uses.
        setGemFrame(0, 3);
        // gemTimer cycles 0 to 3, so the animation advances on one call in four.
        if (gemTimer < 3) {
            gemTimer++;
        } else {
            gemTimer = 0;
        }
        if (gemTimer == 3) {
            // animatePoo writes pooFrame and advances pooIndex, both of which drawPoo also uses,
            // so this call steps the death effect's frame position rather than gemFrame.
            animatePoo(new int[]{0, 1, 2}, gemImage);
        }
        // The 13 by 39 clip shows column 0 of the gem sheet, three cells stacked, next to the
        // counts at y 282, 295 and 308.
        graphics.setClip(45, 281, 13, 39);
        graphics.drawImage(gemImage, -gemFrame * 13 + 45, 281, 0);
    }

    /**
     * Loads every status image on first use, then draws the panel at fixed positions.
     */
    private void drawStatusBar(Graphics graphics) {
        try {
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
            if (gemSelectImage == null) {
                gemSelectImage = Image.createImage("/gemchoose.png");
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
            if (planeImage1 == null) {
                planeImage1 = Image.createImage("/magicplane1.png");
            }
            if (planeImage2 == null) {
                planeImage2 = Image.createImage("/magicplane2.png");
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
        // The status layout uses fixed coordinates for a 240 x 320 screen, not screenWidth and
        // screenHeight.
        graphics.setClip(0, 0, 240, 320);
        // The cap image starting at y 254 forms the panel background; every element below sits on
        // it.
        graphics.drawImage(capImage, 0, 254, 0);
        graphics.setClip(3, 279, 31, 29);
        graphics.drawImage(headImage, 3, 279, 0);
        graphics.setClip(5, 308, 26, 12);
        graphics.drawImage(littleImage, 5, 308, 0);
        graphics.setClip(9, 309, 19, 10);
        graphics.drawImage(wordMImage, 9, 309, 0);
        // With gemChoice 0 the box sits at y 281, level with the first gem count.
        graphics.setClip(43, gemChoice * 13 + 181 - 12 + 112, 48, 13);
        graphics.drawImage(gemSelectImage, 43, gemChoice * 13 + 181 - 12 + 112, 0);
        drawGem(graphics);
        graphics.setClip(65, 285, 5, 6);
        graphics.drawImage(timesImage, 65, 285, 0);
        graphics.setClip(65, 298, 5, 6);
        graphics.drawImage(timesImage, 65, 298, 0);
        graphics.setClip(65, 311, 5, 6);
        graphics.drawImage(timesImage, 65, 311, 0);
        // Each count is drawn with 7 by 10 digit cells, on rows 13 px apart.
        drawTwoDigits(graphics, scoreDigitsImage, gem1Count, 75, 282, 7, 10);
        drawTwoDigits(graphics, scoreDigitsImage, gem2Count, 75, 295, 7, 10);
        drawTwoDigits(graphics, scoreDigitsImage, gem3Count, 75, 308, 7, 10);
        // Each magic choice shows its own backdrop. Switching releases the image of the choice
        // before it in the down-key cycle 3, 0, 1, 2.
        if (gemChoice == 3) {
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
        } else if (gemChoice == 0) {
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
        } else if (gemChoice == 1) {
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
        } else if (gemChoice == 2) {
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
        graphics.drawImage(planeImage2, 138, 298, 0);
        // energy is the visible width of the bar, one point per pixel over the 37 px back
        // image.
        graphics.setClip(138, 298, energy, 6);
        graphics.drawImage(planeImage1, 138, 298, 0);
        // Six empty pips at x 142 + 5i, then one full pip over each of the first hitPoints. With 4
        // hit points, x 142 to 161 is full.
        for (int i = 0; i < 6; i++) {
            graphics.setClip(142 + i * 5, 284, 5, 11);
            graphics.drawImage(bloodEmptyImage, 142 + i * 5, 284, 0);
        }
        for (int i = 0; i < hitPoints; i++) {
            graphics.setClip(142 + i * 5, 284, 5, 11);
            graphics.drawImage(bloodFullImage, 142 + i * 5, 284, 0);
        }
        // Top-left corner: the head icon, a times sign and the continues digit.
        graphics.setClip(1, 1, 31, 29);
        graphics.drawImage(headImage, 1, 1, 0);
        graphics.setClip(35, 16, 5, 6);
        graphics.drawImage(timesImage, 35, 16, 0);
        // Only the ones digit of continues is drawn.
        drawDigit(graphics, scoreDigitsImage, continues, 41, 13);
    }

    // tile test a little above the bottom edge of the given box
    private boolean isBlockedAbove(int x, int y, int width, int height) {
        // Tiles are 16 px. The box is narrowed by 22 px on each side and moved into map space by
        // the scroll offset. With offsetX 0, x 10 and width 40, the probes fall in columns (10 +
        // 22) / 16 = 2 and (10 + 40 - 22) / 16 = 1. Division truncates toward zero, so offsets
        // from -15 to -1 land in column 0.
        int leftColumn = (x - map.offsetX + 22) / 16;
        int leftRow = (y + height - map.offsetY - 12) / 16;
        int rightColumn = (x + width - map.offsetX - 22) / 16;
        int rightRow = (y + height - map.offsetY - 12) / 16;
        if (leftColumn >= 0 && leftColumn < map.columns && leftRow >= 0 && leftRow < map.rows && rightColumn >= 0 && rightColumn < map.columns && rightRow >= 0 && rightRow < map.rows) {
            // A positive tile under the left probe or a negative tile under the right probe counts
            // as solid; probes outside the map count as open.
            return map.tiles[leftColumn][leftRow] > 0 || map.tiles[rightColumn][rightRow] < 0;
        }
        return false;
    }

    // tile test at the bottom edge of the given box
    private boolean isBlocked(int x, int y, int width, int height) {
        // Same columns as isBlockedAbove, but the rows sit on the bottom edge itself.
        int leftColumn = (x - map.offsetX + 22) / 16;
        int leftRow = (y + height - map.offsetY) / 16;
        int rightColumn = (x + width - map.offsetX - 22) / 16;
        int rightRow = (y + height - map.offsetY) / 16;
        if (leftColumn >= 0 && leftColumn < map.columns && leftRow >= 0 && leftRow < map.rows && rightColumn >= 0 && rightColumn < map.columns && rightRow >= 0 && rightRow < map.rows) {
            return map.tiles[leftColumn][leftRow] > 0 || map.tiles[rightColumn][rightRow] < 0;
        }
        return false;
    }

	/**
	 * Draws only the tiles under the screen, plus one extra row and column for partial tiles. With
	 * offsetX -100, columns 6 to 21 are visited.
	 */
	private void drawMap(Graphics g) {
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
			if (this.tilesImage == null) {
				this.tilesImage = Image.createImage("/mapall.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		g.setClip(16 * column + this.map.offsetX, 16 * row + this.map.offsetY, 16, 16);
		if (column >= 0 && column < this.map.columns && row >= 0 && row < this.map.rows) {
			// The tile sheet is 9 tiles wide; a negative tile value uses the same picture as its positive one.
			if (this.map.tiles[column][row] > 0) {
				// A tile value v uses sheet cell v - 1, at column (v - 1) % 9 and row (v - 1) / 9.
				// So v = 12 picks column 2, row 1, and the sheet is shifted 32 px left and 16 px
				// up under the tile's clip.
				g.drawImage(
						this.tilesImage,
						16 * column - (this.map.tiles[column][row] - 1) % 9 * 16 + this.map.offsetX,
						16 * row - (this.map.tiles[column][row] - 1) / 9 * 16 + this.map.offsetY, 0);
			} else if (this.map.tiles[column][row] < 0) {
				g.drawImage(
						this.tilesImage,
						16 * column - (-this.map.tiles[column][row] - 1) % 9 * 16 + this.map.offsetX,
						16 * row - (-this.map.tiles[column][row] - 1) / 9 * 16 + this.map.offsetY, 0);
			}
		}

		g.setClip(16 * column + this.map.offsetX, 16 * row + this.map.offsetY, 16, 16);
	}

	/**
	 * Puts everything back to a fresh game: three continues, chapter 1 level 1, six hit points,
	 * full energy, empty pools, and state 10 so the loading screen runs before the intro. loadMap
	 * runs last so it sees chapter 1 and bossIntro false.
	 */
	private void resetLevel() {
		this.loadingTicks = 0;
		this.screenState = 10;
		this.continues = 3;
		this.playerX = 10;
		this.playerY = 90;
		this.map.offsetX = 0;
		this.chapter = 1;
		this.level = 1;
		this.bossNumber = 1;
		this.mapKind = 0;
		this.bossIntro = false;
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
		this.pooShown = false;
		this.pooTicks = 0;
		this.attacking = false;
		this.bossFiring = false;
		this.bossTimer = 0;
		this.attackTicks = 0;
		this.attackX = 0;
		this.attackY = 200;
		this.introTicks = 0;
		this.clearTicks = 0;

		int i;
		for (i = 0; i < 10; ++i) {
			if (this.bossActive[i]) {
				this.bossActive[i] = false;
			}
		}

		for (i = 0; i < 30; ++i) {
			if (this.npcAlive[i]) {
				this.npcAlive[i] = false;
			}
		}

		for (i = 0; i < 10; ++i) {
			if (this.shotActive[i]) {
				this.shotActive[i] = false;
			}
		}

		for (i = 0; i < 30; ++i) {
			if (this.bulletActive[i]) {
				this.bulletActive[i] = false;
			}
		}

		for (i = 0; i < 10; ++i) {
			if (this.pooActive[i]) {
				this.pooActive[i] = false;
			}
		}

		for (i = 0; i < 10; ++i) {
			if (this.spellActive[i]) {
				this.spellActive[i] = false;
			}
		}

		for (i = 0; i < 10; ++i) {
			if (this.gemActive[i]) {
				this.gemActive[i] = false;
			}
		}

		this.loadMap();
	}

	/**
	 * Splits frame number i into row i / j and column i % j for a sheet j columns wide; (10, 11)
	 * gives row 0, column 10.
	 */
	public void setGirlFrame(int i, int j) {
		this.frameRow = i / j;
		this.girlFrame = i % j;
	}

	public void setSpellFrame(int i, int j) {
		this.frameRow = i / j;
		this.spellFrame = i % j;
	}

	public void setGemFrame(int i, int j) {
		this.frameRow = i / j;
		this.gemFrame = i % j;
	}

	/**
	 * Steps the shared index before reading it, so the first call shows frames[1], not frames[0],
	 * and the index wraps to 0 at the end. frames must be non-empty, and girlIndex is a byte, so
	 * a list of 128 or more entries would make the index negative.
	 */
	public void animateGirl(int frames[], Image image) {
		// Columns are counted in 16 px units whatever the sheet's real frame width. A sheet
		// narrower than 16 px counts as one column, so the divisions below never divide by zero.
		this.sheetColumns = image.getWidth() / 16;
		if (this.girlIndex < frames.length) {
			this.girlIndex++;
		}
		if (this.girlIndex >= frames.length) {
			this.girlIndex = 0;
		}
		if (this.sheetColumns == 0) {
			this.sheetColumns = 1;
		}
		this.frameRow = frames[this.girlIndex] / this.sheetColumns;
		this.girlFrame = frames[this.girlIndex] % this.sheetColumns;
	}

	/**
	 * Same stepping as animateGirl, using fire1Index and writing fire1Frame.
	 */
	public void animateFire1(int frames[], Image image) {
		this.sheetColumns = image.getWidth() / 16;
		if (this.fire1Index < frames.length) {
			this.fire1Index++;
		}
		if (this.fire1Index >= frames.length) {
			this.fire1Index = 0;
		}
		if (this.sheetColumns == 0) {
			this.sheetColumns = 1;
		}
		this.frameRow = frames[this.fire1Index] / this.sheetColumns;
		this.fire1Frame = frames[this.fire1Index] % this.sheetColumns;
	}

	/**
	 * Same stepping as animateGirl, using fire9Index and writing fire9Frame.
	 */
	public void animateFire9(int frames[], Image image) {
		this.sheetColumns = image.getWidth() / 16;
		if (this.fire9Index < frames.length) {
			this.fire9Index++;
		}
		if (this.fire9Index >= frames.length) {
			this.fire9Index = 0;
		}
		if (this.sheetColumns == 0) {
			this.sheetColumns = 1;
		}
		this.frameRow = frames[this.fire9Index] / this.sheetColumns;
		this.fire9Frame = frames[this.fire9Index] % this.sheetColumns;
	}

	/**
	 * Same stepping as animateGirl, using bossIndex and writing bossFrame.
	 */
	public void animateBoss(int frames[], Image image) {
		this.sheetColumns = image.getWidth() / 16;
		if (this.bossIndex < frames.length) {
			this.bossIndex++;
		}
		if (this.bossIndex >= frames.length) {
			this.bossIndex = 0;
		}
		if (this.sheetColumns == 0) {
			this.sheetColumns = 1;
		}
		this.frameRow = frames[this.bossIndex] / this.sheetColumns;
		this.bossFrame = frames[this.bossIndex] % this.sheetColumns;
	}

	/**
	 * Same stepping as animateGirl, using bossBulletIndex and writing bossBulletFrame.
	 */
	public void animateBossBullet(int frames[], Image image) {
		this.sheetColumns = image.getWidth() / 16;
		if (this.bossBulletIndex < frames.length) {
			this.bossBulletIndex++;
		}
		if (this.bossBulletIndex >= frames.length) {
			this.bossBulletIndex = 0;
		}
		if (this.sheetColumns == 0) {
			this.sheetColumns = 1;
		}
		this.frameRow = frames[this.bossBulletIndex] / this.sheetColumns;
		this.bossBulletFrame = frames[this.bossBulletIndex] % this.sheetColumns;
	}

	/**
	 * Same stepping as animateGirl, using pooIndex and writing pooFrame.
	 */
	public void animatePoo(int frames[], Image image) {
		this.sheetColumns = image.getWidth() / 16;
		if (this.pooIndex < frames.length) {
			this.pooIndex++;
		}
		if (this.pooIndex >= frames.length) {
			this.pooIndex = 0;
		}
		if (this.sheetColumns == 0) {
			this.sheetColumns = 1;
		}
		this.frameRow = frames[this.pooIndex] / this.sheetColumns;
		this.pooFrame = frames[this.pooIndex] % this.sheetColumns;
	}

	/**
	 * Picks the player's frame from the current state, consumes fire and magic presses, runs the
	 * death countdown, and advances the attack and cast timers. Because this runs from paint,
	 * those timers count repaints.
	 */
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

		// Facing left uses the girl2 sheet and its own frame numbers. Later checks override the
		// frame in this order: jump, then contact, then death.
		if (this.facingLeft) {
			if (this.onGround) {
				// Standing frame; holding left replaces it with the walking list.
				this.setGirlFrame(10, 11);
				if (this.leftPressed) {
					int[] frames = new int[] { 9, 10, 8, 10 };
					this.animateGirl(frames, this.girl2Image);
				}

				// Fire starts an attack and is consumed here, so one press gives one 10-paint
				// attack.
				if (this.firePressed) {
					this.setGirlFrame(6, 11);
					this.attacking = true;
					this.firePressed = false;
				}

				// Shows the cast frame and sets casting and castLeft; updatePlayer has already
				// spent the gem for the spell.
				if (this.key9Pressed) {
					this.setGirlFrame(5, 11);
					this.key9Pressed = false;
					this.casting = true;
					this.castLeft = true;
				}
			} else {
				this.setGirlFrame(7, 11);
				if (this.firePressed) {
					this.setGirlFrame(6, 11);
					this.attacking = true;
					this.firePressed = false;
				}

				if (this.key9Pressed) {
					this.setGirlFrame(5, 11);
					this.key9Pressed = false;
					this.casting = true;
					this.castLeft = true;
				}
			}

			if (this.jumping) {
				this.setGirlFrame(7, 11);
			}

			// Contact with an enemy or projectile shows the recoil frame.
			if (this.inContact) {
				this.setGirlFrame(2, 11);
			}

			if (this.dying) {
				if (this.dyingTicks < 10) {
					++this.dyingTicks;
				}

				// After 10 death paints, if a continue is left, the player respawns at 10,90 with
				// 6 hit points, and in mode 1 the map restarts with all pools cleared. With no
				// continues left, the game-over state follows.
				if (this.dyingTicks == 10) {
					if (this.continues > 0) {
						--this.continues;
						this.playerX = 10;
						this.playerY = 90;
						if (this.gameMode == 1) {
							this.map.offsetX = 0;
							this.playerHit = false;
							this.hurtTimer = 0;
							this.pooShown = false;
							this.pooTicks = 0;
							this.attacking = false;
							this.bossFiring = false;
							this.bossTimer = 0;
							this.attackTicks = 0;
							this.attackX = 0;
							this.attackY = 200;

							int i;
							for (i = 0; i < 10; ++i) {
								if (this.bossActive[i]) {
									this.bossActive[i] = false;
								}
							}

							for (i = 0; i < 30; ++i) {
								if (this.npcAlive[i]) {
									this.npcAlive[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.shotActive[i]) {
									this.shotActive[i] = false;
								}
							}

							for (i = 0; i < 30; ++i) {
								if (this.bulletActive[i]) {
									this.bulletActive[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.pooActive[i]) {
									this.pooActive[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.spellActive[i]) {
									this.spellActive[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.gemActive[i]) {
									this.gemActive[i] = false;
								}
							}

							this.loadMap();
						}

						// In mode 2 only the position and hit points reset; bosses and bullets
						// stay as they are.
						this.hitPoints = 6;
						this.dying = false;
						this.dyingTicks = 0;
					} else {
						this.screenState = 3;
					}
				}

				// The first 6 death paints alternate two frames; after that a fixed frame is held.
				if (this.dyingTicks <= 6) {
					int[] frames = new int[] { 2, 1 };
					this.animateGirl(frames, this.girl2Image);
				} else if (this.dyingTicks > 6) {
					this.setGirlFrame(0, 11);
				}
			}

			g.setClip(this.playerX, this.playerY, 44, 44);
			// Frames are 44 px wide, so shifting by girlFrame * 44 under a 44 by 44 clip shows one
			// frame. frameRow is not used here.
			g.drawImage(this.girl2Image, -this.girlFrame * 44 + this.playerX, this.playerY, 0);
		} else {
			if (this.onGround) {
				this.setGirlFrame(0, 11);
				if (this.rightPressed) {
					int[] frames = new int[] { 1, 0, 2, 0 };
					this.animateGirl(frames, this.girlImage);
				}

				if (this.firePressed) {
					this.setGirlFrame(4, 11);
					this.attacking = true;
					this.firePressed = false;
				}

				if (this.key9Pressed) {
					this.setGirlFrame(5, 11);
					this.key9Pressed = false;
					this.casting = true;
					this.castLeft = false;
				}
			} else {
				this.setGirlFrame(3, 11);
				if (this.firePressed) {
					this.setGirlFrame(4, 11);
					this.attacking = true;
					this.firePressed = false;
				}

				if (this.key9Pressed) {
					this.setGirlFrame(5, 11);
					this.key9Pressed = false;
					this.casting = true;
					this.castLeft = false;
				}
			}

			if (this.jumping) {
				this.setGirlFrame(3, 11);
			}

			if (this.inContact) {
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
							this.pooShown = false;
							this.pooTicks = 0;
							this.attacking = false;
							this.bossFiring = false;
							this.bossTimer = 0;
							this.attackTicks = 0;
							this.attackX = 0;
							this.attackY = 200;
							this.introTicks = 0;
							this.clearTicks = 0;

							int i;
							for (i = 0; i < 10; ++i) {
								if (this.bossActive[i]) {
									this.bossActive[i] = false;
								}
							}

							for (i = 0; i < 30; ++i) {
								if (this.npcAlive[i]) {
									this.npcAlive[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.shotActive[i]) {
									this.shotActive[i] = false;
								}
							}

							for (i = 0; i < 30; ++i) {
								if (this.bulletActive[i]) {
									this.bulletActive[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.pooActive[i]) {
									this.pooActive[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.spellActive[i]) {
									this.spellActive[i] = false;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.gemActive[i]) {
									this.gemActive[i] = false;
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

		// The attack lasts 10 paints. drawFight moves the attack box onto the player on each
		// paint, and the reset parks it at 0,200 again.
		if (this.attacking) {
			if (this.attackTicks < 10) {
				++this.attackTicks;
			}

			this.drawFight(g, this.playerX, this.playerY);
		}

		if (this.attackTicks == 10) {
			this.attacking = false;
			this.attackTicks = 0;
			this.attackX = 0;
			this.attackY = 200;
		}

		// Spells are drawn only during the 10-paint cast window, and castTicks resets to 0 at 10.
		if (this.casting) {
			if (this.castTicks < 10) {
				++this.castTicks;
			}

			this.drawSpells(g);
		}

		if (this.castTicks == 10) {
			this.castTicks = 0;
			this.casting = false;
		}

	}

	/**
	 * One movement step: clamp to the screen, probe for ground, walk or scroll, spend gems, jump,
	 * and cycle the magic choice.
	 */
	private void updatePlayer() {
		if (this.playerX < 0) {
			this.playerX = 0;
		}

		// Assumes a player 40 px wide; any overshoot past the right edge is pulled back 4 px per
		// tick.
		if (this.playerX + 40 > this.screenWidth) {
			this.playerX -= 4;
		}

		if (this.facingLeft) {
			// Ground probe with the box 10 px lower. When it finds solid tiles, the player is
			// lifted 8 px, cancelling the 8 px fall added later in this call, and marked grounded.
			// Otherwise the player is marked falling and jumps are blocked by setting jumpTicks to
			// 5.
			if (this.isBlockedAbove(this.playerX, this.playerY + 10, 44, 44)) {
				this.playerY -= 8;
				this.onGround = true;
				this.landed = false;
				this.jumpTicks = 0;
			} else if (!this.jumping) {
				this.jumpTicks = 5;
				this.onGround = false;
			}

			// Ground within 20 px below ends a jump, so landing stops the rise.
			if (this.isBlockedAbove(this.playerX, this.playerY + 20, 44, 44)) {
				this.jumping = false;
			}

			if (this.leftPressed) {
				if (this.gameMode == 1) {
					// Near the left edge the map scrolls instead of the player moving.
					if (this.map.offsetX < 0) {
						// From x 25 the player walks. Closer to the edge the map scrolls by +4
						// instead, and NPCs, gems, effects and shots move +4 with it so they keep
						// their place in the map.
						if (this.playerX >= 25) {
							this.playerX -= 4;
						} else {
							this.map.offsetX += 4;

							int i;
							for (i = 0; i < 30; ++i) {
								if (this.npcAlive[i]) {
									this.npcX[i] += 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.gemActive[i]) {
									this.gemX[i] += 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.pooActive[i]) {
									this.pooX[i] += 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.shotActive[i]) {
									this.shotX[i] += 4;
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

			// Choice 0 spends a kind 1 gem and 5 energy for a 6 px/tick spell at the player's
			// height. Choice 1 spends a kind 2 gem and 6 energy for a 10 px/tick spell 15 px
			// lower. Choice 2 spends a kind 3 gem and 6 energy for one hit point, but only below
			// 6.
			if (this.key9Pressed && this.energy > 0) {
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
					// Healing is capped at 6 by the hitPoints < 6 test above.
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
			} else if (!this.jumping) {
				this.jumpTicks = 5;
				this.onGround = false;
			}

			if (this.isBlockedAbove(this.playerX, this.playerY + 20, 44, 44)) {
				this.jumping = false;
			}

			if (this.rightPressed) {
				if (this.gameMode == 1) {
					// Past the middle of the screen the map scrolls instead of the player moving.
					if (this.map.offsetX > -1400) {
						// Moving right, the player walks while x is 35 or less; beyond that the
						// map scrolls by -4 and everything in map space shifts -4. Once offsetX
						// reaches -1400 the player walks instead.
						if (this.playerX <= 35) {
							this.playerX += 4;
						} else {
							this.map.offsetX -= 4;

							int i;
							for (i = 0; i < 30; ++i) {
								if (this.npcAlive[i]) {
									this.npcX[i] -= 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.gemActive[i]) {
									this.gemX[i] -= 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.pooActive[i]) {
									this.pooX[i] -= 4;
								}
							}

							for (i = 0; i < 10; ++i) {
								if (this.shotActive[i]) {
									this.shotX[i] -= 4;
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

			if (this.key9Pressed && this.energy > 0) {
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

		// The up press is consumed here, so holding up gives only one jump.
		if (this.upPressed) {
			this.jumping = true;
			this.upPressed = false;
		}

		// A jump rises 8 px on each of up to five ticks, with 2 px of extra steering when the
		// facing key is held. After that, landed blocks further rising until the ground probe
		// clears it.
		if (this.jumping && !this.landed) {
			if (this.jumpTicks < 5) {
				++this.jumpTicks;
				if (this.playerY >= -40) {
					this.playerY -= 8;
				}

				if (this.facingLeft) {
					if (this.leftPressed) {
						this.playerX -= 2;
					}
				} else if (this.rightPressed) {
					this.playerX += 2;
				}
			}

			if (this.jumpTicks == 5) {
				this.landed = true;
				this.jumping = false;
			}
		} else {
			// Gravity adds 8 px per tick whenever the player is not rising.
			this.playerY += 8;
		}

		// The press is consumed, so each press moves the choice one step: 0, 1, 2, 3, then back to
		// 0.
		if (this.downPressed) {
			this.downPressed = false;
			if (this.gemChoice < 3) {
				++this.gemChoice;
			} else {
				this.gemChoice = 0;
			}
		}

		// While dying, all movement and magic input is dropped on every tick.
		if (this.dying) {
			this.jumping = false;
			this.downPressed = false;
			this.leftPressed = false;
			this.rightPressed = false;
			this.key9Pressed = false;
		}

	}

	/**
	 * Draws the attack effect at the player and, as a side effect, moves the attack box there.
	 * Collision code only sees an active box after a paint has run this.
	 */
	private void drawFight(Graphics g, int i, int j) {
		this.attackX = i;
		this.attackY = j;

		int i1;
		try {
			for (i1 = 0; i1 < 4; ++i1) {
				// All four fight frames are loaded the first time an attack is drawn, and released
				// on the menu.
				if (this.fightImages[i1] == null) {
					this.fightImages[i1] = Image.createImage("/fight" + i1 + ".png");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// attackTicks 0 to 2 shows frame 0, 3 shows frame 1, 5 shows frame 2, and 7 shows frame 3;
		// 4, 6, 8, 9 and 10 draw nothing. Each clip matches that frame's size.
		if (this.facingLeft) {
			if (this.attackTicks <= 2) {
				g.setClip(this.attackX, this.attackY, 34, 40);
				g.drawImage(this.fightImages[0], this.attackX, this.attackY, 0);
			}

			if (this.attackTicks > 2 && this.attackTicks < 4) {
				g.setClip(this.attackX, this.attackY, 41, 36);
				g.drawImage(this.fightImages[1], this.attackX, this.attackY, 0);
			}

			if (this.attackTicks > 4 && this.attackTicks < 6) {
				g.setClip(this.attackX, this.attackY, 44, 44);
				g.drawImage(this.fightImages[2], this.attackX, this.attackY, 0);
			}

			if (this.attackTicks > 6 && this.attackTicks < 8) {
				g.setClip(this.attackX, this.attackY, 28, 49);
				g.drawImage(this.fightImages[3], this.attackX, this.attackY, 0);
			}
		} else {
			// Facing right: draw the fight frames mirrored.
			if (this.attackTicks <= 2) {
				// The mirrored frames 0 and 3 are drawn 10 and 15 px further right than the
				// unmirrored ones.
				g.setClip(this.attackX + 10, this.attackY, 34, 40);
				g.drawRegion(this.fightImages[0], 0, 0, 34, 40, Sprite.TRANS_MIRROR, this.attackX + 10, this.attackY, 0);
			}

			if (this.attackTicks > 2 && this.attackTicks < 4) {
				g.setClip(this.attackX, this.attackY, 41, 36);
				g.drawRegion(this.fightImages[1], 0, 0, 41, 36, Sprite.TRANS_MIRROR, this.attackX, this.attackY, 0);
			}

			if (this.attackTicks > 4 && this.attackTicks < 6) {
				g.setClip(this.attackX, this.attackY, 44, 44);
				g.drawRegion(this.fightImages[2], 0, 0, 44, 44, Sprite.TRANS_MIRROR, this.attackX, this.attackY, 0);
			}

			if (this.attackTicks > 6 && this.attackTicks < 8) {
				g.setClip(this.attackX + 15, this.attackY, 28, 49);
				g.drawRegion(this.fightImages[3], 0, 0, 28, 49, Sprite.TRANS_MIRROR, this.attackX + 15, this.attackY, 0);
			}
		}

	}
    
	/**
	 * Puts the entity in the lowest slot whose npcAlive is false. When all 30 slots are taken
	 * the call changes nothing and the entity is dropped without notice. The per-type counters and
	 * flags of the chosen slot are left as they were, so a reused slot carries on the previous
	 * occupant's animation state.
	 */
	private void addNpc(int type, int x, int y, int speed, int fallSpeed, int health) 
	   { 
	       for (int i = 0; i < 30; i++) { 
	           if (!npcAlive[i]) { 
	               npcAlive[i] = true; 
	               npcType[i] = type; 
	               npcX[i] = x; 
	               npcY[i] = y; 
	               npcSpeed[i] = speed; 
	               npcFallSpeed[i] = fallSpeed; 
	               npcHealth[i] = health; 
	               break; 
	           } 
	       } 
	   }
	
	/**
	 * Each type has a plain and an alternate strip. Flags set in updateNpcs pick the strip, and
	 * per-slot counters step through the cells, one step per paint. The cell width is the strip
	 * width divided by its cell count: 3, 2, 3, 5, 4, 7, 4, 6 and 6 for types 1 to 9.
	 */
	private void drawNpcs(Graphics g) {
		for (int i = 0; i < 30; i++) {
		    if (npcAlive[i]) { // Check if dead or alive
		       // Each sprite sheet is a horizontal strip: clip to one frame, then shift the strip left to show the wanted frame
		       switch (npcType[i]) {
		       case 1:
		           try {
		             // Each sheet pair is loaded when the first NPC of that type is drawn, and
		             // released on the menu.
		             if (npc0Sprite == null) npc0Sprite = Image.createImage("/npc0.png");
		             if (npc0AltSprite == null) npc0AltSprite = Image.createImage("/npc0a.png");
		           } catch (IOException ex1) {
		               ex1.printStackTrace();
		           }

		         // The clip is one cell wide, so only the cell shifted under it shows.
		         g.setClip(npcX[i], npcY[i], npc0Sprite.getWidth() / 3, npc0Sprite.getHeight());
		         
		     	// Walking left, the counter runs 1, 2, 3 and shows cells 2, 1, 0 of the alternate
		     	// strip, then restarts. Walking right shows cells 0, 1, 2 of the plain strip.
		     	if (alt1Flags[i]) { // Alt Sprite Type 1
		         	alt1Frame[i]++; 
		         	if (alt1Frame[i] < 2) { g.drawImage(npc0AltSprite, npcX[i] - (npc0AltSprite.getWidth() / 3) * 2, npcY[i], 0); }
		         	else if (alt1Frame[i] < 3) { g.drawImage(npc0AltSprite, npcX[i] - (npc0AltSprite.getWidth() / 3) * 1, npcY[i], 0); }
		         	else { g.drawImage(npc0AltSprite, npcX[i] - (npc0AltSprite.getWidth() / 3) * 0, npcY[i], 0); alt1Frame[i] = 0; }
		         } else {  // Normal Sprite Type  
		        	 frame1[i]++; 
		             if (frame1[i] < 2) { g.drawImage(npc0Sprite, npcX[i] - (npc0Sprite.getWidth() / 3) * 0, npcY[i], 0); }
		             else if (frame1[i] < 3) { g.drawImage(npc0Sprite, npcX[i] - (npc0Sprite.getWidth() / 3) * 1, npcY[i], 0); }
		             else { g.drawImage(npc0Sprite, npcX[i] - (npc0Sprite.getWidth() / 3) * 2, npcY[i], 0); frame1[i] = 0; }
		         }
		         break;
		         
		       case 2:
		           try {
		             if (npc1Sprite == null){ npc1Sprite = Image.createImage("/npc1.png"); }
		             if (npc1AltSprite == null){ npc1AltSprite = Image.createImage("/npc1a.png");}
		           } catch (IOException ex2) {
		               ex2.printStackTrace();
		           }
		     	
		         g.setClip(npcX[i], npcY[i], npc1Sprite.getWidth()/2, npc1Sprite.getHeight());
		         
		         if (alt2Flags[i]) { // Alt Sprite Type 2
		             // Type 2 shows one cell on ground and the other in the air; which strip is
		             // used depends on the side the player is on.
		             if(isBlocked(npcX[i], npcY[i], 20, 20)) { g.drawImage(npc1AltSprite, npcX[i] - (npc1AltSprite.getWidth() /2) * 1, npcY[i], 0);
		         	     } else {
		         	    	 g.drawImage(npc1AltSprite, npcX[i] - (npc1AltSprite.getWidth() /2) * 0, npcY[i], 0); }
		         } else { 
		        	 if(isBlocked(npcX[i], npcY[i], 20, 20)) { g.drawImage(npc1Sprite, npcX[i] - (npc1Sprite.getWidth() / 2) * 0, npcY[i], 0);
		        	        } else { g.drawImage(npc1Sprite, npcX[i] - (npc1Sprite.getWidth() / 2) * 1, npcY[i], 0); } } 
		         break;

		       case 3:
		           try {
		             if (npc2Sprite == null) npc2Sprite = Image.createImage("/npc2.png");
		             if (npc2AltSprite == null) npc2AltSprite = Image.createImage("/npc2a.png");
		           } catch (IOException ex3) {
		               ex3.printStackTrace();
		           }

		        	g.setClip(npcX[i], npcY[i], npc2Sprite.getWidth() / 3, npc2Sprite.getHeight());
		         // For type 3, the flag selects the plain strip and the other case selects the
		         // alternate one.
		         if (alt3Flags[i]) {
		     		alt3Frame[i]++;
		         	if (alt3Frame[i] < 2) { g.drawImage(npc2Sprite, npcX[i] - (npc2Sprite.getWidth() / 3) * 0, npcY[i], 0); }
		         	else if (alt3Frame[i] < 3) { g.drawImage(npc2Sprite, npcX[i] - (npc2Sprite.getWidth() / 3) * 1, npcY[i], 0); }
		         	else { g.drawImage(npc2Sprite, npcX[i] - (npc2Sprite.getWidth() / 3) * 2, npcY[i], 0); alt3Frame[i] = 0; }
		         } else { 
		        	 frame3[i]++;
		         	if (frame3[i] < 2) { g.drawImage(npc2AltSprite, npcX[i] - (npc2AltSprite.getWidth() / 3) * 0, npcY[i], 0); }
		             else if (frame3[i] < 3) { g.drawImage(npc2AltSprite, npcX[i] - (npc2AltSprite.getWidth() / 3) * 1, npcY[i], 0); }
		         	else { g.drawImage(npc2AltSprite, npcX[i] - (npc2AltSprite.getWidth() / 3) * 2, npcY[i], 0); frame3[i] = 0; }}  break;
         
		       case 4:
		           try {
		             if (npc3Sprite == null) npc3Sprite = Image.createImage("/npc3.png");
		             if (npc3AltSprite == null) npc3AltSprite = Image.createImage("/npc3a.png");
		           } catch (IOException ex4) {
		               ex4.printStackTrace();
		           }

		         g.setClip(npcX[i], npcY[i], npc3Sprite.getWidth() / 5, npc3Sprite.getHeight());
		         
		         // Near the player, type 4 shows cells 3-4 of the plain strip or 0-1 of the
		         // alternate, depending on direction. Otherwise it shows cells 0-1 of the plain
		         // strip or 3-4 of the alternate, switching cell on every paint.
		         if (mode4Flags[i]) {
		        	 if (npcJumpRight[i]) {
		        		 mode4SubFrame[i]++;
		        		 if (mode4SubFrame[i] < 2) { g.drawImage(npc3Sprite, npcX[i] - (npc3Sprite.getWidth() / 5) * 3, npcY[i], 0); }
		        		 else { g.drawImage(npc3Sprite, npcX[i] - (npc3Sprite.getWidth() / 5) * 4, npcY[i], 0); mode4SubFrame[i] = 0; }
		        	 } else {
		        		 mode4Frame[i]++;
		        		 if (mode4Frame[i] < 2) { g.drawImage(npc3AltSprite, npcX[i] - (npc3AltSprite.getWidth() / 5) * 0, npcY[i], 0); }
		        		 else { g.drawImage(npc3AltSprite, npcX[i] - (npc3AltSprite.getWidth() / 5) * 1, npcY[i], 0); mode4Frame[i] = 0; } } } 
		         else {
		        	 if (npcJumpRight[i]) {
		        		 sub4Frame[i]++;
		         if (sub4Frame[i] < 2) { g.drawImage(npc3Sprite, npcX[i] - (npc3Sprite.getWidth() / 5) * 0, npcY[i], 0); }
		         else { g.drawImage(npc3Sprite, npcX[i] - (npc3Sprite.getWidth() / 5) * 1, npcY[i], 0); sub4Frame[i] = 0; }
		        	 } else {
		        		 frame4[i]++;
		        		 if (frame4[i] < 2) { g.drawImage(npc3AltSprite, npcX[i] - (npc3AltSprite.getWidth() / 5) * 3, npcY[i], 0); }
		                 else { g.drawImage(npc3AltSprite, npcX[i] - (npc3AltSprite.getWidth() / 5) * 4, npcY[i], 0); frame4[i] = 0; } } }
		         break;
		         
		         case 5:
		     	    try {
		                if (npc4Sprite == null)npc4Sprite = Image.createImage("/npc4.png");
		                if (npc4AltSprite == null) npc4AltSprite =Image.createImage("/npc4a.png");
		     	    } catch (IOException ex2) {
		                ex2.printStackTrace();
		            }
		         	         
		         g.setClip(npcX[i], npcY[i], npc4Sprite.getWidth() / 4, npc4Sprite.getHeight());
		         
		     	if (alt5Flags[i]) {
		     		alt5Frame[i]++;
		         	// The offsets are computed from the alternate strip's width while drawing the
		         	// plain strip, so the two strips must be the same width.
		         	if (alt5Frame[i] < 2) { g.drawImage(npc4Sprite, npcX[i] - (npc4AltSprite.getWidth() / 4) * 0, npcY[i], 0); }
		         	else if (alt5Frame[i] < 3) { g.drawImage(npc4Sprite, npcX[i] - (npc4AltSprite.getWidth() / 4) * 1, npcY[i], 0); }
		         	else { g.drawImage(npc4Sprite, npcX[i] - (npc4AltSprite.getWidth() / 4) * 3, npcY[i], 0); alt5Frame[i] = 0; }
		         } else {
		        	 frame5[i]++;
		         	if (frame5[i] < 2) { g.drawImage(npc4AltSprite, npcX[i] - (npc4AltSprite.getWidth() / 4) * 3, npcY[i], 0); }
		             else if (frame5[i] < 3) { g.drawImage(npc4AltSprite, npcX[i] - (npc4AltSprite.getWidth() / 4) * 2, npcY[i], 0); }
		         	else { g.drawImage(npc4AltSprite, npcX[i] - (npc4AltSprite.getWidth() / 4) * 0, npcY[i], 0); frame5[i] = 0; }
		         }  break;
		         
		       case 6: 
		           try { 
		                 if (npc5Sprite == null) npc5Sprite = Image.createImage("/npc5.png"); 
		                 if (npc5AltSprite == null) npc5AltSprite = Image.createImage("/npc5a.png");
		               } catch (IOException ex4) { 
		                   ex4.printStackTrace(); 
		               } 

		        	  g.setClip(npcX[i], npcY[i], npc5Sprite.getWidth() / 7, npc5Sprite.getHeight()); 

		        	  if(mode6Flags[i]) {
		        		  if (npcChasesLeft[i]) { 
		        			  sub6Frame[i]++; 
		                     if (sub6Frame[i] < 2) { g.drawImage(npc5Sprite, npcX[i] - (npc5Sprite.getWidth() / 7) * 5, npcY[i], 0); } 
		                     else { g.drawImage(npc5Sprite, npcX[i] - (npc5Sprite.getWidth() / 7) * 6, npcY[i], 0); sub6Frame[i] = 0; }                   	                                                          
		                      } else {
		                 	 mode6Frame[i]++;
		                 	 // While diving right, the first cell holds for 4 paints and the
		                 	 // second for 1.
		                 	 if (mode6Frame[i] < 5) { g.drawImage(npc5AltSprite, npcX[i] - (npc5AltSprite.getWidth() / 7) * 0, npcY[i], 0); }
		                 	 else { g.drawImage(npc5AltSprite, npcX[i] - (npc5AltSprite.getWidth() / 7) * 1, npcY[i], 0); mode6Frame[i] = 0; }}
		                     } else {
		                  
		        	 if (npcChasesLeft[i]) {
		        	        sub6Counter[i]++; 
		                     if (sub6Counter[i] < 2) { g.drawImage(npc5Sprite, npcX[i] - (npc5Sprite.getWidth() / 7) * 3, npcY[i], 0); } 
		                     else if(sub6Counter[i] < 3) { g.drawImage(npc5Sprite, npcX[i] - (npc5Sprite.getWidth() / 7) * 2, npcY[i], 0); } 
		                     else if(sub6Counter[i] < 4) { g.drawImage(npc5Sprite, npcX[i] - (npc5Sprite.getWidth() / 7) * 1, npcY[i], 0); } 
		                     else { g.drawImage(npc5Sprite, npcX[i] - (npc5Sprite.getWidth() / 7) * 2, npcY[i], 0); sub6Counter[i] = 0; } } 
		                     else { 
		                       	frame6[i]++;
		             		if (frame6[i] < 2) { g.drawImage(npc5AltSprite, npcX[i] - (npc5AltSprite.getWidth() / 7) * 3, npcY[i], 0); }
		             		else if (frame6[i] < 3) { g.drawImage(npc5AltSprite, npcX[i] - (npc5AltSprite.getWidth() / 7) * 4, npcY[i], 0); }
		             		else if (frame6[i] < 4) { g.drawImage(npc5AltSprite, npcX[i] - (npc5AltSprite.getWidth() / 7) * 5, npcY[i], 0); }
		             		else { g.drawImage(npc5AltSprite, npcX[i] - (npc5AltSprite.getWidth() / 7) * 4, npcY[i], 0); frame6[i] = 0; } }} break;
		                       
		 
		 
		      case 7:
		           try {
		                if (npc6Sprite == null) npc6Sprite = Image.createImage("/npc6.png");
		                if (npc6AltSprite == null) npc6AltSprite = Image.createImage("/npc6a.png");
		           } catch (IOException ex7) {
		                ex7.printStackTrace();
		           }
		         	        		     	         	         
		         g.setClip(npcX[i], npcY[i], npc6Sprite.getWidth() / 4, npc6Sprite.getHeight());
		         
		       // Type 7 holds a single firing cell on the tick it fires; otherwise it walks
		       // through three cells.
		       if (mode7Flags[i]) {
		           if (npcShootLeft[i]) {
		             g.drawImage(npc6Sprite, npcX[i] - (npc6Sprite.getWidth() / 4) * 3, npcY[i], 0);
		        	 } else {
		          	 g.drawImage(npc6AltSprite, npcX[i] - (npc6AltSprite.getWidth() / 4) * 0, npcY[i], 0);
		          }
		         } else { 
		         	if (npcShootLeft[i]) {
		         		sub7Frame[i]++;
		                	if (sub7Frame[i] < 2) { g.drawImage(npc6Sprite, npcX[i] - (npc6Sprite.getWidth() / 4) * 0, npcY[i], 0); }
		                	else if (sub7Frame[i] < 3) { g.drawImage(npc6Sprite, npcX[i] - (npc6Sprite.getWidth() / 4) * 1, npcY[i], 0); }
		               else { g.drawImage(npc6Sprite, npcX[i] - (npc6Sprite.getWidth() / 4) * 2, npcY[i], 0); sub7Frame[i] = 0; }
		           } else {
		             	frame7[i]++;
		             	if (frame7[i] < 2) { g.drawImage(npc6AltSprite, npcX[i] - (npc6AltSprite.getWidth() / 4) * 3, npcY[i], 0); }
		                else if (frame7[i] < 3) { g.drawImage(npc6AltSprite, npcX[i] - (npc6AltSprite.getWidth() / 4) * 2, npcY[i], 0); }
		                else { g.drawImage(npc6AltSprite, npcX[i] - (npc6AltSprite.getWidth() / 4) * 1, npcY[i], 0); frame7[i] = 0; } }} break;
		           
		       case 8:
		      try {
		                      if (npc7Sprite == null) npc7Sprite = Image.createImage("/npc7.png");
		                      if (npc7AltSprite == null) npc7AltSprite = Image.createImage("/npc7a.png");
		                  } catch (IOException ex8) {
		                      ex8.printStackTrace();
		                  }                       

		            g.setClip(npcX[i], npcY[i], npc7Sprite.getWidth() / 6, npc7Sprite.getHeight());
		         
		       // Type 8 follows the same pattern with six-cell strips.
		       if (mode8Flags[i]) {
		           if (npcFireLeft[i]) {
		        	   g.drawImage(npc7Sprite, npcX[i] - (npc7Sprite.getWidth() / 6) * 5, npcY[i], 0);
		             } else {
		               g.drawImage(npc7AltSprite, npcX[i] - (npc7AltSprite.getWidth() / 6) * 0, npcY[i], 0);
		             }
		           } else {
		           if (npcFireLeft[i]) {
		         		sub8Frame[i]++;
		              	if (sub8Frame[i] < 2) { g.drawImage(npc7Sprite, npcX[i] - (npc7Sprite.getWidth() / 6) * 0, npcY[i], 0); }
		              	else if (sub8Frame[i] < 3) { g.drawImage(npc7Sprite, npcX[i] - (npc7Sprite.getWidth() / 6) * 1, npcY[i], 0); }
		             else { g.drawImage(npc7Sprite, npcX[i] - (npc7Sprite.getWidth() / 6) * 2, npcY[i], 0); sub8Frame[i] = 0; }
		           } else {
		            	 frame8[i]++;
		            	if (frame8[i] < 2) { g.drawImage(npc7AltSprite, npcX[i] - (npc7AltSprite.getWidth() / 6) * 5, npcY[i], 0); }
		            	else if (frame8[i] < 3) { g.drawImage(npc7AltSprite, npcX[i] - (npc7AltSprite.getWidth() / 6) * 4, npcY[i], 0); }
		            	else { g.drawImage(npc7AltSprite, npcX[i] - (npc7AltSprite.getWidth() / 6) * 3, npcY[i], 0); frame8[i] = 0; } }} break;  	         	
		            
		         
		         
		     case 9:
		            try {
		                  if (npc8Sprite == null) npc8Sprite = Image.createImage("/npc8.png");
		                  if (npc8AltSprite == null) npc8AltSprite = Image.createImage("/npc8a.png");
		                } catch (IOException ex9) {
		                  ex9.printStackTrace();
		                }
		            
		           g.setClip(npcX[i], npcY[i], npc8Sprite.getWidth() / 6, npc8Sprite.getHeight());
		           if (!(frameCount % 30 == 0)) { // Frames off the 30-frame beat
		          if (mode9Flags[i]) {
		        	   sub9Frame[i]++;
		        	   if (sub9Frame[i] < 2) { g.drawImage(npc8Sprite, npcX[i] - (npc8Sprite.getWidth() / 6) * 0, npcY[i], 0); }
		           	   else if (sub9Frame[i] < 3) { g.drawImage(npc8Sprite, npcX[i] - (npc8Sprite.getWidth() / 6) * 1, npcY[i], 0); }
		           	   else { g.drawImage(npc8Sprite, npcX[i] - (npc8Sprite.getWidth() / 6) * 2, npcY[i], 0); sub9Frame[i] = 0; }
		          } else {
		        	  frame9[i]++;
		        	  if (frame9[i] < 2) { g.drawImage(npc8AltSprite, npcX[i] - (npc8AltSprite.getWidth() / 6) * 5, npcY[i], 0); }
		          	else if (frame9[i] < 3) { g.drawImage(npc8AltSprite, npcX[i] - (npc8AltSprite.getWidth() / 6) * 4, npcY[i], 0); }
		          	else { g.drawImage(npc8AltSprite, npcX[i] - (npc8AltSprite.getWidth() / 6) * 3, npcY[i], 0); frame9[i] = 0; } }}
		           else { // Every 30th frame uses the other half of the strip
		          	  if (mode9Flags[i]) {
		         			mode9SubFrame[i]++;
		                 	if (mode9SubFrame[i] < 2) { g.drawImage(npc8Sprite, npcX[i] - (npc8Sprite.getWidth() / 6) * 3, npcY[i], 0); }
		               else if (mode9SubFrame[i] < 3) { g.drawImage(npc8Sprite, npcX[i] - (npc8Sprite.getWidth() / 6) * 4, npcY[i], 0); }
		                	else { g.drawImage(npc8Sprite, npcX[i] - (npc8Sprite.getWidth() / 6) * 5, npcY[i], 0); mode9SubFrame[i] = 0; }
		          } else {
		               mode9Frame[i]++;
		              	if (mode9Frame[i] < 2) { g.drawImage(npc8AltSprite, npcX[i] - (npc8AltSprite.getWidth() / 6) * 2, npcY[i], 0); }
		                     else if (mode9Frame[i] < 3) { g.drawImage(npc8AltSprite, npcX[i] - (npc8AltSprite.getWidth() / 6) * 1, npcY[i], 0); }
		                     else { g.drawImage(npc8AltSprite, npcX[i] - (npc8AltSprite.getWidth() / 6) * 0, npcY[i], 0); mode9Frame[i] = 0; }} }break;
		       }
		    }
		}

	}
  
  
	
	// Moves every live NPC by its type, applies hits from the attack box and pushes the player back on contact.
	private void updateNpcs() {
		// Every live NPC rewrites inContact in turn, so after the loop inContact reflects only the
		// last NPC that set it. playerHit is only ever set here and never cleared.
		for (int i = 0; i < 30; i++) {
			if (!npcAlive[i])
				continue;
			switch (npcType[i]) {
			// Type 1 walker. A tentative fall is undone when the box 8 px higher is on solid
			// tiles. Walking left, it turns when the probe 16 px ahead finds no floor; walking
			// right, when the probe 32 px ahead finds none.
			case 1:
				npcY[i] += npcFallSpeed[i];
				if (isBlocked(npcX[i], npcY[i] - 8, 32, 32)) {
					npcY[i] -= npcFallSpeed[i];
				}
				
				if ( alt1Flags[i] ) {
				npcX[i] -= npcSpeed[i];
				if ( !isBlocked(npcX[i] - 16, npcY[i], 32, 32))
					npcTurnedAtEdge[i] = true;
				}
				else { 
					npcX[i] += npcSpeed[i];
					if ( !isBlocked(npcX[i] + 32, npcY[i], 32, 32))
						npcTurnedAtEdge[i] = false;
				}
				if (npcTurnedAtEdge[i]) alt1Flags[i] = false;
				else alt1Flags[i] = true;
				
				// Health drops by one on every frame the 44x44 attack box overlaps, and death comes
				// only below zero. An NPC with health 2 dies on the third overlapping frame.
				if (attackX + 44 > npcX[i]
						&& attackX < npcX[i] + 28
						&& attackY + 44 > npcY[i]
						&& attackY < npcY[i] + 28) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						npcAlive[i] = false;
						// pooShown is set by every NPC death, whatever its type.
						pooShown = true;
						spawnPooShot(1, npcX[i], npcY[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), npcX[i],
								npcY[i]);
					}
				}
				// Contact uses the player's inner box (x+10 to x+30, y+10 to y+30) against the
				// NPC's 28 px box. The push moves the player 8 px in the direction it faces.
				if (playerX + 30 > npcX[i]
						&& playerX + 10 < npcX[i] + 28
						&& playerY + 30 > npcY[i]
						&& playerY + 10 < npcY[i] + 28) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					inContact = true;
					playerHit = true;
				} else {
					inContact = false;
				}
				// inContact is cleared when this NPC died this frame, even if the contact test above
				// set it.
				if (npcAlive[i] == false) {
					inContact = false;
				}
				break;
			// Type 2 stays in place and hops. It falls 4 px per tick, and when the box 8 px higher
			// is solid it rises 14 px, a net 10 px hop on each landing tick.
			case 2:
				npcY[i] += npcFallSpeed[i];
				if (isBlocked(npcX[i], npcY[i] - 8, 20, 20)) {
					npcY[i] -= npcFallSpeed[i] + 10;
				}
				// Faces the player; equal x counts as the player being on its left.
				if (playerX <= npcX[i])
					alt2Flags[i] = true;
				else if (playerX > npcX[i])
					alt2Flags[i] = false;
				if (attackX + 44 > npcX[i]
						&& attackX < npcX[i] + 17
						&& attackY + 44 > npcY[i]
						&& attackY < npcY[i] + 17) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						npcAlive[i] = false;
						pooShown = true;
						spawnPooShot(1, npcX[i], npcY[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), npcX[i],
								npcY[i]);
					}
				}
				if (playerX + 30 > npcX[i]
						&& playerX + 10 < npcX[i] + 17
						&& playerY + 30 > npcY[i]
						&& playerY + 10 < npcY[i] + 17) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					inContact = true;
					playerHit = true;
				} else {
					inContact = false;
				}
				if (npcAlive[i] == false) {
					inContact = false;
				}
				break;
			// Type 3 flies two loops. Horizontally, npcBobOffset counts up to 100 while it drifts
			// 2 px left per tick, then a return leg drifts it net 2 px right per tick until the
			// count falls to -10. Vertically, npcBobOffset2 swings between about 9 and -10, moving
			// 2 px per tick.
			case 3:
				if ( npcBobOffset[i] < 200 ) {
					npcBobOffset[i]++;
					npcX[i] -= npcSpeed[i];
					alt3Flags[i] = true;
				}
				if ( npcBobOffset[i] >= 100 )
					npcRiseTurn[i] = true;
				if ( npcRiseTurn[i] ) {
					npcBobOffset[i] -= 2;
					npcX[i] += (npcSpeed[i] + 2);
					alt3Flags[i] = false;
				}
				if (npcBobOffset[i] <= -10)
					npcRiseTurn[i] = false;
				if (npcBobOffset2[i] < 10) {
					npcBobOffset2[i]++;
					npcY[i] -= npcFallSpeed[i];
				}
				if (npcBobOffset2[i] >= 9)
					enemyHit[i] = true;
				if (enemyHit[i]) {
					npcBobOffset2[i] -= 2;
					npcY[i] += npcFallSpeed[i] + 2;
				}
				if (npcBobOffset2[i] <= -10)
					enemyHit[i] = false;
				if (attackX + 44 > npcX[i]
						&& attackX < npcX[i] + 17
						&& attackY + 44 > npcY[i]
						&& attackY < npcY[i] + 17) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						npcAlive[i] = false;
						pooShown = true;
						spawnPooShot(1, npcX[i], npcY[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), npcX[i],
								npcY[i]);
					}
				}
				if (playerX + 30 > npcX[i]
						&& playerX + 10 < npcX[i] + 17
						&& playerY + 30 > npcY[i]
						&& playerY + 10 < npcY[i] + 17) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					inContact = true;
					playerHit = true;
				} else {
					inContact = false;
				}
				if (npcAlive[i] == false) {
					inContact = false;
				}
				break;
			// Type 4 lands like type 1 with a 22 px box. While grounded, mode4Flags records
			// whether the player is within 80 px on either side, which only changes its drawing.
			// It patrols with ground probes 20 px ahead.
			case 4:
				npcY[i] += npcFallSpeed[i];
				if (isBlocked(npcX[i], npcY[i] - 10, 22, 22)) {
					npcY[i] -= npcFallSpeed[i];
					// Both ranges are open at 0, so a player at exactly the NPC's x clears the
					// flag.
					if (playerX - npcX[i] > -80 && playerX - npcX[i] < 0) {
						mode4Flags[i] = true;
					} else if (playerX - npcX[i] > 0
							&& playerX - npcX[i] < 80) {
						mode4Flags[i] = true;
					} else {
						mode4Flags[i] = false;
					}
				}
				if ( npcJumpRight[i] ) {
					npcX[i] -= npcSpeed[i];
					if ( !isBlocked(npcX[i] - 20, npcY[i], 22, 22))
						npcJumpTurn[i] = true;
				}
				else { 
					npcX[i] += npcSpeed[i];
					if ( !isBlocked(npcX[i] + 20, npcY[i], 22, 22))
						npcJumpTurn[i] = false;
				}
				if (npcJumpTurn[i]) npcJumpRight[i] = false;
				else npcJumpRight[i] = true;
				if (attackX + 44 > npcX[i]
						&& attackX < npcX[i] + 17
						&& attackY + 44 > npcY[i]
						&& attackY < npcY[i] + 17) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						npcAlive[i] = false;
						pooShown = true;
						spawnPooShot(1, npcX[i], npcY[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), npcX[i],
								npcY[i]);
					}
				}
				if (playerX + 30 > npcX[i]
						&& playerX + 10 < npcX[i] + 17
						&& playerY + 30 > npcY[i]
						&& playerY + 10 < npcY[i] + 17) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					inContact = true;
					playerHit = true;
				} else {
					inContact = false;
				}
				if (npcAlive[i] == false) {
					inContact = false;
				}
				break;
			// Type 5 flies the same two loops as type 3, using its own counters and a 31 by 39 hit
			// box.
			case 5:
				if ( npcJumpOffset[i] < 200 ) {
					npcJumpOffset[i]++;
					npcX[i] -= npcSpeed[i];
					alt5Flags[i] = true;
				}
				if ( npcJumpOffset[i] >= 100 )
					npcJumpPeak[i] = true;
				if ( npcJumpPeak[i] ) {
					npcJumpOffset[i] -= 2;
					npcX[i] += (npcSpeed[i] + 2);
					alt5Flags[i] = false;
				}
				if (npcJumpOffset[i] <= -10)
					npcJumpPeak[i] = false;
				if (npcBounceOffset[i] < 10) {
					npcBounceOffset[i]++;
					npcY[i] -= npcFallSpeed[i];
				}
				if (npcBounceOffset[i] >= 9)
					npcBounceDown[i] = true;
				if (npcBounceDown[i]) {
					npcBounceOffset[i] -= 2;
					npcY[i] += npcFallSpeed[i] + 2;
				}
				if (npcBounceOffset[i] <= -10)
					npcBounceDown[i] = false;
				System.out.println("npcY[i]"+npcY[i]);
				if (attackX + 44 > npcX[i]
						&& attackX < npcX[i] + 31
						&& attackY + 44 > npcY[i]
						&& attackY < npcY[i] + 39) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						npcAlive[i] = false;
						pooShown = true;
						spawnPooShot(1, npcX[i], npcY[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), npcX[i],
								npcY[i]);
					}
				}
				if (playerX + 30 > npcX[i]
						&& playerX + 10 < npcX[i] + 31
						&& playerY + 30 > npcY[i]
						&& playerY + 10 < npcY[i] + 39) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					inContact = true;
					playerHit = true;
				} else {
					inContact = false;
				}
				if (npcAlive[i] == false) {
					inContact = false;
				}
				break;
			// Type 6 swoops. With the player within 80 px sideways and no stun, it moves 2 px
			// toward the player and 8 px down per tick. Contact, a solid tile under its 61 px box,
			// or dropping past y 180 stuns it, and it then climbs back.
			case 6:
				if ( playerX < npcX[i] )
					npcChasesLeft[i] = true;
				else npcChasesLeft[i] = false;
				if (playerX - npcX[i] > -80 && playerX - npcX[i] < 0
						&& npcStunned[i] == 0) {
					mode6Flags[i] = true;
				} else if (playerX - npcX[i] > 0 && playerX - npcX[i] < 80
						&& npcStunned[i] == 0) {
					mode6Flags[i] = true;
				} else {
					mode6Flags[i] = false;
				}
				if ( mode6Flags[i] ) {
					if (npcChasesLeft[i]) {
						npcX[i] -= 2;
						npcY[i] += 8;
					}
					else {
						npcX[i] += 2;
						npcY[i] += 8;
					}
				}
				else {
					// It climbs 8 px per tick and is un-stunned once y is 10 or less, ready to
					// dive again.
					if (npcY[i] > 10) 
					npcY[i] -= 8;
					if (npcY[i] <= 10)
					npcStunned[i] = 0;
				}
				// Attack hits ignore the top 20 px of the 60 px body.
				if (attackX + 44 > npcX[i]
						&& attackX < npcX[i] + 60
						&& attackY + 44 > npcY[i] + 20
						&& attackY < npcY[i] + 60) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						npcAlive[i] = false;
						pooShown = true;
						spawnPooShot(1, npcX[i], npcY[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), npcX[i],
								npcY[i]);
					}
				}
				if (playerX + 30 > npcX[i]
						&& playerX + 10 < npcX[i] + 61
						&& playerY + 30 > npcY[i]
						&& playerY + 10 < npcY[i] + 61) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					inContact = true;
					playerHit = true;
					npcStunned[i] = 1;
				} else {
					inContact = false;
				}
				if (npcAlive[i] == false) {
					inContact = false;
				}
				if ( isBlocked( npcX[i], npcY[i], 61, 61) )
					npcStunned[i] = 1;
				if ( npcY[i] > 180 )
					npcStunned[i] = 1;
				break;
			// Type 7 patrols like type 1 with 20 px probes, but on the tick after it fires it
			// turns toward the player instead of walking. Every 30th pass it fires a type 1 shot
			// at 5 px per tick in its facing direction.
			case 7:
				npcY[i] += npcFallSpeed[i];
				if (isBlocked(npcX[i], npcY[i] - 8, 18, 18)) {
					npcY[i] -= npcFallSpeed[i];
				}
				if ( !mode7Flags[i] ) {
				if ( npcShootLeft[i] ) {
					npcX[i] -= npcSpeed[i];
					if ( !isBlocked(npcX[i] - 20, npcY[i], 18, 18) )
						npcShootTurn[i] = true;
				}
				else { 
					npcX[i] += npcSpeed[i];
					if ( !isBlocked(npcX[i] + 20, npcY[i], 18, 18) )
						npcShootTurn[i] = false;
				}
				if (npcShootTurn[i]) npcShootLeft[i] = false; 
				else npcShootLeft[i] = true;
				}
				else {
					if ( playerX < npcX[i] )
						npcShootLeft[i] = true;
					else npcShootLeft[i] = false;
				}
				if (attackX + 44 > npcX[i]
						&& attackX < npcX[i] + 18
						&& attackY + 44 > npcY[i]
						&& attackY < npcY[i] + 18) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						npcAlive[i] = false;
						pooShown = true;
						spawnPooShot(1, npcX[i], npcY[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), npcX[i],
								npcY[i]);
					}
				}
				if (playerX + 30 > npcX[i]
						&& playerX + 10 < npcX[i] + 18
						&& playerY + 30 > npcY[i]
						&& playerY + 10 < npcY[i] + 18) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					inContact = true;
					playerHit = true;
				} else {
					inContact = false;
				}
				if (npcAlive[i] == false) {
					inContact = false;
				}
				if ( frameCount % 30 == 0 ) {
					mode7Flags[i] = true;
					if (npcShootLeft[i]) 
						spawnShot(1, npcX[i], npcY[i], -5, 0, true);
					else spawnShot(1, npcX[i], npcY[i], 5, 0, false);
				}
				else mode7Flags[i] = false;
				break;
			// Type 8 uses the same patrol on a 47 by 29 box. Every 20th pass it fires a type 3
			// shot from its front edge, 8 px left of x or 40 px right of it.
			case 8:
				npcY[i] += npcFallSpeed[i];
				if (isBlocked(npcX[i], npcY[i] - 12, 47, 29)) {
					npcY[i] -= npcFallSpeed[i];
				}
				if ( !mode8Flags[i] ) {
				if ( npcFireLeft[i] ) {
					npcX[i] -= npcSpeed[i];
					if ( !isBlocked(npcX[i] - 20, npcY[i], 47, 29) )
						npcFireTurn[i] = true;
				}
				else { 
					npcX[i] += npcSpeed[i];
					if ( !isBlocked(npcX[i] + 20, npcY[i], 47, 29) )
						npcFireTurn[i] = false;
				}
				if (npcFireTurn[i]) npcFireLeft[i] = false; 
				else npcFireLeft[i] = true;
				}
				if (attackX + 44 > npcX[i]
						&& attackX < npcX[i] + 40
						&& attackY + 44 > npcY[i]
						&& attackY < npcY[i] + 28) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						npcAlive[i] = false;
						pooShown = true;
						spawnPooShot(1, npcX[i], npcY[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), npcX[i],
								npcY[i]);
					}
				}
				if (playerX + 30 > npcX[i]
						&& playerX + 10 < npcX[i] + 40
						&& playerY + 30 > npcY[i]
						&& playerY + 10 < npcY[i] + 28) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					inContact = true;
					playerHit = true;
				} else {
					inContact = false;
				}
				if (npcAlive[i] == false) {
					inContact = false;
				}
				if ( frameCount % 20 == 0 ) {
					mode8Flags[i] = true;
					if (npcFireLeft[i]) 
						spawnShot(3, npcX[i]-8, npcY[i]+5, -5, 0, true);
					else spawnShot(3, npcX[i]+40, npcY[i]+5, 5, 0, false);
					// The break skips the mode8Flags reset below, so the flag stays set into the
					// next tick and that tick's patrol step is skipped.
					break;
				}
				mode8Flags[i] = false;
				// Any free slot among the 10 in shotActive clears inContact.
				for (int ii = 0; ii < 10; ii++) {
					if (shotActive[ii] == false) {
						inContact = false;
					}
				}
				break;
			// Type 9 patrols with a 35 by 66 box. Every 30th pass it fires a type 2 shot from x or
			// x + 50 that moves 5 px sideways and 4 px down per tick.
			case 9:
				npcY[i] += npcFallSpeed[i];
				if (isBlocked(npcX[i], npcY[i] - 12, 35, 66)) {
					npcY[i] -= npcFallSpeed[i];
				}
				if ( mode9Flags[i] ) {
				npcX[i] -= npcSpeed[i];
				if ( !isBlocked(npcX[i] - 20, npcY[i], 35, 66) )
					npcDiveTurn[i] = true;
				}
				else { 
					npcX[i] += npcSpeed[i];
					if ( !isBlocked(npcX[i] + 20, npcY[i], 35, 66) )
						npcDiveTurn[i] = false;
				}
				// As with the other walkers, the last edge turn decides the direction of the next
				// step.
				if (npcDiveTurn[i]) mode9Flags[i] = false;
				else mode9Flags[i] = true;
				// Attack hits count only on the inner area x+20..x+50, y+20..y+60. Player contact
				// uses 35x40, while the probe box is 35x66.
				if (attackX + 44 > npcX[i]+20
						&& attackX < npcX[i] + 50
						&& attackY + 44 > npcY[i]+20
						&& attackY < npcY[i] + 60) {
					npcHealth[i]--;
					if (npcHealth[i] < 0) {
						npcAlive[i] = false;
						pooShown = true;
						spawnPooShot(1, npcX[i], npcY[i]);
						addGem(Math.abs(random.nextInt() % dropKinds), npcX[i],
								npcY[i]);
					}
				}
				if (playerX + 30 > npcX[i]
						&& playerX + 10 < npcX[i] + 35
						&& playerY + 30 > npcY[i]
						&& playerY + 10 < npcY[i] + 40) {
					if (facingLeft) {
						playerX -= 8;
					} else {
						playerX += 8;
					}
					inContact = true;
					playerHit = true;
				} else {
					inContact = false;
				}
				if (npcAlive[i] == false) {
					inContact = false;
				}
				if ( frameCount % 30 == 0 ) {
					if (mode9Flags[i]) 
						spawnShot(2, npcX[i], npcY[i], -5, 4, true);
					else spawnShot(2, npcX[i]+50, npcY[i], 5, 4, false);
				}
				break;
			}
			// An NPC that drops below y 320 is removed without a drop.
			if ( npcY[i] > 320 )
				npcAlive[i] = false;
		}
	}

    // Tiles 35..43 mark NPC spawn points; each one found is cleared and replaced by a live NPC.
    private void spawnFromMap() {
        // Before any scroll, the whole 15 by 20 tile screen is scanned, and each marker spawns at
        // its tile's screen position.
        if (map.offsetX == 0) {
            for (int y = 0; y < screenHeight / 16; y++) {
                for (int x = 0; x < screenWidth / 16; x++) {

                    int marginLeft = 0;
                    int marginTop = 0;

                    int worldX = marginLeft + x;
                    int worldY = marginTop + y;

                    // The tiles array is indexed [column][row]. Cells outside map.columns x
                    // map.rows are skipped rather than read.
                    if (worldX >= 0 && worldY >= 0 && worldX < map.columns && worldY < map.rows) {

                        // Markers 35 to 43 become types 1 to 9. Type 2 gets speed 0, type 6 gets
                        // fall speed 0, and every type gets health 2.
                        if (map.tiles[x][y] == 35) {
                            map.tiles[x][y] = 0;
                            addNpc(1, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 4, 2);
                        }
                        if (map.tiles[x][y] == 36) {
                            map.tiles[x][y] = 0;
                            addNpc(2, x * 16 + map.offsetX, y * 16 + map.offsetY, 0, 4, 2);
                        }
                        if (map.tiles[x][y] == 37) {
                            map.tiles[x][y] = 0;
                            addNpc(3, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 2, 2);
                        }
                        if (map.tiles[x][y] == 38) {
                            map.tiles[x][y] = 0;
                            addNpc(4, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 4, 2);
                        }
                        if (map.tiles[x][y] == 39) {
                            map.tiles[x][y] = 0;
                            addNpc(5, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 2, 2);
                        }
                        if (map.tiles[x][y] == 40) {
                            map.tiles[x][y] = 0;
                            addNpc(6, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 0, 2);
                        }
                        if (map.tiles[x][y] == 41) {
                            map.tiles[x][y] = 0;
                            addNpc(7, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 4, 2);
                        }
                        if (map.tiles[x][y] == 42) {
                            map.tiles[x][y] = 0;
                            addNpc(8, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 4, 2);
                        }
                        if (map.tiles[x][y] == 43) {
                            map.tiles[x][y] = 0;
                            addNpc(9, x * 16 + map.offsetX, y * 16 + map.offsetY, 2, 4, 2);
                        }
                    }
                }
            }

        } else {

            // Once scrolled, the spawn x for each NPC type depends on the level. A level other
            // than 1 to 3 spawns nothing from the map.
            switch (chapter) {
                case 1: {
                    // Only rows 0 to 13 are scanned here, whatever the screen height. Rows at or
                    // past map.rows are skipped by the bounds check.
                    for (int y = 0; y < 14; y++) {

                        // The scanned column sits at the right screen edge in map space, (240 -
                        // offsetX) / 16. With offsetX -160 that is column 25, and a chapter 1 type
                        // 1 found there is placed at x 240 + 160 - 60 = 340. The column stays the
                        // same for four 4 px scroll steps; clearing the tile prevents repeat
                        // spawns.
                        int marginLeft = (screenWidth - map.offsetX) / 16;
                        int marginTop = 0;
                        int worldX = marginLeft;
                        int worldY = marginTop + y;

                        if (worldX >= 0 && worldY >= 0 && worldX < map.columns && worldY < map.rows) {

                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 35) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(1, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 4, 2);
                                System.out.println("NPC1" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 36) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(2, screenWidth - map.offsetX - 40, y * 16 + map.offsetY, 0, 4, 2);
                                System.out.println("NPC2" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 37) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(3, screenWidth - map.offsetX - 30, y * 16 + map.offsetY, 2, 2, 2);
                                System.out.println("NPC3" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 38) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(4, screenWidth - map.offsetX - 460, y * 16 + map.offsetY, 2, 4, 2);
                                System.out.println("NPC4" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 39) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(5, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 2, 2);
                                System.out.println("NPC5" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 40) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(6, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 0, 2);
                                System.out.println("NPC6" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 41) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(7, screenWidth - map.offsetX - 85, y * 16 + map.offsetY, 2, 4, 2);
                                System.out.println("NPC7" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 42) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(8, screenWidth - map.offsetX - 30, y * 16 + map.offsetY, 2, 4, 2);
                                System.out.println("NPC8" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 43) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(9, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 4, 2);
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

                        if (worldX >= 0 && worldY >= 0 && worldX < map.columns && worldY < map.rows) {

                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 35) {
                                // Chapter 2 uses its own x offsets per type, for example 80 for
                                // type 1 and 15 for type 2.
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(1, screenWidth - map.offsetX - 80, y * 16 + map.offsetY, 2, 4, 2);
                                System.out.println("NPC1" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 36) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(2, screenWidth - map.offsetX - 15, y * 16 + map.offsetY, 0, 4, 2);
                                System.out.println("NPC2" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 37) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(3, screenWidth - map.offsetX - 30, y * 16 + map.offsetY, 2, 2, 2);
                                System.out.println("NPC3" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 38) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(4, screenWidth - map.offsetX - 260, y * 16 + map.offsetY, 2, 4, 2);
                                System.out.println("NPC4" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 39) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(5, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 2, 2);
                                System.out.println("NPC5" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 40) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(6, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 0, 2);
                                System.out.println("NPC6" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 41) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(7, screenWidth - map.offsetX - 85, y * 16 + map.offsetY, 2, 4, 2);
                                System.out.println("NPC7" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 42) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(8, screenWidth - map.offsetX - 260, y * 16 + map.offsetY, 2, 4, 2);
                                System.out.println("NPC8" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 43) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(9, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 4, 2);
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

                        if (worldX >= 0 && worldY >= 0 && worldX < map.columns && worldY < map.rows) {
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 35) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(1, screenWidth - map.offsetX - 80, y * 16 + map.offsetY, 2, 4, 2);
                                System.out.println("NPC1" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 36) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(2, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 0, 4, 2);
                                System.out.println("NPC2" + map.offsetX);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 37) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(3, screenWidth - map.offsetX - 30, y * 16 + map.offsetY, 2, 2, 2);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 38) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(4, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 4, 2);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 39) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(5, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 2, 2);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 40) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                // In chapter 3, a type 6 NPC spawns at x 240 - offsetX with no
                                // extra offset.
                                addNpc(6, screenWidth - map.offsetX, y * 16 + map.offsetY, 2, 0, 2);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 41) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(7, screenWidth - map.offsetX - 60, y * 16 + map.offsetY, 2, 4, 2);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 42) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(8, screenWidth - map.offsetX - 130, y * 16 + map.offsetY, 2, 4, 2);
                            }
                            if (map.tiles[(screenWidth - map.offsetX) / 16][y] == 43) {
                                map.tiles[(screenWidth - map.offsetX) / 16][y] = 0;
                                addNpc(9, screenWidth - map.offsetX - 174, y * 16 + map.offsetY, 2, 4, 2);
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
     * Takes the lowest free slot out of 10. When all slots are busy the shot is dropped silently.
     */
    private void spawnShot(int type, int x, int y, int vx, int vy, boolean flip) {

        for (int i = 0; i < 10; i++) {
            if (!shotActive[i]) {
                shotActive[i] = true;
                shotType[i] = type;
                shotX[i] = x;
                shotY[i] = y;
                shotVx[i] = vx;
                shotVy[i] = vy;
                shotFlip[i] = flip;
                break;
            }
        }
    }

    private void drawShots(Graphics g) {
        for (int i = 0; i < 10; i++) {
            if (shotActive[i]) {
                switch (shotType[i]) {

                    case 1:

                        try {
                            if (npcFire1Image == null) {
                                npcFire1Image = Image.createImage("/npcfire1.png");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Every type-1 shot draws from the one fire1Frame frame index, and
                        // animateFire1 is called once per active type-1 shot on each draw.
                        animateFire1(new int[]{0, 1, 2, 3, 4}, npcFire1Image);
                        g.setClip(shotX[i], shotY[i], 12, 12);
                        // The image is a horizontal strip of 12 px frames. Shifting it left by
                        // frame*12 puts the chosen frame under the clip; frame 3 draws the strip
                        // at shotX-36.
                        g.drawImage(npcFire1Image, -fire1Frame * 12 + shotX[i], shotY[i], 0);
                        break;

                    case 2:

                        try {
                            if (npcFire9Image == null) {
                                npcFire9Image = Image.createImage("/npcfire9.png");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Type 2 shots alternate between two 17 px cells.
                        animateFire9(new int[]{0, 1}, npcFire9Image);
                        g.setClip(shotX[i], shotY[i], 17, 17);
                        // Same strip layout with 17 px frames, indexed by fire9Frame.
                        g.drawImage(npcFire9Image, -fire9Frame * 17 + shotX[i], shotY[i], 0);
                        break;

                    case 3:

                        try {
                            if (npcFire8Image == null) {
                                npcFire8Image = Image.createImage("/npcfire8.png");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A shot fired to the left passes flip as true and takes this branch.
                        if (shotFlip[i]) {
                            g.setClip(shotX[i], shotY[i], 18, 7);
                            g.drawImage(npcFire8Image, shotX[i], shotY[i], 0);
                        } else {
                            g.setClip(shotX[i], shotY[i], 18, 7);
                            // A flipped shot draws the image as stored, and an unflipped one draws it
                            // mirrored horizontally.
                            g.drawRegion(npcFire8Image, 0, 0, 18, 7, Sprite.TRANS_MIRROR, shotX[i], shotY[i], 0);
                        }
                        break;
                }
            }
        }
    }

    private void updateShots() {
        for (int i = 0; i < 10; i++) {
            if (shotActive[i]) {
                // Only types 1 to 3 have a case; shots of other types are skipped here and keep
                // their slot.
                switch (shotType[i]) {

                    case 1:
                        shotX[i] += shotVx[i];
                        // Type 1 shots move only horizontally and are removed once x leaves
                        // 0..240; the hit test in the same tick still uses the new position.
                        if (shotX[i] < 0 || shotX[i] > screenWidth) {
                            shotActive[i] = false;
                        }

                        // This is an overlap test between the player's 30x30 box and the 12x12
                        // shot. A hit removes the shot, pushes the player 8 px away from the facing
                        // side and sets playerHit.
                        if (playerX + 30 > shotX[i] && playerX < shotX[i] + 12 && playerY + 30 > shotY[i] && playerY < shotY[i] + 12) {
                            shotActive[i] = false;
                            if (facingLeft) {
                                playerX += 8;
                            } else {
                                playerX -= 8;
                            }
                            inContact = true;
                            playerHit = true;
                        } else
                            inContact = false;

                        if (!shotActive[i])
                            inContact = false;

                        break;

                    case 2:
                        shotY[i] += shotVy[i];
                        // A type 2 shot falls by vy, and the fall is undone when the probe finds a
                        // solid tile, so it slides along floors.
                        if (isBlockedAbove(shotX[i], shotY[i], 17, 17)) {
                            shotY[i] -= shotVy[i];
                        }
                        shotX[i] += shotVx[i];
                        if (shotX[i] < 0 || shotX[i] > screenWidth) {
                            shotActive[i] = false;
                        }
                        // The attack box is 44x44. Touching it removes the shot, sets pooShown
                        // and spawns a kind-1 poo shot and a gem at the shot's position.
                        if (attackX + 44 > shotX[i] && attackX < shotX[i] + 17 && attackY + 44 > shotY[i] && attackY < shotY[i] + 17) {
                            shotActive[i] = false;
                            pooShown = true;
                            spawnPooShot(1, shotX[i], shotY[i]);
                            // Java's % keeps the sign of nextInt(), so the remainder lies between
                            // -(dropKinds-1) and dropKinds-1 and Math.abs folds it into
                            // 0..dropKinds-1 (0..3 for 4 kinds). The remainder is always smaller
                            // than dropKinds, so abs cannot overflow.
                            addGem(Math.abs(random.nextInt() % dropKinds), shotX[i], shotY[i]);
                        }
                        // The player test still runs after the attack box has removed this shot. One shot
                        // can therefore reward the attack and knock the player back in the same
                        // step.
                        if (playerX + 30 > shotX[i] && playerX < shotX[i] + 17 && playerY + 30 > shotY[i] && playerY < shotY[i] + 17) {
                            shotActive[i] = false;
                            if (facingLeft) {
                                playerX += 8;
                            } else {
                                playerX -= 8;
                            }
                            inContact = true;
                            playerHit = true;
                        } else
                            inContact = false;

                        if (!shotActive[i])
                            inContact = false;
                        break;

                    case 3:
                        shotX[i] += shotVx[i];
                        // Type 3 is also bounded vertically, though it moves only sideways.
                        if (shotX[i] < 0 || shotX[i] > screenWidth || shotY[i] < 0 || shotY[i] > screenHeight) {
                            shotActive[i] = false;
                        }

                        // Only the player's right 10 pixels count horizontally here: the box spans
                        // playerX+20 to playerX+30. For example, with shotX 100, a hit needs
                        // playerX between 71 and 97.
                        if (playerX + 30 > shotX[i] && playerX + 20 < shotX[i] + 18 && playerY + 30 > shotY[i] && playerY < shotY[i] + 7) {
                            shotActive[i] = false;
                            if (facingLeft) {
                                playerX += 8;
                            } else {
                                playerX -= 8;
                            }
                            inContact = true;
                            playerHit = true;
                        } else
                            inContact = false;

                        if (!shotActive[i])
                            inContact = false;
                        break;
                }
            }
        }
    }

    /**
     * Takes the first of 10 free slots; when all are taken the effect is dropped.
     */
    private void spawnPooShot(int kind, int x, int y) {
        for (int i = 0; i < 10; i++) {
            if (!pooActive[i]) {
                pooActive[i] = true;
                pooKind[i] = kind;
                pooX[i] = x;
                pooY[i] = y;
                break;
            }
        }
    }

    /**
     * Cycles 18 frames using the shared pooIndex, one step per active effect per paint, so several
     * effects advance it several steps in one paint. The cells are 40 by 40, and frameRow from
     * animatePoo picks the row.
     */
    private void drawPoo(Graphics g) {
        try {
            if (pooImage == null) {
                pooImage = Image.createImage("/poo.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < 10; i++) {
            if (pooActive[i]) {
                switch (pooKind[i]) {
                    case 1:
                        animatePoo(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17}, pooImage);
                        // The clip is one 40 px cell.
                        g.setClip(pooX[i], pooY[i], 40, 40);
                        g.drawImage(pooImage, -pooFrame * 40 + pooX[i], -frameRow * 40 + pooY[i], 0);
                        break;
                }
            }
        }
    }

    /**
     * Uses the bossActive pool of 10 and drops the boss when no slot is free.
     */
    private void spawnBoss(int type, int x, int y, int speed, int fallSpeed, int health) {
        for (int i = 0; i < 10; i++) {
            if (!bossActive[i]) {
                bossActive[i] = true;
                bossType[i] = type;
                bossX[i] = x;
                bossY[i] = y;
                bossSpeed[i] = speed;
                bossFallSpeed[i] = fallSpeed;
                bossHealth[i] = health;
                break;
            }
        }
    }

	private boolean active;
	private Image spriteImage;

	// Puts a projectile into the first free slot; does nothing when all slots are taken.
	private void spawnBullet(int type, int x, int y, int dx, int dy) {
		for (int i = 0; i < 30; i++) {
			if (!bulletActive[i]) {
				bulletActive[i] = true;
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
	 * Type 1 reuses the type 6 NPC strips, and its counters are the type 6 arrays indexed by boss
	 * slot, so boss slot i and NPC slot i share them.
	 */
	private void drawBosses(Graphics g) {
		for (int i = 0; i < 10; i++) {
			if (bossActive[i]) {
				switch (bossType[i]) {
				case 1:
					try {
						if (enemyImage3 == null)
							enemyImage3 = Image.createImage("/npc5.png");
						if (bossImage2 == null)
							bossImage2 = Image.createImage("/npc5a.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The clip is one of seven cells.
					g.setClip(bossX[i], bossY[i], enemyImage3.getWidth() / 7, enemyImage3.getHeight());
					if (!boss1Chasing) {
						if (boss1FacingLeft) {
							sub6Counter[i]++;
							if (sub6Counter[i] < 2) {
								g.drawImage(enemyImage3, bossX[i] - enemyImage3.getWidth() / 7 * 3, bossY[i], Graphics.TOP | Graphics.LEFT);
							} else if (sub6Counter[i] < 3) {
								g.drawImage(enemyImage3, bossX[i] - enemyImage3.getWidth() / 7 * 2, bossY[i], Graphics.TOP | Graphics.LEFT);
							} else if (sub6Counter[i] < 4) {
								g.drawImage(enemyImage3, bossX[i] - enemyImage3.getWidth() / 7 * 1, bossY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(enemyImage3, bossX[i] - enemyImage3.getWidth() / 7 * 2, bossY[i], Graphics.TOP | Graphics.LEFT);
								sub6Counter[i] = 0;
							}
						} else {
							frame6[i]++;
							if (frame6[i] < 2) {
								g.drawImage(bossImage2, bossX[i] - bossImage2.getWidth() / 7 * 3, bossY[i], Graphics.TOP | Graphics.LEFT);
							} else if (frame6[i] < 3) {
								g.drawImage(bossImage2, bossX[i] - bossImage2.getWidth() / 7 * 4, bossY[i], Graphics.TOP | Graphics.LEFT);
							} else if (frame6[i] < 4) {
								g.drawImage(bossImage2, bossX[i] - bossImage2.getWidth() / 7 * 5, bossY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(bossImage2, bossX[i] - bossImage2.getWidth() / 7 * 4, bossY[i], Graphics.TOP | Graphics.LEFT);
								frame6[i] = 0;
							}
						}
					}
					else {
						if (boss1FacingLeft) {
							mode6Frame[i]++;
							if (mode6Frame[i] < 2) {
								g.drawImage(enemyImage3, bossX[i] - enemyImage3.getWidth() / 7 * 5, bossY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(enemyImage3, bossX[i] - enemyImage3.getWidth() / 7 * 6, bossY[i], Graphics.TOP | Graphics.LEFT);
								mode6Frame[i] = 0;
							}
						}
						else {
							sub6Frame[i]++;
							if (sub6Frame[i] < 5) {
								g.drawImage(bossImage2, bossX[i] - bossImage2.getWidth() / 7 * 0, bossY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(bossImage2, bossX[i] - bossImage2.getWidth() / 7 * 1, bossY[i], Graphics.TOP | Graphics.LEFT);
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
						// A one-entry list always yields frame 0: the index steps to 1, which
						// equals the length, and wraps back to 0.
						animateBoss(new int[] {0}, boss2Image);
					}
					else if (bossTimer > 50 && bossTimer < 70) {
						animateBoss(new int[] {1}, boss2Image);
					}
					else if (bossTimer > 90 && bossTimer < 110) {
						animateBoss(new int[] {2}, boss2Image);
					}
					else if (bossTimer > 130 && bossTimer < 150) {
						animateBoss(new int[] {1}, boss2Image);
					}
					else 
						animateBoss(new int[] {3, 5, 3, 4}, boss2Image);
					g.setClip(bossX[i], bossY[i], 54, 54);
					g.drawImage(boss2Image, -bossFrame * 54 + bossX[i], bossY[i], Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					try {
						if (boss1Image == null)
							boss1Image = Image.createImage("/boss1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Mirroring the 414 px strip, six 69 px cells, puts original cell k at
					// position 5 - k. So {5, 4} in the mirrored branch shows the same cells as {0,
					// 1} unmirrored, flipped.
					if (bossFiring) {
						if (bossFacingLeft) {
							animateBoss(new int[] {5, 4}, boss1Image);
							g.setClip(bossX[i], bossY[i], 69, 66);
							g.drawRegion(boss1Image, 0, 0, 414, 66, Sprite.TRANS_MIRROR, -bossFrame * 69 + bossX[i], bossY[i], Graphics.TOP | Graphics.LEFT);
						} else {
							animateBoss(new int[] {0, 1}, boss1Image);
							g.setClip(bossX[i], bossY[i], 69, 66);
							g.drawImage(boss1Image, -bossFrame * 69 + bossX[i], bossY[i], Graphics.TOP | Graphics.LEFT);
						}
					} else {
						if (bossDiving) {
							if (bossFacingLeft) {
								animateBoss(new int[] {1, 0}, boss1Image);
								g.setClip(bossX[i], bossY[i], 69, 66);
								g.drawRegion(boss1Image, 0, 0, 414, 66, Sprite.TRANS_MIRROR, -bossFrame * 69 + bossX[i], bossY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								animateBoss(new int[] {4, 5}, boss1Image);
								g.setClip(bossX[i], bossY[i], 69, 66);
								g.drawImage(boss1Image, -bossFrame * 69 + bossX[i], bossY[i], Graphics.TOP | Graphics.LEFT);
							}
						} else {
							if (bossFacingLeft) {
								animateBoss(new int[] {3, 2}, boss1Image);
								g.setClip(bossX[i], bossY[i], 69, 66);
								g.drawRegion(boss1Image, 0, 0, 414, 66, Sprite.TRANS_MIRROR, -bossFrame * 69 + bossX[i], bossY[i], Graphics.TOP | Graphics.LEFT);
							} else {
								animateBoss(new int[] {2, 3}, boss1Image);
								g.setClip(bossX[i], bossY[i], 69, 66);
								g.drawImage(boss1Image, -bossFrame * 69 + bossX[i], bossY[i], Graphics.TOP | Graphics.LEFT);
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
	 * bossBulletFrame is one field shared by all projectiles, so every projectile of a type shows the
	 * same frame.
	 */
	private void drawBullets(Graphics g) {
		for (int i = 0; i < 30; i++) {
			if (bulletActive[i]) {
				switch (bulletType[i]) {
				case 1:
					try {
						if (bossfightImage1 == null)
							bossfightImage1 = Image.createImage("/bossfight1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bossFacingLeft) {
						animateBossBullet(new int[] {0, 1, 2}, bossfightImage1);
						g.setClip(bulletX[i], bulletY[i], 25, 21);
						// Mirroring the 75 px strip reverses its three 25 px cells, so frame k
						// shows original cell 2 - k.
						g.drawRegion(bossfightImage1, 0, 0, 75, 21, Sprite.TRANS_MIRROR, -bossBulletFrame * 25 + bulletX[i], bulletY[i], Graphics.TOP | Graphics.LEFT);
					} else {
						animateBossBullet(new int[] {0, 1, 2}, bossfightImage1);
						g.setClip(bulletX[i], bulletY[i], 25, 21);
						g.drawImage(bossfightImage1, -bossBulletFrame * 25 + bulletX[i], bulletY[i], Graphics.TOP | Graphics.LEFT);
					}
					break;
				case 2:
					try {
						if (bossfightImage2 == null)
							bossfightImage2 = Image.createImage("/bossfight2.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Outside the windows, animateBossBullet is not called, so bossBulletFrame keeps its
					// last value.
					if (bossTimer > 20 && bossTimer < 40) {
						animateBossBullet(new int[] {0,1,2}, bossfightImage2);
					}
					else if (bossTimer > 50 && bossTimer < 70) {
						animateBossBullet(new int[] {5,4,3}, bossfightImage2);
					}
					else if (bossTimer > 90 && bossTimer < 110) {
						animateBossBullet(new int[] {8,7,6}, bossfightImage2);
					}
					else if (bossTimer > 130 && bossTimer < 150) {
						animateBossBullet(new int[] {5,4,3}, bossfightImage2);
					}
					// Type 2 bullets use 16 px cells.
					g.setClip(bulletX[i], bulletY[i], 16, 16);
					g.drawImage(bossfightImage2, -bossBulletFrame *16 + bulletX[i], bulletY[i], Graphics.TOP | Graphics.LEFT);
					break;

				default:
					break;
				}
			}
		}
	}


	private void updateBosses() {
		for (int i = 0; i < 10; i++) {
			if (bossActive[i]) {
				switch (bossType[i]) {
				case 1:
					if (boss1Deciding) {
						if (playerX < bossX[i]) {
							boss1FacingLeft = true;
						} else {
							boss1FacingLeft = false;
						}
						if (playerX - bossX[i] > -80 && playerX - bossX[i] < 0) {
							boss1Chasing = true;
						} else if (playerX - bossX[i] > 0 && playerX - bossX[i] < 80) {
							boss1Chasing = true;
						} else {
							boss1Chasing = false;
						}
					} else {
						// When not deciding, type 1 moves left by its speed each tick. After
						// reaching x 0 it also moves right by speed + 2, a net 2 px right, until
						// it passes the right screen edge.
						if (bossX[i] + 61 > -10) {
							bossX[i] -= bossSpeed[i];
							boss1FacingLeft = true;
						}

						if (bossX[i] <= 0)
							boss1AtLeftEdge = true;

						if (boss1AtLeftEdge) {
							bossX[i] += bossSpeed[i] + 2;
							boss1FacingLeft = false;
						}

						if (bossX[i] > screenWidth)
							boss1AtLeftEdge = false;
					}
					// A chasing boss dives 2 px sideways and bossFallSpeed down per tick;
					// otherwise it climbs back until y is 10 or less.
					if (boss1Chasing) {
						if (boss1FacingLeft) {
							bossX[i] -= 2;
							bossY[i] += bossFallSpeed[i];
						} else {
							bossX[i] += 2;
							bossY[i] += bossFallSpeed[i];
						}
					} else {
						if (bossY[i] > 10)
							bossY[i] -= bossFallSpeed[i];
					}
					// boss1Deciding is set after this enemy has used it, so it takes effect for the
					// next type 1 enemy or the next update. The facing and chase decision
					// therefore runs once every 20 frames.
					if (frameCount % 20 == 0) {
						boss1Deciding = true;
					} else {
						boss1Deciding = false;
					}
					// The attack box ignores the top 20 px of the boss. A hit starts the flash
					// sequence and ends the chase.
					if (attackX + 44 > bossX[i] && attackX < bossX[i] + 55
							&& attackY + 44 > bossY[i] + 20
							&& attackY < bossY[i] + 60) {
						flashing = true;
						boss1Chasing = false;
					}
					if (playerX + 30 > bossX[i] && playerX + 10 < bossX[i] + 55
							&& playerY + 30 > bossY[i]
							&& playerY + 10 < bossY[i] + 55) {

						if (facingLeft)
							playerX -= 8;
						else
							playerX += 8;
						inContact = true;
						playerHit = true;
						boss1Chasing = false;
					} else {
						inContact = false;
					}

					if (!bossActive[i]) {
						inContact = false;
					}
					// Solid ground or dropping past y 180 ends a dive, as with the type 6 NPC.
					if (isBlocked(bossX[i], bossY[i], 61, 61)) {
						boss1Chasing = false;
					}
					if (bossY[i] > 180) {
						boss1Chasing = false;
					}
					// Hands control to drawExplosion and clears contact and hurt, so the player
					// takes no damage during the explosion.
					if (bossHealth[i] <= 0) {
						bossExploding = true;
						boss1Chasing = false;
						inContact = false;
						playerHit = false;
					}
					// explosionFrame reaches 30 only in steps. drawExplosion clears bossExploding
					// from frame 28, the next update sets it again because health is still 0 or
					// less, and each round adds a frame. The 50 ms sleep pauses the game thread
					// before the slot is freed.
					if (explosionFrame == 30) 
					{
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						bossActive[i] = false;
						explosionFrame = 0;
						// Inside level 4, each kill advances chapter. The increment runs before the
						// == 4 check, so the kill that reaches 4 sets screenState to 4 and then
						// immediately overwrites it with 2.
						if (level == 4 && (chapter  < 4)) 
						{
							chapter++;
							screenState = 4;
						}
						if (chapter == 4) 
						{
							screenState = 2;
						}
						// bossNumber grows by one per removed boss and is capped at 3.
						if (bossNumber < 3) {
							bossNumber++;
						}
					}
					break;

				case 2:
					// The fall is tentative and is undone when isBlocked reports the box 8 px
					// higher, so the boss rests with its bottom edge on the floor that the walk
					// probes below test, as the NPCs do.
					bossY[i] += bossFallSpeed[i];
					if (isBlocked(bossX[i], bossY[i] - 8, 54, 54)) {
						bossY[i] -= bossFallSpeed[i];
					}

					// This timer counts 0-159 and then wraps. The firing windows are ticks 21-39,
					// 51-69, 91-109 and 131-149, and drawBosses and drawBullets use the same
					// ranges.
					if (bossTimer < 160) {
						bossTimer++;
					}
					if (bossTimer == 160) {
						bossTimer = 0;
						bossFiring = false;
					}

					// Each of the four windows spawns type 2 bullets from the boss's left side on
					// passes divisible by 3, 5 and 7. Type 2 bullets move by minus their velocity,
					// so (4, -4) travels 4 px left and 4 px down per tick.
					if (bossTimer > 20 && bossTimer < 40) {
						bossFiring = true;
						if (frameCount % 3 == 0) spawnBullet(2, bossX[i] - 5, bossY[i] + 5, 4, -4);
						if (frameCount % 5 == 0) spawnBullet(2, bossX[i] - 5, bossY[i] + 5, 3, -5);
						if (frameCount % 7 == 0) spawnBullet(2, bossX[i] - 5, bossY[i] + 5, 5, -3);
					} else if (bossTimer > 50 && bossTimer < 70) {
						bossFiring = true;
						if (frameCount % 3 == 0) spawnBullet(2, bossX[i] - 5, bossY[i], 4, 4);
						if (frameCount % 5 == 0) spawnBullet(2, bossX[i] - 5, bossY[i], 3, -5);
						if (frameCount % 7 == 0) spawnBullet(2, bossX[i] - 5, bossY[i], 5, 0);
					} else if (bossTimer > 90 && bossTimer < 110) {
						bossFiring = true;
						if (frameCount % 3 == 0) spawnBullet(2, bossX[i] - 5, bossY[i], 4, 4);
						if (frameCount % 5 == 0) spawnBullet(2, bossX[i] - 5, bossY[i], 3, 5);
						if (frameCount % 7 == 0) spawnBullet(2, bossX[i] - 5, bossY[i], 5, 3);
					} else if (bossTimer > 130 && bossTimer < 150) {
						bossFiring = true;
						if (frameCount % 3 == 0) spawnBullet(2, bossX[i] - 5, bossY[i], 4, 4);
						if (frameCount % 5 == 0) spawnBullet(2, bossX[i] - 5, bossY[i], 3, -5);
						if (frameCount % 7 == 0) spawnBullet(2, bossX[i] - 5, bossY[i], 5, 0);
					} else {
						bossFiring = false;
					}
					// Walks only between volleys, turning when the probe 16 px ahead finds no
					// floor.
					if (!bossFiring) {
						if (boss2MovingLeft) {
							bossX[i] -= bossSpeed[i];
							// The probe box is 54 px like the sprite cell.
							if (!isBlocked(bossX[i] - 16, bossY[i], 54, 54)) {
								boss2Turning = true;
							}
						} else {
							bossX[i] += bossSpeed[i];
							if (!isBlocked(bossX[i] + 16, bossY[i], 54, 54)) {
								boss2Turning = false;
							}
						}
						if (boss2Turning) {
							boss2MovingLeft = false;
						} else {
							boss2MovingLeft = true;
						}
					}
					if (attackX + 44 > bossX[i] && attackX < bossX[i] + 61
							&& attackY + 44 > bossY[i]
							&& attackY < bossY[i] + 61) {
						flashing = true;
					}
					if (playerX + 30 > bossX[i] + 10 && playerX + 10 < bossX[i] + 55
							&& playerY + 30 > bossY[i]
							&& playerY + 10 < bossY[i] + 55) {

						if (facingLeft)
							playerX -= 8;
						else
							playerX += 8;
						inContact = true;
						playerHit = true;
					} else {
						inContact = false;
					}
					// Zero or negative health starts the explosion; removal waits for
					// explosionFrame 30.
					if (bossHealth[i] <= 0) {
						bossExploding = true;
						inContact = false;
						playerHit = false;
					}

					if (explosionFrame == 30) 
					{
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						bossActive[i] = false;
						explosionFrame = 0;
						if (level == 4 && (chapter  < 4)) 
						{
							chapter++;
							screenState = 4;
						}
						if (chapter == 4) 
						{
							screenState = 2;
						}
						if (bossNumber < 3) {
							bossNumber++;
						}
					}

					break;

				// Type 3 runs a 100-tick cycle. It fires in ticks 21-39 and 51-69, and bossDiving
				// is set from 70 to 89 because the firing branch wins for 61-69. That branch
				// leaves bossFiring set, so firing continues until tick 90, when the last else
				// clears it; the dive then runs for ticks 90-99.
				case 3:
					if (bossTimer < 100) {
						bossTimer++;
					}
					if (bossTimer == 100) {
						bossTimer = 0;
						bossFiring = false;
						bossDiving = false;
					}

					if (bossTimer > 20 && bossTimer < 40) {
						bossFiring = true;
					} else if (bossTimer > 50 && bossTimer < 70) {
						bossFiring = true;
					} else if (bossTimer > 60 && bossTimer < 90) {
						bossDiving = true;
					} else {
						bossFiring = false;
					}

					// On every 5th pass while firing, three type 1 bullets fan out from its front
					// with velocities (-4, 4), (0, 6) and (6, 6).
					if (bossFiring) {
						if (frameCount % 5 == 0) {
							if (bossFacingLeft) {
								spawnBullet(1, bossX[i], bossY[i] + 30, -4, 4);
								spawnBullet(1, bossX[i], bossY[i] + 30, 0, 6);
								spawnBullet(1, bossX[i], bossY[i] + 30, 6, 6);
							} else {
								spawnBullet(1, bossX[i] + 50, bossY[i] + 30, -4, 4);
								spawnBullet(1, bossX[i] + 50, bossY[i] + 30, 0, 6);
								spawnBullet(1, bossX[i] + 50, bossY[i] + 30, 6, 6);
							}
						}
					} else if (bossDiving) {
						if (bossFacingLeft) {
							bossX[i] -= 2;
							bossY[i] += 8;
						} else {
							bossX[i] += 2;
							bossY[i] += 8;
						}
					} else {
						if (bossY[i] > 0)
							bossY[i] -= 8;
						if (bossY[i] <= 10)
							npcStunned[i] = 0;

						// The 66 px width matches the cell, so it turns once it has fully left the
						// left edge.
						if (bossX[i] + 66 > -10) {
							bossX[i] -= bossSpeed[i];
							bossFacingLeft = true;
						}

						if (bossX[i] <= 0)
							bossAtLeftEdge = true;

						if (bossAtLeftEdge) {
							bossX[i] += bossSpeed[i] + 2;
							bossFacingLeft = false;
						}

						if (bossX[i] > screenWidth)
							bossAtLeftEdge = false;
					}

					if (attackX + 44 > bossX[i] + 10 && attackX < bossX[i] + 55
							&& attackY + 44 > bossY[i]
									&& attackY < bossY[i] + 55) {
						flashing = true;
					}
					if (playerX + 30 > bossX[i] + 10 && playerX + 10 < bossX[i] + 55
							&& playerY + 30 > bossY[i]
							&& playerY + 10 < bossY[i] + 55) {
						if (facingLeft)
							playerX -= 8;
						else
							playerX += 8;
						inContact = true;
						playerHit = true;
					} else {
						inContact = false;
					}

					if (bossHealth[i] <= 0) {
						bossExploding = true;
						inContact = false;
						playerHit = false;
					}

					if (explosionFrame == 30) 
					{
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The slot is freed only on the tick explosionFrame reaches 30.
						bossActive[i] = false;
						explosionFrame = 0;
						if (level == 4 && (chapter  < 4)) 
						{
							chapter++;
							screenState = 4;
						}
						if (chapter == 4) 
						{
							screenState = 2;
						}
						if (bossNumber < 3) {
							bossNumber++;
						}
						// Removing the type 3 boss also turns off gameStarted.
						gameStarted = false;
					}
					break;

				default:
					break;
				}
			}
		}
	}

	// Moves active bullets, removes those off screen and checks hits on the player and the attack box.
	private void updateBullets() {
		for (int i = 0; i < 30; i++) {
			if (bulletActive[i]) {
				switch (bulletType[i]) {
				case 1:
					// Type 1 adds its velocity each tick. Leaving the screen frees the slot, but
					// the hit tests still run in the same tick.
					bulletX[i] += bulletDx[i];
					bulletY[i] += bulletDy[i];
					if (bulletX[i] > screenWidth || bulletX[i] < 0
							|| bulletY[i] > screenHeight || bulletY[i] < 0) {
						if (bulletActive[i])
							bulletActive[i] = false;
					}
					// The player is hit when its inner box overlaps the bullet area from x + 10 to
					// x + 20 and y to y + 18.
					if (playerX + 30 > bulletX[i] + 10
							&& playerX + 10 < bulletX[i] + 10 + 10
							&& playerY + 30 > bulletY[i]
							&& playerY + 10 < bulletY[i] + 10 + 8) {
						if (bulletActive[i])
							bulletActive[i] = false;
						inContact = true;
						playerHit = true;
					} else {
						inContact = false;
					}
					// After a hit the slot is already inactive, so inContact ends false here and only
					// playerHit carries the hit on. inContact is rewritten for each active bullet, so
					// it keeps the result of the last one checked.
					if (!bulletActive[i])
						inContact = false;
					// The 44 by 44 attack box stops only type 1 bullets.
					if (attackX + 44 > bulletX[i] && attackX < bulletX[i] + 10
							&& attackY + 44 > bulletY[i]
							&& attackY < bulletY[i] + 10 + 8) {
						bulletActive[i] = false;
					}
					break;

				case 2:
					// Type 2 subtracts its velocity, so the signs given to spawnBullet are
					// reversed on screen.
					bulletX[i] -= bulletDx[i];
					bulletY[i] -= bulletDy[i];
					if (bulletX[i] > screenWidth || bulletX[i] < 0
							|| bulletY[i] > screenHeight || bulletY[i] < 0) {
						if (bulletActive[i])
							bulletActive[i] = false;
					}
					if (playerX + 30 > bulletX[i]
							&& playerX + 10 < bulletX[i] + 16
							&& playerY + 30 > bulletY[i]
							&& playerY + 10 < bulletY[i] + 16) {
						if (bulletActive[i])
							bulletActive[i] = false;
						inContact = true;
						playerHit = true;
					} else {
						inContact = false;
					}
					if (!bulletActive[i])
						inContact = false;

					break;
				}

			}
		}
	}

	// Draws the health bar of each active enemy in the top right corner.
	private void drawHealthBars(Graphics g) {
		for (int i = 0; i < 10; i++) {
			if (bossActive[i]) {
				g.setClip(0, 8, screenWidth, 13);

				switch (bossNumber) {
				case 1:
					g.setColor(255, 255, 0);
					// With the 240 px width, the first outline starts at x 187.
					g.drawRect(screenWidth - 53, 8 + 1, 51, 8 + 1);
					g.setColor(255, 0, 0);
					// The fill starts 1 px inside the outline and is 10 px per unit of bossHealth,
					// so 5 units fill the 50 px inside the style 1 bar.
					g.fillRect(screenWidth - 52, 8 + 2, bossHealth[i] * 10, 8);
					break;
				case 2:
					g.setColor(255, 255, 0);
					g.drawRect(screenWidth - 103, 8 + 1, 101, 8 + 1);
					g.setColor(255, 0, 0);
					g.fillRect(screenWidth - 102, 8 + 2, bossHealth[i] * 10, 8);
					break;
				case 3:
					g.setColor(255, 255, 0);
					g.drawRect(screenWidth - 123, 8 + 1, 121, 8 + 1);
					g.setColor(255, 0, 0);
					g.fillRect(screenWidth - 122, 8 + 2, bossHealth[i] * 10, 8);
					break;
				}
			}
		}
	}

	// Plays the seven-frame explosion over each active enemy, then clears the flag.
	private void drawExplosion(Graphics g) {
		if (bossExploding) {
			for (int i = 0; i < 7; i++) {
				try {
					if (explosionImages[i] == null) {
						explosionImages[i] = Image.createImage("/bd" + i
								+ ".png");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The image advances about every four paints: image 0 up to frame 4, image 1 for 5-7,
			// then four frames each up to image 6 at 24-27. From 28 on, the flag is cleared
			// instead of drawing.
			if (explosionFrame < 30) {
				explosionFrame = explosionFrame + 1;
			}
			for (int i = 0; i < 10; i++) {
				if (bossActive[i]) {
					if (explosionFrame <= 4) {
						// Each clip matches the size of its image.
						g.setClip(bossX[i] + 15, bossY[i] + 15, 28, 18);
						g.drawImage(explosionImages[0], bossX[i] + 15, bossY[i]
								+ 15, 0);
					} else if (explosionFrame > 4 && explosionFrame < 8) {
						g.setClip(bossX[i] + 20, bossY[i] + 20, 42, 28);
						g.drawImage(explosionImages[1], bossX[i] + 20, bossY[i]
								+ 20, 0);
					} else if (explosionFrame >= 8 && explosionFrame < 12) {
						g.setClip(bossX[i] + 30, bossY[i] + 20, 32, 19);
						g.drawImage(explosionImages[2], bossX[i] + 30, bossY[i]
								+ 20, 0);
					} else if (explosionFrame >= 12 && explosionFrame < 16) {
						g.setClip(bossX[i] + 20, bossY[i] + 30, 32, 27);
						g.drawImage(explosionImages[3], bossX[i] + 20, bossY[i]
								+ 30, 0);
					} else if (explosionFrame >= 16 && explosionFrame < 20) {
						g.setClip(bossX[i] + 15, bossY[i] + 40, 33, 30);
						g.drawImage(explosionImages[4], bossX[i] + 15, bossY[i]
								+ 40, 0);
					} else if (explosionFrame >= 20 && explosionFrame < 24) {
						g.setClip(bossX[i], bossY[i] + 40, 32, 24);
						g.drawImage(explosionImages[5], bossX[i], bossY[i]
								+ 40, 0);
					} else if (explosionFrame >= 24 && explosionFrame < 28) {
						g.setClip(bossX[i] + 10, bossY[i] + 25, 32, 24);
						g.drawImage(explosionImages[6], bossX[i] + 10, bossY[i]
								+ 25, 0);
					} else {
						// Clearing here is what lets updateBosses run again and finish the
						// removal.
						bossExploding = false;
					}
				}
			}
		}
	}

	// Puts a new spell into the first free slot.
	private void addSpell(int type, int x, int y, int speed, int power) {
		for (int i = 0; i < 10; i++) {
			if (!spellActive[i]) {
				spellActive[i] = true;
				spellTypes[i] = type;
				spellX[i] = x;
				spellY[i] = y;
				spellSpeed[i] = speed;
				spellPower[i] = power;
				break;
			}
		}
	}

	/**
	 * Type 1 spells pick their cell from castTicks. Type 2 spells use animateGirl, which shares
	 * girlIndex and girlFrame with the player's walk animation.
	 */
	private void drawSpells(Graphics g) {
		for (int i = 0; i < 10; i++) {
			if (spellActive[i]) {
				switch (spellTypes[i]) {
				case 1:
					try {
						if (magicImage1 == null) {
							magicImage1 = Image.createImage("/magic01.png");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// When castTicks is 10 or more, no branch runs and spellFrame keeps its last value.
					if (castTicks < 2) {
						setSpellFrame(0, 4);
					} else if (castTicks >= 2 && castTicks < 4) {
						setSpellFrame(1, 4);
					} else if (castTicks >= 4 && castTicks < 8) {
						setSpellFrame(2, 4);
					} else if (castTicks >= 8 && castTicks < 10) {
						setSpellFrame(3, 4);
					}
					g.setClip(spellX[i], spellY[i], 18, 46);
					// The sheet holds 18 px frames side by side. Shifting it left by spellFrame
					// frames and clipping to one frame shows a single column.
					g.drawImage(magicImage1, -spellFrame * 18 + spellX[i],
							spellY[i] + 0, 0);
					break;

				case 2:
					try {
						if (magicImage2 == null) {
							magicImage2 = Image.createImage("/magic02.png");
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					int column[] = { 0, 1 };
					// Two cells, 21 px each.
					animateGirl(column, magicImage2);

					g.setClip(spellX[i], spellY[i], 21, 23);
					g.drawImage(magicImage2, -girlFrame * 21 + spellX[i],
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
			if (spellActive[i]) {
				// A spell exists only until castTicks passes 8. castTicks advances in drawPlayer
				// while casting, so a spell's life is one cast animation.
				if (castTicks > 8) {
					spellActive[i] = false;
				}

				switch (spellTypes[i]) {
				case 1:
					// The direction is read from castLeft on every tick, so all spells in flight
					// reverse when it changes.
					if (castLeft) {
						spellX[i] -= spellSpeed[i];
					} else {
						spellX[i] += spellSpeed[i];
					}
					// A spell kills any NPC it touches whatever its health, drops a gem and an
					// effect, and resets castTicks to 0, which extends the life of every other
					// spell in flight.
					for (int j = 0; j < 30; j++) {
						if (npcAlive[j]
								&& spellX[i] + 10 > npcX[j]
								&& spellX[i] + 5 < npcX[j] + 28
								&& spellY[i] + 40 > npcY[j]
								&& spellY[i] + 5 < npcY[j] + 28) {
							pooShown = true;
							spawnPooShot(1, npcX[j], npcY[j]);
							addGem(Math.abs(random.nextInt() % dropKinds),
									npcX[j], npcY[j]);
							// The spell is spent on the first NPC; later NPCs in the same loop are
							// tested against a spell already marked inactive.
							spellActive[i] = false;
							npcAlive[j] = false;
							castTicks = 0;
						}
					}

					// Against bosses a spell only starts the flash sequence; the damage then comes
					// from paint.
					for (int k = 0; k < 10; k++) {
						if ((bossActive[k])
								&& spellX[i] + 10 > bossX[k]
								&& spellX[i] + 5 < bossX[k] + 50
								&& spellY[i] + 40 > bossY[k]
								&& spellY[i] + 5 < bossY[k] + 50) {
							spellActive[i] = false;
							// The spell is removed, and bossHealth drops at flashTime 5.
							flashing = true;
						}
					}
					break;
				case 2:
					if (castLeft) {
						spellX[i] -= spellSpeed[i];
					} else {
						spellX[i] += spellSpeed[i];
					}
					for (int j = 0; j < 30; j++) {
						if (npcAlive[j]
								&& spellX[i] + 10 > npcX[j]
								&& spellX[i] + 5 < npcX[j] + 28
								&& spellY[i] + 40 > npcY[j]
								&& spellY[i] + 5 < npcY[j] + 28) {
							pooShown = true;
							spawnPooShot(1, npcX[j], npcY[j]);
							addGem(Math.abs(random.nextInt() % dropKinds),
									npcX[j], npcY[j]);
							spellActive[i] = false;
							npcAlive[j] = false;
							castTicks = 0;
						}
					}

					for (int k = 0; k < 10; k++) {
						if ((bossActive[k])
								&& spellX[i] + 10 > bossX[k]
								&& spellX[i] + 5 < bossX[k] + 50
								&& spellY[i] + 40 > bossY[k]
								&& spellY[i] + 5 < bossY[k] + 50) {
							spellActive[i] = false;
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
		for (int i = 0; i < 10; i++) {
			if (!gemActive[i]) {
				gemActive[i] = true;
				gemTypes[i] = type;
				gemX[i] = x;
				gemY[i] = y;
				break;
			}
		}
	}

	/**
	 * Kind k uses sheet cell 3k - 2 in a three-column layout, which is column 1 of row k - 1; the
	 * status icon uses column 0.
	 */
	private void drawGems(Graphics g) {
		try {
			if (gemImage == null) {
				gemImage = Image.createImage("/gem.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < 10; i++) {
			if (gemActive[i]) {
				switch (gemTypes[i]) {
				case 1:
					setGemFrame(1, 3);
					g.setClip(gemX[i], gemY[i], 13, 13);
					g.drawImage(gemImage, -gemFrame * 13 + gemX[i], -frameRow
							* 13 + gemY[i], 0);
					break;
				case 2:
					setGemFrame(4, 3);
					g.setClip(gemX[i], gemY[i], 13, 13);
					g.drawImage(gemImage, -gemFrame * 13 + gemX[i], -frameRow
							* 13 + gemY[i], 0);
					break;
				case 3:
					setGemFrame(7, 3);
					g.setClip(gemX[i], gemY[i], 13, 13);
					g.drawImage(gemImage, -gemFrame * 13 + gemX[i], -frameRow
							* 13 + gemY[i], 0);
					break;
				}
			}
		}
	}

	// Lets gems fall until blocked and collects those the player touches.
	private void updateGems() {
		for (int i = 0; i < 10; i++) {
			if (gemActive[i]) {
				// A gem falls 5 px per tick, and the fall is undone when the probe, shifted 16 px
				// right and 6 px down, finds a solid tile.
				gemY[i] += 5;
				if (isBlockedAbove(gemX[i] + 16, gemY[i] + 6, 22, 13)) {
					gemY[i] -= 5;
				}
				// The pickup box compares player x + 10 to x + 30 and y + 5 to y + 40 with the
				// gem's x to x + 11 and y to y + 11. Each pickup adds 4 energy when energy is
				// below 37.
				if (playerX + 30 > gemX[i] && playerX + 10 < gemX[i] + 10 + 1
						&& playerY + 40 > gemY[i] && playerY + 5 < gemY[i] + 11) {
					switch (gemTypes[i]) {
					case 1:
						// Each gem adds one to the matching count shown in the status bar.
						++gem1Count;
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
					gemActive[i] = false;
				}
				// Gems that fall past y 200 are dropped uncollected.
				if (gemY[i] > 200) {
					gemActive[i] = false;
				}
			}
		}
	}

	// Places the exit door relative to the map scroll offset for the current level.
	private void drawDoor(Graphics g) {
		try {
			if (doorImage == null) {
				doorImage = Image.createImage("/door.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// For other values of chapter or level the door keeps its previous position.
		switch (chapter) {
		case 1:
			// The door x is in screen space, so with offsetX -1400 it sits at 150. Its y is 187 on
			// most maps.
			doorX = map.offsetX + 1550;
			doorY = map.offsetY + 110 + 112 - 35;
			break;
		case 2:
			doorX = map.offsetX + 1555;
			doorY = map.offsetY + 110 + 112 - 35;
			break;
		case 3:
			if (level == 1) {
				doorX = map.offsetX + 1550;
				doorY = map.offsetY + 78 + 112 - 35;
			} else if (level == 2) {
				doorX = map.offsetX + 1520;
				doorY = map.offsetY + 110 + 112 - 35;
			} else if (level == 3) {
				doorX = map.offsetX + 1530;
				doorY = map.offsetY + 120 + 112 - 35;
			}
		default:
			break;
		}
		// The 21 by 40 area drawn here is the same box checkGoal tests.
		g.setClip(doorX, doorY, 21, 40);
		g.drawImage(doorImage, doorX, doorY, 0);
	}

    // Checks whether the player has reached the exit of the given map and advances the stage
    private void checkGoal(int map) {
        // All three maps share the same exit test and reset sequence and differ only in the
        // arguments to spawnBoss. Only game mode 1 has goal handling, and a map outside 1 to 3
        // does nothing.
        switch (map) {
            // The parameter map hides the map field, which is why the body writes
            // this.map.offsetX.
            case 1:
                if (gameMode == 1) {
                    // Tests overlap of the player's box (x from playerX+10 to playerX+30, y from
                    // playerY to playerY+30) with a 21 by 40 exit box. The comparisons are strict,
                    // so touching edges does not count. With doorX = 100 the horizontal test
                    // passes for playerX 71 to 110.
                    if (playerX + 30 > doorX && playerX + 10 < doorX + 21 && playerY + 30 > doorY && playerY < doorY + 40) {
                        doorReached = true;
                        // level is tested before the increment below, so reaching the exit on
                        // level 3 sets both flags in one call.
                        if (level == 3) {
                            bossIntro = true;
                        }
                    }
                    // This block runs before the win block. On the last level both run, level ends
                    // at 4, and the reset is done twice; the second pass also clears introTicks.
                    if (doorReached) {
                        // Player, timers and pickups go back to their starting values, but introTicks
                        // carries over into the next level.
                        level++;
                        doorReached = false;
                        playerX = 10;
                        playerY = 90;
                        this.map.offsetX = 0;
                        playerHit = false;
                        hurtTimer = 0;
                        pooShown = false;
                        pooTicks = 0;
                        attacking = false;
                        bossFiring = false;
                        bossTimer = 0;
                        attackTicks = 0;
                        attackX = 0;
                        attackY = 200;
                        for (int k = 0; k < 30; k++) {
                            if (npcAlive[k]) {
                                npcAlive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (shotActive[k]) {
                                shotActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (pooActive[k]) {
                                pooActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (spellActive[k]) {
                                spellActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (gemActive[k]) {
                                gemActive[k] = false;
                            }
                        }
                        // After level++, loadMap picks the next file. When bossIntro is already
                        // set, it loads the boss map instead.
                        loadMap();
                        screenState = 14;
                    }
                    if (bossIntro) {
                        // introTicks is zeroed before spawnBoss is called.
                        mapKind = 1;
                        playerX = 10;
                        playerY = 90;
                        this.map.offsetX = 0;
                        playerHit = false;
                        hurtTimer = 0;
                        pooShown = false;
                        pooTicks = 0;
                        attacking = false;
                        bossFiring = false;
                        bossTimer = 0;
                        attackTicks = 0;
                        attackX = 0;
                        attackY = 200;
                        introTicks = 0;
                        for (int k = 0; k < 30; k++) {
                            if (npcAlive[k]) {
                                npcAlive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (shotActive[k]) {
                                shotActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (pooActive[k]) {
                                pooActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (spellActive[k]) {
                                spellActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (gemActive[k]) {
                                gemActive[k] = false;
                            }
                        }
                        // Loads the boss map again, now with every pool cleared, before the boss
                        // is placed.
                        loadMap();
                        // Boss 1 enters at x 130, y 10 with speed 4, fall speed 8 and 5 health.
                        spawnBoss(1, 130, 10, 4, 8, 5);
                        screenState = 14;
                    }
                    break;
                }
                if (gameMode == 2) {}
                break;
            case 2:
                if (gameMode == 1) {
                    if (playerX + 30 > doorX && playerX + 10 < doorX + 21 && playerY + 30 > doorY && playerY < doorY + 40) {
                        doorReached = true;
                        if (level == 3) {
                            bossIntro = true;
                        }
                    }
                    if (doorReached) {
                        level++;
                        doorReached = false;
                        playerX = 10;
                        playerY = 90;
                        this.map.offsetX = 0;
                        playerHit = false;
                        hurtTimer = 0;
                        pooShown = false;
                        pooTicks = 0;
                        attacking = false;
                        bossFiring = false;
                        bossTimer = 0;
                        attackTicks = 0;
                        attackX = 0;
                        attackY = 200;
                        for (int k = 0; k < 30; k++) {
                            if (npcAlive[k]) {
                                npcAlive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (shotActive[k]) {
                                shotActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (pooActive[k]) {
                                pooActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (spellActive[k]) {
                                spellActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (gemActive[k]) {
                                gemActive[k] = false;
                            }
                        }
                        loadMap();
                        screenState = 14;
                    }
                    if (bossIntro) {
                        mapKind = 1;
                        playerX = 10;
                        playerY = 90;
                        this.map.offsetX = 0;
                        playerHit = false;
                        hurtTimer = 0;
                        pooShown = false;
                        pooTicks = 0;
                        attacking = false;
                        bossFiring = false;
                        bossTimer = 0;
                        attackTicks = 0;
                        attackX = 0;
                        attackY = 200;
                        introTicks = 0;
                        for (int k = 0; k < 30; k++) {
                            if (npcAlive[k]) {
                                npcAlive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (shotActive[k]) {
                                shotActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (pooActive[k]) {
                                pooActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (spellActive[k]) {
                                spellActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (gemActive[k]) {
                                gemActive[k] = false;
                            }
                        }
                        loadMap();
                        // Boss 2 enters at x 130, y 43 with speed 2, fall speed 6 and 10 health.
                        spawnBoss(2, 130, 43, 2, 6, 10);
                        screenState = 14;
                    }
                    break;
                }
                if (gameMode == 2) {}
                break;
            case 3:
                if (gameMode == 1) {
                    if (playerX + 30 > doorX && playerX + 10 < doorX + 21 && playerY + 30 > doorY && playerY < doorY + 40) {
                        doorReached = true;
                        if (level == 3) {
                            bossIntro = true;
                        }
                    }
                    if (doorReached) {
                        level++;
                        doorReached = false;
                        playerX = 10;
                        playerY = 90;
                        this.map.offsetX = 0;
                        playerHit = false;
                        hurtTimer = 0;
                        pooShown = false;
                        pooTicks = 0;
                        attacking = false;
                        bossFiring = false;
                        bossTimer = 0;
                        attackTicks = 0;
                        attackX = 0;
                        attackY = 200;
                        for (int k = 0; k < 30; k++) {
                            if (npcAlive[k]) {
                                npcAlive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (shotActive[k]) {
                                shotActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (pooActive[k]) {
                                pooActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (spellActive[k]) {
                                spellActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (gemActive[k]) {
                                gemActive[k] = false;
                            }
                        }
                        loadMap();
                        screenState = 14;
                    }
                    if (bossIntro) {
                        mapKind = 1;
                        playerX = 10;
                        playerY = 90;
                        this.map.offsetX = 0;
                        playerHit = false;
                        hurtTimer = 0;
                        pooShown = false;
                        pooTicks = 0;
                        attacking = false;
                        bossFiring = false;
                        bossTimer = 0;
                        attackTicks = 0;
                        attackX = 0;
                        attackY = 200;
                        introTicks = 0;
                        for (int k = 0; k < 30; k++) {
                            if (npcAlive[k]) {
                                npcAlive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (shotActive[k]) {
                                shotActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (pooActive[k]) {
                                pooActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (spellActive[k]) {
                                spellActive[k] = false;
                            }
                        }
                        for (int k = 0; k < 10; k++) {
                            if (gemActive[k]) {
                                gemActive[k] = false;
                            }
                        }
                        loadMap();
                        // Map 3 passes screenWidth where maps 1 and 2 pass the constant 130.
                        spawnBoss(3, screenWidth, 0, 2, 2, 12);
                        screenState = 14;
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
        if (screenState < 11) {
            // The code treats -6 as the left soft key and -7 as the right; updateGame acts on the
            // flags they set.
            if (keyCode == -6) {
                leftSoftPressed = true;
            } else if (keyCode == -7) {
                rightSoftPressed = true;
            } else {
                // Each action has a direction-pad code and a keypad digit: digits 2, 4,
                // 5, 6 and 8 mirror the pad.
                switch (keyCode) {
                    // Each action pairs a negative pad code with a keypad digit: -5 with 5, -4
                    // with 6, -3 with 4, -2 with 8 and -1 with 2.
                    case -5:
                    case KEY_NUM5:
                        firePressed = true;
                        break;
                    case -4:
                    case KEY_NUM6:
                        rightPressed = true;
                        facingLeft = false;
                        break;
                    case -3:
                    case KEY_NUM4:
                        leftPressed = true;
                        facingLeft = true;
                        break;
                    case -2:
                    case KEY_NUM8:
                        downPressed = true;
                        break;
                    case -1:
                    case KEY_NUM2:
                        upPressed = true;
                        break;
                    // 1 and 3 combine a jump with a move, so the jump steers left or right.
                    case KEY_NUM1:
                        upPressed = true;
                        leftPressed = true;
                        facingLeft = true;
                        break;
                    case KEY_NUM3:
                        upPressed = true;
                        rightPressed = true;
                        facingLeft = false;
                        break;
                    case KEY_NUM9:
                        key9Pressed = true;
                        break;
                    default:
                        break;
                }
            }
        } else {
            switch (screenState) {
                case 11:
                    // -6 and -5 select the highlighted entry, and -7 calls returnToGame.
                    if (keyCode != -6 && keyCode != -5) {
                        if (keyCode == -7) {
                            returnToGame();
                            break;
                        }
                        switch (keyCode) {
                            case -4:
                                if (gameStarted) {
                                    // Full menu: seven rows from 88 to 166, 13 pixels apart. One
                                    // row is skipped: 114 when sound is on, 127 when off. Every
                                    // row has its own index, so jumping over the skipped row
                                    // advances menuIndex one extra step. Example: with sound on,
                                    // cursorPos 127 moves to 101 and menuIndex rises by 2.
                                    if (cursorPos > 88) {
                                        // With a game running, the cursor uses all seven rows, 88
                                        // to 166, and the index wraps over seven entries.
                                        cursorPos -= 13;
                                        if (soundOn && cursorPos == 114) {
                                            menuIndex++;
                                            menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                            cursorPos -= 13;
                                        }
                                        if (!soundOn && cursorPos == 127) {
                                            menuIndex++;
                                            menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                            cursorPos -= 13;
                                        }
                                    } else {
                                        // At the top row the cursor wraps to 166, and the index
                                        // wraps to 0 with it.
                                        cursorPos = 166;
                                    }
                                    menuIndex++;
                                    menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                    break;
                                }
                                // Without a running game only rows 101 to 166 are used and the
                                // index wraps over six entries, so resume is never reached. Moving
                                // past 101 wraps to 166 and index 0.
                                if (cursorPos > 101) {
                                    cursorPos -= 13;
                                    if (soundOn && cursorPos == 114) {
                                        menuIndex++;
                                        menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                        cursorPos -= 13;
                                    }
                                    if (!soundOn && cursorPos == 127) {
                                        menuIndex++;
                                        menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                        cursorPos -= 13;
                                    }
                                } else {
                                    cursorPos = 166;
                                }
                                menuIndex++;
                                menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                break;
                            case -3:
                                // -3 moves the other way, cursor +13 and index -1, wrapping from
                                // 166 to 88 in the full menu and to 101 otherwise.
                                if (gameStarted) {
                                    if (cursorPos < 166) {
                                        cursorPos += 13;
                                        if (soundOn && cursorPos == 114) {
                                            menuIndex--;
                                            menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                            cursorPos += 13;
                                        }
                                        if (!soundOn && cursorPos == 127) {
                                            menuIndex--;
                                            menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                            cursorPos += 13;
                                        }
                                    } else {
                                        // Wrapping to 88 matches index 6 in the full menu.
                                        cursorPos = 88;
                                    }
                                    menuIndex--;
                                    menuIndex = (menuIndex + menuItems.length) % menuItems.length;
                                    break;
                                }
                                if (cursorPos < 166) {
                                    cursorPos += 13;
                                    if (soundOn && cursorPos == 114) {
                                        menuIndex--;
                                        menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                        cursorPos += 13;
                                    }
                                    if (!soundOn && cursorPos == 127) {
                                        menuIndex--;
                                        menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                        cursorPos += 13;
                                    }
                                } else {
                                    cursorPos = 101;
                                }
                                menuIndex--;
                                menuIndex = (menuIndex + menuItems.length - 1) % (menuItems.length - 1);
                                break;
                            // Key code 8 also selects.
                            case 8:
                                callOptionMenuSelect();
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    callOptionMenuSelect();
                    break;
                case 12:
                    // The contact page returns to the menu only on the right soft key.
                    if (keyCode == -7) {
                        screenState = 11;
                    }
                    break;
                case 13:
                    // Right soft returns from the key list or the story to index page 4. From
                    // either index page it goes back to the menu, with menuIndex 1, the entry that
                    // opens help.
                    if (keyCode == -7) {
                        menuIndex = 1;
                        if (helpPage != 3 && helpPage != 4) {
                            if (helpPage != 1 && helpPage != 2) {
                                break;
                            }
                            helpPage = 4;
                            break;
                        }
                        screenState = 11;
                        break;
                    }
                    if (keyCode != -6 && keyCode != -5) {
                        // DOWN and UP switch between index pages 3 and 4 and set the swapped
                        // scroll flags. On the story page they return at once without setting
                        // anything.
                        if (getGameAction(keyCode) == DOWN) {
                            if (helpPage == 2) {
                                return;
                            }
                            // DOWN sets upPressed, which paint turns into text moving up, that is,
                            // scrolling down.
                            upPressed = true;
                            if (helpPage == 3) {
                                helpPage = 4;
                            }
                            break;
                        }
                        if (getGameAction(keyCode) == UP) {
                            if (helpPage == 2) {
                                return;
                            }
                            downPressed = true;
                            if (helpPage == 4) {
                                helpPage = 3;
                            }
                        }
                        break;
                    }
                    // Select opens the highlighted page: 3 leads to the key list and 4 to the
                    // story.
                    if (helpPage == 3) {
                        helpPage = 1;
                        break;
                    }
                    if (helpPage == 4) {
                        helpPage = 2;
                    }
                    break;
                case 15:
                    // Each key press skips this screen's timer forward, first to 30 ticks and then
                    // to 60. At one tick per 100 ms loop pass, that is at least 3 and 6 seconds of
                    // passes. Once elapsedTicks reaches 60, keys do nothing.
                    if (elapsedTicks < 30) {
                        elapsedTicks = 30;
                        break;
                    }
                    if (elapsedTicks < 60) {
                        elapsedTicks = 60;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * During play, each release clears the matching flag. On other screens, a released DOWN clears
     * upPressed and a released UP clears downPressed, mirroring keyPressed's swap.
     */
    public void keyReleased(int keyCode) {
        if (screenState < 11) {
            switch (keyCode) {
                case -5:
                case KEY_NUM5:
                    firePressed = false;
                    break;
                case -4:
                case KEY_NUM6:
                    rightPressed = false;
                    break;
                case -3:
                case KEY_NUM4:
                    leftPressed = false;
                    break;
                case -2:
                case KEY_NUM8:
                    downPressed = false;
                    break;
                case -1:
                case KEY_NUM2:
                    upPressed = false;
                    break;
                case KEY_NUM1:
                    upPressed = false;
                    leftPressed = false;
                    break;
                case KEY_NUM3:
                    upPressed = false;
                    rightPressed = false;
                    break;
                case KEY_NUM9:
                    key9Pressed = false;
                    break;
                default:
                    break;
            }
        } else if (getGameAction(keyCode) == DOWN) {
            // Mirrors the swapped pairing used by keyPressed on the help screen.
            upPressed = false;
        } else if (getGameAction(keyCode) == UP) {
            downPressed = false;
        }
    }

    /**
     * An endless loop with no exit. Each pass is one game tick of at least 100 ms.
     */
    public void run() {
        while (true) {
            // elapsedTicks is incremented before updateGame, so updateGame sees the new count in the
            // same pass.
            elapsedTicks++;
            // The animation counter cycles through 0..20
            if (animFrame < 21) {
                animFrame++;
            }
            // The reset follows the increment in the same pass, so updateGame never sees 21.
            if (animFrame == 21) {
                animFrame = 0;
            }
            // Runs before the sleep and the repaint request, so the requested paint follows this
            // pass's update.
            updateGame();
            try {
                // The sleep sets the pace of every tick-counted timer and of all movement in
                // pixels per tick.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Incremented after updateGame, so the periodic firing checks in the next pass see the
            // new value.
            frameCount++;
            repaint();
        }
    }

}
