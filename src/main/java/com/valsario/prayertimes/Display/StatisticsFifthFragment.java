/*
 * Builds today's prayer statistics page. initView first runs initData, which reads today's date,
 * converts it to an Islamic date, loads today's record through SQLiteHelper, and turns each of the
 * five prayers' start and duration into a bar height, start and end HH:mm text, and minutes.
 * initView then hands all of these fields to a new StatisticsViewOfFifthFourthThird and returns
 * its view. The fields are shared state that initData fills and initView reads, so initData must
 * run first. formatPrayTime writes into the start and end arrays at the index the caller passes.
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

public class StatisticsFifthFragment extends Fragment {
	/** 年、月、日、五次礼拜完成次数、礼拜完成百分比 **/
	private int currentYear, currentMonth, currentDay, completed = 0, completionPercent = 0;

	/** 礼拜用时、历法 **/
	private String prayTimeSumString = "0", prayTimeCalendarDataContent = "", prayTimeCalendarDataYearContent = "",
			prayTimeLunarDataContent = "", prayTimeLunarDataYearContent = "";

	/** 数据库工具类、结果 HashMap、视图 **/
	private SQLiteHelper helper;
	/**
	 * Today's record, keyed by column names such as "fajr_start" or "isha_duration"; when
	 * getCurrentDataPrayTime returns null, every default set in initData stays.
	 */
	private HashMap<String, String> map;
	/**
	 * Created anew on every initView call and only then given data, so each returned view reflects
	 * the latest initData run.
	 */
	private StatisticsViewOfFifthFourthThird svofst;

	/** 计算方法，教法学派 **/
	private int selectedCalculationMethod = 2, selectedJuristicMethod = 0;

	/**
	 * 条形图条形高 , 礼拜开始时间, 礼拜结束时间，礼拜用时 ,从 0 -> 晨礼，4->宵礼
	 **/
	private float[] HistogramViewArrayHeight = { 0, 0, 0, 0, 0 };
	/**
	 * Index 0 to 4 is the same prayer in every array; slots for prayers with no start text keep
	 * these defaults.
	 */
	private String[] startTimeArray = { "无", "无", "无", "无", "无" }, endTimeArray = { "无", "无", "无", "无", "无" },
			durationTimeArray = { "0", "0", "0", "0", "0" };

	/**
	 * 返回实例对象
	 */

	public static StatisticsFifthFragment newInstance() {
		StatisticsFifthFragment newFragment = new StatisticsFifthFragment();
		Bundle bundle = new Bundle();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each call rebuilds the data and the view, so the database is read again every time the
		// view is created.
		return initView();
	}

	/**
	 * 生命周期的 onActivityCreated 方法
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化视图 , 先计算 , 后调用 StatisticsView
	 */

	protected View initView() {
		initData();
		svofst = new StatisticsViewOfFifthFourthThird(getActivity());

		/** 为条形图控件添加参考数据，体现条形动画 **/
		svofst.setHistogramViewArrayHeight(HistogramViewArrayHeight);

		/** 为条形图控件添加参考数据，体现文字变化 **/
		svofst.setStartTime(startTimeArray);
		svofst.setEndTime(endTimeArray);
		svofst.setDurationTime(durationTimeArray);
		svofst.setPrayTimePercentContent(completionPercent);
		svofst.setPrayTimeDoneCountContent(completed);
		// The not-done count is the remainder of five, e.g. 3 done shows 2.
		svofst.setPrayTimeNotDoCountContent(5 - completed);
		svofst.setPrayTimeSumContent(prayTimeSumString);
		svofst.setPrayTimeWhichDayContent(getActivity().getString(R.string.statistics_today));
		svofst.setPrayTimeCalendarDataContent(prayTimeCalendarDataContent);
		svofst.setPrayTimeCalendarDataYearContent(prayTimeCalendarDataYearContent);
		svofst.setPrayTimeLunarDataContent(prayTimeLunarDataContent);
		svofst.setPrayTimeLunarDataYearContent(prayTimeLunarDataYearContent);
		return svofst.getView();
	}

	/**
	 * 初始化数据 , 补齐，便于计算
	 */
	private void initData() {
		/** 初始化数据库工具类 **/
		helper = new SQLiteHelper(getActivity());
		/** 获取当前年月日 **/
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		currentYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January becomes 1 to match the switch and the database
		// query.
		currentMonth = cal.get(Calendar.MONTH) + 1;
		currentDay = cal.get(Calendar.DATE);
		String month = "";
		switch (currentMonth) {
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
		// The day is zero-padded: day 5 gives the month text followed by "/05".
		prayTimeCalendarDataContent = month + "/" + String.format("%02d", currentDay);
		prayTimeCalendarDataYearContent =  "." + String.valueOf(currentYear);
		int[] ISLData = DateHelper.convertGregorianDateToIslamicDateDigit(cal.getTime());
		int ISLCurrentYear = ISLData[0];
		// The converted month gets the same +1 shift as Calendar.MONTH before it is shown.
		int ISLCurrentMonth = ISLData[1] + 1;
		int ISLCurrentDay = ISLData[2];
		prayTimeLunarDataContent = String.format("%02d", ISLCurrentMonth) + "/" + String.format("%02d", ISLCurrentDay);
		prayTimeLunarDataYearContent =  "." +String.valueOf(ISLCurrentYear);

		/** 获取当日礼拜时间数据 **/
		helper.openDB();
		map = helper.getCurrentDataPrayTime(currentYear, currentMonth, currentDay);
		helper.closeDB();
		// These are reset because the fields outlive a single view; without this, a second
		// onCreateView would start from the previous run's counts and slots.
		completed = 0;
		completionPercent = 0;
		prayTimeSumString = "0";
		HistogramViewArrayHeight = new float[] { 0, 0, 0, 0, 0 };
		startTimeArray = new String[] { "无", "无", "无", "无", "无" };
		endTimeArray = new String[] { "无", "无", "无", "无", "无" };
		durationTimeArray = new String[] { "0", "0", "0", "0", "0" };
		if (map != null) {
			String fajr_start = map.get("fajr_start"), fajr_duration = map.get("fajr_duration"),
					dhuhr_start = map.get("dhuhr_start"), dhuhr_duration = map.get("dhuhr_duration"),
					asr_start = map.get("asr_start"), asr_duration = map.get("asr_duration"),
					maghrib_start = map.get("maghrib_start"), maghrib_duration = map.get("maghrib_duration"),
					isha_start = map.get("isha_start"), isha_duration = map.get("isha_duration");
			int prayTimeSum = 0;
			completed = 0;
			// A prayer counts as done only when its start text is non-blank, and its duration is
			// then parsed as an integer, so it must hold digits whenever start is set.
			if ((fajr_start != null) && (fajr_start.trim().length() != 0)) {
				completed++;
				// The stored duration is treated as seconds and cut to whole minutes with a floor
				// of 1: 30 gives 1 and 150 gives 2. Bar height is minutes over 60 capped at 1.0,
				// so 2 minutes gives about 0.033 and 75 gives 1.0. formatPrayTime gets the minutes
				// back as seconds (120), so the end time uses the rounded value.
				int fajrDuration = (Integer.parseInt(fajr_duration) / 60 < 1) ? 1 : Integer.parseInt(fajr_duration) / 60;
				prayTimeSum += fajrDuration;
				HistogramViewArrayHeight[0] = fajrDuration / 60.0f > 1.0f ? 1.0f : fajrDuration / 60.0f;
				formatPrayTime(0, fajr_start, String.valueOf(fajrDuration * 60));
				durationTimeArray[0] = String.valueOf(fajrDuration);
			}
			if ((dhuhr_start != null) && (dhuhr_start.trim().length() != 0)) {
				completed++;
				// Same steps as fajr, writing slot 1; the blocks below fill slots 2, 3 and 4.
				int dhuhrDuration = (Integer.parseInt(dhuhr_duration) / 60 < 1) ? 1 : Integer.parseInt(dhuhr_duration) / 60;
				prayTimeSum += dhuhrDuration;
				HistogramViewArrayHeight[1] = dhuhrDuration / 60.0f > 1.0f ? 1.0f : dhuhrDuration / 60.0f;
				formatPrayTime(1, dhuhr_start, String.valueOf(dhuhrDuration * 60));
				durationTimeArray[1] = String.valueOf(dhuhrDuration);
			}
			if ((asr_start != null) && (asr_start.trim().length() != 0)) {
				completed++;
				int asrDuration = (Integer.parseInt(asr_duration) / 60 < 1) ? 1 : Integer.parseInt(asr_duration) / 60;
				prayTimeSum += asrDuration;
				HistogramViewArrayHeight[2] = asrDuration / 60.0f > 1.0f ? 1.0f : asrDuration / 60.0f;
				formatPrayTime(2, asr_start, String.valueOf(asrDuration * 60));
				durationTimeArray[2] = String.valueOf(asrDuration);
			}
			if ((maghrib_start != null) && (maghrib_start.trim().length() != 0)) {
				completed++;
				int maghribDuration = (Integer.parseInt(maghrib_duration) / 60 < 1) ? 1 : Integer.parseInt(maghrib_duration) / 60;
				prayTimeSum += maghribDuration;
				HistogramViewArrayHeight[3] = maghribDuration / 60.0f > 1.0f ? 1.0f : maghribDuration / 60.0f;
				formatPrayTime(3, maghrib_start, String.valueOf(maghribDuration * 60));
				durationTimeArray[3] = String.valueOf(maghribDuration);

			}
			if ((isha_start != null) && (isha_start.trim().length() != 0)) {
				completed++;
				int ishaDuration = (Integer.parseInt(isha_duration) / 60 < 1) ? 1 : Integer.parseInt(isha_duration) / 60;
				prayTimeSum += ishaDuration;
				HistogramViewArrayHeight[4] = ishaDuration / 60.0f > 1.0f ? 1.0f : ishaDuration / 60.0f;
				formatPrayTime(4, isha_start, String.valueOf(ishaDuration * 60));
				durationTimeArray[4] = String.valueOf(ishaDuration);

			}
			// The percent truncates to int: 3 of 5 gives 60, and none gives 0.
			completionPercent = (int) (((float) completed / (float) 5.0) * 100);
			// Total minutes become hours with one decimal: 90 minutes gives "1.5".
			float num = ((float) prayTimeSum) / 60;
			DecimalFormat df = new DecimalFormat("0.0");
			prayTimeSumString = df.format(num);
		}
	}

	/**
	 * 格式化礼拜时间
	 * @param index : 索引
	 * @param startTime : 开始时间
	 * @param durationTime ： 礼拜用时
	 */

	private void formatPrayTime(int index, String startTime, String durationTime) {
		// The pattern expects 19 characters of date and time followed by a zone offset; text that
		// fails to parse throws and is caught below.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		try {
			Date startDate = simpleDateFormat.parse(startTime);
			// durationTime is in seconds; multiplying by 1000 adds it in milliseconds to the
			// parsed instant.
			long endTimeMilliSecond = startDate.getTime() + Integer.parseInt(durationTime) * 1000;
			Date endData = new Date(endTimeMilliSecond);
			// Everything after the 19th character is the offset text; prefixed with "GMT" it
			// becomes the zone used to format the end, so the end HH:mm is in the stored start's
			// offset rather than the device zone.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + startTime.substring(19)));
			String endTime = simpleDateFormat.format(endData);

			// Characters 11 to 16 of "yyyy-MM-ddTHH:mm..." are the HH:mm part. The start is cut
			// from the stored text, the end from the date formatted in the stored offset.
			startTimeArray[index] = startTime.substring(11, 16);
			endTimeArray[index] = endTime.substring(11, 16);
		} catch (Exception e) {
			// Any exception here is only printed, so both arrays keep their earlier values at this
			// index.
			System.out.println("----------------------" + e.toString());
		}
	}
}
