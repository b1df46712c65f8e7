/*
 * Exercises the High Score screen against a local server on a port chosen once, after the game has
 * been started and the music prompt answered. Each test binds its own HallOfFameServer or silent
 * socket to that port and closes it in finally, so the next test can bind it again. Command 2
 * opens the High Score screen, and choose moves its cursor and fires. awaitDone waits until the
 * client is idle and the screen has taken its result. topTen reads the server's whole list as
 * text.
 */
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreScreenTest {

    private static int port;
    private static GameScreen screen;
    private static SpaceFalconCommander commander;
    private static HighScoreClient client;

    @BeforeClass
    public static void startPhone() throws Exception {
        port = Phone.freePort();
        screen = Phone.startWith("SpaceFalconCommander", new String[] {"--propertiesjad",
                Phone.jad("HighScore-URL: http://localhost:" + port + "/halloffame")});
        Phone.awaitMusicPrompt(screen);
        Phone.press(screen, Phone.FIRE);
        commander = SpaceFalconCommander.getInstance();
        // The client the screen itself uses, read from its field so the tests can watch isBusy and
        // isFinished.
        client = (HighScoreClient) Phone.get(screen, "highScoreService");
    }

    @Test
    public void submitThenTopTenThenBack() throws Exception {
        HallOfFameServer server = HallOfFameServer.start(port);
        try {
            commander.bestScore = 4200;
            commander.handleCommand((byte) 2);
            choose(1);
            awaitDone();
            // Each line is a name, a tab and a score; this submission's name is empty.
            assertEquals("\t4200\n", topTen());
            choose(2);
            Phone.await(new Phone.Condition() {
                public boolean holds() throws Exception {
                    return Phone.getInt(screen, "menuMode") == 6;
                }
            });
            // menuMode 6 shows the downloaded list, here one entry with an empty name and the
            // score as text.
            assertEquals(1, Phone.getInt(screen, "scoreCount"));
            assertEquals("", ((String[]) Phone.get(screen, "playerNames"))[0]);
            assertEquals("4200", ((String[]) Phone.get(screen, "playerScores"))[0]);
            Phone.press(screen, '0');
            assertEquals(1, Phone.getInt(screen, "menuMode"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyHallOfFameThenNoServer() throws Exception {
        HallOfFameServer server = HallOfFameServer.start(port);
        commander.handleCommand((byte) 2);
        choose(2);
        awaitDone();
        // Stopping the server after the first download makes the second choose(2) fail to connect.
        server.stop();
        assertEquals("No high scores", screen.statusText);
        assertEquals(1, Phone.getInt(screen, "menuMode"));
        choose(2);
        awaitDone();
        assertEquals("Downloading high scores...FAILED!", screen.statusText);
    }

    @Test
    public void exitStopsARequestInFlight() throws Exception {
        // a server that takes the connection and never answers
        ServerSocket silent = new ServerSocket(port);
        try {
            commander.handleCommand((byte) 2);
            choose(2);
            // accept returns once the client has connected, so the request is in flight when
            // isBusy is checked.
            Socket accepted = silent.accept();
            assertEquals(true, client.isBusy());
            // Key 0 goes back to the main menu, mode 0, and stops the request, so closing the
            // connection afterwards must not leave a finished result.
            Phone.press(screen, '0');
            assertEquals(0, Phone.getInt(screen, "menuMode"));
            assertEquals(false, client.isBusy());
            accepted.close();
            // Gives a late end of the request 300 ms to show up before isFinished is checked.
            Thread.sleep(300);
            assertEquals(false, client.isFinished());
        } finally {
            silent.close();
        }
    }

    @Test
    public void newHighscorePromptYesSubmitsNoReturns() throws Exception {
        HallOfFameServer server = HallOfFameServer.start(port);
        try {
            commander.bestScore = 777;
            // With bestScore 777, refreshScreen brings up the new high score prompt, where fire
            // answers Yes and submits.
            commander.refreshScreen();
            Phone.press(screen, Phone.FIRE);
            assertEquals(1, Phone.getInt(screen, "menuMode"));
            awaitDone();
            assertEquals("\t777\n", topTen());
            commander.refreshScreen();
            // DOWN then fire answers No and goes straight back to the main menu.
            Phone.press(screen, Phone.DOWN);
            Phone.press(screen, Phone.FIRE);
            assertEquals(0, Phone.getInt(screen, "menuMode"));
        } finally {
            server.stop();
        }
    }

    /** Moves the High Score screen's cursor from the top to the given row and selects it. */
    private static void choose(int row) throws Exception {
        while (Phone.getInt(screen, "cursorIndex") != row) {
            Phone.press(screen, Phone.DOWN);
        }
        Phone.press(screen, Phone.FIRE);
    }

    /** Waits until the request has ended and the screen has taken its result. */
    private static void awaitDone() throws Exception {
        Phone.await(new Phone.Condition() {
            public boolean holds() {
                return !client.isBusy() && !client.isFinished();
            }
        });
    }

    private static String topTen() throws Exception {
        InputStream in = new URL("http://localhost:" + port + "/halloffame").openStream();
        // The \A delimiter matches only the start of input, so next returns the whole response as
        // one string.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }
}
