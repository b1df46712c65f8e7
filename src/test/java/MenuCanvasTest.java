/*
 * Builds MenuCanvas objects from attribute tables of the kind loadMenu reads: the keys Text, Uri,
 * Type and Priority, each followed by the row index, plus a Title. It records the label of each
 * command passed to the listener. The WRAPPER MIDlet is shown once before any test. The labels
 * helper writes each loaded command as its label followed by its command type, so a test can check
 * both the order and the types at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuCanvasTest {

    /**
     * Labels of the commands run so far, in order; JUnit makes a new instance for each test, so
     * each test starts with it empty.
     */
    private final Vector run = new Vector();

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.show("WRAPPER");
    }

    /** One row per index: Text, Uri, Type, Priority; a null leaves that key out. */
    private MenuCanvas menu(String mimetype, String[][] rows) {
        Hashtable attributes = new Hashtable();
        String[] keys = {"Text", "Uri", "Type", "Priority"};
        for (int i = 0; i < rows.length; i++) {
            for (int k = 0; k < keys.length; k++) {
                if (rows[i][k] != null) {
                    attributes.put(keys[k] + i, rows[i][k]);
                }
            }
        }
        attributes.put("Title", "T");
        MenuCanvas canvas = new MenuCanvas(null);
        canvas.loadMenu(attributes, mimetype, 0, new ByteArrayInputStream(new byte[0]));
        canvas.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                run.addElement(c.getLabel());
            }
        });
        return canvas;
    }

    private static String labels(MenuCanvas canvas) throws Exception {
        String labels = "";
        Vector commands = (Vector) Phone.get(canvas, "menuCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            labels += c.getLabel() + c.getCommandType() + " ";
        }
        return labels;
    }

    @Test
    public void loadMenuSortsByPriorityStopsAtTheFirstGapAndTakesABadTypeAsItem() throws Exception {
        MenuCanvas canvas = menu("image/png", new String[][] {
            {"Later", "u", "4", "5"}, {"First", "u", "9", "0"}, {"Same", "u", "0", "5"},
            {"Gap", null, "4", "1"}, {"After", "u", "4", "1"}});
        // Rows sort by priority, First at 0, then Later and Same at 5 in row order. Gap has no
        // Uri, so loading stops there and After is never loaded. The out-of-range types 9 and 0
        // become 8, the ITEM type, while Later keeps 4.
        assertEquals("First8 Later4 Same8 ", labels(canvas));
        assertEquals("T", Phone.get(canvas, "title"));
    }

    @Test
    public void loadMenuLoadsNothingButAnImage() throws Exception {
        MenuCanvas canvas = menu("text/plain", new String[][] {{"Exit", "u", "7", "1"}});
        assertEquals("", labels(canvas));
        // With text/plain, nothing is loaded, not even the title.
        assertNull(Phone.get(canvas, "title"));
    }

    @Test
    public void onlyTheOpenListRunsACommandByDigitOrFireAndThenCloses() throws Exception {
        MenuCanvas canvas = menu("image/png", new String[][] {
            {"A", "u", "4", "1"}, {"B", "u", "4", "2"}, {"C", "u", "4", "3"}});
        // While the list is closed, digit 1 and fire run nothing.
        canvas.keyPressed(Canvas.KEY_NUM1);
        canvas.keyPressed(Phone.FIRE);
        assertEquals(0, run.size());

        // -6 opens the list. Digit 9, with only three commands, and LEFT and RIGHT then run
        // nothing and leave the list open.
        canvas.keyPressed(-6);
        canvas.keyPressed(Canvas.KEY_NUM9);
        canvas.keyPressed(Phone.LEFT);
        canvas.keyPressed(Phone.RIGHT);
        assertEquals(0, run.size());
        assertEquals(Boolean.TRUE, Phone.get(canvas, "menuOpen"));

        for (int i = 0; i < 3; i++) {
            canvas.keyPressed(Phone.DOWN);
        }
        // DOWN stops at the last row, index 2, instead of wrapping.
        assertEquals(2, Phone.getInt(canvas, "selectedIndex"));
        for (int i = 0; i < 3; i++) {
            canvas.keyPressed(Phone.UP);
        }
        // Three UPs from row 2 end at row 0, since UP stops at the top too, so one DOWN selects B.
        canvas.keyPressed(Phone.DOWN);
        canvas.keyPressed(Phone.FIRE);
        assertEquals("[B]", run.toString());
        assertEquals(Boolean.FALSE, Phone.get(canvas, "menuOpen"));

        // Pound opens the list again, and digit 3 runs the third command, C, and closes it.
        canvas.keyPressed(Canvas.KEY_POUND);
        canvas.keyPressed(Canvas.KEY_NUM3);
        assertEquals("[B, C]", run.toString());
        assertEquals(Boolean.FALSE, Phone.get(canvas, "menuOpen"));
    }

    @Test
    public void anyKeyButADigitOrDirectionOpensAndClosesTheList() throws Exception {
        MenuCanvas canvas = menu("image/png", new String[][] {{"A", "u", "4", "1"}});
        canvas.keyPressed(Canvas.KEY_STAR);
        assertEquals(Boolean.TRUE, Phone.get(canvas, "menuOpen"));
        // -7 closes the open list, and digit 0 does not reopen it.
        canvas.keyPressed(-7);
        assertEquals(Boolean.FALSE, Phone.get(canvas, "menuOpen"));
        canvas.keyPressed(Canvas.KEY_NUM0);
        assertEquals(Boolean.FALSE, Phone.get(canvas, "menuOpen"));
    }
}
