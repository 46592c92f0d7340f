/*
 * Checks that progress written by saveRecords (five high scores, unlocked and max level, the three
 * item counts and the static coin total) comes back when the game starts again, with the start
 * also setting purchased.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {

    @Test
    public void savedProgressIsReadAtTheNextStart() throws Exception {
        MainCanvas canvas = Game.title();
        Game.activate();
        canvas.highScores = new int[] {5, 4, 3, 2, 1};
        canvas.unlockedLevels = 7;
        canvas.maxLevel = 3;
        canvas.rocketCount = 11;
        canvas.magicCount = 12;
        canvas.bombCount = 13;
        MainCanvas.coins = 1234;
        canvas.saveRecords();
        // Overwriting the static coins lets the final check at 1234 pass only if the value is read
        // back from the saved record.
        MainCanvas.coins = 200;
        canvas = Game.start(true);
        assertTrue(canvas.purchased);
        assertArrayEquals(new int[] {5, 4, 3, 2, 1}, canvas.highScores);
        assertEquals(7, canvas.unlockedLevels);
        assertEquals(3, canvas.maxLevel);
        assertEquals(11, canvas.rocketCount);
        assertEquals(12, canvas.magicCount);
        assertEquals(13, canvas.bombCount);
        assertEquals(1234, MainCanvas.coins);
    }
}
