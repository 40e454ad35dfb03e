/*
 * Builds the statistics page for the day two days before today. initData looks up that day's five
 * prayer records in SQLite and turns them into per-prayer bar heights, start and end clock times
 * and minute durations. It also works out a completed count, a percentage of five (3 done gives
 * 60) and a total in hours. initView then hands all of it to a StatisticsViewOfFifthFourthThird
 * and returns that view's root. The fields only carry state from initData to initView, so initData
 * must run first; it resets them, so each view creation starts from the defaults.
 */
package com.valsario.prayertimes.Display;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsario.prayertimes.Modules.DateHelper;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * 
 * 统计前天的礼拜数据
 * */
public class StatisticsThirdFragment extends Fragment {

	/* 总共完成的礼拜数 */
	private int completed = 0;
	/* 完成的礼拜百分比 */
	private int completionPercent = 0;
	/* 总共的礼拜时间 */
	private String prayTimeSumString = "0";
	private SQLiteHelper helper;
	/**
	 * Row for the target day, keyed "fajr_start", "fajr_duration" and so on for the five prayers;
	 * when it is null, every display value keeps its default.
	 */
	private HashMap<String, String> map;
	/* 礼拜直方图表的高度数据，[0.0~1.0] */
	private float[] HistogramViewArrayHeight = { 0, 0, 0, 0, 0 };
	/* 礼拜直方图表的开始时间 */
	private String[] startTimeArray = { "无", "无", "无", "无", "无" };
	/**
	 * Index 0 to 4 of this and the other per-prayer arrays is fajr, dhuhr, asr, maghrib, isha, in
	 * the order initData fills them; "无" stays for a prayer with no start time or whose times
	 * failed to parse.
	 */
	private String[] endTimeArray = { "无", "无", "无", "无", "无" };
	/* 礼拜时间 */
	private String[] durationTimeArray = { "0", "0", "0", "0", "0" };
	/* 日期数据 */
	private String prayTimeCalendarDataContent = "";
	/**
	 * Year shown as a suffix, "." followed by the year, beside the month/day string.
	 */
	private String prayTimeCalendarDataYearContent = "";
	/* 伊斯兰日期数据 */
	private String prayTimeLunarDataContent = "";
	private String prayTimeLunarDataYearContent = "";
	
	/**
	 * Empty arguments bundle; the fragment reads no arguments and always shows the same relative
	 * day.
	 */
	public static StatisticsThirdFragment newInstance() {
		StatisticsThirdFragment newFragment = new StatisticsThirdFragment();
		Bundle bundle = new Bundle();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView();
	}

	/**
	 * initData runs before any setter so the view receives the freshly computed arrays and counts;
	 * the "not done" count is whatever is left of five after the completed ones.
	 */
	protected View initView() {
		// 初始化Fragment的数据
		initData();
		StatisticsViewOfFifthFourthThird svofst = new StatisticsViewOfFifthFourthThird(
				getActivity());
		svofst.setHistogramViewArrayHeight(HistogramViewArrayHeight);
		svofst.setStartTime(startTimeArray);
		svofst.setEndTime(endTimeArray);
		svofst.setDurationTime(durationTimeArray);
		svofst.setPrayTimePercentContent(completionPercent);
		svofst.setPrayTimeDoneCountContent(completed);
		svofst.setPrayTimeNotDoCountContent(5 - completed);
		svofst.setPrayTimeSumContent(prayTimeSumString);
		svofst.setPrayTimeWhichDayContent(getActivity().getString(
				R.string.statistics_the_day_before_yes));
		svofst.setPrayTimeCalendarDataContent(prayTimeCalendarDataContent);
		svofst.setPrayTimeCalendarDataYearContent(prayTimeCalendarDataYearContent);
		svofst.setPrayTimeLunarDataContent(prayTimeLunarDataContent);
		svofst.setPrayTimeLunarDataYearContent(prayTimeLunarDataYearContent);
		return svofst.getView();
	}

	/**
	 * Runs on every view creation and reads the device's current date and default time zone, so
	 * the target day moves at local midnight.
	 */
	private void initData() {
		/* 初始化数据库数据 */
		helper = new SQLiteHelper(getActivity());

		/* 得到前天 */
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Subtracting two days rolls over month and year boundaries, e.g. the 1st of a month
		// becomes the second-to-last day of the month before.
		cal.add(Calendar.DAY_OF_MONTH, -2);// 前天

		// 得到前天的年月日
		int anteayerYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based; the +1 gives 1 to 12 for the switch below and for the
		// database query.
		int anteayerMonth = cal.get(Calendar.MONTH) + 1;
		int anteayerDay = cal.get(Calendar.DATE);

		// 初始化动态的日历时间获取
		String month = "";
		switch (anteayerMonth) {
		case 1:
			month = getActivity().getString(R.string.january);
			break;
		case 2:
			month = getActivity().getString(R.string.february);
			break;
		case 3:
			month = getActivity().getString(R.string.March);
			break;
		case 4:
			month = getActivity().getString(R.string.April);
			break;
		case 5:
			month = getActivity().getString(R.string.May);
			break;
		case 6:
			month = getActivity().getString(R.string.June);
			break;
		case 7:
			month = getActivity().getString(R.string.July);
			break;
		case 8:
			month = getActivity().getString(R.string.Augest);
			break;
		case 9:
			month = getActivity().getString(R.string.September);
			break;
		case 10:
			month = getActivity().getString(R.string.October);
			break;
		case 11:
			month = getActivity().getString(R.string.November);
			break;
		case 12:
			month = getActivity().getString(R.string.December);
			break;
		}
		// The day is zero-padded, so the 5th gives the month name followed by "/05".
		prayTimeCalendarDataContent = month + "/"
				+ String.format("%02d", anteayerDay);
		prayTimeCalendarDataYearContent = "." + String.valueOf(anteayerYear);
		
		/* 得到伊斯兰历月份和天数 */
        // 数组前三项依次为年、月（从0开始）、日
        int[] ISLData = DateHelper.convertGregorianDateToIslamicDateDigit(cal.getTime());
        int ISLCurrentYear = ISLData[0];
        // The converter's month is zero-based and is shifted so it prints like the Gregorian one,
        // e.g. index 8 shows "09".
        int ISLCurrentMonth = ISLData[1] + 1;
        int ISLCurrentDay = ISLData[2];
        prayTimeLunarDataContent = String.format("%02d", ISLCurrentMonth) + "/"
                + String.format("%02d", ISLCurrentDay);
        prayTimeLunarDataYearContent = "." + String.valueOf(ISLCurrentYear);

		/* 获取前天的数据 */
		helper.openDB();
		// The database is opened only around this single query and closed before any of the
		// results are processed.
		map = helper.getCurrentDataPrayTime(anteayerYear, anteayerMonth,
				anteayerDay);
		helper.closeDB();

		// 重置为默认值
		completed = 0;
		completionPercent = 0;
		prayTimeSumString = "0";
		// New arrays rather than cleared old ones, so arrays handed to an earlier view are left as
		// they were.
		HistogramViewArrayHeight = new float[] { 0, 0, 0, 0, 0 };
		startTimeArray = new String[] { "无", "无", "无", "无", "无" };
		endTimeArray = new String[] { "无", "无", "无", "无", "无" };
		durationTimeArray = new String[] { "0", "0", "0", "0", "0" };

		// A prayer counts as completed when its start time is non-blank; the duration is only read
		// after that check.
		if (map != null) {
			String fajr_start = map.get("fajr_start");
			String fajr_duration = map.get("fajr_duration");
			String dhuhr_start = map.get("dhuhr_start");
			String dhuhr_duration = map.get("dhuhr_duration");
			String asr_start = map.get("asr_start");
			String asr_duration = map.get("asr_duration");
			String maghrib_start = map.get("maghrib_start");
			String maghrib_duration = map.get("maghrib_duration");
			String isha_start = map.get("isha_start");
			String isha_duration = map.get("isha_duration");

			// 创建一个int用来记录总共的时间
			int temp, prayTimeSum = 0;
			completed = 0;
			// 计算分钟数并得到百分比和高度
			if (fajr_start != null && fajr_start.trim().length() != 0) {
				completed += 1;
				// Durations are stored in seconds and truncated to whole minutes, with a floor of
				// one minute: 45 gives 1, 150 gives 2. A null or non-numeric duration throws
				// NumberFormatException out of initData.
				if (Integer.parseInt(fajr_duration) / 60 < 1) {
					temp = 1;
				} else {
					temp = (Integer.parseInt(fajr_duration) / 60);
				}
				prayTimeSum += temp;

				// Bar height is minutes over 60, capped at 1: 30 minutes gives 0.5, 90 gives 1.
				HistogramViewArrayHeight[0] = temp / (float) 60 > 1 ? 1
						: temp / (float) 60;
				// The rounded minutes go back as seconds, so the shown end is the start plus whole
				// minutes; 150 stored seconds end 2 minutes after the start.
				formatPrayTime(0, fajr_start, String.valueOf(temp * 60));

				durationTimeArray[0] = String.valueOf(temp);
			}

			if (dhuhr_start != null && dhuhr_start.trim().length() != 0) {
				completed += 1;
				if (Integer.parseInt(dhuhr_duration) / 60 < 1) {
					temp = 1;
				} else {
					temp = (Integer.parseInt(dhuhr_duration) / 60);
				}
				prayTimeSum += temp;
				HistogramViewArrayHeight[1] = temp / (float) 60 > 1 ? 1
						: temp / (float) 60;
				formatPrayTime(1, dhuhr_start, String.valueOf(temp * 60));
				durationTimeArray[1] = String.valueOf(temp);
			}

			if (asr_start != null && asr_start.trim().length() != 0) {
				completed += 1;
				if (Integer.parseInt(asr_duration) / 60 < 1) {
					temp = 1;
				} else {
					temp = (Integer.parseInt(asr_duration) / 60);
				}
				prayTimeSum += temp;
				HistogramViewArrayHeight[2] = temp / (float) 60 > 1 ? 1
						: temp / (float) 60;
				formatPrayTime(2, asr_start, String.valueOf(temp * 60));
				durationTimeArray[2] = String.valueOf(temp);
			}

			if (maghrib_start != null && maghrib_start.trim().length() != 0) {
				completed += 1;
				if (Integer.parseInt(maghrib_duration) / 60 < 1) {
					temp = 1;
				} else {
					temp = (Integer.parseInt(maghrib_duration) / 60);
				}
				prayTimeSum += temp;
				HistogramViewArrayHeight[3] = temp / (float) 60 > 1 ? 1
						: temp / (float) 60;
				formatPrayTime(3, maghrib_start, String.valueOf(temp * 60));

				durationTimeArray[3] = String.valueOf(temp);
			}

			if (isha_start != null && isha_start.trim().length() != 0) {
				completed += 1;
				if (Integer.parseInt(isha_duration) / 60 < 1) {
					temp = 1;
				} else {
					temp = (Integer.parseInt(isha_duration) / 60);
				}
				prayTimeSum += temp;
				HistogramViewArrayHeight[4] = temp / (float) 60 > 1 ? 1
						: temp / (float) 60;
				formatPrayTime(4, isha_start, String.valueOf(temp * 60));
				durationTimeArray[4] = String.valueOf(temp);
			}

			/* 得到礼拜完成百分比 */
			completionPercent = (int) (completed / (float) 5 * 100);

			// 得到 40.5或者50.0这样的字符串数据
			float num = prayTimeSum / (float) 60;
			// The minute total is turned into hours with one decimal, e.g. 90 minutes gives "1.5"
			// and 0 gives "0.0".
			DecimalFormat df = new DecimalFormat("0.0");// 格式化小数，不足的补0
			prayTimeSumString = df.format(num);
		}
	}

	/**
	 * 根据开始时间和时长（秒）计算结束时间，并截取时分保存到对应下标。
	 * */
	private void formatPrayTime(int index, String startTime, String durationTime) {
		// 得到一个结束的时间，通过开始时间的字符串和毫秒之差（开始的时间+毫秒差）
		// 创建一个date类型，不用Calendar类型,date得到毫秒数，然后叠加毫秒值，
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		try {
			Date startDate = simpleDateFormat.parse(startTime);
			// The start is parsed with its own offset into an instant, and the duration in seconds
			// is added as milliseconds.
			long endTimeMilliSecond = startDate.getTime()
					+ (Integer.parseInt(durationTime) * 1000);
			Date endData = new Date(endTimeMilliSecond);
			// 得到与开始时间相同格式的字符串
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + startTime.substring(19)));
			// The text from index 19 on is the offset after the seconds; prefixed with "GMT" it
			// names a fixed zone, e.g. "+08:00" becomes GMT+08:00.
			String endTime = simpleDateFormat.format(endData);
			// 截取HH:mm，第11位开始，第16位结束
			startTime = startTime.substring(11, 16);
			// The end string is formatted in the stored offset, so it matches the start cut as
			// stored.
			endTime = endTime.substring(11, 16);
			// 赋值给默认的集合数据
			startTimeArray[index] = startTime;
			// Both slots are written only after every parse and format step has succeeded, so a
			// failure leaves both at "无".
			endTimeArray[index] = endTime;

		} catch (Exception e) {
			// A parse or substring failure is only printed; the prayer still counts as completed
			// and keeps its duration and bar height.
			System.out.println("----------------------" + e.toString());
		}
	}
}
