/*
 * Forwards the billing SDK's Toggleable activation flag to the canvas as a purchase result.
 */
import billing.api.sdk.core.callback.Toggleable;

public class CanvasToggler implements Toggleable {

    MainCanvas canvas;

    public CanvasToggler(MainCanvas c){
        canvas = c;
    }
    
    public void setActive(boolean newActive) {
        canvas.onPurchaseResult(newActive);
    }

}
