package busevents;

/** Posted when the SDK's startup report ends. */
public class EndEvent {
}
