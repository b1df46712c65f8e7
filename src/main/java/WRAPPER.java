/*
 * Puts a LicenseChecker in front of the game. The first startApp sets both flags and shows the
 * checker's launch screen instead of the game, and checkLicense, called on exit, shows its exit
 * screen. Later startApp calls run the game only while the static licensed flag is false, which
 * exitTrial and restartGame set.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends SpaceFalconCommander {

    /**
     * Kept apart from the superclass's private started flag and only ever set to true here.
     */
    private boolean started;
    private static boolean licensed;

    public static void checkLicense(MIDlet midlet) {
        if (midlet instanceof WRAPPER) {
            licensed = true;
            LicenseChecker checker = new LicenseChecker(midlet);
            checker.setAppId("YOUR_APP_ID");
            checker.setListener((WRAPPER) midlet);
            checker.showExit();
        } else {
            midlet.notifyDestroyed();
        }
    }

    public final void exitTrial() {
        licensed = false;
        notifyDestroyed();
    }

    @Override
    public void startApp() {
        if (started) {
            if (!licensed)
                try {
                    super.startApp();
                } catch (Exception ignored) {
                }
        } else {
            licensed = true;
            started = true;
            LicenseChecker checker = new LicenseChecker(this);
            checker.setAppId("YOUR_APP_ID");
            checker.setListener(this);
            checker.showLaunch();
        }
    }

    /**
     * initDefaults clears the superclass's started flag while this class's started flag stays
     * true. startApp therefore takes its second branch and, with licensed cleared, runs the game's
     * full first-time setup. Any exception becomes an Error.
     */
    public final void restartGame() {
        licensed = false;
        try {
            initDefaults();
        } catch (Exception ignored) {
            throw new Error(ignored.toString());
        }
        try {
            startApp();
        } catch (Exception ignored) {
            throw new Error(ignored.getMessage());
        }
    }
}
