/**
 * One entry of a Menu: the command kind it sends, its text and its links to the items beside it.
 * A disabled item is skipped by the selection and not drawn.
 */
final class MenuItem {
    public byte kind;
    public String text;
    /**
     * The measured text width, 0 until drawMenu measures it.
     */
    public int width;
    public boolean enabled = true;
    private MenuItem next;
    private MenuItem previous;

    public MenuItem(byte kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public final MenuItem getNext() {
        return next;
    }

    public final void setNext(MenuItem next) {
        this.next = next;
    }

    public final MenuItem getPrevious() {
        return previous;
    }

    public final void setPrevious(MenuItem previous) {
        this.previous = previous;
    }
}
