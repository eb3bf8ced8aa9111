/*
 * Immutable holder of one action's text, which receivers are matched against.
 */
package actions;

public class Action {
    private final String text;

    public Action(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
