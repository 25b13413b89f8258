/*
 * Formats durations for display.
 */
package net.lanrelor.zldd_student.util;

import java.util.Locale;

public class Converter {

    /**
     * Milliseconds as minutes:seconds, e.g. 65000 gives "01:05".
     */
    public static String msToMSString(long ms) {
        // Minutes are not wrapped into hours, so 3725000 ms gives "62:05". The fixed locale keeps
        // the digits the same on any device.
        long seconds = ms / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
