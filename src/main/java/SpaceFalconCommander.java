/*
 * Runs the game as a MIDlet. The first startApp builds the bitmap font and the GameScreen with its
 * seven-item main menu, and later calls restart music and refresh the menu. Settings, lifetime
 * stats and a saved-game snapshot live in public fields and are kept in the record stores
 * Settings, Stats and SaveGame, each holding one record with id 1 built by a DataOutputStream.
 * Each load method must read its fields in the exact order and types that its save method writes.
 * handleCommand maps main-menu choices to screen modes, a new or continued game, or the exit path,
 * which saves all three stores first. Music comes from one looping MIDI Player created on demand.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SpaceFalconCommander extends MIDlet {

    /**
     * Set to the newest instance in initDefaults, so getInstance returns the MIDlet most recently
     * constructed or reset.
     */
    private static SpaceFalconCommander instance;
    private GameScreen gameScreen;
    private BitmapFont fontSheet;
    /**
     * Guards the one-time screen setup in startApp; destroyApp and initDefaults clear it, so the
     * next startApp builds everything again.
     */
    private boolean started;
    private Player player;
    /**
     * True once playMusic has created a Player; stopMusic clears it only while musicOn is set.
     */
    private boolean musicLoaded;
    public boolean musicOn;
    public boolean autoFire;
    public int bestScore;
    public int bestStagesPlayed;
    public int gamesPlayed;
    public long playTime;
    /**
     * Key codes for each action, saved to and loaded from Settings in this declaration order.
     */
    public int keyLeft;
    public int keyRight;
    public int keyUp;
    public int keyDown;
    public int keyFire;
    public int keyAlternate1;
    public int keySpecial1;
    public int keyAlternate2;
    public int keySpecial2;
    private String playerName;
    private String playerTag;
    /**
     * Read by canContinue to decide whether Continue is offered. saveGame and loadGame store it
     * first, followed by the saved fields below in declaration order.
     */
    public boolean hasSavedGame;
    public int savedTime;
    public int savedScreen;
    public int savedLives;
    public int savedScore;
    public int savedHitCount;
    public boolean savedHasShield;
    public long savedShieldStartTime;
    public long savedShieldLength;
    public byte savedSpeedLevel;
    public byte savedGunCount;
    public byte savedSecondaryWeapon;
    public byte savedAlternateWeapon;
    public byte savedAlternateCharges;
    public byte savedBlastMode;
    public int savedStage;
    public int savedLivesGained;
    public int savedLivesLost;
    public int savedEnemiesSpawned;
    public int savedEnemiesKilled;
    public int savedPerfectCount;
    public int savedSpecialAchievements;
    public byte savedPerfectChain;
    public int savedStagesPlayed;

    public SpaceFalconCommander() {
        initDefaults();
    }

    /**
     * Resets preferences, keys and the started flag without touching the record stores, so any
     * values loaded earlier are overwritten. WRAPPER.restartGame calls it before starting again.
     */
    public final void initDefaults() {
        musicLoaded = false;
        playerName = "";
        playerTag = "";
        instance = this;
        hasSavedGame = false;
        musicOn = true;
        autoFire = true;
        // The defaults put the controls on the numeric keypad.
        keyLeft = Canvas.KEY_NUM4;
        keyRight = Canvas.KEY_NUM6;
        keyUp = Canvas.KEY_NUM2;
        keyDown = Canvas.KEY_NUM8;
        keyFire = Canvas.KEY_NUM5;
        keyAlternate1 = Canvas.KEY_NUM1;
        keySpecial1 = Canvas.KEY_NUM7;
        keyAlternate2 = Canvas.KEY_NUM3;
        keySpecial2 = Canvas.KEY_NUM9;
        started = false;
    }

    public static SpaceFalconCommander getInstance() {
        return instance;
    }

    public final BitmapFont getFont() {
        return fontSheet;
    }

    /**
     * Synchronized on this MIDlet, like showMainMenu, so setup and showing the menu do not
     * interleave.
     */
    protected synchronized void startApp() {
        if (!started) {
            fontSheet = new BitmapFont("/font.png", 9);
            gameScreen = new GameScreen();
            gameScreen.setFullScreenMode(true);
            gameScreen.pushMenu((byte) 0);
            gameScreen.centreMenuItems();
            gameScreen.setMenuPosition(MathUtil.divide(5, 100), MathUtil.divide(40, 100));
            gameScreen.setMenuWidth(MathUtil.divide(9, 10));
            gameScreen.addMenuItem((byte) 0, "New Game");
            gameScreen.addMenuItem((byte) 1, "Continue");
            gameScreen.addMenuItem((byte) 2, "High Score");
            gameScreen.addMenuItem((byte) 3, "Options");
            gameScreen.addMenuItem((byte) 4, "Help");
            gameScreen.addMenuItem((byte) 5, "About");
            gameScreen.addMenuItem((byte) 6, "Exit");
            gameScreen.restoreMenu((byte) 0);
            gameScreen.selectNext();
            // A fresh launch offers no Continue; updateMenu turns it on later when canContinue
            // holds.
            gameScreen.setContinueEnabled(false);
            // Set before showMainMenu, so any later startApp takes the resume branch.
            started = true;
            showMainMenu();
        } else {
            // pauseApp released the Player, so a resume builds and starts it again when musicOn is
            // set.
            playMusic();
            updateMenu();
            // MicroEmulator answers setCurrent with the screen already shown by calling its
            // showNotify and then its hideNotify, which ends the frame loop, so a resume sets the
            // screen only when another one is shown.
            if (Display.getDisplay(this).getCurrent() != gameScreen) {
                Display.getDisplay(this).setCurrent(gameScreen);
            }
        }
    }

    /**
     * Releases the Player while paused; the resume branch of startApp plays it again.
     */
    protected void pauseApp() {
        stopMusic();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // gameScreen exists only after the first startApp, so the thread is stopped only in that
        // case.
        if (started) {
            gameScreen.stopThread();
        }
        started = false;
    }

    /**
     * True while a game is running or a saved game exists; false only when both are absent.
     */
    private boolean canContinue() {
        if (!gameScreen.isRunning() && !hasSavedGame) {
            return false;
        }
        return true;
    }

    /**
     * Loads settings, then stats, then the saved game. Each store fails on its own and keeps the
     * current values when its store or record is missing. Fields assigned before a short record
     * ran out keep their new values.
     */
    public final void loadAllData() {
        loadSettings();
        loadStats();
        loadGame();
    }

    private synchronized void showMainMenu() {
        gameScreen.beginPlay();
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    /**
     * Continue is enabled only when canContinue holds, and menuSelection is set to 1 or -1 to
     * match.
     */
    public final void updateMenu() {
        if (canContinue()) {
            gameScreen.menuSelection = 1;
        } else {
            gameScreen.menuSelection = -1;
        }
        gameScreen.enterMode((byte) 0);
        gameScreen.setContinueEnabled(canContinue());
        gameScreen.restoreMenu((byte) 0);
    }

    public final void refreshScreen() {
        gameScreen.enterMode((byte) 7);
    }

    /**
     * Command values match the kinds given to the main-menu items in startApp: 0 New Game, 1
     * Continue, 2 High Score, 3 Options, 4 Help, 5 About, 6 Exit.
     */
    public final void handleCommand(byte command) {
        if (command == 6) {
            // Saves the three stores only once startApp has done its setup.
            if (started) {
                stopMusic();
                saveSettings();
                saveStats();
                saveGame();
            }
            try {
                destroyApp(true);
                // checkLicense destroys a plain SpaceFalconCommander directly and hands a WRAPPER
                // to its LicenseChecker exit screen.
                WRAPPER.checkLicense(this);
                return;
            } catch (MIDletStateChangeException ignored) {
                System.out.println(ignored + " caught.");
                return;
            }
        }

        if (command == 0) {
            if (musicOn) {
                stopMusic();
            }
            gameScreen.reset();
        } else if (command == 1) {
            if (musicOn) {
                stopMusic();
            }
            // A running game is resumed as it stands; otherwise restoreState is asked to rebuild
            // one first.
            if (!gameScreen.isRunning()) {
                gameScreen.restoreState();
            }
            gameScreen.gameState = 3;
        } else if (command == 2) {
            gameScreen.statusText = "You can submit your high scores or get the World TOP 10 scores";
            gameScreen.enterMode((byte) 1);
        } else if (command == 3) {
            gameScreen.enterMode((byte) 2);
        } else if (command == 4) {
            gameScreen.enterMode((byte) 3);
        } else if (command == 5) {
            gameScreen.enterMode((byte) 4);
        }
    }

    /**
     * Deletes and recreates the store so it is new when written. Record 1 does not exist yet, so
     * setRecord raises InvalidRecordIDException and addRecord creates the record, which gets id 1
     * as the first record of a new store.
     */
    private boolean saveSettings() {
        RecordStore store = null;
        try {
            try {
                RecordStore.deleteRecordStore("Settings");
            } catch (RecordStoreNotFoundException ignored) {
            }
            store = RecordStore.openRecordStore("Settings", true);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // The layout is two one-byte booleans, nine 4-byte ints, then two UTF strings, each
            // with a 2-byte length prefix. With an empty name and tag this is 2 + 36 + 4 = 42
            // bytes.
            out.writeBoolean(musicOn);
            out.writeBoolean(autoFire);
            out.writeInt(keyLeft);
            out.writeInt(keyRight);
            out.writeInt(keyUp);
            out.writeInt(keyDown);
            out.writeInt(keyFire);
            out.writeInt(keyAlternate1);
            out.writeInt(keySpecial1);
            out.writeInt(keyAlternate2);
            out.writeInt(keySpecial2);
            out.writeUTF(playerName);
            out.writeUTF(playerTag);
            out.flush();
            byte[] data = buffer.toByteArray();
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException ignored) {
                store.addRecord(data, 0, data.length);
            }
            out.close();
            buffer.close();
            return true;
        } catch (IOException ignored) {
            System.out.println("IOException: " + ignored);
            return false;
        } catch (RecordStoreException ignored) {
            System.out.println("RSException: " + ignored);
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ignored) {
            } catch (RecordStoreException ignored) {
            }
        }
    }

    /**
     * Opening with create set turns a missing store into an empty one. getRecord(1) then raises
     * InvalidRecordIDException, a RecordStoreException, and the method returns false with the
     * fields unchanged.
     */
    private boolean loadSettings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Settings", true);
            ByteArrayInputStream buffer = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in = new DataInputStream(buffer);
            // Reads must follow the order and types of saveSettings exactly; any mismatch shifts
            // every later field.
            musicOn = in.readBoolean();
            autoFire = in.readBoolean();
            keyLeft = in.readInt();
            keyRight = in.readInt();
            keyUp = in.readInt();
            keyDown = in.readInt();
            keyFire = in.readInt();
            keyAlternate1 = in.readInt();
            keySpecial1 = in.readInt();
            keyAlternate2 = in.readInt();
            keySpecial2 = in.readInt();
            playerName = in.readUTF();
            playerTag = in.readUTF();
            in.close();
            buffer.close();
            // The store is closed here and again in finally; the second close raises
            // RecordStoreNotOpenException, which finally ignores.
            store.closeRecordStore();
            return true;
        } catch (IOException ignored) {
            System.out.println("IOException: " + ignored);
            return false;
        } catch (RecordStoreException ignored) {
            System.out.println("RSException: " + ignored);
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ignored) {
            } catch (RecordStoreException ignored) {
            }
        }
    }

    /**
     * Uses the same delete, recreate and write pattern as saveSettings. The record is three 4-byte
     * ints and one 8-byte long, 20 bytes in all.
     */
    private boolean saveStats() {
        RecordStore store = null;
        try {
            try {
                RecordStore.deleteRecordStore("Stats");
            } catch (RecordStoreNotFoundException ignored) {
            }
            store = RecordStore.openRecordStore("Stats", true);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeInt(bestScore);
            out.writeInt(bestStagesPlayed);
            out.writeInt(gamesPlayed);
            out.writeLong(playTime);
            out.flush();
            byte[] data = buffer.toByteArray();
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException ignored) {
                store.addRecord(data, 0, data.length);
            }
            out.close();
            buffer.close();
            return true;
        } catch (IOException ignored) {
            System.out.println("IOException: " + ignored);
            return false;
        } catch (RecordStoreException ignored) {
            System.out.println("RSException: " + ignored);
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ignored) {
            } catch (RecordStoreException ignored) {
            }
        }
    }

    /**
     * Reads the four values in the order saveStats writes them; a missing store or record returns
     * false and keeps the current values.
     */
    private boolean loadStats() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Stats", true);
            ByteArrayInputStream buffer = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in = new DataInputStream(buffer);
            bestScore = in.readInt();
            bestStagesPlayed = in.readInt();
            gamesPlayed = in.readInt();
            playTime = in.readLong();
            in.close();
            buffer.close();
            store.closeRecordStore();
            return true;
        } catch (IOException ignored) {
            System.out.println("IOException: " + ignored);
            return false;
        } catch (RecordStoreException ignored) {
            System.out.println("RSException: " + ignored);
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ignored) {
            } catch (RecordStoreException ignored) {
            }
        }
    }

    /**
     * Writes the saved-game snapshot in field declaration order. The record is 77 bytes: two
     * booleans, thirteen ints, two longs and seven bytes.
     */
    private boolean saveGame() {
        RecordStore store = null;
        try {
            try {
                RecordStore.deleteRecordStore("SaveGame");
            } catch (RecordStoreNotFoundException ignored) {
            }
            store = RecordStore.openRecordStore("SaveGame", true);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // hasSavedGame is written even when false, so a later load still reads a full record.
            out.writeBoolean(hasSavedGame);
            out.writeInt(savedTime);
            out.writeInt(savedScreen);
            out.writeInt(savedLives);
            out.writeInt(savedScore);
            out.writeInt(savedHitCount);
            out.writeBoolean(savedHasShield);
            out.writeLong(savedShieldStartTime);
            out.writeLong(savedShieldLength);
            out.writeByte(savedSpeedLevel);
            out.writeByte(savedGunCount);
            out.writeByte(savedSecondaryWeapon);
            out.writeByte(savedAlternateWeapon);
            out.writeByte(savedAlternateCharges);
            out.writeByte(savedBlastMode);
            out.writeInt(savedStage);
            out.writeInt(savedLivesGained);
            out.writeInt(savedLivesLost);
            out.writeInt(savedEnemiesSpawned);
            out.writeInt(savedEnemiesKilled);
            out.writeInt(savedPerfectCount);
            out.writeInt(savedSpecialAchievements);
            out.writeByte(savedPerfectChain);
            out.writeInt(savedStagesPlayed);
            out.flush();
            byte[] data = buffer.toByteArray();
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException ignored) {
                store.addRecord(data, 0, data.length);
            }
            out.close();
            buffer.close();
            return true;
        } catch (IOException ignored) {
            System.out.println("IOException: " + ignored);
            return false;
        } catch (RecordStoreException ignored) {
            System.out.println("RSException: " + ignored);
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ignored) {
            } catch (RecordStoreException ignored) {
            }
        }
    }

    /**
     * Mirrors saveGame field for field. Reading stops at the first short record, leaving earlier
     * fields updated and later ones as they were.
     */
    private boolean loadGame() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("SaveGame", true);
            ByteArrayInputStream buffer = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in = new DataInputStream(buffer);
            hasSavedGame = in.readBoolean();
            savedTime = in.readInt();
            savedScreen = in.readInt();
            savedLives = in.readInt();
            savedScore = in.readInt();
            savedHitCount = in.readInt();
            savedHasShield = in.readBoolean();
            savedShieldStartTime = in.readLong();
            savedShieldLength = in.readLong();
            savedSpeedLevel = in.readByte();
            savedGunCount = in.readByte();
            savedSecondaryWeapon = in.readByte();
            savedAlternateWeapon = in.readByte();
            savedAlternateCharges = in.readByte();
            savedBlastMode = in.readByte();
            savedStage = in.readInt();
            savedLivesGained = in.readInt();
            savedLivesLost = in.readInt();
            savedEnemiesSpawned = in.readInt();
            savedEnemiesKilled = in.readInt();
            savedPerfectCount = in.readInt();
            savedSpecialAchievements = in.readInt();
            savedPerfectChain = in.readByte();
            savedStagesPlayed = in.readInt();
            in.close();
            buffer.close();
            store.closeRecordStore();
            return true;
        } catch (IOException ignored) {
            System.out.println("IOException: " + ignored);
            return false;
        } catch (RecordStoreException ignored) {
            System.out.println("RSException: " + ignored);
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ignored) {
            } catch (RecordStoreException ignored) {
            }
        }
    }

    /**
     * Does nothing unless a Player is loaded and musicOn is set. Each Player call has its own try,
     * so a failure in stop still lets deallocate and close run.
     */
    private void stopMusic() {
        if (!musicLoaded) {
            return;
        }
        if (musicOn) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }
            try {
                player.deallocate();
            } catch (Exception ignored) {
            }
            try {
                player.close();
            } catch (Exception ignored) {
            }
            // Clearing both lets the next playMusic build a fresh Player.
            player = null;
            musicLoaded = false;
        }
    }

    /**
     * Builds the Player from the /m.mid resource only when none is loaded. On every call it then
     * sets endless looping and rewinds to the start before starting, so a resume plays from the
     * beginning. Each step has its own try, so one failing step does not skip the rest, and
     * musicLoaded is set even if a step failed.
     */
    public final void playMusic() {
        if (!musicOn) {
            return;
        }
        if (!musicLoaded) {
            try {
                player = Manager.createPlayer(getClass().getResourceAsStream("/m.mid"), "audio/midi");
            } catch (Exception ignored) {
            }
            try {
                player.realize();
            } catch (Exception ignored) {
            }
            try {
                player.prefetch();
            } catch (Exception ignored) {
            }
            musicLoaded = true;
        }
        try {
            // A loop count of -1 repeats until the Player is stopped.
            player.setLoopCount(-1);
        } catch (Exception ignored) {
        }
        try {
            player.setMediaTime(0L);
        } catch (Exception ignored) {
        }
        try {
            player.start();
        } catch (Exception ignored) {
        }
    }

    public final void toggleMusic() {
        // stopMusic acts only while musicOn is set, so it must run before the flag is cleared.
        // Turning music on sets the flag first, because playMusic returns early otherwise.
        if (musicOn) {
            stopMusic();
            musicOn = false;
            return;
        }
        musicOn = true;
        playMusic();
    }
}
