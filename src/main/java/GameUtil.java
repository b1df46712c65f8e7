/**
 * Collision test for the game's hit boxes.
 */
public final class GameUtil {

    /**
     * True when the box at x1, y1 of size w1 by h1 and the box at x2, y2 of size w2 by h2 share
     * at least one pixel.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
