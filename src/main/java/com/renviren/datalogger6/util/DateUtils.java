package com.renviren.datalogger6.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {

	private Date checkFromDate = null;
	private Date checkToDate = null;
	private List<SimpleDateFormat> dateFormats = new ArrayList<SimpleDateFormat>();

	public DateUtils() {
		// multiParse accepts only dates strictly between these two bounds.
		checkFromDate = tryToParse("1990-01-01", new SimpleDateFormat("yyyy-MM-dd"));
		checkToDate = tryToParse("2030-01-01", new SimpleDateFormat("yyyy-MM-dd"));
		// Longer patterns come first because parse ignores trailing text: "yyyy/MM/dd" alone would
		// accept "2020/01/02 10:00" and drop the time. These SimpleDateFormat objects are not
		// thread-safe.
		dateFormats.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ssZ"));
		dateFormats.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z"));
		dateFormats.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));
		dateFormats.add(new SimpleDateFormat("yyyy/MM/dd HH:mm"));
		dateFormats.add(new SimpleDateFormat("yyyy/MM/dd"));
		dateFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ"));
		dateFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z"));
		dateFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		dateFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		dateFormats.add(new SimpleDateFormat("yyyy-MM-dd"));
	}

	private Date tryToParse(String dateString, SimpleDateFormat format) {
		Date date = null;

		try {
			date = format.parse(dateString);
		} catch (ParseException e) {
		}

		return date;
	}

	public static String getDateString(int year, int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		// Calendar.MONTH is zero-based, so month 0 is January.
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, day);

		return sdf.format(cal.getTime());
	}

	public static String getDateString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return sdf.format(cal.getTime());
	}

	public static String getTimeString(int hour, int min) {
		DecimalFormat twoDigitFormat = new DecimalFormat("00");
		return twoDigitFormat.format(hour) + ":" + twoDigitFormat.format(min);
	}

	public Date multiParse(String dateString) {
		Date date = null;

		for (SimpleDateFormat format : dateFormats) {
			date = tryToParse(dateString, format);
			// If no format yields an in-range date, the last format's result is returned, which
			// may be null or out of range.
			if (date != null && date.after(checkFromDate) && date.before(checkToDate))
				break;
		}

		return date;
	}

	/**
	 * Expects odd julian Example 12313
	 * 
	 * @param oddJulianString
	 *            julian string
	 * @return date
	 * @throws ParseException
	 *             if the odd julian string is not in the format or can't be
	 *             related to a date
	 */
	public static Date getDateFromUgsiJulian5(String oddJulianString) throws ParseException {
		DateFormat sdf = new SimpleDateFormat("yyyyDDDww", Locale.US);
		Date date = null;

		// Null input, or input not five characters long, gives null. Only the years 2001 to 2007
		// are tried, and the first whose day and week round-trip wins. "12313" means day 123, week
		// 13. If no year matches, the 2007 parse is returned.
		if (oddJulianString != null && oddJulianString.length() == 5) {
			for (int i = 2001; i <= 2007; i++) {
				date = sdf.parse(i + oddJulianString);
				if (getUgsiJulian5FromDate(date).equals(oddJulianString)) {
					break;
				}
			}
		}
		return date;
	}

	/**
	 * Retrieves the UGSI Julian Format (5 digit) from a date: the three digit
	 * day of year followed by the two digit week of year
	 * 
	 * @param date
	 *            date
	 * @return a string of 5 digits
	 */
	public static String getUgsiJulian5FromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// Week numbers follow the default locale's Calendar rules.
		return String.format(Locale.US, "%03d", cal.get(Calendar.DAY_OF_YEAR)) + String.format(Locale.US, "%02d", cal.get(Calendar.WEEK_OF_YEAR));
	}

	/**
	 * Expects julian format of 11234 Example 2011/123
	 * 
	 * @param julianString
	 *            5 digit julian string
	 * @return date
	 * @throws ParseException
	 *             if the 5 digit date is not in the correct format, or can't be
	 *             parsed into a date.
	 */
	public static Date getDateFromJulian5(String julianString) throws ParseException {
		// "11123" parses as day 123 of 2011. The two-digit year is placed in SimpleDateFormat's
		// window around the current date.
		return new SimpleDateFormat("yyD", Locale.US).parse(julianString);
	}

	/**
	 * @param date
	 * @return Julian Year
	 */
	public static String getJulianYearFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// 2011 gives "11"; years before 2000 give a negative value such as "-5".
		return "" + String.format(Locale.US, "%02d", cal.get(Calendar.YEAR) - 2000);
	}

	/**
	 * @param date
	 *            - date
	 * @return day of year as a three digit string
	 */
	public static String getJulianDaysFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return "" + String.format(Locale.US, "%03d", cal.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * @param time
	 *            - hh:mm:ss
	 * @return seconds - seconds of day
	 */
	public Integer getSecondsFromTime(String time) {
		Integer parsedTime = 0;
		Integer hours = null;
		Integer minutes = null;
		Integer seconds = null;

		// Blank, colon-less or non-numeric input gives 0. "01:02:03" gives 3723. Fields are not
		// range-checked, so "0:90:0" gives 5400.
		if (ScUtils.isBlank(time)) return parsedTime;

		int index1 = time.indexOf(":");
		int index2 = -1;

		if (index1 > -1) {
			index2 = time.indexOf(":", index1 + 1);
		} else {
			index2 = time.indexOf(":", index1);
		}

		if (index1 > -1 && index2 > -1) {
			String timeSub1 = time.substring(0, index1);
			String timeSub2 = time.substring(index1 + 1, index2);
			String timeSub3 = time.substring(index2 + 1);

			try {
				hours = Integer.valueOf(timeSub1);
				minutes = Integer.valueOf(timeSub2);
				seconds = Integer.valueOf(timeSub3);
			} catch (NumberFormatException nfe) {
			}

			if (hours != null && minutes != null && seconds != null) {
				parsedTime = hours * 60 * 60 + minutes * 60 + seconds;
			}
		}

		return parsedTime;
	}

	/**
	 * @param seconds
	 * @return formatted [H:]MM:SS string
	 */
	public static String getTimeFromSeconds(Integer seconds) {
		if (seconds == null) {
			return "00:00";
		}

		// 3725 gives "1:02:05", 125 gives "02:05", and 90000 (25 hours) gives "1:00:00". Hours are
		// not zero-padded.
		int day = (int) TimeUnit.SECONDS.toDays(seconds);
		long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
		long minutes = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
		long secondsRemainder = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);
		String output = "";

		// Days are not included in the string.
		output += hours > 0 ? hours + ":" : "";
		output += minutes > 0 ? (minutes < 10 ? "0" : "") + minutes : "00";
		output += ":";
		output += (secondsRemainder < 10 ? "0" : "") + secondsRemainder;

		return output;
	}
}
