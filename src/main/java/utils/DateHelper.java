/*
 * Turns Unix timestamps into display strings: a year, a day of month, a short month, a month with
 * year, a long date with time, a numeric date, or a clock time. Each String overload parses its
 * text, scales second values to milliseconds and hands off to the long overload of the same name.
 * That overload fills a Calendar in the default time zone and formats it with a new
 * SimpleDateFormat in the default locale. String overloads return an empty string when parsing
 * fails, and long overloads return null when formatting throws; no state is shared between calls.
 */
package utils;

import com.telroto.ORBA.Common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateHelper {

    /**
     * Integer division truncates to whole seconds, but the long overloads below read their
     * argument as milliseconds, so this value must be multiplied by 1000 before it is passed to
     * them.
     */
    public static long getCurrentTimestamp()
    {
        long tsLong = System.currentTimeMillis()/1000;
        return tsLong;
    }

    public static String getYearNumber(String timestamp){
        String yearNumber = "";

        try{
            // A null or non-numeric string throws NumberFormatException here, so the empty-string
            // result is kept. The 10-character text 1700000000 becomes 1700000000000 ms, while
            // 13-digit text is used unchanged; a leading minus sign counts toward the length.
            long time = Long.parseLong(timestamp);
            // up to 10 digits means the value is in seconds
            if(timestamp.length()<=10)
                time *= 1000;

            yearNumber = getYearNumber(time);
        }catch ( NumberFormatException ex ){
            Common.log("Error parsing time in getYearNumber " + ex.getStackTrace());
        }
        return yearNumber;
    }

    /**
     * Expects milliseconds since the epoch and returns the year in the default time zone, with at
     * least four digits.
     */
    public static String getYearNumber(long timeStamp){
        try{
            Calendar cal = Calendar.getInstance(new GregorianCalendar().getTimeZone());
            cal.setTimeInMillis(timeStamp);
            // A new formatter is built on each call, so no formatter state is shared between
            // threads; SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            Date netDate = (cal.getTime());
            return sdf.format(netDate);
        }
        catch(Exception ex){
            Common.log(ex.getStackTrace().toString());
            return null;
        }
    }

    public static String getDayNumber(String timestamp){
        String dayNumber = "";

        try{
            // Follows the same parse-and-scale path as getYearNumber(String), so the empty string
            // again signals unparseable input.
            long time = Long.parseLong(timestamp);
            // up to 10 digits means the value is in seconds
            if(timestamp.length()<=10)
                time *= 1000;

            dayNumber = getDayNumber(time);
        }catch ( NumberFormatException ex ){
            Common.log("Error parsing time in getDayNumber " + ex.getStackTrace());
        }
        return dayNumber;
    }

    public static String getDayNumber(long timeStamp){
        try{
            Calendar cal = Calendar.getInstance(new GregorianCalendar().getTimeZone());
            cal.setTimeInMillis(timeStamp);
            // "dd" pads single-digit days, so day 5 is returned as "05".
            SimpleDateFormat sdf = new SimpleDateFormat("dd");
            Date netDate = (cal.getTime());
            return sdf.format(netDate);
        }
        catch(Exception ex){
            Common.log(ex.getStackTrace().toString());
            return null;
        }
    }

    public static String getMonthShort(String timestamp){
        String monthName = "";

        try{
            long time = Long.parseLong(timestamp);
            // up to 10 digits means the value is in seconds
            if(timestamp.length()<=10)
                time *= 1000;

            monthName = getMonthShort(time);
        }catch ( NumberFormatException ex ){
            Common.log("Error parsing time in getMonthShort " + ex.getStackTrace());
        }
        return monthName;
    }

    public static String getMonthShort(long timeStamp){
        try{
            Calendar cal = Calendar.getInstance(new GregorianCalendar().getTimeZone());
            cal.setTimeInMillis(timeStamp);
            // "MMM" yields the abbreviated month name in the default locale, so the text changes
            // with the JVM locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM");
            Date netDate = (cal.getTime());
            return sdf.format(netDate);
        }
        catch(Exception ex){
            Common.log(ex.getStackTrace().toString());
            return null;
        }
    }

    public static String getMonthYearText(String timestamp){
        String monthName = "";

        try{
            long time = Long.parseLong(timestamp);
            // up to 10 digits means the value is in seconds
            if(timestamp.length()<=10)
                time *= 1000;

            monthName = getMonthYearText(time);
        }catch ( NumberFormatException ex ){
            Common.log("Error parsing time in getMonthYearText " + ex.getStackTrace());
        }
        return monthName;
    }

    public static String getMonthYearText(long timeStamp){
        try{
            Calendar cal = Calendar.getInstance(new GregorianCalendar().getTimeZone());
            cal.setTimeInMillis(timeStamp);
            // "MMMM" gives the full month name, then a space and the year.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
            Date netDate = (cal.getTime());
            return sdf.format(netDate);
        }
        catch(Exception ex){
            Common.log(ex.getStackTrace().toString());
            return null;
        }
    }

    public static String getLongDate(String timestamp){
        String longDate = "";

        try{
            long time = Long.parseLong(timestamp);
            // up to 10 digits means the value is in seconds
            if(timestamp.length()<=10)
                time *= 1000;

            longDate = getLongDate(time);
        }catch ( NumberFormatException ex ){
            Common.log("Error parsing time in getLongDate " + ex.getStackTrace());
        }
        return longDate;
    }

    public static String getLongDate(long timeStamp){
        try{
            Calendar cal = Calendar.getInstance(new GregorianCalendar().getTimeZone());
            cal.setTimeInMillis(timeStamp);
            // "hh" is the 12-hour clock and "aa" adds the AM/PM marker, so hour 13 prints as "01"
            // followed by the PM marker.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy, hh:mm aa");
            Date netDate = (cal.getTime());
            return sdf.format(netDate);
        }
        catch(Exception ex){
            Common.log(ex.getStackTrace().toString());
            return null;
        }
    }

    /**
     * Has no String overload, so callers holding seconds must multiply by 1000 themselves. The
     * output is month first and zero-padded, slash-separated.
     */
    public static String getDate(long timeStamp){
        try{
            Calendar cal = Calendar.getInstance(new GregorianCalendar().getTimeZone());
            cal.setTimeInMillis(timeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date netDate = (cal.getTime());
            return sdf.format(netDate);
        }
        catch(Exception ex){
            Common.log(ex.getStackTrace().toString());
            return null;
        }
    }

    public static String getTimeText(String timestamp){
        String timeText = "";

        try{
            // Values of 11 or 12 characters are treated as milliseconds, not seconds.
            long time = Long.parseLong(timestamp);
            // up to 10 digits means the value is in seconds
            if(timestamp.length()<=10)
                time *= 1000;
            timeText = getTimeText(time);

        }catch ( NumberFormatException ex ){
            Common.log("Error parsing time in getTimeText " + ex.getStackTrace());
        }
        return timeText;
    }

    public static String getTimeText(long timeStamp){
        try{
            Calendar cal = Calendar.getInstance(new GregorianCalendar().getTimeZone());
            cal.setTimeInMillis(timeStamp);
                // Shows only hours and minutes on the 12-hour clock, with an AM/PM marker and no
                // date or seconds.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                Date netDate = (cal.getTime());
                return sdf.format(netDate);
        }
        catch(Exception ex){
            Common.log(ex.getStackTrace().toString());
            return null;
        }
    }

}
