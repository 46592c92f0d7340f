/*
 * MIDlet entry point that builds the main canvas when started and shows it, exposing itself
 * through the static instance field.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class gameStart extends MIDlet {

    public static gameStart instance;
    private static MainCanvas canvas;

    public gameStart() {
        instance = this;
    }

    public void startApp() {
        try {
            canvas = new MainCanvas();
        } catch (Exception e) {

        }
        // If canvas construction threw, canvas keeps its previous value, which is null on first
        // start.
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {

    }

}
