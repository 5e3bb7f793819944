/*
 * Turns dates from several input shapes (Calendar, Date, numeric parts, and strings such as
 * yyyy-mm-dd or yyyymmddhhmm) into display text. The order and locale of that text follow the
 * static Utils.language and Utils.dateFormat settings, which are read on every call. Each public
 * entry point chooses a locale and a template of %name% placeholders, builds a GregorianCalendar
 * for the wanted day, and hands both to format(Calendar, String, Locale). That method computes the
 * text for every date placeholder with SimpleDateFormat and substitutes it into the template.
 * Times are handled separately, through format12hour or fixed SimpleDateFormat patterns, not
 * through placeholders.
 */
package com.zenreno.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    /**
     * Token names for templates, written as %name%. The surrounding percent signs keep a short
     * name such as y from matching inside %yy%. Only the date tokens receive values in
     * format(Calendar, String, Locale); the time and am/pm tokens receive none.
     */
    enum Placeholder {
        yy, y, //year - 2013, 13
        MMM, MM, M, //month - December, Dec, D
        mm, m, //month - 01, 1
        DDD, DD, D, //day of week - Monday, Mon, M, T, S
        dd, d, dy, //day of month - 01, 1; day of year - 333
        dw, //day of week - 1, 2, 7, etc
        wm, wy, //week of month, week of year
        hh, h, kk, k, ii, i, //time placeholders, not filled in
        AA, A, aa, a, Aa //am/pm placeholders, not filled in
    }

    //automatically find the language
    public static String format(Calendar date, String format) {
        // Uses the device language rather than forcing English.
        return format(date, format, false);
    }

    //simplify the languages to english and others
    public static String format(Calendar date, String format, boolean isEnglish) {
        // English is used when isEnglish is true, or when no SimpleDateFormat locale shares the
        // default locale's language code.
        Locale l = Locale.ENGLISH;

        if (!isEnglish) {
            String lang = Locale.getDefault().getLanguage();
            // The first locale with a matching language wins, so which country variant is picked
            // depends on the order in which the platform lists them.
            for (Locale lo : SimpleDateFormat.getAvailableLocales()) {
                if (lo.getLanguage().equals(lang)) {
                    l = lo;
                    break;
                }
            }
        }

        return format(date, format, l);
    }

    /**
     * Fills a map with the text for every date placeholder from one reused formatter, swapping its
     * pattern before each format call, and then substitutes those values into the template.
     */
    public static String format(Calendar date, String format, Locale l) {

        //handle placeholders
        EnumMap<Placeholder, String> v = new EnumMap<Placeholder, String>(Placeholder.class);

        // The Date is rebuilt from the instant, and the formatter takes the Calendar's own time
        // zone, so the formatted fields agree with what date.get returns.
        final Date d = new Date(date.getTimeInMillis());

        SimpleDateFormat sdf = new SimpleDateFormat("", l);
        sdf.setTimeZone(date.getTimeZone());
        Calendar c = sdf.getCalendar();
        // W and w follow these settings: weeks start on Sunday, and the week holding the 1st
        // counts as week 1 however few days it has. For example, Dec 1 2013 is a Sunday, so Dec 7
        // falls in week 1 and Dec 8 in week 2 of the month.
        c.setMinimalDaysInFirstWeek(1);
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

        v.put(Placeholder.yy, Integer.toString(date.get(Calendar.YEAR)));
        // The two-digit year drops the first two characters, so 2013 gives 13.
        v.put(Placeholder.y, v.get(Placeholder.yy).substring(2));
        // Full month name for %MMM%, short name for %MM%, and the short name's first letter for
        // %M%; in English this gives December, Dec, D.
        sdf.applyLocalizedPattern("MMMM");
        v.put(Placeholder.MMM, sdf.format(d));
        sdf.applyLocalizedPattern("MMM");
        v.put(Placeholder.MM, sdf.format(d));
        v.put(Placeholder.M, v.get(Placeholder.MM).substring(0, 1));
        // Padded and unpadded month numbers, for example 03 and 3 for March.
        sdf.applyLocalizedPattern("MM");
        v.put(Placeholder.mm, sdf.format(d));
        sdf.applyLocalizedPattern("M");
        v.put(Placeholder.m, sdf.format(d));
        // Full weekday, short weekday, and its first letter upper-cased, for example Monday, Mon,
        // M.
        sdf.applyLocalizedPattern("EEEE");
        v.put(Placeholder.DDD, sdf.format(d));
        sdf.applyLocalizedPattern("EEE");
        String day = sdf.format(d);
        v.put(Placeholder.DD, day);
        v.put(Placeholder.D, day.substring(0, 1).toUpperCase());
        sdf.applyLocalizedPattern("dd");
        v.put(Placeholder.dd, sdf.format(d));
        sdf.applyLocalizedPattern("d");
        v.put(Placeholder.d, sdf.format(d));
        // Pattern letter D is the day of the year, 1 to 366; Dec 2 2013 gives 336.
        sdf.applyLocalizedPattern("D");
        v.put(Placeholder.dy, sdf.format(d));
        // This value comes from the input Calendar, not the formatter, so Sunday is 1 and Saturday
        // is 7 whatever the locale.
        v.put(Placeholder.dw, Integer.toString(date.get(Calendar.DAY_OF_WEEK)));
        sdf.applyLocalizedPattern("W");
        v.put(Placeholder.wm, sdf.format(d));
        sdf.applyLocalizedPattern("w");
        v.put(Placeholder.wy, sdf.format(d));

        // Each token is replaced everywhere in the template, in enum order; text outside the %...%
        // tokens is kept as written.
        for (Placeholder k : Placeholder.values()) {
            format = format.replaceAll("%" + k.name() + "%",
                    v.get(k));
        }

        return format;
    }

    //month starts at 1
    public static String format(int year, int month) {
        //choose order
        Locale o = Locale.US;
        // Short month and full year, for example Dec 2013 for year 2013 and month 12.
        String p = "%MM% %yy%";
        switch (Utils.language) {
            case "ja":
                o = Locale.JAPAN;
                p = "%yy%.%mm%";
                break;
            case "ko":
                o = Locale.KOREA;
                p = "%yy%.%mm%";
                break;
            default:
                // Reached only outside ja and ko. Setting 0 puts the year first, 1 and 2 put the
                // month number first, and 3 or any other value uses the short month name.
                switch (Utils.dateFormat) {
                    case 0: //yyyy-mm-dd
                        p = "%yy%.%mm%";
                        break;
                    case 1: //mm-dd-yyyy
                    case 2: //dd-mm-yyyy
                        p = "%mm%.%yy%";
                        break;
                    case 3: //Month DD, YYYY
                    default:
                        p = "%MM% %yy%";
                        break;
                }
                break;
        }

        Calendar d = new GregorianCalendar();
        // Day 15 exists in every month, so setting it never rolls the date into the next month, as
        // day 31 would in February. The time of day stays at the current time.
        d.set(year, month - 1, 15);
        return format(d, p, o);
    }

    //month starts at 1
    public static String format(String year, String month) {
        //choose order
        Locale o = Locale.US;
        // Full month name here, for example December 2013, where the int overload shows Dec 2013.
        String p = "%MMM% %yy%";
        switch (Utils.language) {
            case "ja": //YYYY年M月
                o = Locale.JAPAN;
                // Unpadded month with a space after the year mark, for example 2013年 3月 for March.
                p = "%yy%年 %m%月";
                break;
            case "ko": //YYYY년 M월
                o = Locale.KOREA;
                p = "%yy%년 %m%월";
                break;
            default:
                switch (Utils.dateFormat) {
                    case 0: //yyyy-mm-dd
                        p = "%yy%.%mm%";
                        break;
                    case 1: //mm-dd-yyyy
                    case 2: //dd-mm-yyyy
                        p = "%mm%.%yy%";
                        break;
                    case 3: //Month DD, YYYY
                    default:
                        p = "%MMM% %yy%";
                        break;
                }
                break;
        }

        try {
            Calendar d = new GregorianCalendar();
            // Both strings must be plain integers. Anything else throws NumberFormatException and
            // goes to the fallback below.
            d.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 15);
            return format(d, p, o);
        } catch (NumberFormatException e) {
            // The fallback rebuilds the same layouts as ordinary SimpleDateFormat patterns and
            // parses year and month joined as yyyy_MM. If that parse also fails, the result is an
            // empty string.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.US);
            switch (Utils.language) {
                case "ja": //YYYY年M月
                    sdf = new SimpleDateFormat("yyyy年M月", Locale.JAPAN);
                    break;
                case "ko": //YYYY년 M월
                    sdf = new SimpleDateFormat("yyyy년 M월", Locale.KOREA);
                    break;
                default:
                    switch (Utils.dateFormat) {
                        case 0: //yyyy-mm-dd
                            sdf = new SimpleDateFormat("yyyy.MM", Locale.US);
                            break;
                        case 1: //mm-dd-yyyy
                        case 2: //dd-mm-yyyy
                            sdf = new SimpleDateFormat("MM.yyyy", Locale.US);
                            break;
                        case 3: //Month DD, YYYY
                        default:
                            sdf = new SimpleDateFormat("MMMM yyyy", Locale.US);
                            break;
                    }
                    break;
            }
            try {
                return sdf.format(new SimpleDateFormat("yyyy_MM", Locale.US).parse(year + "_" + month));
            } catch (ParseException e1) {
                return "";
            }
        }
    }

    //month starts at 0; -1 for any part means the current date
    public static String format(int year, int month, int day, String sep, boolean showPad, boolean weekDay) {
        Locale o;
        String p;

        // The template depends on the language, then on dateFormat, sep and the two flags. For
        // example, dateFormat 1 with sep /, showPad and weekDay gives %DD%. %mm%/%dd%/%yy%, which
        // reads Mon. 12/02/2013 for year 2013, month 11, day 2.
        switch (Utils.language) {
            case "ja":
                o = Locale.JAPAN;
                if (showPad) p = "%yy%" + sep + "%mm%" + sep + "%dd%";
                else p = "%yy%" + sep + "%m%" + sep + "%d%";
                // Japanese and Korean put the full localized weekday after the date. The English
                // branches instead use the short weekday followed by a period.
                if (weekDay) p += " %DDD%";
                break;
            case "ko":
                o = Locale.KOREA;
                if (showPad) p = "%yy%" + sep + "%mm%" + sep + "%dd%";
                else p = "%yy%" + sep + "%m%" + sep + "%d%";
                if (weekDay) p += " %DDD%";
                break;
            default:
                o = Locale.US;
                switch (Utils.dateFormat) {
                    case 0: //yyyy-mm-dd
                        if (showPad) p = "%yy%" + sep + "%mm%" + sep + "%dd%";
                        else p = "%yy%" + sep + "%m%" + sep + "%d%";
                        if (weekDay) p += " %DD%.";
                        break;
                    case 1: //mm-dd-yyyy
                        if (showPad) p = "%mm%" + sep + "%dd%" + sep + "%yy%";
                        else p = "%m%" + sep + "%d%" + sep + "%yy%";
                        if (weekDay) p = "%DD%. " + p;
                        break;
                    case 2: //dd-mm-yyyy
                        if (showPad) p = "%dd%" + sep + "%mm%" + sep + "%yy%";
                        else p = "%d%" + sep + "%m%" + sep + "%yy%";
                        if (weekDay) p = "%DD%. " + p;
                        break;
                    // Case 3 and the default ignore sep and showPad and always show an unpadded
                    // day, for example Dec 2, 2013 or 2 Dec 2013.
                    case 3: //Month DD, YYYY
                        if (weekDay) p = "%DD%. %MM% %d%, %yy%";
                        else p = "%MM% %d%, %yy%";
                        break;
                    default: //dd Month YYYY
                        if (weekDay) p = "%DD%. %d% %MM% %yy%";
                        else p = "%d% %MM% %yy%";
                        break;
                }
                break;
        }

        Calendar d = new GregorianCalendar();
        // The date is set only when all three parts differ from -1. A -1 in any one part leaves
        // the whole calendar at the current date and time.
        if (year != -1 && month != -1 && day != -1) d.set(year, month, day);
        return format(d, p, o);
    }

    //original format: yyyy-mm-dd, optionally followed by the time
    public static String format2(String date, String sep, boolean showPad, boolean weekDay, boolean showTime) {
        String result = "";
        // Null or empty input yields an empty string, not today's date.
        if (!TextUtils.isEmpty(date)) {
            // Whitespace separates the date from an optional time. The date part needs at least
            // three dash-separated integers, or parsing throws.
            String[] arr = date.split("\\s+");
            String dt = arr[0];
            String tm = "";

            String[] dts = dt.split("-");
            if (showTime) {
                // The time token is appended as written after two spaces, and 00:00 is used when
                // it is missing. For example, 2013-12-02 14:30 with dateFormat 0 and sep . gives
                // 2013.12.02  14:30.
                try {
                    tm =  "  " + arr[1];
                } catch (ArrayIndexOutOfBoundsException e) {
                    if (showTime) tm = "  00:00";
                }
            }

            // The month is made 0-based because the six-argument format takes Calendar months.
            result = format(Integer.parseInt(dts[0]), Integer.parseInt(dts[1]) - 1, Integer.parseInt(dts[2]), sep, showPad, weekDay) + tm;
        }
        return result;
    }

    //original format: yyyy-mm-dd
    public static String format2(String date) {
        String result = "";
        if (!TextUtils.isEmpty(date)) {
            String[] dt = date.split("-");
            // Fixed style: dot separator, padded fields and no weekday, so 2013-12-02 shows as
            // 2013.12.02 under dateFormat 0.
            result = format(Integer.parseInt(dt[0]), Integer.parseInt(dt[1]) - 1, Integer.parseInt(dt[2]), ".", true, false);
        }
        return result;
    }

    //original format: yyyymmddhhmm
    public static String format3(String date) {
        String result = "";
        if (!TextUtils.isEmpty(date)) {
            // Fields are read at fixed positions, so the input needs at least 12 characters. For
            // example, 201312021430 is Dec 2 2013 at 14:30, shown as the padded date, two spaces,
            // then 02:30 PM in the default language.
            String y = date.substring(0, 4);
            String m = date.substring(4, 6);
            String d = date.substring(6, 8);
            String t = date.substring(8, 10) + ":" + date.substring(10, 12);
            result = format(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d), ".", true, false) + "  " + format12hour(t);
        }
        return result;
    }

    /**
     * Same layouts as format(int, int), but it takes an instant, so the Date's own day and time
     * are kept instead of being forced to the 15th.
     */
    public static String format4(Date date) {
        Locale o = Locale.US;
        String p = "%MM% %yy%";
        switch (Utils.language) {
            case "ja":
                o = Locale.JAPAN;
                p = "%yy%.%mm%";
                break;
            case "ko":
                o = Locale.KOREA;
                p = "%yy%.%mm%";
                break;
            default:
                switch (Utils.dateFormat) {
                    case 0: //yyyy-mm-dd
                        p = "%yy%.%mm%";
                        break;
                    case 1: //mm-dd-yyyy
                    case 2: //dd-mm-yyyy
                        p = "%mm%.%yy%";
                        break;
                    case 3: //Month DD, YYYY
                    default:
                        p = "%MM% %yy%";
                        break;
                }
                break;
        }

        Calendar d = new GregorianCalendar();
        d.setTime(date);
        return format(d, p, o);
    }

    //format a month number (M) as its short name (MMM)
    public static String format5(String date) {
        // Month numbers are returned as given for ja, ko and dateFormat 0 to 2. Any other setting
        // turns them into English short names, for example 3 into Mar.
        switch (Utils.language) {
            case "ja":
            case "ko":
                return date;
            default:
                if (Utils.dateFormat != -1) {
                    switch (Utils.dateFormat) {
                        case 0: //yyyy-mm-dd
                        case 1: //mm-dd-yyyy
                        case 2: //dd-mm-yyyy
                            return date;
                    }
                }

                SimpleDateFormat sdfmm = new SimpleDateFormat("MMM", Locale.US); // short
                SimpleDateFormat sdfm = new SimpleDateFormat("M", Locale.US); // single digit month
                try {
                    // Parsing with pattern M yields a Date in that month of 1970, and only the
                    // month is printed. Text that does not parse is returned unchanged.
                    return sdfmm.format(sdfm.parse(date));
                } catch (ParseException e) {
                    return date;
                }
        }
    }

    //original format: yyyy-mm-dd, optionally followed by the time
    public static String format6(String date, String sep) {
        Locale o = Locale.US;
        // Shows only month and day. With sep /, 2013-12-02 gives 12/02 under dateFormat 1, 02/12
        // under 2, Dec 2 under 3, and 2 Dec for -1 or any other value.
        String p = "%mm%" + sep + "%dd%";
        switch (Utils.language) {
            case "ja":
                o = Locale.JAPAN;
                p = "%mm%" + sep + "%dd%";
                break;
            case "ko":
                o = Locale.KOREA;
                p = "%mm%" + sep + "%dd%";
                break;
            default:
                if (Utils.dateFormat != -1) {
                    switch (Utils.dateFormat) {
                        case 0: //yyyy-mm-dd
                            p = "%mm%" + sep + "%dd%";
                            break;
                        case 1: //mm-dd-yyyy
                            p = "%mm%" + sep + "%dd%";
                            break;
                        case 2: //dd-mm-yyyy
                            p = "%dd%" + sep + "%mm%";
                            break;
                        case 3: //Month DD, YYYY
                            p = "%MM% %d%";
                            break;
                        default:
                            p = "%d% %MM%";
                            break;
                    }
                } else {
                    p = "%d% %MM%";
                }
                break;
        }

        Calendar d = new GregorianCalendar();
        // An empty date formats today. Otherwise anything after the first whitespace, such as a
        // time, is ignored.
        if (!TextUtils.isEmpty(date)) {
            String[] arr = date.split("\\s+");
            String dt = arr[0];
            String[] dts = dt.split("-");
            d.set(Integer.parseInt(dts[0]), Integer.parseInt(dts[1]) - 1, Integer.parseInt(dts[2]));
        }
        return format(d, p, o);
    }

    //original format: four leading characters, then yyyymmdd
    public static String format7(String date, String sep) {
        // Same layouts as format6, except that 0 and 1 share one branch and the named-month forms
        // pad the day, for example Dec 02.
        Locale o = Locale.US;
        String p = "%mm%" + sep + "%dd%";
        switch (Utils.language) {
            case "ja":
                o = Locale.JAPAN;
                p = "%mm%" + sep + "%dd%";
                break;
            case "ko":
                o = Locale.KOREA;
                p = "%mm%" + sep + "%dd%";
                break;
            default:
                if (Utils.dateFormat != -1) {
                    switch (Utils.dateFormat) {
                        case 0: //yyyy-mm-dd
                        case 1: //mm-dd-yyyy
                            p = "%mm%" + sep + "%dd%";
                            break;
                        case 2: //dd-mm-yyyy
                            p = "%dd%" + sep + "%mm%";
                            break;
                        case 3: //Month DD, YYYY
                            p = "%MM% %dd%";
                            break;
                        default:
                            p = "%dd% %MM%";
                            break;
                    }
                } else {
                    p = "%dd% %MM%";
                }
                break;
        }

        Calendar d = new GregorianCalendar();
        if (!TextUtils.isEmpty(date)) {
            // Characters 0 to 3 are skipped, and year, month and day come from positions 4 to 11,
            // so the input needs at least 12 characters.
            d.set(Integer.parseInt(date.substring(4, 8)),
                    Integer.parseInt(date.substring(8, 10)) - 1,
                    Integer.parseInt(date.substring(10, 12)));
        }
        return format(d, p, o);
    }

    //original format: yyyy-mm-dd
    public static String format8(String date, String sep) {
        Locale o = Locale.US;
        // Weekday, month and year without the day, for example Mon. 12/2013 for 2013-12-02 with
        // sep /. The locale stays US in every branch, so ja and ko also get the English short
        // weekday.
        String p = "%DD%. %mm%" + sep + "%yy%";
        switch (Utils.language) {
            case "ja":
                p = "%yy%" + sep + "%mm% %DD%.";
                break;
            case "ko":
                p = "%yy%" + sep + "%mm% %DD%.";
                break;
            default:
                if (Utils.dateFormat != -1) {
                    switch (Utils.dateFormat) {
                        case 0: //yyyy-mm-dd
                            p = "%yy%" + sep + "%mm% %DD%.";
                            break;
                        case 1: //mm-dd-yyyy
                        case 2: //dd-mm-yyyy
                            p = "%DD%. %mm%" + sep + "%yy%";
                            break;
                        case 3: //Month DD, YYYY
                        default:
                            p = "%DD%. %MM% %yy%";
                            break;
                    }
                } else {
                    p = "%DD%. %MM% %yy%";
                }
                break;
        }

        Calendar d = new GregorianCalendar();
        if (!TextUtils.isEmpty(date)) {
            String[] dt = date.split("-");
            d.set(Integer.parseInt(dt[0]), Integer.parseInt(dt[1]) - 1, Integer.parseInt(dt[2]));
        }
        return format(d, p, o);
    }

    public static String format9(String date) {
        Locale o = Locale.US;
        switch (Utils.language) {
            case "ja":
                o = Locale.JAPAN;
                break;
            case "ko":
                o = Locale.KOREA;
                break;
            default:
                break;
        }

        Calendar d = new GregorianCalendar();
        if (!TextUtils.isEmpty(date)) {
            String[] dt = date.split("-");
            d.set(Integer.parseInt(dt[0]), Integer.parseInt(dt[1]) - 1, Integer.parseInt(dt[2]));
        }
        // Full weekday name in the chosen locale, for example Monday for 2013-12-02. An empty date
        // gives today's weekday.
        return format(d, "%DDD%", o);
    }

    //like format2, but shows the time in 12hr with am/pm and without seconds
    //original format: yyyy-mm-dd hh:mm:00
    public static String format10(String date, String sep) {
        String result = "";

        if (!TextUtils.isEmpty(date)) {
            String[] arr = date.split("\\s+");
            String dt = arr[0];
            // The time part is required here. A date with no whitespace-separated time throws
            // ArrayIndexOutOfBoundsException.
            String tm = arr[1];

            String p = "%mm%" + sep + "%dd%" + sep + "%yy%";
            switch (Utils.language) {
                case "ja":
                case "ko":
                    p = "%yy%" + sep + "%mm%" + sep + "%dd%";
                    break;
                default:
                    if (Utils.dateFormat != -1) {
                        switch (Utils.dateFormat) {
                            case 0: //yyyy-mm-dd
                                p = "%yy%" + sep + "%mm%" + sep + "%dd%";
                                break;
                            case 1: //mm-dd-yyyy
                                p = "%mm%" + sep + "%dd%" + sep + "%yy%";
                                break;
                            case 2: //dd-mm-yyyy
                                p = "%dd%" + sep + "%mm%" + sep + "%yy%";
                                break;
                            case 3: //Month DD, YYYY
                                p = "%MM% %d%, %yy%";
                                break;
                            default:
                                p = "%d% %MM% %yy%";
                                break;
                        }
                    } else {
                        p = "%d% %MM% %yy%";
                    }
                    break;
            }

            Calendar d = new GregorianCalendar();
            String[] dts = dt.split("-");
            d.set(Integer.parseInt(dts[0]), Integer.parseInt(dts[1]) - 1, Integer.parseInt(dts[2]));
            // The date part is always formatted in Locale.US. For ja and ko the layout only
            // reorders the numeric fields.
            String da = format(d, p, Locale.US);


            SimpleDateFormat sdft = new SimpleDateFormat("HH:mm", Locale.US); // hours - minutes
            SimpleDateFormat sdfam = new SimpleDateFormat("hh:mm aa", Locale
                    .US); //hours - minute AM|PM
            String t;
            try {
                // The HH:mm parse reads the leading hours and minutes and ignores the trailing
                // seconds, so 14:30:00 becomes 02:30 pm after lower-casing. Time text that does
                // not parse is shown as given.
                t = sdfam.format(sdft.parse(tm)).toLowerCase();
            } catch (ParseException e) {
                t = tm;
                return da + " " + t;
            }

            return da + " " + t;
        }

        return result;
    }

    //original time format: HH:mm
    public static String format12hour(String time) {
        // Parses a 24-hour HH:mm time and reformats it as 12-hour time with the locale's am/pm
        // marker. Korean puts the marker before the time with a space, Japanese puts it before
        // without a space, and other languages put it after, so 14:30 gives 02:30 PM.
        SimpleDateFormat sdf24hr = new SimpleDateFormat("HH:mm", Locale.US); //24hr
        try {
            Date date = sdf24hr.parse(time);
            switch (Utils.language) {
                case "ko":
                    return new SimpleDateFormat("aa hh:mm", Locale.KOREA).format(date);
                case "ja":
                    return new SimpleDateFormat("aahh:mm", Locale.JAPAN).format(date);
                default:
                    return new SimpleDateFormat("hh:mm aa", Locale.US).format(date);
            }
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and the input is returned unchanged.
            e.printStackTrace();
        }
        return time;
    }
}
