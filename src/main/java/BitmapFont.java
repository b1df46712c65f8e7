/*
 * Loads a 16 by 6 grid of 9 by 10 glyph cells from an image resource into a one-sequence Sprite,
 * and draws text by choosing one glyph frame per character and moving x by that character's entry
 * in a width table. drawString lays characters left to right from x, drawStringRight lays them
 * right to left so the text ends at x, drawWrapped splits text into words and breaks lines on
 * overflow, and measureWidth sums the same widths. If the image cannot be loaded, only a message
 * is printed and glyphs stays null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private Sprite glyphs;
    private int lineHeight;
    public int charHeight;
    private int[] charWidths;
    private int lineSpacing;

    /**
     * Line height and spacing are fixed here, so wrapped lines always step down 10 + 2 = 12
     * pixels.
     */
    public BitmapFont(final String resourceName, final int height) {
        this.lineHeight = 10;
        this.charHeight = 9;
        // Widths are indexed by character code: 128 entries, so only codes 0 to 127 can be
        // drawn; later codes are measured as a space.
        this.charWidths = new int[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
                                        9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
                                        9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
                                        9, 9, 6, 5, 6, 9, 9, 8, 9, 5,
                                        6, 6, 7, 8, 5, 8, 5, 10, 7, 5,
                                        7, 7, 7, 7, 7, 7, 7, 7, 5, 5,
                                        7, 7, 7, 7, 10, 7, 7, 7, 7, 7,
                                        7, 7, 7, 5, 7, 7, 7, 10, 7, 7,
                                        7, 7, 7, 7, 8, 7, 7, 10, 7, 7,
                                        7, 6, 10, 6, 5, 7, 5, 7, 7, 7,
                                        7, 7, 7, 7, 7, 5, 5, 7, 5, 10,
                                        7, 7, 7, 7, 7, 7, 7, 7, 7, 10,
                                        7, 7, 7, 6, 5, 6, 5, 10};
        this.lineSpacing = 2;

        try {
            Animation ani = new Animation(1);
            Image image = Image.createImage(resourceName);
            // The 16 by 6 cut gives 96 images in one frame with advance 0; image i is the cell at
            // column i % 16, row i / 16.
            ani.addFrame(Animation.splitImage(image, 0, 0, 16, 6, 9, 10), 0);
            this.glyphs = new Sprite(ani, 0);
        } catch (IOException e) {
            System.out.println("unable to load image");
        }
    }

    /**
     * Only '!' (0x21) through '~' (0x7E) have glyphs; space, control codes and higher codes draw
     * nothing, though callers still advance by their width. Frame is ch - '!', so 'A' (65) selects
     * frame 32, the first cell of row 2.
     */
    private void drawChar(final Graphics g, final int ch, final int x, final int y) {
        if (ch < 0x21) {
            return;
        }
        if (ch > 0x7E) {
            return;
        }
        this.glyphs.setFrame(ch - '!');
        this.glyphs.paint(g, x, y);
    }

    /**
     * Frame 94 is the cell just after the one used for '~' (frame 93).
     */
    public final void drawCursor(final Graphics g, final int x, final int y) {
        this.glyphs.setFrame(94);
        this.glyphs.paint(g, x, y);
    }

    /**
     * Because it draws right-aligned, x is the right edge of the number: for -42, "2" is drawn
     * first, then "4" and "-" to its left.
     */
    public final void drawInt(final Graphics g, final int value, final int x, final int y) {
        this.drawStringRight(g, Integer.toString(value), x, y);
    }

    public final void drawString(final Graphics g, final String text, final int x, final int y) {
        int nextX = x;
        int len = text.length();
        if (len == 0) {
            return;
        }
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int width = this.charWidths[ch < 128 ? ch : ' '];
            this.drawChar(g, ch, nextX, y);
            nextX += width;

        }
    }

    public final void drawStringRight(final Graphics g, final String text, final int x, final int y) {
        int nextX = x;
        int len = text.length();
        if (len == 0) {
            return;
        }
        // Each width is subtracted before drawing, so every glyph's left edge sits at nextX; for
        // "ab" at x 100, 'b' starts at 100 minus the width of 'b', and 'a' sits just left of it.
        for (int i = len - 1; i >= 0; --i) {
            char ch = text.charAt(i);
            nextX -= this.charWidths[ch < 128 ? ch : ' '];
            this.drawChar(g, ch, nextX, y);
        }
    }

    /**
     * A word is a run of printable characters; any other character ends it and adds its own width
     * as the gap. A newline is only a gap, so a new line starts only when a word would overflow.
     */
    public final void drawWrapped(final Graphics g, final String text, final int x, final int y, final int maxWidth) {
        int wordWidth = 0;
        String word = "";
        int nextX = x;
        int len = text.length();
        int nextY = y;
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int width = this.charWidths[ch < 128 ? ch : ' '];
            if (ch > 0x20 && ch < 0x7f) {
                word = word + String.valueOf(ch);
                wordWidth += width;
            } else {
                if (wordWidth > 0) {
                    // wrap to the next line if the word does not fit
                    if ((nextX + wordWidth) > maxWidth) {
                        nextX = x;
                        nextY += this.lineHeight + this.lineSpacing;
                    }
                    this.drawString(g, word, nextX, nextY);
                }
                // The gap is added even when no word preceded it, so repeated spaces widen the
                // gap.
                nextX += wordWidth + width;
                word = "";
                wordWidth = 0;
            }
        }
        // The last word has no trailing separator, so it gets the same wrap test here.
        if (wordWidth > 0) {
            if ((nextX + wordWidth) > maxWidth) {
                nextX = x;
                nextY += this.lineHeight + this.lineSpacing;
            }
            this.drawString(g, word, nextX, nextY);
        }
    }

    /**
     * Adds the same widths that drawString advances by; an empty string gives 0.
     */
    public final int measureWidth(final String text) {
        int nextX = 0;
        int len = text.length();
        for (int i = len - 1; i >= 0; --i) {
            char ch = text.charAt(i);
            nextX += this.charWidths[ch < 128 ? ch : ' '];
        }
        return nextX;
    }
}
