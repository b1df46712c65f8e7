import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas holding one run: stage progression and per-stage tuning, scoring, saving and resuming
 * through the commander, and pickups.
 */
public final class GameScreen extends GameCanvas implements Runnable {
	
	private long			lastFrameTime = 0;
	
	private int				accumulator;
	
	private boolean			running = false;
	
	private SpaceFalconCommander commander;
	
	public byte gameState = 0;
	private static final byte G_GET_READY = 3;
	private static final byte G_FINISHED = 4;
	
	private long stateStartTime;
	
	private int currentTime;
	
	private int scrollY;
	private int cameraX;
	private int cameraY;
	private int actorEventCount;
	private int comboCount;
	private int bonusCount;
	private int accuracyBonus;
	private int energy;
	public int currentScreen;
	
	private byte difficulty;
	
	private long bonusTextStart;
	
	private byte achievementLevel;
	private long achievementStartTime;
	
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
	
	private int lives;
	private boolean gameOver;
	
	private int score;
	private int displayScore;
	private int hitCount;
	
	private long lastTouchTime;
	private long lastKeyTime;
	
	private boolean hasShield;
	private byte weaponLevel;
	public byte gunCount;
	public byte secondaryWeapon;
	
	private long cooldownStart;
	
	private int screenWidth;
	private int screenHeight;
	
	public boolean firePressed;
	
	public byte blastMode = 0;
	public byte formationStep = 5;
	public byte formation = 0;
	
	private int enemyInterval = 1000;
	private long bossTimer2;
	private long lastBossTime;
	private int bulletCount = 10000;
	private int comboCount2;
	private byte bulletSpeed;
	private int specialInterval;
	private long lastSpecialTime;
	private long lastDelayedTime;
	private int randomChance;
	private byte comboLevel;
	private int stage;
	
	private long killTimer;
	private byte doubleShot;
	private short cursorX;
	private short actorHitCount;
	private short aliveCount;
	private short killCount;
	
	private byte hitTarget; 
			
	private boolean inIntro;
	private int introLength = 2000;
	private long bossDeadline;
	
	private int bonusX;
	private int bonusY;
	private int delayedKind;
	
	private boolean bossActive;
	private int bossTimer;
	
	/**
	 * Scores and advances the stage just played, saves progress, then sets up the timers and
	 * tuning for the new stage. With skipScoring set, only that setup runs, so a restored stage is
	 * neither scored nor advanced again.
	 */
	private void updateStage(boolean skipScoring) {
		
		if(!skipScoring) {
			energy++;
			achievementLevel = 0;
			
			// Only positive stages and the even negative ones are scored. Odd negative stages and
			// -99 keep level 0 and just advance.
			if (this.stage > 0 || this.stage == -2 || this.stage == -4 || this.stage == -6
					|| this.stage == -8) {
				if (this.stage == 6 || this.stage == 16 || this.stage == 26 || this.stage == 36) {
					achievementLevel = 5;
				} else if (cursorX > 0) {
					if(cursorX == actorHitCount) achievementLevel = 5;
					else {
						// Hit ratio as a whole percent, e.g. 9 hits of 10 shots gives 90, which is
						// level 3. The bounds are strict, so exactly 95 still gives level 3.
						int accuracy = FixedPoint.toInt(FixedPoint.mul((long) FixedPoint.div(FixedPoint.toFixed(actorHitCount), FixedPoint.toFixed(cursorX)), (long) FixedPoint.toFixed(100)));
						// The fail threshold grows by 5 per screen and is capped at 50, e.g.
						// screen 2 gives 20. Only positive stages can fail.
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
			
			// comboCount counts every level-5 result, including those upgraded below.
			if(achievementLevel == 5) comboCount++;
			
			// Consecutive level-5 results turn into levels 6 to 10. After the fifth in a row the
			// chain starts again at 6. Any other result, or a nonzero doubleShot, breaks the
			// chain.
			if(achievementLevel == 5 && doubleShot == 0) {
				bonusCount++;
				comboLevel++;
				if(comboLevel == 1)
					achievementLevel = 6;
				else if(comboLevel == 2)
					achievementLevel = 7;
				else if(comboLevel == 3)
					achievementLevel = 8;
				else if(comboLevel == 4)
					achievementLevel = 9;
				else if(comboLevel == 5) {
					achievementLevel = 10;
					comboLevel = 0;
				}
			}
			else
				comboLevel = 0;
			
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
			
			// A lost life only costs something from screen 1 on. On screen 0 a failed stage is
			// only replayed.
			if(achievementLevel == 1) {
				if(this.currentScreen > 0)
					this.lives--;
			} else {
				// Stage order within one screen is 1..10, -1, -2, 11..20, -3, -4, 21..30, -5, -6,
				// 31..40, -7, -8, then -99, which moves to the next screen and leads back to 1. A
				// failed stage (level 1) skips this block, so that stage is played again.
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
				
				if(this.stage < 0)
					hitCount = 0;
			}
			
			// Store the progress so the run can be resumed later
			if (this.stage != 0) {
				this.commander.hasSavedGame = true;
				// Each field is written to a commander slot whose name does not match it
				// (currentTime goes to savedScore, stage to savedIntA, and so on). restoreState
				// reads the same slots back in the same pairing, so any change here must be made
				// there too.
				this.commander.savedScore = this.currentTime;
				this.commander.savedLives = this.currentScreen;
				this.commander.savedShield = this.lives;
				this.commander.savedWeapon = this.score;
				this.commander.savedStage = this.hitCount;
				this.commander.savedBossAlive = this.hasShield;
				this.commander.savedTimeA = this.lastTouchTime;
				this.commander.savedTimeB = this.lastKeyTime;
				this.commander.savedByteA = this.weaponLevel;
				this.commander.savedByteB = this.gunCount;
				this.commander.savedByteC = this.secondaryWeapon;
				this.commander.savedByteD = this.formation;
				this.commander.savedByteE = this.formationStep;
				this.commander.savedByteF = this.blastMode;
				this.commander.savedIntA = this.stage;
				this.commander.savedIntB = this.scrollY;
				this.commander.savedIntC = this.cameraX;
				this.commander.savedIntD = this.cameraY;
				this.commander.savedIntE = this.actorEventCount;
				this.commander.savedIntF = this.comboCount;
				this.commander.savedIntG = this.bonusCount;
				this.commander.savedByteG = this.comboLevel;
				this.commander.savedIntH = this.energy;
			} else
				this.commander.hasSavedGame = false;
		}
		
		// This part runs with or without scoring. It clears the per-stage counters and marks the
		// start of the new stage.
		this.achievementStartTime = this.currentTime;
		this.killTimer = this.currentTime;
		
		this.doubleShot = 0;
		this.cursorX = 0;
		this.actorHitCount = 0;
		this.aliveCount = 0;
		this.killCount = 0;
		
		this.hitTarget = 1;
		
		this.inIntro = true;
		
		this.bossDeadline = this.currentTime;
		this.bossActive = false;
		this.bonusX = 0;
		this.bonusY = 0;
		// The bonus text starts one second after the stage starts.
		this.bonusTextStart = this.killTimer + 1000;
		
		// Defaults come first, so any stage the switches below do not list keeps these values.
		this.introLength = 2000;
		this.bossTimer2 = -9999L;
		this.enemyInterval = 1000;
		this.bulletCount = 12000;
		this.comboCount2 = 0;
		this.bulletSpeed = 0;
		this.specialInterval = 25000;
		this.lastSpecialTime = 0L;
		this.delayedKind = 0;
		this.lastDelayedTime = 0L;
		this.bossTimer = 0;
		this.lastBossTime = 0L;
		this.randomChance = 0;
		
		// Entering -99 between screens strips the player back to the starting loadout and speed.
		if (this.stage == -99) {
			this.hitCount = 0;
			this.hasShield = false;
			this.secondaryWeapon = -1;
			this.blastMode = 0;
			this.formation = 0;
			
			this.weaponLevel = 0;
			this.gunCount = 1;
			this.player.firing = false;
			
			this.player.reloadTimer = 0;
			this.player.setSpeedX(128 + this.weaponLevel * 27);
			this.player.setSpeedY(128 + this.weaponLevel * 27);
		} else if(this.stage == -999){
			finishRound();
		}
		
		switch (this.stage) {
		case 6:
		case 16:
			this.enemyInterval = 900;
			this.bulletCount = 3000;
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
			this.bulletCount = 10000;
			break;
		case 18:
			this.enemyInterval = 1300;
			this.bulletCount = 10000;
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
			this.bulletCount = 10000;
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
			this.bulletCount = 15000;
			break;
		default:
			break;
		}
		
		switch (this.stage) {
		case 38:
		case 37:
		case 39:
			this.specialInterval = 15000;
			break;
		case 10:
		case 20:
			this.specialInterval = 20000;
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
			this.specialInterval = 0; }
		
		switch (this.stage) {
		case 31:
		case 27:
		case 21:
			this.comboCount2 = Randomizer.nextInt(15000, 20000);
			this.bulletSpeed = 11;
			break;
		case 2:
			this.comboCount2 = Randomizer.nextInt(2000, 4000);
			this.bulletSpeed = 4;
			break;
		case 37:
			this.comboCount2 = Randomizer.nextInt(5000, 10000);
			this.bulletSpeed = 11;
			break;
		case 16:
			this.comboCount2 = Randomizer.nextInt(5000, 9000);
			this.bulletSpeed = 11;
			break;
		case 7:
			this.comboCount2 = Randomizer.nextInt(3000, 5000);
			if(Randomizer.nextInt(1, 100)<90) this.bulletSpeed = 4;
			else this.bulletSpeed = 5;
			break;
		case 40:
			this.comboCount2 = Randomizer.nextInt(1000, 3000);
			this.bulletSpeed = 5;
			break;
		}
		
		switch (this.stage) {
		case 25:
			this.delayedKind = 4000;
			break;
		case 22:
			this.delayedKind = 5000;
			break;
		}
		
		int limiter;
		
		if ((limiter = this.currentScreen) > 3)
			limiter = 3;
		
		int level;
		
		if ((level = this.currentScreen) > 10)
			level = 10;
		
		if (this.stage < 6) {
			if (this.currentScreen > 0) {
				// For example, screen 3 gives 20000 - 7500 = 12500 on a negative stage and 2500 on
				// a positive one.
				if (this.stage < 0) this.bossTimer = 20000 - limiter * 2500;
				else this.bossTimer = 10000 - limiter * 2500;
				
				this.randomChance = level * 5;
			} else {
				if (this.stage < 0) this.bossTimer = 20000;
				else this.bossTimer = 10000;
				
				this.randomChance = 2;
			}
		} else this.bossTimer = 15000 - limiter * 3000;
		
		
		// Bands of five stages each add 2 more, plus 5 per screen up to screen 10. For example,
		// stage 23 on screen 2 gives 8 + 10 = 18.
		if (this.stage > 5 && this.stage < 11)
			this.randomChance = 2 + level * 5;
		else if (this.stage < 16)
			this.randomChance = 4 + level * 5;
		else if (this.stage < 21)
			this.randomChance = 6 + level * 5;
		else if (this.stage < 26)
			this.randomChance = 8 + level * 5;
		else if (this.stage < 31)
			this.randomChance = 10 + level * 5;
		else if (this.stage < 36)
			this.randomChance = 12 + level * 5;
		else if (this.stage < 41)
			this.randomChance = 14 + level * 5;
		
		
		// Shot budget grows by an eighth per screen, up to five eighths. For example, 12000 on
		// screen 2 gives 12000 + 1500*2 = 15000. From screen 5 on it gives 19500. Stages 6, 16, 26
		// and 36 are left as set.
		if (this.currentScreen >= 5) {
			if(this.stage != 6 && this.stage != 16 && this.stage != 26 && this.stage != 36)
				this.bulletCount += this.bulletCount / 8 * 5;
			// For example, stage 25 on screen 2 gives 4000 - 400*2 = 3200. From screen 5 on the
			// value is halved.
			this.delayedKind -= this.delayedKind / 10 * 5;
		} else {
			if(this.stage != 6 && this.stage != 16 && this.stage != 26 && this.stage != 36)
				this.bulletCount += this.bulletCount / 8 * this.currentScreen;
			this.delayedKind -= this.delayedKind / 10 * this.currentScreen;
		}
	}
	
	private Thread gameThread;
	
	public final synchronized void stopThread() {
		this.gameThread = null;
	}
	
	public final void reset() {
		
		this.lastFrameTime = 0;
		this.accumulator = 0;
		
		this.running = true;
		
		this.gameState = G_GET_READY;
		
		this.stateStartTime = 0;
		
		this.currentTime = 0;
		this.difficulty = 0;
		this.energy = 0;
		
		this.comboLevel = 0;
		
		this.doubleShot = 0;
		this.cursorX = 0;
		this.actorHitCount = 0;
		
		this.cooldownStart = -9999L;
		this.lastTouchTime = -9999L;
		
		this.scrollY = 3;
		
		this.cameraX = 0;
		this.cameraY = 0;
		
		this.actorEventCount = 0;
		
		this.comboCount = 0;
		this.bonusCount = 0;
		
		this.currentScreen = 0;
		
		// Runs before lives and score are set, so the values set after it are the ones that take
		// effect.
		resetState(true);
		
		this.lives = 3;
		this.score = 0;
		
		this.formation = 0;
		this.formationStep = 0;
		
		this.gameOver = false;
		this.stage = 0;
		
		updateStage(false);
		
		// Centred horizontally with the bottom edge on the screen edge. For example, a width of
		// 240 and a ship 24 wide gives x 108.
		int centerX = (this.screenWidth - this.player.getWidth()) / 2;
		int bottomY = this.screenHeight - this.player.getHeight();
		this.player.setX(centerX);
		this.player.setY(bottomY);
		
		Entity entity;
		
		while (true) {
			if((entity = this.alienSprite.getHead()) == null) break;
			this.alienSprite.addLast(entity);
		}
		
		while (true) {
			if((entity = this.enemyQueue.getHead()) == null) break;
			this.enemyQueue.addLast(entity);
		}
		while (true) {
			if((entity = this.asteroidSprite.getHead()) == null) break;
			this.asteroidSprite.addLast(entity);
		}
		while (true) {
			if((entity = this.bulletSprite.getHead()) == null) break;
			this.bulletSprite.addLast(entity);
		}
		while (true) {
			if((entity = this.alienQueue.getHead()) == null) break;
			this.alienQueue.addLast(entity);
		}
		while (true) {
			if((entity = this.debrisQueue.getHead()) == null) break;
			this.debrisQueue.addLast(entity);
		}
		while (true) {
			if((entity = this.groundEnemyList2.getHead()) == null) break;
			this.groundEnemyList2.addLast(entity);
		}
		while (true) {
			if((entity = this.bossSprite.getHead()) == null) break;
			this.bossSprite.addLast(entity);
		}
		while (true) {
			if((entity = this.explosionSprite.getHead()) == null) break;
			this.explosionSprite.addLast(entity);
		}
		while (true) {
			if((entity = this.bombs.getHead()) == null) break;
			this.bombs.addLast(entity);
		}
		while (true) {
			if((entity = this.groundEnemyList6.getHead()) == null) break;
			this.groundEnemyList6.addLast(entity);
		}
		while (true) {
			if((entity = this.groundEnemyList7.getHead()) == null) break;
			this.groundEnemyList7.addLast(entity);
		}
		while (true) {
			if((entity = this.beamQueue.getHead()) == null) break;
			this.beamQueue.addLast(entity);
		}
		while (true) {
			if((entity = this.beamQueue.getHead()) == null) break;
			this.beamQueue.addLast(entity);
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
			if((entity = this.arrowSprite.getHead()) == null) break;
			this.arrowSprite.addLast(entity);
		}
		while (true) {
			if((entity = this.barrierQueue.getHead()) == null) break;
			this.barrierQueue.addLast(entity);
		}
		while (true) {
			if((entity = this.bulletListB.getHead()) == null) break;
			this.bulletListB.addLast(entity);
		}
		while (true) {
			if((entity = this.beamListB.getHead()) == null) break;
			this.beamListB.addLast(entity);
		}
		while (true) {
			if((entity = this.beamListC.getHead()) == null) break;
			this.beamListC.addLast(entity);
		}
		while (true) {
			if((entity = this.beamListD.getHead()) == null) break;
			this.beamListD.addLast(entity);
		}
		while (true) {
			if((entity = this.beamListE.getHead()) == null) break;
			this.beamListE.addLast(entity);
		}
		while (true) {
			if((entity = this.beamListF.getHead()) == null) break;
			this.beamListF.addLast(entity);
		}
		while (true) {
			if((entity = this.beamListA.getHead()) == null) break;
			this.beamListA.addLast(entity);
		}
		while (true) {
			if((entity = this.beamListG.getHead()) == null) break;
			this.beamListG.addLast(entity);
		}
		while (true) {
			if((entity = this.beamListH.getHead()) == null) break;
			this.beamListH.addLast(entity);
		}
		while (true) {
			if((entity = this.arcSprite.getHead()) == null) break;
			this.arcSprite.addLast(entity);
		}
		while (true) {
			if((entity = this.beamListJ.getHead()) == null) break;
			this.beamListJ.addLast(entity);
		}
	}
	
	private void finishRound() {
		
		this.running = false;
		
		this.gameState = G_FINISHED;
		this.stateStartTime = this.currentTime;
		
		setMessage((byte) 1, "", "");
		
		// Both must be positive, so there is never a division by zero.
		if (this.actorEventCount > 0 && this.cameraY > 0) 
			this.accuracyBonus = FixedPoint.toInt(FixedPoint.div(this.actorEventCount * 100, this.cameraY));
		
		// displayScore keeps the score from before the end-of-run bonuses. For example, 3 combos,
		// 1 bonus and screen 2 add 3000 + 10000 + 200000.
		this.displayScore = this.score;
		
		this.score += this.accuracyBonus * 100;
		this.score += this.comboCount * 1000;
		this.score += this.bonusCount * 10000;
		this.score += this.currentScreen * 100000;

		// Only a new best is recorded, and gameOver is set only in that case.
		if (this.score > this.commander.kills) {
			this.commander.kills = this.score;
			this.commander.deaths = this.energy;
			this.gameOver = true;
		}
		
		this.commander.level++;
		this.commander.playTime += this.currentTime;
		// A finished run can no longer be resumed.
		this.commander.hasSavedGame = false;
	}
	
	public final void restoreState() {
		
		this.lastFrameTime = 0;
		this.accumulator = 0;
		
		this.running = true;
		
		this.gameState = G_GET_READY;
		
		this.stateStartTime = 0;
		
		this.currentTime = 0;
		this.difficulty = 0;
		
		this.doubleShot = 0;
		this.cursorX = 0;
		this.actorHitCount = 0;
		
		this.cooldownStart = -9999L;
		
		this.gameOver = false;
		
		// Runs before the saved fields are loaded, so the saved values override whatever it sets.
		resetState(true);
		
		int centerX = (this.screenWidth - this.player.getWidth()) / 2;
		int bottomY = this.screenHeight - this.player.getHeight();
		this.player.setX(centerX);
		this.player.setY(bottomY);
		
		this.currentTime = this.commander.savedScore;
		this.currentScreen = this.commander.savedLives;
		this.lives = this.commander.savedShield;
		this.score = this.commander.savedWeapon;
		this.hitCount = this.commander.savedStage;
		this.hasShield = this.commander.savedBossAlive;
		this.lastTouchTime = this.commander.savedTimeA;
		this.lastKeyTime = this.commander.savedTimeB;
		this.weaponLevel = this.commander.savedByteA;
		this.gunCount = this.commander.savedByteB;
		this.secondaryWeapon = this.commander.savedByteC;
		this.formation = this.commander.savedByteD;
		this.formationStep = this.commander.savedByteE;
		this.blastMode = this.commander.savedByteF;
		this.stage = this.commander.savedIntA;
		this.scrollY = this.commander.savedIntB;
		this.cameraX = this.commander.savedIntC;
		this.cameraY = this.commander.savedIntD;
		this.actorEventCount = this.commander.savedIntE;
		this.comboCount = this.commander.savedIntF;
		this.bonusCount = this.commander.savedIntG;
		this.comboLevel = this.commander.savedByteG;
		this.energy = this.commander.savedIntH;
		
		// Speed depends on weaponLevel, which only just came from the save. Levels 0 to 2 give
		// 128, 155 and 182.
		this.player.setSpeedX(128 + this.weaponLevel * 27);
		this.player.setSpeedY(128 + this.weaponLevel * 27);
		
		// Called last so the timers are derived from the restored stage and screen.
		updateStage(true);
	}
	
	/**
	 * Kinds not listed here have no effect.
	 */
	private void applyPowerUp(int kind) {
		
		switch (kind) {
		case 11:
			// -1 means no secondary weapon. A repeat pickup gives points instead, and more when
			// the weapon is already 0.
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
			this.scrollY++;
			// Lives are capped at 5. At the cap the pickup gives points. scrollY is raised either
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
			this.hasShield = true;
			// lastKeyTime holds the 15000 length of the shield, and lastTouchTime holds its start.
			this.lastKeyTime = 15000L;
			this.lastTouchTime = this.currentTime;
			setMessage((byte) 2, "", "");
			break;
		case 9:
			// weaponLevel stops at 2. Further pickups do nothing and show no message.
			if(this.weaponLevel < 2) {
				this.weaponLevel++;
				this.player.setSpeedX(128 + this.weaponLevel * 27);
				this.player.setSpeedY(128 + this.weaponLevel * 27);
				setMessage((byte) 8, "", "");
			}
			break;
		case 7:
			int formationType = Randomizer.nextInt(1, 3);
			
			// Switching away from formation 2 turns firing off.
			if(this.formation == 2 && formationType != 2)
				this.player.firing = false;
			
			this.formation = (byte) formationType;
			this.formationStep = 5;
			
			if(this.formation == 1)
				setMessage((byte) 10, "", "");
			else if(this.formation == 2)
				setMessage((byte) 11, "", "");
			else if(this.formation == 3)
				setMessage((byte) 12, "", "");
			
			break;
		case 8:
			this.score += 2500;
			setMessage((byte) 7, "+2500", "");
			break;
		}
	}
}
