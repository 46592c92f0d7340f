/*
 * Covers the New Game entry: without activation it opens the pay form, and an unpaid answer leaves
 * the player on the title. After a paid activation, which is saved, it asks for confirmation,
 * resets progress to level 1 and runs the story screens in order: preview, scroll, tutorial, then
 * the live level-1 board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void withoutActivationNewGameOpensThePayFormWhichAnswersUnpaid() throws Exception {
        MainCanvas canvas = Game.title();
        Display display = Display.getDisplay(gameStart.instance);
        // Done twice to show the form opens again after an unpaid answer.
        for (int i = 0; i < 2; i++) {
            Game.key(MainCanvas.KEY_FIRE);
            Game.until("the activation form", () -> display.getCurrent() == canvas.payForm);
            canvas.payForm.commandAction(null, canvas.payForm);
            Game.until("the title again", () -> display.getCurrent() == canvas);
            assertFalse(canvas.purchased);
            assertEquals(MainCanvas.STATE_TITLE, Game.state());
        }
    }

    @Test
    public void paidActivationIsSavedAndNewGameRunsTheStoryIntoLevelOne() throws Exception {
        MainCanvas canvas = Game.title();
        Game.activate();
        assertTrue(canvas.purchased);
        // The saved record begins with the activation flag.
        assertTrue(Game.saved().readBoolean());
        canvas.unlockedLevels = 3;
        Game.key(MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_CONFIRM, Game.state());
        // Soft left confirms the new game, which drops unlocked levels from 3 back to 1.
        Game.key(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(1, canvas.unlockedLevels);
        Game.awaitState(MainCanvas.STATE_PREVIEW);
        Game.key(MainCanvas.KEY_FIRE);
        Game.awaitState(MainCanvas.STATE_SCROLL_OPEN);
        Game.key(MainCanvas.KEY_FIRE);
        assertEquals(1, canvas.scrollStep);
        // Keys go straight to keyPressed without waiting for a tick, pressed until the scroll
        // reaches step 12 or the state moves on.
        while (Game.state() == MainCanvas.STATE_SCROLL_OPEN && canvas.scrollStep < 12) {
            canvas.keyPressed(MainCanvas.KEY_SOFT_LEFT);
            Thread.sleep(150);
        }
        Game.awaitState(MainCanvas.STATE_TUTORIAL);
        for (int page = 1; page <= 4; page++) {
            Game.key(MainCanvas.KEY_FIRE);
        }
        Game.live();
        assertEquals(2, MainCanvas.gameType);
        assertEquals(1, MainCanvas.currentLevel);
        assertEquals(6, MainCanvas.boardCols);
        // Level 1 blocks two cells, as the story boards in BoardTest do.
        assertEquals(2, Game.counts(canvas.board)[0]);
    }
}
