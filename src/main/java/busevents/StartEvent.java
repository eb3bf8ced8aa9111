package busevents;

/** Posted when the SDK's startup report starts. */
public class StartEvent {
}
