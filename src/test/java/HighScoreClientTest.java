/*
 * Runs a HighScoreClient against a local HallOfFameServer named in the HighScore-URL property of
 * the JAD file given to the MIDlet. The run helper starts a request, waits until it has finished,
 * checks that it is no longer busy and hands the result to processResult. After that, isFinished
 * is false again. Two type 0 submissions and one entry made by URL are then read back with type 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;

public class HighScoreClientTest {

    @Test
    public void submittedScoresComeBackBestFirst() throws Exception {
        int port = Phone.freePort();
        HallOfFameServer server = HallOfFameServer.start(port);
        try {
            Phone.startWith("SpaceFalconCommander", new String[] {"--propertiesjad",
                    Phone.jad("HighScore-URL: http://localhost:" + port + "/halloffame")});
            HighScoreClient client = new HighScoreClient();
            run(client, (byte) 0, 300);
            assertTrue(client.succeeded);
            run(client, (byte) 0, 900);
            // a named entry, as another player's would be
            new URL("http://localhost:" + port + "/halloffame?name=ACE&score=500").openStream().close();
            run(client, (byte) 1, 0);
            assertTrue(client.succeeded);
            // Scores come back best first, 900, 500, 300, and the client's own submissions carry
            // an empty name.
            assertArrayEquals(new int[] {900, 500, 300}, client.scoreList.scores);
            assertArrayEquals(new String[] {"", "ACE", ""}, client.scoreList.names);
            assertEquals(false, client.isFinished());
        } finally {
            server.stop();
        }
    }

    private static void run(final HighScoreClient client, byte type, int score) throws Exception {
        client.request(type, score);
        Phone.await(new Phone.Condition() {
            public boolean holds() {
                return client.isFinished();
            }
        });
        assertEquals(false, client.isBusy());
        client.processResult();
    }
}
