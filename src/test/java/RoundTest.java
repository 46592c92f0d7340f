/*
 * Plays live story rounds through keys and taps with the tick thread running. The round start
 * waits for the tip panel to rest before a tap deals the cards and starts the timer. Later tests
 * check cursor wrapping, matching by fire, keypad 5 and taps, item use, and losing on time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest {

    @Test
    public void roundStartDropsTheTipPanelThenDealsTheCardsAndStartsTheTimer() throws Exception {
        MainCanvas canvas = Game.title();
        Game.activate();
        canvas.unlockedLevels = 2;
        Game.choose(3);
        Game.awaitState(MainCanvas.STATE_TIP);
        Game.until("the panel to rest", () -> canvas.inputEnabled && canvas.panelY > 0);
        // The timer only starts once the deal has finished, when tipPhase reaches 3.
        assertFalse(canvas.timerRunning);
        Game.tap(120, 160);
        Game.until("the card deal", () -> canvas.dealActive);
        Game.until("a live board", () -> canvas.tipPhase == 3);
        assertTrue(canvas.timerRunning);
        int timeLeft = canvas.timeLeft;
        Thread.sleep(300);
        assertTrue(canvas.timeLeft < timeLeft);
    }

    @Test
    public void cursorWrapsAndFireOrATapMatchesAPairRefillingTheTimer() throws Exception {
        MainCanvas canvas = Game.level(2);
        Board board = canvas.board;
        Game.lay(board, "1....1", "2.2...");
        for (int i = 0; i < 4; i++) {
            // On the 6-by-8 board, four moves left and four up end at column 5, row 7, so the
            // cursor wraps past the left and top edges.
            Game.key(MainCanvas.KEY_NUM4);
            Game.key(MainCanvas.KEY_UP);
        }
        assertEquals(5, Game.field(Board.class, "cursorCol").getInt(board));
        assertEquals(7, Game.field(Board.class, "cursorRow").getInt(board));
        // Right and down wrap back to (0, 0) for the first 1; left wraps to column 5 and keypad 5
        // fires on the second.
        Game.key(MainCanvas.KEY_RIGHT);
        Game.key(MainCanvas.KEY_NUM8);
        Game.key(MainCanvas.KEY_FIRE);
        Game.key(MainCanvas.KEY_LEFT);
        // Set low so that the refill from the match is plain: it must lift the timer above 240.
        canvas.timeLeft = 100;
        Game.key(MainCanvas.KEY_NUM5);
        assertTrue(canvas.timeLeft > 240);
        Game.tapCell(1, 0);
        Game.tapCell(1, 2);
        // Both laid pairs are gone, and two matches in a row make a combo of 2.
        assertEquals("....../....../", Game.show(board).substring(0, 14));
        assertEquals(2, canvas.comboCount);
    }

    @Test
    public void itemsAreSpentOnlyWhenTheyAct() throws Exception {
        MainCanvas canvas = Game.level(2);
        Board board = canvas.board;
        canvas.bombCount = 2;
        canvas.rocketCount = 2;
        canvas.magicCount = 2;
        Game.lay(board, "11.22.", "33.44.");
        // Star spends one bomb, which here clears the 1, 2 and 3 pairs and leaves the 4 pair.
        Game.key(MainCanvas.KEY_STAR);
        assertEquals("....../...44./", Game.show(board).substring(0, 14));
        assertEquals(1, canvas.bombCount);
        Game.until("the explosions", () -> !MainCanvas.animActive);
        Game.lay(board, "12....");
        // With no pair left the tap raises the no-moves flag and no bomb is spent.
        Game.tap(28, 35);
        assertTrue("no moves", MainCanvas.noMoreMovesFlag);
        assertEquals(1, canvas.bombCount);
        // Keypad 0 finds no pair to hint, so no rocket is spent.
        Game.key(MainCanvas.KEY_NUM0);
        assertEquals(2, canvas.rocketCount);
        Game.lay(board, "3.3...");
        Game.tap(60, 35);
        // The hint holds column and row of each end, (0, 0) and (2, 0), like findMatchPath.
        assertArrayEquals(new int[] {0, 0, 2, 0, 3, 3}, canvas.hintCells);
        assertEquals(1, canvas.rocketCount);
        int[] tiles = Game.counts(board);
        Game.key(MainCanvas.KEY_POUND);
        // Both magic uses, by # and by a tap, spend an item yet keep every tile count.
        Game.tap(92, 35);
        assertEquals(0, canvas.magicCount);
        assertArrayEquals(tiles, Game.counts(board));
    }

    @Test
    public void runningOutOfTimeLosesAndFireGoesToTheTitle() throws Exception {
        MainCanvas canvas = Game.level(2);
        canvas.timeLeft = 5;
        Game.awaitState(MainCanvas.STATE_LOSE);
        // The loss leaves the timer at -1; fire then returns to the title and drops the board.
        assertEquals(-1, canvas.timeLeft);
        Game.key(MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_TITLE, Game.state());
        assertNull(canvas.board);
    }
}
