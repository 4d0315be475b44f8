package fi.iki.z7.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts dates and times between the stored, displayed and file forms. Dates are stored as
 * "yyyy-MM-dd", so they sort as text; they are shown and exported as "d.M.yyyy". Times are
 * stored as "HH:mm".
 */
public class DateUtils {

    private static final Pattern STORED_DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern DISPLAY_DATE = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2})[:.](\\d{2})([:.]\\d{2})?");

    /**
     * Stored date to the display form "d.M.yyyy". null and "" give "". A value that is not in the
     * stored form is returned as is.
     */
    public static String formatDate(String stored) {
        if (stored == null) {
            return "";
        }
        Matcher m = STORED_DATE.matcher(stored.trim());
        if (!m.matches()) {
            return stored;
        }
        return Integer.parseInt(m.group(3)) + "." + Integer.parseInt(m.group(2)) + "." + m.group(1);
    }

    /**
     * Stored date to the form the date field shows and openDatePicker reads: "d.M.yyyy". null and
     * "" give "".
     */
    public static String toDisplayDate(String stored) {
        return formatDate(stored);
    }

    /**
     * Date field text ("d.M.yyyy" or "dd.MM.yyyy") to the stored form. An empty field or a
     * date that does not exist gives null.
     */
    public static String toStorageDate(String form) {
        return parseDate(form);
    }

    /**
     * Time field text ("HH:mm") is stored as it is. An empty field gives null.
     */
    public static String toStorageTime(String form) {
        if (form == null || form.length() == 0) {
            return null;
        }
        return form;
    }

    /**
     * File date ("d.M.yyyy" or "dd.MM.yyyy") to the stored form "yyyy-MM-dd". Empty or
     * unparsable text gives null.
     */
    public static String parseDate(String file) {
        if (file == null) {
            return null;
        }
        Matcher m = DISPLAY_DATE.matcher(file.trim());
        if (!m.matches()) {
            return null;
        }
        int day = Integer.parseInt(m.group(1));
        int month = Integer.parseInt(m.group(2));
        int year = Integer.parseInt(m.group(3));

        // A non-lenient calendar rejects a day or month that does not exist.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(year, month - 1, day);
        try {
            calendar.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * File time ("H:mm", "HH:mm", also with "." or seconds) to "HH:mm". Empty or unparsable text
     * gives null.
     */
    public static String parseTime(String file) {
        if (file == null) {
            return null;
        }
        Matcher m = TIME.matcher(file.trim());
        if (!m.matches()) {
            return null;
        }
        int hour = Integer.parseInt(m.group(1));
        int minute = Integer.parseInt(m.group(2));
        if (hour > 23 || minute > 59) {
            return null;
        }
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
