import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's Headless host and drives its MainCanvas the way a player
 * does: keys through keyPressed, taps through pointerPressed, the tick thread doing the rest.
 */
class Game {

    interface Check {
        boolean holds() throws Exception;
    }

    static MainCanvas canvas;

    /** A fresh canvas on the music prompt, with an empty record store. */
    static MainCanvas start() throws Exception {
        return start(false);
    }

    /** A new canvas, as when the phone starts the MIDlet again; it reads the save if kept. */
    static MainCanvas start(boolean keepSave) throws Exception {
        MainCanvas previous = canvas;
        if (gameStart.instance == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "gameStart"});
        } else {
            stopTicks();
            try {
                if (!keepSave) {
                    RecordStore.deleteRecordStore("TrowGame");
                }
            } catch (Exception e) {
            }
            // The statics outlive a canvas; a phone starts each run with their initial values.
            MainCanvas.coins = 200;
            MainCanvas.currentLevel = 1;
            MainCanvas.gameType = 0;
            MainCanvas.gameMode = 0;
            MainCanvas.totalMoves = 0;
            MainCanvas.bombPairs = 0;
            MainCanvas.animActive = false;
            MainCanvas.noMoreMovesFlag = false;
            gameStart.instance.startApp();
        }
        until("the new canvas", () -> {
            canvas = (MainCanvas) Display.getDisplay(gameStart.instance).getCurrent();
            return canvas != null && canvas != previous;
        });
        return canvas;
    }

    /** A fresh game on the title screen, music off. */
    static MainCanvas title() throws Exception {
        start();
        key(MainCanvas.KEY_SOFT_RIGHT);
        return canvas;
    }

    /**
     * Title entry 0 opens the activation form, and the test answers paid, playing the billing
     * service: the listener hears true, and the display goes back to the game.
     */
    static void activate() throws Exception {
        key(MainCanvas.KEY_FIRE);
        Display display = Display.getDisplay(gameStart.instance);
        until("the activation form", () -> display.getCurrent() == canvas.payForm);
        new CanvasToggler(canvas).setActive(true);
        display.setCurrent(canvas);
    }

    /** Walks the title to entry n and fires it. */
    static void choose(int n) throws Exception {
        while (canvas.menuIndex != n) {
            key(MainCanvas.KEY_RIGHT);
        }
        key(MainCanvas.KEY_FIRE);
    }

    /** Waits through the loading screen and the round start until the board is live. */
    static void live() throws Exception {
        awaitState(MainCanvas.STATE_TIP);
        key(MainCanvas.KEY_FIRE);
        until("a live board", () -> canvas.tipPhase == 3 && state() == MainCanvas.STATE_GAME);
    }

    /** Ends the tick threads of earlier canvases, as a phone ends them with the MIDlet. */
    static void stopTicks() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals("MainCanvas")
                        && frame.getMethodName().equals("run")) {
                    thread.interrupt();
                }
            }
        }
    }

    /** Record 1 of the game's record store, as saveRecords wrote it. */
    static DataInputStream saved() throws Exception {
        return new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("TrowGame", false).getRecord(1)));
    }

    static int state() throws Exception {
        return field(MainCanvas.class, "state").getInt(canvas);
    }

    static void setState(int state) throws Exception {
        field(MainCanvas.class, "state").setInt(canvas, state);
    }

    static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The story at a level, reached by Continue after the activation, with the board live. */
    static MainCanvas level(int level) throws Exception {
        title();
        activate();
        canvas.unlockedLevels = level;
        choose(3);
        live();
        return canvas;
    }

    /** With the tick thread stopped, one tick as run() does it, shown on an off-screen Image. */
    static void tick(int key) throws Exception {
        if (key != 0) {
            canvas.keyPressed(key);
        }
        canvas.updateState();
        canvas.handleKey(canvas.pendingKey);
        canvas.pendingKey = 0;
        paint();
    }

    static void until(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Presses a key once input is open and waits for the tick that handles it. */
    static void key(int code) throws Exception {
        until("input", () -> canvas.inputEnabled);
        canvas.keyPressed(code);
        until("tick", () -> canvas.pendingKey == 0);
        Thread.sleep(120);
    }

    static void tap(int x, int y) throws Exception {
        canvas.pointerPressed(x, y);
        until("tick", () -> canvas.pendingKey == 0);
        Thread.sleep(120);
    }

    static void awaitState(int state) throws Exception {
        until("state " + state, () -> state() == state);
    }

    /** Taps the centre of a board cell. */
    static void tapCell(int row, int col) throws Exception {
        tap(MainCanvas.boardOffsetX + col * 25 + 12, MainCanvas.boardOffsetY + row * 25 + 12);
    }

    /** The board's cells, live: '.' empty, '#' blocked, a digit a tile. */
    static int[][] grid(Board board) throws Exception {
        return (int[][]) field(Board.class, "grid").get(board);
    }

    static void lay(Board board, String... rows) throws Exception {
        int[][] grid = grid(board);
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                boolean laid = row < rows.length && col < rows[row].length();
                char c = laid ? rows[row].charAt(col) : '.';
                grid[row][col] = c == '.' ? 0 : c == '#' ? -1 : c - '0';
            }
        }
    }

    static String show(Board board) throws Exception {
        StringBuffer text = new StringBuffer();
        for (int[] row : grid(board)) {
            for (int cell : row) {
                text.append(cell == 0 ? '.' : cell == -1 ? '#' : (char) ('0' + cell));
            }
            text.append('/');
        }
        return text.toString();
    }

    /** How often each value 1..8 stands on the board; [0] counts blocked cells. */
    static int[] counts(Board board) throws Exception {
        int[] counts = new int[9];
        for (int[] row : grid(board)) {
            for (int cell : row) {
                if (cell != 0) {
                    counts[cell == -1 ? 0 : cell]++;
                }
            }
        }
        return counts;
    }

    /** A story board as MainCanvas builds it for that level. */
    static Board board(int level) {
        MainCanvas.randomType = level;
        return new Board(0);
    }

    /** Picks two cells and tries them, as two fire presses do. */
    static boolean pair(Board board, int row1, int col1, int row2, int col2) {
        board.setCursor(col1, row1);
        board.selectCell();
        board.setCursor(col2, row2);
        board.selectCell();
        return board.tryMatch(0);
    }

    static void paint() {
        canvas.paint(Image.createImage(240, 320).getGraphics());
    }
}
