/*
 * Drives the in-game menu and the shop by real key presses and taps on a live level-2 story board,
 * each step waiting for the tick thread to handle it before the state is read. The first test
 * walks from the game through the menu into the shop, the sound screen and back to the title. The
 * second buys items with coins and answers the coin-pack pay form first unpaid, then paid.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class MenuShopTest {

    @Test
    public void inGameMenuResumesOpensTheShopAndSoundAndQuits() throws Exception {
        Game.level(2);
        // Soft left opens the menu; fire on its first entry resumes the game.
        Game.key(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(MainCanvas.STATE_MENU, Game.state());
        Game.key(MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_GAME, Game.state());
        Game.key(MainCanvas.KEY_SOFT_LEFT);
        Game.key(MainCanvas.KEY_DOWN);
        Game.key(MainCanvas.KEY_FIRE);
        assertEquals(MainCanvas.STATE_SHOP, Game.state());
        // Soft right leaves the shop for where it was opened from: the menu here, the game in the
        // second test.
        Game.key(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MENU, Game.state());
        // Keypad 8 moves down like the down key and keypad 5 fires, reaching the sound entry.
        Game.key(MainCanvas.KEY_NUM8);
        Game.key(MainCanvas.KEY_NUM8);
        Game.key(MainCanvas.KEY_NUM5);
        assertEquals(MainCanvas.STATE_SOUND, Game.state());
        Game.key(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MENU, Game.state());
        Game.tap(100, 250);
        Game.tap(100, 250);
        assertEquals(MainCanvas.STATE_TITLE, Game.state());
    }

    @Test
    public void shopSellsItemsForCoinsAndTheCoinPackOpensItsPayForm() throws Exception {
        MainCanvas canvas = Game.level(2);
        Display display = Display.getDisplay(gameStart.instance);
        MainCanvas.coins = 200;
        Game.key(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_SHOP, Game.state());
        // Three buys, by fire, by fire after moving down, and by a tap then keypad 5, spend 130 of
        // the 200 coins and bring each item count to 2.
        Game.key(MainCanvas.KEY_FIRE);
        Game.key(MainCanvas.KEY_DOWN);
        Game.key(MainCanvas.KEY_FIRE);
        Game.tap(90, 150);
        Game.key(MainCanvas.KEY_NUM5);
        assertEquals(70, MainCanvas.coins);
        assertEquals(2, canvas.bombCount);
        assertEquals(2, canvas.rocketCount);
        assertEquals(2, canvas.magicCount);
        Game.key(MainCanvas.KEY_DOWN);
        Game.key(MainCanvas.KEY_FIRE);
        Game.until("the coin pack form", () -> display.getCurrent() == canvas.payForm);
        // Answering the form with no billing result counts as unpaid, so the coins stay at 70.
        canvas.payForm.commandAction(null, canvas.payForm);
        Game.until("the shop again", () -> display.getCurrent() == canvas);
        assertEquals(70, MainCanvas.coins);
        Game.key(MainCanvas.KEY_FIRE);
        Game.until("the coin pack form", () -> display.getCurrent() == canvas.payForm);
        // CanvasToggler reports a paid result as the billing service would, adding 1000 coins.
        new CanvasToggler(canvas).setActive(true);
        display.setCurrent(canvas);
        assertEquals(1070, MainCanvas.coins);
        Game.key(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_GAME, Game.state());
    }
}
