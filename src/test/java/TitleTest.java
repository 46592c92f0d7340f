/*
 * Covers the screens around the title: the music prompt's two answers, moving the menu selection
 * by keys and taps, and the sound, help and about screens returning to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {

    @Test
    public void musicPromptLeadsToTheTitleWithMusicOnOrOff() throws Exception {
        MainCanvas canvas = Game.start();
        assertEquals(MainCanvas.STATE_MUSIC_ASK, Game.state());
        // Soft left answers the prompt with music on, soft right below with music off; each answer
        // gets a fresh start.
        Game.key(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(MainCanvas.STATE_TITLE, Game.state());
        assertTrue(canvas.musicEnabled);
        canvas = Game.start();
        Game.key(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_TITLE, Game.state());
        assertFalse(canvas.musicEnabled);
    }

    @Test
    public void titleEntriesCycleSkippingSevenByKeysAndTaps() throws Exception {
        MainCanvas canvas = Game.title();
        // Expected indices after each forward step: 7 is never selected and 8 wraps to 0.
        int[] forward = {1, 2, 3, 4, 5, 6, 8, 0};
        for (int i = 0; i < forward.length; i++) {
            // Alternating RIGHT and NUM8 shows that both keys advance the selection.
            Game.key(i % 2 == 0 ? MainCanvas.KEY_RIGHT : MainCanvas.KEY_NUM8);
            assertEquals(forward[i], canvas.menuIndex);
        }
        // From 0, UP wraps back to 8.
        Game.key(MainCanvas.KEY_UP);
        assertEquals(8, canvas.menuIndex);
        // Stepping back from 8 skips 7 and lands on 6.
        Game.key(MainCanvas.KEY_NUM4);
        assertEquals(6, canvas.menuIndex);
        // A tap at this point selects entry 8 directly.
        Game.tap(170, 300);
        assertEquals(8, canvas.menuIndex);
        // Two taps at the left edge move the selection from 8 to 5.
        Game.tap(10, 220);
        Game.tap(10, 220);
        assertEquals(5, canvas.menuIndex);
        // A tap here opens help, the same screen Game.choose(5) reaches.
        Game.tap(100, 270);
        assertEquals(MainCanvas.STATE_HELP, Game.state());
    }

    @Test
    public void soundScreenTogglesMusicAndGoesBackToTheTitle() throws Exception {
        MainCanvas canvas = Game.title();
        Game.choose(4);
        assertEquals(MainCanvas.STATE_SOUND, Game.state());
        // Each soft left flips music, first on and then off.
        Game.key(MainCanvas.KEY_SOFT_LEFT);
        assertTrue(canvas.musicEnabled);
        Game.key(MainCanvas.KEY_SOFT_LEFT);
        assertFalse(canvas.musicEnabled);
        Game.key(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_TITLE, Game.state());
    }

    @Test
    public void helpAndAboutGoBackToTheTitle() throws Exception {
        Game.title();
        Game.choose(5);
        assertEquals(MainCanvas.STATE_HELP, Game.state());
        Game.key(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_TITLE, Game.state());
        Game.choose(6);
        assertEquals(MainCanvas.STATE_ABOUT, Game.state());
        Game.key(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(MainCanvas.STATE_TITLE, Game.state());
    }
}
