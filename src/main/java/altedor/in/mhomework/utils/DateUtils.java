/*
 * Converts dates between several fixed text layouts, mainly the yyyy-MM-dd HH:mm:ss storage layout
 * and a dd-MMM-yyyy display layout, and also gives current-time and month-name helpers. Fixed
 * layouts use static SimpleDateFormat instances shared by all calls, while getDateWithFormat and
 * getParse build a fresh formatter from a caller's pattern, such as the public constants. Parse
 * failures are reported to Crashlytics and then answered with null, 0, the input string or the
 * current time, depending on the method.
 */
package altedor.in.mhomework.utils;

import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Millisecond layout, used only by getInFormatterParse, which saveDateFormat relies on.
     */
    private final static SimpleDateFormat inFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Storage layout; most parse and format methods here go through this one instance.
     */
    private final static SimpleDateFormat saveFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private final static SimpleDateFormat saveFormatterWithoutTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private final static SimpleDateFormat shortFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    private final static SimpleDateFormat shortFormatWithUnderScore = new SimpleDateFormat("d_MMM_yyyy", Locale.ENGLISH);
    /**
     * 12-hour clock with an AM/PM marker, e.g. 14:05 formats as 02:05 PM.
     */
    private final static SimpleDateFormat onlyHourMinutes = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
    // date d
    public static final String d_ate = "d";
    public static final String D_MM_YYYY = "d_MMM_yyyy";
    public static final String MMM_dd_HH_mm = "MMM dd, HH:mm";
    // hours (24hr format)
    public static final String HH_ = "HH";
    public static final String HH_mm = "HH:mm";
    public static final String HH_mm_ss = "HH:mm:ss";
    // minutes
    public static final String MM_ = "mm";
    // month 01
    public static final String m_onth = "MM";
    // year
    public static final String y_ear = "yyyy";
    public static final String yyyy_MM_dd = "yyyy-MM-dd";
    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
    public static final String yyyy_MM_dd_HH_mm_ss_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String ddMMMyyyy = "dd-MMM-yyyy";
    public static final String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
    public static final String dd_MMM_yyyy_HH_mm_ss = "dd MMM yyyy HH:mm:ss";
    private static DateUtils instance;

    private DateUtils() {

    }


    public static DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    /**
     * Clears the time fields in the default time zone, so e.g. 14:35:20.500 becomes 00:00:00.000
     * of the same local day.
     */
    Date getZeroTimeDate(Date date) {
        Date res = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        res = calendar.getTime();
        return res;
    }

    public Calendar getCurrentCal() {
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());
        return currentCal;
    }

    /**
     * A 19-character input matches yyyy-MM-dd HH:mm:ss, so .001 is appended to fit the millisecond
     * parser; other lengths are parsed as they are. If parsing fails the date is null, formatting
     * it throws, and the catch returns the current time instead, so bad input never yields null. A
     * null argument throws at length() before any of this.
     */
    public String saveDateFormat(String date) {
        Date inDate = new Date();
        if (date.length() == 19) {
            date += ".001";
            inDate = getInFormatterParse(date);
        } else {
            inDate = getInFormatterParse(date);
        }
        String outDate = null;
        try {
            outDate = getSaveFormatter(inDate);
        } catch (Exception e) {
            Crashlytics.logException(e);
            outDate = getSaveFormatter(new Date());
        }
        return outDate;
    }


    /**
     * On a parse failure the original string is returned unchanged, so the caller still has
     * something to show.
     */
    public String getModifiedDate(String date) {
        Date d = null;
        try {
            d = saveFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return date;
        }

        return shortFormat.format(d);
    }

    /**
     * Same steps and same fallback as getModifiedDate.
     */
    public String getUserReadableDate(String date) {
        Date d = null;
        try {
            d = saveFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return date;
        }

        return shortFormat.format(d);
    }

    public String getHotLeadReadableDate(Date date) {

        return shortFormat.format(date);
    }

    public String getHourMinutes(Calendar calendar) {
        return onlyHourMinutes.format(calendar.getTime());
    }

    /**
     * A new formatter is made per call, so any pattern works; if formatting throws, e.g. for a
     * null date, the current time is formatted instead, but an invalid pattern throws again inside
     * the catch and reaches the caller.
     */
    public String getDateWithFormat(Date date, String format) {
        String outStr = null;
        try {
            outStr = new SimpleDateFormat(format, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            Crashlytics.logException(e);
            outStr = new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
        }
        return outStr;
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public Date getParse(String dateStr, String format) {
        Date outDate = null;
        try {
            outDate = new SimpleDateFormat(format, Locale.ENGLISH).parse(dateStr);
        } catch (ParseException e) {
            Crashlytics.logException(e);
        }
        return outDate;
    }

    /**
     * Gives the epoch milliseconds of a storage-layout string, or 0 for null or unparseable input,
     * so callers cannot tell those cases apart from the epoch itself.
     */
    public long getDate(String date) {

        if (date == null) {
            return 0;
        }
        Date d = null;
        try {
            d = saveFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return 0;
        }

        return d.getTime();
    }

    /**
     * Does no null check; saveDateFormat depends on the exception a null date raises to reach its
     * fallback.
     */
    public String getSaveFormatter(Date date) {
        return saveFormatter.format(date);
    }

    /**
     * Returns null, after reporting the failure, when the text lacks the millisecond layout.
     */
    public Date getInFormatterParse(String date) {
        Date d = null;
        try {
            d = inFormatter.parse(date);
        } catch (ParseException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return d;
    }

    public Date getSaveFormatterParse(String date) {
        Date d = null;
        try {
            d = saveFormatter.parse(date);
        } catch (ParseException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Turns dd-MMM-yyyy display text into the storage layout with the time 00:00:00, or returns
     * null if the text does not parse.
     */
    public String saveDateFormatFromReadableFormat(String date) {
        Date d = null;
        try {
            d = shortFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
        return saveFormatter.format(d);
    }

    /**
     * Date-only parse that gives midnight as the time, or null on failure.
     */
    Date getSaveFormatterWithoutTimeParse(String date) {
        Date d = null;
        try {
            d = saveFormatterWithoutTime.parse(date);
        } catch (ParseException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Checks every name with no else, which works because the names are distinct; matching ignores
     * case, unmatched text such as Sept gives 0, and null text throws.
     */
    public int getMonthInNumber(String text) {
        int month = 0;
        if (text.equalsIgnoreCase("Jan"))
            month = 1;
        if (text.equalsIgnoreCase("January"))
            month = 1;
        if (text.equalsIgnoreCase("Feb"))
            month = 2;
        if (text.equalsIgnoreCase("February"))
            month = 2;
        if (text.equalsIgnoreCase("Mar"))
            month = 3;
        if (text.equalsIgnoreCase("March"))
            month = 3;
        if (text.equalsIgnoreCase("Apr"))
            month = 4;
        if (text.equalsIgnoreCase("April"))
            month = 4;
        if (text.equalsIgnoreCase("May"))
            month = 5;
        if (text.equalsIgnoreCase("Jun"))
            month = 6;
        if (text.equalsIgnoreCase("June"))
            month = 6;
        if (text.equalsIgnoreCase("Jul"))
            month = 7;
        if (text.equalsIgnoreCase("July"))
            month = 7;
        if (text.equalsIgnoreCase("Aug"))
            month = 8;
        if (text.equalsIgnoreCase("August"))
            month = 8;
        if (text.equalsIgnoreCase("Sep"))
            month = 9;
        if (text.equalsIgnoreCase("September"))
            month = 9;
        if (text.equalsIgnoreCase("Oct"))
            month = 10;
        if (text.equalsIgnoreCase("October"))
            month = 10;
        if (text.equalsIgnoreCase("Nov"))
            month = 11;
        if (text.equalsIgnoreCase("November"))
            month = 11;
        if (text.equalsIgnoreCase("Dec"))
            month = 12;
        if (text.equalsIgnoreCase("December"))
            month = 12;
        return month;
    }

}
