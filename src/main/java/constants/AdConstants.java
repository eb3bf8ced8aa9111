package constants;

public class AdConstants {
    /** The ad id under which rewards of position (type 1000) sessions are reported. */
    public static final int AD_POS_ID = 1000;
}
