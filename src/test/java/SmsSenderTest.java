import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SmsSenderTest {

    @Test
    public void aTextIsSentToItsAddressAndAMessageWithoutOneFails() throws Exception {
        Game.start();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The connection delivers by printing, so output is captured here and restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            assertTrue(SmsSender.sendSms("5550100", "hello"));
            assertFalse(SmsSender.sendSms("", "lost"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("SMS to 5550100: hello"));
        assertFalse(printed.toString().contains("lost"));
    }
}
