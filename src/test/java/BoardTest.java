/*
 * Exercises Board's rules on a board built straight from Board's constructor, with cells laid
 * through Game.lay ('.' empty, '#' blocked, a digit a tile) and read back through Game.show or
 * Game.counts. setUp runs before every test, so each one starts from a fresh canvas and a level-1
 * board under gameMode 0. Pairs are tried through Game.pair, which picks two cells as two fire
 * presses do and then calls tryMatch. The statics MainCanvas.totalMoves and bombPairs carry
 * results out of Board and are read back after refill and hint moves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class BoardTest {

    Board board;

    @Before
    public void setUp() throws Exception {
        Game.start();
        // Set here too because the very first start goes through Headless.main, which skips the
        // reset of statics that later starts perform.
        MainCanvas.gameMode = 0;
        // Game.board sets MainCanvas.randomType to the level before constructing, so under
        // gameMode 0 this yields a 6-by-6 board with no blocked cells.
        board = Game.board(1);
    }

    @Test
    public void pathsOfUpToTwoTurnsAreAccepted() throws Exception {
        // Game.lay pads short rows and missing rows with empty cells, so everything not laid is
        // open path.
        Game.lay(board, "1..1..", "......", "2...3.", "......", "2..3..");
        assertTrue("same row", Game.pair(board, 0, 0, 0, 3));
        assertTrue("same column", Game.pair(board, 2, 0, 4, 0));
        assertTrue("one turn", Game.pair(board, 2, 4, 4, 3));
        Game.lay(board, "......", ".4.9..", "......", ".9.4..");
        assertTrue("two turns inside", Game.pair(board, 1, 1, 3, 3));
        // Every inner route is walled with '#', so each of these pairs can only join by a path
        // that leaves the grid and runs outside its edge.
        Game.lay(board, "1#1###", "2####3", "######", "2####3", "######", "#4#4##");
        assertTrue("around the top", Game.pair(board, 0, 0, 0, 2));
        assertTrue("around the left", Game.pair(board, 1, 0, 3, 0));
        assertTrue("around the right", Game.pair(board, 1, 5, 3, 5));
        assertTrue("around the bottom", Game.pair(board, 5, 1, 5, 3));
        // Matched tiles turn empty while blocked cells stay, so this shows exactly the four pairs
        // were removed.
        assertEquals(".#.###/.####./######/.####./######/#.#.##/", Game.show(board));
    }

    @Test
    public void pathsThatAreBlockedOrUnequalAreRefused() throws Exception {
        // Rows above and below each pair are fully blocked, so the only candidate path is the
        // straight one along the row.
        Game.lay(board, "12####", "######", "#525##", "######", "#6#6##", "######");
        assertFalse("different values", Game.pair(board, 0, 0, 0, 1));
        assertFalse("a tile in the way", Game.pair(board, 2, 1, 2, 3));
        assertFalse("a blocked cell in the way", Game.pair(board, 4, 1, 4, 3));
        // Refused pairs leave the grid exactly as laid.
        assertEquals("12####/######/#525##/######/#6#6##/######/", Game.show(board));
    }

    @Test
    public void selectionIgnoresEmptyAndBlockedCellsAndDropsARepick() throws Exception {
        // Picks at column 1 (empty) and column 3 (blocked) must be ignored, leaving the two 1
        // tiles as the held pair.
        Game.lay(board, "1.1#..");
        board.setCursor(0, 0);
        board.selectCell();
        board.setCursor(1, 0);
        board.selectCell();
        board.setCursor(3, 0);
        board.selectCell();
        board.setCursor(2, 0);
        board.selectCell();
        assertTrue(board.tryMatch(0));
        Game.lay(board, "1.1...");
        board.setCursor(0, 0);
        board.selectCell();
        // A second fire on the held cell releases it, so the pick at column 2 becomes the first of
        // a new pair.
        board.selectCell();
        board.setCursor(2, 0);
        board.selectCell();
        assertFalse("one cell held after the re-pick", board.tryMatch(0));
        board.setCursor(0, 0);
        board.selectCell();
        assertTrue(board.tryMatch(0));
    }

    @Test
    public void shuffleKeepsTheTilesAndTheEmptyCells() throws Exception {
        Game.lay(board, "12.#34", "5.6.78", "......", "112233");
        int[] before = Game.counts(board);
        board.shuffleCells();
        assertArrayEquals(before, Game.counts(board));
        // Digits and '#' both become 'x', so this only checks that empty cells keep their places;
        // the counts above cover values and blocked cells.
        assertEquals("xx.xxx/x.x.xx/....../xxxxxx/....../....../",
                Game.show(board).replaceAll("[^./]", "x"));
    }

    @Test
    public void gravityStylesSlideTilesTowardTheirSide() throws Exception {
        String[] start = {"..1.2.", "......", "3.....", "......", "......", "....4."};
        // Styles 5 to 8 slide left, right, up and down; 13 sends the top rows left but the bottom
        // row right, and 14 raises columns 0 and 2 while column 4 drops.
        String[][] expected = {
            {"5", "12..../....../3...../....../....../4...../"},
            {"6", "....12/....../.....3/....../....../.....4/"},
            {"7", "3.1.2./....4./....../....../....../....../"},
            {"8", "....../....../....../....../....2./3.1.4./"},
            {"13", "12..../....../3...../....../....../.....4/"},
            {"14", "3.1.../....../....../....../....2./....4./"},
        };
        for (String[] style : expected) {
            // Relaid each time because applyGravity rearranges the grid in place.
            Game.lay(board, start);
            board.applyGravity(Integer.parseInt(style[0]));
            assertEquals("style " + style[0], style[1], Game.show(board));
        }
    }

    @Test
    public void refillFillsTheEmptyCellsWithPairsAtFiveSixAndSevenMoves() throws Exception {
        for (int moves = 4; moves <= 7; moves++) {
            Game.lay(board, "111111", "111111", "111111", "111111", "111111", "111111");
            // Clears the first cells in row order: 10 for 4 or 5 moves, 12 for 6 and 14 for 7,
            // always an even number of 1 tiles.
            for (int i = 0; i < (moves == 4 ? 10 : moves * 2); i++) {
                Game.grid(board)[i / 6][i % 6] = 0;
            }
            MainCanvas.totalMoves = moves;
            board.refillEmptyCells();
            int[] counts = Game.counts(board);
            // At 4 moves nothing is refilled: 36 minus the 10 cleared leaves 26 ones and the move
            // count stays.
            if (moves == 4) {
                assertEquals(26, counts[1]);
                assertEquals(4, MainCanvas.totalMoves);
                continue;
            }
            assertEquals(0, MainCanvas.totalMoves);
            assertFalse(Game.show(board).contains("."));
            for (int value = 1; value <= 8; value++) {
                assertEquals("pairs of " + value, 0, counts[value] % 2);
            }
        }
    }

    @Test
    public void hintFindsTheFirstPairAndTheBombMoveRemovesIt() throws Exception {
        Game.lay(board, "1.....", "......", "2....1", "2.....");
        MainCanvas.totalMoves = 0;
        MainCanvas.bombPairs = 0;
        // Read as column then row of each end: (0, 0) and (5, 2), the two 1 tiles, found ahead of
        // the 2s in column 0.
        assertArrayEquals(new int[] {0, 0, 5, 2, 1, 1}, board.findMatchPath());
        assertEquals(4, Game.counts(board)[1] + Game.counts(board)[2]);
        board.applyFirstMove();
        assertEquals("....../....../2...../2...../....../....../", Game.show(board));
        assertEquals(1, MainCanvas.totalMoves);
        assertEquals(1, MainCanvas.bombPairs);
        Game.lay(board, "12....");
        // Without any pair every entry is -1 and applyFirstMove leaves the board alone; a board
        // with no tiles at all gives zeros instead.
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1}, board.findMatchPath());
        board.applyFirstMove();
        assertEquals("12..../....../....../....../....../....../", Game.show(board));
        Game.lay(board);
        assertArrayEquals(new int[6], board.findMatchPath());
    }

    @Test
    public void storyBoardsBlockTwoCellsALevelAndKeepPairs() throws Exception {
        MainCanvas.gameMode = 3;
        // Indexed by level, slot 0 unused; levels 1 to 14 grow from 6-by-6 to 8-by-8.
        int[] rows = {0, 6, 8, 6, 8, 6, 8, 8, 8, 6, 8, 8, 8, 8, 8};
        int[] cols = {0, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 8, 8, 8};
        for (int level = 1; level <= 14; level++) {
            Board story = Game.board(level);
            int[] counts = Game.counts(story);
            assertEquals("level " + level, rows[level], Game.grid(story).length);
            assertEquals("level " + level, cols[level], Game.grid(story)[0].length);
            // Each story level blocks two cells per level, so level 14 blocks 28.
            assertEquals("level " + level, 2 * level, counts[0]);
            for (int value = 1; value <= 8; value++) {
                assertEquals("level " + level + " pairs of " + value, 0, counts[value] % 2);
            }
        }
        MainCanvas.gameMode = 0;
        assertEquals(0, Game.counts(Game.board(14))[0]);
    }
}
