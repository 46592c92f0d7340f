/*
 * Stand-in for the billing SDK's callback type: the pay form hands its result to setActive.
 */
package billing.api.sdk.core.callback;

public interface Toggleable {

    void setActive(boolean active);
}
