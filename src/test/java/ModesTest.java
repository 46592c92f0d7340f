import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class ModesTest {

    /** The title after the activation, with the given progress. */
    static MainCanvas title(int unlockedLevels) throws Exception {
        MainCanvas canvas = Game.title();
        Game.activate();
        canvas.unlockedLevels = unlockedLevels;
        return canvas;
    }

    static void noticeThenBack(MainCanvas canvas, int entry, int confirmMode) throws Exception {
        Game.choose(entry);
        assertEquals(MainCanvas.STATE_CONFIRM, Game.state());
        assertEquals(confirmMode, canvas.confirmMode);
        Game.key(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_SPLASH, Game.state());
    }

    @Test
    public void endlessClearOpensAfterLevelTwoAndAWinDealsTheNextBoard() throws Exception {
        MainCanvas canvas = title(2);
        noticeThenBack(canvas, 1, 1);
        canvas.unlockedLevels = 3;
        Game.key(MainCanvas.KEY_FIRE);
        Game.live();
        assertEquals(8, MainCanvas.boardCols);
        assertEquals(8, MainCanvas.boardRows);
        Board first = canvas.board;
        Game.lay(first, "1.1");
        Game.tapCell(0, 0);
        Game.tapCell(0, 2);
        Game.until("the next board", () -> canvas.board != first);
        Game.awaitState(MainCanvas.STATE_TIP);
        assertFalse(Game.show(canvas.board).contains("."));
    }

    @Test
    public void endlessCollectingRefillsAndIsWonByFifteenOfEachKind() throws Exception {
        MainCanvas canvas = title(4);
        noticeThenBack(canvas, 2, 1);
        canvas.unlockedLevels = 5;
        Game.key(MainCanvas.KEY_FIRE);
        Game.live();
        Board first = canvas.board;
        Game.until("the three kinds", () -> first.tileKinds != null);
        char[] row = new char[8];
        Arrays.fill(row, (char) ('1' + first.tileKinds[0]));
        String full = new String(row);
        Game.lay(first, full, full, full, full, full, full, full, full);
        MainCanvas.totalMoves = 4;
        Game.tapCell(0, 0);
        Game.tapCell(0, 1);
        assertEquals(1, first.tileCounts[0]);
        assertFalse("refilled", Game.show(first).contains("."));
        first.tileCounts[0] = 15;
        first.tileCounts[1] = 15;
        first.tileCounts[2] = 14;
        Game.lay(first, "" + (1 + first.tileKinds[2]) + (1 + first.tileKinds[2]));
        Game.tapCell(0, 0);
        Game.tapCell(0, 1);
        Game.until("the next board", () -> canvas.board != first);
    }

    @Test
    public void continueNeedsASaveAndResumesTheHighestUnlockedLevel() throws Exception {
        MainCanvas canvas = title(1);
        noticeThenBack(canvas, 3, 2);
        canvas.unlockedLevels = 4;
        Game.key(MainCanvas.KEY_FIRE);
        Game.live();
        assertEquals(4, MainCanvas.currentLevel);
        assertEquals(2, MainCanvas.gameType);
        assertEquals(6, MainCanvas.boardCols);
        assertEquals(8, MainCanvas.boardRows);
        assertEquals(8, Game.counts(canvas.board)[0]);
    }
}
