/*
 * Walks the main menu reached through the music prompt, reset with updateMenu before each test.
 * selected reads the text of the current menu item. choose presses DOWN until the named item is
 * current and then fires. The About test polls the offscreen buffer's pixels until that screen has
 * been drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    private static GameScreen screen;
    private static SpaceFalconCommander commander;

    @BeforeClass
    public static void reachMainMenu() throws Exception {
        screen = Phone.startAtMenu();
        commander = SpaceFalconCommander.getInstance();
    }

    @Before
    public void backToMenu() {
        commander.updateMenu();
    }

    private static String selected() throws Exception {
        return Menu.currentItemOf((Menu) Phone.get(screen, "currentMenu")).text;
    }

    private static void choose(String item) throws Exception {
        while (!selected().equals(item)) {
            Phone.press(screen, Phone.DOWN);
        }
        Phone.press(screen, Phone.FIRE);
    }

    @Test
    public void selectionWrapsAndSkipsTheHiddenContinue() throws Exception {
        assertEquals("New Game", selected());
        Phone.press(screen, Phone.UP);
        assertEquals("Exit", selected());
        // Key 8 acts as DOWN and key 2 as UP. From Exit, 8 wraps to New Game, skipping Continue
        // while no game is saved.
        Phone.press(screen, '8');
        assertEquals("New Game", selected());
        Phone.press(screen, Phone.DOWN);
        assertEquals("High Score", selected());
        Phone.press(screen, '2');
        assertEquals("New Game", selected());

        // With a saved game, updateMenu puts the cursor on Continue. The flag is cleared
        // afterwards so that later tests see the menu without it.
        commander.hasSavedGame = true;
        commander.updateMenu();
        assertEquals("Continue", selected());
        commander.hasSavedGame = false;
    }

    @Test
    public void selectionMarkersBlink() throws Exception {
        // markerPhase changes on its own while the frame loop runs, and it must do so within
        // await's 15 s limit.
        final int phase = Phone.getInt(screen, "markerPhase");
        Phone.await(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.getInt(screen, "markerPhase") != phase;
            }
        });
    }

    @Test
    public void helpReturnsOnAnyKey() throws Exception {
        choose("Help");
        assertEquals(3, Phone.getInt(screen, "menuMode"));
        // Key 7 is not a menu key, yet it still returns from Help, mode 3, to the main menu, mode
        // 0.
        Phone.press(screen, '7');
        assertEquals(0, Phone.getInt(screen, "menuMode"));
    }

    @Test
    public void aboutDrawsTheAboutScreen() throws Exception {
        choose("About");
        assertEquals(4, Phone.getInt(screen, "menuMode"));
        final Image buffer = (Image) Phone.get(screen, "offscreenBuffer");
        // About: the rule under the title, nothing where the account notice's text starts (y 23),
        // and the "DEVELOPED BY" row at a quarter of the height.
        Phone.await(new Phone.Condition() {
            public boolean holds() {
                return pixel(buffer, 0, 14) == 0x737173 && whiteIn(buffer, 26) == 0
                        && whiteIn(buffer, buffer.getHeight() / 4 + 3) > 0;
            }
        });
        Phone.press(screen, Phone.LEFT);
        assertEquals(0, Phone.getInt(screen, "menuMode"));
    }

    /**
     * Reads one pixel as 0xRRGGBB, dropping the alpha byte.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * Counts the pure white pixels across one row of the image.
     */
    private static int whiteIn(Image image, int y) {
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            if (pixel(image, x, y) == 0xffffff) {
                count++;
            }
        }
        return count;
    }
}
