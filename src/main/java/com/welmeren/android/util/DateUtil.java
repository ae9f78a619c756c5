package com.welmeren.android.util;

import java.util.Date;

/**
 * Date computations and manipulations.
 */
public class DateUtil {

	/**
	 * 86,400,000 ms. Declared long, so offsetDays * MILLIS_ON_DAY in seekDay is done in long
	 * arithmetic and does not overflow int for large offsets.
	 */
	public static long MILLIS_ON_DAY = 60*60*24*1000;

	/**
	 * Moves now by whole 24-hour steps; a negative offset goes back. The time of day is kept.
	 */
	public static Date seekDay(int offsetDays) {
		Date newDate = new Date();
		newDate.setTime(new Date().getTime() + offsetDays * MILLIS_ON_DAY);
		return newDate;
	}

	
	/**
	 * Get The number of days between today and a given date. 
	 * If date past, offset < 0<br>
	 * If date is today, offset == 0<br>
	 * If date future, offset > 0.<br>
	 * e.g. if today is 01/01/2014 10:00 and given date is 01/01/2014 12:00 offset is 0<br>
	 * e.g. of two days forward starts from the beginning of the day that is 
	 * if today is 01/01/2014 10:00 and given date is 02/01/2014 12:00 offset is 1<br>
	 * 
	 * @param dend
	 *            Date to be compared to today
	 * @return number of days in advance or behind the given date.
	 */
	public static int offsetDay(Date dend) {
		return offsetDay(new Date(), dend);
	}

	/**
	 * Get The number of days between a start date and a given date. 
	 * If date before start, offset < 0<br>
	 * If date is the same day as start, offset == 0<br>
	 * If date after start, offset > 0.<br>
	 * e.g. if start is 01/01/2014 10:00 and given date is 01/01/2014 12:00 offset is 0<br>
	 * e.g. of two days forward starts from the beginning of the day that is 
	 * if start is 01/01/2014 10:00 and given date is 02/01/2014 12:00 offset is 1<br>
	 * 
	 * @param dstart
	 *            Date to compare from
	 * @param dend
	 *            Date to be compared to the start date
	 * @return number of days in advance or behind the given date.
	 */
	public static int offsetDay(Date dstart, Date dend) {
		// Both ends are truncated first, so the difference is an exact multiple of a day. For
		// example, 10:00 on one day to 12:00 the next gives 1.
		return (int) ((getStartDay(dend) - getStartDay(dstart)) / MILLIS_ON_DAY);
	}
	
	public static boolean sameDay(Date d1, Date d2) {
		return d1.getYear() == d2.getYear() && d1.getMonth() == d2.getMonth() && d1.getDate() == d2.getDate();
	}

	/**
	 * Cuts the time to a multiple of 86,400,000 ms since the epoch, which is midnight UTC, not
	 * local midnight.
	 */
	public static long getStartDay(Date date) {
		return new Date(date.getTime() - date.getTime() % (MILLIS_ON_DAY))
				.getTime();
	}

	public static boolean isPast(Date date) {
		return date.getTime() < new Date().getTime();
	}

	public static boolean isFuture(Date date) {
		return date.getTime() > new Date().getTime();
	}

	/**
	 * Both bounds are exclusive, so exactly at start or end counts as not now.
	 */
	public static boolean isNow(Date start, Date end) {
		long now = new Date().getTime();
		return start.getTime() < now && now < end.getTime();
	}

}
