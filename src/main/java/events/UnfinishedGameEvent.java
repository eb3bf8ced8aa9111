package events;

import scheduler.ScheduledTask;

/** The unfinished-game check has fallen due. */
public class UnfinishedGameEvent {
    public final ScheduledTask info;

    public UnfinishedGameEvent(ScheduledTask info) {
        this.info = info;
    }
}
