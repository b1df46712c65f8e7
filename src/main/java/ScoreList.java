/**
 * The names and scores of the Hall of Fame, best first.
 */
public final class ScoreList {

    public String[] names;
    public int[] scores;
}
