import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a game rests on: stage order and scoring, pickups, collisions, the pools and the end
 * of a run.
 */
public class PlayRulesTest {

    private static GameScreen screen;
    private static SpaceFalconCommander commander;

    @BeforeClass
    public static void startPhone() throws Exception {
        screen = Phone.startStopped();
        commander = SpaceFalconCommander.getInstance();
        commander.autoFire = false;
    }

    @Before
    public void newGame() throws Exception {
        commander.handleCommand((byte) 0);
        // the intro of stage 1 lasts, so no enemy comes
        Phone.set(screen, "introLength", Integer.valueOf(1000000));
    }

    @Test
    public void stagesFollowTheirOrderAndAreScoredByHitRatio() throws Exception {
        assertEquals(1, screen.getStage());
        assertEquals(-1, nextStage(10, 10, 9));
        assertEquals(2000, score());
        assertEquals(-2, nextStage(-1, 10, 0));
        assertEquals(2000, score());
        assertEquals(11, nextStage(-2, 0, 0));
        assertEquals(-7, nextStage(40, 0, 0));
        assertEquals(-99, nextStage(-8, 0, 0));
        assertEquals(1, screen.currentScreen);
        assertEquals(1, nextStage(-99, 0, 0));

        // a stage under the hit ratio is played again, at the cost of a life from screen 1 on
        assertEquals(5, nextStage(5, 10, 1));
        assertEquals(2, Phone.getInt(screen, "lives"));
        screen.currentScreen = 0;
        assertEquals(5, nextStage(5, 10, 0));
        assertEquals(2, Phone.getInt(screen, "lives"));

        // the first five stages keep their own chance of a bonus enemy: 5 a screen
        screen.currentScreen = 2;
        Phone.call(screen, "updateStage", Boolean.TRUE);
        assertEquals(10, Phone.getInt(screen, "carrierChance"));
    }

    @Test
    public void pickupsStopAtTheirCaps() throws Exception {
        Phone.set(screen, "lives", Integer.valueOf(5));
        Phone.call(screen, "applyPowerUp", Integer.valueOf(3));
        assertEquals(5, Phone.getInt(screen, "lives"));
        assertEquals(25000, score());

        Phone.call(screen, "applyPowerUp", Integer.valueOf(4));
        Phone.call(screen, "applyPowerUp", Integer.valueOf(4));
        assertEquals(2, screen.gunCount);
        assertEquals(25500, score());

        for (int i = 0; i < 3; i++) {
            Phone.call(screen, "applyPowerUp", Integer.valueOf(9));
        }
        assertEquals(2, Phone.getInt(screen, "speedLevel"));
        assertEquals(182, screen.getPlayer().getSpeedX());

        Phone.call(screen, "applyPowerUp", Integer.valueOf(11));
        assertEquals(0, screen.secondaryWeapon);
        Phone.call(screen, "applyPowerUp", Integer.valueOf(11));
        assertEquals(35500, score());
    }

    @Test
    public void aShotAndWhatItKillsGoBackToTheirPools() throws Exception {
        Actor enemy = screen.borrowActor(4);
        enemy.setMovement((byte) 1);
        enemy.setSpeed(0, 0);
        enemy.setX(50);
        enemy.setY(50);
        Bullet2 shot = screen.borrowShot(0);
        shot.setX(57);
        shot.setY(75);
        Phone.step(screen, 20);
        assertEquals(0, Phone.count(screen, "actorPool4"));
        assertEquals(0, Phone.count(screen, "shotPool0"));
        assertEquals(100, score());
        assertEquals(1, Phone.getInt(screen, "hitCount"));
        assertEquals(1, Phone.count(screen, "markerPool0"));

        // a player shot and an enemy shot stop each other; only the enemy's scores
        shot = screen.borrowShot(0);
        shot.setX(100);
        shot.setY(100);
        Bullet2 theirs = screen.borrowShot(5);
        theirs.setX(100);
        theirs.setY(92);
        Phone.step(screen, 20);
        assertEquals(0, Phone.count(screen, "shotPool0"));
        assertEquals(0, Phone.count(screen, "shotPool5"));
        assertEquals(110, score());

        // an enemy that has left the screen goes back too
        enemy = screen.borrowActor(4);
        enemy.setY(screen.getScreenHeight() + 1);
        Phone.step(screen, 20);
        assertEquals(0, Phone.count(screen, "actorPool4"));

        // the electro line goes through what it kills and kills the next one in the same frame
        for (int x = 20; x <= 80; x += 60) {
            enemy = screen.borrowActor(4);
            enemy.setMovement((byte) 1);
            enemy.setSpeed(0, 0);
            enemy.setX(x);
            enemy.setY(50);
        }
        Bullet2 line = screen.borrowShot(3);
        line.setX(0);
        line.setY(55);
        Phone.step(screen, 20);
        assertEquals(0, Phone.count(screen, "actorPool4"));
        assertEquals(1, Phone.count(screen, "shotPool3"));

        // a pool of one lends its entity again and again
        Bullet one = new Bullet((byte) 0);
        EntityList pool = new EntityList(new Entity[] {one});
        assertSame(one, pool.takeFirst());
        assertSame(one, pool.takeFirst());
    }

    @Test
    public void theShieldAndTheSideGunsTakeHitsBeforeALife() throws Exception {
        Phone.call(screen, "applyPowerUp", Integer.valueOf(2));
        hitShip();
        assertEquals(3, Phone.getInt(screen, "lives"));
        assertEquals(50, score());

        Phone.set(screen, "hasShield", Boolean.FALSE);
        screen.secondaryWeapon = 0;
        hitShip();
        assertTrue(screen.secondaryWeapon == 1 || screen.secondaryWeapon == 2);
        hitShip();
        assertEquals(-1, screen.secondaryWeapon);
        assertEquals(3, Phone.getInt(screen, "lives"));
        hitShip();
        assertEquals(2, Phone.getInt(screen, "lives"));
    }

    @Test
    public void aNewGameEmptiesEveryPoolBossShotsToo() throws Exception {
        screen.borrowShot(13);
        screen.borrowShot(12);
        screen.borrowActor(16);
        commander.handleCommand((byte) 0);
        assertEquals(0, Phone.count(screen, "shotPool13"));
        assertEquals(0, Phone.count(screen, "shotPool12"));
        assertEquals(0, Phone.count(screen, "bossPool"));
    }

    @Test
    public void theEndOfARunAddsItsBonusesAndMarksOnlyANewBest() throws Exception {
        commander.bestScore = 0;
        Phone.set(screen, "score", Integer.valueOf(700));
        Phone.set(screen, "perfectCount", Integer.valueOf(2));
        Phone.call(screen, "finishRound");
        assertEquals(4, screen.gameState);
        assertEquals(700, Phone.getInt(screen, "displayScore"));
        assertEquals(2700, score());
        assertEquals(2700, commander.bestScore);
        assertTrue(((Boolean) Phone.get(screen, "gameOver")).booleanValue());

        commander.handleCommand((byte) 0);
        Phone.set(screen, "score", Integer.valueOf(10));
        Phone.call(screen, "finishRound");
        assertFalse(((Boolean) Phone.get(screen, "gameOver")).booleanValue());
        assertEquals(2700, commander.bestScore);

        // the kill bonus of one run is not carried into the next
        commander.handleCommand((byte) 0);
        Phone.set(screen, "enemiesKilled", Integer.valueOf(5));
        Phone.set(screen, "enemiesSpawned", Integer.valueOf(10));
        Phone.call(screen, "finishRound");
        assertEquals(5000, score());
        commander.handleCommand((byte) 0);
        Phone.call(screen, "finishRound");
        assertEquals(0, score());

        // the bonus screen shown again (showNotify clears the clock) starts its clock anew
        int tick = screen.getTick();
        Phone.set(screen, "lastFrameTime", Long.valueOf(0));
        Phone.call(screen, "paintBonusScreen");
        assertTrue(Math.abs(screen.getTick() - tick) < 1000);
    }

    private int nextStage(int stage, int spawned, int killed) throws Exception {
        Phone.set(screen, "stage", Integer.valueOf(stage));
        Phone.set(screen, "stageEnemiesSpawned", Short.valueOf((short) spawned));
        Phone.set(screen, "stageEnemiesKilled", Short.valueOf((short) killed));
        Phone.call(screen, "updateStage", Boolean.FALSE);
        return screen.getStage();
    }

    private void hitShip() throws Exception {
        LaserShip ship = screen.getPlayer();
        Bullet2 shot = screen.borrowShot(5);
        shot.setX(ship.getX() + 8);
        shot.setY(ship.getY());
        Phone.step(screen, 20);
        assertEquals(0, Phone.count(screen, "shotPool5"));
    }

    private int score() throws Exception {
        return Phone.getInt(screen, "score");
    }
}
