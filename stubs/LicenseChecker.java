import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside licence service.
 */
public final class LicenseChecker {

    public LicenseChecker(MIDlet midlet) {
    }

    public final void setAppId(String appId) {
    }

    public final void setListener(WRAPPER listener) {
    }

    public final void showLaunch() {
    }

    public final void showExit() {
    }

    public static int parseInt(String value, int fallback) {
        return fallback;
    }
}
