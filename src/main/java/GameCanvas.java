import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
	private static GameCanvas instance; // 单例
	private int frameCount = 0;
	private int screenState;
	// 画面状态
	private int elapsedTicks;
	private Image backdrop;
	// 背景
	private Image enemyImage;
	// 敌人
	private Image cpLogo;
	private Font font; // 字体对象
	private Image background; // 大背景
	private boolean paused;
	private boolean gameOver;
	private boolean paused2;
	private boolean jumpPressed;
	private boolean finished;
	private boolean moveRight;
	private boolean attackPressed;
	private boolean keyFlag;
	private int screenWidth;
	private int screenHeight;
	private int frame = 0;
	private int helpY = 15;
	// 从哪开始显示 游戏帮助
	private int helpPage = 3; // 帮助页数
	private int stage2 = 1;
	private int stage = 1;
	private boolean paused3;
	private int barStyle = 1;
	private int counter2 = 0;
	private int lostFlag = 0;
	private InputStream dataStream;
	/**
	 * Shared by every caller of the static music methods. It is null when loading failed.
	 */
	public static Player musicPlayer;
	// 背景音乐
	public static boolean musicOn; // 音乐开关
	public static boolean cursorDown = true;
	private String[] menuItems;
	// 菜单内容
	private Image menuImage;
	public static int difficulty;
	// 游戏难度
	private int menuTop;
	// 菜单上边高度
	private int cursorPos;
	// 光标的位置
	private boolean flipRequested;

	// 主页面
	private Image upArrow;
	private Image[] titleImages = new Image[2];
	private Image titleWordImage;
	private Image titleGirlImage;
	private int girlX = 176, girlY = 80; // 女孩位置
	private boolean isGirlRunning;
	private Font smallFont; // 小字体
	public static boolean soundEnabled;
	private boolean hidden; // 隐藏标记
	private int[][] girlSpeeds = {{2, 1},
			{3, 1}, {4, 1}, {5, 2}};
	private Image buttonImage;
	private TileMap map; // 游戏地图
	private Image bulletImage2;
	private Image backMap1Image;
	private Image backMap2Image;
	private Image backMap3Image;
	private Image bossMapImage; // boss地图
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
	private int playerX = 10; // 游戏主人物X
	private int playerY = 90; // 游戏主人物Y
	private boolean facingLeft;
	private boolean dieFlag; // 死亡标记
	private boolean onGround;
	private boolean landed;
	private int jumpTicks = 0;
	private Image[] fightImages = new Image[4];
	private int blockX = 0;
	private int blockY = 200;
	private boolean bossActive2;
	private int comboCount = 0;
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
	private boolean dying;
	private int bulletTimer = 0;
	private boolean playerHit;
	private int hurtTimer = 0;
	public Random random2 = new Random();
	public int[] cloudTypes = new int[10];
	public int[] cloudX = new int[10];
	public int[] cloudY = new int[10];
	public Image[] cloudImages = new Image[3];
	private Image enemyImage2;
	private Image bossImage;
	private Image gemImage2;
	private Image arrowImage;
	private Image effectImage;
	private Image coinImage;
	private Image bulletImage;
	private int gem1Count = 0;
	private int gem2Count = 0;
	private int gem3Count = 0;
	private Image backImage1;
	private Image doorImage;
	private Image bloodFullImage;
	private Image bloodEmptyImage;
	private int hitPoints = 10000; // 总HP
	private Image planeImage1;
	private Image planeImage2;
	private int energy = 37;
	private Image gemSelectImage;
	private int gemChoice = 3;
	private int gemTimer = 0;
	private Image ladderImage;
	private Image magicBackImage2;
	private Image gemImage;
	private Image bgImage;
	private int doorX = 0; // 门X
	private int doorY = 0; // 门Y
	/**
	 * Parallel arrays for up to 10 drops, indexed together like the enemy arrays.
	 */
	private boolean[] activeA = new boolean[10];
	private int[] gemTypes = new int[10];
	private int[] gemX = new int[10];
	private int[] gemY = new int[10];
	public Random random = new Random();
	private int dropKinds = 4; // 掉落种类

	// NPC
	private Image npc0Sprite;
	private Image npc1Sprite;
	private Image cloudImage;
	private Image npc3Sprite;
	private Image npc4Sprite;
	private Image npc5Sprite;
	private Image fireImage;
	private Image iceImage;
	private Image npc8Sprite;
	private Image lightImage;
	private Image npc1AltSprite;
	private Image npc2AltSprite;
	private Image npc3AltSprite;
	private Image npc4AltSprite;
	private Image gateImage;
	private Image npc6AltSprite;
	private Image magicImage;
	private Image pooImage;
	/**
	 * Parallel arrays for up to 30 enemies: the same index in each array describes one enemy, so
	 * all of them must keep length 30.
	 */
	private boolean[] enemyAlive = new boolean[30];
	private int[] npcType = new int[30];
	private int[] enemyX = new int[30];
	private int[] enemyY2 = new int[30];
	private int[] npcSpeed = new int[30];
	private int[] npcFallSpeed = new int[30];
	private int[] npcHealth = new int[30];
	private boolean[] alt1Flags = new boolean[30];
	private boolean[] npcTurnedAtEdge = new boolean[30];
	private int[] alt1Frame = new int[30];
	private int[] frame1 = new int[30];

	private boolean[] alt2Flags = new boolean[30];

	private boolean[] alt3Flags = new boolean[30];
	private boolean[] npcRiseTurn = new boolean[30];
	private boolean[] enemyHit = new boolean[30];
	private int[] npcBobOffset = new int[30];
	private int[] npcBobOffset2 = new int[30];
	private int[] alt3Frame = new int[30];
	private int[] frame3 = new int[30];

	private boolean[] npcJumpRight = new boolean[30];
	private boolean[] npcJumpTurn = new boolean[30];
	private boolean[] mode4Flags = new boolean[30];
	private int[] mode4SubFrame = new int[30];
	private int[] sub4Frame = new int[30];
	private int[] mode4Frame = new int[30];
	private int[] frame4 = new int[30];

	private boolean[] alt5Flags = new boolean[30];
	private boolean[] npcJumpPeak = new boolean[30];
	private boolean[] npcBounceDown = new boolean[30];
	private int[] npcJumpOffset = new int[30];
	private int[] npcBounceOffset = new int[30];
	private int[] alt5Frame = new int[30];
	private int[] frame5 = new int[30];

	private boolean[] npcChasesLeft = new boolean[30];
	private boolean[] mode6Flags = new boolean[30];
	private int[] npcStunned = new int[30];
	private int[] sub6Frame = new int[30];
	private int[] sub6Counter = new int[30];
	private int[] mode6Frame = new int[30];
	private int[] frame6 = new int[30];
	private boolean[] npcShootLeft = new boolean[30];
	private boolean[] npcShootTurn = new boolean[30];

	private boolean[] mode7Flags = new boolean[30];
	private int[] sub7Frame = new int[30];
	private int[] frame7 = new int[30];
	private boolean[] npcFireLeft = new boolean[30];
	private boolean[] npcFireTurn = new boolean[30];

	private boolean[] mode8Flags = new boolean[30];
	private int[] sub8Frame = new int[30];
	private int[] frame8 = new int[30];

	private boolean[] mode9Flags = new boolean[30];
	private boolean[] npcDiveTurn = new boolean[30];
	private int[] mode9SubFrame = new int[30];
	private int[] sub9Frame = new int[30];
	private int[] mode9Frame = new int[30];
	private int[] frame9 = new int[30];

	private boolean[] activeB = new boolean[10];
	private int[] pooKind = new int[10];
	private int[] pooX = new int[10];
	private int[] pooY = new int[10];
	private Image cursorImage; // 光标
	private boolean bossActive3;
	private int bonusTicks = 0;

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

	private int gameMode; // 游戏模式
	private boolean bossIntro;

	private boolean[] activeD = new boolean[10];
	private int[] enemyType = new int[10];
	private int[] enemyX2 = new int[10];
	private int[] enemyY = new int[10];
	private int[] enemySpeed = new int[10];
	private int[] enemyFallSpeed = new int[10];
	private int[] enemyFlip = new int[10];
	private Image boss1Image;
	private Image boss2Image;
	private Image enemyImage3;
	private Image bossImage2;
	private boolean npcFacingLeft;
	private boolean atLeftEdge;
	private boolean npcChasing;
	private boolean shouldThink;

	private boolean boss2MovingLeft;
	private boolean boss2Turning;
	private boolean bossFacingLeft;
	private boolean bossAtLeftEdge;
	private boolean flashing;
	private int flashTime = 0;

	private int bossTimer = 0;

	private boolean bonusActive;
	private boolean bossDiving;

	/**
	 * Parallel arrays for up to 30 bullets. bulletDx/bulletDy hold the per-tick movement.
	 */
	private boolean[] activeE = new boolean[30];
	private int[] bulletType = new int[30];
	private int[] bulletX = new int[30];
	private int[] bulletY = new int[30];
	private int[] bulletDx = new int[30];
	private int[] bulletDy = new int[30];
	private Image bannerImage;
	private Image bossfightImage2;

	private Image[] explosionImages = new Image[7];
	private boolean enemyDead;
	private int explosionFrame = 0;

	private int girlTimer;

	private int animFrame = 0;
	public int score = 0;
	public int bonus = 0;

	/** 游戏线程 */
	private Thread gameThread = new Thread(this);
	public int sleepTimer = 0;

	public byte playIndexA = 0;
	public byte playIndexB = 0;
	public byte playIndexC = 0;
	public byte playIndexD = 0;
	public byte playIndexE = 0;
	public byte playIndexF = 0;

	/**
	 * The flag has no effect: both branches create the one shared instance on the first call and
	 * return it after that. Synchronized, so two callers racing on the first call cannot create
	 * two canvases.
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

	private GameCanvas() {
		this.setFullScreenMode(true);
		// Layout works from this fixed 240x320 size, not from the size reported by the canvas.
		this.screenWidth = 240;
		this.screenHeight = 320;
		this.loadMusic();
		menuItems = new String[]{"开始游戏", "游戏帮助", "关于游戏", "声音开启", // 菜单内容
				"声音关闭", "退出游戏", "返回游戏"};
		// 166 is the cursor's starting y.
		cursorPos = 70 + 96;
		// 光标的初始位置
		menuTop = 18 + 72;
		// Loads "1-1.map" at start, because stage begins at 1.
		map = new TileMap(("1-" + stage) + ".map");
		map.scrollX = 0;
		map.scrollY = 0;
		// Proportional, bold, small face. smallFont below is the same face in plain style.
		font = Font.getFont(64, 1, 8);
		smallFont = Font.getFont(64, 0, 8);
		screenState = 15;
		gameMode = 1;
		// The thread is started last so that the map, fonts, menu layout, screenState and gameMode
		// are already set when run() first executes on the other thread.
		gameThread.start();
	}

	/**
	 * Input flags are cleared both on show and on hide, so a key held while the canvas lost focus
	 * never stays latched afterwards.
	 */
	protected void showNotify() {
		this.paused = false;
		this.gameOver = false;
		this.paused2 = false;
		this.jumpPressed = false;
		this.finished = false;
		this.moveRight = false;
		this.attackPressed = false;
		this.hidden = false;

		startMusic();
	}

	protected void hideNotify() {
		// Marks the canvas as hidden. Music is stopped and only resumes through showNotify.
		this.hidden = true;
		this.paused = false;
		this.gameOver = false;
		this.paused2 = false;
		this.jumpPressed = false;
		this.finished = false;
		this.moveRight = false;
		this.attackPressed = false;
		stopMusic();
	}

	public static void stopMusic() {
		if (musicPlayer != null) {
			try {
				System.out.println("stopmusic");
				musicPlayer.stop();
			} catch (MediaException ex) {
				// 忽略停止错误
			}
		}
		// Set even when there is no player or stop() failed, so musicOn records the last request
		// rather than what the player is actually doing.
		musicOn = false;
	}

	public static void startMusic() {
		if (musicPlayer != null) {
			try {
				System.out.println("startmusic");
				// The loop count must be set before start(). A started player rejects setLoopCount
				// with IllegalStateException, which this catch of Exception also swallows. 255
				// means the tune plays 255 times, not endlessly.
				musicPlayer.setLoopCount(255);
				musicPlayer.start();
			} catch (Exception ex) {
			}
		}
		musicOn = true;
	}

	private void loadMusic() {
		try {
			System.out.println("load");
			// The stream is kept in a field and read by the player.
			dataStream = this.getClass().getResourceAsStream("/i1.mid");
			musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
			// prefetch() realizes the player itself if needed, so the realize() call after it
			// returns at once.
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
		// The boss map takes priority over stage2. With barStyle 1 the file is "1Boss.map";
		// otherwise, with stage2 2 and stage 3, it is "2-3.map". If bossIntro is false and stage2
		// is outside 1..3, the previous map is kept.
		if (this.bossIntro == true) {
			map = null;
			map = new TileMap(barStyle + "Boss.map");
		} else if (stage2 == 1) {
			map = new TileMap(("1-" + stage) + ".map");
		} else if (stage2 == 2) {
			map = new TileMap(("2-" + stage) + ".map");
		} else if (stage2 == 3) {
			map = new TileMap(("3-" + stage) + ".map");
		}
	}

}
