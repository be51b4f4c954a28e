/*
 * Formats Calendar values and elapsed times into display strings using day and month names loaded
 * from string-array resources. The constructor reads both arrays once, and the date methods index
 * them by the calendar's month and day-of-week fields. getTimeAgo picks getOnlyHour for a moment
 * on the current day and getDateTimeWithDay otherwise. timeAgo instead sorts a millisecond gap
 * into localized phrases by size.
 */
package com.peldemex.diskonan.helper;

import android.content.Context;
import android.content.res.Resources;

import com.peldemex.diskonan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateHelper {

    protected Context context;
    private String[] dayArray, monthArray;
    private static final String dateTime = "yyyy-MM-dd";
    public DateHelper(Context context) {
        this.context = context;
        // monthArray is indexed by Calendar.MONTH, which runs 0 to 11, so it needs twelve entries;
        // dayArray is indexed by DAY_OF_WEEK minus one, so it needs seven starting with Sunday.
        dayArray = context.getResources().getStringArray(R.array.dayArray);
        monthArray = context.getResources().getStringArray(R.array.monthArray);
    }

    /**
     * Gives day, month name and year with no zero padding on the day, e.g. day 5 of month 2 reads
     * "5 " plus monthArray[2] plus the year.
     */
    public String getDateOnly(Calendar cal) {
        int hari = cal.get(Calendar.DATE);
        int bulan = cal.get(Calendar.MONTH);
        int tahun = cal.get(Calendar.YEAR);
        String tanggal = hari + " " + monthArray[bulan] + " " + tahun;
        return tanggal;
    }

    public String getDateWithDay(Calendar cal) {
        // Calendar numbers Sunday as 1, so subtracting one maps Sunday to index 0 and Saturday to
        // 6.
        int hari = cal.get(Calendar.DAY_OF_WEEK)-1;
        int tanggal = cal.get(Calendar.DATE);
        int bulan = cal.get(Calendar.MONTH);
        int tahun = cal.get(Calendar.YEAR);
        String tlg = dayArray[hari] + ", " + tanggal + " " + monthArray[bulan] + " " + tahun;
        return tlg;
    }

    public String getDateTimeWithDay(Calendar cal) {
        int hari = cal.get(Calendar.DAY_OF_WEEK)-1;
        int tanggal = cal.get(Calendar.DATE);
        int bulan = cal.get(Calendar.MONTH);
        int tahun = cal.get(Calendar.YEAR);
        // HOUR is the 12-hour field (0–11), where 0 reads as 12, and is padded to two digits, e.g.
        // 9:05 PM gives "09:05 PM" and 0:30 gives "12:30 AM".
        int jam = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
        int menit = cal.get(Calendar.MINUTE);
        int ampm = cal.get(Calendar.AM_PM);
        String am_pm = ampm == Calendar.AM ? "AM" : "PM";
        String hours = jam < 10 ? "0" + jam : "" + jam;
        String mins = menit < 10 ? "0" + menit : "" + menit;
        String times = hours + ":" + mins + " " + am_pm;
        // Two spaces separate the date from the time part.
        String tlg = dayArray[hari] + ", " + tanggal + " " + monthArray[bulan] + " " + tahun + "  " + times;
        return tlg;
    }

    public String getOnlyHour(Calendar cal) {
        int jam = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
        int menit = cal.get(Calendar.MINUTE);
        int ampm = cal.get(Calendar.AM_PM);
        String am_pm = ampm == Calendar.AM ? "AM" : "PM";
        String hours = jam < 10 ? "0" + jam : "" + jam;
        String mins = menit < 10 ? "0" + menit : "" + menit;
        // Prefixes the 12-hour time with the hari_ini string, used when the moment falls on the
        // current day.
        return context.getResources().getString(R.string.hari_ini) + ", " + hours + ":" + mins + " " + am_pm;
    }

    public String getTimeAgo(Calendar cal) {
        Calendar calendar = Calendar.getInstance();
        // Compares only the yyyy-MM-dd form in the default time zone, so any time on the same
        // calendar day counts as today however many hours apart.
        SimpleDateFormat sdf = new SimpleDateFormat(dateTime, Locale.getDefault());
        String tglToday = sdf.format(calendar.getTime());
        String tglParam = sdf.format(cal.getTime());
        String tgl;
        if (tglToday.equals(tglParam)) {
            tgl = getOnlyHour(cal);

        } else {
            tgl = getDateTimeWithDay(cal);
        }
        return tgl;
    }

    /**
     * Date is epoch milliseconds; the absolute difference makes a future moment read the same as a
     * past one at equal distance.
     */
    public String timeAgo(long Date) {
        Calendar calendar = Calendar.getInstance();
        long t = calendar.getTimeInMillis() - Date;
        String printDifference = "",varSemantic;
        Resources r = context.getResources();
        // Math.abs(t) / 1000 is long division before widening, so seconds is whole, e.g. 1999 ms
        // gives 1 second.
        double seconds = Math.abs(t) / 1000;
        double minutes = seconds / 60;
        double hours = minutes / 60;
        double days = hours / 24;
        double years = days / 365;
        // Each bucket hands larger gaps to the next unit, e.g. 100 minutes passes the 90-minute
        // bucket and shows round(1.67) = 2 hours, and 36 hours falls under 42 and shows one day.
        if (seconds < 45) {
            varSemantic = r.getString(R.string.time_ago_seconds,Math.round(seconds));

        }else if (seconds < 90) {
            varSemantic = r.getString(R.string.time_ago_minute,1);

        }else if (minutes < 45) {
            varSemantic = r.getString(R.string.time_ago_minutes,Math.round(minutes));

        }else if (minutes < 90) {
            varSemantic = r.getString(R.string.time_ago_hour,1);

        }else if (hours < 24) {
            varSemantic = r.getString(R.string.time_ago_hours,Math.round(hours));

        }else if (hours < 42) {
            varSemantic = r.getString(R.string.time_ago_day,1);

        }else if (days < 30) {
            varSemantic = r.getString(R.string.time_ago_days,Math.round(days));

        }else if (days < 45) {
            varSemantic = r.getString(R.string.time_ago_month,1);

        }else if (days < 365) {
            // Months are counted as 30 days, so 200 days shows round(6.67) = 7 months.
            varSemantic = r.getString(R.string.time_ago_months,Math.round(days/30));

        }else if (years < 1.5) {
            varSemantic = r.getString(R.string.time_ago_year,1);

        }else {
            varSemantic = r.getString(R.string.time_ago_years,Math.round(years));
        }

        printDifference = varSemantic;

        // Trims whitespace the resource string may carry around the formatted value.
        printDifference = printDifference.trim() + "";

        return printDifference;
    }

}
