/*
 * Plays winning matches on prepared boards: a level 2 win pays the combo bonus, unlocks and saves
 * level 3 and moves on with FIRE, while winning level 14 leads to the clear screen.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class WinTest {

    @Test
    public void aWinPaysTheComboUnlocksAndSavesTheNextLevelAndFireGoesOn() throws Exception {
        MainCanvas canvas = Game.level(2);
        MainCanvas.coins = 100;
        MainCanvas.totalMoves = 23;
        // Two matching tiles with a gap between them; tapping columns 0 and 2 pairs them.
        Game.lay(canvas.board, "1.1");
        canvas.comboCount = 9;
        // A running combo of 9 becomes 10 on the winning match, and the 50 bonus raises coins from
        // 100 to 150.
        canvas.comboTimer = 52;
        Game.tapCell(0, 0);
        Game.tapCell(0, 2);
        Game.awaitState(MainCanvas.STATE_WIN);
        assertEquals(150, MainCanvas.coins);
        assertEquals(10, canvas.maxCombo);
        assertEquals(50, canvas.bonusScore);
        assertEquals(3, canvas.unlockedLevels);
        DataInputStream record = Game.saved();
        // Skips three leading bytes and five 4-byte high scores, so the next int is the unlocked
        // level count.
        record.skipBytes(3 + 5 * 4);
        assertEquals(3, record.readInt());
        Game.key(MainCanvas.KEY_FIRE);
        Game.awaitState(MainCanvas.STATE_TIP);
        assertEquals(3, MainCanvas.currentLevel);
    }

    @Test
    public void winningLevelFourteenClearsTheGame() throws Exception {
        MainCanvas canvas = Game.level(14);
        Board board = canvas.board;
        // Waits until the board has picked its tile kinds before they are read.
        Game.until("the three kinds", () -> board.tileKinds != null);
        board.tileCounts = new int[] {15, 15, 14};
        // The laid pair uses the third kind, which the counts above leave at 14.
        int kind = 1 + board.tileKinds[2];
        Game.lay(board, "" + kind + kind);
        Game.tapCell(0, 0);
        Game.tapCell(0, 1);
        Game.awaitState(MainCanvas.STATE_CLEAR);
        Game.key(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_TITLE, Game.state());
    }
}
