package events;

/** The keyword the install's referrer came with. */
public class KeywordEvent {
    public final String keyword;

    public KeywordEvent(String keyword) {
        this.keyword = keyword;
    }
}
