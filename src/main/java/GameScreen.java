/*
 * Runs a vertical scrolling shooter on a MIDP GameCanvas, together with its menus, options and
 * online score screens. On its first run the thread loads every sprite into fixed-size EntityList
 * pools, shows the music prompt, and then loops at roughly 30 frames per second, choosing by
 * gameState what to run: menu drawing (state 2), play (updateGame, updateEnvironment, paintGame),
 * the bonus screen (5) or the demo screen (6). Entities come out of the pools through borrowShot,
 * borrowActor, borrowEffect and placeMarker, and go back through the release method that getKind
 * selects. The update, collision and paint passes walk each pool's live list. updateEnvironment
 * spawns each stage's waves and calls updateStage, which scores the stage, moves to the next one,
 * writes the save slots on the commander and retunes the timers. Key callbacks set the pressed
 * flags and drive the menu modes, and the loop thread reads them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Single game canvas. The constructor registers itself as the shared instance.
 *
 * Canvas that loads every sprite pool once, then runs the menu and game loop on the thread stored
 * in gameThread. The loop runs only while that field still refers to the running thread.
 *
 * Main game canvas. Every entity lives in one of the EntityList fields. A list is walked from
 * list.getHead(), then entity.getNext(), until null. The same list groups are walked in a fixed
 * order for updating and again for collisions.
 *
 * Canvas holding one run: stage progression and per-stage tuning, scoring, saving and resuming
 * through the commander, and pickups.
 *
 * Game canvas that runs on its own thread and handles key input; shots, actors and effects are
 * borrowed from and returned to pools kept by kind.
 */
// Game canvas: key release handling, the menu and info screens, and the list of menus.
public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Set by the constructor and returned by getInstance. If the class were built twice, the
     * newest instance would be the one returned.
     */
    private static GameScreen instance;
    // game objects
    private SpaceFalconCommander commander;
    /**
     * Cached once in the constructor, after full-screen mode is set. All drawing goes through this
     * object, and flushGraphics pushes it to the display.
     */
    private Graphics graphics;
    /**
     * The loop in run keeps going only while this field equals the thread running it. showNotify
     * puts a new thread here, and hideNotify and stopThread set it to null, so an older thread
     * leaves the loop at its next check.
     */
    private Thread gameThread;

    // screen properties
    private int screenWidth;
    /**
     * Refreshed from getHeight by updateScreenSize every frame. A reported height of 144 is stored
     * as 208, so all layout and spawn positions use 208 on such screens.
     */
    private int screenHeight;
    /**
     * Wall-clock time of the previous update. Zero means no reference yet: updateGame,
     * paintBonusScreen and paintDemoScreen then only record the time, so a frame never measures a
     * delta from zero.
     */
    private long lastFrameTime = 0;

    // used to calculate frames per second
    private int frameCount = 0;
    /**
     * Start of the current one-second window. frameCount is reset when more than 1000 ms have
     * passed since this time and incremented on every other frame.
     */
    private long lastFpsTime = 0;
    /**
     * Set true by reset and restoreState and false by finishRound; isRunning returns it.
     */
    private boolean running = false;

    // game state
    public byte gameState = 0;
    /**
     * The gameState values used here: 0 does nothing in the loop, 1 is set by beginPlay, 2 shows
     * the menus, 3 (this constant) is play with spawning, 4 is the finished round, 5 the bonus
     * screen and 6 the demo screen. States 1, 3 and 4 all run updateGame and paintGame, but only
     * state 3 lets updateEnvironment spawn.
     */
    private static final byte G_GET_READY = 3;
    /**
     * Set by finishRound. The loop keeps updating and painting the field in this state and, once
     * 3000 ms of game time have passed, moves to state 5, or to state 6 when stage is -999.
     */
    private static final byte G_FINISHED = 4;
    /**
     * Game-clock time at which the current transition state began. States 4, 5 and 6 measure their
     * waits from it.
     */
    private long gameStateTime;
    /**
     * Game clock in milliseconds. It advances only by the capped frame delta in updateGame,
     * paintBonusScreen and paintDemoScreen, so it stands still while menus are shown. Every stage,
     * shield, message and spawn timer is measured against it, and restoreState loads it from the
     * save.
     */
    private int currentTime;
    /**
     * Starts at 3 in reset and rises with every life pickup, even one turned into points at the
     * five-life cap. It is only saved and restored here.
     */
    private int livesGained;
    /**
     * Incremented by loseLife for every life lost in the run.
     */
    private int livesLost;
    /**
     * Counted by borrowActor for each actor borrowed whose kind is not 0 or 1. finishRound divides
     * enemiesKilled by it to get killPercentage.
     */
    private int enemiesSpawned;
    /**
     * Incremented by onKill for every kill in the run.
     */
    private int enemiesKilled;
    /**
     * Number of stages that ended with achievement level 5 before any chain upgrade. finishRound
     * adds 1000 points for each.
     */
    private int perfectCount;
    /**
     * Number of level-5 stages that finished with no life lost. finishRound adds 10000 points for
     * each.
     */
    private int specialAchievements;
    /**
     * Whole percentage of spawned enemies killed, computed by finishRound and shown on the bonus
     * screen. It is 0 when either count is 0.
     */
    private int killPercentage;
    /**
     * Raised by every scored updateStage call, including the one reset makes to go from stage 0 to
     * stage 1.
     */
    private int stagesPlayed;
    /**
     * Number of completed passes through the stage cycle; updateStage raises it when bonus stage
     * -8 ends. It scales the carrier, power-up and meteor tuning and the fire-interval chances,
     * and adds 100000 points per pass at the end of the run.
     */
    public int currentScreen;
    /**
     * 0 shows nothing, 1 is drawn steadily, and any other type flashes and clears itself after
     * seven steps. Only setMessage and the two reset paths write it.
     */
    private byte messageType;
    /**
     * Text built by setMessage from a prefix, the type's base text and a suffix; paintGame centres
     * it at mid-height.
     */
    private String messageText;
    /**
     * Flash step of the current message. paintGame draws the text on even steps and clears the
     * message once the step passes 6.
     */
    private byte messageStep;
    private long messageStepTime;
    /**
     * Milliseconds per message flash step. It also sets the blast-name cycle, which lasts twice
     * this value.
     */
    private int flashInterval = 300;
    /**
     * Start of the current blast-name blink cycle. paintGame restarts it each time a cycle passes
     * 2 * flashInterval.
     */
    private long blastStartTime;
    /**
     * Set by updateStage to 1000 ms after the stage start. Because the test in paintGame is only
     * an upper bound, the level title shows from the stage change until 4000 ms after it.
     */
    private long levelTextStart;
    /**
     * Result of the last scored stage: 0 none, 1 insufficient, 2 to 5 by accuracy or perfection,
     * and 6 to 10 for consecutive perfect stages. paintGame shows its title for 3000 ms.
     */
    private byte achievementLevel;
    /**
     * Time the achievement text started; updateStage sets it on every stage change, including
     * unscored ones.
     */
    private long achievementStartTime;
    /**
     * 0 when no warning is due, 23 while the shield is in its final 3000 ms. updateGame sets it
     * and paintGame clears it after the flash steps run out.
     */
    private byte shieldWarning;
    /**
     * Flash step of the low-shield warning. It is reset only when the warning switches on from 0.
     */
    private byte shieldWarningStep;
    private long shieldWarningStepTime;
    /**
     * Milliseconds per warning flash step; the text shows on even steps 0, 2, 4 and 6.
     */
    private int warningInterval = 300;

    // sprites and font
    private Sprite splashSprite;
    /**
     * One 15x15 tile, repeated every 15 px across the top bar by the paint methods.
     */
    private Sprite infoBarTile;
    /**
     * Four 12x14 frames: frame 0 is drawn once per life and frames 1 to 3 stand for alternate
     * weapons 1 to 3.
     */
    private Sprite hudIcons;
    /**
     * 53x7 outline drawn at y 15 behind the ten 4x4 segments of the hit bar or the boss health
     * bar.
     */
    private Sprite barFrame;
    /**
     * Two 4x4 frames: frame 0 fills the hit-count bar and frame 1 the boss health bar. Segments
     * sit 5 px apart from x 2, so ten of them end at x 51, inside the 53 px frame.
     */
    private Sprite barSegment;
    /**
     * A 4x2 grid of 3x3 star cells, handed to ArrayUtil.drawBackground for the scrolling backdrop.
     */
    private Sprite stars;
    /**
     * Bitmap font taken from the commander. Every text, number and cursor is drawn with it.
     */
    private BitmapFont font;
    // projectile pools
    /**
     * Shot pools for kinds 0 to 13, in order through shotPool13.
     */
    private EntityList shotPool0;
    /**
     * Pools 0 to 3 hold the player's shots: the collision pass tests only these lists against
     * enemies and enemy shots. Pool 1 also supplies the eight shots of each burst.
     */
    private EntityList shotPool1;
    private EntityList shotPool2;
    private EntityList shotPool3;
    /**
     * Pools 4 to 13 hold shots that can hit the player. All of them except shotPool7 can also be
     * shot down by player shots or the beam.
     */
    private EntityList shotPool4;
    private EntityList shotPool5;
    private EntityList shotPool6;
    private EntityList shotPool7;
    private EntityList shotPool8;
    private EntityList shotPool9;
    private EntityList shotPool10;
    private EntityList shotPool11;
    private EntityList shotPool12;
    private EntityList shotPool13;
    // enemy pools
    /**
     * Actor pools for kinds 0 to 14; bossPool is shared by kinds 15 to 18.
     */
    private EntityList actorPool0;
    /**
     * Kind-1 actors are borrowed without being counted in either spawn total.
     */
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
    /**
     * Holds one actor of each kind from 15 to 18. borrowActor searches it by kind, and
     * getActorPool returns it for all four kinds.
     */
    private EntityList bossPool;

    // effects
    private EntityList markerPool0;
    /**
     * markerPool0 holds the 54x54 explosions and markerPool1 the 16x16 impact sparks; placeMarker
     * picks between them by kind.
     */
    private EntityList markerPool1;

    // power-up pools
    private EntityList powerUpPool2;
    private EntityList powerUpPool3;
    private EntityList powerUpPool4;
    private EntityList powerUpPool5;
    private EntityList powerUpPool6;
    /**
     * A picked-up kind-1 power-up applies a random other kind, and the range of kinds it can give
     * widens with the stage.
     */
    private EntityList powerUpPool1;
    private EntityList powerUpPool7;
    private EntityList powerUpPool8;
    private EntityList powerUpPool9;
    /**
     * No power-up pool exists for kind 10, so borrowEffect(10) returns null and releaseEffect
     * keeps no kind-10 effect.
     */
    private EntityList powerUpPool11;

    /**
     * Built once during loading. reset, restoreState and loseLife move it back to the bottom
     * centre, and resetState sets its speed from speedLevel.
     */
    private LaserShip player;
    /**
     * 48x48 two-frame shield drawn centred on the player while hasShield is set.
     */
    private Sprite shieldSprite;

    // player info
    private int lives;
    /**
     * Set only when finishRound records a new best score. At the end of the bonus screen, and on
     * releasing 0 in play, it chooses commander.refreshScreen over commander.updateMenu.
     */
    private boolean gameOver;
    public boolean isBoss;
    /**
     * Running score. finishRound adds the end-of-run bonuses to it and then compares it with the
     * saved best.
     */
    private int score;
    /**
     * Score before the end-of-run bonuses. In state 4 the HUD shows this value while score already
     * holds the bonuses.
     */
    private int displayScore;
    /**
     * Kills by player shots (kind 1 excluded) and by the beam. At 10 with no blast active,
     * updateGame picks a blast mode. It is cleared by resetState, by processPending and on
     * entering any negative stage.
     */
    private int hitCount;
    /**
     * Game time the shield timer counts from. updateGame moves it to the end of a respawn
     * cooldown, so the cooldown does not use up the 3000 ms respawn shield.
     */
    private long shieldStartTime;
   /**
    * Shield length in ms, compared with the time since shieldStartTime. Its last 3000 ms are the
    * warning phase.
    */
    private long shieldLength;
    /**
     * While set, contact with enemies and enemy shots costs no life and scores instead. It ends
     * once the time since shieldStartTime passes shieldLength.
     */
    private boolean hasShield;
	/**
	 * 0 to 2, and player speed on both axes is 128 + 27 * speedLevel. A death lowers it by one and
	 * a full reset sets it to 0.
	 */
	private byte speedLevel;
    /**
     * 1 to 4. Pickups 4, 5 and 6 set it to 2, 3 or 4, and a repeat pickup scores instead. A death
     * lowers it by one, but never below 1.
     */
    public byte gunCount;
    /**
     * -1 means the next unshielded hit costs a life. At 0 a hit turns it into 1 or 2 at random,
     * and at 1 or 2 a hit turns it back to -1, so each extra layer absorbs one hit. Pickup 11 sets
     * it to 0.
     */
    public byte secondaryWeapon;
    /**
     * Set by loseLife. While set, the player is not updated, drawn or collided, and with lives
     * left it clears 2000 ms after cooldownStart.
     */
    private boolean inCooldown;
    private long cooldownStart;
    /**
     * Set by processPending when blast mode 1 is consumed and cleared for modes 2 and 3. While
     * set, a kind-1 shot that is used up on an enemy spawns a burst at its position.
     */
    private boolean burstOnImpact;
    /**
     * The direction, fire, alternate and special flags are set by keyPressed and cleared by
     * keyReleased, resetState and showNotify; showNotify leaves specialPressed alone. They are
     * written on the key event thread and read by the game loop.
     */
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean firePressed;
    public boolean alternatePressed;
    public boolean specialPressed;
    /**
     * 0 means no alternate weapon; pickup 7 sets 1, 2 or 3 at random with five charges. Weapon 2
     * makes each alternate key press toggle player.firing, which drives the beam.
     */
    public byte alternateWeapon = 0;
    /**
     * Shown next to the weapon icon on the HUD. Pickup 7 refills it to 5, and reset sets 0.
     */
    public byte alternateCharges = 5;
    /**
     * 0 means no blast is ready. Ten hits pick 1, 2 or 3, whose name blinks on the HUD in place of
     * the hit bar, and processPending consumes it.
     */
    public byte blastMode = 0;
    /**
     * Fixed-point scroll rate of the backdrop per millisecond of delta, applied through
     * MathUtil.multiply.
     */
    private int starSpeed;
    /**
     * Fixed-point scroll offset of the star backdrop; the paint methods draw with source row 512
     * minus its integer part.
     */
    private int starScroll;
    /**
     * Minimum game time in ms between spawn ticks of the stage script. updateStage sets it per
     * stage, and some stages shorten it while they run.
     */
    private int enemyInterval = 1000;
    /**
     * Game time of the last spawn tick. updateStage sets it to -9999 so the first tick after the
     * intro fires at once.
     */
    private long lastSpawnTime;
    /**
     * Per-stage scratch value that updateStage zeroes. Stages use it as a side toggle, a wave
     * counter, a one-shot flag, or on stage 34 as an escort-alive flag that releaseActor clears.
     */
    private int bonusX;
    /**
     * Second per-stage scratch value, zeroed by updateStage. Stage 32 uses it to note whether the
     * last tick spawned, and stage 34 uses it as the second escort flag.
     */
    private int bonusY;
    /**
     * Game time in ms between random power-up drops. updateStage sets a per-stage base and then
     * lengthens it with currentScreen.
     */
    private int powerUpInterval=10000;
    /**
     * Time of the last power-up drop check; the end of the stage intro resets it.
     */
    private long powerUpTimer;
    /**
     * Power-up kind dropped once after pendingPowerUpDelay ms of stage time; 0 means none is
     * pending.
     */
    private byte pendingPowerUp;
    /**
     * Interval of the extra meteor timer, only nonzero on stages 25 and 22. A value of 0 turns the
     * timer off.
     */
    private int meteorInterval;
    private long meteorTimer;
    /**
     * Interval between carrier rolls; 0 turns them off. Each roll spawns a kind-3 carrier when a
     * 1..100 draw is below carrierChance.
     */
    private int carrierInterval;
    private long carrierTimer;
    private int carrierChance;
    /**
     * Game time the current stage's schedule counts from. It is reset again when the intro ends,
     * so stage timings exclude the 2000 ms intro.
     */
    private long stageStartTime;
	/**
	 * Positive values 1 to 40 are normal stages, -1, -3, -5 and -7 boss stages, -2, -4, -6 and -8
	 * bonus stages, -99 the pause between passes, and -999 ends the run. A new run starts at 0,
	 * and updateStage advances it to 1.
	 */
	private int stage;
	/**
	 * Count of consecutive perfect stages with no life lost. It chooses achievement levels 6 to 10
	 * and is saved with the run.
	 */
	private byte perfectChain;
    /**
     * Stage time after which pendingPowerUp drops.
     */
    private int pendingPowerUpDelay;
    /**
     * Interval of the kind-2 crosser that flies in from the left edge; 0 turns it off. updateStage
     * sets 25000 by default.
     */
    private int crossingInterval;
    private long crossingTimer;
	/**
	 * Lives lost during the current stage. Any loss breaks the perfect chain at the next scoring.
	 */
	private byte stageLivesLost;
	/**
	 * Actors spawned and killed in the current stage; updateStage turns their ratio into the
	 * accuracy rating.
	 */
	private short stageEnemiesSpawned;
    private short stageEnemiesKilled;
    /**
     * Kinds 4 to 11 spawned and killed this stage. Stages 17 and 31 cap the fighters on screen and
     * end after 20 kills.
     */
    private short stageFightersSpawned;
    private short stageFightersKilled;
    /**
     * Per-stage phase counter, set to 1 at each stage start. Its meaning depends on the stage
     * script: wave number, pattern step, or 0 as an end-of-script marker.
     */
    private byte stageStep;
    /**
     * Game time the current stageStep began, used by stages 24, 25, 29 and 35.
     */
    private long stageStepTime;
    /**
     * Set by updateStage. While set, updateEnvironment shows the stage's intro message, or drops
     * its intro item, and spawns nothing else until introLength passes.
     */
    private boolean stageIntro;
    /**
     * Length of the intro in ms; updateStage sets 2000.
     */
    private int introLength = 2000;
    private long introStartTime;
    /**
     * Makes the intro message or item fire once per stage, even though the intro runs for many
     * frames.
     */
    private boolean introShown;
    /**
     * Number of five-kill wave bonuses paid this stage. Each payout is worth 1000 times this
     * count, so the bonuses grow; the kamikaze stage intros reset it.
     */
    private short waveBonuses;
    /**
     * Kills of the newest kamikaze wave. It is reset each time a wave spawns, and the bonus pays
     * when it reaches 5.
     */
    private byte waveKills;
    /**
     * Set whenever a kamikaze wave spawns on stages 3, 13, 23 and 33. While set, each wave bonus
     * pays 1000 extra.
     */
    public boolean bossDefeated;

    /**
     * Newest menu pushed by pushMenu; older menus hang behind it through their parent links.
     */
    private Menu menuHead;
    /**
     * Menu drawn and navigated in menu mode 0, chosen by restoreMenu.
     */
    private Menu currentMenu;

    /**
     * Runs the online submit and download requests. The loop polls isFinished while mode 1 is
     * shown.
     */
    private HighScoreClient highScoreService;

    /**
     * Full-screen picture drawn under the mode-0 menu; loaded before the main menu first appears.
     */
    private Sprite menuBackground;

    private int markerPhase = 1;

    private long markerInterval = 200L;
    private long markerPhaseTime;

    /**
     * Status line drawn in mode 1 and appended to by the result polling, for example "Submitting
     * high score..." followed by "FAILED!".
     */
    public String statusText;
    /**
     * Text typed in mode 5 at cursor 0. altInputBuffer holds the text at cursor 1. enterMode(5)
     * clears both.
     */
    private StringBuffer inputBuffer = new StringBuffer();
    private StringBuffer altInputBuffer = new StringBuffer();
    /**
     * Which screen mode 2 shows: 0 the menu list, 1 high score, 2 options, 3 help, 4 about, 5 text
     * entry, 6 world top ten, 7 the new-high-score offer, 8 the account notice, 9 the music
     * prompt.
     */
    private byte menuMode;

    /**
     * The main menu item that restoreMenu selects; -1 selects the first one.
     */
    public int menuSelection = -1;
    /**
     * Incremented every 300 ms by whichever screen is drawn. Cursors and prompts show when it is
     * even, giving 300 ms on and 300 ms off.
     */
    private byte blinkCount;
    private long blinkTime;
    /**
     * Selected row on the cursor screens. selectNext and selectPrevious wrap it within each mode's
     * range, and enterMode sets 0.
     */
    private byte cursorIndex;
    /**
     * Which online request is in flight: 1 submit, 2 download, 127 none, as set by enterMode. A
     * successful submit leaves the screen as it is, and only other results fill the top-ten table.
     */
    private byte pendingAction;
    /**
     * Set by selecting a key row in options. The next key press is taken as the new binding
     * instead of navigating.
     */
    private boolean awaitingKey;

    /**
     * Counts selections of the alternate-fire row since entering the screen; its parity decides
     * which of the two alternate bindings the next key replaces. specialKeyPresses does the same
     * for special fire.
     */
    private byte alternateKeyPresses;
    private byte specialKeyPresses;
    /**
     * Multi-tap position on the last text key, from 1 up to that key's character count and then
     * back to 1.
     */
    private byte tapCount;
    /**
     * Raw code of the last text-entry key. A different key starts a new character.
     */
    private int lastTapKey;

    /**
     * Number of rows filled from the download, at most 10. drawHighScores shows that many.
     */
    private byte scoreCount;

    /**
     * Names and scores of the downloaded table, as parallel arrays filled up to scoreCount.
     */
    private String[] playerNames = new String[10];
    private String[] playerScores = new String[10];
    /**
     * Toggled between 0 and 1 by navigation and selection in mode 6; enterMode sets 0.
     */
    private byte selectedItem;

    /**
     * Which preload picture renderFrame paints: 0 a plain grey fill, 1 the grey fill with the
     * centred splashImage, 2 the full-screen splash sprite.
     */
    private byte loadingStage = 0;
    /**
     * Held only between the two preload frames and dropped before loading continues.
     */
    private Image splashImage;
    /**
     * Makes the loading phase of run happen once. Later threads started by showNotify go straight
     * to the loop.
     */
    private boolean assetsLoaded = false;

    public GameScreen() {
        // The false argument keeps key events flowing, so keyPressed and keyReleased are called
        // for every key, game keys included.
        super(false);
        // MicroEmulator gives a GameCanvas a new off-screen buffer when it enters full-screen
        // mode, so the mode is set before the buffer's Graphics is cached below.
        setFullScreenMode(true);
        // Publishes this canvas for getInstance before any other setup, so code reached from the
        // commander can find it.
        instance = this;
        commander = SpaceFalconCommander.getInstance();
        graphics = getGraphics();
        // The font is fetched once here; every draw method assumes it is non-null.
        font = SpaceFalconCommander.getInstance().getFont();
        highScoreService = new HighScoreClient();
        starScroll = MathUtil.randomInt(20);
    }

    /**
     * Returns null until the constructor has run.
     */
    public static GameScreen getInstance() {
        return instance;
    }


	/**
	 * First call: loads all assets behind three preload frames, waits so loading takes at least
	 * two seconds, and opens the music prompt. Every call then runs the frame loop until
	 * gameThread no longer refers to this thread.
	 */
	public final void run()
	{
		// showNotify starts a fresh thread running this method each time the canvas is shown, so
		// this guard keeps the pools and sprites from being rebuilt.
		if (!assetsLoaded)
		{
			loadingStage = 0;

			// show preloader screen
			updateScreenSize();
			// The screen size is read first because renderFrame fills the rectangle screenWidth by
			// screenHeight.
			renderFrame();

			// Each asset group has its own try block. A failed load prints a message and leaves
			// that group's fields unset, and loading goes on with the next group.
			try
			{
				// load splash
				Animation splashAnimation = new Animation(1);
				Image splash = Image.createImage("/splash.png");
				// splitImage is called as (image, x, y, columns, rows, cell width, cell height).
				// Here it cuts one cell the size of the whole image.
				splashAnimation.addFrame(Animation.splitImage(splash, 0, 0, 1, 1, splash.getWidth(), splash.getHeight()), 0);
				splashSprite = new Sprite(splashAnimation, 0);
			}
			catch(IOException e)
			{
				System.out.println("unable to load image");
			}

			try
			{
				// load foreground image
				this.splashImage = Image.createImage("/rtg.png");
			}
			catch(IOException e)
			{
				System.out.println("unable to load image");
			}

			// show preloader screen
			loadingStage = 1;
			updateScreenSize();
			// Stage 1 draws splashImage centred on grey, so this frame needs the rtg image to have
			// loaded above.
			renderFrame();

			// show splash for 1.5 seconds
			try
			{
				synchronized(this)
				{
					// wait needs the object's monitor, hence the synchronized block. It works here
					// as a timed pause that an interrupt can end early.
					wait(1500);
				}
			}
			catch (InterruptedException e)
			{
			}

			// show preloader screen
			loadingStage = 2;
			// Stage 2 paints splashSprite at the top-left corner, where it stays while the rest
			// loads.
			renderFrame();

			// empty splash image
			this.splashImage = null;

			// loading start time
			long loadStart = System.currentTimeMillis();

			// refresh screen size
			updateScreenSize();

			// create background
			try
			{
				// load background
				Animation anim = new Animation(1);

				Image bgImage = Image.createImage("/mmbg.png");
				anim.addFrame(Animation.splitImage(bgImage, 0, 0, 1, 1, bgImage.getWidth(), bgImage.getHeight()), 0);

				menuBackground = new Sprite(anim, 0);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// load info bar and star images
			try {
				Animation anim = new Animation(1);

				Image infoBarImage = Image.createImage("/infobar.png");
				// The info bar image holds several pieces: the 15x15 tile, the four HUD icons at x
				// 15, the bar outline at y 15 and the two segment frames at x 53.
				anim.addFrame(Animation.splitImage(infoBarImage, 0, 0, 1, 1, 15, 15), 0);

				infoBarTile = new Sprite(anim, 0);

				Animation a = new Animation(1);
				// Four 12x14 icons in one row; paintGame picks among them with setFrame 0 to 3.
				a.addFrame(Animation.splitImage(infoBarImage, 15, 0, 4, 1, 12, 14), 0);

				hudIcons = new Sprite(a, 0);

				Animation b = new Animation(1);
				b.addFrame(Animation.splitImage(infoBarImage, 0, 15, 1, 1, 53, 7), 0);

				barFrame = new Sprite(b, 0);

				Animation c = new Animation(1);
				c.addFrame(Animation.splitImage(infoBarImage, 53, 15, 2, 1, 4, 4), 0);

				barSegment = new Sprite(c, 0);
				
				Animation d = new Animation(1);
				Image starsImage = Image.createImage("/stars.png");
				// A 4x2 grid of 3x3 star cells from the stars image.
				d.addFrame(Animation.splitImage(starsImage, 0, 0, 4, 2, 3, 3), 0);

				stars = new Sprite(d, 0);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// create player
			try
			{
				// Each addFrame call adds one sequence: the ship's three 32x24 cells, then two
				// 9x22 cells from x 96 of the same sheet.
				Animation a = new Animation(2);
				Image playerImage = Image.createImage("/player.png");
				a.addFrame(Animation.splitImage(playerImage, 0, 0, 3, 1, 32, 24), 0);
				a.addFrame(Animation.splitImage(playerImage, 96, 0, 2, 1, 9, 22), 0);

				player = new LaserShip();
				player.loadImages(a);

				Animation shieldAnimation = new Animation(1);
				Image shieldImage = Image.createImage("/shield.png");
				// Two 48x48 shield cells. paintGame centres the sprite using the literal 48, so
				// the cell size and that constant must stay equal.
				shieldAnimation.addFrame(Animation.splitImage(shieldImage, 0, 0, 2, 1, 48, 48), 100);
				shieldSprite = new Sprite(shieldAnimation, 0);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// create ammunition
			try
			{
				Image bulletsImage = Image.createImage("/bullets.png");

				Animation animation3 = new Animation(1);
				animation3.addFrame(Animation.splitImage(bulletsImage, 0, 0, 1, 1, 8, 8), 0);
				
				// Twenty kind-0 shots, the largest player-shot pool; borrowShot returns null once
				// all twenty are in flight.
				Bullet2[] actors = new Bullet2[20];
				for (int i=0; i<actors.length; i++)
				{
					// Each Bullet2, Bullet, Actor and Effect gets a type byte that names its pool:
					// borrowShot, borrowActor, borrowEffect and placeMarker map each kind to its
					// field. For example, shotPool7 holds Bullet2((byte)7) and powerUpPool11 holds
					// Effect((byte)11); bossPool holds the bosses, types 15 to 18.
					// Keep the byte and the field in step when adding a pool.
					actors[i] = new Bullet2((byte)0);
					actors[i].loadImages(animation3);
				}
				shotPool0 = new EntityList(actors);

				Bullet2[] actors2 = new Bullet2[15];
				int aX = 0;
				// Eight separate 16x16 sequences, one per burst direction. spawnBurst selects
				// sequence n for direction n, so the order of cell1 to cell8 decides which picture
				// each direction gets.
				Animation animation4 = new Animation(8);

				Image[] cell1 = Animation.splitImage(bulletsImage, 80, 16, 1, 1, 16, 16);
				Image[] cell2 = Animation.splitImage(bulletsImage, 96, 16, 1, 1, 16, 16);
				Image[] cell3 = Animation.splitImage(bulletsImage, 0, 32, 1, 1, 16, 16);
				Image[] cell4 = Animation.splitImage(bulletsImage, 16, 32, 1, 1, 16, 16);
				Image[] cell5 = Animation.splitImage(bulletsImage, 32, 32, 1, 1, 16, 16);
				Image[] cell6 = Animation.splitImage(bulletsImage, 48, 32, 1, 1, 16, 16);
				Image[] cell7 = Animation.splitImage(bulletsImage, 64, 32, 1, 1, 16, 16);
				Image[] cell8 = Animation.splitImage(bulletsImage, 80, 32, 1, 1, 16, 16);

				animation4.addFrame(cell1, 0);
				animation4.addFrame(cell2, 0);
				animation4.addFrame(cell3, 0);
				animation4.addFrame(cell4, 0);
				animation4.addFrame(cell5, 0);
				animation4.addFrame(cell6, 0);
				animation4.addFrame(cell7, 0);
				animation4.addFrame(cell8, 0);

				// Fifteen kind-1 shots, and each burst takes eight of them.
				for (int i=0; i<actors2.length; i++)
				{
					actors2[i] = new Bullet2((byte)1);
					actors2[i].loadImages(animation4);
				}
				
				this.shotPool1 = new EntityList(actors2);

				Animation animation5 = new Animation(1);
				animation5.addFrame(Animation.splitImage(bulletsImage, 24, 0, 2, 1, 8, 16), 150);

				// Three kind-2 shots. These are the shots releaseActor scans to clear targets, so
				// they are the only ones that keep an actor reference.
				Bullet2[] actors3 = new Bullet2[3];
				for (int i=0; i<actors3.length; i++)
				{
					actors3[i] = new Bullet2((byte)2);
					actors3[i].loadImages(animation5);
				}

				this.shotPool2 = new EntityList(actors3);

				Image armorImage = Image.createImage("/electro.png");

				Animation animation6 = new Animation(1);
				// The kind-3 shot is a 154x25 two-row strip from electro.png. Per the collision
				// rules, it cuts through ordinary enemies without being used up.
				animation6.addFrame(Animation.splitImage(armorImage, 0, 0, 1, 2, 154, 25), 150);

				Bullet2[] actors4 = new Bullet2[3];
				for (int i=0; i<actors4.length; i++)
				{
					actors4[i] = new Bullet2((byte)3);
					actors4[i].loadImages(animation6);
				}

				this.shotPool3 = new EntityList(actors4);

				Animation z = new Animation(1);
				z.addFrame(Animation.splitImage(bulletsImage, 0, 8, 1, 1, 8, 8), 0);

				// Enemy shot kinds 4 to 10 get ten each, built one pool per kind from 8x8 or 8x12
				// cells of the bullets sheet.
				Bullet2[] actors5 = new Bullet2[10];
				for (int i=0; i<actors5.length; i++)
				{
					actors5[i] = new Bullet2((byte)4);
					actors5[i].loadImages(z);
				}

				this.shotPool4 = new EntityList(actors5);

				Animation w = new Animation(1);
				w.addFrame(Animation.splitImage(bulletsImage, 8, 0, 1, 1, 8, 8), 0);

				Bullet2[] actors6 = new Bullet2[10];
				for (int i=0; i<actors6.length; i++)
				{
					actors6[i] = new Bullet2((byte)5);
					actors6[i].loadImages(w);
				}

				this.shotPool5 = new EntityList(actors6);

				Animation v = new Animation(1);
				v.addFrame(Animation.splitImage(bulletsImage, 8, 8, 1, 1, 8, 8), 0);

				Bullet2[] actors7 = new Bullet2[10];
				for (int i=0; i<actors7.length; i++)
				{
					actors7[i] = new Bullet2((byte)6);
					actors7[i].loadImages(v);
				}

				this.shotPool6 = new EntityList(actors7);

				Animation u = new Animation(1);
				u.addFrame(Animation.splitImage(bulletsImage, 16, 0, 1, 1, 8, 8), 0);

				Bullet2[] actors8 = new Bullet2[10];
				for (int i=0; i<actors8.length; i++)
				{
					actors8[i] = new Bullet2((byte)7);
					actors8[i].loadImages(u);
				}

				this.shotPool7 = new EntityList(actors8);

				Animation t = new Animation(1);
				t.addFrame(Animation.splitImage(bulletsImage, 16, 8, 1, 1, 8, 8), 0);

				Bullet2[] actors9 = new Bullet2[10];
				for (int i=0; i<actors9.length; i++)
				{
					actors9[i] = new Bullet2((byte)8);
					actors9[i].loadImages(t);
				}

				this.shotPool8 = new EntityList(actors9);

				Animation s = new Animation(1);
				s.addFrame(Animation.splitImage(bulletsImage, 56, 0, 2, 1, 8, 12), 200);

				Bullet2[] actors10 = new Bullet2[10];
				for (int i=0; i<actors10.length; i++)
				{
					actors10[i] = new Bullet2((byte)9);
					actors10[i].loadImages(s);
				}

				this.shotPool9 = new EntityList(actors10);

				Animation r = new Animation(1);
				r.addFrame(Animation.splitImage(bulletsImage, 72, 0, 2, 1, 8, 12), 200);

				Bullet2[] actors11 = new Bullet2[10];
				for (int i=0; i<actors11.length; i++)
				{
					actors11[i] = new Bullet2((byte)10);
					actors11[i].loadImages(r);
				}

				this.shotPool10 = new EntityList(actors11);

				Animation q = new Animation(1);
				q.addFrame(Animation.splitImage(bulletsImage, 40, 0, 2, 1, 8, 16), 150);

				// Only five kind-11 shots exist, so at most five can be in flight at once.
				Bullet2[] actors12 = new Bullet2[5];
				for (int i=0; i<actors12.length; i++)
				{
					actors12[i] = new Bullet2((byte)11);
					actors12[i].loadImages(q);
				}

				this.shotPool11 = new EntityList(actors12);

				Animation animation11 = new Animation(1);
				animation11.addFrame(Animation.splitImage(bulletsImage, 32, 16, 3, 1, 16, 16), 300);

				// Fifteen three-frame 16x16 impact sparks for markerPool1; placeMarker(1, ...)
				// takes from them.
				Bullet[] bullets = new Bullet[15];
				for (int i=0; i<bullets.length; i++)
				{
					bullets[i] = new Bullet((byte)1);
					bullets[i].loadImages(animation11);
				}

				this.markerPool1 = new EntityList(bullets);
				
				Animation k = new Animation(1);
				k.addFrame(Animation.splitImage(bulletsImage, 0, 16, 2, 1, 16, 16), 200);

				// Two kind-1 actors built from the bullets sheet; borrowActor does not count them
				// as spawned enemies.
				Actor[] kActors = new Actor[2];
				for (int i=0; i<kActors.length; i++)
				{
					kActors[i] = new Actor((byte)1);
					kActors[i].loadImages(k);
				}

				this.actorPool1 = new EntityList(kActors);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// create power-ups
			try
			{
				Image powerupsImage = Image.createImage("/powerups.png");

				Animation a = new Animation(1);
				// Each power-up cuts three 22x22 frames in one column. Two of each kind are built,
				// so no more than two of a kind can be on screen.
				a.addFrame(Animation.splitImage(powerupsImage, 0, 0, 1, 3, 22, 22), 400);

				Effect[] effectsA = new Effect[2];
				for (int i=0; i<effectsA.length; i++)
				{
					effectsA[i] = new Effect((byte)2);
					effectsA[i].loadImages(a);
				}

				this.powerUpPool2 = new EntityList(effectsA);

				Animation b = new Animation(1);
				b.addFrame(Animation.splitImage(powerupsImage, 22, 0, 1, 3, 22, 22), 400);

				Effect[] effectsB = new Effect[2];
				for (int i=0; i<effectsB.length; i++)
				{
					effectsB[i] = new Effect((byte)3);
					effectsB[i].loadImages(b);
				}

				this.powerUpPool3 = new EntityList(effectsB);

				Animation c = new Animation(1);
				c.addFrame(Animation.splitImage(powerupsImage, 0, 66, 1, 3, 22, 22), 400);

				Effect[] effectsC = new Effect[2];
				for (int i=0; i<effectsC.length; i++)
				{
					effectsC[i] = new Effect((byte)4);
					effectsC[i].loadImages(c);
				}

				this.powerUpPool4 = new EntityList(effectsC);

				Animation d = new Animation(1);
				d.addFrame(Animation.splitImage(powerupsImage, 22, 66, 1, 3, 22, 22), 400);

				Effect[] effectsD = new Effect[2];
				for (int i=0; i<effectsD.length; i++)
				{
					effectsD[i] = new Effect((byte)5);
					effectsD[i].loadImages(d);
				}

				this.powerUpPool5 = new EntityList(effectsD);

				Animation e = new Animation(1);
				e.addFrame(Animation.splitImage(powerupsImage, 44, 66, 1, 3, 22, 22), 400);

				Effect[] effectsE = new Effect[2];
				for (int i=0; i<effectsE.length; i++)
				{
					effectsE[i] = new Effect((byte)6);
					effectsE[i].loadImages(e);
				}

				this.powerUpPool6 = new EntityList(effectsE);

				Animation f = new Animation(1);
				f.addFrame(Animation.splitImage(powerupsImage, 66, 0, 1, 3, 22, 22), 400);

				// The kind-1 pool is cut from column x 66 of the sheet, the same column kind 7
				// uses at y 66.
				Effect[] effectsF = new Effect[2];
				for (int i=0; i<effectsF.length; i++)
				{
					effectsF[i] = new Effect((byte)1);
					effectsF[i].loadImages(f);
				}

				this.powerUpPool1 = new EntityList(effectsF);

				Animation g = new Animation(1);
				g.addFrame(Animation.splitImage(powerupsImage, 66, 66, 1, 3, 22, 22), 400);

				Effect[] effectsG = new Effect[2];
				for (int i=0; i<effectsG.length; i++)
				{
					effectsG[i] = new Effect((byte)7);
					effectsG[i].loadImages(g);
				}

				this.powerUpPool7 = new EntityList(effectsG);

				Animation h = new Animation(1);
				h.addFrame(Animation.splitImage(powerupsImage, 44, 0, 1, 3, 22, 22), 400);

				Effect[] effectsH = new Effect[2];
				for (int i=0; i<effectsH.length; i++)
				{
					effectsH[i] = new Effect((byte)8);
					effectsH[i].loadImages(h);
				}

				this.powerUpPool8 = new EntityList(effectsH);

				Animation i = new Animation(1);
				i.addFrame(Animation.splitImage(powerupsImage, 88, 0, 1, 3, 22, 22), 400);

				Effect[] effectsI = new Effect[2];
				for (int idg=0; idg<effectsI.length; idg++)
				{
					effectsI[idg] = new Effect((byte)9);
					effectsI[idg].loadImages(i);
				}

				this.powerUpPool9 = new EntityList(effectsI);

				Image extraBombImage = Image.createImage("/bonusweapon.png");

				Animation j = new Animation(1);
				// The kind-11 pickup is a 32x32 two-frame sprite from its own image, larger than
				// the other power-ups.
				j.addFrame(Animation.splitImage(extraBombImage, 0, 0, 2, 1, 32, 32), 200);

				Effect[] effectsJ = new Effect[2];
				for (int idg=0; idg<effectsJ.length; idg++)
				{
					effectsJ[idg] = new Effect((byte)11);
					effectsJ[idg].loadImages(j);
				}

				this.powerUpPool11 = new EntityList(effectsJ);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// creates enemies...
			try
			{
				// create enemy
				Image enemyImage = Image.createImage("/enemy.png");
				Image enemyImage2 = Image.createImage("/miniboss.png");

				Animation u = new Animation(1);
				u.addFrame(Animation.splitImage(enemyImage2, 108, 30, 2, 1, 27, 27), 200);

				// Eight kind-0 actors, the kind the meteor timer and the meteor stages drop from
				// the top; they are not counted as spawned enemies.
				Actor[] actors = new Actor[8];
				for (int i=0; i<actors.length; i++)
				{
					actors[i] = new Actor((byte)0);
					actors[i].loadImages(u);
				}

				this.actorPool0 = new EntityList(actors);

				Animation j = new Animation(1);
				j.addFrame(Animation.splitImage(enemyImage, 112, 66, 1, 1, 38, 22), 0);

				// Seven kind-2 actors, the crossers sent in from the left and the only enemy on
				// bonus stages.
				Actor[] actors2 = new Actor[7];
				for (int i=0; i<actors2.length; i++)
				{
					actors2[i] = new Actor((byte)2);
					actors2[i].loadImages(j);
				}

				this.actorPool2 = new EntityList(actors2);

				Animation k = new Animation(1);
				k.addFrame(Animation.splitImage(enemyImage, 132, 0, 1, 3, 22, 22), 150);

				// Two kind-3 carriers; spawners give each a value and movement pattern 3.
				Actor[] actors3 = new Actor[2];
				for (int i=0; i<actors3.length; i++)
				{
					actors3[i] = new Actor((byte)3);
					actors3[i].loadImages(k);
				}

				this.actorPool3 = new EntityList(actors3);

				Animation l = new Animation(1);
				l.addFrame(Animation.splitImage(enemyImage, 0, 0, 3, 1, 22, 22), 0);

				// Kinds 4 to 11 are the fighter kinds counted by stageFightersSpawned. Their pool
				// sizes, from 10 to 25, cap how many can be alive at once.
				Actor[] actors4 = new Actor[15];
				for (int i=0; i<actors4.length; i++)
				{
					actors4[i] = new Actor((byte)4);
					actors4[i].loadImages(l);
				}

				this.actorPool4 = new EntityList(actors4);

				Animation m = new Animation(1);
				m.addFrame(Animation.splitImage(enemyImage, 66, 0, 3, 1, 22, 22), 0);

				Actor[] actors5 = new Actor[20];
				for (int i=0; i<actors5.length; i++)
				{
					actors5[i] = new Actor((byte)5);
					actors5[i].loadImages(m);
				}

				this.actorPool5 = new EntityList(actors5);

				Animation n = new Animation(1);
				n.addFrame(Animation.splitImage(enemyImage, 0, 22, 3, 1, 22, 22), 0);

				Actor[] actors6 = new Actor[25];
				for (int i=0; i<actors6.length; i++)
				{
					actors6[i] = new Actor((byte)6);
					actors6[i].loadImages(n);
				}

				this.actorPool6 = new EntityList(actors6);

				Animation p = new Animation(1);
				p.addFrame(Animation.splitImage(enemyImage, 66, 22, 3, 1, 22, 22), 0);

				Actor[] actors7 = new Actor[10];
				for (int i=0; i<actors7.length; i++)
				{
					actors7[i] = new Actor((byte)7);
					actors7[i].loadImages(p);
				}

				this.actorPool7 = new EntityList(actors7);

				Animation q = new Animation(1);
				q.addFrame(Animation.splitImage(enemyImage, 0, 44, 1, 1, 22, 22), 0);

				Actor[] actors8 = new Actor[20];
				for (int i=0; i<actors8.length; i++)
				{
					actors8[i] = new Actor((byte)8);
					actors8[i].loadImages(q);
				}

				this.actorPool8 = new EntityList(actors8);

				Animation o = new Animation(1);
				o.addFrame(Animation.splitImage(enemyImage, 22, 44, 2, 1, 33, 22), 200);

				Actor[] actors9 = new Actor[10];
				for (int i=0; i<actors9.length; i++)
				{
					actors9[i] = new Actor((byte)9);
					actors9[i].loadImages(o);
				}

				this.actorPool9 = new EntityList(actors9);

				Animation h = new Animation(1);
				h.addFrame(Animation.splitImage(enemyImage, 88, 44, 2, 1, 22, 22), 200);

				Actor[] actors10 = new Actor[20];
				for (int i=0; i<actors10.length; i++)
				{
					actors10[i] = new Actor((byte)10);
					actors10[i].loadImages(h);
				}

				this.actorPool10 = new EntityList(actors10);

				Animation f0a = new Animation(1);
				f0a.addFrame(Animation.splitImage(enemyImage, 0, 66, 4, 1, 28, 28), 500);

				Actor[] actors11 = new Actor[10];
				for (int i=0; i<actors11.length; i++)
				{
					actors11[i] = new Actor((byte)11);
					actors11[i].loadImages(f0a);
				}

				this.actorPool11 = new EntityList(actors11);

				Animation f = new Animation(1);
				f.addFrame(Animation.splitImage(enemyImage2, 108, 0, 1, 1, 54, 30), 0);

				// Kinds 12 to 14 are 54x30 sprites from the second sheet, two of each. The
				// collision pass neither destroys them on contact nor lets the kind-3 shot pass
				// through them.
				Actor[] actors12 = new Actor[2];
				for (int i=0; i<actors12.length; i++)
				{
					actors12[i] = new Actor((byte)12);
					actors12[i].loadImages(f);
				}

				this.actorPool12 = new EntityList(actors12);

				Animation g = new Animation(1);
				g.addFrame(Animation.splitImage(enemyImage2, 0, 0, 1, 2, 54, 30), 200);

				Actor[] actors13 = new Actor[2];
				for (int i=0; i<actors13.length; i++)
				{
					actors13[i] = new Actor((byte)13);
					actors13[i].loadImages(g);
				}

				this.actorPool13 = new EntityList(actors13);

				Animation q2 = new Animation(1);
				q2.addFrame(Animation.splitImage(enemyImage2, 54, 0, 1, 2, 54, 30), 300);

				Actor[] actors14 = new Actor[2];
				for (int i=0; i<actors14.length; i++)
				{
					actors14[i] = new Actor((byte)14);
					actors14[i].loadImages(q2);
				}

				this.actorPool14 = new EntityList(actors14);

				Image bossImage = Image.createImage("/boss.png");
				// The four bosses share one pool in kind order 15, 16, 17, 18; borrowActor cycles
				// through the pool to find the wanted kind.
				Actor[] actors11b = new Actor[4];

				Animation bossAnimation = new Animation(1);
				bossAnimation.addFrame(Animation.splitImage(bossImage, 0, 0, 1, 1, 80, 50), 0);
				actors11b[0] = new Actor((byte)15);
				actors11b[0].loadImages(bossAnimation);

				Animation bossAnimation2 = new Animation(1);
				bossAnimation2.addFrame(Animation.splitImage(bossImage, 0, 50, 1, 1, 80, 50), 0);
				actors11b[1] = new Actor((byte)16);
				actors11b[1].loadImages(bossAnimation2);

				Animation bossAnimation3 = new Animation(1);
				bossAnimation3.addFrame(Animation.splitImage(bossImage, 0, 100, 1, 1, 80, 50), 0);
				actors11b[2] = new Actor((byte)17);
				actors11b[2].loadImages(bossAnimation3);

				Animation bossAnimation4 = new Animation(1);
				// Boss kind 18 gets three pictures: straight at 48x48 and two banked ones at
				// 56x48.
				Image[] straight = Animation.splitImage(bossImage, 80, 48, 1, 1, 48, 48);
				Image[] bankedLeft = Animation.splitImage(bossImage, 80, 0, 1, 1, 56, 48);
				Image[] bankedRight = Animation.splitImage(bossImage, 80, 122, 1, 1, 56, 48);

				bossAnimation4.addFrame(straight, 0);
				bossAnimation4.addFrame(bankedLeft, 0);
				bossAnimation4.addFrame(bankedRight, 0);
				actors11b[3] = new Actor((byte)18);
				actors11b[3].loadImages(bossAnimation4);

				this.bossPool = new EntityList(actors11b);

				Animation bossAnimation5 = new Animation(1);
				bossAnimation5.addFrame(Animation.splitImage(bossImage, 80, 96, 4, 1, 10, 10), 0);

				// Twenty kind-12 shots using four 10x10 cells of the boss sheet.
				Bullet2[] actors15 = new Bullet2[20];
				for (int i=0; i<actors15.length; i++)
				{
					actors15[i] = new Bullet2((byte)12);
					actors15[i].loadImages(bossAnimation5);
				}

				this.shotPool12 = new EntityList(actors15);

				Animation bossAnimation6 = new Animation(1);
				bossAnimation6.addFrame(Animation.splitImage(bossImage, 80, 106, 2, 1, 10, 16), 150);

				// Only two kind-13 shots, two-frame 10x16 cells.
				Bullet2[] actors16 = new Bullet2[2];
				for (int i=0; i<actors16.length; i++)
				{
					actors16[i] = new Bullet2((byte)13);
					actors16[i].loadImages(bossAnimation6);
				}

				this.shotPool13 = new EntityList(actors16);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// create fx stuff
			try
			{
				// create explosion
				Image explosionImage = Image.createImage("/explosion.png");
				Animation anim = new Animation(1);
				// A 3x3 grid of 54x54 explosion cells; ten explosions can play at once.
				anim.addFrame(Animation.splitImage(explosionImage, 0, 0, 3, 3, 54, 54), 300);
				Bullet[] explosions = new Bullet[10];
				for (int i=0; i<explosions.length; i++)
				{
					explosions[i] = new Bullet((byte)0);
					explosions[i].loadImages(anim);
				}

				this.markerPool0 = new EntityList(explosions);
				
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}


			// init game
			commander.loadAllData();

			// Set before the minimum-time wait, so a thread that ends during the wait will not
			// repeat the loading.
			assetsLoaded = true;

			// keep the loading screen up for at least 2 seconds
			long loadEnd = System.currentTimeMillis();
			// Loading time is measured from after the splash. For example, 600 ms of loading waits
			// a further 1400 ms.
			if (loadEnd - loadStart < 2000)
			{
				try
				{
					synchronized(this)
					{
						wait(2000 - (loadEnd - loadStart));
					}
				}
				catch (InterruptedException e)
				{
				}
			}

			// show menu!
			enterMode((byte) 9);
		}

		// game loop starts here
		Thread thread = Thread.currentThread();
		// stopThread, hideNotify and showNotify all change gameThread, and any of these changes
		// makes this thread leave the loop at the next check.
		while(thread == gameThread)
		{
			// frame start time
			long frameStart = System.currentTimeMillis();
			// Read every frame so a change in canvas size takes effect at once.
			updateScreenSize();

			// nothing is updated or drawn in state 0
			if (gameState != 0)
			{
				// level transition handling...
				switch(gameState)
				{
					// In state 4, play keeps updating and painting, so the clock this wait reads
					// keeps advancing.
					case G_FINISHED:
						// wait 3 seconds before showing bonus animation
						if (currentTime - gameStateTime > 3000)
						{
							gameStateTime = currentTime;
							// Stage -999 routes through the demo screen (state 6) before the bonus
							// screen.
							if (stage == -999)
							{
								// go to demo animation after 3 seconds
								gameState = 6;
							}
							else
							{
								// show bonus animation after 3 seconds
								gameState = 5;
							}
							// continue goes straight to the next iteration without the frame wait,
							// so the new state starts on the next pass.
							continue;
						}
						break;
					// Bonus screen for 6000 ms of game time, counted by paintBonusScreen's own
					// clock updates.
					case 5:
						// leave the bonus screen after 6 seconds
						if (currentTime - gameStateTime > 6000)
						{
							commander.playMusic();

							// gameOver is true only after a new best score, so that case goes to
							// refreshScreen and every other case to updateMenu.
							if (gameOver)
							{
								commander.refreshScreen();
							}
							else
							{
								commander.updateMenu();
							}
							continue;
						}
						break;
					// Demo screen: after 15000 ms it resets the timer and moves to the bonus
					// screen.
					case 6:
						// wait 15 seconds before showing bonus animation
						if (currentTime - gameStateTime > 15000)
						{
							gameStateTime = currentTime;
							gameState = 5;
							continue;
						}
						break;
				}

				// State 2 draws the screen for menuMode and flushes once per frame. It never
				// touches the game clock.
				if (gameState == 2)
				{
					// check for a finished high score request
					if (this.menuMode == 1 && highScoreService.isFinished())
					{
						highScoreService.processResult();
						if (!highScoreService.succeeded)
						{
							this.statusText += "FAILED!";
						}
						else if (this.pendingAction != 1)
						{
							scoreCount = 0;
							// playerScores and playerNames are parallel arrays of 10 entries, so
							// copying stops at 10 even if the server list is longer. Entries past
							// scoreCount keep their old values.
							for (int i=0; i<highScoreService.scoreList.names.length; i++)
							{
								playerScores[scoreCount] = Integer.toString(highScoreService.scoreList.scores[i]);
								playerNames[scoreCount++] = highScoreService.scoreList.names[i];
								if (scoreCount == 10)
								{
									break;
								}
							}
							// With an empty list the screen stays on mode 1 and only the statusText
							// text changes.
							if (scoreCount > 0)
							{
								statusText = "You can submit your high scores or get the World TOP 10 scores";
								enterMode((byte) 6);
							}
							else
							{
								statusText = "No high scores";
							}
						}
					}

					// clear the screen for every mode but the main menu
					if (menuMode != 0)
					{
						graphics.setColor(0x000000);
						graphics.fillRect(0,0, screenWidth, screenHeight);
					}

					graphics.setColor(0xffffff);
					switch(this.menuMode)
					{
						case 6:
							drawHighScores();
							break;
						case 0:
							drawMenu();
							break;
						case 4:
							drawAbout();
							break;
						case 8:
							drawNewHighScore();
							break;
						case 9:
							drawEnableMusicPrompt();
							break;
						case 3:
							{
								// The help text is rebuilt from the current bindings every frame,
								// so a key change in options shows here at once. keyToDigitString
								// turns an unassigned 99999 into "0" in this text.
								int titleX = (this.getWidth() - font.measureWidth("HELP")) / 2;
								font.drawString(graphics, "HELP", titleX, 3);

								graphics.setColor(115, 113, 115);
								graphics.drawLine(0, 14, getWidth(), 14);

								String s = "Use your weapons to survive the alien ships invasion. Use joystick or ";
								s += (keyToDigitString(commander.keyLeft)) + ", " + (keyToDigitString(commander.keyRight)) + ", " + (keyToDigitString(commander.keyUp)) + " and " + (keyToDigitString(commander.keyDown)) + " to move your ship. ";
								s += "Use joystick button or " + (keyToDigitString(commander.keyFire)) + " to use the primary weapon, ";
								s += (keyToDigitString(commander.keyAlternate1)) + " or " + (keyToDigitString(commander.keyAlternate2)) + " to use the alternate weapon, ";
								s += (keyToDigitString(commander.keySpecial1)) + " or " + (keyToDigitString(commander.keySpecial2)) + " to use the special weapon when available. Press 0 to exit menus.";

								font.drawWrapped(graphics, s, 5, 22, this.getWidth() - 5);
							}
							break;
						case 2:
							{
								// Labels are right-aligned at valueX and values start 9 px to its
								// right, leaving room for the cursor at valueX + 1.
								int valueX, rowY, titleX = (this.getWidth() - font.measureWidth("OPTIONS")) / 2;
								font.drawString(graphics, "OPTIONS", titleX, 3);

								graphics.setColor(115, 113, 115);
								graphics.drawLine(0, 14, getWidth(), 14);

								// draw keys; 99999 marks an unassigned key
								valueX = (getWidth() / 2) + 10;
								// Rows are 10 px apart from y 24, and the cursor is drawn at 24 +
								// 10 * cursorIndex. Indices 0 to 8 therefore land on AUTO FIRE
								// through SPECIAL FIRE, and the EXIT row at 114 is never selected
								// because selectNext wraps after 8.
								rowY = 24;
								font.drawStringRight(graphics, "AUTO FIRE =", valueX, rowY);
								if (commander.autoFire)
								{
									font.drawString(graphics, "ON", valueX + 9, rowY);
								}
								else
								{
									font.drawString(graphics, "OFF", valueX + 9, rowY);
								}

								rowY = 34;
								font.drawStringRight(graphics, "SOUNDS =", valueX, rowY);
								if (commander.musicOn)
								{
									font.drawString(graphics, "ON", valueX + 9, rowY);
								}
								else
								{
									font.drawString(graphics, "OFF", valueX + 9, rowY);
								}

								rowY = 44;
								font.drawStringRight(graphics, "MOVE LEFT =", valueX, rowY);
								if (commander.keyLeft == 99999)
								{
									font.drawString(graphics, "???", valueX + 9, rowY);
								}
								else
								{
									font.drawString(graphics, keyToDigitString(commander.keyLeft), valueX + 9, rowY);
								}

								rowY = 54;
								font.drawStringRight(graphics, "MOVE RIGHT =", valueX, rowY);
								if (commander.keyRight == 99999)
								{
									font.drawString(graphics, "???", valueX + 9, rowY);
								}
								else
								{
									font.drawString(graphics, keyToDigitString(commander.keyRight), valueX + 9, rowY);
								}

								rowY = 64;
								font.drawStringRight(graphics, "MOVE UP =", valueX, rowY);
								if (commander.keyUp == 99999)
								{
									font.drawString(graphics, "???", valueX + 9, rowY);
								}
								else
								{
									font.drawString(graphics, keyToDigitString(commander.keyUp), valueX + 9, rowY);
								}

								rowY = 74;
								font.drawStringRight(graphics, "MOVE DOWN =", valueX, rowY);
								if (commander.keyDown == 99999)
								{
									font.drawString(graphics, "???", valueX + 9, rowY);
								}
								else
								{
									font.drawString(graphics, keyToDigitString(commander.keyDown), valueX + 9, rowY);
								}

								rowY = 84;
								font.drawStringRight(graphics, "PRIMARY FIRE =", valueX, rowY);
								if (commander.keyFire == 99999)
								{
									font.drawString(graphics, "???", valueX + 9, rowY);
								}
								else
								{
									font.drawString(graphics, keyToDigitString(commander.keyFire), valueX + 9, rowY);
								}

								rowY = 94;
								font.drawStringRight(graphics, "ALTERNATE FIRE =", valueX, rowY);
								// The two alternate keys share one row; each unassigned key shows
								// as "???" on its own.
								String keys = (commander.keyAlternate1 == 99999) ? "???" : keyToDigitString(commander.keyAlternate1);
								keys = keys + " or ";
								keys = (commander.keyAlternate2 == 99999) ? keys + "???": keys + keyToDigitString(commander.keyAlternate2);
								font.drawString(graphics, keys, valueX + 9, rowY);

								rowY = 104;
								font.drawStringRight(graphics, "SPECIAL FIRE =", valueX, rowY);
								keys = (commander.keySpecial1 == 99999) ? "???" : keyToDigitString(commander.keySpecial1);
								keys = keys + " or ";
								keys = (commander.keySpecial2 == 99999) ? keys + "???": keys + keyToDigitString(commander.keySpecial2);
								font.drawString(graphics, keys, valueX + 9, rowY);

								rowY = 114;
								font.drawStringRight(graphics, "EXIT TO MENU =", valueX, rowY);
								font.drawString(graphics, "0", valueX + 9, rowY);

								graphics.drawLine(0, 129, getWidth(), 129);

								font.drawWrapped(graphics, "Use joystick or 2 and 8 to move cursor up or down. Press joystick button or 5 to select new key. Press 0 to exit menus.", 5, 137, this.getWidth() - 5);

								// Every 300 ms blinkCount rises by one; the cursor and the key
								// prompt show on even counts.
								if (300 < System.currentTimeMillis() - this.blinkTime)
								{
									blinkCount++;
									blinkTime = System.currentTimeMillis();
								}

								if (blinkCount % 2 == 0)
								{
									font.drawCursor(graphics, valueX + 1, 24 + (10 * cursorIndex));
								}

								// While a new key is awaited, a rounded box with a blinking prompt
								// covers the middle of the options screen until keyPressed clears
								// the flag.
								if (this.awaitingKey)
								{
									graphics.setColor(21,28,50);
									graphics.fillRoundRect(30, 55, this.getWidth() - 60, 30, 5,5);

									graphics.setColor(60,75,136);
									graphics.drawRoundRect(30, 55, this.getWidth() - 60, 30, 5,5);

									if (blinkCount % 2 == 0)
									{
										int promptX = (this.getWidth() - font.measureWidth("PRESS A KEY")) / 2;
										font.drawString(graphics, "PRESS A KEY", promptX, 65);
									}
								}
							}
							break;
						case 1:
							{
								int footerY, titleX = (this.getWidth() - font.measureWidth("HIGH SCORE")) / 2;
								font.drawString(graphics, "HIGH SCORE", titleX, 3);

								graphics.setColor(115, 113, 115);
								graphics.drawLine(0, 14, getWidth(), 14);
								graphics.drawLine(0, 44, getWidth(), 44);

								String s = "High Score ";
								s += commander.bestScore;

								// Centred from its own measured width, so a longer best score
								// stays centred.
								int scoreX = (this.getWidth() - font.measureWidth(s)) / 2;
								font.drawString(graphics, s, scoreX, 25);

								font.drawString(graphics, "Exit To Main Menu", 20, 60);
								font.drawString(graphics, "Submit High Score", 20, 72);
								font.drawString(graphics, "Get TOP 10 Scores", 20, 84);

								graphics.drawLine(0, 106, getWidth(), 106);

								if (300 < System.currentTimeMillis() - this.blinkTime)
								{
									blinkCount++;
									blinkTime = System.currentTimeMillis();
								}

								if (blinkCount % 2 == 0)
								{
									// The cursor y matches the three entries at 60, 72 and 84, so
									// cursorIndex must stay in the range 0 to 2.
									font.drawCursor(graphics, 10, 60 + (12 * cursorIndex));
								}

								if (this.statusText != null && this.statusText.length() > 0)
								{
									font.drawWrapped(graphics, statusText, 5, 116, this.getWidth() - 5);
								}

								// The footer sits in the bottom 15 px, measured from getHeight
								// rather than the adjusted screenHeight.
								footerY = getHeight() - 15;

								graphics.setColor(115, 113, 115);
								graphics.drawLine(0, footerY, getWidth(), footerY);

								titleX = (getWidth() - font.measureWidth("www.studio.example")) / 2;
								footerY = footerY + 5;
								font.drawString(graphics, "www.studio.example", titleX, footerY);
							}
							break;
						case 7:
							{
								// Mode 7 asks whether to submit; activateSelection submits for
								// cursor 0 and returns to the menu for cursor 1.
								int buttonX, titleX = (this.getWidth() - font.measureWidth("NEW HIGHSCORE")) / 2;
								font.drawString(graphics, "NEW HIGHSCORE", titleX, 3);

								graphics.setColor(115, 113, 115);
								graphics.drawLine(0, 14, getWidth(), 14);

								font.drawWrapped(graphics, "You have a new high score! Do you want to submit your high score to the online Hall of Fame, so you can compete against other Space Falcon Commander players around the world?", 5, 23, this.getWidth() - 5);

								buttonX = (getWidth() / 2) - 20;
								font.drawString(graphics, "Yes", buttonX, 130);
								font.drawString(graphics, "No", buttonX, 142);

								if (300 < System.currentTimeMillis() - this.blinkTime)
								{
									blinkCount++;
									blinkTime = System.currentTimeMillis();
								}

								if (blinkCount % 2 == 0)
								{
									// The cursor sits 10 px left of "Yes" and "No", whose rows are
									// at 130 and 142, so cursorIndex is 0 or 1.
									font.drawCursor(graphics, buttonX - 10, 130 + (12 * cursorIndex));
								}
							}
							break;
					}

					// One flush per frame after all drawing for the mode, so partial screens are
					// never shown.
					flushGraphics();
				}
				else if (gameState == 6)
				{
					paintDemoScreen();
				}
				else if (gameState != 5)
				{
					// update and paint stuff
					updateGame();
					updateEnvironment();
					paintGame();
				}
				else
				{
					paintBonusScreen();
				}

				// calculate and check current fps
				long now = System.currentTimeMillis();
				// frameCount counts frames within the current one-second window.
				if (now - lastFpsTime > 1000)
				{
					lastFpsTime = System.currentTimeMillis();
					frameCount = 0;
				}
				else
				{
					frameCount++;
				}

				// The target frame is 1000 / 30 = 33 ms by integer division. A frame that took 20
				// ms waits 13 ms, and a frame that took 40 ms still waits 5 ms.
				int FPS = 30;

				// delay calculation
				long frameTime = System.currentTimeMillis() - frameStart;
				try
				{
					synchronized(this)
					{
						if (frameTime < 1000 / FPS)
						{
							wait((1000 / FPS) - frameTime);
						}
						else
						{	
							wait(5);
						}
					}
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}


   /**
    * Advances the game clock by the capped delta and scrolls the stars. It then updates markers,
    * power-ups, player shots, enemy shots and actors, returning to its pool any entity whose
    * update reports false. Next come the player, the shield timer and respawn cooldown, then the
    * collision passes, and finally the check that arms a blast mode.
    */
   private void updateGame() {
      // Zero means the clock has no reference, after reset, showNotify or restoreState. This frame
      // only records the time.
      if (this.lastFrameTime == 0L) {
         this.lastFrameTime = System.currentTimeMillis();
      } else {
         // Frame delta is capped at 200 ms
         int delta;
         // For example, a 450 ms stall becomes a 200 ms step, so nothing jumps more than 200 ms of
         // movement in one frame.
         if ((delta = (int)(System.currentTimeMillis() - this.lastFrameTime)) > 200) {
            delta = 200;
         }

         this.lastFrameTime = System.currentTimeMillis();
         // All game timers read currentTime, so capping the delta here also caps how far any timer
         // advances per frame.
         this.currentTime += delta;
         this.starScroll += MathUtil.multiply(this.starSpeed, delta);
         // starScroll is a fixed-point offset advanced by starSpeed per ms of delta. Once its
         // integer part passes 512 + screenHeight, it is pulled back by 512. For example, with
         // screenHeight 320, an integer part of 833 becomes 321. The fraction is discarded at the
         // wrap.
         if (MathUtil.toInt(this.starScroll) > 512 + this.screenHeight) {
            this.starScroll = MathUtil.toFixed(MathUtil.toInt(this.starScroll) - 512);
         }

         // Markers are updated first; a marker whose update returns false goes back to its pool.
         for(int list = 0; list < 2; ++list) {
            Entity entity = null;
            switch (list) {
               case 0:
                  entity = this.markerPool0.getHead();
                  break;
               case 1:
                  entity = this.markerPool1.getHead();
            }

            while(entity != null) {
               // update(delta) returning false means the entity has finished. The next pointer is
               // saved before release, because release unlinks the entity.
               if (entity.update(delta)) {
                  entity = entity.getNext();
               } else {
                  Entity following = entity.getNext();
                  Bullet item = (Bullet)entity;
                  // Marker type selects its list. Type 0 belongs to markerPool0 and type 1 to
                  // markerPool1. Any other type is not removed from a list here.
                  switch (item.getKind()) {
                     case 0:
                        this.markerPool0.addLast(item);
                        break;
                     case 1:
                        this.markerPool1.addLast(item);
                  }

                  // fromBurst is cleared on every retired marker, whichever list it came from.
                  item.fromBurst = false;
                  entity = following;
               }
            }
         }

         // The same ten power-up lists, in the same order, appear in the collision pass,
         // paintGame, reset and the borrow and release switches; a new pool needs an entry in
         // each.
         for(int list = 0; list < 10; ++list) {
            Entity entity = null;
            switch (list) {
               case 0:
                  entity = this.powerUpPool1.getHead();
                  break;
               case 1:
                  entity = this.powerUpPool2.getHead();
                  break;
               case 2:
                  entity = this.powerUpPool3.getHead();
                  break;
               case 3:
                  entity = this.powerUpPool4.getHead();
                  break;
               case 4:
                  entity = this.powerUpPool5.getHead();
                  break;
               case 5:
                  entity = this.powerUpPool6.getHead();
                  break;
               case 6:
                  entity = this.powerUpPool7.getHead();
                  break;
               case 7:
                  entity = this.powerUpPool8.getHead();
                  break;
               case 8:
                  entity = this.powerUpPool9.getHead();
                  break;
               case 9:
                  entity = this.powerUpPool11.getHead();
            }

            while(entity != null) {
               if (entity.update(delta)) {
                  entity = entity.getNext();
               } else {
                  Entity following = entity.getNext();
                  this.releaseEffect((Effect)entity);
                  entity = following;
               }
            }
         }

         // Player shots (pools 0 to 3) move before enemy shots, which move before actors; shots
         // finished here go back through releaseShot.
         for(int list = 0; list < 4; ++list) {
            Entity entity = null;
            switch (list) {
               case 0:
                  entity = this.shotPool0.getHead();
                  break;
               case 1:
                  entity = this.shotPool1.getHead();
                  break;
               case 2:
                  entity = this.shotPool2.getHead();
                  break;
               case 3:
                  entity = this.shotPool3.getHead();
            }

            while(entity != null) {
               if (entity.update(delta)) {
                  entity = entity.getNext();
               } else {
                  Entity following = entity.getNext();
                  this.releaseShot((Bullet2)entity);
                  entity = following;
               }
            }
         }

         for(int list = 0; list < 10; ++list) {
            Entity entity = null;
            switch (list) {
               case 0:
                  entity = this.shotPool4.getHead();
                  break;
               case 1:
                  entity = this.shotPool5.getHead();
                  break;
               case 2:
                  entity = this.shotPool6.getHead();
                  break;
               case 3:
                  entity = this.shotPool7.getHead();
                  break;
               case 4:
                  entity = this.shotPool8.getHead();
                  break;
               case 5:
                  entity = this.shotPool9.getHead();
                  break;
               case 6:
                  entity = this.shotPool10.getHead();
                  break;
               case 7:
                  entity = this.shotPool11.getHead();
                  break;
               case 8:
                  entity = this.shotPool12.getHead();
                  break;
               case 9:
                  entity = this.shotPool13.getHead();
            }

            while(entity != null) {
               if (entity.update(delta)) {
                  entity = entity.getNext();
               } else {
                  Entity following = entity.getNext();
                  this.releaseShot((Bullet2)entity);
                  entity = following;
               }
            }
         }

         // Sixteen actor lists: pools 0 to 14 and then the shared boss pool.
         for(int list = 0; list < 16; ++list) {
            Entity entity = null;
            switch (list) {
               case 0:
                  entity = this.actorPool0.getHead();
                  break;
               case 1:
                  entity = this.actorPool1.getHead();
                  break;
               case 2:
                  entity = this.actorPool2.getHead();
                  break;
               case 3:
                  entity = this.actorPool3.getHead();
                  break;
               case 4:
                  entity = this.actorPool4.getHead();
                  break;
               case 5:
                  entity = this.actorPool5.getHead();
                  break;
               case 6:
                  entity = this.actorPool6.getHead();
                  break;
               case 7:
                  entity = this.actorPool7.getHead();
                  break;
               case 8:
                  entity = this.actorPool8.getHead();
                  break;
               case 9:
                  entity = this.actorPool9.getHead();
                  break;
               case 10:
                  entity = this.actorPool10.getHead();
                  break;
               case 11:
                  entity = this.actorPool11.getHead();
                  break;
               case 12:
                  entity = this.actorPool12.getHead();
                  break;
               case 13:
                  entity = this.actorPool13.getHead();
                  break;
               case 14:
                  entity = this.actorPool14.getHead();
                  break;
               case 15:
                  entity = this.bossPool.getHead();
            }

            while(entity != null) {
               if (entity.update(delta)) {
                  entity = entity.getNext();
               } else {
                  Entity following = entity.getNext();
                  this.releaseActor((Actor)entity);
                  entity = following;
               }
            }
         }

         // The cooldown lasts 2000 ms after loseLife. When lives reach 0 it never ends, because
         // finishRound has already run.
         if (this.inCooldown) {
            if (this.lives > 0 && this.currentTime - this.cooldownStart > 2000L) {
               this.inCooldown = false;
               // shieldStartTime is the start of the shield timer measured below. Restarting it here
               // makes the time spent in cooldown not count against the shield.
               this.shieldStartTime = this.currentTime;
            }
         } else {
            // The player moves only outside cooldown, and the shield timer is checked right after
            // the move.
            this.player.update(delta);
            if (this.hasShield) {
               this.shieldSprite.reset();
               // Warning window in the last 3000 ms of the shield. The shield length is
               // shieldLength and the elapsed time is currentTime - shieldStartTime. For example,
               // with shieldLength 10000, shieldWarning is 23 from 7000 ms to 10000 ms and the shield
               // drops after 10000. A length of exactly 3000 gets no warning phase.
               if (this.shieldLength != 3000L && this.shieldLength - 3000L < this.currentTime - this.shieldStartTime) {
                  // shieldWarningStep and shieldWarningStepTime are reset only on entering state 23, not on
                  // every frame inside it.
                  if (this.shieldWarning == 0) {
                     this.shieldWarningStep = 0;
                     this.shieldWarningStepTime = this.currentTime;
                  }

                  this.shieldWarning = 23;
               } else {
                  this.shieldWarning = 0;
               }

               // For example, the 3000 ms shield given on respawn has no warning phase and drops
               // 3000 ms after the cooldown ends.
               if (this.shieldLength < this.currentTime - this.shieldStartTime) {
                  this.hasShield = false;
               }
            } else {
               this.shieldWarning = 0;
            }
         }

         // A labelled block, so loseLife can abandon every remaining collision test for this frame
         // with one break.
         collisions:
         {
            if (!this.inCooldown) {
               // 9999 marks that no kind-1 shot has been used up on an enemy this frame.
               int burstX = 9999;
               int burstY = 9999;

               // Power-ups picked up by the player
               for(int list = 0; list < 10; ++list) {
                  Entity entity = null;
                  switch (list) {
                     case 0:
                        entity = this.powerUpPool1.getHead();
                        break;
                     case 1:
                        entity = this.powerUpPool2.getHead();
                        break;
                     case 2:
                        entity = this.powerUpPool3.getHead();
                        break;
                     case 3:
                        entity = this.powerUpPool4.getHead();
                        break;
                     case 4:
                        entity = this.powerUpPool5.getHead();
                        break;
                     case 5:
                        entity = this.powerUpPool6.getHead();
                        break;
                     case 6:
                        entity = this.powerUpPool7.getHead();
                        break;
                     case 7:
                        entity = this.powerUpPool8.getHead();
                        break;
                     case 8:
                        entity = this.powerUpPool9.getHead();
                        break;
                     case 9:
                        entity = this.powerUpPool11.getHead();
                  }

                  while(entity != null) {
                     boolean removed = false;
                     // updateBounds refreshes the hit box read by GameUtil.overlaps. Each pass
                     // calls it before testing, because entities moved earlier this frame.
                     entity.updateBounds();
                     if (GameUtil.overlaps(this.player.screenX, this.player.screenY, this.player.hitWidth, this.player.hitHeight, entity.screenX, entity.screenY, entity.hitWidth, entity.hitHeight)) {
                        Entity following = entity.getNext();
                        removed = true;
                        // A kind-1 pickup rolls a range that widens with the stage. For example,
                        // on stage 12 the roll is 1 to 5, which gives kind 2, 4, 7, 8 or 5.
                        if (entity.getKind() == 1) {
                           // Random power-up; later stages unlock more kinds
                           int roll;
                           if (this.stage < 10) {
                              roll = ArrayUtil.random(1, 4);
                           } else if (this.stage < 16) {
                              roll = ArrayUtil.random(1, 5);
                           } else if (this.stage < 20) {
                              roll = ArrayUtil.random(1, 6);
                           } else if (this.stage < 26) {
                              roll = ArrayUtil.random(1, 7);
                           } else if (this.stage < 30) {
                              roll = ArrayUtil.random(1, 8);
                           } else {
                              roll = ArrayUtil.random(1, 9);
                           }

                           if (roll == 1) {
                              this.applyPowerUp(2);
                           } else if (roll == 2) {
                              this.applyPowerUp(4);
                           } else if (roll == 3) {
                              this.applyPowerUp(7);
                           } else if (roll == 4) {
                              this.applyPowerUp(8);
                           } else if (roll == 5) {
                              this.applyPowerUp(5);
                           } else if (roll == 6) {
                              this.applyPowerUp(9);
                           } else if (roll == 7) {
                              this.applyPowerUp(3);
                           } else if (roll == 8) {
                              this.applyPowerUp(6);
                           } else if (roll == 9) {
                              this.applyPowerUp(11);
                           }
                        } else {
                           // Every other pickup applies its own kind directly.
                           this.applyPowerUp(entity.getKind());
                        }

                        // The pickup is returned after its effect, and the saved next entity
                        // continues the walk.
                        this.releaseEffect((Effect)entity);
                        entity = following;
                     }

                     if (!removed) {
                        entity = entity.getNext();
                     }
                  }
               }

               // Player shots against enemies and enemy shots
               for(int shotList = 0; shotList < 4; ++shotList) {
                  Bullet2 shot = null;
                  switch (shotList) {
                     case 0:
                        shot = (Bullet2)this.shotPool0.getHead();
                        break;
                     case 1:
                        shot = (Bullet2)this.shotPool1.getHead();
                        break;
                     case 2:
                        shot = (Bullet2)this.shotPool2.getHead();
                        break;
                     case 3:
                        shot = (Bullet2)this.shotPool3.getHead();
                  }

                  while(shot != null) {
                     boolean removed = false;
                     shot.updateBounds();

                     for(int enemyList = 0; enemyList < 16; ++enemyList) {
                        Entity entity = null;
                        switch (enemyList) {
                           case 0:
                              entity = this.actorPool0.getHead();
                              break;
                           case 1:
                              entity = this.actorPool1.getHead();
                              break;
                           case 2:
                              entity = this.actorPool2.getHead();
                              break;
                           case 3:
                              entity = this.actorPool3.getHead();
                              break;
                           case 4:
                              entity = this.actorPool4.getHead();
                              break;
                           case 5:
                              entity = this.actorPool5.getHead();
                              break;
                           case 6:
                              entity = this.actorPool6.getHead();
                              break;
                           case 7:
                              entity = this.actorPool7.getHead();
                              break;
                           case 8:
                              entity = this.actorPool8.getHead();
                              break;
                           case 9:
                              entity = this.actorPool9.getHead();
                              break;
                           case 10:
                              entity = this.actorPool10.getHead();
                              break;
                           case 11:
                              entity = this.actorPool11.getHead();
                              break;
                           case 12:
                              entity = this.actorPool12.getHead();
                              break;
                           case 13:
                              entity = this.actorPool13.getHead();
                              break;
                           case 14:
                              entity = this.actorPool14.getHead();
                              break;
                           case 15:
                              entity = this.bossPool.getHead();
                        }

                        // The next enemy is read before this one can be released, which unlinks it.
                        for(Entity nextEnemy; entity != null; entity = nextEnemy) {
                           nextEnemy = entity.getNext();
                           entity.updateBounds();
                           if (GameUtil.overlaps(shot.screenX, shot.screenY, shot.hitWidth, shot.hitHeight, entity.screenX, entity.screenY, entity.hitWidth, entity.hitHeight)) {
                              // absorbHit returning false means the hit killed the enemy: the
                              // enemy's points are added, an explosion is placed at its centre,
                              // and it is destroyed and released. A true result only places a
                              // spark at the shot.
                              if (!((Actor)entity).absorbHit(shot.getSide(), shot)) {
                                 this.score += ((Actor)entity).points;
                                 // Kind-1 shots score kills but do not build up the blast bar.
                                 if (shot.getKind() != 1) {
                                    ++this.hitCount;
                                 }

                                 this.placeMarker((byte)0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                                 ((Actor)entity).destroy();
                                 this.releaseActor((Actor)entity);
                              } else {
                                 this.placeMarker((byte)1, shot.getX() + shot.getWidth() / 2, shot.getY() + shot.getHeight() / 2);
                              }

                              // A type 3 shot passes through enemies in actorPool0..actorPool11
                              // and keeps flying. It is used up only when it touches
                              // actorPool12..14 or bossPool. Every other shot type is used up
                              // on its first contact, whether or not the enemy died.
                              if (shot.getKind() != 3 || enemyList == 12 || enemyList == 13 || enemyList == 14 || enemyList == 15) {
                                 // A type 1 shot not fired by a burst (fromBurst) records where it was used
                                 // up. If several are used up in one frame, the last one wins. It
                                 // spawns a burst only if burstOnImpact is set, checked at the
                                 // end.
                                 if (shot.getKind() == 1 && !shot.fromBurst) {
                                    burstX = shot.getX() + shot.getWidth() / 2;
                                    burstY = shot.getY() + shot.getHeight() / 2;
                                 }

                                 // The next shot is read before release, and breaking here ends
                                 // this shot's enemy tests.
                                 Bullet2 following = (Bullet2)shot.getNext();
                                 removed = true;
                                 this.releaseShot(shot);
                                 shot = following;
                                 break;
                              }
                           }
                        }

                        if (removed) {
                           break;
                        }
                     }

                     if (!removed) {
                        // shotPool7 is left out of this list, so shots in it cannot be shot down
                        // by player shots or the beam. They still hit the player further below.
                        for(int enemyShotList = 0; enemyShotList < 9; ++enemyShotList) {
                           Bullet2 other = null;
                           switch (enemyShotList) {
                              case 0:
                                 other = (Bullet2)this.shotPool4.getHead();
                                 break;
                              case 1:
                                 other = (Bullet2)this.shotPool5.getHead();
                                 break;
                              case 2:
                                 other = (Bullet2)this.shotPool6.getHead();
                                 break;
                              case 3:
                                 other = (Bullet2)this.shotPool8.getHead();
                                 break;
                              case 4:
                                 other = (Bullet2)this.shotPool9.getHead();
                                 break;
                              case 5:
                                 other = (Bullet2)this.shotPool10.getHead();
                                 break;
                              case 6:
                                 other = (Bullet2)this.shotPool11.getHead();
                                 break;
                              case 7:
                                 other = (Bullet2)this.shotPool12.getHead();
                                 break;
                              case 8:
                                 other = (Bullet2)this.shotPool13.getHead();
                           }

                           for(; other != null; other = (Bullet2)other.getNext()) {
                              other.updateBounds();
                              if (GameUtil.overlaps(shot.screenX, shot.screenY, shot.hitWidth, shot.hitHeight, other.screenX, other.screenY, other.hitWidth, other.hitHeight)) {
                                 // canHit returning false means that bullet is destroyed by the
                                 // other's side. Both may be destroyed together, but only one
                                 // spark is placed: at this shot if it is destroyed, otherwise at
                                 // the other.
                                 boolean shotDestroyed = !shot.canHit(other.getSide());
                                 boolean otherDestroyed = !other.canHit(shot.getSide());
                                 if (shotDestroyed) {
                                    this.placeMarker((byte)1, shot.getX() + shot.getWidth() / 2, shot.getY() + shot.getHeight() / 2);
                                 } else if (otherDestroyed) {
                                    this.placeMarker((byte)1, other.getX() + other.getWidth() / 2, other.getY() + other.getHeight() / 2);
                                 }

                                 if (shotDestroyed) {
                                    removed = true;
                                    Bullet2 following = (Bullet2)shot.getNext();
                                    this.releaseShot(shot);
                                    shot = following;
                                 }

                                 if (otherDestroyed) {
                                    removed = true;
                                    // Shooting down an enemy shot earns that shot's points.
                                    this.score += other.points;
                                    this.releaseShot(other);
                                 }

                                 // When only the other shot is destroyed, this shot stays current,
                                 // because the advance below is skipped. The while loop then tests
                                 // it again from the first enemy list; each repeat removes an
                                 // entity, so the loop ends.
                                 if (removed) {
                                    break;
                                 }
                              }
                           }

                           if (removed) {
                              break;
                           }
                        }

                        if (!removed) {
                           shot = (Bullet2)shot.getNext();
                        }
                     }
                  }
               }

               // Player's beam weapon
               if (this.player.firing) {
                  // The beam box is 2 px wide and 100 px tall, 13 px in from the player's left
                  // edge, spanning 135 to 35 px above the player's top.
                  int beamX = this.player.getX() + 15 - 2;
                  int beamY = this.player.getY() - 135;
                  // Damage scales with the frame delta, so the beam's damage per second of game
                  // time does not depend on the frame rate.
                  int damage = MathUtil.multiply(MathUtil.toFixed(15), delta);

                  for(int list = 0; list < 16; ++list) {
                     Entity entity = null;
                     switch (list) {
                        case 0:
                           entity = this.actorPool0.getHead();
                           break;
                        case 1:
                           entity = this.actorPool1.getHead();
                           break;
                        case 2:
                           entity = this.actorPool2.getHead();
                           break;
                        case 3:
                           entity = this.actorPool3.getHead();
                           break;
                        case 4:
                           entity = this.actorPool4.getHead();
                           break;
                        case 5:
                           entity = this.actorPool5.getHead();
                           break;
                        case 6:
                           entity = this.actorPool6.getHead();
                           break;
                        case 7:
                           entity = this.actorPool7.getHead();
                           break;
                        case 8:
                           entity = this.actorPool8.getHead();
                           break;
                        case 9:
                           entity = this.actorPool9.getHead();
                           break;
                        case 10:
                           entity = this.actorPool10.getHead();
                           break;
                        case 11:
                           entity = this.actorPool11.getHead();
                           break;
                        case 12:
                           entity = this.actorPool12.getHead();
                           break;
                        case 13:
                           entity = this.actorPool13.getHead();
                           break;
                        case 14:
                           entity = this.actorPool14.getHead();
                           break;
                        case 15:
                           entity = this.bossPool.getHead();
                     }

                     while(entity != null) {
                        boolean removed = false;
                        entity.updateBounds();
                        if (GameUtil.overlaps(beamX, beamY, 2, 100, entity.screenX, entity.screenY, entity.hitWidth, entity.hitHeight)) {
                           Actor enemy = (Actor)entity;
                           boolean alive;
                           // Shielded enemies take no beam damage but still get the throttled
                           // spark.
                           if (!enemy.shielded) {
                              enemy.health -= damage;
                              if (enemy.health <= 0) {
                                 alive = false;
                              } else {
                                 alive = true;
                              }
                           } else {
                              alive = true;
                           }

                           if (!alive) {
                              this.score += enemy.points;
                              ++this.hitCount;
                              this.placeMarker((byte)0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                              enemy.destroy();
                              removed = true;
                              Entity following = entity.getNext();
                              this.releaseActor(enemy);
                              entity = following;
                           } else if (700L < this.currentTime - enemy.lastHitTime) {
                              enemy.lastHitTime = this.currentTime;
                              this.placeMarker((byte)1, beamX + 1, entity.getY() + entity.getHeight());
                           }
                        }

                        if (!removed) {
                           entity = entity.getNext();
                        }
                     }
                  }

                  // The beam also burns the nine destructible enemy-shot lists; shotPool7 is again
                  // left out.
                  for(int list = 0; list < 9; ++list) {
                     Bullet2 shot = null;
                     switch (list) {
                        case 0:
                           shot = (Bullet2)this.shotPool4.getHead();
                           break;
                        case 1:
                           shot = (Bullet2)this.shotPool5.getHead();
                           break;
                        case 2:
                           shot = (Bullet2)this.shotPool6.getHead();
                           break;
                        case 3:
                           shot = (Bullet2)this.shotPool8.getHead();
                           break;
                        case 4:
                           shot = (Bullet2)this.shotPool9.getHead();
                           break;
                        case 5:
                           shot = (Bullet2)this.shotPool10.getHead();
                           break;
                        case 6:
                           shot = (Bullet2)this.shotPool11.getHead();
                           break;
                        case 7:
                           shot = (Bullet2)this.shotPool12.getHead();
                           break;
                        case 8:
                           shot = (Bullet2)this.shotPool13.getHead();
                     }

                     while(shot != null) {
                        boolean removed = false;
                        shot.updateBounds();
                        if (GameUtil.overlaps(beamX, beamY, 2, 100, shot.screenX, shot.screenY, shot.hitWidth, shot.hitHeight)) {
                           // Actor shots caught in the beam lose health like enemies. A destroyed
                           // one always scores 10 and never counts toward hitCount.
                           shot.health -= damage;
                           if (shot.health <= 0) {
                              this.placeMarker((byte)1, shot.getX() + shot.getWidth() / 2, shot.getY() + shot.getHeight() / 2);
                              removed = true;
                              this.score += 10;
                              Bullet2 following = (Bullet2)shot.getNext();
                              this.releaseShot(shot);
                              shot = following;
                           } else if (700L < this.currentTime - shot.lastHitTime) {
                              shot.lastHitTime = this.currentTime;
                              this.placeMarker((byte)1, beamX + 1, shot.getY() + shot.getHeight());
                           }
                        }

                        if (!removed) {
                           shot = (Bullet2)shot.getNext();
                        }
                     }
                  }
               }

               // Enemies touching the player
               for(int list = 0; list < 16; ++list) {
                  Entity entity = null;
                  switch (list) {
                     case 0:
                        entity = this.actorPool0.getHead();
                        break;
                     case 1:
                        entity = this.actorPool1.getHead();
                        break;
                     case 2:
                        entity = this.actorPool2.getHead();
                        break;
                     case 3:
                        entity = this.actorPool3.getHead();
                        break;
                     case 4:
                        entity = this.actorPool4.getHead();
                        break;
                     case 5:
                        entity = this.actorPool5.getHead();
                        break;
                     case 6:
                        entity = this.actorPool6.getHead();
                        break;
                     case 7:
                        entity = this.actorPool7.getHead();
                        break;
                     case 8:
                        entity = this.actorPool8.getHead();
                        break;
                     case 9:
                        entity = this.actorPool9.getHead();
                        break;
                     case 10:
                        entity = this.actorPool10.getHead();
                        break;
                     case 11:
                        entity = this.actorPool11.getHead();
                        break;
                     case 12:
                        entity = this.actorPool12.getHead();
                        break;
                     case 13:
                        entity = this.actorPool13.getHead();
                        break;
                     case 14:
                        entity = this.actorPool14.getHead();
                        break;
                     case 15:
                        entity = this.bossPool.getHead();
                  }

                  while(entity != null) {
                     boolean removed = false;
                     entity.updateBounds();
                     // Contact counts only while the enemy's top is above the screen height minus
                     // half its height. For example, a 22 px enemy on a 208 px screen counts only
                     // while its y is below 197.
                     if (GameUtil.overlaps(this.player.screenX, this.player.screenY, this.player.hitWidth, this.player.hitHeight, entity.screenX, entity.screenY, entity.hitWidth, entity.hitHeight) && entity.getY() < this.screenHeight - entity.getHeight() / 2) {
                        Entity following;
                        // Enemies in lists 0..11 are destroyed on contact. Lists 12..15
                        // (actorPool12..14, bossPool) stay alive and are not released. Their
                        // contact is counted again on every frame they keep overlapping the
                        // player.
                        if (list < 12) {
                           following = entity.getNext();
                           removed = true;
                        } else {
                           following = null;
                        }

                        // Without shield or secondary weapon the explosion goes on the player.
                        // Otherwise only a small enemy, from lists 0 to 11, gets an explosion on
                        // itself.
                        if (!this.hasShield && this.secondaryWeapon == -1) {
                           this.placeMarker((byte)0, this.player.getX() + this.player.getWidth() / 2, this.player.getY() + this.player.getHeight() / 2);
                        } else if (list < 12) {
                           this.placeMarker((byte)0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                        }

                        if (list < 12) {
                           ((Actor)entity).destroy();
                           this.releaseActor((Actor)entity);
                           entity = following;
                        }

                        // An unshielded hit first uses up a secondaryWeapon layer, and only at -1
                        // costs a life. loseLife ends all further collision tests for this frame.
                        if (!this.hasShield) {
                           if (this.secondaryWeapon == -1) {
                              this.loseLife();
                              break collisions;
                           }

                           if (this.secondaryWeapon == 0) {
                              this.secondaryWeapon = (byte)ArrayUtil.random(1, 2);
                           } else {
                              this.secondaryWeapon = -1;
                           }
                        } else if (list < 12) {
                           // With the shield up, ramming a small enemy scores 100 points, while
                           // the large ones give nothing.
                           this.score += 100;
                        }
                     }

                     if (!removed) {
                        entity = entity.getNext();
                     }
                  }
               }

               // Actor shots hitting the player
               for(int list = 0; list < 10; ++list) {
                  Entity entity = null;
                  switch (list) {
                     case 0:
                        entity = this.shotPool4.getHead();
                        break;
                     case 1:
                        entity = this.shotPool5.getHead();
                        break;
                     case 2:
                        entity = this.shotPool6.getHead();
                        break;
                     case 3:
                        entity = this.shotPool7.getHead();
                        break;
                     case 4:
                        entity = this.shotPool8.getHead();
                        break;
                     case 5:
                        entity = this.shotPool9.getHead();
                        break;
                     case 6:
                        entity = this.shotPool10.getHead();
                        break;
                     case 7:
                        entity = this.shotPool11.getHead();
                        break;
                     case 8:
                        entity = this.shotPool12.getHead();
                        break;
                     case 9:
                        entity = this.shotPool13.getHead();
                  }

                  while(entity != null) {
                     boolean removed = false;
                     entity.updateBounds();
                     // Actor shots use the same bottom-edge rule as enemy contact.
                     if (GameUtil.overlaps(this.player.screenX, this.player.screenY, this.player.hitWidth, this.player.hitHeight, entity.screenX, entity.screenY, entity.hitWidth, entity.hitHeight) && entity.getY() < this.screenHeight - entity.getHeight() / 2) {
                        Entity following = entity.getNext();
                        removed = true;
                        // A shot that reaches the player is always released; the shield only
                        // decides between an explosion on the player and a spark on the shot.
                        if (!this.hasShield) {
                           this.placeMarker((byte)0, this.player.getX() + this.player.getWidth() / 2, this.player.getY() + this.player.getHeight() / 2);
                        } else {
                           this.placeMarker((byte)1, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                        }

                        this.releaseShot((Bullet2)entity);
                        entity = following;
                        if (!this.hasShield) {
                           if (this.secondaryWeapon == -1) {
                              this.loseLife();
                              break collisions;
                           }

                           if (this.secondaryWeapon == 0) {
                              this.secondaryWeapon = (byte)ArrayUtil.random(1, 2);
                           } else {
                              this.secondaryWeapon = -1;
                           }
                        } else {
                           // Each shot blocked by the shield scores 50 points.
                           this.score += 50;
                        }
                     }

                     if (!removed) {
                        entity = entity.getNext();
                     }
                  }
               }

               // A burst needs both a recorded point and burstOnImpact set this frame.
               if (burstX != 9999 && this.burstOnImpact) {
                  this.spawnBurst(burstX, burstY, false);
               }
            }
         }

         // Ten hits arm a random blast mode from 1 to 3 and start its name blinking. hitCount is
         // not cleared until processPending consumes the mode.
         if (this.blastMode == 0 && this.hitCount >= 10) {
            this.blastStartTime = this.currentTime;
            this.blastMode = (byte)ArrayUtil.random(1, 3);
         }

      }
   }


    /**
     * Draws one frame of play in layer order: background, power-ups, enemies, shield and player,
     * markers, enemy shots, player shots, then the HUD, messages and titles on top. Later draws
     * cover earlier ones, so moving a loop changes what hides what.
     */
    private void paintGame() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The background's source row counts down from 512 as the starScroll grows, which scrolls
        // the image.
        ArrayUtil.drawBackground(graphics, stars, 0, 512 - MathUtil.toInt(starScroll), screenWidth, screenHeight);
        // Draw each entity list by walking its linked nodes
        for (Entity node = powerUpPool1.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = powerUpPool2.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = powerUpPool3.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = powerUpPool4.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = powerUpPool5.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = powerUpPool6.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = powerUpPool7.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = powerUpPool8.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = powerUpPool9.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = powerUpPool11.getHead(); node != null; node = node.getNext()) node.draw(graphics);

        for (Entity node = actorPool0.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool1.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool2.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool3.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool4.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool5.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool6.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool7.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool8.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool9.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool10.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool11.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool12.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool13.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool14.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = bossPool.getHead(); node != null; node = node.getNext()) node.draw(graphics);

        // Draw player and its shield
        if (!inCooldown) {
            if (hasShield) {
                // The shield is 48 px square, so for a 32x24 ship it is offset 8 px left and 12 px
                // up to centre it.
                int drawX = player.getX() - (48 - player.getWidth()) / 2;
                int drawY = player.getY() - (48 - player.getHeight()) / 2;
                // The shield shifts 4 px only when exactly one of rightPressed and leftPressed is set.
                // With both set or both clear it stays centred.
                if (rightPressed && !leftPressed) {
                    drawX += 4;
                } else if (leftPressed && !rightPressed) {
                    drawX -= 4;
                }
                shieldSprite.paint(graphics, drawX, drawY);
            }
            player.draw(graphics);
        }

        for (Entity node = markerPool0.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = markerPool1.getHead(); node != null; node = node.getNext()) node.draw(graphics);

        for (Entity node = shotPool4.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool5.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool6.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool7.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool8.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool9.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool10.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool11.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool12.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool13.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool0.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool1.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool2.getHead(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = shotPool3.getHead(); node != null; node = node.getNext()) node.draw(graphics);

        // Draw info bar at top
        int barX = 0;
        // do-while paints at least one tile; a 176 px screen takes twelve tiles, at x 0 to 165.
        do {
            infoBarTile.paint(graphics, barX, 0);
            barX += 15;
        } while (barX < screenWidth);

        // Draw life icons
        int lifeX = 1;
        // Frame 0 must be reset each paint, because the alternate weapon icon below leaves hudIcons on
        // another frame. An alternateWeapon above 3 therefore keeps frame 0 as well.
        hudIcons.setFrame(0);
        // Life icons are 13 px apart from x 1, so the five-life cap ends at x 53, clear of the
        // weapon icon at x 79.
        for (int i = 0; i < lives; i++) {
            hudIcons.paint(graphics, lifeX, 0);
            lifeX += 13;
        }

        int scoreX = screenWidth - 2;
        // In state 4, score already holds the end-of-run bonuses, so the HUD keeps showing the
        // pre-bonus value.
        if (gameState == G_FINISHED) {
            font.drawInt(graphics, displayScore, scoreX, 3);
        } else {
            font.drawInt(graphics, score, scoreX, 3);
        }

        // Draw the icon chosen by alternateWeapon and its charges
        if (alternateWeapon != 0) {
            switch (alternateWeapon) {
                case 1:
                    hudIcons.setFrame(1);
                    break;
                case 2:
                    hudIcons.setFrame(2);
                    break;
                case 3:
                    hudIcons.setFrame(3);
                    break;
                default:
                    break;
            }
            hudIcons.paint(graphics, 79, 0);
            font.drawString(graphics, Integer.toString(alternateCharges), 95, 3);
        }

        // Draw boss health bar on boss levels, otherwise the hit counter bar
        if (stage == -1 || stage == -3 || stage == -5 || stage == -7) {
            // Boss health bar
            Actor boss = (Actor) bossPool.getHead();
            if (boss != null) {
                barFrame.paint(graphics, 0, 15);
                barSegment.setFrame(1);
                int healthBars = MathUtil.toInt(MathUtil.divide(
                        MathUtil.multiplyLong(boss.health, MathUtil.toFixed(10)), boss.maxHealth)) + 1;
                if (healthBars > 10) {
                    healthBars = 10;
                }
                for (int j = 0; j < healthBars; j++) {
                    barSegment.paint(graphics, 2 + j * 5, 16);
                }
            }
        } else if (blastMode == 0) {
            barFrame.paint(graphics, 0, 15);
            barSegment.setFrame(0);
            for (int j = 0; j < hitCount; j++) {
                barSegment.paint(graphics, 2 + j * 5, 16);
            }
        }

        // Draw the current message, flashing unless it is type 1
        if (messageType != 0 && messageType != 1) {
            // The message state is advanced here in the paint path, so flash timing depends on how
            // often paintGame runs. The step advances once per flashInterval ms.
            if (flashInterval < currentTime - messageStepTime) {
                messageStep++;
                messageStepTime = currentTime;
            }
            if (messageStep > 6) {
                messageType = 0;
            } else if (messageStep % 2 == 0) {
                int msgX = (screenWidth - font.measureWidth(messageText)) / 2;
                int msgY = screenHeight / 2;
                font.drawString(graphics, messageText, msgX, msgY);
            }
        } else if (messageType == 1) {
            int msgX = (screenWidth - font.measureWidth(messageText)) / 2;
            int msgY = screenHeight / 2;
            font.drawString(graphics, messageText, msgX, msgY);
        }

        // Draw blast mode name
        if (blastMode != 0) {
            // The shift binds tighter than the comparison, so this reads (flashInterval * 2) <
            // elapsed. With 300 the name shows for the first 300 ms of each 600 ms cycle. Past 600
            // ms the cycle restarts and nothing is drawn that frame.
            if (flashInterval << 1 < currentTime - blastStartTime) {
                blastStartTime = currentTime;
            } else if (flashInterval >= currentTime - blastStartTime) {
                String blastName = null;
                switch (blastMode) {
                    case 1:
                        blastName = "RADIAL BLAST";
                        break;
                    case 2:
                        blastName = "HORIZONTAL BLAST";
                        break;
                    case 3:
                        blastName = "VERTICAL BLAST";
                        break;
                    default:
                        break;
                }
                font.drawString(graphics, blastName, 2, 17);
            }
        }

        // Draw low shield warning
        if (shieldWarning != 0 && messageType != 1) {
            if (warningInterval < currentTime - shieldWarningStepTime) {
                shieldWarningStep++;
                shieldWarningStepTime = currentTime;
            }
            if (shieldWarningStep > 6) {
                shieldWarning = 0;
            } else if (shieldWarningStep % 2 == 0) {
                int msgX = (screenWidth - font.measureWidth("SHIELD LEVEL LOW!")) / 2;
                int msgY = screenHeight / 2 + 30;
                font.drawString(graphics, "SHIELD LEVEL LOW!", msgX, msgY);
            }
        }

        // Draw level/boss level transition text
        if (currentTime - levelTextStart < 3000) {
            String levelText;
            if (stage == -2) {
                levelText = "BONUS LEVEL 1";
            } else if (stage == -4) {
                levelText = "BONUS LEVEL 2";
            } else if (stage == -6) {
                levelText = "BONUS LEVEL 3";
            } else if (stage == -8) {
                levelText = "BONUS LEVEL 4";
            } else if (stage == -1) {
                levelText = "BOSS LEVEL 1";
            } else if (stage == -3) {
                levelText = "BOSS LEVEL 2";
            } else if (stage == -5) {
                levelText = "BOSS LEVEL 3";
            } else if (stage == -7) {
                levelText = "BOSS LEVEL 4";
            } else if (stage == -99) {
                levelText = "WELL DONE COMMANDER!";
            } else {
                levelText = "LEVEL " + stage;
            }
            // Stage -999 shows no title.
            if (stage != -999) {
                int msgX = (screenWidth - font.measureWidth(levelText)) / 2;
                int msgY = screenHeight / 2 + 10;
                font.drawString(graphics, levelText, msgX, msgY);
            }
        }

        // Draw achievement message
        if (achievementLevel != 0 && currentTime - achievementStartTime < 3000) {
            String title = "";
            String reward = "";
            switch (achievementLevel) {
                case 1:
                    title = "INSUFFICIENT ACHIEVEMENT";
                    if (lives > 0) {
                        reward = "TRY AGAIN";
                    } else {
                        reward = "SORRY";
                    }
                    break;
                case 2:
                    title = "GOOD ACHIEVEMENT";
                    reward = "+1000 POINTS";
                    break;
                case 3:
                    title = "RESPECTABLE ACHIEVEMENT";
                    reward = "+2000 POINTS";
                    break;
                case 4:
                    title = "EXCELLENT ACHIEVEMENT";
                    reward = "+3000 POINTS";
                    break;
                case 5:
                    title = "PERFECT ACHIEVEMENT";
                    reward = "+4000 POINTS";
                    break;
                case 6:
                    title = "COMMANDER'S ACHIEVEMENT";
                    reward = "+5000 POINTS";
                    break;
                case 7:
                    title = "SPACEKNIGHT'S ACHIEVEMENT";
                    reward = "+10000 POINTS";
                    break;
                case 8:
                    title = "SPACELORD'S ACHIEVEMENT";
                    reward = "+25000 POINTS";
                    break;
                case 9:
                    title = "SPACEMASTER'S ACHIEVEMENT";
                    reward = "+50000 POINTS";
                    break;
                case 10:
                    title = "GRANDMASTER'S ACHIEVEMENT";
                    reward = "+100000 POINTS";
                    break;
                default:
                    break;
            }
            int msgX = (screenWidth - font.measureWidth(title)) / 2;
            int msgY = screenHeight / 4;
            font.drawString(graphics, title, msgX, msgY);
            msgX = (screenWidth - font.measureWidth(reward)) / 2;
            msgY = screenHeight / 4 + 10;
            font.drawString(graphics, reward, msgX, msgY);
        }

        flushGraphics();
    }

    /**
     * State-5 screen. It advances the clock and the stars itself, because updateGame is not called
     * in this state, and lists the bonuses that finishRound already added to score.
     */
    private void paintBonusScreen() {
        // As in paintDemoScreen, a cleared clock is only recorded, so no delta is measured from 0.
        if (lastFrameTime == 0) {
            lastFrameTime = System.currentTimeMillis();
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        int timeDelta = (int) (System.currentTimeMillis() - lastFrameTime);
        lastFrameTime = System.currentTimeMillis();
        // The loop times the bonus screen on currentTime, so this advance is what ends the screen
        // after 6000 ms.
        currentTime += timeDelta;
        // Scroll the background in fixed-point units
        starScroll += MathUtil.multiply(starSpeed, timeDelta);
        if (MathUtil.toInt(starScroll) > 512 + screenHeight) {
            starScroll = MathUtil.toFixed(MathUtil.toInt(starScroll) - 512);
        }

        ArrayUtil.drawBackground(graphics, stars, 0, 512 - MathUtil.toInt(starScroll), screenWidth, screenHeight);

        // Draw info bar at top
        int barX = 0;
        do {
            infoBarTile.paint(graphics, barX, 0);
            barX += 15;
        } while (barX < screenWidth);

        // Draw bonus screen title
        String title = "GAME BONUSES";
        int titleX = (screenWidth - font.measureWidth(title)) / 2;
        font.drawString(graphics, title, titleX, 3);

        // Draw bonus point rows
        int rowY = screenHeight / 4;
        font.drawString(graphics, "--------- BONUS POINTS --------", 5, rowY);

        rowY += 10;
        font.drawString(graphics, "KILL PERCENTAGE", 5, rowY);
        int rightAlignX = screenWidth - 5;
        font.drawStringRight(graphics, Integer.toString(killPercentage) + " x 100", rightAlignX, rowY);

        rowY += 10;
        font.drawString(graphics, "PERFECTS", 5, rowY);
        rightAlignX = screenWidth - 5;
        font.drawStringRight(graphics, Integer.toString(perfectCount) + " x 1000", rightAlignX, rowY);

        rowY += 10;
        font.drawString(graphics, "SPECIAL ACHIEVEMENTS", 5, rowY);
        rightAlignX = screenWidth - 5;
        font.drawStringRight(graphics, Integer.toString(specialAchievements) + " x 10000", rightAlignX, rowY);

        rowY += 10;
        font.drawString(graphics, "INVASIONS DESTROYED", 5, rowY);
        rightAlignX = screenWidth - 5;
        font.drawStringRight(graphics, Integer.toString(currentScreen) + " x 100000", rightAlignX, rowY);

        rowY += 10;
        font.drawString(graphics, "-----------------------------", 5, rowY);

        rowY += 10;
        font.drawString(graphics, "SUM BONUS POINTS", 5, rowY);
        rightAlignX = screenWidth - 5;
        // Same formula as finishRound. For example, 80 percent, 2 perfects, 1 special and screen 0
        // give 8000 + 2000 + 10000 = 20000.
        int totalBonus = killPercentage * 100 + perfectCount * 1000
                + specialAchievements * 10000 + currentScreen * 100000;
        font.drawInt(graphics, totalBonus, rightAlignX, rowY);

        rowY += 10;
        font.drawString(graphics, "TOTAL SCORE", 5, rowY);
        rightAlignX = screenWidth - 5;
        font.drawInt(graphics, score, rightAlignX, rowY);

        flushGraphics();
    }

    /**
     * State-6 screen. It keeps the clock and the stars moving, because the loop leaves this state
     * after 15000 ms of game time.
     */
    private void paintDemoScreen() {
        if (lastFrameTime == 0) {
            lastFrameTime = System.currentTimeMillis();
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        int timeDelta = (int) (System.currentTimeMillis() - lastFrameTime);
        lastFrameTime = System.currentTimeMillis();
        currentTime += timeDelta;
        // Scroll the background in fixed-point units
        starScroll += MathUtil.multiply(starSpeed, timeDelta);
        if (MathUtil.toInt(starScroll) > 512 + screenHeight) {
            starScroll = MathUtil.toFixed(MathUtil.toInt(starScroll) - 512);
        }

        ArrayUtil.drawBackground(graphics, stars, 0, 512 - MathUtil.toInt(starScroll), screenWidth, screenHeight);

        // Draw info bar at top
        int barX = 0;
        do {
            infoBarTile.paint(graphics, barX, 0);
            barX += 15;
        } while (barX < screenWidth);

        // Draw demo screen content
        String title = "DEMO";
        int titleX = (screenWidth - font.measureWidth(title)) / 2;
        font.drawString(graphics, title, titleX, 3);

        int rowY = screenHeight / 4 - 10;
        font.drawString(graphics, "-----------------------------", 5, rowY);

        rowY += 10;
        titleX = (screenWidth - font.measureWidth("THANK YOU FOR")) / 2;
        font.drawString(graphics, "THANK YOU FOR", titleX, rowY);

        rowY += 10;
        titleX = (screenWidth - font.measureWidth("PLAYING THE DEMO!")) / 2;
        font.drawString(graphics, "PLAYING THE DEMO!", titleX, rowY);

        rowY += 20;
        titleX = (screenWidth - font.measureWidth("The full game contains")) / 2;
        font.drawString(graphics, "The full game contains", titleX, rowY);

        rowY += 10;
        titleX = (screenWidth - font.measureWidth("48 levels")) / 2;
        font.drawString(graphics, "48 levels", titleX, rowY);

        rowY += 10;
        titleX = (screenWidth - font.measureWidth("4 bosses")) / 2;
        font.drawString(graphics, "4 bosses", titleX, rowY);

        rowY += 10;
        titleX = (screenWidth - font.measureWidth("and unlimited invasions!")) / 2;
        font.drawString(graphics, "and unlimited invasions!", titleX, rowY);

        rowY += 10;
        font.drawString(graphics, "-----------------------------", 5, rowY);

        rowY += 20;
        titleX = (screenWidth - font.measureWidth("GET THE FULL GAME FROM")) / 2;
        font.drawString(graphics, "GET THE FULL GAME FROM", titleX, rowY);

        rowY += 10;
        titleX = (getWidth() - font.measureWidth("www.studio.example")) / 2;
        font.drawString(graphics, "www.studio.example", titleX, rowY);

        rowY += 10;
        titleX = (getWidth() - font.measureWidth("or")) / 2;
        font.drawString(graphics, "or", titleX, rowY);

        rowY += 10;
        titleX = (getWidth() - font.measureWidth("wap.studio.example")) / 2;
        font.drawString(graphics, "wap.studio.example", titleX, rowY);

        flushGraphics();
    }

    /**
     * Sets and restarts the current message. The text is prefix, base text and name joined by
     * spaces, with empty parts left out; for example (7, "+500", "") gives "+500 BONUS POINTS".
     * Both strings must be non-null, because their lengths are read.
     */
    public final void setMessage(byte type, String prefix, String name) {
        // Repeating type 13 or 14 while it is already showing does not restart its flashing, so
        // repeated key presses keep one steady cycle.
        if (messageType == type && (type == 13 || type == 14)) {
            return;
        }
        messageType = type;
        messageStep = 0;
        // Flash timing starts from the game clock, so the message pauses along with the game.
        messageStepTime = currentTime;
        String baseText = null;
        StringBuffer sb = new StringBuffer();
        switch (messageType) {
            case 1:
                baseText = "GAME OVER";
                break;
            case 2:
                baseText = "SHIELD";
                break;
            case 3:
                baseText = "BONUS LIFE";
                break;
            case 4:
                baseText = "DOUBLE FIRE";
                break;
            case 5:
                baseText = "TRIPLE FIRE";
                break;
            case 6:
                baseText = "QUAD FIRE";
                break;
            case 7:
                baseText = "BONUS POINTS";
                break;
            case 8:
                baseText = "BONUS SPEED";
                break;
            case 9:
                baseText = "BONUS WEAPON";
                break;
            case 10:
                baseText = "HOMING MISSILE";
                break;
            case 11:
                baseText = "LASER GUN";
                break;
            case 12:
                baseText = "ELECTRO LINE";
                break;
            case 13:
                baseText = "NO ALTERNATE WEAPON";
                break;
            case 14:
                baseText = "NO SPECIAL WEAPON";
                break;
            case 15:
                baseText = "WARNING! INCOMING ALIEN SHIPS!";
                break;
            case 16:
                baseText = "WARNING! METEORSTORM!";
                break;
            case 17:
                baseText = "JUST WARMING UP";
                break;
            case 18:
                baseText = "ARE YOU READY?";
                break;
            case 19:
                baseText = "GETTING A BIT WARMER";
                break;
            case 20:
                baseText = "KAMIKAZE";
                break;
            case 21:
                baseText = "SPACE INVADERS ARE BACK!";
                break;
            case 22:
                baseText = "DEJA VU...";
                break;
            case 24:
                baseText = "PREPARE FOR THE NEXT INVASION";
                break;
            default:
                break;
        }
        if (prefix.length() != 0) {
            sb.append(prefix);
            sb.append(" ");
        }
        sb.append(baseText);
        if (name.length() != 0) {
            sb.append(" ");
            sb.append(name);
        }
        messageText = sb.toString();
    }



	/**
	 * Runs the stage script in state 3 only. It first plays the 2000 ms intro, then runs the
	 * power-up, pending-drop, crosser, meteor and carrier timers every frame. After that it does
	 * one spawn tick of the stage's pattern per enemyInterval. A stage ends when its script calls
	 * updateStage(false), usually once its timer has run out and its enemy lists are empty.
	 */
	private void updateEnvironment() {
		if (gameState != G_GET_READY) {
			return;
		}

		// Both values are taken before the intro check; stageTime counts from the end of the
		// intro, once the intro resets stageStartTime.
		long sinceLastSpawn = this.currentTime - lastSpawnTime;
		long stageTime = this.currentTime - stageStartTime;

		if (stageIntro) {
			// When the intro ends, the stage clock and the power-up, crosser and meteor timers all
			// restart, and nothing else runs that frame.
			if (introLength < this.currentTime - introStartTime) {
				stageIntro = false;
				stageStartTime = this.currentTime;
				powerUpTimer = stageStartTime;
				crossingTimer = stageStartTime;
				meteorTimer = stageStartTime;
				return;
			}

			// The intro message fires once; stages with no entry show nothing.
			if (!introShown) {
				switch (stage) {
					case -8:
					case -6:
					case -4:
					case -2:
						setMessage( (byte) 15, "", "");
						introShown = true;
						break;
					case 1:
						setMessage( (byte) 17, "", "");
						introShown = true;
						break;
					case 2:
						setMessage( (byte) 18, "", "");
						introShown = true;
						break;
					case 3:
					case 13:
					case 23:
					case 33:
						setMessage( (byte) 20, "", "");

						// Kamikaze stages reset the wave bonus count, so the first five-kill wave
						// pays 1000.
						waveBonuses = waveKills = 0;
						introShown = true;
						break;
					case 5:
						setMessage( (byte) 19, "", "");
						introShown = true;
						break;
					case 6:
					case 16:
					case 26:
					case 36:
						setMessage( (byte) 16, "", "");
						introShown = true;
						break;
					case 10:
					case 20:
					case 30:
					case 40:
						setMessage( (byte) 21, "", "");
						introShown = true;
						break;
					case 11:
						Effect de2;

						// Stage 11's intro drops a kind-11 pickup at a random x instead of showing
						// a message.
						de2 = borrowEffect(11);
						de2.setX(ArrayUtil.random(0,
												   this.screenWidth -
												   de2.getWidth()));
						de2.setY(0);
						introShown = true;
						break;
					case 15:
					case 35:
						setMessage( (byte) 22, "", "");
						introShown = true;
						break;
				}
			}

			return;
		}

		// Every powerUpInterval ms a drop is chosen by stage. Stages 1, 10, 20, 30 and 40 drop
		// nothing.
		if (powerUpInterval < this.currentTime - powerUpTimer) {
			powerUpTimer = this.currentTime;
			Effect effect = null;
			switch (stage) {
				case 1:
				case 10:
				case 20:
				case 30:
				case 40:
					break;
				case 2:

					int random = ArrayUtil.random(1, 3);

					if (random == 1) {
						effect = borrowEffect(2);
					} else if (random == 2) {
						effect = borrowEffect(4);
					} else if (random == 3) {
						effect = borrowEffect(7);
					}
					break;
				case 6:
				case 16:
				case 26:
				case 36:
					// The chance grows with the screen and caps at 99. On screen 0 a roll below 80
					// drops kind 8, otherwise kind 3.
					int n = 80 + currentScreen * 5;
					if (n >= 100) {
						n = 99;
					}
					if (ArrayUtil.random(1, 100) < n) {
						effect = borrowEffect(8);
					} else {
						effect = borrowEffect(3);
					}
					break;

				default:
					// The roll range widens with the stage, and several values map to one kind.
					// For example, stage 22 rolls 0 to 10, where 0 and 3 both give kind 7 and 5
					// and 10 give kind 5.
					int r;
					if (stage < 10) {
						r = ArrayUtil.random(0, 4);
					} else if (stage < 16) {
						r = ArrayUtil.random(0, 5);
					} else if (stage < 20) {
						r = ArrayUtil.random(0, 6);
					} else if (stage < 26) {
						r = ArrayUtil.random(0, 10);
					} else if (stage < 30) {
						r = ArrayUtil.random(0, 11);
					} else if (stage < 37) {
						r = ArrayUtil.random(0, 12);
					} else {
						r = ArrayUtil.random(0, 13);
					}

					if (r == 1) {
						effect = borrowEffect(2);
					} else if (r == 2 || r == 9) {
						effect = borrowEffect(4);
					} else if (r == 3 || r == 0) {
						effect = borrowEffect(7);
					} else if (r == 4) {
						effect = borrowEffect(8);
					} else if (r == 5 || r == 10) {
						effect = borrowEffect(5);
					} else if (r == 6) {
						effect = borrowEffect(9);
					} else if (r == 7) {
						effect = borrowEffect(1);
					} else if (r == 8) {
						effect = borrowEffect(3);
					} else if (r == 11 || r == 13) {
						effect = borrowEffect(6);
					} else if (r == 12) {
						effect = borrowEffect(11);
					}

					break;
			}

			if (effect != null) {
				effect.setX(ArrayUtil.random(0, this.screenWidth - effect.getWidth()));
				effect.setY(0);
			}
		}

		// A one-time drop at a set stage time; pendingPowerUp is cleared so it fires once.
		if (pendingPowerUp != 0 && pendingPowerUpDelay < stageTime) {
			Effect effect = borrowEffect(pendingPowerUp);
			effect.setX(ArrayUtil.random(0,
									   this.screenWidth -
									   effect.getWidth()));
			effect.setY(0);
			pendingPowerUp = 0;
		}

		// Every crossingInterval ms a kind-2 crosser enters just left of the screen, at a random
		// height from 15 to 15 + twice its height.
		if (crossingInterval > 0 && crossingInterval < this.currentTime - crossingTimer) {
			Actor actor;
			actor = borrowActor(2);
			actor.setX( -actor.width);
			actor.setY(ArrayUtil.random(15, 15 + actor.height * 2));
			actor.setMovement( (byte) 1);
			crossingTimer = this.currentTime;
		}

		// The meteor timer drops a kind-0 actor from a random x at 70 to 100 vertical speed.
		if (meteorInterval > 0 && meteorInterval < this.currentTime - meteorTimer) {
			Actor actor;
			actor = borrowActor(0);
			actor.setX(ArrayUtil.random(0, this.screenWidth - actor.getWidth()));
			actor.setY(0);
			actor.setMovement( (byte) 1);
			actor.setSpeed(0, ArrayUtil.random(70, 100));
			meteorTimer = this.currentTime;
		}

		// Every carrierInterval ms a carrier spawns when a 1..100 roll is below carrierChance. The
		// timer restarts whether or not one spawned.
		if (carrierInterval > 0 && carrierInterval < this.currentTime - carrierTimer) {
			if (ArrayUtil.random(1, 100) < carrierChance) {
				Actor actor2;
				actor2 = borrowActor(3);
				actor2.value = 6;
				actor2.setMovement( (byte) 3);

				int carrierSpeed;
				// Carrier speed ranges from 27 up to 47 + currentScreen, and its sign is random,
				// so later screens can produce faster carriers.
				carrierSpeed = ArrayUtil.random(27, 47 + getCurrentScreen());
				if (ArrayUtil.random(1, 100) > 50) {
					carrierSpeed = -carrierSpeed;
				}

				switch (ArrayUtil.random(1, 3)) {
					case 1:
						actor2.setX( -actor2.getWidth());
						actor2.setY(ArrayUtil.random(15,
													 this.screenHeight /
													 3));
						actor2.setSpeed(47, carrierSpeed);
						break;
					case 2:
						actor2.setX(ArrayUtil.random(0,
													 this.screenWidth -
													 actor2.getWidth()));
						actor2.setY(0);
						actor2.setSpeed(carrierSpeed, 47);
						break;
					case 3:
						actor2.setX(this.screenWidth);
						actor2.setY(ArrayUtil.random(15,
													 this.screenHeight /
													 3));
						actor2.setSpeed( -47, carrierSpeed);
						break;
				}
			}
			carrierTimer = this.currentTime;
		}

		// Below this line the stage pattern runs at most once per enemyInterval; lastSpawnTime is
		// updated at the end of every tick.
		if (sinceLastSpawn < enemyInterval) {
			return;
		}

		Actor actor = null;

		switch (stage) {
			// The pause stage shows its message once, using bonusX as a flag, and moves on after
			// 5000 ms.
			case -99:

				if (stageTime > 5000) {
					updateStage(false);
				} else if (bonusX == 0) {
					setMessage( (byte) 24, "", "");
					bonusX = 1;
				}
				break;

			case -2:
			case -4:
			case -6:
			case -8:
				// Bonus stages send one kind-2 crosser per tick at 34 to 61 speed for 35 s, and
				// end once none is left.
				if (stageTime < 35000) {
					Actor actor2 = borrowActor(2);
					actor2.setX( -actor2.width);
					actor2.setY(ArrayUtil.random(15,
												 this.screenHeight /
												 2));
					actor2.setMovement( (byte) 1);
					actor2.setSpeed(ArrayUtil.random(34, 61), 0);
				} else if (actorPool2.getHead() == null) {
					updateStage(false);
				}
				break;

			case -3:
			case -5:
			case -7:
			case -1:
				// The boss spawns only during the first 5000 ms, and only while the boss list is
				// empty, so only one exists. The stage ends when it is gone.
				if (stageTime < 5000) {

					if (bossPool.getHead() == null) {
						int id;

						if (stage == -1) {
							id = 15;
						} else if (stage == -3) {
							id = 16;
						} else if (stage == -5) {
							id = 17;
						} else if (stage == -7) {
							id = 18;
						} else {
							id = 15;
						}

						Actor actor3 = borrowActor(id);
						actor3.setX(this.screenWidth / 2 -
								   actor3.getWidth() / 2);
						// The boss starts with its bottom edge at y 15, just under the info bar,
						// and descends at speed 41.
						actor3.setY(15 - actor3.getHeight());
						if (stage == -1) {
							actor3.setMovement( (byte) 25);
						} else if (stage == -3) {
							actor3.setMovement( (byte) 26);
						} else if (stage == -5) {
							actor3.setMovement( (byte) 27);
						} else if (stage == -7) {
							actor3.setMovement( (byte) 28);
						}
						actor3.setSpeed(0, 41);
					}
				} else if (bossPool.getHead() == null) {
					updateStage(false);
				}
				break;

			case 1:
				if (stageTime < 40000) {
					Actor actor4;
					actor4 = borrowActor(4);
					actor4.setX(ArrayUtil.random(0,
												 this.screenWidth -
												 actor4.getWidth()));
					actor4.setY(0);

					actor = actor4;
				}

				// Stage 1 moves from movement 1, to a mix of 1 and 5, to 5 alone as stage time
				// passes. On screen 0 a shrinking share of spawns (rolls below 80, 70, then 60)
				// gets a fire interval of 0.
				if (currentTime - stageStartTime < 10000) {
					actor.setMovement( (byte) 1);
					if (ArrayUtil.random(1, 100) < 80 && currentScreen == 0) {
						actor.setFireInterval(0);
					}
				} else if (currentTime - stageStartTime < 20000) {
					if (ArrayUtil.random(1, 100) < 50) {
						actor.setMovement( (byte) 1);
					} else {
						actor.setMovement( (byte) 5);
					}

					if (ArrayUtil.random(1, 100) < 70 && currentScreen == 0) {
						actor.setFireInterval(0);
					}
				} else if (currentTime - stageStartTime < 40000) {
					actor.setMovement( (byte) 5);
					if (ArrayUtil.random(1, 100) < 60 && currentScreen == 0) {
						actor.setFireInterval(0);
					}
				} else if (actorPool4.getHead() == null) {
					updateStage(false);
				}

				break;

			case 2: {
				// Stage 2 runs three 10 s waves with 2 s gaps: from the left, from the right, then
				// from both sides at once. It ends after 29 s once the list is empty.
				if (stageTime > 29000) {
					if (actorPool4.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (stageTime > 10000 && stageTime <= 12000) ||
						   (stageTime > 22000 && stageTime <= 24000)) {
					break;
				}

				Actor actor5;
				actor5 = borrowActor(4);
				actor5.setMovement( (byte) 1);
				actor5.setX(ArrayUtil.random(0,
											 this.screenWidth -
											 actor5.getWidth()));
				actor5.setY(0);
				if (ArrayUtil.random(1, 100) < 75 &&
					currentScreen == 0) {
					actor5.setFireInterval(0);
				} else {
					actor5.setFireInterval(2500);
				}
				if (stageTime <= 10000) {

					actor5.setX( -22);
					actor5.setSpeed(81, 95);
				} else if (stageTime > 12000 && stageTime <= 22000) {

					actor5.setX(this.screenWidth);
					actor5.setSpeed( -81, 95);
				} else if (stageTime > 24000 && stageTime <= 29000) {

					actor5.setX( -22);
					actor5.setSpeed(81, 95);

					Actor actor6;
					actor6 = borrowActor(4);
					actor6.setMovement( (byte) 1);
					actor6.setX(ArrayUtil.random(0,
												 this.screenWidth -
												 actor6.getWidth()));
					actor6.setY(0);
					actor6.setX(this.screenWidth);
					actor6.setSpeed( -81, 95);
				}

				break;
			}

			case 3:
			case 13:
			case 23:
			case 33: {

				int n;
				if (stage == 23) {
					// Wave n starts at (n - 1) * 6000 ms, or 8000 ms on stage 23. For example,
					// wave 3 starts after 12000 ms.
					n = (stageStep - 1) * 8000;
				} else {
					n = (stageStep - 1) * 6000;
				}

				// levels 13 and 33 use the columns in reverse order
				int hc = stageStep;
				if (stage == 13 || stage == 33) {
					// Stages 13 and 33 use the columns in reverse, so wave 1 uses column 5.
					hc = 6 - hc;
				}

				if (stageStep > 5) {
					if (stage == 3 && actorPool4.getHead() == null) {
						updateStage(false);
					} else if (stage == 13 && actorPool6.getHead() == null) {
						updateStage(false);
					} else if (stage == 23 && actorPool8.getHead() == null) {
						updateStage(false);
					} else if (stage == 33 && actorPool10.getHead() == null) {
						updateStage(false);
					}
				} else if (n < stageTime) {
					int start = 0;

					switch (hc) {
						case 1:
							start = screenWidth / 4;
							break;
						case 2:
							start = screenWidth / 2;
							break;
						case 3:
							start = screenWidth - screenWidth / 4;
							break;
						case 4:
							start = screenWidth / 3;
							break;
						case 5:
							start = (screenWidth / 3) * 2;
							break;
					}

					bossDefeated = true;

					for (int i = 0; i < 5; i++) {
						if (stage == 3) {
							actor = borrowActor(4);
							if (ArrayUtil.random(1, 100) < 60 &&
								currentScreen == 0) {
								actor.setFireInterval(0);
							}
						} else if (stage == 13) {
							actor = borrowActor(6);
							actor.setFireInterval(3500);
						} else if (stage == 23) {
							actor = borrowActor(8);
						} else if (stage == 33) {
							actor = borrowActor(10);
						}

						actor.setX(start - actor.width / 2);
						actor.setY(0);
						actor.setMovement( (byte) 7);
						actor.setTarget(0, this.screenHeight - 48);
						// The group index is the wave number before stageStep is raised. onKill
						// compares it with stageStep - 1, so only kills from the newest wave count
						// toward its bonus.
						actor.groupIndex = stageStep;

						// Each wave is five actors from one column with different sideways speeds;
						// stages 3 and 13 fan symmetrically and the others lean right.
						if (stage == 3 || stage == 13) {
							if (i == 0) {
								actor.setSpeed(0, 135);
							} else if (i == 1) {
								actor.setSpeed( -7, 135);
							} else if (i == 2) {
								actor.setSpeed( -14, 135);
							} else if (i == 3) {
								actor.setSpeed(7, 135);
							} else if (i == 4) {
								actor.setSpeed(14, 135);
							}
						} else {
							if (i == 0) {
								actor.setSpeed(14, 135);
							} else if (i == 1) {
								actor.setSpeed(7, 135);
							} else if (i == 2) {
								actor.setSpeed(0, 135);
							} else if (i == 3) {
								actor.setSpeed(20, 135);
							} else if (i == 4) {
								actor.setSpeed(27, 135);
							}
						}
					}
					stageStep++;
					waveKills = 0;
				}
				break;
			}

			case 4: {
				if (stageTime > 30000) {
					if (actorPool4.getHead() == null) {
						updateStage(false);
					}
					break;
				}
				Actor actor5;
				actor5 = borrowActor(4);
				// Stage 4 sends two movement-6 actors per tick from the 1/3 and 2/3 columns, for
				// 30 s.
				actor5.setMovement( (byte) 6);
				actor5.setX(this.screenWidth / 3);
				actor5.setY(0);
				actor5.setTarget(0,
							this.screenHeight - 72);
				if (ArrayUtil.random(1, 100) < 70 &&
					currentScreen == 0) {
					actor5.setFireInterval(0);
				}

				actor5 = borrowActor(4);
				actor5.setMovement( (byte) 6);
				actor5.setX( (this.screenWidth / 3) * 2);
				actor5.setY(0);
				actor5.setTarget(0,
							this.screenHeight - 72);
				if (ArrayUtil.random(1, 100) < 70 &&
					currentScreen == 0) {
					actor5.setFireInterval(0);
				}

				break;
			}

			case 5:
			case 15: {
				int id;
				if (stage == 5) {
					id = 4;
				} else {
					id = 6;
				}

				if (stageTime <= 10000) {

					Actor actor6;
					actor6 = borrowActor(id);
					actor6.setX(41);
					actor6.setY(0);
					actor6.setMovement( (byte) 8);
					actor6.setTarget(this.screenWidth / 2,
								 this.screenHeight / 2);
					actor6.setSecondSpeed(135, 0);
					if (stage == 5 &&
						ArrayUtil.random(1, 100) < 75 && currentScreen == 0) {
						actor6.setFireInterval(0);
					}

					// A kind-7 fighter joins only while none is alive. On stage 5 this starts
					// after 5 s; stage 15 allows it from the start.
					if (actorPool7.getHead() == null &&
						(stage == 15 || stageTime > 5000)) {
						Actor actor7;
						actor7 = borrowActor(7);
						actor7.setX(ArrayUtil.random(0,
													 this.screenWidth -
													 actor7.getWidth()));
						actor7.setY(0);
						actor7.setMovement( (byte) 2);
						actor7.setSpeed(41, 54);
						actor7.setWaitTime(2000);
					}

				} else if ( (stageTime > 10000 && stageTime <= 15000)) {
					break;
				} else if (stageTime > 15000 && stageTime < 25000) {

					Actor actor13;
					actor13 = borrowActor(id);
					actor13.setX(this.screenWidth - 54);
					actor13.setY(0);
					actor13.setMovement( (byte) 9);
					actor13.setTarget(this.screenWidth / 2,
								  this.screenHeight / 2);
					actor13.setSecondSpeed(135, 0);
					if (stage == 5 &&
						ArrayUtil.random(1, 100) < 60 &&
						currentScreen == 0) {
						actor13.setFireInterval(0);
					}

					if (actorPool7.getHead() == null) {
						Actor actor7;
						actor7 = borrowActor(7);
						actor7.setX(ArrayUtil.random(0,
													 this.screenWidth -
													 actor7.getWidth()));
						actor7.setY(0);
						actor7.setMovement( (byte) 2);
						actor7.setSpeed(41, 54);
						actor7.setWaitTime(2000);
					}

				} else {
					if (actorPool7.getHead() == null &&
						actorPool4.getHead() == null &&
						actorPool6.getHead() == null) {
						updateStage(false);
					}
				}
				break;
			}

			case 6:
			case 16:
			case 26:
			case 36: {
				// Each tick past (stageStep - 1) * 5000 ms advances the step and shortens
				// enemyInterval by 50. After step 12 the stage waits for the meteors to clear;
				// from 900 the interval falls toward 300.
				int delay = (stageStep - 1) * 5000;

				if (stageStep > 12) {
					if (actorPool0.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if (stageTime > delay) {
					stageStep++;
					enemyInterval -= 50;
				}

				Actor actor13;
				actor13 = borrowActor(0);
				actor13.setX(ArrayUtil.random(0, this.screenWidth -
											  actor13.getWidth()));
				actor13.setY(0);
				actor13.setMovement( (byte) 1);

				// The chance of a second escort grows by 5 per screen; it is rolled only when
				// currentScreen is above 0.
				int prob = 25 + currentScreen * 5;
				// Meteor fall speed rises with stageStep; at step 5 it ranges from 100 to 127.
				actor13.setSpeed(0, ArrayUtil.random(95 +
											 stageStep, 122 +
											 stageStep));

				// Each storm stage adds its own escort kind while none of that kind is alive: kind
				// 4 on stage 16, and on stage 6 from the second pass; kind 6 on 26; kind 9 on 36.
				if (actorPool4.getHead() == null &&
					(stage == 16 || (stage == 6 && getCurrentScreen() > 0))) {
					actor13 = borrowActor(4);
					actor13.setX(ArrayUtil.random(0,
												  this.screenWidth -
												  actor13.getWidth()));
					actor13.setY(0);
					actor13.setMovement( (byte) 5);
					actor13.setSpeed(41, 54);
					actor13.setWaitTime(2000);

					if (currentScreen > 0 &&
						ArrayUtil.random(1, 100) < prob) {
						actor13 = borrowActor(4);
						actor13.setX(ArrayUtil.random(0,
													  this.screenWidth -
													  actor13.getWidth())
									 );
						actor13.setY(0);
						actor13.setMovement( (byte) 5);
						actor13.setSpeed(41, 54);
						actor13.setWaitTime(2000);
					}
				} else if (actorPool6.getHead() == null &&
						   stage == 26) {
					actor13 = borrowActor(6);
					actor13.setX(ArrayUtil.random(0,
												  this.screenWidth -
												  actor13.getWidth()));
					actor13.setY(0);
					actor13.setMovement( (byte) 5);
					actor13.setSpeed(41, 54);
					actor13.setWaitTime(2000);

					if (currentScreen > 0 &&
						ArrayUtil.random(1, 100) < prob) {
						actor13 = borrowActor(6);
						actor13.setX(ArrayUtil.random(0,
													  this.screenWidth -
													  actor13.getWidth())
									 );
						actor13.setY(0);
						actor13.setMovement( (byte) 5);
						actor13.setSpeed(41, 54);
						actor13.setWaitTime(2000);
					}
				} else if (actorPool9.getHead() == null &&
						   stage == 36) {
					actor13 = borrowActor(9);
					actor13.setX(ArrayUtil.random(0,
												  this.screenWidth -
												  actor13.getWidth()));
					actor13.setY(0);
					actor13.setMovement( (byte) 21);
					actor13.setSpeed(41, 54);

					if (currentScreen > 0 &&
						ArrayUtil.random(1, 100) < prob) {
						actor13 = borrowActor(9);
						actor13.setX(ArrayUtil.random(0,
													  this.screenWidth -
													  actor13.getWidth())
									 );
						actor13.setY(0);
						actor13.setMovement( (byte) 5);
						actor13.setSpeed(41, 54);
						actor13.setWaitTime(2000);
					}
				}

				break;
			}

			case 7:
				if (stageTime < 30000) {
					actor = borrowActor(5);
					actor.setX( -actor.getWidth());
					actor.setY(41);
					actor.setMovement( (byte) 12);
					actor.setTarget(this.screenWidth / 2,
								 this.screenHeight / 2);
					actor.setSpeed(81, 0);
					actor.setSecondSpeed(81, 95);
					actor.setFireInterval(3500);
				} else if (actorPool5.getHead() == null) {
					updateStage(false);
				}
				break;

			case 8:
				// Stage 8 drops kind-5 actors into one of three lanes around the centre; bonusX
				// alternates their group index between 0 and 1.
				if (stageTime < 30000) {
					int random = ArrayUtil.random(1, 3);

					Actor actor7 = borrowActor(5);
					if (random == 1) {
						actor7.setX(this.screenWidth / 2 +
									actor7.width);
					} else if (random == 2) {
						actor7.setX(this.screenWidth / 2 -
									actor7.width * 2);
					} else {
						actor7.setX(this.screenWidth / 2 - actor7.width / 2);
					}
					actor7.setY(0);
					actor7.setMovement( (byte) 16);
					actor7.setTarget(this.screenWidth / 2,
								  this.screenHeight / 2);
					actor7.setSwing(this.screenWidth / 6,
								   this.screenWidth / 6);
					actor7.setSpeed(0, 108);
					actor7.setSecondSpeed(108, 27);
					actor7.setFireInterval(3000);
					actor7.groupIndex = bonusX;
					bonusX++;
					if (bonusX > 1) {
						bonusX = 0;
					}
				} else if (actorPool5.getHead() == null) {
					updateStage(false);
				}
				break;

			case 9:
			case 38: {
				int duration;
				if (stage == 9) {
					duration = 30000;
				} else {
					duration = 45000;
				}
				if (stageTime < duration) {
					Actor actor7;
					if (stage == 9) {
						actor7 = borrowActor(5);
					} else {
						actor7 = borrowActor(11);
					}

					actor7.setY(this.screenHeight - 72);
					actor7.setMovement( (byte) 17);
					actor7.setSecondSpeed(0, 95);

					// bonusX cycles from 0 to 4: values 0 and 2 enter from the left and the rest
					// from the right, and values 1 and 2 get the special shot type.
					if (bonusX == 1 || bonusX == 2) {
						if (stage == 9) {
							actor7.shotType = 5;
						} else {
							actor7.shotType = 21;
							actor7.setShotSpeed(68, 14);
						}
					}
					if (bonusX == 0 || bonusX == 2) {
						actor7.setX( -actor7.width);
						actor7.setSpeed(81, 0);
						actor7.setTarget( (this.screenWidth / 5),
									  (this.screenHeight / 3) * 2);
					} else {
						actor7.setX(this.screenWidth);
						actor7.setSpeed( -81, 0);
						actor7.setTarget( (this.screenWidth -
									   this.screenWidth / 5),
									  (this.screenHeight / 3) * 2);
					}
					bonusX++;
					if (bonusX > 4) {
						bonusX = 0;
					}
				} else if (actorPool5.getHead() == null &&
						   actorPool11.getHead() == null) {
					updateStage(false);
				}
				break;
			}

			case 10:
			case 20:
			case 30:
			case 40: {
				// Stages 10 to 40 build a formation in four rows, one per 1000 ms, with
				// player.dead set while it builds. Step 5 raises the phase of every formation
				// actor, clears player.dead, and the stage ends once the list is empty.
				int delay = (stageStep - 1) * 1000;

				if (stageStep == 5) {
					Actor actor13 = null;

					if (stage == 10) {
						actor13 = (Actor) actorPool5.getHead();
					} else if (stage == 20) {
						actor13 = (Actor) actorPool6.getHead();
					} else if (stage == 30) {
						actor13 = (Actor) actorPool8.getHead();
					} else if (stage == 40) {
						actor13 = (Actor) actorPool10.getHead();
					}

					while (actor13 != null) {
						actor13.phase++;
						actor13 = (Actor) actor13.getNext();
					}

					player.dead = false;
					stageStep++;
				} else if (stageStep > 5) {
					if (stage == 10 && actorPool5.getHead() == null) {
						updateStage(false);
					} else if (stage == 20 && actorPool6.getHead() == null) {
						updateStage(false);
					} else if (stage == 30 && actorPool8.getHead() == null) {
						updateStage(false);
					} else if (stage == 40 && actorPool10.getHead() == null) {
						updateStage(false);
					}
				} else {
					player.dead = true;

					if (stageTime > delay) {
						int start;
						start = this.screenWidth / 6;

						for (int i = 1; i <= 5; i++) {
							if (stage == 10) {
								actor = borrowActor(5);
								actor.setFireInterval(12000);
							} else if (stage == 20) {
								actor = borrowActor(6);
								actor.setFireInterval(10000);
							} else if (stage == 30) {
								actor = borrowActor(8);
								actor.setFireInterval(12000);
							} else if (stage == 40) {
								actor = borrowActor(10);
								actor.setFireInterval(15000);
							}

							actor.setX(start * i);
							actor.setY(0);
							actor.setMovement( (byte) 18);
							actor.setSpeed(0, 135);
							actor.setSecondSpeed(41, 7);
							// Row targets step up by 1.5 actor heights from mid-screen. For
							// example, with height 208 and 22 px actors, rows 1 to 4 stop at y
							// 104, 71, 38 and 5.
							actor.setTarget(start * i,
										  this.screenHeight -
										  (this.screenHeight / 2 +
										   (actor.height + actor.height / 2) *
										   (stageStep - 1)));

							actor.setSwing(actor.width, 0);
							actor.holdPosition = true;
						}
						stageStep++;
					}
				}
				break;
			}

			case 11: {
				if (stageTime > 26000) {
					if (actorPool6.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (stageTime > 8000 && stageTime <= 10000) ||
						   (stageTime > 18000 && stageTime <= 20000)) {
					break;
				}

				Actor actor13 = borrowActor(6);
				actor13.setMovement( (byte) 19);
				actor13.setY(15);
				if (stageTime <= 8000) {

					actor13.setX( -22);
					actor13.setSpeed(95, 68);
					actor13.setSecondSpeed(95, 0);
				} else if (stageTime > 10000 && stageTime <= 18000) {

					actor13.setX(this.screenWidth);
					actor13.setSpeed( -95, 68);
					actor13.setSecondSpeed(95, 0);
				} else if (stageTime > 20000 && stageTime <= 26000) {
					// In the last segment, stage 11 shortens the tick to 600 ms and alternates
					// sides with bonusX.
					enemyInterval = 600;

					if (bonusX == 0) {
						bonusX = 1;
						actor13.setX( -22);
						actor13.setSpeed(95, 68);
					} else {
						bonusX = 0;
						actor13.setX(this.screenWidth);
						actor13.setSpeed( -95, 68);
					}
					actor13.setSecondSpeed(95, 0);
				}

				break;
			}

			case 12: {
				if (stageTime > 27000) {
					if (actorPool6.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (stageTime > 7000 && stageTime <= 10000) ||
						   (stageTime > 17000 && stageTime <= 22000)) {
					break;
				}

				Actor actor13 = borrowActor(6);
				actor13.setMovement( (byte) 21);
				actor13.setY(15);
				actor13.setFireInterval(3500);
				if (stageTime <= 7000) {
					actor13.setX( -22);
					actor13.setSpeed(108, 14);
				} else if (stageTime > 10000 && stageTime <= 17000) {
					actor13.setX(this.screenWidth);
					actor13.setSpeed( -108, 14);
				} else if (stageTime > 22000 && stageTime <= 27000) {

					if (bonusX == 0) {
						bonusX = 1;
						actor13.setX( -22);
						actor13.setSpeed(108, 14);
					} else {
						bonusX = 0;
						actor13.setX(this.screenWidth);
						actor13.setSpeed( -108, 14);
					}
				}

				break;
			}

			case 14: {
				if (stageTime > 30000) {
					if (actorPool6.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (stageTime > 8000 && stageTime <= 10000) ||
						   (stageTime > 18000 && stageTime <= 22000)) {
					break;
				}

				Actor actor13 = borrowActor(6);

				actor13.setY(15);
				if (stageTime <= 8000) {

					actor13.setMovement( (byte) 22);
					actor13.setX(this.screenWidth / 3);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, 0);
					actor13.setTarget(0, this.screenHeight / 2);
				} else if (stageTime > 10000 && stageTime <= 18000) {

					actor13.setMovement( (byte) 23);
					actor13.setX(this.screenWidth - 72);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, 0);
					actor13.setTarget(0,
									  (this.screenHeight / 3) *
									  2);
				} else if (stageTime > 22000 && stageTime <= 30000) {

					actor13.setMovement( (byte) 22);
					actor13.setX(this.screenWidth / 3);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, 0);
					actor13.setTarget(0, this.screenHeight / 2);

					actor13 = borrowActor(6);

					actor13.setY(15);
					actor13.setMovement( (byte) 23);
					actor13.setX(this.screenWidth - 72);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, 0);
					actor13.setTarget(0,
									  (this.screenHeight / 3) *
									  2);
				}

				break;
			}

			case 17:
			case 31: {
				if (stageFightersKilled >= 20) {

					if (stage == 17 && actorPool7.getHead() == null) {
						updateStage(false);
					} else if (stage == 31 &&
							   actorPool10.getHead() == null) {
						updateStage(false);
					}
				} else {
					int prob;
					// The number of fighters allowed alive at once grows from 2 to 4 as the
					// stage's total spawns pass 4 and 12. Only 20 fighters spawn in all.
					if (stageEnemiesSpawned <= 4) {
						prob = 2;
					} else if (stageEnemiesSpawned <= 12) {
						prob = 3;
					} else {
						prob = 4;
					}

					// stageFightersSpawned - stageFightersKilled is the number still alive,
					// because both count kinds 4 to 11.
					if (stageFightersSpawned < 20 && stageFightersSpawned - stageFightersKilled < prob) {

						Actor actor7;

						if (stage == 17) {
							actor7 = borrowActor(7);
						} else {
							actor7 = borrowActor(10);
							actor7.stopY = this.screenHeight - 48;
						}

						actor7.setX(ArrayUtil.random(0,
													 this.screenWidth -
													 actor7.getWidth()));
						actor7.setY(0);
						actor7.setMovement( (byte) 2);
						actor7.setSpeed(54, 68);
						actor7.setWaitTime(2000);
					}
				}

				break;
			}

			case 18: {
				if (stageTime > 44000) {
					if (actorPool7.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (stageTime > 8000 && stageTime <= 10000) ||
						   (stageTime > 18000 && stageTime <= 22000) ||
						   (stageTime > 30000 && stageTime <= 32000)) {
					break;
				}

				Actor actor13 = borrowActor(7);

				actor13.setY(15);
				if (stageTime <= 8000) {

					actor13.setMovement( (byte) 22);
					actor13.setX(this.screenWidth / 3);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, -68);
					actor13.setTarget(0,
									  (this.screenHeight / 2));
				} else if (stageTime > 10000 && stageTime <= 18000) {

					actor13.setMovement( (byte) 23);
					actor13.setX(this.screenWidth - 72);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, -68);
					actor13.setTarget(0,
									  (this.screenHeight / 3) *
									  2);
				} else if (stageTime > 22000) {

					actor13.setMovement( (byte) 22);
					actor13.setX(this.screenWidth / 3);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, -68);
					actor13.setTarget(0,
									  (this.screenHeight / 2));
					actor13.setFireInterval(6000);

					actor13 = borrowActor(7);

					actor13.setY(15);
					actor13.setMovement( (byte) 23);
					actor13.setX(this.screenWidth - 72);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, -68);
					actor13.setTarget(0,
									  (this.screenHeight / 3) *
									  2);
					actor13.setFireInterval(6000);
				}

				break;
			}

			case 19: {
				if (stageTime > 40000) {
					if (actorPool7.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (stageTime > 10000 && stageTime <= 13000) ||
						   (stageTime > 23000 && stageTime <= 28000)) {
					break;
				}

				Actor actor13 = borrowActor(7);

				actor13.setX(this.screenWidth);
				actor13.setY(this.screenHeight - 48);
				actor13.setMovement( (byte) 24);
				actor13.setSpeed( -81, -81);
				actor13.setSecondSpeed(27, -81);
				actor13.setThirdSpeed(41, 34);
				actor13.setTarget(this.screenWidth / 3, 0);
				actor13.shotType = 3;

				actor13 = borrowActor(7);

				actor13.setX( -actor13.width);
				actor13.setY(this.screenHeight - 48);
				actor13.setMovement( (byte) 24);
				actor13.setSpeed(81, -81);
				actor13.setSecondSpeed( -27, -81);
				actor13.setThirdSpeed(41, 34);
				actor13.setTarget( (this.screenWidth / 3) * 2, 0);
				actor13.shotType = 3;

				break;
			}

			case 21:
				if (stageTime < 40000) {
					actor = borrowActor(8);
					actor.setX(ArrayUtil.random(0,
												this.screenWidth -
												actor.getWidth()));
					actor.setY(0);
					actor.setMovement( (byte) 5);
				} else if (actorPool8.getHead() == null) {
					updateStage(false);
				}
				break;

			case 22: {
				if (stageTime > 55000) {
					if (actorPool8.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (stageTime > 25000 && stageTime <= 30000)) {
					break;
				} else if (stageTime < 25000) {

					Actor actor7 = borrowActor(8);
					actor7.setX( -actor7.getWidth());
					actor7.setY(this.screenHeight - 96);
					actor7.setMovement( (byte) 14);
					actor7.setTarget(this.screenWidth / 2,
								  this.screenHeight / 3);
					actor7.setSpeed(68, 0);
					actor7.setSecondSpeed(68, 68);
					actor7.setThirdSpeed(68, 0);
				} else if (stageTime < 55000) {
					Actor actor7 = borrowActor(8);
					actor7.setX(this.screenWidth);
					actor7.setY(this.screenHeight - 96);
					actor7.setMovement( (byte) 15);
					actor7.setTarget(this.screenWidth / 2,
								  this.screenHeight / 3);
					actor7.setSpeed( -68, 0);
					actor7.setSecondSpeed(68, 68);
					actor7.setThirdSpeed( -68, 0);
				}
				break;
			}

			case 24: {
				// Stage 24: step 1 drops the kind-12 miniboss. Steps 2 to 5 send 8 s streams of
				// kind 8, step 6 pauses, and bonusX counts the streams. Once bonusX passes 3 and
				// the miniboss is gone, stageStep becomes 0 and the stage ends when the last
				// kind-8 actor goes.
				if (stageStep == 1) {

					Actor actor12;
					actor12 = borrowActor(12);
					actor12.setX(ArrayUtil.random(0,
												  this.screenWidth -
												  actor12.getWidth()));
					actor12.setY(0);
					actor12.setMovement( (byte) 2);
					actor12.setSpeed(27, 41);
					actor12.setWaitTime(3000);
					actor12.stopY = (this.screenHeight / 3) * 2;
					stageStep++;
					stageStepTime = this.currentTime;
				} else if (stageStep >= 2 && stageStep <= 5) {

					if (this.currentTime - stageStepTime < 8000) {

						Actor actor12 = borrowActor(8);

						actor12.setY(this.screenHeight - 48);
						actor12.setMovement( (byte) 24);
						actor12.setTarget(this.screenWidth / 2, 0);

						if (stageStep == 4 || stageStep == 5) {
							actor12.shotType = 3;
						}

						if (stageStep == 2 || stageStep == 4) {

							actor12.setX(this.screenWidth);
							actor12.setSpeed( -54, -54);
							actor12.setSecondSpeed( -41, 0);
							actor12.setThirdSpeed(41, 34);
						} else {

							actor12.setX( -actor12.width);
							actor12.setSpeed(54, -54);
							actor12.setSecondSpeed(41, 0);
							actor12.setThirdSpeed(41, 34);
						}

					} else {
						// From step 3 on, a finished stream counts toward bonusX and goes to the
						// pause at step 6; step 2 moves straight on to step 3.
						if (stageStep >= 3) {
							bonusX++;
							stageStep = 6;
						} else {
							stageStep++;
						}
						stageStepTime = this.currentTime;
					}
				} else if (stageStep == 6) {

					int delay = 3000;

					if (bonusX > 3) {
						delay = 6000;

						if (actorPool12.getHead() == null) {
							stageStep = 0;
						}
					}

					if (this.currentTime - stageStepTime > delay &&
						stageStep != 0) {
						// After a pause the next stream is step 2 while fewer than three have run,
						// then steps 4 and 5 alternate by bonusX parity.
						if (bonusX < 3) {
							stageStep = 2;
						} else if ( (bonusX % 2) == 0) {
							stageStep = 4;
						} else {
							stageStep = 5;
						}
						stageStepTime = this.currentTime;
					}
				} else {
					if (actorPool8.getHead() == null) {
						updateStage(false);
					}
				}
				break;
			}

			case 25:
			case 35: {
				// Stages 25 and 35 follow the stage 24 plan with two stream types, steps 2 and 3,
				// and a 6000 ms pause at step 4.
				if (stageStep == 1) {

					Actor actor12;
					if (stage == 25) {
						actor12 = borrowActor(12);
					} else {
						actor12 = borrowActor(14);
					}

					actor12.setX(ArrayUtil.random(0, this.screenWidth - actor12.getWidth()));
					actor12.setY(0);
					actor12.setMovement((byte) 2);
					actor12.setSpeed(27, 41);
					actor12.setWaitTime(3000);
					actor12.stopY = (this.screenHeight / 3) * 2;
					stageStep++;
					stageStepTime = this.currentTime;
				} else if (stageStep == 2 || stageStep == 3) {
					if (this.currentTime - stageStepTime < 8000) {

						Actor actor12;
						if (stage == 25) {
							actor12 = borrowActor(8);
						} else {
							actor12 = borrowActor(10);
							actor12.setFireInterval(6000);
						}

						actor12.setY(this.screenHeight / 4);
						if (stageStep == 2) {

							actor12.setMovement((byte) 11);
							actor12.setTarget(this.screenWidth / 3, this.screenHeight / 2 - 24);
							actor12.setX(this.screenWidth);
							actor12.setSpeed(-54, 0);
							actor12.setSecondSpeed(54, 54);
							actor12.setThirdSpeed(54, 0);
						} else {
							actor12.setMovement((byte) 10);
							actor12.setTarget((this.screenWidth / 3) * 2, this.screenHeight / 2 - 24);
							actor12.setX(-actor12.width);
							actor12.setSpeed(54, 0);
							actor12.setSecondSpeed(54, 54);
							actor12.setThirdSpeed(-54, 0);
						}
					} else {
						bonusX++;
						stageStep = 4;
						stageStepTime = this.currentTime;
					}
				} else if (stageStep == 4) {
					if (stage == 25) {
						if (bonusX > 2) {
							if (actorPool12.getHead() == null) {
								stageStep = 0;
							}
						}
					} else {
						if (bonusX > 2) {
							if (actorPool14.getHead() == null) {
								stageStep = 0;
							}
						}
					}

					if (this.currentTime - stageStepTime > 6000 &&
						stageStep != 0) {
						if ((bonusX % 2) == 0) {
							stageStep = 2;
						} else {
							stageStep = 3;
						}
						stageStepTime = this.currentTime;
					}
				} else {
					if (stage == 25) {
						if (actorPool8.getHead() == null) {
							updateStage(false);
						}
					} else {
						if (actorPool10.getHead() == null) {
							updateStage(false);
						}
					}
				}
				break;
			}

			case 27: {
				if (stageTime > 55000) {
					if (actorPool9.getHead() == null && actorPool3.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ((stageTime > 10000 && stageTime <= 15000) ||
						   (stageTime > 25000 && stageTime <= 30000) ||
						   (stageTime > 40000 && stageTime <= 45000)) {
					// During the gaps, one carrier spawns when the previous tick spawned the wave,
					// which set stageStep to 1. stageStep is then cleared, so each gap gets at
					// most one carrier.
					if (stageStep != 0) {
						Actor a;
						a = borrowActor(3);
						a.value = 6;
						a.setMovement((byte) 3);

						int v;
						v = ArrayUtil.random(27, 47);
						if (ArrayUtil.random(1, 100) > 50) {
							v = -v;
						}

						int p;
						p = ArrayUtil.random(1, 3);
						switch (p) {
							case 1:
								a.setX(-a.getWidth());
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(47, v);
								break;
							case 2:
								a.setX(ArrayUtil.random(0, this.screenWidth - a.getWidth()));
								a.setY(0);
								a.setSpeed(v, 47);
								break;
							case 3:
								a.setX(this.screenWidth);
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(-47, v);
								break;
						}
					}
					stageStep = 0;
				} else if ((stageTime < 10000 || (stageTime > 30000 && stageTime < 40000))) {
					stageStep = 1;
					Actor a;
					a = borrowActor(9);
					a.setX(-a.getWidth());
					a.setY(this.screenHeight - 96);
					a.setMovement((byte) 14);
					a.setTarget(this.screenWidth / 2, this.screenHeight / 3 + a.getHeight());
					a.setSpeed(81, 0);
					a.setSecondSpeed(81, 81);
					a.setThirdSpeed(81, 0);
					// These wave actors have hitPoints set to 3 here.
					a.hitPoints = 3;
				} else if (stageTime < 55000) {
					stageStep = 1;
					Actor a;
					a = borrowActor(9);
					a.setX( this.screenWidth);
					a.setY(this.screenHeight - 96);
					a.setMovement((byte) 15);
					a.setTarget(this.screenWidth / 2, this.screenHeight / 3 + a.getHeight());
					a.setSpeed(-81, 0);
					a.setSecondSpeed(81, 81);
					a.setThirdSpeed(-81, 0);
					a.hitPoints = 3;
				}
				break;
			}

			case 28: {
				if (stageTime > 37000) {
					if (actorPool9.getHead() == null && actorPool3.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ((stageTime > 7000 && stageTime <= 10000) ||
							(stageTime > 17000 && stageTime <= 22000) ||
							(stageTime > 27000 && stageTime <= 32000)) {
					if (stageStep != 0) {
						Actor a;
						a = borrowActor(3);
						a.value = 5;
						a.setMovement((byte) 3);

						int v;
						v = ArrayUtil.random(27, 47);
						if (ArrayUtil.random(1, 100) > 50) {
							v = -v;
						}

						int p;
						p = ArrayUtil.random(1, 3);
						switch (p) {
							case 1:
								a.setX(-a.getWidth());
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(47, v);
								break;
							case 2:
								a.setX(ArrayUtil.random(0, this.screenWidth - a.getWidth()));
								a.setY(0);
								a.setSpeed(v, 47);
								break;
							case 3:
								a.setX(this.screenWidth);
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(-47, v);
								break;
						}
					}
					stageStep = 0;
					break;
				}
				Actor a;
				a = borrowActor(9);
				a.setMovement((byte) 6);
				a.setX(this.screenWidth / 2 - (a.getWidth() / 2) );
				a.setY(0);
				a.setTarget(0, this.screenHeight - 72);

				a = borrowActor(9);
				a.setMovement((byte) 21);
				a.setY(15);
				if (stageTime <= 7000) {
					stageStep = 0;
					a.setX(-22);
					a.setSpeed(95, 14);
				} else if (stageTime > 10000 && stageTime <= 17000) {
					stageStep = 0;
					a.setX(this.screenWidth);
					a.setSpeed(-95, 14);
				} else	if (stageTime > 22000) {
					stageStep = 1;
					if (bonusX == 0) {
						bonusX = 1;
						a.setX(-22);
						a.setSpeed(95, 14);
					} else {
						bonusX = 0;
						a.setX(this.screenWidth);
						a.setSpeed(-95, 14);
					}
				}
				break;
			}

			case 29: {
				if (stageStep == 1) {

					Actor actor12;
					actor12 = borrowActor(13);
					actor12.setX(ArrayUtil.random(0,
												  this.screenWidth -
												  actor12.getWidth()));
					actor12.setY(0);
					actor12.setMovement( (byte) 3);
					actor12.setSpeed(27, 41);
					actor12.setWaitTime(3000);
					actor12.stopY = (this.screenHeight / 3) * 2;
					stageStep++;
					stageStepTime = this.currentTime;
				} else if (stageStep == 2 || stageStep == 3) {
					if (this.currentTime - stageStepTime < 8000) {

						Actor actor7 = borrowActor(9);
						actor7.setY(this.screenHeight / 4);
						actor7.setMovement( (byte) 24);
						actor7.setTarget(this.screenWidth / 2, 0);
						actor7.shotType = 19;
						if (stageStep == 2) {
							actor7.setX(this.screenWidth);
							actor7.setSpeed( -68, 41);
							actor7.setSecondSpeed(54, 0);
							actor7.setShotSpeed( -54, 0);
						} else {
							actor7.setX( -actor7.width);
							actor7.setSpeed(68, 47);
							actor7.setSecondSpeed( -54, 0);
							actor7.setShotSpeed(54, 0);
						}
					} else {
						bonusX++;
						stageStep = 4;
						stageStepTime = this.currentTime;
					}
				} else if (stageStep == 4) {
					if (bonusX > 4) {
						if (actorPool13.getHead() == null) {
							stageStep = 0;
						}
					}
					if (this.currentTime - stageStepTime > 4000 &&
						stageStep != 0) {
						if ( (bonusX % 2) == 0) {
							stageStep = 2;
						} else {
							stageStep = 3;
						}
						stageStepTime = this.currentTime;
					}
				} else {
					if (actorPool9.getHead() == null) {
						updateStage(false);
					}
				}
				break;
			}

			case 32: {
				if (stageTime > 40000) {
					if (actorPool10.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (stageTime > 10000 && stageTime <= 15000) ||
						   (stageTime > 25000 && stageTime <= 30000)) {
					// bonusY records whether the last tick spawned, so stageStep rises once per
					// gap. At step 3 the interval drops to three quarters, for example from 2000
					// to 1500.
					if (bonusY != 0) {
						stageStep++;
						if (stageStep == 3) {
							enemyInterval = (enemyInterval / 4) * 3;
						}
					}
					bonusY = 0;
				} else {
					bonusY = 1;
					Actor guineveSprite;
					guineveSprite = borrowActor(10);
					guineveSprite.setFireInterval(5000);
					guineveSprite.setMovement( (byte) 20);
					guineveSprite.setY(15 - guineveSprite.getHeight());
					guineveSprite.stopY = this.screenHeight - 48;

					if (stageTime <= 10000) {

						guineveSprite.setX(0);
						guineveSprite.setSpeed(14, 68);
					} else if (stageTime > 15000 && stageTime <= 25000) {

						guineveSprite.setX(this.screenWidth -
										   guineveSprite.getWidth());
						guineveSprite.setSpeed( -14, 68);
					} else if (stageTime > 30000) {
						if (bonusX == 0) {
							bonusX = 1;
							guineveSprite.setX(0);
							guineveSprite.setSpeed(14, 68);
						} else {
							bonusX = 0;
							guineveSprite.setX(this.screenWidth -
											   guineveSprite.getWidth());
							guineveSprite.setSpeed( -14, 68);
						}
					}
				}
				break;
			}

			case 34: {
				if (stageTime > 40000) {
					if (actorPool10.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (stageTime > 10000 && stageTime <= 15000) ||
						   (stageTime > 25000 && stageTime <= 30000)) {
					break;
				}

				Actor actor13 = borrowActor(10);
				actor13.setX(this.screenWidth);
				actor13.setY(15);
				actor13.setMovement( (byte) 13);
				actor13.setTarget(this.screenWidth / 2,
								  this.screenHeight / 3);
				actor13.setSpeed( -54, 0);
				actor13.setSecondSpeed(54, 54);
				actor13.setFireInterval(5000);
				actor13.groupIndex = 0;
				// The two escorts are spawned only while their flags are 0, and releaseActor
				// clears a flag when that escort goes, so at most one of each is alive.
				if (bonusX == 0) {
					Actor ginevereSprite;
					ginevereSprite = borrowActor(10);
					ginevereSprite.setFireInterval(6000);
					ginevereSprite.setX( -ginevereSprite.getWidth());
					ginevereSprite.setY(this.screenHeight / 3);
					ginevereSprite.setMovement( (byte) 19);
					ginevereSprite.setSpeed(68, 0);
					ginevereSprite.setSecondSpeed(68, 0);
					ginevereSprite.shotType = 19;
					ginevereSprite.solid = false;
					ginevereSprite.groupIndex = 1;
					bonusX = 1;
				}
				if (bonusY == 0) {
					Actor lancelotSprite;
					lancelotSprite = borrowActor(10);
					lancelotSprite.setFireInterval(6000);
					lancelotSprite.setX(this.screenWidth);
					lancelotSprite.setY(this.screenHeight / 2);
					lancelotSprite.setMovement( (byte) 19);
					lancelotSprite.setSpeed( -68, 0);
					lancelotSprite.setSecondSpeed(68, 0);
					lancelotSprite.shotType = 19;
					lancelotSprite.solid = false;
					lancelotSprite.groupIndex = 2;
					bonusY = 1;
				}

				break;
			}

			case 37: {
				// Stage 37 sends four rounds of five kind-11 actors. After each round is cleared,
				// stageStep rises, and from the third round on a carrier worth 10 is added.
				if (stageStep <= 4) {
					if (bonusX < 5) {

						Actor actor6;
						actor6 = borrowActor(11);
						actor6.setFireInterval(4000);
						actor6.setY(this.screenHeight / 2);
						actor6.setMovement( (byte) 1);
						actor6.shotType = 4;
						actor6.stopY = this.screenHeight - 48;

						if (stageStep == 1 || stageStep == 3) {
							actor6.setX(this.screenWidth);
							actor6.setSpeed( -68, 0);
							actor6.setThirdSpeed(68,
										 68);
						} else {
							actor6.setX( -actor6.getWidth());
							actor6.setSpeed(68, 0);
							actor6.setThirdSpeed(68,
										 68);
						}
						bonusX++;
					} else {
						if (actorPool11.getHead() == null) {
							bonusX = 0;
							stageStep++;
							if (stageStep > 2) {

								Actor actor6 = borrowActor(3);
								actor6.value = 10;
								actor6.setMovement( (byte) 3);
								int random = ArrayUtil.random(27, 47);
								if (ArrayUtil.random(1, 100) > 50) {
									random = -random;
								}

								switch (ArrayUtil.random(1, 3)) {
									case 1:
										actor6.setX( -actor6.getWidth());
										actor6.setY(ArrayUtil.random(15,
												this.screenHeight /
												3));
										actor6.setSpeed(47, random);
										break;
									case 2:
										actor6.setX(ArrayUtil.random(0,
												this.screenWidth -
												actor6.getWidth())
												);
										actor6.setY(0);
										actor6.setSpeed(random,
												47);
										break;
									case 3:
										actor6.setX(this.screenWidth);
										actor6.setY(ArrayUtil.random(15,
												this.screenHeight /
												3));
										actor6.setSpeed( -47, random);
										break;
								}
							}
						}
					}
				} else {
					if (actorPool11.getHead() == null) {
						updateStage(false);
					}
				}
				break;
			}

			case 39: {
				if (stageTime > 40000) {
					if (actorPool11.getHead() == null && actorPool3.getHead() == null) {
						updateStage(false);
					}
					break;
				} else	if ((stageTime > 8000 && stageTime <= 10000) ||
						(stageTime > 18000 && stageTime <= 20000) ||
						(stageTime > 28000 && stageTime <= 32000)) {
					if (stageStep != 0) {
						Actor a = borrowActor(3);
						a.value = 6;
						a.setMovement((byte) 3);

						int v = ArrayUtil.random(27, 47);
						if (ArrayUtil.random(1, 100) > 50) {
							v = -v;
						}

						int p = ArrayUtil.random(1, 3);
						switch (p) {
							case 1:
								a.setX(-a.getWidth());
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(47, v);
								break;
							case 2:
								a.setX(ArrayUtil.random(0, this.screenWidth - a.getWidth()));
								a.setY(0);
								a.setSpeed(v, 47);
								break;
							case 3:
								a.setX(this.screenWidth);
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(-47, v);
								break;
						}
					}
					stageStep = 0;
					break;
				}
				stageStep = 1;
				Actor a = borrowActor(11);
				a.setMovement((byte) 6);
				a.setX(this.screenWidth / 2 + a.getWidth());
				a.setY(0);
				a.setTarget(0, this.screenHeight - 72);
				a.setFireInterval(5000);

				a = borrowActor(11);
				a.setY(16);
				a.setFireInterval(4000);
				if (stageTime <= 8000) {
					a.setX(a.getWidth());
					a.setMovement((byte) 22);
					a.setTarget(0, (this.screenHeight / 3) * 2);
					a.setSpeed(41, 68);
					a.setSecondSpeed(14, -54);
				} else if (stageTime > 10000 && stageTime <= 18000) {
					a.setX(this.screenWidth);
					a.setMovement((byte) 23);
					a.setTarget(0, (this.screenHeight / 3) * 2);
					a.setSpeed(-41, 68);
					a.setSecondSpeed(14, -54);
				} else if (stageTime > 20000) {
					if (bonusX == 0) {
						bonusX = 1;
						a.setX(-a.getWidth());
						a.setMovement((byte) 22);
						a.setTarget(0, (this.screenHeight / 3) * 2);
						a.setSpeed(41, 68);
						a.setSecondSpeed(14, -54);
					} else {
						bonusX = 0;
						a.setX(this.screenWidth);
						a.setMovement((byte) 23);
						a.setTarget(0, (this.screenHeight / 3) * 2);
						a.setSpeed(-41, 68);
						a.setSecondSpeed(14, -54);
					}
				}
				break;
			}

		}

		// Marks the tick as done even when the stage spawned nothing.
		lastSpawnTime = this.currentTime;
	}


	
	/**
	 * Unless skipScoring is set, it rates the finished stage, adds the achievement points, chooses
	 * the next stage or repeats this one on an insufficient result, and saves the run to the
	 * commander. It then always resets the per-stage counters, timers and intro, and tunes spawn
	 * and drop intervals for the new stage and screen. restoreState passes true to rebuild tuning
	 * without scoring or saving.
	 */
	private void updateStage(boolean skipScoring) {
		
		if(!skipScoring) {
			stagesPlayed++;
			achievementLevel = 0;
			
			// Only positive stages and bonus stages are rated; boss stages and the pause stage
			// score level 0, which also breaks the perfect chain.
			if (this.stage > 0 || this.stage == -2 || this.stage == -4 || this.stage == -6
					|| this.stage == -8) {
				if (this.stage == 6 || this.stage == 16 || this.stage == 26 || this.stage == 36) {
					achievementLevel = 5;
				} else if (stageEnemiesSpawned > 0) {
					if(stageEnemiesSpawned == stageEnemiesKilled) achievementLevel = 5;
					else {
						// Accuracy is kills over spawns as a whole percentage. For example, 18 of
						// 20 gives 90, level 3. Level 1 needs accuracy below 10 + 5 per screen,
						// capped at 50, on a positive stage.
						int accuracy = MathUtil.toInt(MathUtil.multiplyLong(MathUtil.divide(MathUtil.toFixed(stageEnemiesKilled), MathUtil.toFixed(stageEnemiesSpawned)), (long) MathUtil.toFixed(100)));
						int darts = 10 + 5 * this.currentScreen;
						if(darts > 50) darts = 50;
						
						if(accuracy > 95)
							achievementLevel = 4;
						else if(accuracy > 85)
							achievementLevel = 3;
						else if(accuracy > 75)
							achievementLevel = 2;
						else if(accuracy < darts && this.stage > 0)
							achievementLevel = 1;
					} 
				}
			}
			
			// perfectCount counts every level-5 result, including those upgraded below.
			if(achievementLevel == 5) perfectCount++;
			
			// Consecutive level-5 results turn into levels 6 to 10. After the fifth in a row the
			// chain starts again at 6. Any other result, or a nonzero stageLivesLost, breaks the
			// chain.
			if(achievementLevel == 5 && stageLivesLost == 0) {
				specialAchievements++;
				perfectChain++;
				if(perfectChain == 1)
					achievementLevel = 6;
				else if(perfectChain == 2)
					achievementLevel = 7;
				else if(perfectChain == 3)
					achievementLevel = 8;
				else if(perfectChain == 4)
					achievementLevel = 9;
				else if(perfectChain == 5) {
					achievementLevel = 10;
					perfectChain = 0;
				}
			}
			else
				perfectChain = 0;
			
			// Level 1 and level 0 add nothing.
			switch (achievementLevel) {
			case 2: this.score += 1000; break;
			case 3: this.score += 2000; break;
			case 4: this.score += 3000; break;
			case 5: this.score += 4000; break;
			case 6: this.score += 5000; break;
			case 7: this.score += 10000; break;
			case 8: this.score += 25000; break;
			case 9: this.score += 50000; break;
			case 10: this.score += 100000; break;
			}
			
			// An insufficient rating repeats the same stage, and after the first pass it also
			// costs a life.
			if(achievementLevel == 1) {
				if(this.currentScreen > 0)
					this.lives--;
			} else {
				// The cycle runs 1 to 10, boss -1, bonus -2, 11 to 20, -3, -4, up to 40, -7, -8,
				// then the pause -99 with currentScreen raised, and back to 1.
				if (this.stage == -99)
					this.stage = 1;
				else if (this.stage == -2)
					this.stage = 11;
				else if (this.stage == -4)
					this.stage = 21;
				else if (this.stage == -6)
					this.stage = 31;
				else if (this.stage == -8) {
					this.stage = -99;
					this.currentScreen++;
				}
				else if (this.stage < 0)
					this.stage--;
				else if (this.stage == 10 || this.stage == 20 || this.stage == 30 || this.stage == 40) {
					if (this.stage == 10)
						this.stage = -1;
					else if (this.stage == 20)
						this.stage = -3;
					else if (this.stage == 30)
						this.stage = -5;
					else if (this.stage == 40)
						this.stage = -7;
				} else
					this.stage++;
				
				// Entering a boss or bonus stage clears the hit bar.
				if(this.stage < 0)
					hitCount = 0;
			}
			
			// Store the progress so the run can be resumed later
			if (this.stage != 0) {
				this.commander.hasSavedGame = true;
				// Each field is written to the commander slot named after it. restoreState reads
				// the same slots back, so any change here must be made there too.
				this.commander.savedTime = this.currentTime;
				this.commander.savedScreen = this.currentScreen;
				this.commander.savedLives = this.lives;
				this.commander.savedScore = this.score;
				this.commander.savedHitCount = this.hitCount;
				this.commander.savedHasShield = this.hasShield;
				this.commander.savedShieldStartTime = this.shieldStartTime;
				this.commander.savedShieldLength = this.shieldLength;
				this.commander.savedSpeedLevel = this.speedLevel;
				this.commander.savedGunCount = this.gunCount;
				this.commander.savedSecondaryWeapon = this.secondaryWeapon;
				this.commander.savedAlternateWeapon = this.alternateWeapon;
				this.commander.savedAlternateCharges = this.alternateCharges;
				this.commander.savedBlastMode = this.blastMode;
				this.commander.savedStage = this.stage;
				this.commander.savedLivesGained = this.livesGained;
				this.commander.savedLivesLost = this.livesLost;
				this.commander.savedEnemiesSpawned = this.enemiesSpawned;
				this.commander.savedEnemiesKilled = this.enemiesKilled;
				this.commander.savedPerfectCount = this.perfectCount;
				this.commander.savedSpecialAchievements = this.specialAchievements;
				this.commander.savedPerfectChain = this.perfectChain;
				this.commander.savedStagesPlayed = this.stagesPlayed;
			} else
				this.commander.hasSavedGame = false;
		}
		
		// The lines from here run even when scoring is skipped, so a resumed stage starts fresh
		// from its intro.
		this.achievementStartTime = this.currentTime;
		this.stageStartTime = this.currentTime;
		
		this.stageLivesLost = 0;
		this.stageEnemiesSpawned = 0;
		this.stageEnemiesKilled = 0;
		this.stageFightersSpawned = 0;
		this.stageFightersKilled = 0;
		
		this.stageStep = 1;
		
		this.stageIntro = true;
		
		this.introStartTime = this.currentTime;
		this.introShown = false;
		this.bonusX = 0;
		this.bonusY = 0;
		this.levelTextStart = this.stageStartTime + 1000;
		
		this.introLength = 2000;
		// Far enough in the past that the first spawn tick after the intro fires at once.
		this.lastSpawnTime = -9999L;
		this.enemyInterval = 1000;
		this.powerUpInterval = 12000;
		this.pendingPowerUpDelay = 0;
		this.pendingPowerUp = 0;
		this.crossingInterval = 25000;
		this.crossingTimer = 0L;
		this.meteorInterval = 0;
		this.meteorTimer = 0L;
		this.carrierInterval = 0;
		this.carrierTimer = 0L;
		this.carrierChance = 0;
		
		// The pause between passes strips every upgrade: shield, secondary weapon, blast,
		// alternate weapon, guns, speed and the beam.
		if (this.stage == -99) {
			this.hitCount = 0;
			this.hasShield = false;
			this.secondaryWeapon = -1;
			this.blastMode = 0;
			this.alternateWeapon = 0;
			
			this.speedLevel = 0;
			this.gunCount = 1;
			this.player.firing = false;
			
			this.player.reloadTimer = 0;
			this.player.setSpeedX(128 + this.speedLevel * 27);
			this.player.setSpeedY(128 + this.speedLevel * 27);
		} else if(this.stage == -999){
			finishRound();
		}
		
		// Stages not listed keep the default 1000 ms tick and 12000 ms drop interval set above.
		switch (this.stage) {
		case 6:
		case 16:
			this.enemyInterval = 900;
			this.powerUpInterval = 3000;
			break;
		case 21:
		case 27:
		case 29:
		case 39:
			this.enemyInterval = 2000;
			break;
		case 38:
		case 37:
			this.enemyInterval = 1500;
			this.powerUpInterval = 10000;
			break;
		case 18:
			this.enemyInterval = 1300;
			this.powerUpInterval = 10000;
			break;
		case 8:
		case 11:
		case 12:
			this.enemyInterval = 700;
			break;
		case 9:
			this.enemyInterval = 900;
			break;
		case 14:
		case 15:
			this.enemyInterval = 600;
			break;
		case 5:
			this.enemyInterval = 500;
			break;
		case 32:
			this.enemyInterval = 2000;
			break;
		case 19:
			this.enemyInterval = 3500;
			this.powerUpInterval = 10000;
			break;
		case 24:
		case 25:
			this.enemyInterval = 1700;
			break;
		case 2:
			this.enemyInterval = 500;
			break;
		case 28:
			this.enemyInterval = 2000;
			break;
		case 22:
			this.enemyInterval = 1700;
			break;
		case 34:
			this.enemyInterval = 1700;
			break;
		case 1:
			this.enemyInterval = 1400;
			break;
		case -2:
		case -4:
		case -6:
		case -8:
			this.enemyInterval = 2500;
			this.powerUpInterval = 15000;
			break;
		default:
			break;
		}
		
		switch (this.stage) {
		case 38:
		case 37:
		case 39:
			this.crossingInterval = 15000;
			break;
		case 10:
		case 20:
			this.crossingInterval = 20000;
			break;
		case -2:
		case -4:
		case -6:
		case -8:
		case 1:
		case 6:
		case 16:
		case 26:
		case 36:
			this.crossingInterval = 0; }
		
		// Stages with a guaranteed drop: kind 11 on 21, 27, 31, 37 and 16, kind 4 on 2, mostly
		// kind 4 on 7, and kind 5 on 40, each at a random stage time in the listed range.
		switch (this.stage) {
		case 31:
		case 27:
		case 21:
			this.pendingPowerUpDelay = ArrayUtil.random(15000, 20000);
			this.pendingPowerUp = 11;
			break;
		case 2:
			this.pendingPowerUpDelay = ArrayUtil.random(2000, 4000);
			this.pendingPowerUp = 4;
			break;
		case 37:
			this.pendingPowerUpDelay = ArrayUtil.random(5000, 10000);
			this.pendingPowerUp = 11;
			break;
		case 16:
			this.pendingPowerUpDelay = ArrayUtil.random(5000, 9000);
			this.pendingPowerUp = 11;
			break;
		case 7:
			this.pendingPowerUpDelay = ArrayUtil.random(3000, 5000);
			if(ArrayUtil.random(1, 100)<90) this.pendingPowerUp = 4;
			else this.pendingPowerUp = 5;
			break;
		case 40:
			this.pendingPowerUpDelay = ArrayUtil.random(1000, 3000);
			this.pendingPowerUp = 5;
			break;
		}
		
		switch (this.stage) {
		case 25:
			this.meteorInterval = 4000;
			break;
		case 22:
			this.meteorInterval = 5000;
			break;
		}
		
		int limiter;
		
		// limiter is currentScreen capped at 3 and level is currentScreen capped at 10; both scale
		// the carrier settings.
		if ((limiter = this.currentScreen) > 3)
			limiter = 3;
		
		int level;
		
		if ((level = this.currentScreen) > 10)
			level = 10;
		
		// Before stage 6, carriers come every 20000 ms on negative stages and 10000 ms on positive
		// ones, minus 2500 per pass. For example, stage 3 on screen 2 gives 5000 ms with chance
		// 10. From stage 6, the interval is 15000 minus 3000 per pass, so screen 3 gives 6000.
		if (this.stage < 6) {
			if (this.currentScreen > 0) {
				if (this.stage < 0) this.carrierInterval = 20000 - limiter * 2500;
				else this.carrierInterval = 10000 - limiter * 2500;
				
				this.carrierChance = level * 5;
			} else {
				if (this.stage < 0) this.carrierInterval = 20000;
				else this.carrierInterval = 10000;
				
				this.carrierChance = 2;
			}
		} else this.carrierInterval = 15000 - limiter * 3000;
		
		
		// Bands of five stages each add 2 more, plus 5 per screen up to screen 10. For example,
		// stage 23 on screen 2 gives 8 + 10 = 18.
		// Stages below 6 keep the value set above.
		if (this.stage > 5) {
			if (this.stage < 11)
				this.carrierChance = 2 + level * 5;
			else if (this.stage < 16)
				this.carrierChance = 4 + level * 5;
			else if (this.stage < 21)
				this.carrierChance = 6 + level * 5;
			else if (this.stage < 26)
				this.carrierChance = 8 + level * 5;
			else if (this.stage < 31)
				this.carrierChance = 10 + level * 5;
			else if (this.stage < 36)
				this.carrierChance = 12 + level * 5;
			else if (this.stage < 41)
				this.carrierChance = 14 + level * 5;
		}
		
		
		// The power-up interval grows by an eighth per screen, up to five eighths. For example, 12000 on
		// screen 2 gives 12000 + 1500*2 = 15000. From screen 5 on it gives 19500. Stages 6, 16, 26
		// and 36 are left as set.
		if (this.currentScreen >= 5) {
			if(this.stage != 6 && this.stage != 16 && this.stage != 26 && this.stage != 36)
				this.powerUpInterval += this.powerUpInterval / 8 * 5;
			// Meteors speed up by a tenth per screen, down to half. For example, 4000 on screen 2
			// becomes 4000 - 800 = 3200.
			this.meteorInterval -= this.meteorInterval / 10 * 5;
		} else {
			if(this.stage != 6 && this.stage != 16 && this.stage != 26 && this.stage != 36)
				this.powerUpInterval += this.powerUpInterval / 8 * this.currentScreen;
			this.meteorInterval -= this.meteorInterval / 10 * this.currentScreen;
		}
	}
	
	
	/**
	 * Synchronized with the wait blocks in run, so the change is made while no wait holds the
	 * monitor. The loop ends at its next check.
	 */
	public final synchronized void stopThread() {
		this.gameThread = null;
	}
	
	/**
	 * Starts a new run: clears statistics and timers, strips upgrades, and then calls updateStage
	 * with stage 0. That call rates nothing but advances to stage 1, counts one stage played and
	 * saves. The player goes to the bottom centre and every live entity goes back to its pool.
	 */
	public final void reset() {
		
		this.lastFrameTime = 0;
		this.starScroll = 0;
		
		this.running = true;
		
		this.gameState = G_GET_READY;
		
		this.gameStateTime = 0;
		
		this.currentTime = 0;
		this.messageType = 0;
		this.stagesPlayed = 0;
		
		this.perfectChain = 0;
		
		this.stageLivesLost = 0;
		this.stageEnemiesSpawned = 0;
		this.stageEnemiesKilled = 0;
		
		this.cooldownStart = -9999L;
		this.shieldStartTime = -9999L;
		
		// Counts the three starting lives as gained.
		this.livesGained = 3;
		
		this.livesLost = 0;
		this.enemiesSpawned = 0;
		
		this.enemiesKilled = 0;
		
		this.perfectCount = 0;
		this.specialAchievements = 0;
		
		this.currentScreen = 0;
		
		resetState(true);
		
		this.lives = 3;
		this.score = 0;
		
		this.alternateWeapon = 0;
		this.alternateCharges = 0;
		
		this.gameOver = false;
		// Stage 0 makes the updateStage call below advance to stage 1 instead of repeating a
		// stage.
		this.stage = 0;
		
		updateStage(false);
		
		int centerX = (this.screenWidth - this.player.getWidth()) / 2;
		int bottomY = this.screenHeight - this.player.getHeight();
		this.player.setX(centerX);
		this.player.setY(bottomY);
		
		Entity entity;
		
		// Each loop ends because addLast unlinks the entity from the list getHead walks; it
		// repeats until that list is empty.
		while (true) {
			if((entity = this.shotPool0.getHead()) == null) break;
			this.shotPool0.addLast(entity);
		}
		
		while (true) {
			if((entity = this.shotPool1.getHead()) == null) break;
			this.shotPool1.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool2.getHead()) == null) break;
			this.shotPool2.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool3.getHead()) == null) break;
			this.shotPool3.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool4.getHead()) == null) break;
			this.shotPool4.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool5.getHead()) == null) break;
			this.shotPool5.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool6.getHead()) == null) break;
			this.shotPool6.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool7.getHead()) == null) break;
			this.shotPool7.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool8.getHead()) == null) break;
			this.shotPool8.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool9.getHead()) == null) break;
			this.shotPool9.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool10.getHead()) == null) break;
			this.shotPool10.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool11.getHead()) == null) break;
			this.shotPool11.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool12.getHead()) == null) break;
			this.shotPool12.addLast(entity);
		}
		while (true) {
			if((entity = this.shotPool13.getHead()) == null) break;
			this.shotPool13.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool0.getHead()) == null) break;
			this.actorPool0.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool1.getHead()) == null) break;
			this.actorPool1.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool2.getHead()) == null) break;
			this.actorPool2.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool3.getHead()) == null) break;
			this.actorPool3.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool4.getHead()) == null) break;
			this.actorPool4.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool5.getHead()) == null) break;
			this.actorPool5.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool6.getHead()) == null) break;
			this.actorPool6.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool7.getHead()) == null) break;
			this.actorPool7.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool8.getHead()) == null) break;
			this.actorPool8.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool9.getHead()) == null) break;
			this.actorPool9.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool10.getHead()) == null) break;
			this.actorPool10.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool11.getHead()) == null) break;
			this.actorPool11.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool12.getHead()) == null) break;
			this.actorPool12.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool13.getHead()) == null) break;
			this.actorPool13.addLast(entity);
		}
		while (true) {
			if((entity = this.actorPool14.getHead()) == null) break;
			this.actorPool14.addLast(entity);
		}
		while (true) {
			if((entity = this.bossPool.getHead()) == null) break;
			this.bossPool.addLast(entity);
		}
		while (true) {
			if((entity = this.markerPool0.getHead()) == null) break;
			this.markerPool0.addLast(entity);
		}
		while (true) {
			if((entity = this.markerPool1.getHead()) == null) break;
			this.markerPool1.addLast(entity);
		}
		while (true) {
			if((entity = this.powerUpPool2.getHead()) == null) break;
			this.powerUpPool2.addLast(entity);
		}
		while (true) {
			if((entity = this.powerUpPool3.getHead()) == null) break;
			this.powerUpPool3.addLast(entity);
		}
		while (true) {
			if((entity = this.powerUpPool4.getHead()) == null) break;
			this.powerUpPool4.addLast(entity);
		}
		while (true) {
			if((entity = this.powerUpPool5.getHead()) == null) break;
			this.powerUpPool5.addLast(entity);
		}
		while (true) {
			if((entity = this.powerUpPool6.getHead()) == null) break;
			this.powerUpPool6.addLast(entity);
		}
		while (true) {
			if((entity = this.powerUpPool1.getHead()) == null) break;
			this.powerUpPool1.addLast(entity);
		}
		while (true) {
			if((entity = this.powerUpPool7.getHead()) == null) break;
			this.powerUpPool7.addLast(entity);
		}
		while (true) {
			if((entity = this.powerUpPool8.getHead()) == null) break;
			this.powerUpPool8.addLast(entity);
		}
		while (true) {
			if((entity = this.powerUpPool9.getHead()) == null) break;
			this.powerUpPool9.addLast(entity);
		}
		while (true) {
			if((entity = this.powerUpPool11.getHead()) == null) break;
			this.powerUpPool11.addLast(entity);
		}
	}
	
	/**
	 * Ends the run: switches to state 4, shows GAME OVER, and adds the bonuses for kill
	 * percentage, perfects, specials and passes. A higher total becomes the new best and sets
	 * gameOver. The play statistics are updated and the saved game is cleared.
	 */
	private void finishRound() {
		
		this.running = false;
		
		this.gameState = G_FINISHED;
		this.gameStateTime = this.currentTime;
		
		setMessage((byte) 1, "", "");
		
		// For example, 45 kills out of 60 spawned gives a killPercentage of 75 and a bonus of
		// 7500.
		if (this.enemiesKilled > 0 && this.enemiesSpawned > 0) 
			this.killPercentage = MathUtil.toInt(MathUtil.divide(this.enemiesKilled * 100, this.enemiesSpawned));
		else
			this.killPercentage = 0;
		
		// The pre-bonus score is kept for the HUD; the bonus screen shows the total.
		this.displayScore = this.score;
		
		this.score += this.killPercentage * 100;
		this.score += this.perfectCount * 1000;
		this.score += this.specialAchievements * 10000;
		this.score += this.currentScreen * 100000;

		if (this.score > this.commander.bestScore) {
			this.commander.bestScore = this.score;
			this.commander.bestStagesPlayed = this.stagesPlayed;
			this.gameOver = true;
		}
		
		this.commander.gamesPlayed++;
		this.commander.playTime += this.currentTime;
		this.commander.hasSavedGame = false;
	}
	
	/**
	 * Resumes a saved run: clears timing and input like reset, loads every saved field, sets the
	 * player speed from the loaded speedLevel, and calls updateStage(true). The stage is therefore
	 * not rated again and restarts from its intro with fresh tuning.
	 */
	public final void restoreState() {
		
		this.lastFrameTime = 0;
		this.starScroll = 0;
		
		this.running = true;
		
		this.gameState = G_GET_READY;
		
		this.gameStateTime = 0;
		
		this.currentTime = 0;
		this.messageType = 0;
		
		this.stageLivesLost = 0;
		this.stageEnemiesSpawned = 0;
		this.stageEnemiesKilled = 0;
		
		this.cooldownStart = -9999L;
		
		this.gameOver = false;
		
		// resetState(true) sets gunCount and speedLevel to their start values first; the saved
		// values loaded below replace them.
		resetState(true);
		
		int centerX = (this.screenWidth - this.player.getWidth()) / 2;
		int bottomY = this.screenHeight - this.player.getHeight();
		this.player.setX(centerX);
		this.player.setY(bottomY);
		
		this.currentTime = this.commander.savedTime;
		this.currentScreen = this.commander.savedScreen;
		this.lives = this.commander.savedLives;
		this.score = this.commander.savedScore;
		this.hitCount = this.commander.savedHitCount;
		this.hasShield = this.commander.savedHasShield;
		this.shieldStartTime = this.commander.savedShieldStartTime;
		this.shieldLength = this.commander.savedShieldLength;
		this.speedLevel = this.commander.savedSpeedLevel;
		this.gunCount = this.commander.savedGunCount;
		this.secondaryWeapon = this.commander.savedSecondaryWeapon;
		this.alternateWeapon = this.commander.savedAlternateWeapon;
		this.alternateCharges = this.commander.savedAlternateCharges;
		this.blastMode = this.commander.savedBlastMode;
		this.stage = this.commander.savedStage;
		this.livesGained = this.commander.savedLivesGained;
		this.livesLost = this.commander.savedLivesLost;
		this.enemiesSpawned = this.commander.savedEnemiesSpawned;
		this.enemiesKilled = this.commander.savedEnemiesKilled;
		this.perfectCount = this.commander.savedPerfectCount;
		this.specialAchievements = this.commander.savedSpecialAchievements;
		this.perfectChain = this.commander.savedPerfectChain;
		this.stagesPlayed = this.commander.savedStagesPlayed;
		
		// Speed depends on speedLevel, which only just came from the save. Levels 0 to 2 give
		// 128, 155 and 182.
		this.player.setSpeedX(128 + this.speedLevel * 27);
		this.player.setSpeedY(128 + this.speedLevel * 27);
		
		updateStage(true);
	}
	
	/**
	 * Applies one power-up kind: 11 secondary weapon, 4 to 6 guns, 3 life, 2 shield, 9 speed, 7
	 * alternate weapon, 8 points. A pickup that is already in effect usually turns into points;
	 * kind 9 at full speed gives nothing.
	 */
	private void applyPowerUp(int kind) {
		
		switch (kind) {
		case 11:
			// With the secondary weapon already held, the pickup refills it and scores: 10000 if
			// it was intact at 0, otherwise 2500.
			if(this.secondaryWeapon != -1) {
				if(this.secondaryWeapon == 0) {
					this.score += 10000;
					setMessage((byte) 7, "+10000", "");
				} else {
					this.score += 2500;
					setMessage((byte) 7, "+2500", "");
				}
				this.secondaryWeapon = 0;
			} else {
				this.secondaryWeapon = 0;
				setMessage((byte) 9, "", "");
			}
			break;
		// Gun pickups set the count directly, so kind 4 after kind 6 drops four guns to two.
		case 4:
			if(this.gunCount == 2)
			{
				this.score += 500;
				setMessage((byte) 7, "+500", "");
			} else {
				this.gunCount = 2;
				setMessage((byte) 4, "", "");
			}
			break;
		case 5:
			if(this.gunCount == 3)
			{
				this.score += 750;
				setMessage((byte) 7, "+750", "");
			} else {
				this.gunCount = 3;
				setMessage((byte) 5, "", "");
			}
			break;
		case 6:
			if(this.gunCount == 4)
			{
				this.score += 1000;
				setMessage((byte) 7, "+1000", "");
			} else {
				this.gunCount = 4;
				setMessage((byte) 6, "", "");
			}
			break;
		case 3:
			this.livesGained++;
			// Lives are capped at 5. At the cap the pickup gives points. livesGained is raised either
			// way.
			if(this.lives == 5) {
				this.score += 25000;
				setMessage((byte) 7, "+25000", "");
			} else {
				this.lives++;
				setMessage((byte) 3, "", "");
			}
			break;
		case 2:
			// A new shield always starts a full 15000 ms, replacing any shorter shield still
			// running.
			this.hasShield = true;
			// shieldLength holds the 15000 length of the shield, and shieldStartTime holds its start.
			this.shieldLength = 15000L;
			this.shieldStartTime = this.currentTime;
			setMessage((byte) 2, "", "");
			break;
		case 9:
			// speedLevel stops at 2. Further pickups do nothing and show no message.
			if(this.speedLevel < 2) {
				this.speedLevel++;
				this.player.setSpeedX(128 + this.speedLevel * 27);
				this.player.setSpeedY(128 + this.speedLevel * 27);
				setMessage((byte) 8, "", "");
			}
			break;
		case 7:
			int weaponType = ArrayUtil.random(1, 3);
			
			// Switching away from alternate weapon 2, the laser gun, turns firing off.
			if(this.alternateWeapon == 2 && weaponType != 2)
				this.player.firing = false;
			
			this.alternateWeapon = (byte) weaponType;
			this.alternateCharges = 5;
			
			if(this.alternateWeapon == 1)
				setMessage((byte) 10, "", "");
			else if(this.alternateWeapon == 2)
				setMessage((byte) 11, "", "");
			else if(this.alternateWeapon == 3)
				setMessage((byte) 12, "", "");
			
			break;
		case 8:
			this.score += 2500;
			setMessage((byte) 7, "+2500", "");
			break;
		}
	}


   /**
    * Counts a kill in the stage and run totals; kinds 4 to 11 also count as fighter kills. A kill
    * from the newest kamikaze wave counts toward its five-kill bonus.
    */
   public final void onKill(Actor actor) {
      ++this.stageEnemiesKilled;
      ++this.enemiesKilled;
      if (actor.getKind() >= 4 && actor.getKind() <= 11) {
         ++this.stageFightersKilled;
      }

      // The bonus pays once, on the kill that brings waveKills to exactly 5; later kills push it
      // past 5 without paying again. waveKills is not reset here.
      if (actor.behavior == 7 && actor.groupIndex == this.stageStep - 1) {
         ++this.waveKills;
         if (this.waveKills == 5) {
            ++this.waveBonuses;
            // The bonus grows with each payout: on the third, waveBonuses is 3 and adds 3000, or 4000 in
            // all when bossDefeated is set.
            this.score += this.waveBonuses * 1000;
            if (this.bossDefeated) {
               this.score += 1000;
               this.setMessage((byte)7, "+" + Integer.toString(this.waveBonuses * 1000 + 1000), "");
            } else {
               this.setMessage((byte)7, "+" + Integer.toString(this.waveBonuses * 1000), "");
            }
         }
      }

   }

   /**
    * Clears input flags, hit count, secondary weapon, blast mode and the beam, and resets the
    * player. A full reset returns to one gun at speed 0; a partial one takes one of each away.
    * Player speed is then set from the resulting speedLevel.
    */
   private void resetState(boolean fullReset) {
      this.rightPressed = false;
      this.leftPressed = false;
      this.upPressed = false;
      this.downPressed = false;
      this.firePressed = false;
      this.alternatePressed = false;
      this.specialPressed = false;
      this.hitCount = 0;
      this.secondaryWeapon = -1;
      this.blastMode = 0;
      this.player.firing = false;
      this.player.reloadTimer = 0;
      this.player.reset();
      if (fullReset) {
         this.speedLevel = 0;
         this.gunCount = 1;
      } else {
         // A partial reset takes one gun and one speed level away, never going below one gun or
         // level 0.
         if (this.gunCount > 1) {
            this.gunCount = (byte)(this.gunCount - 1);
         }

         if (this.speedLevel > 0) {
            this.speedLevel = (byte)(this.speedLevel - 1);
         }
      }

      this.player.setSpeedX(128 + 27 * this.speedLevel);
      this.player.setSpeedY(128 + 27 * this.speedLevel);
   }

   /**
    * Takes a life and starts the 2000 ms cooldown. With lives left it gives a 3000 ms shield and
    * respawns at the bottom centre; with none left it ends the run.
    */
   private void loseLife() {
      --this.lives;
      this.inCooldown = true;
      // resetState(false) runs after the life is taken, so every death also costs one gun and one
      // speed level.
      this.cooldownStart = this.currentTime;
      ++this.stageLivesLost;
      ++this.livesLost;
      this.resetState(false);
      if (this.lives > 0) {
         this.inCooldown = true;
         this.cooldownStart = this.currentTime;
         this.hasShield = true;
         this.shieldLength = 3000L;
         // respawn centred at the bottom of the screen
         int spawnX = (this.screenWidth - this.player.getWidth()) / 2;
         int spawnY = this.screenHeight - this.player.getHeight();
         this.player.setX(spawnX);
         this.player.setY(spawnY);
      } else {
         this.finishRound();
      }

   }

   /**
    * Consumes an armed blast mode: mode 1 turns on bursts on impact, while modes 2 and 3 turn them
    * off. It then clears the hit bar so the next blast needs ten new hits.
    */
   public final void processPending() {
      if (this.blastMode != 0) {
         if (this.blastMode == 1) {
            this.burstOnImpact = true;
         } else {
            this.burstOnImpact = false;
         }

         this.blastMode = 0;
         this.hitCount = 0;
      }
   }

   // Fires eight shots outward in all directions around the given point.
   public final void spawnBurst(int x, int y, boolean withMarker) {
      // Each direction gets its own start offset around the point, 16 px out on each axis, with
      // 270 speed on straight lines and 202 per axis on diagonals.
      for(int direction = 0; direction < 8; ++direction) {
         Bullet2 shot;
         (shot = this.borrowShot(1)).fromBurst = true;
         // The sequence number equals the direction index, so the sequences must run clockwise starting
         // from up: 0 up, 2 right, 4 down, 6 left.
         shot.sprite.setSequence(direction, true);
         switch(direction) {
         case 0:
            shot.setSpeedX(0);
            shot.setSpeedY(-270);
            shot.setX(x - 4);
            shot.setY(y - 16);
            break;
         case 1:
            shot.setSpeedX(202);
            shot.setSpeedY(-202);
            shot.setX(x + 16);
            shot.setY(y - 16);
            break;
         case 2:
            shot.setSpeedX(270);
            shot.setSpeedY(0);
            shot.setX(x + 16);
            shot.setY(y - 4);
            break;
         case 3:
            shot.setSpeedX(202);
            shot.setSpeedY(202);
            shot.setX(x + 16);
            shot.setY(y + 16);
            break;
         case 4:
            shot.setSpeedX(0);
            shot.setSpeedY(270);
            shot.setX(x - 4);
            shot.setY(y + 16);
            break;
         case 5:
            shot.setSpeedX(-202);
            shot.setSpeedY(202);
            shot.setX(x - 16);
            shot.setY(y + 16);
            break;
         case 6:
            shot.setSpeedX(-270);
            shot.setSpeedY(0);
            shot.setX(x - 16);
            shot.setY(y - 4);
            break;
         case 7:
            shot.setSpeedX(-202);
            shot.setSpeedY(-202);
            shot.setX(x - 16);
            shot.setY(y - 16);
         }
      }

      if (withMarker) {
         this.placeMarker((byte)1, x, y);
      }

   }

   public final boolean isRunning() {
      return this.running;
   }

   // Takes a shot of the given kind from its pool; null when that pool is empty.
   public final Bullet2 borrowShot(int kind) {
      // takeFirst returns null when the pool for that kind is used up.
      Bullet2 shot = null;
      switch(kind) {
      case 0:
         shot = (Bullet2)this.shotPool0.takeFirst();
         break;
      case 1:
         shot = (Bullet2)this.shotPool1.takeFirst();
         break;
      case 2:
         shot = (Bullet2)this.shotPool2.takeFirst();
         break;
      case 3:
         shot = (Bullet2)this.shotPool3.takeFirst();
         break;
      case 4:
         shot = (Bullet2)this.shotPool4.takeFirst();
         break;
      case 5:
         shot = (Bullet2)this.shotPool5.takeFirst();
         break;
      case 6:
         shot = (Bullet2)this.shotPool6.takeFirst();
         break;
      case 7:
         shot = (Bullet2)this.shotPool7.takeFirst();
         break;
      case 8:
         shot = (Bullet2)this.shotPool8.takeFirst();
         break;
      case 9:
         shot = (Bullet2)this.shotPool9.takeFirst();
         break;
      case 10:
         shot = (Bullet2)this.shotPool10.takeFirst();
         break;
      case 11:
         shot = (Bullet2)this.shotPool11.takeFirst();
         break;
      case 12:
         shot = (Bullet2)this.shotPool12.takeFirst();
         break;
      case 13:
         shot = (Bullet2)this.shotPool13.takeFirst();
      }

      if (shot != null) {
         // A borrowed shot is reset and marked active before the caller sets its position and
         // speed.
         shot.reset();
         shot.active = true;
      }

      return shot;
   }

   private void releaseShot(Bullet2 shot) {
      // The pool is chosen by getKind(), so an entity's kind must equal the kind it was
      // borrowed with, or it returns to a different pool than it came from.
      switch(shot.getKind()) {
      case 0:
         this.shotPool0.addLast(shot);
         break;
      case 1:
         this.shotPool1.addLast(shot);
         break;
      case 2:
         this.shotPool2.addLast(shot);
         break;
      case 3:
         this.shotPool3.addLast(shot);
         break;
      case 4:
         this.shotPool4.addLast(shot);
         break;
      case 5:
         this.shotPool5.addLast(shot);
         break;
      case 6:
         this.shotPool6.addLast(shot);
         break;
      case 7:
         this.shotPool7.addLast(shot);
         break;
      case 8:
         this.shotPool8.addLast(shot);
         break;
      case 9:
         this.shotPool9.addLast(shot);
         break;
      case 10:
         this.shotPool10.addLast(shot);
         break;
      case 11:
         this.shotPool11.addLast(shot);
         break;
      case 12:
         this.shotPool12.addLast(shot);
         break;
      case 13:
         this.shotPool13.addLast(shot);
      }

      // The target field holds an actor reference, and releaseActor compares it with the actor being
      // released, so a pooled shot is left pointing at nothing.
      shot.target = null;
      // Marked inactive after going back to its pool.
      shot.active = false;
   }

   /**
    * Takes an actor of the given kind and resets it. Kinds other than 0 and 1 count toward the
    * spawn totals, and kinds 4 to 11 also count as fighters. Returns null when the pool is empty.
    */
   public final Actor borrowActor(int kind) {
      Actor actor = null;
      switch(kind) {
      case 0:
         actor = (Actor)this.actorPool0.takeFirst();
         break;
      case 1:
         actor = (Actor)this.actorPool1.takeFirst();
         break;
      case 2:
         actor = (Actor)this.actorPool2.takeFirst();
         break;
      case 3:
         actor = (Actor)this.actorPool3.takeFirst();
         break;
      case 4:
         actor = (Actor)this.actorPool4.takeFirst();
         break;
      case 5:
         actor = (Actor)this.actorPool5.takeFirst();
         break;
      case 6:
         actor = (Actor)this.actorPool6.takeFirst();
         break;
      case 7:
         actor = (Actor)this.actorPool7.takeFirst();
         break;
      case 8:
         actor = (Actor)this.actorPool8.takeFirst();
         break;
      case 9:
         actor = (Actor)this.actorPool9.takeFirst();
         break;
      case 10:
         actor = (Actor)this.actorPool10.takeFirst();
         break;
      case 11:
         actor = (Actor)this.actorPool11.takeFirst();
         break;
      case 12:
         actor = (Actor)this.actorPool12.takeFirst();
         break;
      case 13:
         actor = (Actor)this.actorPool13.takeFirst();
         break;
      case 14:
         actor = (Actor)this.actorPool14.takeFirst();
      }

      // kinds 15 to 18 share one pool: cycle through it until one of the wanted kind turns up
      if (kind >= 15 && kind <= 18) {
         // Non-matching bosses are put back at the end of the pool while the search continues.
         for(Entity entity = this.bossPool.takeFirst(); entity != null; entity = this.bossPool.takeFirst()) {
            if (entity.getKind() == kind) {
               actor = (Actor)entity;
               break;
            }

            this.bossPool.addLast(entity);
         }
      }

      if (actor != null) {
         actor.reset();
         actor.active = true;
         // Kinds 0 and 1 are not counted in stageEnemiesSpawned or enemiesSpawned.
         if (kind != 0 && kind != 1) {
            ++this.stageEnemiesSpawned;
            ++this.enemiesSpawned;
         }

         // Kinds 4 to 11 count toward stageFightersSpawned; onKill counts stageFightersKilled over the same kind
         // range, so the two totals cover the same actors.
         if (kind >= 4 && kind <= 11) {
            ++this.stageFightersSpawned;
         }
      }

      return actor;
   }

   /**
    * Returns an actor to its pool. First it clears any kind-2 shot still aiming at it, and on
    * stage 34 it clears the matching escort flag so another can spawn.
    */
   private void releaseActor(Actor actor) {
      // shots still aimed at this actor lose their target
      Entity entity;
      for(entity = this.shotPool2.getHead(); entity != null; entity = entity.getNext()) {
         if (((Bullet2)entity).target == actor) {
            ((Bullet2)entity).target = null;
         }
      }

      if (this.stage == 34) {
         if (actor.groupIndex == 1) {
            this.bonusX = 0;
         } else if (actor.groupIndex == 2) {
            this.bonusY = 0;
         }
      }

      switch(actor.getKind()) {
      case 0:
         this.actorPool0.addLast(actor);
         break;
      case 1:
         this.actorPool1.addLast(actor);
         break;
      case 2:
         this.actorPool2.addLast(actor);
         break;
      case 3:
         this.actorPool3.addLast(actor);
         break;
      case 4:
         this.actorPool4.addLast(actor);
         break;
      case 5:
         this.actorPool5.addLast(actor);
         break;
      case 6:
         this.actorPool6.addLast(actor);
         break;
      case 7:
         this.actorPool7.addLast(actor);
         break;
      case 8:
         this.actorPool8.addLast(actor);
         break;
      case 9:
         this.actorPool9.addLast(actor);
         break;
      case 10:
         this.actorPool10.addLast(actor);
         break;
      case 11:
         this.actorPool11.addLast(actor);
         break;
      case 12:
         this.actorPool12.addLast(actor);
         break;
      case 13:
         this.actorPool13.addLast(actor);
         break;
      case 14:
         this.actorPool14.addLast(actor);
         break;
      case 15:
      case 16:
      case 17:
      case 18:
         this.bossPool.addLast(actor);
      }

      actor.active = false;
   }

   /**
    * Takes a power-up of the given kind from its pool and resets it; kind 10 and any unlisted kind
    * return null.
    */
   public final Effect borrowEffect(int kind) {
      Effect effect = null;
      switch(kind) {
      case 1:
         effect = (Effect)this.powerUpPool1.takeFirst();
         break;
      case 2:
         effect = (Effect)this.powerUpPool2.takeFirst();
         break;
      case 3:
         effect = (Effect)this.powerUpPool3.takeFirst();
         break;
      case 4:
         effect = (Effect)this.powerUpPool4.takeFirst();
         break;
      case 5:
         effect = (Effect)this.powerUpPool5.takeFirst();
         break;
      case 6:
         effect = (Effect)this.powerUpPool6.takeFirst();
         break;
      case 7:
         effect = (Effect)this.powerUpPool7.takeFirst();
         break;
      case 8:
         effect = (Effect)this.powerUpPool8.takeFirst();
         break;
      case 9:
         effect = (Effect)this.powerUpPool9.takeFirst();
         break;
      case 11:
         effect = (Effect)this.powerUpPool11.takeFirst();
      }

      if (effect != null) {
         // Reset before use, so an effect keeps nothing from its previous trip.
         effect.reset();
         effect.active = true;
      }

      return effect;
   }

   private void releaseEffect(Effect effect) {
      // An effect whose kind has no pool is only marked inactive and is not kept for reuse.
      switch(effect.getKind()) {
      case 1:
         this.powerUpPool1.addLast(effect);
         break;
      case 2:
         this.powerUpPool2.addLast(effect);
         break;
      case 3:
         this.powerUpPool3.addLast(effect);
         break;
      case 4:
         this.powerUpPool4.addLast(effect);
         break;
      case 5:
         this.powerUpPool5.addLast(effect);
         break;
      case 6:
         this.powerUpPool6.addLast(effect);
         break;
      case 7:
         this.powerUpPool7.addLast(effect);
         break;
      case 8:
         this.powerUpPool8.addLast(effect);
         break;
      case 9:
         this.powerUpPool9.addLast(effect);
         break;
      case 11:
         this.powerUpPool11.addLast(effect);
      }

      effect.active = false;
   }

   // Places a marker of the given kind centred on the given point.
   private void placeMarker(byte kind, int x, int y) {
      Bullet marker = null;
      // Kind 0 draws from markerPool0 and kind 1 from markerPool1.
      switch(kind) {
      case 0:
         marker = (Bullet)this.markerPool0.takeFirst();
         break;
      case 1:
         marker = (Bullet)this.markerPool1.takeFirst();
      }

      if (marker != null) {
         marker.reset();
         marker.active = true;
      }

      // The marker is reset again and centred on the point using its own width and height.
      marker.reset();
      marker.setX(x - marker.getWidth() / 2);
      marker.setY(y - marker.getHeight() / 2);
   }

   public final EntityList getActorPool(byte kind) {
      switch(kind) {
      // Kinds 15 to 18 all return the shared bossPool; any other unlisted kind returns
      // null.
      case 0:
         return this.actorPool0;
      case 1:
         return this.actorPool1;
      case 2:
         return this.actorPool2;
      case 3:
         return this.actorPool3;
      case 4:
         return this.actorPool4;
      case 5:
         return this.actorPool5;
      case 6:
         return this.actorPool6;
      case 7:
         return this.actorPool7;
      case 8:
         return this.actorPool8;
      case 9:
         return this.actorPool9;
      case 10:
         return this.actorPool10;
      case 11:
         return this.actorPool11;
      case 12:
         return this.actorPool12;
      case 13:
         return this.actorPool13;
      case 14:
         return this.actorPool14;
      case 15:
      case 16:
      case 17:
      case 18:
         return this.bossPool;
      default:
         return null;
      }
   }

   public final LaserShip getPlayer() {
      return this.player;
   }

   /**
    * Game time, not wall time, so it stops while menus are shown.
    */
   public final int getTick() {
      return this.currentTime;
   }

   public final int getStage() {
      return this.stage;
   }

   private int getCurrentScreen() {
      return this.currentScreen;
   }

   /**
    * Called when the canvas leaves the screen; clearing the field ends the loop at its next check.
    */
   protected final void hideNotify() {
      this.gameThread = null;
   }

   /**
    * Called when the canvas is shown: clears the held-key flags, clears the clock so the first
    * frame only records time, and starts a new loop thread.
    */
   protected final void showNotify() {
      this.rightPressed = false;
      this.leftPressed = false;
      this.upPressed = false;
      this.downPressed = false;
      this.firePressed = false;
      this.alternatePressed = false;
      this.lastFrameTime = 0L;
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * Stores the canvas size each frame; a height of 144 is replaced by 208 for all layout.
    */
   private void updateScreenSize() {
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      if (this.screenHeight == 144) {
         this.screenHeight = 208;
      }

   }

   /**
    * Handles key presses in states 2 to 6. In menus it drives text entry, key binding, navigation,
    * selection and exit. In play it sets the pressed flags and toggles the beam for alternate
    * weapon 2. rawKey keeps the original code, and key becomes the game action when there is one.
    */
   protected final void keyPressed(int key) {
      if (this.gameState != 0 && this.gameState != 1) {
         int rawKey = key;

         try {
            // getGameAction can throw for some key codes; the catch keeps the raw code in that
            // case.
            if (this.getGameAction(key) != 0) {
               key = this.getGameAction(key);
            }
         } catch (Exception e) {
         }

         if (this.gameState == 2) {
            // On the help and about screens, any key returns to the menu.
            if (this.menuMode == 3 || this.menuMode == 4) {
               this.commander.updateMenu();
               return;
            }

            // In the text fields of mode 5, keypad keys type before navigation is checked, so they
            // never move the cursor there.
            if (this.menuMode == 5 && (this.cursorIndex == 0 || this.cursorIndex == 1)) {
               boolean isTextKey = rawKey == KEY_NUM1 || rawKey == KEY_NUM2 || rawKey == KEY_NUM3 || rawKey == KEY_NUM4 || rawKey == KEY_NUM5 || rawKey == KEY_NUM6 || rawKey == KEY_NUM7 || rawKey == KEY_NUM8 || rawKey == KEY_NUM9 || rawKey == KEY_NUM0 || rawKey == KEY_POUND || rawKey == KEY_STAR;
               if (isTextKey) {
                  // multi-tap entry: repeated presses of one key cycle through its characters
                  if (this.lastTapKey != rawKey) {
                     this.tapCount = 0;
                  }

                  // The first press of a key appends a character, and later presses of the same
                  // key replace it. For example, three presses of 2 append with tap 1, then
                  // replace it with taps 2 and 3. There is no timeout, so consecutive presses of
                  // one key always edit the same character.
                  int previousPresses = this.tapCount;
                  byte charCount;
                  switch(rawKey) {
                  case KEY_POUND:
                  case KEY_STAR:
                  case KEY_NUM1:
                     // Characters per key: one for #, * and 1, two for 0, five for 7 and 9, and
                     // four for the rest; tapCount wraps back to 1 after the last.
                     charCount = 1;
                     break;
                  default:
                     charCount = 4;
                     break;
                  case KEY_NUM0:
                     charCount = 2;
                     break;
                  case KEY_NUM7:
                  case KEY_NUM9:
                     charCount = 5;
                  }

                  this.lastTapKey = rawKey;
                  this.tapCount = (byte)(this.tapCount + 1);
                  if (this.tapCount > charCount) {
                     this.tapCount = 1;
                  }

                  if (previousPresses == 0) {
                     if (this.cursorIndex == 0) {
                        this.inputBuffer.append(this.mapKeyToChar(rawKey));
                     } else if (this.cursorIndex == 1) {
                        this.altInputBuffer.append(this.mapKeyToChar(rawKey));
                     }
                  } else if (this.cursorIndex == 0) {
                     this.inputBuffer.setCharAt(this.inputBuffer.length() - 1, this.mapKeyToChar(rawKey));
                  } else if (this.cursorIndex == 1) {
                     this.altInputBuffer.setCharAt(this.altInputBuffer.length() - 1, this.mapKeyToChar(rawKey));
                  }

                  return;
               }
            }

            if (this.awaitingKey) {
               // 0 cannot be bound. Any other key ends the binding wait unchanged, because
               // awaitingKey is cleared below either way.
               boolean isBindableKey = rawKey == KEY_NUM1 || rawKey == KEY_NUM2 || rawKey == KEY_NUM3 || rawKey == KEY_NUM4 || rawKey == KEY_NUM5 || rawKey == KEY_NUM6 || rawKey == KEY_NUM7 || rawKey == KEY_NUM8 || rawKey == KEY_NUM9 || rawKey == KEY_POUND || rawKey == KEY_STAR;
               if (isBindableKey) {
                  // a key may be bound to one control only: unbind it from its old one first
                  if (this.commander.keyLeft == rawKey) {
                     this.commander.keyLeft = 99999;
                  } else if (this.commander.keyRight == rawKey) {
                     this.commander.keyRight = 99999;
                  } else if (this.commander.keyUp == rawKey) {
                     this.commander.keyUp = 99999;
                  } else if (this.commander.keyDown == rawKey) {
                     this.commander.keyDown = 99999;
                  } else if (this.commander.keyFire == rawKey) {
                     this.commander.keyFire = 99999;
                  } else if (this.commander.keyAlternate1 == rawKey) {
                     this.commander.keyAlternate1 = 99999;
                  } else if (this.commander.keySpecial1 == rawKey) {
                     this.commander.keySpecial1 = 99999;
                  } else if (this.commander.keyAlternate2 == rawKey) {
                     this.commander.keyAlternate2 = 99999;
                  } else if (this.commander.keySpecial2 == rawKey) {
                     this.commander.keySpecial2 = 99999;
                  }

                  // Rows 2 to 8 of the options screen map to the controls in the same order the
                  // screen lists them.
                  switch(this.cursorIndex) {
                  case 2:
                     this.commander.keyLeft = rawKey;
                     break;
                  case 3:
                     this.commander.keyRight = rawKey;
                     break;
                  case 4:
                     this.commander.keyUp = rawKey;
                     break;
                  case 5:
                     this.commander.keyDown = rawKey;
                     break;
                  case 6:
                     this.commander.keyFire = rawKey;
                     break;
                  case 7:
                     // Cursor 7 binds keyAlternate1 when alternateKeyPresses is odd and keyAlternate2 when it is even; cursor 8
                     // does the same with specialKeyPresses for keySpecial1 and keySpecial2.
                     if (this.alternateKeyPresses % 2 != 0) {
                        this.commander.keyAlternate1 = rawKey;
                     } else {
                        this.commander.keyAlternate2 = rawKey;
                     }
                     break;
                  case 8:
                     if (this.specialKeyPresses % 2 != 0) {
                        this.commander.keySpecial1 = rawKey;
                     } else {
                        this.commander.keySpecial2 = rawKey;
                     }
                  }
               }

               this.awaitingKey = false;
               return;
            }

            switch(key) {
            case UP:
               this.selectPrevious();
               return;
            case LEFT:
               // LEFT deletes the last character of the current text field; on other screens it
               // does nothing.
               if (this.menuMode == 5 && (this.cursorIndex == 0 || this.cursorIndex == 1)) {
                  if (this.cursorIndex == 0 && this.inputBuffer.length() > 0) {
                     this.inputBuffer.deleteCharAt(this.inputBuffer.length() - 1);
                  } else if (this.cursorIndex == 1 && this.altInputBuffer.length() > 0) {
                     this.altInputBuffer.deleteCharAt(this.altInputBuffer.length() - 1);
                  }
               }
               return;
            case DOWN:
               this.selectNext();
               return;
            case FIRE:
               this.activateSelection();
               return;
            default:
               // Keys with no game action still navigate: 2 moves up, 8 down and 5 selects.
               if (rawKey == KEY_NUM2) {
                  this.selectPrevious();
                  return;
               }

               if (rawKey == KEY_NUM8) {
                  this.selectNext();
                  return;
               }

               if (rawKey == KEY_NUM5) {
                  this.activateSelection();
                  return;
               }

               // Only 0 and the soft keys go further; any other key is ignored.
               if (rawKey != KEY_NUM0 && !isSoftLeftKey(key) && !isSoftRightKey(key)) {
                  return;
               }

               // Leaving a screen first cancels a request still running.
               if (this.highScoreService.isBusy()) {
                  this.highScoreService.cancel();
               }

               if (this.menuMode == 1 || this.menuMode == 2 || this.menuMode == 7 || this.menuMode == 8) {
                  this.commander.updateMenu();
                  return;
               }

               // From the top ten, exiting goes back to the high score screen rather than the
               // menu.
               if (this.menuMode == 6) {
                  this.enterMode((byte)1);
               }
               return;
            }
         } else {
            // Game actions set the flags UP to upPressed, LEFT to leftPressed, RIGHT to rightPressed, DOWN
            // to downPressed and FIRE to firePressed; the custom bindings below set the same flags,
            // so one key can match both.
            switch(key) {
            // Game actions set the flags here, and the custom bindings below may set them again
            // for the same key.
            case UP:
               this.upPressed = true;
               break;
            case LEFT:
               this.leftPressed = true;
               break;
            default:
               break;
            case RIGHT:
               this.rightPressed = true;
               break;
            case DOWN:
               this.downPressed = true;
               break;
            case FIRE:
               this.firePressed = true;
            }

            // If a raw key matches several bindings, the chain sets only the first flag in this
            // order.
            if (rawKey == this.commander.keyRight) {
               this.rightPressed = true;
            } else if (rawKey == this.commander.keyLeft) {
               this.leftPressed = true;
            } else if (rawKey == this.commander.keyUp) {
               this.upPressed = true;
            } else if (rawKey == this.commander.keyDown) {
               this.downPressed = true;
            } else if (rawKey == this.commander.keyFire) {
               this.firePressed = true;
            } else if (rawKey != this.commander.keyAlternate1 && rawKey != this.commander.keyAlternate2 && !isSoftLeftKey(key)) {
               if (rawKey == this.commander.keySpecial1 || rawKey == this.commander.keySpecial2 || isSoftRightKey(key)) {
                  this.specialPressed = true;
               }
            } else {
               this.alternatePressed = true;
            }

            // alternatePressed is not cleared in this method, so while it stays set, each key press in
            // alternate weapon 2 toggles firing again.
            if (this.alternatePressed && this.alternateWeapon == 2) {
               this.player.firing = !this.player.firing;
            }
         }

      }
   }

    /**
     * Only in states 3 to 6: clears the flags set by keyPressed. Releasing 0 during play, when 0
     * is not bound, leaves the game through the same exit the bonus screen uses.
     */
    protected final void keyReleased(int key) {
        if (gameState != 0 && gameState != 1 && gameState != 2) {
            int original = key;
            try {
                if (getGameAction(key) != 0) {
                    key = getGameAction(key);
                }
            } catch (Exception e) {
            }
            // Each direction must clear the same field as its configured key in the chain below
            // (UP and keyUp both clear upPressed); changing one pairing without the other leaves a
            // flag stuck when the other key is used.
            switch (key) {
                case UP:
                    upPressed = false;
                    break;
                case LEFT:
                    leftPressed = false;
                    break;
                case RIGHT:
                    rightPressed = false;
                    break;
                case DOWN:
                    downPressed = false;
                    break;
                case FIRE:
                    firePressed = false;
                    break;
            }
            if (original == commander.keyRight) {
                rightPressed = false;
            } else if (original == commander.keyLeft) {
                leftPressed = false;
            } else if (original == commander.keyUp) {
                upPressed = false;
            } else if (original == commander.keyDown) {
                downPressed = false;
            } else if (original == commander.keyFire) {
                firePressed = false;
            } else if (original == commander.keyAlternate1 || original == commander.keyAlternate2 || isSoftLeftKey(key)) {
                alternatePressed = false;
            } else if (original == commander.keySpecial1 || original == commander.keySpecial2 || isSoftRightKey(key)) {
                specialPressed = false;
            } else if (original == KEY_NUM0) {
                commander.playMusic();
                if (gameOver) {
                    commander.refreshScreen();
                } else {
                    commander.updateMenu();
                }
            }
        }
    }

    /**
     * Key codes treated as the left soft key; keyPressed and keyReleased use them for alternate
     * fire and menu exit.
     */
    private static boolean isSoftLeftKey(int key) {
        switch (key) {
            case -6:
            case -21:
            case -202:
            case 9:
                return true;
            default:
                return false;
        }
    }

    /**
     * Key codes treated as the right soft key, used for special fire and menu exit.
     */
    private static boolean isSoftRightKey(int key) {
        switch (key) {
            case -7:
            case -22:
            case -203:
            case 10:
                return true;
            default:
                return false;
        }
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Draws the preload picture for loadingStage and flushes it at once, because the loop is not
     * running yet.
     */
    private void renderFrame() {
        switch (loadingStage) {
            case 0:
                graphics.setColor(88, 88, 93);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                break;
            case 1:
                graphics.setColor(88, 88, 93);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                int left = (screenWidth - splashImage.getWidth()) / 2;
                int top = (screenHeight - splashImage.getHeight()) / 2;
                graphics.drawImage(splashImage, left, top, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                splashSprite.paint(graphics, 0, 0);
                break;
        }
        flushGraphics();
    }

    /**
     * Draws the menu background and each enabled item of currentMenu from its fixed-point
     * position, aligned by the menu's alignment. The selected item gets a marker on each side,
     * which steps outward every 200 ms.
     */
    private void drawMenu() {
        if (currentMenu != null) {
            menuBackground.paint(graphics, 0, 0);
            byte itemHeight = currentMenu.itemHeight;
            // The menu's x, y and width are scaled by the screen size through MathUtil's
            // fixed-point helpers. On a 176 px screen, a value standing for 0.25 gives 44.
            int left = MathUtil.toInt(MathUtil.multiply(currentMenu.x, MathUtil.toFixed(screenWidth)));
            int top = MathUtil.toInt(MathUtil.multiply(currentMenu.y, MathUtil.toFixed(screenHeight)));
            int width = MathUtil.toInt(MathUtil.multiply(currentMenu.width, MathUtil.toFixed(screenWidth)));
            MenuItem item = currentMenu.getFirst();
            // markerPhase alternates between 1 and 2 every markerInterval ms (200). It pushes the
            // selection markers out by one charHeight on alternate phases.
            if (System.currentTimeMillis() - markerPhaseTime > markerInterval) {
                if (markerPhase == 1) {
                    markerPhase = 2;
                } else {
                    markerPhase = 1;
                }
                markerPhaseTime = System.currentTimeMillis();
            }
            for (; item != null; item = item.getNext()) {
                // Disabled items are skipped and take no row, so later items move up.
                if (item.enabled) {
                    // Item widths are measured once and cached on the item.
                    if (item.width == 0) {
                        item.width = font.measureWidth(item.text);
                    }
                    // Alignment 1 left-aligns at left, 2 right-aligns at left + width, and anything
                    // else centres within width. For example, width 100 and item 40 give left +
                    // 30.
                    if (currentMenu.alignment == 1) {
                        font.drawString(graphics, item.text, left, top);
                    } else if (currentMenu.alignment == 2) {
                        font.drawStringRight(graphics, item.text, left + width, top);
                    } else {
                        if (item.width == 0) {
                            item.width = font.measureWidth(item.text);
                        }
                        font.drawString(graphics, item.text, left + (width - item.width) / 2, top);
                    }
                    // The markers sit one charHeight outside the item in phase 2 and touch it in
                    // phase 1; the left marker sits a full charHeight away in both phases.
                    if (item == currentMenu.getCurrent()) {
                        if (currentMenu.alignment == 1) {
                            font.drawCursor(graphics, left - font.charHeight * markerPhase, top);
                            if (markerPhase == 1) {
                                font.drawCursor(graphics, left + item.width, top);
                            } else {
                                font.drawCursor(graphics, left + item.width + font.charHeight, top);
                            }
                        } else if (currentMenu.alignment == 2) {
                            font.drawCursor(graphics, left + width - (item.width + font.charHeight * markerPhase), top);
                            if (markerPhase == 1) {
                                font.drawCursor(graphics, left + width, top);
                            } else {
                                font.drawCursor(graphics, left + width + font.charHeight, top);
                            }
                        } else {
                            font.drawCursor(graphics, left + (width - item.width) / 2 - font.charHeight * markerPhase, top);
                            if (markerPhase == 1) {
                                font.drawCursor(graphics, left + (width - item.width) / 2 + item.width, top);
                            } else {
                                font.drawCursor(graphics, left + (width - item.width) / 2 + item.width + font.charHeight, top);
                            }
                        }
                    }
                    // Rows advance by the menu's itemHeight only for enabled items.
                    top += itemHeight;
                }
            }
        }
    }

    private void drawHighScores() {
        int titleX = (getWidth() - font.measureWidth("WORLD TOP 10 SCORES")) / 2;
        font.drawString(graphics, "WORLD TOP 10 SCORES", titleX, 3);
        graphics.setColor(115, 113, 115);
        graphics.drawLine(0, 14, getWidth(), 14);
        int rowY = 20;
        // scoreCount must not exceed the 10 slots of playerNames and playerScores. At 13 px per row,
        // the tenth row starts at y 137.
        for (int row = 0; row < scoreCount; row++) {
            font.drawStringRight(graphics, new StringBuffer().append(Integer.toString(row + 1)).append(".").toString(), 12, rowY);
            font.drawString(graphics, playerNames[row], 14, rowY);
            int valueX = getWidth() - 5;
            font.drawStringRight(graphics, playerScores[row], valueX, rowY);
            rowY += 13;
        }
        // The footer block sits 30 px above the bottom.
        int footerY = getHeight() - 30;
        graphics.setColor(115, 113, 115);
        graphics.drawLine(0, footerY, getWidth(), footerY);
        int hofX = (getWidth() - font.measureWidth("ONLINE HALL OF FAME")) / 2;
        footerY += 5;
        font.drawString(graphics, "ONLINE HALL OF FAME", hofX, footerY);
        int urlX = (getWidth() - font.measureWidth("www.blueheron.example")) / 2;
        footerY += 10;
        font.drawString(graphics, "www.blueheron.example", urlX, footerY);
    }

    private void drawAbout() {
        int titleX = (getWidth() - font.measureWidth("ABOUT")) / 2;
        font.drawString(graphics, "ABOUT", titleX, 3);
        graphics.setColor(115, 113, 115);
        graphics.drawLine(0, 14, getWidth(), 14);
        int devX = (screenWidth - font.measureWidth("DEVELOPED BY")) / 2;
        int y = screenHeight / 4;
        font.drawString(graphics, "DEVELOPED BY", devX, y);
        int nameX = (screenWidth - font.measureWidth("BLUE HERON STUDIO")) / 2;
        y += 15;
        font.drawString(graphics, "BLUE HERON STUDIO", nameX, y);
        int urlX = (screenWidth - font.measureWidth("www.blueheron.example")) / 2;
        y += 25;
        font.drawString(graphics, "www.blueheron.example", urlX, y);
        int orX = (screenWidth - font.measureWidth("or the WAP site")) / 2;
        y += 15;
        font.drawString(graphics, "or the WAP site", orX, y);
        int wapSiteX = (screenWidth - font.measureWidth("wap.blueheron.example")) / 2;
        y += 15;
        font.drawString(graphics, "wap.blueheron.example", wapSiteX, y);
        int versionX = screenWidth - 5;
        int versionY = screenHeight - 10;
        font.drawStringRight(graphics, "1.0.4", versionX, versionY);
    }

    private void drawNewHighScore() {
        int titleX = (getWidth() - font.measureWidth("NEW HIGHSCORE")) / 2;
        font.drawString(graphics, "NEW HIGHSCORE", titleX, 3);
        graphics.setColor(115, 113, 115);
        graphics.drawLine(0, 14, getWidth(), 14);
        font.drawWrapped(graphics, "You will need to create an account first with a unique user name. There is only one score allowed for each player and this is done to prevent 4-5 people taking up all the Hall of Fame lists.",
                5, 23, getWidth() - 5);
        // The cursor y is 130 + 12 * cursorIndex, which puts index 0 on Ok and index 1 on Cancel.
        int buttonX = getWidth() / 2 - 20;
        font.drawString(graphics, "Ok", buttonX, 130);
        font.drawString(graphics, "Cancel", buttonX, 142);
        // The cursor is shown when blinkCount is even, giving 300 ms on and 300 ms off. When the
        // byte wraps from 127 to -128, parity still alternates, because -128 % 2 is 0.
        if (300L < System.currentTimeMillis() - blinkTime) {
            blinkCount++;
            blinkTime = System.currentTimeMillis();
        }
        if (blinkCount % 2 == 0) {
            font.drawCursor(graphics, buttonX - 10, 130 + 12 * cursorIndex);
        }
    }

    private void drawEnableMusicPrompt() {
        int titleX = (getWidth() - font.measureWidth("Enable music?")) / 2;
        // Centred around mid-height; the cursor rows follow the two choices 12 px apart.
        int y = screenHeight / 2 - 20;
        font.drawString(graphics, "Enable music?", titleX, y);
        int buttonX = getWidth() / 2 - 20;
        y += 20;
        font.drawString(graphics, "Yes", buttonX, y);
        font.drawString(graphics, "No", buttonX, y + 12);
        if (300L < System.currentTimeMillis() - blinkTime) {
            blinkCount++;
            blinkTime = System.currentTimeMillis();
        }
        if (blinkCount % 2 == 0) {
            font.drawCursor(graphics, buttonX - 10, y + 12 * cursorIndex);
        }
    }

    /**
     * Returns the label for a keypad key; any other code, including the unassigned 99999, returns
     * "0".
     */
    private static String keyToDigitString(int key) {
        switch (key) {
            case KEY_STAR:
                return "*";
            case KEY_POUND:
                return "#";
            case KEY_NUM0:
                return "0";
            case KEY_NUM1:
                return "1";
            case KEY_NUM2:
                return "2";
            case KEY_NUM3:
                return "3";
            case KEY_NUM4:
                return "4";
            case KEY_NUM5:
                return "5";
            case KEY_NUM6:
                return "6";
            case KEY_NUM7:
                return "7";
            case KEY_NUM8:
                return "8";
            case KEY_NUM9:
                return "9";
        }
        return "0";
    }

    /**
     * In list mode this calls the menu's selectNext, and selectPrevious below calls its
     * selectPrevious. Wrap ranges: mode 1 is
     * 0..2, mode 2 is 0..8, mode 5 is 0..3, and modes 7-9 are 0..1. Mode 6 toggles selectedItem.
     */
    public final void selectNext() {
        switch (menuMode) {
            case 0:
                if (currentMenu != null) {
                    currentMenu.selectNext();
                }
                break;
            case 1:
                cursorIndex++;
                if (cursorIndex > 2) {
                    cursorIndex = 0;
                }
                break;
            case 2:
                cursorIndex++;
                if (cursorIndex > 8) {
                    cursorIndex = 0;
                }
                break;
            case 5:
                cursorIndex++;
                if (cursorIndex > 3) {
                    cursorIndex = 0;
                }
                break;
            case 6:
                if (selectedItem == 0) {
                    selectedItem = 1;
                } else {
                    selectedItem = 0;
                }
                break;
            case 7:
            case 8:
            case 9:
                cursorIndex++;
                if (cursorIndex > 1) {
                    cursorIndex = 0;
                }
                break;
        }
        // Moving the selection restarts the marker animation at phase 1, so the marker shows at
        // once.
        markerPhase = 1;
        markerPhaseTime = System.currentTimeMillis();
    }

    private void selectPrevious() {
        switch (menuMode) {
            case 0:
                if (currentMenu != null) {
                    currentMenu.selectPrevious();
                }
                break;
            case 1:
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 2;
                }
                break;
            case 2:
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 8;
                }
                break;
            case 5:
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 3;
                }
                break;
            case 6:
                if (selectedItem == 0) {
                    selectedItem = 1;
                } else {
                    selectedItem = 0;
                }
                break;
            case 7:
            case 8:
            case 9:
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 1;
                }
                break;
        }
        markerPhase = 1;
        markerPhaseTime = System.currentTimeMillis();
    }

    private void activateSelection() {
        switch (menuMode) {
            case 0:
                // In mode 0 the current item's kind is passed to the commander as the command to
                // run.
                if (currentMenu != null && Menu.currentItemOf(currentMenu) != null) {
                    commander.handleCommand(Menu.currentItemOf(currentMenu).kind);
                }
                break;
            case 1:
                // Row 0 leaves for the menu and cancels any request still running.
                if (cursorIndex == 0) {
                    if (highScoreService.isBusy()) {
                        highScoreService.cancel();
                    }
                    commander.updateMenu();
                } else if (cursorIndex == 1) {
                    // A submit or download starts only when no request is running; pendingAction
                    // records which one the result belongs to.
                    if (!highScoreService.isBusy()) {
                        statusText = "Submitting high score...";
                        pendingAction = cursorIndex;
                        highScoreService.request((byte) 0, commander.bestScore);
                    }
                } else if (cursorIndex == 2 && !highScoreService.isBusy()) {
                    statusText = "Downloading high scores...";
                    pendingAction = cursorIndex;
                    highScoreService.request((byte) 1, 0);
                }
                break;
            case 2:
                if (cursorIndex == 0) {
                    commander.autoFire = !commander.autoFire;
                } else if (cursorIndex == 1) {
                    commander.toggleMusic();
                } else {
                    // Every option from 2 upward sets awaitingKey. Only 7 and 8 also count
                    // presses.
                    awaitingKey = true;
                    if (cursorIndex == 7) {
                        alternateKeyPresses++;
                    } else if (cursorIndex == 8) {
                        specialKeyPresses++;
                    }
                }
                break;
            case 5:
                break;
            case 6:
                if (selectedItem == 0) {
                    selectedItem = 1;
                } else {
                    selectedItem = 0;
                }
                break;
            // Yes switches to mode 1 and starts a submit there, so the result polling shows its
            // status. enterMode sets pendingAction to 127 first, and it is then set to 1.
            case 7:
                if (cursorIndex == 0) {
                    statusText = "Submitting high score...";
                    enterMode((byte) 1);
                    if (!highScoreService.isBusy()) {
                        pendingAction = 1;
                        highScoreService.request((byte) 0, commander.bestScore);
                    }
                } else {
                    commander.updateMenu();
                }
                break;
            // Ok opens the text-entry mode 5 with a notice about the online account.
            case 8:
                if (cursorIndex == 0) {
                    statusText = "You need a free online account to submit the high score";
                    enterMode((byte) 5);
                } else {
                    commander.updateMenu();
                }
                break;
            // The prompt's choice is stored before the music starts and the menu opens.
            case 9:
                if (cursorIndex == 0) {
                    commander.musicOn = true;
                } else {
                    commander.musicOn = false;
                }
                commander.playMusic();
                commander.updateMenu();
                break;
        }
    }

    // Multi-tap text entry: maps a keypad key and its tap count to a character.
    private char mapKeyToChar(int key) {
        int ch = 32;
        switch (key) {
            case KEY_NUM0:
                if (tapCount == 1) {
                    ch = 48;
                } else {
                    ch = 32;
                }
                break;
            case KEY_STAR:
                ch = 95;
                break;
            case KEY_NUM1:
                ch = 49;
                break;
            case KEY_NUM2:
                if (tapCount == 1) {
                    ch = 65;
                } else if (tapCount == 2) {
                    ch = 66;
                } else if (tapCount == 3) {
                    ch = 67;
                } else if (tapCount == 4) {
                    ch = 50;
                }
                break;
            case KEY_NUM3:
                if (tapCount == 1) {
                    ch = 68;
                } else if (tapCount == 2) {
                    ch = 69;
                } else if (tapCount == 3) {
                    ch = 70;
                } else if (tapCount == 4) {
                    ch = 51;
                }
                break;
            case KEY_NUM4:
                if (tapCount == 1) {
                    ch = 71;
                } else if (tapCount == 2) {
                    ch = 72;
                } else if (tapCount == 3) {
                    ch = 73;
                } else if (tapCount == 4) {
                    ch = 52;
                }
                break;
            case KEY_NUM5:
                if (tapCount == 1) {
                    ch = 74;
                } else if (tapCount == 2) {
                    ch = 75;
                } else if (tapCount == 3) {
                    ch = 76;
                } else if (tapCount == 4) {
                    ch = 53;
                }
                break;
            case KEY_NUM6:
                if (tapCount == 1) {
                    ch = 77;
                } else if (tapCount == 2) {
                    ch = 78;
                } else if (tapCount == 3) {
                    ch = 79;
                } else if (tapCount == 4) {
                    ch = 54;
                }
                break;
            case KEY_NUM7:
                if (tapCount == 1) {
                    ch = 80;
                } else if (tapCount == 2) {
                    ch = 81;
                } else if (tapCount == 3) {
                    ch = 82;
                } else if (tapCount == 4) {
                    ch = 83;
                } else if (tapCount == 5) {
                    ch = 55;
                }
                break;
            case KEY_NUM8:
                if (tapCount == 1) {
                    ch = 84;
                } else if (tapCount == 2) {
                    ch = 85;
                } else if (tapCount == 3) {
                    ch = 86;
                } else if (tapCount == 4) {
                    ch = 56;
                }
                break;
            case KEY_NUM9:
                if (tapCount == 1) {
                    ch = 87;
                } else if (tapCount == 2) {
                    ch = 88;
                } else if (tapCount == 3) {
                    ch = 89;
                } else if (tapCount == 4) {
                    ch = 90;
                } else if (tapCount == 5) {
                    ch = 57;
                }
                break;
        }
        return (char) ch;
    }

    /**
     * Enters menu state 2 with the given mode and clears the cursor, blink, pending request,
     * key-binding and toggle state. Only mode 5 clears the text buffers.
     */
    public final void enterMode(byte mode) {
        gameState = 2;
        menuMode = mode;
        cursorIndex = 0;
        pendingAction = 127;
        blinkCount = 0;
        blinkTime = System.currentTimeMillis();
        awaitingKey = false;
        alternateKeyPresses = 0;
        specialKeyPresses = 0;
        selectedItem = 0;
        if (menuMode == 5) {
            if (inputBuffer.length() > 0) {
                inputBuffer.delete(0, inputBuffer.length());
            }
            if (altInputBuffer.length() > 0) {
                altInputBuffer.delete(0, altInputBuffer.length());
            }
        }
    }

    /**
     * State 1 runs updateGame and paintGame without spawning and ignores key presses. The clock
     * starts from now, so the first delta is small.
     */
    public final void beginPlay() {
        gameState = 1;
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * The argument is not read. menuSelection -1 keeps the reset selection; any other value steps
     * that many times from the first item. menuMode returns to 0 even when no menu is found.
     */
    public final void restoreMenu(byte unused) {
        currentMenu = findMainMenu((byte) 0);
        if (currentMenu != null) {
            // Both branches reset the selection; a non-negative menuSelection then steps forward
            // that many items. For example, 2 selects the third item.
            if (menuSelection == -1) {
                currentMenu.resetSelection();
            } else {
                currentMenu.resetSelection();
                for (int step = 0; step < menuSelection; step++) {
                    currentMenu.selectNext();
                }
            }
        }
        menuMode = 0;
    }

    /**
     * The new kind-0 menu becomes the head, and the previous head becomes its parent. findMainMenu
     * searches from the head, so the newest menu is the one configured and shown.
     */
    public final void pushMenu(byte unused) {
        Menu menu = new Menu(this, (byte) 0);
        if (menuHead != null) {
            menu.setParent(menuHead);
        }
        menuHead = menu;
    }

    /**
     * Alignment 0 falls into drawMenu's centring case.
     */
    public final void centreMenuItems() {
        Menu menu;
        if ((menu = findMainMenu((byte) 0)) != null) {
            menu.alignment = 0;
        }
    }

    /**
     * The values are fixed-point fractions that drawMenu multiplies by the screen width and
     * height.
     */
    public final void setMenuPosition(int posX, int posY) {
        Menu menu;
        if ((menu = findMainMenu((byte) 0)) != null) {
            menu.x = posX;
            menu.y = posY;
        }
    }

    public final void setMenuWidth(int width) {
        Menu menu;
        if ((menu = findMainMenu((byte) 0)) != null) {
            menu.width = width;
        }
    }

    /**
     * Walks from the newest menu through the parent links and returns the first of kind 0, or
     * null.
     */
    private Menu findMainMenu(byte unused) {
        for (Menu cur = menuHead; cur != null; cur = cur.getParent()) {
            if (cur.kind == 0) {
                return cur;
            }
        }
        return null;
    }

    /**
     * Needs a menu pushed first; with none, findMainMenu returns null and this call throws.
     */
    public final void addMenuItem(byte kind, String text) {
        findMainMenu((byte) 0).addItem(kind, text);
    }

    /**
     * Needs a pushed menu holding an item of kind 1. A disabled item is skipped by drawMenu and
     * takes no row.
     */
    public final void setContinueEnabled(boolean flag) {
        findMainMenu((byte) 0).findItemByKind((byte) 1).enabled = flag;
    }

}
