package app.abtest;

/** The group this user is in for one A/B test. */
public class GroupInfo {
    public String group;
    public int realtime;

    public GroupInfo(String group, int realtime) {
        this.group = group;
        this.realtime = realtime;
    }
}
