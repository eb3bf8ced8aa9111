package app.adlog;

/** One ad log line; slotVariant below 0 means none. */
public class AdLog {
    public String placement;
    public int slotType;
    public int platformCode;
    public int adType;
    public String callToAction;
    public String cacheUsage;
    public int slotVariant = -1;
}
