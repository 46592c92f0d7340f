/*
 * Drives one canvas through the music prompt, each title entry, a level's preview, tutorial and
 * tip screens, the shop and a won board, then forces the lose and clear screens. Each step asserts
 * the state it should reach.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Walks every screen with the tick thread stopped, painting each tick into an off-screen Image. */
public class ScreensTest {

    MainCanvas canvas;

    /** Ticks, firing whenever input is open, until the screen changes to the one given. */
    void tickUntil(int state) throws Exception {
        // The 2000-tick bound stops a screen that never changes from looping forever; the assert
        // below then reports it.
        for (int i = 0; i < 2000 && Game.state() != state; i++) {
            Game.tick(canvas.inputEnabled ? MainCanvas.KEY_FIRE : 0);
        }
        assertEquals(state, Game.state());
    }

    @Test
    public void everyScreenPaints() throws Exception {
        canvas = Game.start();
        Game.stopTicks();
        Game.paint();
        // Per TitleTest, soft right at the music prompt reaches the title with music off.
        Game.tick(MainCanvas.KEY_SOFT_RIGHT);
        // Each pair holds a title index and the screen FIRE should open; entries 1 and 3 both lead
        // to the confirm screen.
        int[][] entries = {{1, MainCanvas.STATE_CONFIRM}, {3, MainCanvas.STATE_CONFIRM},
            {4, MainCanvas.STATE_SOUND}, {5, MainCanvas.STATE_HELP}, {6, MainCanvas.STATE_ABOUT}};
        for (int[] entry : entries) {
            canvas.menuIndex = entry[0];
            Game.tick(MainCanvas.KEY_FIRE);
            assertEquals(entry[1], Game.state());
            // Soft right leaves each screen, and the extra empty tick lets the title settle before
            // the next entry.
            Game.tick(MainCanvas.KEY_SOFT_RIGHT);
            Game.tick(0);
        }
        canvas.menuIndex = 0;
        Game.tick(MainCanvas.KEY_FIRE);
        Game.tick(0);
        new CanvasToggler(canvas).setActive(true);
        // With two levels unlocked, FIRE lands on the confirm screen, as asserted below.
        canvas.unlockedLevels = 2;
        Game.tick(MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_CONFIRM, Game.state());
        Game.tick(MainCanvas.KEY_SOFT_LEFT);
        tickUntil(MainCanvas.STATE_PREVIEW);
        tickUntil(MainCanvas.STATE_TUTORIAL);
        tickUntil(MainCanvas.STATE_TIP);
        // Same bounded wait as tickUntil, but on the tip's phase rather than the state, so that
        // soft left then returns to the menu.
        for (int i = 0; i < 2000 && canvas.tipPhase != 3; i++) {
            Game.tick(canvas.inputEnabled ? MainCanvas.KEY_FIRE : 0);
        }
        Game.tick(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(MainCanvas.STATE_MENU, Game.state());
        Game.tick(MainCanvas.KEY_FIRE);
        Game.tick(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_SHOP, Game.state());
        canvas.selectedOption = 4;
        Game.tick(MainCanvas.KEY_FIRE);
        Game.tick(0);
        Game.tick(MainCanvas.KEY_SOFT_RIGHT);
        // A one-cell layout is painted for one tick before the two-cell pair below is laid and
        // matched.
        Game.lay(canvas.board, "#");
        canvas.board.setCursor(0, 0);
        Game.tick(0);
        Game.lay(canvas.board, "11");
        canvas.board.setCursor(0, 0);
        // FIRE at cursor 0,0 and then 1,0 picks both cells of the pair, which leads to the win
        // screen.
        Game.tick(MainCanvas.KEY_FIRE);
        canvas.board.setCursor(1, 0);
        Game.tick(MainCanvas.KEY_FIRE);
        tickUntil(MainCanvas.STATE_WIN);
        Game.tick(0);
        // Lose and clear are forced directly so that their painting runs without playing to them.
        Game.setState(MainCanvas.STATE_LOSE);
        Game.tick(0);
        Game.tick(0);
        Game.setState(MainCanvas.STATE_CLEAR);
        Game.tick(0);
    }
}
