/*
 * Callback run with the receiver that matched and the action it matched.
 */
package actions;

public interface ActionHandler {
    void handle(Receiver receiver, Action action);
}
