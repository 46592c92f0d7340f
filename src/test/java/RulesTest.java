/*
 * Checks MainCanvas's rules by calling its methods directly after setUp stops the tick thread, so
 * every state change comes from the test's own calls. prepare builds a story board of a chosen
 * level, walls it in with blocked cells around one pair of the first target kind, optionally a
 * second pair, and puts the canvas into STATE_GAME; firePair then matches the first pair with two
 * fire keys. The remaining tests reach shop prices, purchase results, elapsed-time text and line
 * wrapping without a board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

/** The rules MainCanvas plays by, with the tick thread stopped and the test ticking. */
public class RulesTest {

    MainCanvas canvas;

    @Before
    public void setUp() throws Exception {
        canvas = Game.start();
        // Stopped after start so that no tick runs between the test's calls and its assertions.
        Game.stopTicks();
    }

    /**
     * A board of that story level holding a pair of the first target kind, and maybe another, on
     * blocked cells elsewhere so that no gravity moves them.
     */
    Board prepare(int level, boolean extraPair) throws Exception {
        MainCanvas.currentLevel = level;
        canvas.board = Game.board(level);
        canvas.board.initTiles(3);
        canvas.levelWon = false;
        Game.setState(MainCanvas.STATE_GAME);
        int kind = 1 + canvas.board.tileKinds[0];
        String fill = "########";
        // Game.lay cuts rows longer than the board to its width, so these rows suit both 6- and
        // 8-column levels.
        Game.lay(canvas.board, "" + kind + kind + fill, (extraPair ? "11" : "##") + fill,
                fill, fill, fill, fill, fill, fill);
        return canvas.board;
    }

    void firePair() {
        canvas.board.setCursor(0, 0);
        canvas.handleKey(MainCanvas.KEY_FIRE);
        canvas.board.setCursor(1, 0);
        canvas.handleKey(MainCanvas.KEY_FIRE);
    }

    @Test
    public void eachStoryLevelIsWonByItsOwnRule() throws Exception {
        MainCanvas.gameType = 2;
        MainCanvas.gameMode = 3;
        // Indexed by level, slot 0 unused. For level 4, target 8: short by one starts the first
        // count at 6 with a second pair still on the board and 22 moves; short by none starts it
        // at 7 on an otherwise blocked board with 23 moves.
        int[] targets = {0, 0, 0, 5, 8, 0, 0, 0, 0, 8, 10, 12, 14, 0, 15};
        for (int level = 1; level <= 14; level++) {
            for (int shortBy = 1; shortBy >= 0; shortBy--) {
                MainCanvas.totalMoves = 23 - shortBy;
                Board board = prepare(level, shortBy == 1);
                int target = targets[level];
                board.tileCounts = new int[] {target - 1 - shortBy, target, target};
                firePair();
                // Only the final story level ends in STATE_CLEAR; any earlier one ends in
                // STATE_WIN.
                int expected = shortBy == 1 ? MainCanvas.STATE_GAME
                        : level == 14 ? MainCanvas.STATE_CLEAR : MainCanvas.STATE_WIN;
                assertEquals("level " + level + " short by " + shortBy, expected, Game.state());
            }
        }
    }

    @Test
    public void combosOfTenAndFifteenPayFiftyAndAHundredCoinsOnTheWin() throws Exception {
        MainCanvas.gameType = 2;
        // Each row gives the combo before the match, the combo level and the coins paid: combo 10
        // pays 50, combo 15 pays 100, and combo 10 at combo level 2 pays 100.
        int[][] rows = {{9, 0, 50}, {14, 0, 100}, {9, 2, 100}};
        for (int[] row : rows) {
            MainCanvas.coins = 0;
            canvas.comboCount = row[0];
            // Set so that the match below counts as continuing the combo.
            canvas.comboTimer = 52;
            canvas.comboLevel = row[1];
            prepare(1, false);
            firePair();
            assertEquals(MainCanvas.STATE_WIN, Game.state());
            assertEquals("combo " + (row[0] + 1), row[2], MainCanvas.coins);
        }
    }

    @Test
    public void shopCapsItemsAtNinetyNineAndSellsNothingForTooFewCoins() throws Exception {
        Game.setState(MainCanvas.STATE_SHOP);
        // At the 99 cap a bomb is not sold even with 100 coins.
        canvas.bombCount = 99;
        MainCanvas.coins = 100;
        canvas.selectedOption = 1;
        canvas.handleKey(MainCanvas.KEY_FIRE);
        assertEquals(99, canvas.bombCount);
        assertEquals(100, MainCanvas.coins);
        MainCanvas.coins = 29;
        canvas.handleKey(MainCanvas.KEY_FIRE);
        assertEquals(29, MainCanvas.coins);
        // Option 2 is a rocket; 49 coins are too few, so the rocket count stays at 1.
        MainCanvas.coins = 49;
        canvas.selectedOption = 2;
        canvas.handleKey(MainCanvas.KEY_FIRE);
        assertEquals(49, MainCanvas.coins);
        assertEquals(1, canvas.rocketCount);
    }

    @Test
    public void purchaseResultsCountOnlyForThePendingFormAndCoinsStopAt9999() throws Exception {
        MainCanvas.coins = 9500;
        // Pay state 2 marks a coin-pack form as pending: 9500 plus 1000 is held at 9999, and the
        // state goes back to 0.
        canvas.payState = 2;
        canvas.onPurchaseResult(true);
        assertEquals(9999, MainCanvas.coins);
        assertEquals(0, canvas.payState);
        // With nothing pending the result is ignored, and it is not taken as the activation
        // either.
        canvas.onPurchaseResult(true);
        assertEquals(9999, MainCanvas.coins);
        assertFalse(canvas.purchased);
    }

    @Test
    public void elapsedTimeBorrowsAndCrossesMidnight() throws Exception {
        Method format = MainCanvas.class.getDeclaredMethod("formatElapsed",
                int.class, int.class, int.class, int.class, int.class, int.class);
        format.setAccessible(true);
        // Start and end times as hours, minutes and seconds: 1:02:03 to 1:05:10 gives 3'07'',
        // 10:58:50 to 11:00:05 borrows a minute for 1'15'', and 23:59:50 to 0:00:10 crosses
        // midnight for 20''.
        assertEquals("03'07''", format.invoke(canvas, 1, 2, 3, 1, 5, 10));
        assertEquals("01'15''", format.invoke(canvas, 10, 58, 50, 11, 0, 5));
        assertEquals("00'20''", format.invoke(canvas, 23, 59, 50, 0, 0, 10));
    }

    @Test
    public void wrapClosesEachLineOnTheCharacterThatCrossesTheWidth() throws Exception {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        String text = "Match two equal tiles joined by a path of at most two turns.";
        Vector lines = canvas.wrapText(text, font, 60);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            joined.append(line);
            if (i < lines.size() - 1) {
                // Each line but the last overruns 60 pixels only by its final character.
                assertTrue(line, font.stringWidth(line) > 60);
                assertTrue(line, font.stringWidth(line.substring(0, line.length() - 1)) <= 60);
            }
        }
        assertTrue(lines.size() > 2);
        // Joining the lines gives back the text exactly, so no character, space included, is
        // dropped; empty text gives no lines.
        assertEquals(text, joined.toString());
        assertEquals(0, canvas.wrapText("", font, 60).size());
    }
}
