/*
 * Checks a first start with empty record stores: the default digit keys for each control, music
 * and auto fire on, and, once the music prompt is answered, a main menu whose item of kind 1,
 * Continue, is disabled.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstStartTest {

    @Test
    public void firstStartHasTheDefaultsAndNoContinue() throws Exception {
        final GameScreen screen = Phone.start("SpaceFalconCommander");
        Phone.awaitMusicPrompt(screen);
        // loadAllData has found no stores
        SpaceFalconCommander c = SpaceFalconCommander.getInstance();
        assertArrayEquals(new int[] {'4', '6', '2', '8', '5', '1', '3', '7', '9'},
                new int[] {c.keyLeft, c.keyRight, c.keyUp, c.keyDown, c.keyFire, c.keyAlternate1, c.keyAlternate2, c.keySpecial1, c.keySpecial2});
        assertTrue(c.musicOn);
        assertTrue(c.autoFire);
        Phone.press(screen, Phone.FIRE);
        assertFalse(((Menu) Phone.get(screen, "currentMenu")).findItemByKind((byte) 1).enabled);
    }
}
