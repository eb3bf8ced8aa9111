package events;

/** Unity should update its data again. */
public class ReUpdateEvent {
}
