/**
 * Talks to the online Hall of Fame.
 */
public final class HighScoreClient {

    public boolean succeeded;
    public ScoreList scoreList;

    public final void request(byte type, int score) {
    }

    public final boolean isBusy() {
        return false;
    }

    public final void cancel() {
    }

    public final boolean isFinished() {
        return false;
    }

    public final void processResult() {
    }
}
