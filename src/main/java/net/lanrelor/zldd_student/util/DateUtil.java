package net.lanrelor.zldd_student.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * timestamp is in unix seconds, as the backend sends it, e.g. 1501401531 gives
     * "2017-07-30 15:58" in China time.
     */
    public static String timestampToDateTimeString(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date(timestamp * 1000));
    }
}
