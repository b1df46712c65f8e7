import javax.microedition.lcdui.Command;

/**
 * A Command that also carries the address it stands for and the target to open it in.
 */
public final class MenuCommand extends Command {

    public final String uri;
    public final String target;

    public MenuCommand(String shortLabel, int type, int priority, String uri, String target, String label) {
        super(label, type, priority);
        this.uri = uri;
        this.target = target;
    }
}
