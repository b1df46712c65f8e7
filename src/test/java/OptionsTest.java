/*
 * Drives the Options screen, opened with command 3 from a freshly updated main menu before each
 * test, by pressing keys on the game screen. Its nine rows are auto fire at 0, sounds at 1, left,
 * right, up, down and fire at 2 to 6, then alternate fire at 7 and special fire at 8. Fire on a
 * key row waits for the next key press and binds it. The music Player is read from the commander's
 * private player field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest {

    private static GameScreen screen;
    private static SpaceFalconCommander commander;

    @BeforeClass
    public static void reachMainMenu() throws Exception {
        screen = Phone.startAtMenu();
        commander = SpaceFalconCommander.getInstance();
    }

    @Before
    public void openOptions() {
        commander.updateMenu();
        commander.handleCommand((byte) 3);
    }

    private static void down(int rows) {
        for (int i = 0; i < rows; i++) {
            Phone.press(screen, Phone.DOWN);
        }
    }

    private static Player music() throws Exception {
        return (Player) Phone.get(commander, "player");
    }

    @Test
    public void cursorWrapsOverTheNineRows() throws Exception {
        Phone.press(screen, Phone.UP);
        // UP from row 0 wraps to row 8, and keys 8 and 2 step DOWN and UP with the same wrapping.
        assertEquals(8, Phone.getInt(screen, "cursorIndex"));
        Phone.press(screen, '8');
        assertEquals(0, Phone.getInt(screen, "cursorIndex"));
        Phone.press(screen, '2');
        assertEquals(8, Phone.getInt(screen, "cursorIndex"));
        Phone.press(screen, Phone.DOWN);
        assertEquals(0, Phone.getInt(screen, "cursorIndex"));
    }

    @Test
    public void fireFlipsAutoFire() throws Exception {
        Phone.press(screen, Phone.FIRE);
        assertFalse(commander.autoFire);
        // Key 5, the default fire key, flips auto fire back on.
        Phone.press(screen, '5');
        assertTrue(commander.autoFire);
    }

    @Test
    public void soundsStopsTheLoopingMusicAndStartsItAgain() throws Exception {
        Player playing = music();
        assertEquals(Player.STARTED, playing.getState());
        // A loop count of -1 makes the music repeat without end.
        assertEquals(-1, Phone.getInt(playing, "iLoopCount"));
        down(1);
        Phone.press(screen, Phone.FIRE);
        assertFalse(commander.musicOn);
        // Turning sounds off closes the Player and clears the field. Fire again switches music
        // back on with a started Player.
        assertNull(music());
        assertEquals(Player.CLOSED, playing.getState());
        Phone.press(screen, Phone.FIRE);
        assertTrue(commander.musicOn);
        assertEquals(Player.STARTED, music().getState());
    }

    @Test
    public void pauseStopsTheMusicAndResumeStartsIt() throws Exception {
        Player playing = music();
        // pauseApp closes the Player, and startApp builds a new one instead of restarting the
        // closed one.
        commander.pauseApp();
        assertEquals(Player.CLOSED, playing.getState());
        assertNull(music());
        final long resumed = System.currentTimeMillis();
        commander.startApp();
        assertNotSame(playing, music());
        assertEquals(Player.STARTED, music().getState());
        // the frame loop goes on drawing the menu
        Phone.await(new Phone.Condition() {
            public boolean holds() throws Exception {
                return ((Number) Phone.get(screen, "markerPhaseTime")).longValue() > resumed + 400;
            }
        });
    }

    @Test
    public void aKeyLeavesTheControlThatHadIt() throws Exception {
        down(2);
        Phone.press(screen, Phone.FIRE);
        assertTrue((Boolean) Phone.get(screen, "awaitingKey"));
        Phone.press(screen, '6');
        assertFalse((Boolean) Phone.get(screen, "awaitingKey"));
        assertEquals('6', commander.keyLeft);
        // '6' was the default right key, so binding it to left leaves right set to 99999.
        assertEquals(99999, commander.keyRight);
    }

    @Test
    public void zeroIsNotBoundAndLeavesOptions() throws Exception {
        int left = commander.keyLeft;
        down(2);
        Phone.press(screen, Phone.FIRE);
        // Key 0 ends the wait without binding. A second 0 leaves Options, mode 2, for the main
        // menu, mode 0.
        Phone.press(screen, '0');
        assertFalse((Boolean) Phone.get(screen, "awaitingKey"));
        assertEquals(left, commander.keyLeft);
        assertEquals(2, Phone.getInt(screen, "menuMode"));
        Phone.press(screen, '0');
        assertEquals(0, Phone.getInt(screen, "menuMode"));
    }

    @Test
    public void alternateAndSpecialFireTakeTheirTwoKeysInTurn() throws Exception {
        // Two UPs from row 0 wrap to row 7, alternate fire. Its two keys each take one fire press
        // and one key press in turn.
        Phone.press(screen, Phone.UP);
        Phone.press(screen, Phone.UP);
        Phone.press(screen, Phone.FIRE);
        Phone.press(screen, '*');
        Phone.press(screen, Phone.FIRE);
        Phone.press(screen, '#');
        assertEquals('*', commander.keyAlternate1);
        assertEquals('#', commander.keyAlternate2);
        Phone.press(screen, Phone.DOWN);
        Phone.press(screen, Phone.FIRE);
        Phone.press(screen, '*');
        Phone.press(screen, Phone.FIRE);
        Phone.press(screen, '#');
        assertEquals('*', commander.keySpecial1);
        assertEquals('#', commander.keySpecial2);
        // Binding * and # to special fire clears them from alternate fire, as left and right do
        // above.
        assertEquals(99999, commander.keyAlternate1);
        assertEquals(99999, commander.keyAlternate2);
    }

    @Test
    public void newKeysMoveAndFireTheShip() throws Exception {
        // Binds left to key 1 on row 2 and fire to # on row 6, then leaves with 0 and starts a
        // game with command 0.
        down(2);
        Phone.press(screen, Phone.FIRE);
        Phone.press(screen, '1');
        down(4);
        Phone.press(screen, Phone.FIRE);
        Phone.press(screen, '#');
        Phone.press(screen, '0');
        commander.handleCommand((byte) 0);
        final int x = screen.getPlayer().getX();
        // The frame loop runs here, so holding key 1 moves the ship left until await sees a
        // smaller x.
        screen.keyPressed('1');
        Phone.await(new Phone.Condition() {
            public boolean holds() {
                return screen.getPlayer().getX() < x;
            }
        });
        screen.keyReleased('1');
        screen.keyPressed('#');
        // firePressed follows the bound fire key: it is set on press and cleared on release.
        assertTrue(screen.firePressed);
        screen.keyReleased('#');
        assertFalse(screen.firePressed);
        Phone.press(screen, '0');
    }
}
