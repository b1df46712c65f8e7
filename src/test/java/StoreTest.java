import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a new start finds of the last one.
 */
public class StoreTest {

    private static GameScreen screen;
    private static SpaceFalconCommander commander;

    @BeforeClass
    public static void reachMainMenu() throws Exception {
        screen = Phone.startAtMenu();
        commander = SpaceFalconCommander.getInstance();
    }

    @Before
    public void backToMenu() {
        commander.updateMenu();
    }

    /**
     * What a new start does before it loads: the constructor's initDefaults(), then startApp
     * sets started.
     */
    private static void newStart() throws Exception {
        commander.initDefaults();
        Phone.set(commander, "started", true);
    }

    private static MenuItem selected() throws Exception {
        return Menu.currentItemOf((Menu) Phone.get(screen, "currentMenu"));
    }

    private static void choose(String item) throws Exception {
        while (!selected().text.equals(item)) {
            Phone.press(screen, Phone.DOWN);
        }
        Phone.press(screen, Phone.FIRE);
    }

    @Test
    public void optionsAndKeysComeBackAfterExit() throws Exception {
        choose("Options");
        Phone.press(screen, Phone.FIRE);
        Phone.press(screen, Phone.DOWN);
        Phone.press(screen, Phone.FIRE);
        Phone.press(screen, Phone.DOWN);
        Phone.press(screen, Phone.FIRE);
        Phone.press(screen, '7');
        Phone.press(screen, '0');
        choose("Exit");

        newStart();
        commander.loadAllData();
        assertFalse(commander.autoFire);
        assertFalse(commander.musicOn);
        assertEquals('7', commander.keyLeft);
        assertEquals(99999, commander.keySpecial1);
    }

    @Test
    public void aFinishedRunKeepsItsBestAndLeavesNoContinue() throws Exception {
        choose("New Game");
        Phone.press(screen, '0');
        Phone.set(screen, "score", 4321);
        Phone.call(screen, "finishRound");
        int best = commander.bestScore;
        assertEquals(Phone.getInt(screen, "score"), best);
        Phone.call(commander, "saveStats");
        Phone.call(commander, "saveGame");

        newStart();
        commander.bestScore = 0;
        assertTrue((Boolean) Phone.call(commander, "loadStats"));
        assertTrue((Boolean) Phone.call(commander, "loadGame"));
        assertEquals(best, commander.bestScore);
        commander.updateMenu();
        assertFalse(((Menu) Phone.get(screen, "currentMenu")).findItemByKind((byte) 1).enabled);
    }

    @Test
    public void continueResumesTheSavedStage() throws Exception {
        choose("New Game");
        Phone.press(screen, '0');
        Phone.set(screen, "score", 2500);
        Phone.set(screen, "lives", 2);
        screen.gunCount = 2;
        Phone.call(screen, "updateStage", false);
        Phone.call(commander, "saveGame");

        newStart();
        assertTrue((Boolean) Phone.call(commander, "loadGame"));
        // a new start's screen: no game running, nothing played
        Phone.set(screen, "running", false);
        Phone.set(screen, "stage", 0);
        Phone.set(screen, "score", 0);
        Phone.set(screen, "lives", 0);
        screen.gunCount = 1;
        commander.updateMenu();
        assertEquals("Continue", selected().text);
        Phone.press(screen, Phone.FIRE);
        assertEquals(3, screen.gameState);
        assertEquals(2, Phone.getInt(screen, "stage"));
        assertEquals(2500, Phone.getInt(screen, "score"));
        assertEquals(2, Phone.getInt(screen, "lives"));
        assertEquals(2, screen.gunCount);
    }
}
