/*
 * Full-screen canvas built from an attribute table: loadMenu turns numbered entries into
 * MenuCommand objects, kept sorted by priority, and reads a title and a background image. Key
 * presses open or close the menu, move selectedIndex, or pick a command by number or FIRE;
 * executeCommand passes the command to the listener stored by setCommandListener and closes the
 * menu. paint draws the centred background and a title bar, then either the command list stacked
 * at the bottom or a "Menu" tab. start and stop do nothing.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 
 * Full-screen canvas that shows a background image, a title bar and a
 * numbered pop-up menu of commands.
 * 
 */
public final class MenuCanvas extends Canvas implements Lifecycle {

	private boolean menuOpen;
	private String title;

	private Vector menuCommands = new Vector();
	private int selectedIndex;
	private Image backgroundImage;
	private CommandListener commandListener;

	/**
	 * Acts only while the menu is open and a listener is set; an index outside the list is
	 * ignored, so an empty list never fires.
	 */
	private void executeCommand(int idx) {
		if (this.menuOpen && this.commandListener != null) {
			if (idx >= 0 && idx < this.menuCommands.size()) {
				MenuCommand cmd = (MenuCommand) this.menuCommands
						.elementAt(idx);
				this.commandListener.commandAction(cmd, this);
				this.menuOpen = false;
				this.repaint();
			}
		}
	}

	public MenuCanvas(LicenseChecker licenseChecker) {
		// The canvas title is not used; paint draws its own title bar.
		this.setFullScreenMode(true);
	}

	/**
	 * Reads menu commands and the title from the given attributes and the
	 * background image from the stream.
	 */
	public final void loadMenu(Hashtable attributes, String mimetype,
			long digitsUnused, InputStream bitmapStream) {
		// Any other mimetype loads nothing: no commands, no title and no image.
		if (mimetype.startsWith("image")) {
			// Reads indexes 0 to 9 and stops at the first index missing Text or Uri, so Text0/Uri0
			// followed by Text2/Uri2 gives one command.
			for (int idx = 0; idx < 10; idx++) {
				String itemKey = (String) attributes.get("Text" + idx);
				String entityKey = (String) attributes.get("Uri" + idx);

				if (itemKey != null && entityKey != null) {

					// -1 is the fallback passed in for a missing Type; any value outside 1 to 8
					// then becomes 8.
					int entityType = LicenseChecker.parseInt((String) attributes
							.get("Type" + idx), -1);

					if (entityType <= 0 || entityType > 8) {
						// 8 == Command.ITEM
						entityType = 8;
					}

					int entityIndex = LicenseChecker.parseInt((String) attributes
							.get("Priority" + idx), 0);

					MenuCommand command = new MenuCommand(null, entityType,
							entityIndex, entityKey, (String) attributes.get("Target"
									+ idx), itemKey);
					this.addCommand(command);

				} else {
					break;
				}
			}

			this.setTitle((String) attributes.get("Title"));

			try {
				// On failure the image stays null and paint skips it.
				this.backgroundImage = Image.createImage(bitmapStream);
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	/**
	 * Inserts before the first command with a strictly higher priority, so equal priorities keep
	 * arrival order: with 1 and 3 present, a new 3 goes after the old 3. Commands that are not
	 * MenuCommand are neither stored nor passed to the superclass.
	 */
	public final void addCommand(Command command) {
		if (command instanceof MenuCommand) {
			MenuCommand menu = (MenuCommand) command;
			for (int idx = 0; idx < this.menuCommands.size(); idx++) {
				MenuCommand existingMenu = (MenuCommand) this.menuCommands
						.elementAt(idx);
				if (existingMenu.getPriority() > menu.getPriority()) {
					this.menuCommands.insertElementAt(menu, idx);
					return;
				}
			}
			this.menuCommands.addElement(menu);
		}
	}

	public final void setCommandListener(CommandListener listener) {
		super.setCommandListener(listener);
		// Kept here because executeCommand calls the listener directly from key handling.
		this.commandListener = listener;
	}

	public final void setTitle(String title) {
		this.title = title;
		super.setTitle(null); // the title is drawn by paint()
	}

	public final void start() {
	}

	public final void stop() {
	}

	protected final void keyPressed(int keyCode) {
		// While open, keys 1 to 9 choose by position: KEY_NUM1 selects index 0. A number beyond
		// the list falls through to the game-action handling below.
		if (this.menuOpen && keyCode >= Canvas.KEY_NUM1
				&& keyCode <= Canvas.KEY_NUM9) {
			int usedIdx = keyCode - Canvas.KEY_NUM1;
			if (usedIdx >= 0 && usedIdx < this.menuCommands.size()) {
				this.executeCommand(usedIdx); // execute key command
				return;
			}
		}

		// Selection moves even while the menu is closed. With no commands, DOWN sets selectedIndex
		// to -1; UP then clamps it back to 0.
		switch (this.getGameAction(keyCode)) {
		case Canvas.UP:
			this.selectedIndex--;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
			this.repaint();
			return;
		case Canvas.LEFT:
		case Canvas.RIGHT:
			return;
		case Canvas.DOWN:
			this.selectedIndex++;
			if (this.selectedIndex >= this.menuCommands.size()) {
				this.selectedIndex = this.menuCommands.size() - 1;
			}
			this.repaint();
			return;
		case Canvas.FIRE:
			this.executeCommand(this.selectedIndex);
			return;
		}

		// Number keys not used above do nothing; every other unhandled key toggles the menu.
		switch (keyCode) {
		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
			break;
		default:
			this.menuOpen = !this.menuOpen; // any other key toggles the menu
			this.repaint();
		}
	}

	protected final void paint(Graphics g) {
		int width = this.getWidth();
		int height = this.getHeight();
		Font f = g.getFont();
		// Rows are the font height plus 6, and text is drawn 3 pixels down to centre it.
		int lineHeight = f.getHeight() + 6;
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		if (this.backgroundImage != null) {
			// Anchor 20 is TOP | LEFT, so an image larger than the screen gets a negative offset
			// and is cropped equally on both sides.
			g
					.drawImage(this.backgroundImage, (width - this.backgroundImage
							.getWidth()) / 2, (height - this.backgroundImage
							.getHeight()) / 2, 20);
		}
		if (this.title != null) {
			g.setColor(0x333333);
			g.fillRect(0, 0, width, lineHeight);
			int centered = (width - f.stringWidth(this.title)) / 2;
			g.setColor(16777215);

			g.drawString(this.title, centered, 3, Graphics.LEFT | Graphics.TOP);
		}

		if (this.menuOpen) {
			// First pass finds the widest numbered label so every row shares one width, maxWidth +
			// 10.
			int maxWidth = 0;
			int lineHeight2 = f.getHeight() + 6;
			for (int idx = 0; idx < this.menuCommands.size(); idx++) {
				MenuCommand command = (MenuCommand) this.menuCommands
						.elementAt(idx);
				int stringWidth;
				if ((stringWidth = f.stringWidth((idx + 1) + ".  "
						+ command.getLabel())) > maxWidth) {
					maxWidth = stringWidth;
				}
			}

			// Rows stack upward so the last one ends at the bottom edge; with height 320, three
			// commands and a row height of 20, the first row starts at 260.
			int startY = height - this.menuCommands.size() * lineHeight2;
			for (int idx = 0; idx < this.menuCommands.size(); idx++) {
				MenuCommand cmd = (MenuCommand) this.menuCommands
						.elementAt(idx);

				String text = (idx + 1) + ".  " + cmd.getLabel();

				if (this.selectedIndex == idx) {
					g.setColor(0xdddddd);
				} else {
					g.setColor(0xffffff);
				}

				g.fillRect(0, startY, maxWidth + 10, lineHeight2);

				if (this.selectedIndex == idx) {
					g.setColor(0xff0000);
				} else {
					g.setColor(0x888888);
				}

				g.drawRect(0, startY, maxWidth + 10, lineHeight2 - 1);

				if (this.selectedIndex == idx) {
					g.setColor(0xff000000);
				} else {
					g.setColor(0x000000);
				}

				g.drawString(text, 5, startY + 3,
						Graphics.LEFT | Graphics.TOP);
				startY += lineHeight2;
			}

		} else {
			// When closed, the bottom row is blacked out and a grey tab with a 20-pixel triangle
			// on its right holds the word "Menu".
			g.setColor(0);
			g.fillRect(0, height - lineHeight, width, lineHeight);
			String menuText = "Menu";
			int menuWidth = 10 + f.stringWidth(menuText);
			g.setColor(0x333333);
			g.fillRect(0, height - lineHeight, menuWidth, lineHeight);
			g.fillTriangle(menuWidth, height - lineHeight, menuWidth, height,
					menuWidth + 20, height);
			g.setColor(16777215);
			g.drawString(menuText, 5, height - lineHeight + 3,
					Graphics.LEFT | Graphics.TOP);
		}
	}

}
