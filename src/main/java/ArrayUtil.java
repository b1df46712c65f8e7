import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Array growth, random ranges and the star field background.
 */
public final class ArrayUtil {

    /**
     * A random value from min to max, both included.
     */
    public static int random(int min, int max) {
        return min + MathUtil.randomInt(max - min + 1);
    }

    /**
     * Returns a copy of the array that is n entries longer.
     */
    public static int[] grow(int[] array, int n) {
        int[] result = new int[array.length + n];
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }

    public static Image[][] grow(Image[][] array, int n) {
        Image[][] result = new Image[array.length + n][];
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }

    /**
     * Draws the part of a 512-row star field that starts at source row srcY, width by height
     * pixels, at the top left of the screen. The field wraps every 512 rows. Each star is one of
     * the sprite's images, at a position that is the same on every call.
     */
    public static void drawBackground(Graphics g, Sprite stars, int srcX, int srcY, int width, int height) {
        int seed = 512;
        for (int i = 0; i < 96; i++) {
            seed = seed * 1103515245 + 12345;
            int x = (seed >>> 8) % width;
            seed = seed * 1103515245 + 12345;
            int y = (((seed >>> 8) % 512 - srcY) % 512 + 512) % 512;
            if (y < height) {
                stars.setFrame(i % 8);
                stars.paint(g, x - srcX, y);
            }
        }
    }
}
