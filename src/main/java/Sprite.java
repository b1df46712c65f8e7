import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one sequence of an Animation. A sequence with an advance of 0 shows the image chosen by
 * setFrame; any other sequence runs through its images by the clock, each one shown for its share
 * of the advance, starting from the image chosen by setFrame at the last reset.
 */
public final class Sprite {

    private final Animation animation;
    private int sequence;
    private int frame;
    private long startTime;

    public Sprite(Animation animation, int sequence) {
        this.animation = animation;
        this.sequence = sequence;
        this.startTime = System.currentTimeMillis();
    }

    public final void paint(Graphics g, int x, int y) {
        Image[] images = this.animation.frames[this.sequence];
        int index = this.frame;
        int advance = this.animation.getFrameAdvance(this.sequence);
        if (advance > 0) {
            index += (int) ((System.currentTimeMillis() - this.startTime) / advance);
        }
        g.drawImage(images[index % images.length], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return this.frame;
    }

    /**
     * Switches to another sequence at its first image; restart also starts its clock again.
     */
    public final void setSequence(int sequence, boolean restart) {
        this.sequence = sequence;
        this.frame = 0;
        if (restart) {
            this.reset();
        }
    }

    public final void reset() {
        this.frame = 0;
        this.startTime = System.currentTimeMillis();
    }
}
