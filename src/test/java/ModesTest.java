/*
 * Opens the title entries that need progress, endless clear, endless collecting and Continue,
 * after the activation. opensAfter first sees the entry's notice while progress sits at its lock
 * level, backs out, then raises progress by one and fires the entry again until the board goes
 * live. winIntoTheNextBoard then wins with a pair laid at the top left and waits for a freshly
 * dealt, full board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class ModesTest {

    /**
     * After the activation, the title entry shows its notice while progress is at lockedAt, and
     * one level later it opens: the board goes live.
     */
    static MainCanvas opensAfter(int entry, int lockedAt, int confirmMode) throws Exception {
        MainCanvas canvas = Game.title();
        Game.activate();
        canvas.unlockedLevels = lockedAt;
        Game.choose(entry);
        assertEquals(MainCanvas.STATE_CONFIRM, Game.state());
        assertEquals(confirmMode, canvas.confirmMode);
        Game.key(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_TITLE, Game.state());
        // One more unlocked level is what opens the entry; the same fire press that showed the
        // notice now starts the mode.
        canvas.unlockedLevels = lockedAt + 1;
        Game.key(MainCanvas.KEY_FIRE);
        Game.live();
        return canvas;
    }

    /** Matches the pair laid at (0, 0) and (0, 1), which wins, and waits for the next board. */
    static void winIntoTheNextBoard(MainCanvas canvas) throws Exception {
        Board first = canvas.board;
        Game.tapCell(0, 0);
        Game.tapCell(0, 1);
        Game.until("the next board", () -> canvas.board != first);
        Game.awaitState(MainCanvas.STATE_TIP);
        assertFalse(Game.show(canvas.board).contains("."));
    }

    @Test
    public void endlessClearOpensAfterLevelTwoAndAWinDealsTheNextBoard() throws Exception {
        MainCanvas canvas = opensAfter(1, 2, 1);
        assertEquals(8, MainCanvas.boardCols);
        assertEquals(8, MainCanvas.boardRows);
        // Every other cell is left empty, so matching this one pair clears the board and wins.
        Game.lay(canvas.board, "11");
        winIntoTheNextBoard(canvas);
    }

    @Test
    public void endlessCollectingRefillsAndIsWonByFifteenOfEachKind() throws Exception {
        MainCanvas canvas = opensAfter(2, 4, 1);
        Board board = canvas.board;
        // tileKinds is filled in after the board goes live, so the test waits before using it.
        Game.until("the three kinds", () -> board.tileKinds != null);
        char[] row = new char[8];
        // Game.lay turns a digit into its value, so '1' plus the kind index lays tiles of value
        // kind plus 1.
        Arrays.fill(row, (char) ('1' + board.tileKinds[0]));
        String full = new String(row);
        Game.lay(board, full, full, full, full, full, full, full, full);
        // Moves are set just under the five at which refillEmptyCells fills the board, so the
        // cells freed by this match come back filled.
        MainCanvas.totalMoves = 4;
        Game.tapCell(0, 0);
        Game.tapCell(0, 1);
        assertEquals(1, board.tileCounts[0]);
        assertFalse("refilled", Game.show(board).contains("."));
        // The third kind is one short of 15, so matching a pair of it reaches 15 of each kind and
        // wins.
        board.tileCounts = new int[] {15, 15, 14};
        Game.lay(board, "" + (1 + board.tileKinds[2]) + (1 + board.tileKinds[2]));
        winIntoTheNextBoard(canvas);
    }

    @Test
    public void continueNeedsASaveAndResumesTheHighestUnlockedLevel() throws Exception {
        // Continue is locked at one level with notice mode 2 and, once two are unlocked, resumes
        // level 2: 6 columns, 8 rows and 4 blocked cells.
        MainCanvas canvas = opensAfter(3, 1, 2);
        assertEquals(2, MainCanvas.currentLevel);
        assertEquals(2, MainCanvas.gameType);
        assertEquals(6, MainCanvas.boardCols);
        assertEquals(8, MainCanvas.boardRows);
        assertEquals(4, Game.counts(canvas.board)[0]);
    }
}
