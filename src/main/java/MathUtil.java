import java.util.Random;

/**
 * Fixed-point helpers. A fixed-point value keeps 10 fraction bits, so 1.0 is 1024. A speed in
 * pixels per second times a delta in ms, through multiply, moves about that many pixels a second.
 */
public final class MathUtil {

    private static final int SHIFT = 10;
    private static final Random random = new Random();

    public static int toFixed(int value) {
        return value << SHIFT;
    }

    public static int toInt(int value) {
        return value >> SHIFT;
    }

    public static int fromPixels(int pixels) {
        return pixels << SHIFT;
    }

    public static int toPixels(int value) {
        return value >> SHIFT;
    }

    public static int multiply(int a, int b) {
        return (int) (((long) a * b) >> SHIFT);
    }

    public static int multiplyLong(long a, long b) {
        return (int) ((a * b) >> SHIFT);
    }

    public static int divide(int a, int b) {
        return (int) (((long) a << SHIFT) / b);
    }

    /**
     * A random value from 0 up to, but not including, bound.
     */
    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }
}
