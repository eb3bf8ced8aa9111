package adcore;

/** Per-session settings handed to each adapter. */
public class AdSessionConfig {
    public int flag;
}
