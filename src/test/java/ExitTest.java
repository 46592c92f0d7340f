/*
 * Checks that title entry 8 ends the MIDlet and that the record saved on the way out holds the
 * unlocked level count and the coins.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitSavesProgressAndEndsTheMidlet() throws Exception {
        MainCanvas canvas = Game.title();
        MainCanvas.coins = 345;
        canvas.unlockedLevels = 3;
        Game.choose(8);
        Game.until("the MIDlet to end",
                () -> MIDletBridge.getCurrentMIDlet() != gameStart.instance);
        DataInputStream record = Game.saved();
        // Three bytes and five ints come before unlockedLevels, then four more ints before coins.
        record.skipBytes(3 + 5 * 4);
        assertEquals(3, record.readInt());
        record.skipBytes(4 * 4);
        assertEquals(345, record.readInt());
    }
}
