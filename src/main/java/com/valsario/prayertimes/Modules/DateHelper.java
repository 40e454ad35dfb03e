/*
 * Static helpers that turn a Date into display text or numeric fields in the Gregorian, ICU
 * Islamic and ICU Chinese calendars, plus month and seconds arithmetic. Islamic text goes from a
 * fresh IslamicCalendar's zero-based month through convertIslamicMonthToString to a localized
 * string resource, so those methods need a Context. No state is kept between calls, and a null
 * Date means the current moment wherever a calendar is built.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;

import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.valsario.prayertimes.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
	
	/**
	 * Short weekday and month names come from the default locale; the day pads to two digits and
	 * the year to four, so day 5 of year 987 ends in "05.0987".
	 */
	public static String getTimeViewGregorianDate(Date date){
		Calendar sCalendar = Calendar.getInstance();
		if (date != null) sCalendar.setTime(date);
		String sDay = sCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
		String sMonth = sCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
		int dayInMonth = sCalendar.get(Calendar.DAY_OF_MONTH);
		int year = sCalendar.get(Calendar.YEAR);
		String dateString = sDay + " " + sMonth + "." + String.format("%02d", dayInMonth)+ "." + String.format("%04d", year);
		return dateString;
	}
	
	@SuppressWarnings("deprecation")
	public static String getTimeViewIslamicDate(Context c, Date date){
		// The zero-based month read here is the index convertIslamicMonthToString expects; the day
		// and year stay unpadded.
		IslamicCalendar sCalendar = new IslamicCalendar();
		if (date != null) sCalendar.setTime(date);
		int month = sCalendar.get(Calendar.MONTH);
		int day = sCalendar.get(Calendar.DATE);
		int year = sCalendar.get(Calendar.YEAR);
		String monthText = convertIslamicMonthToString(c, month); 
		String dateString =  monthText + " " + day + " " + year;
		return dateString;
	}
	
	/**
	 * Values outside 0 to 11, negative or larger, fall back to the same name as month 0.
	 */
	public static String convertIslamicMonthToString(Context c, int month){
		String monthText;
		switch (month){
		case 0:
			monthText = c.getString(R.string.muharram);
			break;
		case 1:
			monthText = c.getString(R.string.saphar);
			break;
		case 2:
			monthText = c.getString(R.string.rabia_al_awwel);
			break;
		case 3:
			monthText = c.getString(R.string.rabia_al_thani);
			break;
		case 4:
			monthText = c.getString(R.string.jomada_al_awwel);
			break;
		case 5:
			monthText = c.getString(R.string.jomada_al_thani);
			break;
		case 6:
			monthText = c.getString(R.string.rajab);
			break;
		case 7:
			monthText = c.getString(R.string.sha_ban);
			break;
		case 8:
			monthText = c.getString(R.string.ramadan);
			break;
		case 9:
			monthText = c.getString(R.string.shawwal);
			break;
		case 10:
			monthText = c.getString(R.string.dul_qa_dah);
			break;
		case 11:
			monthText = c.getString(R.string.dul_hijjah);
			break;
		default:
			monthText = c.getString(R.string.muharram);
		}
		return monthText;
	}
	
	/**
	 * Integer division splits the total: 3725 seconds gives h = 1, m = (3725 - 3600) / 60 = 2, s =
	 * 5, so "01:02:05"; 100 or more hours print wider than two digits.
	 */
	public static String convertSecondsToHourMinuteSecondFormat(int seconds){
		int h = seconds / 3600;
		int m = (seconds - h * 3600) / 60;
		int s = seconds - h* 3600 - m * 60;
		String str_hour = String.format("%02d", h);
		String str_minute = String.format("%02d", m);
		String str_second = String.format("%02d", s);
		String s_time = str_hour + ":" + str_minute + ":" + str_second;
		return s_time;
	}
	
	/**
	 * Hours are computed but not printed, so 3725 seconds gives "02:05".
	 */
	public static String convertSecondsToMinuteSecondFormat(int seconds){
		int h = seconds / 3600;
		int m = (seconds - h * 3600) / 60;
		int s = seconds - h* 3600 - m * 60;
		String str_minute = String.format("%02d", m);
		String str_second = String.format("%02d", s);
		String s_time = str_minute + ":" + str_second;
		return s_time;
	}
	
	/**
	 * Returns an empty string when the Islamic month and day match no pair below; the pairs are
	 * all distinct, so the order of checks does not change the result.
	 */
	public static String convertGregorianDateToIslamicFestival(Context c, Date d){
		String festivalName = "";
		IslamicCalendar sCalendar = new IslamicCalendar();
		if (d != null) sCalendar.setTime(d);
		// calendar months are zero-based, the festival table below is one-based
		int month = sCalendar.get(Calendar.MONTH) + 1;
		int date = sCalendar.get(Calendar.DAY_OF_MONTH);
		if (month == 3 && date == 12){
			festivalName = c.getString(R.string.milad_un_nabi);
		}
		else if (month == 7 && date == 26){
			festivalName = c.getString(R.string.lailat_al_miraj);
		}
		else if (month == 8 && date == 14){
			festivalName = c.getString(R.string.lailat_al_bara_ah);
		}
		else if (month == 9 && date == 1){
			// This day returns the same string resource as the month name Ramadan.
			festivalName = c.getString(R.string.ramadan);
		}
		else if (month == 9 && date == 26){
			festivalName = c.getString(R.string.laylat_al_kadr);
		}
		else if (month == 10 && date == 1){
			festivalName = c.getString(R.string.eid_al_fitr);
		}
		else if (month == 12 && date == 9){
			festivalName = c.getString(R.string.waqf_al_arafa_hajj);
		}
		else if (month == 12 && date == 10){
			festivalName = c.getString(R.string.eid_al_adha);
		}
		else if (month == 1 && date == 1){
			festivalName = c.getString(R.string.hijra);
		}
		else if (month == 1 && date == 10){
			festivalName = c.getString(R.string.day_of_ashura);
		}
		return festivalName;
	}
	
	/**
	 * Month is zero-based. Setting day 1 before moving keeps a current day such as 31 from rolling
	 * over; adding a month and then a day back lands on the target month's last day, so month 1 of
	 * a leap year gives 29 Dates.
	 */
	public static ArrayList<Date> getDatesInMonth(int year, int month){
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.YEAR, year);
	    cal.set(Calendar.MONTH, month);
	    cal.set(Calendar.DAY_OF_MONTH, 1);
	    cal.add(Calendar.MONTH, 1);
	    cal.add(Calendar.DATE, -1);
	    int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	    ArrayList<Date> dateList = new ArrayList<Date>();
	    // Each Date keeps the current time of day, since the calendar came from getInstance and
	    // its hour fields are never cleared.
	    for (int i = 0; i < maxDay ; i++){
		    cal.set(Calendar.DAY_OF_MONTH, i+1);
	    	dateList.add(cal.getTime());
	    }
	    return dateList;
	}

	/**
	 * Returns {year, month, day} as ICU's ChineseCalendar reports them, with the month zero-based.
	 */
	public static int[] convertGregorianDateToChineseDateDigit(Date d){
		ChineseCalendar cal = new ChineseCalendar();
		if (d != null) cal.setTime(d);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DAY_OF_MONTH);
		return new int[]{year, month, date};
	}
	
	/**
	 * The month stays zero-based here, unlike the festival lookup, which adds one.
	 */
	public static int[] convertGregorianDateToIslamicDateDigit(Date d){
		IslamicCalendar cal = new IslamicCalendar();
		if (d !=null) cal.setTime(d);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DAY_OF_MONTH);
		return new int[]{year, month, date};
	}

	/**
	 * Wraps below zero-based month 0: (year, 0) gives (year - 1, 11).
	 */
	public static int[] getPreviousMonthNumbers(int year, int month){
		int pMonth = month - 1;
		int pYear = year;
		if (pMonth < 0){
			pMonth = 11;
			pYear = pYear - 1;
		}
		return new int[]{pYear, pMonth};

	}
	
	/**
	 * Wraps past month 11: (year, 11) gives (year + 1, 0).
	 */
	public static int[] getNextMonthNumbers(int year, int month){
		int nMonth = month + 1;
		int nYear = year;
		if (nMonth > 11){
			nMonth = 0;
			nYear = nYear + 1;
		}
		return new int[]{nYear, nMonth};
	}

	/**
	 * Parses in the default time zone, giving local midnight; null, empty or unparseable input
	 * returns null.
	 */
	public static Date convertyyyyMMddToDate(String dateString){
		Date date = null;
		if (dateString == null || dateString.length() == 0 ) return null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Null gives an empty string; otherwise a two-digit month and day joined by a dot.
	 */
	public static String convertDateToMMdd(Date date){
		if (date == null) return "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
		String dateString = dateFormat.format(date);
		return dateString;
	}

	/**
	 * Full weekday name in the default locale, or an empty string for null.
	 */
	public static String convertDateToEEEE(Date date){
		if (date == null) return "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		String dateString = dateFormat.format(date);
		return dateString;
	}

}
