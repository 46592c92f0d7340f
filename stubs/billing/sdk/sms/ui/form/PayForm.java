/*
 * Stand-in for the billing SDK's pay form. The billing service is not rebuilt: the form shows its
 * title and text, and its one command answers unpaid and returns to the screen it came from.
 */
package billing.sdk.sms.ui.form;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import billing.api.sdk.core.callback.Toggleable;

public class PayForm extends Form implements CommandListener {

    private final MIDlet midlet;
    private final Displayable previous;
    private Toggleable listener;

    public PayForm(MIDlet midlet, Displayable previous, String codeA, String codeB, String codeC,
            String codeD, int count, String title, String text, String phone) {
        super(title);
        this.midlet = midlet;
        this.previous = previous;
        append(text);
        addCommand(new Command("\u8fd4\u56de", Command.BACK, 1));
        setCommandListener(this);
    }

    public void setListener(Toggleable listener) {
        this.listener = listener;
    }

    public void commandAction(Command command, Displayable displayable) {
        listener.setActive(false);
        Display.getDisplay(midlet).setCurrent(previous);
    }
}
