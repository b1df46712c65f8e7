import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the outside licence server, which is not part of this project. It ALWAYS REFUSES:
 * showLaunch shows a MenuCanvas titled "Licence refused" over the blank placeholder image
 * stubs/licence.png, with Exit as its only command, and Exit (like showExit) ends the MIDlet
 * through the listener's exitTrial(). It never calls the listener's restartGame(), so the game
 * never starts from WRAPPER.
 */
public final class LicenseChecker implements CommandListener {

    private final MIDlet midlet;
    private String appId;
    private WRAPPER listener;

    public LicenseChecker(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setListener(WRAPPER listener) {
        this.listener = listener;
    }

    /**
     * Shows the refusal the way the server sends a screen: an attribute table and an image body
     * of known length.
     */
    public final void showLaunch() {
        Hashtable attributes = new Hashtable();
        attributes.put("Title", "Licence refused");
        attributes.put("Text0", "Exit");
        attributes.put("Uri0", "exit");
        attributes.put("Type0", String.valueOf(Command.EXIT));
        attributes.put("Priority0", "1");
        byte[] image = readImage();
        MenuCanvas canvas = new MenuCanvas(this);
        canvas.loadMenu(attributes, "image/png", image.length,
                new LimitedInputStream(new ByteArrayInputStream(image), image.length));
        canvas.setCommandListener(this);
        Display.getDisplay(this.midlet).setCurrent(canvas);
    }

    public final void showExit() {
        this.listener.exitTrial();
    }

    /**
     * Exit is the only command the licence screen has.
     */
    public final void commandAction(Command command, Displayable displayable) {
        this.listener.exitTrial();
    }

    public static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private byte[] readImage() {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try {
            InputStream in = this.getClass().getResourceAsStream("/licence.png");
            int b;
            while ((b = in.read()) != -1) {
                image.write(b);
            }
            in.close();
        } catch (IOException e) {
            // the screen then shows without its background
        }
        return image.toByteArray();
    }
}
