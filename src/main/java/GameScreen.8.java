import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Game canvas: key release handling, the menu and info screens, and the list of menus.
public final class GameScreen extends GameCanvas implements Runnable {

    private SpaceFalconCommander commander;
    private Graphics graphics;
    private int screenWidth;
    private int screenHeight;
    private long lastFrameTime = 0L;
    public byte gameState = 0x0000;
    private Sprite backgroundLayer;
    private BitmapFont font;
    private boolean gameOver;
    public byte gunCount;
    public boolean bossFlag;
    public boolean firePressed;
    public boolean dirty;
    public boolean debugMode;
    public boolean downPressed;
    public boolean actionHeld;
    public boolean altHeld;
    private Menu menuHead;
    private Menu currentMenu;
    private HighScoreClient highScoreService;
    private Sprite backdrop;
    private int playerCount = 1;
    private long frameInterval = 200L;
    private long lastFrameNanos;
    public String statusText;
    private StringBuffer inputBuffer = new StringBuffer();
    private StringBuffer altInputBuffer = new StringBuffer();
    private byte menuMode;
    public int currentLevel = -1;
    private byte blinkCounter;
    private long blinkTime;
    private byte cursorIndex;
    private byte pendingAction;
    private boolean actionPending;
    private byte countA;
    private byte countB;
    private byte fontSize;
    private byte scoreCount;
    private String[] playerNames = new String[10];
    private String[] itemValues = new String[10];
    private byte selectedItem;
    private byte loadStage = 0;
    private Image splashImage;

    protected final void keyReleased(int key) {
        // Releases are ignored in states 0, 1 and 2; beginPlay sets 1 and enterMode sets 2, so
        // neither play nor the mode screens see this handler.
        if (gameState != 0 && gameState != 1 && gameState != 2) {
            int original = key;
            try {
                // getGameAction may throw for a code the device does not know; the catch leaves
                // key as the raw code so the checks below still run.
                if (getGameAction(key) != 0) {
                    key = getGameAction(key);
                }
            } catch (Exception _ex) {
                ;
            }
            // Each direction must clear the same field as its configured key in the chain below
            // (UP and keyUp both clear dirty); changing one pairing without the other leaves a
            // flag stuck when the other key is used.
            switch (key) {
                case UP:
                    dirty = false;
                    break;
                case LEFT:
                    bossFlag = false;
                    break;
                case RIGHT:
                    firePressed = false;
                    break;
                case DOWN:
                    debugMode = false;
                    break;
                case FIRE:
                    downPressed = false;
                    break;
            }
            // This compares the raw code, not the mapped game action, so a remapped key still
            // clears its flag even when getGameAction also matched.
            if (original == commander.keyRight) {
                firePressed = false;
            } else if (original == commander.keyLeft) {
                bossFlag = false;
            } else if (original == commander.keyUp) {
                dirty = false;
            } else if (original == commander.keyDown) {
                debugMode = false;
            } else if (original == commander.keyFire) {
                downPressed = false;
            } else if (original == commander.key1 || original == commander.key3 || isSoftLeftKey(key)) {
                actionHeld = false;
            } else if (original == commander.key7 || original == commander.key9 || isSoftRightKey(key)) {
                altHeld = false;
            } else if (original == 48) {
                commander.playMusic();
                if (gameOver) {
                    commander.refreshScreen();
                } else {
                    commander.updateMenu();
                }
            }
        }
    }

    private static boolean isSoftLeftKey(int key) {
        switch (key) {
            case -6:
            case -21:
            case -202:
            case 9:
                return true;
            default:
                return false;
        }
    }

    private static boolean isSoftRightKey(int key) {
        switch (key) {
            case -7:
            case -22:
            case -203:
            case 10:
                return true;
            default:
                return false;
        }
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    private void renderFrame() {
        // Stage 0 fills the background, stage 1 adds the centred splash, and stage 2 draws the
        // background layer. Any other stage only flushes.
        switch (loadStage) {
            case 0:
                graphics.setColor(88, 88, 93);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                break;
            case 1:
                graphics.setColor(88, 88, 93);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // A splash wider than the screen gives a negative offset and is clipped evenly on
                // both sides; 120 px on 176 gives 28.
                int left = (screenWidth - splashImage.getWidth()) / 2;
                int top = (screenHeight - splashImage.getHeight()) / 2;
                graphics.drawImage(splashImage, left, top, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                backgroundLayer.draw(graphics, 0, 0);
                break;
        }
        flushGraphics();
    }

    private void drawMenu() {
        if (currentMenu != null) {
            backdrop.draw(graphics, 0, 0);
            byte itemHeight = currentMenu.itemHeight;
            // The menu's cursor, count and scroll are scaled by the screen size through MathUtil's
            // fixed-point helpers. On a 176 px screen, a value standing for 0.25 gives 44.
            int left = MathUtil.toInt(MathUtil.multiply(currentMenu.cursor, MathUtil.toFixed(screenWidth)));
            int top = MathUtil.toInt(MathUtil.multiply(currentMenu.count, MathUtil.toFixed(screenHeight)));
            int width = MathUtil.toInt(MathUtil.multiply(currentMenu.scroll, MathUtil.toFixed(screenWidth)));
            MenuItem item = currentMenu.getFirst();
            // playerCount alternates between 1 and 2 every frameInterval ms (200). It pushes the
            // selection markers out by one charHeight on alternate phases.
            if (System.currentTimeMillis() - lastFrameNanos > frameInterval) {
                if (playerCount == 1) {
                    playerCount = 2;
                } else {
                    playerCount = 1;
                }
                lastFrameNanos = System.currentTimeMillis();
            }
            for (; item != null; item = item.next()) {
                if (item.visible) {
                    // A width of 0 means not measured yet. Text that measures 0 is measured again
                    // on every frame.
                    if (item.width == 0) {
                        item.width = font.measureWidth(item.text);
                    }
                    // Spacing 1 left-aligns at left, 2 right-aligns at left + width, and anything
                    // else centres within width. For example, width 100 and item 40 give left +
                    // 30.
                    if (currentMenu.spacing == 1) {
                        font.drawString(graphics, item.text, left, top);
                    } else if (currentMenu.spacing == 2) {
                        font.drawStringRight(graphics, item.text, left + width, top);
                    } else {
                        if (item.width == 0) {
                            item.width = font.measureWidth(item.text);
                        }
                        font.drawString(graphics, item.text, left + (width - item.width) / 2, top);
                    }
                    if (item == currentMenu.getCurrent()) {
                        if (currentMenu.spacing == 1) {
                            font.drawCursor(graphics, left - font.charHeight * playerCount, top);
                            if (playerCount == 1) {
                                font.drawCursor(graphics, left + item.width, top);
                            } else {
                                font.drawCursor(graphics, left + item.width + font.charHeight, top);
                            }
                        } else if (currentMenu.spacing == 2) {
                            font.drawCursor(graphics, left + width - (item.width + font.charHeight * playerCount), top);
                            if (playerCount == 1) {
                                font.drawCursor(graphics, left + width, top);
                            } else {
                                font.drawCursor(graphics, left + width + font.charHeight, top);
                            }
                        } else {
                            font.drawCursor(graphics, left + (width - item.width) / 2 - font.charHeight * playerCount, top);
                            if (playerCount == 1) {
                                font.drawCursor(graphics, left + (width - item.width) / 2 + item.width, top);
                            } else {
                                font.drawCursor(graphics, left + (width - item.width) / 2 + item.width + font.charHeight, top);
                            }
                        }
                    }
                    // Only visible items advance the row, so hidden items leave no gap.
                    top += itemHeight;
                }
            }
        }
    }

    private void drawHighScores() {
        int titleX = (getWidth() - font.measureWidth("WORLD TOP 10 SCORES")) / 2;
        int titleY = 0;
        font.drawString(graphics, "WORLD TOP 10 SCORES", titleX, 3);
        graphics.setColor(115, 113, 115);
        graphics.drawLine(0, 14, getWidth(), 14);
        int rowY = 20;
        byte count = scoreCount;
        // scoreCount must not exceed the 10 slots of playerNames and itemValues. At 13 px per row,
        // the tenth row starts at y 137.
        for (int row = 0; row < count; row++) {
            font.drawStringRight(graphics, new StringBuffer().append(Integer.toString(row + 1)).append(".").toString(), 12, rowY);
            font.drawString(graphics, playerNames[row], 14, rowY);
            int valueX = getWidth() - 5;
            font.drawStringRight(graphics, itemValues[row], valueX, rowY);
            rowY += 13;
        }
        // The footer rule sits 30 px above the bottom. A short screen can overlap it with the last
        // score rows.
        int footerY = getHeight() - 30;
        graphics.setColor(115, 113, 115);
        graphics.drawLine(0, footerY, getWidth(), footerY);
        int hofX = (getWidth() - font.measureWidth("ONLINE HALL OF FAME")) / 2;
        footerY += 5;
        font.drawString(graphics, "ONLINE HALL OF FAME", hofX, footerY);
        int urlX = (getWidth() - font.measureWidth("www.blueheron.example")) / 2;
        footerY += 10;
        font.drawString(graphics, "www.blueheron.example", urlX, footerY);
    }

    private void drawAbout() {
        int titleX = (getWidth() - font.measureWidth("ABOUT")) / 2;
        int titleY = 0;
        font.drawString(graphics, "ABOUT", titleX, 3);
        graphics.setColor(115, 113, 115);
        graphics.drawLine(0, 14, getWidth(), 14);
        int devX = (screenWidth - font.measureWidth("DEVELOPED BY")) / 2;
        int y = screenHeight / 4;
        font.drawString(graphics, "DEVELOPED BY", devX, y);
        int nameX = (screenWidth - font.measureWidth("BLUE HERON STUDIO")) / 2;
        y += 15;
        font.drawString(graphics, "BLUE HERON STUDIO", nameX, y);
        int urlX = (screenWidth - font.measureWidth("www.blueheron.example")) / 2;
        y += 25;
        font.drawString(graphics, "www.blueheron.example", urlX, y);
        int orX = (screenWidth - font.measureWidth("or the WAP site")) / 2;
        y += 15;
        font.drawString(graphics, "or the WAP site", orX, y);
        int wapSiteX = (screenWidth - font.measureWidth("wap.blueheron.example")) / 2;
        y += 15;
        font.drawString(graphics, "wap.blueheron.example", wapSiteX, y);
        int versionX = screenWidth - 5;
        int versionY = screenHeight - 10;
        font.drawStringRight(graphics, "1.0.4", versionX, versionY);
    }

    private void drawNewHighScore() {
        int titleX = (getWidth() - font.measureWidth("NEW HIGHSCORE")) / 2;
        font.drawString(graphics, "NEW HIGHSCORE", titleX, 3);
        graphics.setColor(115, 113, 115);
        graphics.drawLine(0, 14, getWidth(), 14);
        font.drawWrapped(graphics, "You will need to create an account first with a unique user name. There is only one score allowed for each player and this is done to prevent 4-5 people taking up all the Hall of Fame lists.",
                5, 23, getWidth() - 5);
        int buttonX = getWidth() / 2 - 20;
        font.drawString(graphics, "Ok", buttonX, 130);
        font.drawString(graphics, "Cancel", buttonX, 142);
        // The cursor is shown when blinkCounter is even, giving 300 ms on and 300 ms off. When the
        // byte wraps from 127 to -128, parity still alternates, because -128 % 2 is 0.
        if (300L < System.currentTimeMillis() - blinkTime) {
            blinkCounter++;
            blinkTime = System.currentTimeMillis();
        }
        if (blinkCounter % 2 == 0) {
            // Ok is at y 130 and Cancel at 142, so cursorIndex 0 or 1 selects the row 12 px apart.
            font.drawCursor(graphics, buttonX - 10, 130 + 12 * cursorIndex);
        }
    }

    private void drawEnableMusicPrompt() {
        int titleX = (getWidth() - font.measureWidth("Enable music?")) / 2;
        int y = screenHeight / 2 - 20;
        font.drawString(graphics, "Enable music?", titleX, y);
        int buttonX = getWidth() / 2 - 20;
        y += 20;
        font.drawString(graphics, "Yes", buttonX, y);
        font.drawString(graphics, "No", buttonX, y + 12);
        if (300L < System.currentTimeMillis() - blinkTime) {
            blinkCounter++;
            blinkTime = System.currentTimeMillis();
        }
        if (blinkCounter % 2 == 0) {
            font.drawCursor(graphics, buttonX - 10, y + 12 * cursorIndex);
        }
    }

    private static String keyToDigitString(int key) {
        // Keypad codes are the character codes of the keys. Any other code also yields "0".
        switch (key) {
            case 42:
                return "*";
            case 35:
                return "#";
            case 48:
                return "0";
            case 49:
                return "1";
            case 50:
                return "2";
            case 51:
                return "3";
            case 52:
                return "4";
            case 53:
                return "5";
            case 54:
                return "6";
            case 55:
                return "7";
            case 56:
                return "8";
            case 57:
                return "9";
        }
        return "0";
    }

    /**
     * In list mode this calls the menu's selectPrevious, and selectPrevious below calls
     * selectNext. Changing one without the other reverses list movement. Wrap ranges: mode 1 is
     * 0..2, mode 2 is 0..8, mode 5 is 0..3, and modes 7-9 are 0..1. Mode 6 toggles selectedItem.
     */
    public final void selectNext() {
        switch (menuMode) {
            case 0:
                if (currentMenu != null) {
                    currentMenu.selectPrevious();
                }
                break;
            case 1:
                cursorIndex++;
                if (cursorIndex > 2) {
                    cursorIndex = 0;
                }
                break;
            case 2:
                cursorIndex++;
                if (cursorIndex > 8) {
                    cursorIndex = 0;
                }
                break;
            case 5:
                cursorIndex++;
                if (cursorIndex > 3) {
                    cursorIndex = 0;
                }
                break;
            case 6:
                if (selectedItem == 0) {
                    selectedItem = 1;
                } else {
                    selectedItem = 0;
                }
                break;
            case 7:
            case 8:
            case 9:
                cursorIndex++;
                if (cursorIndex > 1) {
                    cursorIndex = 0;
                }
                break;
        }
        // Restarts the marker animation at the near phase after every move.
        playerCount = 1;
        lastFrameNanos = System.currentTimeMillis();
    }

    private void selectPrevious() {
        switch (menuMode) {
            case 0:
                if (currentMenu != null) {
                    currentMenu.selectNext();
                }
                break;
            case 1:
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 2;
                }
                break;
            case 2:
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 8;
                }
                break;
            case 5:
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 3;
                }
                break;
            case 6:
                if (selectedItem == 0) {
                    selectedItem = 1;
                } else {
                    selectedItem = 0;
                }
                break;
            case 7:
            case 8:
            case 9:
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 1;
                }
                break;
        }
        playerCount = 1;
        lastFrameNanos = System.currentTimeMillis();
    }

    private void activateSelection() {
        switch (menuMode) {
            case 0:
                if (currentMenu != null && Menu.currentOf(currentMenu) != null) {
                    commander.handleCommand(Menu.currentOf(currentMenu).kind);
                }
                break;
            case 1:
                if (cursorIndex == 0) {
                    // Option 0 cancels any request in flight before leaving. Options 1 and 2 are
                    // ignored while the service is busy. pendingAction records which request was
                    // started.
                    if (highScoreService.isBusy()) {
                        highScoreService.cancel();
                    }
                    commander.updateMenu();
                } else if (cursorIndex == 1) {
                    if (!highScoreService.isBusy()) {
                        statusText = "Submitting high score...";
                        pendingAction = cursorIndex;
                        highScoreService.request((byte) 0, commander.kills);
                    }
                } else if (cursorIndex == 2 && !highScoreService.isBusy()) {
                    statusText = "Downloading high scores...";
                    pendingAction = cursorIndex;
                    highScoreService.request((byte) 1, 0);
                }
                break;
            case 2:
                if (cursorIndex == 0) {
                    commander.soundOn = !commander.soundOn;
                } else if (cursorIndex == 1) {
                    commander.toggleMusic();
                } else {
                    // Every option from 2 upward sets actionPending. Only 7 and 8 also count
                    // presses.
                    actionPending = true;
                    if (cursorIndex == 7) {
                        countA++;
                    } else if (cursorIndex == 8) {
                        countB++;
                    }
                }
                break;
            case 5:
                break;
            case 6:
                if (selectedItem == 0) {
                    selectedItem = 1;
                } else {
                    selectedItem = 0;
                }
                break;
            case 7:
                if (cursorIndex == 0) {
                    statusText = "Submitting high score...";
                    // enterMode resets pendingAction to 127, so pendingAction must be set after
                    // this call, not before. statusText survives because enterMode does not touch
                    // it.
                    enterMode((byte) 1);
                    if (!highScoreService.isBusy()) {
                        pendingAction = 1;
                        highScoreService.request((byte) 0, commander.kills);
                    }
                } else {
                    commander.updateMenu();
                }
                break;
            case 8:
                if (cursorIndex == 0) {
                    statusText = "You need a free online account to submit the high score";
                    // Mode 5 empties both input buffers on entry.
                    enterMode((byte) 5);
                } else {
                    commander.updateMenu();
                }
                break;
            case 9:
                if (cursorIndex == 0) {
                    // musicOn must be set before playMusic reads the choice.
                    commander.musicOn = true;
                } else {
                    commander.musicOn = false;
                }
                commander.playMusic();
                commander.updateMenu();
                break;
        }
    }

    // Multi-tap text entry: maps a keypad key and its tap count to a character.
    private char mapKeyToChar(int key) {
        int ch = 32;
        switch (key) {
            case 48:
                // Key 0 gives the digit on the first tap and a space on any other tap. Key *
                // always gives an underscore, and key 1 always gives its digit.
                if (fontSize == 1) {
                    ch = 48;
                } else {
                    ch = 32;
                }
                break;
            case 42:
                ch = 95;
                break;
            case 49:
                ch = 49;
                break;
            case 50:
                if (fontSize == 1) {
                    ch = 65;
                } else if (fontSize == 2) {
                    ch = 66;
                } else if (fontSize == 3) {
                    ch = 67;
                } else if (fontSize == 4) {
                    ch = 50;
                }
                break;
            case 51:
                if (fontSize == 1) {
                    ch = 68;
                } else if (fontSize == 2) {
                    ch = 69;
                } else if (fontSize == 3) {
                    ch = 70;
                } else if (fontSize == 4) {
                    ch = 51;
                }
                break;
            case 52:
                if (fontSize == 1) {
                    ch = 71;
                } else if (fontSize == 2) {
                    ch = 72;
                } else if (fontSize == 3) {
                    ch = 73;
                } else if (fontSize == 4) {
                    ch = 52;
                }
                break;
            case 53:
                if (fontSize == 1) {
                    ch = 74;
                } else if (fontSize == 2) {
                    ch = 75;
                } else if (fontSize == 3) {
                    ch = 76;
                } else if (fontSize == 4) {
                    ch = 53;
                }
                break;
            case 54:
                if (fontSize == 1) {
                    ch = 77;
                } else if (fontSize == 2) {
                    ch = 78;
                } else if (fontSize == 3) {
                    ch = 79;
                } else if (fontSize == 4) {
                    ch = 54;
                }
                break;
            case 55:
                if (fontSize == 1) {
                    ch = 80;
                } else if (fontSize == 2) {
                    ch = 81;
                } else if (fontSize == 3) {
                    ch = 82;
                } else if (fontSize == 4) {
                    ch = 83;
                } else if (fontSize == 5) {
                    ch = 55;
                }
                break;
            case 56:
                if (fontSize == 1) {
                    ch = 84;
                } else if (fontSize == 2) {
                    ch = 85;
                } else if (fontSize == 3) {
                    ch = 86;
                } else if (fontSize == 4) {
                    ch = 56;
                }
                break;
            case 57:
                if (fontSize == 1) {
                    ch = 87;
                } else if (fontSize == 2) {
                    ch = 88;
                } else if (fontSize == 3) {
                    ch = 89;
                } else if (fontSize == 4) {
                    ch = 90;
                } else if (fontSize == 5) {
                    ch = 57;
                }
                break;
        }
        return (char) ch;
    }

    public final void enterMode(byte mode) {
        gameState = 2;
        menuMode = mode;
        cursorIndex = 0;
        // 127 matches no cursor index, so it reads as no request started in this mode.
        pendingAction = 127;
        blinkCounter = 0;
        blinkTime = System.currentTimeMillis();
        actionPending = false;
        countA = 0;
        countB = 0;
        selectedItem = 0;
        if (menuMode == 5) {
            if (inputBuffer.length() > 0) {
                inputBuffer.delete(0, inputBuffer.length());
            }
            if (altInputBuffer.length() > 0) {
                altInputBuffer.delete(0, altInputBuffer.length());
            }
        }
    }

    public final void beginPlay() {
        gameState = 1;
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * The argument is not read. currentLevel -1 keeps the reset selection; any other value steps
     * that many times from the first item. menuMode returns to 0 even when no menu is found.
     */
    public final void restoreMenu(byte unused) {
        currentMenu = findActiveItem((byte) 0);
        if (currentMenu != null) {
            if (currentLevel == -1) {
                currentMenu.resetSelection();
            } else {
                Menu current = currentMenu;
                int count = currentLevel;
                Menu menu = current;
                current.resetSelection();
                for (int step = 0; step < count; step++) {
                    menu.selectPrevious();
                }
            }
        }
        menuMode = 0;
    }

    public final void pushMenu(byte unused) {
        // The new menu links the previous head as its parent, so menus form a stack searched
        // newest first.
        Menu menu = new Menu(this, (byte) 0);
        if (menuHead != null) {
            menu.setParent(menuHead);
        }
        menuHead = menu;
    }

    public final void resetSelectedStyle() {
        Menu menu;
        if ((menu = findActiveItem((byte) 0)) != null) {
            menu.spacing = 0;
        }
    }

    public final void setItemPosition(int posX, int posY) {
        Menu menu;
        if ((menu = findActiveItem((byte) 0)) != null) {
            menu.cursor = posX;
            menu.count = posY;
        }
    }

    public final void setItemWidth(int width) {
        Menu menu;
        if ((menu = findActiveItem((byte) 0)) != null) {
            menu.scroll = width;
        }
    }

    private Menu findActiveItem(byte unused) {
        // Returns the newest menu of kind 0, or null when none has been pushed.
        for (Menu cur = menuHead; cur != null; cur = cur.getParent()) {
            if (cur.kind == 0) {
                return cur;
            }
        }
        return null;
    }

    public final void setActiveItemText(byte kind, String text) {
        // Throws NullPointerException when no kind-0 menu is on the stack.
        findActiveItem((byte) 0).addItem(kind, text);
    }

    public final void setItemFlag(boolean flag) {
        findActiveItem((byte) 0).findItemByKind((byte) 1).visible = flag;
    }

}
