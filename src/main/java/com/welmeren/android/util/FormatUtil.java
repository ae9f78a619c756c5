/*
 * Formats prices, numbers and dates through shared static patterns and a static locale.
 * getFormatCurrency and getCustom first reset the locale from the build flavour via initLocale,
 * and every date helper goes through getCustom. getFormatNumber skips that step and uses whatever
 * locale is currently stored.
 */
package com.welmeren.android.util;

import com.welmeren.android.cc.BuildConfig;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtil {
	
	/**
	 * Mutable and shared by every formatter here; initLocale may overwrite it.
	 */
	public static Locale DEFAULT_LOCALE = Locale.UK;
		
	public static String DEFAULT_TIME = "HH:mm";
	public static String DEFAULT_LONG_DATE = "dd-MM-yy";
	public static String DEFAULT_SHORT_DATE = "dd/MM/yy";
	public static String DEFAULT_DAYOFWEEK = "EEE";
	public static String DEFAULT_MONTH = "MMM";
	/**
	 * Built once when the class loads, so later changes to DEFAULT_TIME or DEFAULT_LONG_DATE do
	 * not reach it.
	 */
	public static String DEFAULT_TIMEDATE = DEFAULT_TIME + " " + DEFAULT_LONG_DATE;
	public static String DEFAULT_DATES_SEPARATOR = " - "; 

	public static NumberFormat getFormatCurrency() {
		initLocale();
		NumberFormat nf = NumberFormat.getCurrencyInstance(DEFAULT_LOCALE);
		return nf;
	}

	/**
	 * The build flavour picks the locale: UK for the uk flavours, US for the usa ones.
	 */
	private static void initLocale() {
		// The uk check runs first, so a flavour containing both strings picks UK; a flavour
		// containing neither keeps the current locale.
		if (BuildConfig.FLAVOR.contains("uk")) {
			DEFAULT_LOCALE = Locale.UK;
		} else if (BuildConfig.FLAVOR.contains("usa")) {
			DEFAULT_LOCALE = Locale.US;
		}
	}

	public static NumberFormat getFormatNumber() {
		NumberFormat nf = NumberFormat.getNumberInstance(DEFAULT_LOCALE);
		return nf;
	}

	/**
	 * Parses with the number format, then reformats as currency; with a UK locale "1,234.5"
	 * becomes 1234.5 and then "£1,234.50".
	 */
	public static String formatPrice(String number) {
		Number num = getPrice(number);
		return getPrice(num);
	}

	public static String getPrice(Number number) {
		return getFormatCurrency().format(number);
	}

	public static Number getPrice(String number) {
		Number nn;
		try {
			nn = getFormatNumber().parse(number);
		} catch (ParseException e) {
			e.printStackTrace();
			// Text that cannot be parsed falls back to 0, so formatPrice shows a zero amount
			// instead of failing.
			nn = 0;
		}
		return nn;
	}
	
	public static CharSequence getCustom(String format) {
		return getCustom(format, new Date());
	}
	
	public static CharSequence getCustom(String format, Date date) {
		initLocale();
    	SimpleDateFormat sdf = new SimpleDateFormat(format, DEFAULT_LOCALE);
    	sdf.setTimeZone(TimeZone.getDefault());
    	return sdf.format(date);
	}
	
	public static CharSequence getTime(Date date) {
		return getCustom(DEFAULT_TIME, date);
	}

	public static CharSequence getDate(Date date) {
		return getCustom(DEFAULT_LONG_DATE, date);
	}
	
	public static CharSequence getDayOfWeek(Date date) {
		return getCustom(DEFAULT_DAYOFWEEK, date);
	}
	
	public static CharSequence getMonth(Date date) {
		return getCustom(DEFAULT_MONTH, date);
	}

	public static CharSequence getShortDate(Date date) {
		return getCustom(DEFAULT_SHORT_DATE, date);
	}

	public static CharSequence getTimeDate(Date date) {
		return getCustom(DEFAULT_TIMEDATE, date);
	}
	
	/**
	 * The weekday is taken from d1 only, followed by the time range of both dates.
	 */
	public static CharSequence getDoWTimeToTime(Date d1, Date d2) {
		CharSequence cs = getCustom(DEFAULT_DAYOFWEEK, d1) + " " + getTimeToTime(d1, d2);
		return cs;
	}
	
	public static CharSequence getTimeToTime(Date d1, Date d2) {
		CharSequence cs = getCustom(DEFAULT_TIME, d1) + DEFAULT_DATES_SEPARATOR + getCustom(DEFAULT_TIME, d2);
		return cs;
	}

}
