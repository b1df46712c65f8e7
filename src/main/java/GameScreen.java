import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Single game canvas. The constructor registers itself as the shared instance.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Null until the first GameScreen is built. A later construction replaces it.
     */
    private static GameScreen instance;
    private SpaceFalconCommander commander;
    private Graphics graphics;
    private Thread gameThread;
    private int screenWidth, screenHeight;
    private long lastFrameTime = 0L;
    private int frameCount = 0;
    private long lastFpsTime = 0L;
    private boolean running = false;
    public byte gameState = 0;
    private long stateStartTime;
    private int currentTime;
    private int scrollY;
    private int cameraX, cameraY;
    private int actorEventCount;
    private int comboCount;
    private int bonusCount;
    private int accuracyBonus;
    private int energy;
    public int currentScreen;
    private byte difficulty;
    private String messageText;
    private byte menuIndex;
    private long elapsedTime;
    private int spawnInterval=300;
    private long blastStartTime;
    private long bonusTextStart;
    private byte achievementLevel;
    private long achievementStartTime;
    private byte attackState;
    private byte attackPhase;
    private long attackStartTime;
    private int maxSpawnDelay=300;

    private Sprite backgroundLayer;
    private Sprite infoBarCorner;
    private Sprite explosionLayer;
    private Sprite hudLayer;
    private Sprite infoBarDot;
    private Sprite backgroundImage;
    private BitmapFont font;
    private EntityList alienSprite;
    private EntityList enemyQueue;
    private EntityList asteroidSprite;
    private EntityList bulletSprite;
    private EntityList alienQueue;
    private EntityList debrisQueue;
    private EntityList groundEnemyList2;
    private EntityList bossSprite;
    private EntityList explosionSprite;
    private EntityList bombs;
    private EntityList groundEnemyList6;
    private EntityList groundEnemyList7;
    private EntityList beamQueue;
    private EntityList bossBeams;
    private EntityList actorPool0;
    private EntityList actorPool1;
    private EntityList actorPool2;
    private EntityList actorPool3;
    private EntityList actorPool4;
    private EntityList actorPool5;
    private EntityList actorPool6;
    private EntityList actorPool7;
    private EntityList actorPool8;
    private EntityList actorPool9;
    private EntityList actorPool10;
    private EntityList actorPool11;
    private EntityList actorPool12;
    private EntityList actorPool13;
    private EntityList actorPool14;
    private EntityList arrowSprite;
    private EntityList barrierQueue;
    private EntityList bulletListB;
    private EntityList beamListB;
    private EntityList beamListC;
    private EntityList beamListD;
    private EntityList beamListE;
    private EntityList beamListF;
    private EntityList beamListA;
    private EntityList beamListG;
    private EntityList beamListH;
    private EntityList arcSprite;
    private EntityList beamListJ;

    private LaserShip player;
    private Sprite hud;
    private int lives;
    private boolean gameOver;
	private int score, displayScore;
    private int targetScore;
    private long lastTouchTime;
    private long lastKeyTime;
    private boolean hasShield;
	private byte weaponLevel;
    public byte gunCount;
    public byte secondaryWeapon;
    private boolean inCooldown;
    private long cooldownStart;
    private boolean fireRequested;
    public boolean bossFlag;
    public boolean firePressed;
    public boolean dirty;
    public boolean debugMode;
    public boolean downPressed;
    public boolean actionHeld;
    public boolean altHeld;
    public byte formation = 0;
    public byte formationStep = 5;
    public byte blastMode = 0;
    private int anchorX;
    private int accumulator;
    private int enemyInterval=1000;
    private long cleanupTimer;
	private int x, y;
    private int bulletInterval=10000;
    private long bulletTimer;
    private int bulletCount;
    private byte bulletSpeed;
    private int delayedKind;
    private long enemyTimer;
    private int bossTimer;
    private long lastBossTime;
    private int randomChance;
	private long killTimer;
	private int stage;
	private byte comboLevel;
    private int comboCount2;
    private long hiScoreTime;
	private byte doubleShot;
	private short cursorX;
    private short actorHitCount;
    private short aliveCount;
    private short killCount;
    private byte hitTarget;
    private long mapTimer;
    private boolean inIntro;
    private int introLength = 2000;
    private long bossStartTime;
    private boolean bossActive;
    private short bossX;
    private byte bossPhase;
    public boolean bossDefeated;

    private Menu menuHead;
    private Menu currentMenu;

    private HighScoreClient highScoreService;

    private Sprite backdrop;

    private int playerCount = 1;

    /**
     * Starting frame interval, before any frame has been timed.
     */
    private long frameInterval = 200L;
    private long lastFrameNanos;

    public String statusText;
    /**
     * CLDC has no StringBuilder, so text input is collected in StringBuffers.
     */
    private StringBuffer inputBuffer = new StringBuffer();
    private StringBuffer altInputBuffer = new StringBuffer();
    private byte menuMode;

    /**
     * Starts at -1 so it matches no level index until a level is chosen.
     */
    public int currentLevel = -1;
    private byte blinkCounter;
    private long blinkTime;
    private byte cursorIndex;
    private byte pendingAction;
    private boolean inputActive;

    private byte countA, countB;
    private byte fontSize;
    private int fontHeight;

    private byte scoreCount;

    /**
     * Both arrays hold ten slots, and every entry is null until filled. Check for null before
     * drawing or comparing.
     */
    private String[] playerNames = new String[10];
    private String[] itemValues = new String[10];
    private byte selectedItem;

    private byte loadStage = 0;
    private Image splashImage;
    private boolean assetsLoaded = false;

    public GameScreen() {
        // Passing false keeps keyPressed and keyReleased events coming as well as getKeyStates
        // polling, so menus and name entry still get keys.
        super(false);
        // Assigned before anything else, so any code that reaches getInstance while the
        // constructor is still running gets this object, not null.
        instance = this;
        commander = SpaceFalconCommander.getInstance();
        // GameCanvas hands out a fresh Graphics for its off-screen buffer on each call. This one
        // is cached, and drawing only shows after flushGraphics.
        graphics = getGraphics();
        // Relies on the SpaceFalconCommander singleton already existing. The screen has to be
        // built after it.
        font = SpaceFalconCommander.getInstance().getFont();
        highScoreService = new HighScoreClient();
        accumulator = MathUtil.randomInt(20);
    }

    /**
     * Returns null if called before the constructor has run.
     */
    public static GameScreen getInstance() {
        return instance;
    }
}
