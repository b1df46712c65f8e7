/*
 * Starts the game and answers the music prompt, then presses fire, UP and fire to pick Exit, the
 * row above New Game. It then checks that the game thread is gone and that the emulator no longer
 * runs this MIDlet.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        final GameScreen screen = Phone.start("SpaceFalconCommander");
        Phone.awaitMusicPrompt(screen);
        Phone.press(screen, Phone.FIRE);
        Phone.press(screen, Phone.UP);
        Phone.press(screen, Phone.FIRE);
        assertNull(Phone.get(screen, "gameThread"));
        assertNotSame(SpaceFalconCommander.getInstance(), MIDletBridge.getCurrentMIDlet());
    }
}
