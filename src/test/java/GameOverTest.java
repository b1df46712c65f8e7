/*
 * With one life and a score of 1000, puts an enemy shot of kind 5 on the player's ship and plays a
 * single frame by hand. It then restarts the frame loop and waits through the bonus screen for the
 * new high score prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void theLastLifeEndsTheRunWithTheBonusScreenThenTheNewHighscorePrompt() throws Exception {
        final GameScreen screen = Phone.startStopped();
        SpaceFalconCommander.getInstance().handleCommand((byte) 0);
        Phone.set(screen, "lives", Integer.valueOf(1));
        Phone.set(screen, "score", Integer.valueOf(1000));
        LaserShip ship = screen.getPlayer();
        Bullet2 shot = screen.borrowShot(5);
        // Placing the shot 8 right of the ship's x at the ship's y puts it in contact during the
        // next step.
        shot.setX(ship.getX() + 8);
        shot.setY(ship.getY());
        Phone.step(screen, 20);
        // That one 20 ms frame is enough to reach state 4 and stop the frame loop.
        assertEquals(4, screen.gameState);
        assertFalse(screen.isRunning());

        // the frame loop times the bonus screen and the way back to the menu
        screen.showNotify();
        Phone.await(() -> screen.gameState == 5);
        Phone.await(() -> screen.gameState == 2);
        assertEquals(7, Phone.getInt(screen, "menuMode"));
        assertTrue(SpaceFalconCommander.getInstance().bestScore >= 1000);
    }
}
