package events;

/** An event the tracking SDK reports. */
public class Event {
    public final String name;

    public Event(String name) {
        this.name = name;
    }
}
