/*
 * Pairs an action text with the ActionHandler to run for it; the registry matches on the text.
 */
package actions;

/** A handler for one action text. */
public class Receiver {
    /**
     * Package-private so ReceiverRegistry can compare it with equals; it must be non-null there.
     */
    final String action;
    private final ActionHandler handler;

    public Receiver(String action, ActionHandler handler) {
        this.action = action;
        this.handler = handler;
    }

    public ActionHandler getHandler() {
        return handler;
    }
}
