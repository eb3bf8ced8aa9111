package util;

import java.util.Calendar;

public class TimeUtil {
    /** Hour of the day, 0..23, in the default time zone. */
    public static int hourOfDay(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
