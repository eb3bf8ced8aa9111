/*
 * An event carrying one boolean flag, enabled, set once when it is built.
 */
package events;

public class LevelConfigEvent {
    public final boolean enabled;

    public LevelConfigEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
