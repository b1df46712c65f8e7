import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playing a game: each test starts a New Game from the main menu's command and runs its frames.
 */
public class PlayTest {

    private static GameScreen screen;
    private static SpaceFalconCommander commander;
    private LaserShip ship;

    @BeforeClass
    public static void startPhone() throws Exception {
        screen = Phone.startStopped();
        commander = SpaceFalconCommander.getInstance();
    }

    @Before
    public void newGame() {
        commander.autoFire = true;
        commander.handleCommand((byte) 0);
        ship = screen.getPlayer();
    }

    @Test
    public void newGameShowsTheShipAtTheBottomCentreAndTheKeysMoveIt() throws Exception {
        assertEquals(3, screen.gameState);
        assertEquals(1, screen.getStage());
        assertEquals(3, Phone.getInt(screen, "lives"));
        assertEquals((screen.getScreenWidth() - 32) / 2, ship.getX());
        assertEquals(screen.getScreenHeight() - 24, ship.getY());

        screen.keyPressed(Phone.LEFT);
        Phone.run(screen, 1000);
        screen.keyReleased(Phone.LEFT);
        assertEquals(0, ship.getX());
        screen.keyPressed('6');
        Phone.run(screen, 200);
        screen.keyReleased('6');
        assertTrue(ship.getX() > 20);
        screen.keyPressed('2');
        Phone.run(screen, 200);
        assertTrue(ship.getY() < screen.getScreenHeight() - 44);
        // the ship stops below the info bar
        holdTheIntro();
        Phone.run(screen, 3000);
        screen.keyReleased('2');
        assertEquals(15, ship.getY());
    }

    @Test
    public void theFireKeyShootsAndAGunPickupAddsGuns() throws Exception {
        commander.autoFire = false;
        Phone.run(screen, 500);
        assertEquals(0, Phone.count(screen, "shotPool0"));
        screen.keyPressed(Phone.FIRE);
        Phone.step(screen, 20);
        screen.keyReleased(Phone.FIRE);
        assertEquals(1, Phone.count(screen, "shotPool0"));

        Phone.run(screen, 800);
        placeOnShip(screen.borrowEffect(4));
        Phone.step(screen, 20);
        assertEquals(2, screen.gunCount);
        assertEquals(0, Phone.count(screen, "shotPool0"));
        screen.keyPressed(Phone.FIRE);
        Phone.step(screen, 20);
        assertEquals(2, Phone.count(screen, "shotPool0"));
    }

    @Test
    public void enemiesArriveMoveShootAndDieWithAMarkerAndPoints() throws Exception {
        commander.autoFire = false;
        Phone.run(screen, 2100);
        Phone.step(screen, 20);
        commander.autoFire = true;
        Actor enemy = (Actor) screen.getActorPool((byte) 4).getHead();
        assertNotNull(enemy);
        int y = enemy.getY();
        Phone.step(screen, 100);
        assertTrue(enemy.getY() > y);

        enemy.setX(ship.getX() + 5);
        enemy.setY(30);
        enemy.setFireInterval(100);
        Phone.step(screen, 120);
        Bullet2 shot = (Bullet2) ((EntityList) Phone.get(screen, "shotPool4")).getHead();
        assertNotNull(shot);
        assertTrue(shot.getSpeedY() > 0);

        for (int t = 0; t < 400 && enemy.active; t += 20) {
            Phone.step(screen, 20);
        }
        assertFalse(enemy.active);
        assertTrue(Phone.getInt(screen, "score") >= 100);
        assertNotNull(((EntityList) Phone.get(screen, "markerPool0")).getHead());
    }

    @Test
    public void theStageEndsAndTheNextBeginsWithItsTextAndBonus() throws Exception {
        commander.autoFire = false;
        Phone.run(screen, 2100);
        Phone.step(screen, 20);
        commander.autoFire = true;
        Actor enemy = (Actor) screen.getActorPool((byte) 4).getHead();
        enemy.setX(ship.getX() + 5);
        enemy.setY(ship.getY() - 60);
        // stage 1 sends no more enemies after 40 s and ends once the last one is gone, as the
        // stage script finds at its next turn, 1400 ms after the last
        Phone.set(screen, "stageStartTime", Long.valueOf(screen.getTick() - 40001));
        Phone.run(screen, 1500);

        assertEquals(2, screen.getStage());
        // every enemy of the stage shot down: a perfect stage, the first in a row
        assertEquals(6, Phone.getInt(screen, "achievementLevel"));
        assertEquals(100 + 5000, Phone.getInt(screen, "score"));
        assertTrue(screen.getTick() - Phone.getInt(screen, "levelTextStart") < 3000);
        assertEquals(18, Phone.getInt(screen, "messageType"));
    }

    @Test
    public void aShieldPickupShieldsTheShip() throws Exception {
        placeOnShip(screen.borrowEffect(2));
        Phone.step(screen, 20);
        assertTrue(((Boolean) Phone.get(screen, "hasShield")).booleanValue());
        assertEquals(15000, Phone.getInt(screen, "shieldLength"));
        assertNull(((EntityList) Phone.get(screen, "powerUpPool2")).getHead());
    }

    @Test
    public void aHitWithoutShieldCostsALifeAndTheShipComesBackShielded() throws Exception {
        holdTheIntro();
        screen.gunCount = 2;
        ship.setX(10);
        placeOnShip(screen.borrowShot(5));
        Phone.step(screen, 20);
        assertEquals(2, Phone.getInt(screen, "lives"));
        assertEquals(1, screen.gunCount);
        assertTrue(((Boolean) Phone.get(screen, "inCooldown")).booleanValue());

        Phone.run(screen, 2100);
        assertFalse(((Boolean) Phone.get(screen, "inCooldown")).booleanValue());
        assertTrue(((Boolean) Phone.get(screen, "hasShield")).booleanValue());
        assertEquals((screen.getScreenWidth() - 32) / 2, ship.getX());
        Phone.run(screen, 3100);
        assertFalse(((Boolean) Phone.get(screen, "hasShield")).booleanValue());
    }

    @Test
    public void keyZeroPausesToTheMenuAndContinueResumesTheSameGame() throws Exception {
        Phone.run(screen, 500);
        Phone.set(screen, "score", Integer.valueOf(1234));
        Phone.set(screen, "lives", Integer.valueOf(2));
        Phone.press(screen, '0');
        assertEquals(2, screen.gameState);
        assertEquals(0, Phone.getInt(screen, "menuMode"));
        Menu menu = (Menu) Phone.get(screen, "currentMenu");
        assertEquals(1, Menu.currentItemOf(menu).kind);
        assertTrue(Menu.currentItemOf(menu).enabled);

        Phone.press(screen, Phone.FIRE);
        assertEquals(3, screen.gameState);
        assertEquals(1234, Phone.getInt(screen, "score"));
        assertEquals(2, Phone.getInt(screen, "lives"));
        assertEquals(1, screen.getStage());
    }

    /**
     * Keeps the stage in its intro, which sends no enemies.
     */
    private void holdTheIntro() throws Exception {
        Phone.set(screen, "introLength", Integer.valueOf(1000000));
    }

    private void placeOnShip(Entity entity) {
        entity.setX(this.ship.getX() + 8);
        entity.setY(this.ship.getY());
    }
}
