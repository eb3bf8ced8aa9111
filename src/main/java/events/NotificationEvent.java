package events;

import scheduler.ScheduledTask;

/** A notification check has fallen due. */
public class NotificationEvent {
    public final ScheduledTask info;

    public NotificationEvent(ScheduledTask info) {
        this.info = info;
    }
}
