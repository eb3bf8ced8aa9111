package tasks;

/** A task the SDK config asks for: its action runs delay ms after it is queued. */
public class Task {
    public final String action;
    public final long delay;

    public Task(String action, long delay) {
        this.action = action;
        this.delay = delay;
    }
}
