import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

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
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("TrowGame", false).getRecord(1)));
        record.skipBytes(3 + 5 * 4);
        assertEquals(3, record.readInt());
        record.skipBytes(4 * 4);
        assertEquals(345, record.readInt());
    }
}
