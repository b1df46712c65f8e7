/*
 * Moves pooled enemy actors frame by frame on a game screen whose frame loop is stopped, so each
 * update call is one 20 ms frame that the test controls. The screen is started once for the class
 * with auto fire off, and each test then begins a new game with command 0. The placed helper
 * borrows an actor of a kind from the screen and sets its position and movement pattern. The move
 * helper runs that actor for a number of milliseconds in 20 ms steps. The screen's shot pools are
 * counted or walked through Phone to see what the enemies fired.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The enemies' rules the stage scripts rest on: how they move, fire and take hits.
 */
public class ActorTest {

    private static GameScreen screen;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Started once for the whole class with the frame loop stopped, so actors move only when
        // update is called here.
        screen = Phone.startStopped();
        SpaceFalconCommander.getInstance().autoFire = false;
    }

    @Before
    public void newGame() {
        // Command 0 starts play, so running it before each test gives every test a new game on the
        // same screen.
        SpaceFalconCommander.getInstance().handleCommand((byte) 0);
    }

    @Test
    public void movementsFollowTheirSetUp() {
        int w = screen.getScreenWidth();
        int h = screen.getScreenHeight();
        // 7 dives to the target y, then flies at the player
        Actor diver = placed(4, 7, 10, 0);
        diver.setTarget(0, h - 48);
        diver.setSpeed(0, 135);
        move(diver, 1400);
        assertTrue(diver.getY() >= h - 48);
        // A positive x speed means the diver now heads right, towards the player's ship from its
        // start at x 10.
        assertTrue(diver.getSpeedX() > 0);

        // 14 crosses low, climbs to the target y, then flies level at the third speed
        Actor climber = placed(8, 14, -22, h - 96);
        climber.setTarget(w / 2, h / 3);
        climber.setSpeed(68, 0);
        climber.setSecondSpeed(68, 68);
        climber.setThirdSpeed(68, 0);
        move(climber, 3000);
        // Ending within 2 of h / 3 with no y speed left shows the climber has moved on to its
        // level third speed.
        assertEquals(h / 3, climber.getY(), 2);
        assertEquals(0, climber.getSpeedY());

        // 2 roams the screen down to stopY until it is shot, whatever the time
        Actor rover = placed(7, 2, w / 2, 0);
        rover.setSpeed(54, 68);
        rover.setWaitTime(2000);
        rover.stopY = h - 48;
        // 30000 ms in 20 ms frames is 1500 updates. Each must return true, so the rover is never
        // removed, and each keeps it between x -3 and w and no lower than stopY plus 2.
        for (int t = 0; t < 30000; t += 20) {
            assertTrue(rover.update(20));
            assertTrue(rover.getY() <= h - 48 + 2 && rover.getX() > -3 && rover.getX() < w);
        }

        // the boss comes down shielded and then roams the top of the screen
        Actor boss = placed(15, 25, w / 2 - 40, -35);
        boss.setSpeed(0, 41);
        // One frame is enough to raise the shield of kind 15 with movement 25.
        boss.update(20);
        assertTrue(boss.shielded);
        for (int t = 0; t < 30000; t += 20) {
            assertTrue(boss.update(20));
        }
        assertFalse(boss.shielded);
        // After 30 s the shield is down, and the boss stays in the top quarter of the screen, up
        // to 2 pixels lower.
        assertTrue(boss.getY() <= h / 4 + 2);
    }

    @Test
    public void aFormationHoldsUntilItsPhaseThenSwingsAndFires() throws Exception {
        Actor invader = placed(5, 18, 50, 0);
        invader.setSpeed(0, 135);
        invader.setSecondSpeed(41, 7);
        invader.setTarget(50, 60);
        invader.setSwing(22, 0);
        invader.holdPosition = true;
        invader.setFireInterval(500);
        move(invader, 3000);
        assertEquals(60, invader.getY(), 2);
        assertEquals(50, invader.getX());
        // Holding at its target, the invader fires nothing, even with a 500 ms interval over 3000
        // ms.
        assertEquals(0, Phone.count(screen, "shotPool5"));

        // Raising the phase by one is what releases the held invader.
        invader.phase++;
        int least = 50;
        int most = 50;
        for (int t = 0; t < 3000; t += 20) {
            invader.update(20);
            least = Math.min(least, invader.getX());
            most = Math.max(most, invader.getX());
        }
        // A swing of 22 about x 50 gives the range 22 either side, 28 to 72, each within 2.
        assertEquals(28, least, 2);
        assertEquals(72, most, 2);
        assertTrue(invader.getY() > 70);
        // 3000 ms at a 500 ms interval leaves room for about six shots, and at least five are
        // required.
        assertTrue(Phone.count(screen, "shotPool5") >= 5);
    }

    @Test
    public void enemiesFireTheirShotsAtTheirIntervalAndSpeed() throws Exception {
        Actor quiet = placed(6, 1, 120, 40);
        quiet.setSpeed(0, 0);
        // quiet runs 3000 ms and gunner only 400 ms, under its interval, before the pool is
        // checked, so an interval of 0 must mean no shots at all.
        quiet.setFireInterval(0);
        Actor gunner = placed(6, 1, 20, 40);
        gunner.setSpeed(0, 0);
        gunner.setFireInterval(500);
        move(quiet, 3000);
        move(gunner, 400);
        assertEquals(0, Phone.count(screen, "shotPool6"));
        // The total of 600 ms reached here passes the 500 ms interval, so the first shot is now at
        // the head of the pool.
        move(gunner, 200);
        Bullet2 shot = (Bullet2) ((EntityList) Phone.get(screen, "shotPool6")).getHead();
        assertNotNull(shot);
        assertEquals(0, shot.getSpeedX());
        assertEquals(135, shot.getSpeedY());
        // 20 + 11 - 4 gives a shot x of 27.
        assertEquals(20 + 11 - 4, shot.getX());

        gunner.setShotSpeed(-54, 0);
        move(gunner, 500);
        // Each later shot is reached from the one before through getNext, in the order fired.
        shot = (Bullet2) shot.getNext();
        assertEquals(-54, shot.getSpeedX());
        assertEquals(0, shot.getSpeedY());

        // shot type 3 aims at the player's ship, down and to the right from here
        gunner.setShotSpeed(0, 135);
        gunner.shotType = 3;
        move(gunner, 500);
        shot = (Bullet2) shot.getNext();
        assertTrue(shot.getSpeedX() > 0 && shot.getSpeedY() > 0);
    }

    @Test
    public void hitsTakeHealthUnlessShielded() {
        Bullet2 gun = screen.borrowShot(0);
        Bullet2 missile = screen.borrowShot(2);
        // absorbHit returns false once the actor is destroyed: kind 4 falls to a single gun hit.
        assertFalse(screen.borrowActor(4).absorbHit(0, gun));
        Actor heavy = screen.borrowActor(11);
        // Kind 11 survives two gun hits and falls on the third, while one missile, shot kind 2,
        // destroys a fresh one outright.
        assertTrue(heavy.absorbHit(0, gun));
        assertTrue(heavy.absorbHit(0, gun));
        assertFalse(heavy.absorbHit(0, gun));
        assertFalse(screen.borrowActor(11).absorbHit(0, missile));

        // the stage may give more hit points before the first update
        Actor tough = screen.borrowActor(4);
        // Set before the first update, the 3 hit points make kind 4 last until the third gun hit
        // instead of the first.
        tough.hitPoints = 3;
        tough.update(20);
        assertTrue(tough.absorbHit(0, gun));
        assertTrue(tough.absorbHit(0, gun));
        assertFalse(tough.absorbHit(0, gun));

        Actor escort = screen.borrowActor(10);
        escort.solid = false;
        assertTrue(escort.absorbHit(0, missile));
        Actor boss = screen.borrowActor(15);
        boss.shielded = true;
        assertTrue(boss.absorbHit(0, missile));
        // While shielded, the boss keeps its full health after a missile.
        assertEquals(boss.maxHealth, boss.health);

        Actor carrier = screen.borrowActor(3);
        // The first update turns a value of 6 into 600 points, 100 per unit.
        carrier.value = 6;
        carrier.update(20);
        assertEquals(600, carrier.points);
    }

    /**
     * Borrows an actor of the given kind from the screen's pool, places it and sets the movement
     * pattern as the byte that setMovement takes.
     */
    private static Actor placed(int kind, int movement, int x, int y) {
        Actor actor = screen.borrowActor(kind);
        actor.setX(x);
        actor.setY(y);
        actor.setMovement((byte) movement);
        return actor;
    }

    /**
     * Runs ms of game time in 20 ms frames, rounding up, so 30 ms gives two frames.
     */
    private static void move(Actor actor, int ms) {
        for (int t = 0; t < ms; t += 20) {
            actor.update(20);
        }
    }
}
