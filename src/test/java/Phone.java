import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet in MicroEmulator's headless phone and reads or sets the private
 * fields of the project's objects. Each test class runs in its own JVM, so each gets a fresh
 * phone.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Starts the MIDlet with record stores in memory and returns its game screen once the
     * loading has reached the given game state.
     */
    static GameScreen start(String midlet) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", midlet});
        await(new Condition() {
            public boolean holds() {
                return GameScreen.getInstance() != null;
            }
        });
        return GameScreen.getInstance();
    }

    /**
     * Starts the MIDlet with record stores in memory and returns the first screen it shows, for a
     * MIDlet that may never build the game screen.
     */
    static Displayable show(String midlet) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", midlet});
        await(new Condition() {
            public boolean holds() {
                return SpaceFalconCommander.getInstance() != null
                        && Display.getDisplay(SpaceFalconCommander.getInstance()).getCurrent() != null;
            }
        });
        return Display.getDisplay(SpaceFalconCommander.getInstance()).getCurrent();
    }

    /**
     * Like start(midlet), with further arguments after the MIDlet's name (such as
     * "--propertiesjad" and a JAD file).
     */
    static GameScreen startWith(String midlet, String[] more) throws Exception {
        String[] args = new String[3 + more.length];
        args[0] = "--appclassloader";
        args[1] = "system";
        args[2] = midlet;
        System.arraycopy(more, 0, args, 3, more.length);
        Headless.main(args);
        await(new Condition() {
            public boolean holds() {
                return GameScreen.getInstance() != null;
            }
        });
        return GameScreen.getInstance();
    }

    /** Writes a temporary JAD file holding the given "Name: value" lines and returns its path. */
    static String jad(String... lines) throws Exception {
        File file = File.createTempFile("phone", ".jad");
        file.deleteOnExit();
        PrintWriter out = new PrintWriter(file, "UTF-8");
        for (String line : lines) {
            out.println(line);
        }
        out.close();
        return file.getPath();
    }

    /** A local port that nothing listens on at the moment. */
    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * Starts SpaceFalconCommander and answers the "Enable music?" prompt with Yes, which leads to
     * the main menu.
     */
    static GameScreen startAtMenu() throws Exception {
        GameScreen screen = start("SpaceFalconCommander");
        awaitMusicPrompt(screen);
        press(screen, FIRE);
        return screen;
    }

    /**
     * Waits for the "Enable music?" prompt that ends the loading.
     */
    static void awaitMusicPrompt(final GameScreen screen) throws Exception {
        await(() -> getInt(screen, "menuMode") == 9 && screen.gameState == 2);
    }

    static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            Thread.sleep(20);
        }
    }

    static void press(GameScreen screen, int key) {
        screen.keyPressed(key);
        screen.keyReleased(key);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /**
     * Starts SpaceFalconCommander, answers the music prompt with No and stops the frame loop, so
     * that the test runs the frames itself with step.
     */
    static GameScreen startStopped() throws Exception {
        final GameScreen screen = start("SpaceFalconCommander");
        awaitMusicPrompt(screen);
        press(screen, DOWN);
        press(screen, FIRE);
        screen.stopThread();
        Thread.sleep(300);
        return screen;
    }

    /**
     * One frame of play as the frame loop runs it, about ms (at most 200) after the last one.
     */
    static void step(GameScreen screen, int ms) throws Exception {
        set(screen, "lastFrameTime", Long.valueOf(System.currentTimeMillis() - ms));
        call(screen, "updateGame");
        call(screen, "updateEnvironment");
        call(screen, "paintGame");
    }

    /**
     * Frames of 20 ms for about ms of game time.
     */
    static void run(GameScreen screen, int ms) throws Exception {
        for (int t = 0; t < ms; t += 20) {
            step(screen, 20);
        }
    }

    /**
     * Calls a method of the target's class or its superclasses by name, private ones too; for the
     * record store and game-state methods that only the program itself calls.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The number of taken entities in the named pool field.
     */
    static int count(Object target, String pool) throws Exception {
        int n = 0;
        for (Entity e = ((EntityList) get(target, pool)).getHead(); e != null; e = e.getNext()) {
            n++;
        }
        return n;
    }

    private static Field field(Class type, String name) throws Exception {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
