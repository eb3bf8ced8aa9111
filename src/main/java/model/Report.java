package model;

/** The server's answer to a startup report. */
public class Report {
    public final int result;

    public Report(int result) {
        this.result = result;
    }
}
