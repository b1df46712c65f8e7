/**
 * Holds a menu's items as a doubly linked list of MenuItem, plus a current selection that
 * selectNext and selectPrevious move across enabled items, wrapping at the ends. Layout values are
 * public fields, and parent lets one menu point at another.
 */
final class Menu {
    public byte kind;
    public int x;
    public int y;
    public int width;
    public byte itemHeight;
    public byte alignment;
    /**
     * first and last are either both null or both set, and addItem keeps them in step.
     */
    private MenuItem first;
    private MenuItem last;
    private MenuItem current;
    private Menu parent;
    private final GameScreen screen;

    public Menu(GameScreen screen, byte kind) {
        this.screen = screen;
        this.kind = kind;
        alignment = 1;
        itemHeight = 11;
    }

    /**
     * Appends at the tail, so items keep insertion order; the first item added becomes both first
     * and last.
     */
    public final void addItem(byte kind, String text) {
        MenuItem item = new MenuItem(kind, text);
        if (first != null) {
            last.setNext(item);
            item.setPrevious(last);
            last = item;
        } else {
            first = item;
            last = item;
        }
    }

    /**
     * Walks from first and returns the earliest item with that kind, so among duplicates the first
     * added wins; returns null when none matches.
     */
    public final MenuItem findItemByKind(byte kind) {
        MenuItem item = first;
        while (item != null) {
            if (item.kind == kind) {
                return item;
            }
            item = item.getNext();
        }
        return null;
    }

    /**
     * Skips disabled items after current. Running off the end, or having no selection, lands on
     * first, which is taken whether it is enabled or not. With A, B disabled and C current, the
     * walk reaches null and current becomes A.
     */
    public final void selectNext() {
        if (current != null) {
            current = current.getNext();
            while (current != null && !current.enabled) {
                current = current.getNext();
            }
        }
        if (current == null) {
            current = first;
        }
    }

    /**
     * Mirror of selectNext: moves toward first through getPrevious and wraps to last.
     */
    public final void selectPrevious() {
        if (current != null) {
            current = current.getPrevious();
            while (current != null && !current.enabled) {
                current = current.getPrevious();
            }
        }
        if (current == null) {
            current = last;
        }
    }

    public final MenuItem getFirst() {
        return first;
    }

    public final MenuItem getCurrent() {
        return current;
    }

    /**
     * Points at first without checking whether it is enabled.
     */
    public final void resetSelection() {
        current = first;
    }

    public final Menu getParent() {
        return parent;
    }

    public final void setParent(Menu parent) {
        this.parent = parent;
    }

    static MenuItem currentItemOf(Menu menu) {
        return menu.current;
    }
}
