/*
 * Starts the WRAPPER MIDlet, whose first screen is a MenuCanvas titled for a refused licence, with
 * a background image and Exit as its first command. A further startApp keeps that screen current
 * and still builds no game screen. Star then opens the command list and fire runs Exit, after
 * which the MIDlet is no longer current and no GameScreen exists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LicenceStartTest {

    @Test
    public void theRefusedLicenceScreenEndsTheMidletAndNeverReachesTheGame() throws Exception {
        MenuCanvas screen = (MenuCanvas) Phone.show("WRAPPER");
        WRAPPER wrapper = (WRAPPER) SpaceFalconCommander.getInstance();
        assertEquals("Licence refused", Phone.get(screen, "title"));
        assertNotNull(Phone.get(screen, "backgroundImage"));
        Command exit = (Command) ((Vector) Phone.get(screen, "menuCommands")).elementAt(0);
        assertEquals("Exit", exit.getLabel());
        assertEquals(Command.EXIT, exit.getCommandType());

        wrapper.startApp(); // a resume while the licence screen shows
        assertSame(screen, Display.getDisplay(wrapper).getCurrent());
        assertNull(GameScreen.getInstance());

        screen.keyPressed(Canvas.KEY_STAR);
        screen.keyPressed(Phone.FIRE);
        assertNotSame(wrapper, MIDletBridge.getCurrentMIDlet());
        assertNull(GameScreen.getInstance());
    }
}
