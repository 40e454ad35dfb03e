/*
 * Builds the yearly statistics page, covering the first month of this year that has records
 * through the current month. initData loads each month's records through SQLiteHelper and counts
 * each prayer with a positive duration as done. It sums per-day minutes into per-month totals and
 * turns those totals into curve points scaled to [0, 1]. initView passes these totals, points and
 * date labels to a StatisticsViewOfFirstSecond. onActivityCreated then colours that view's month
 * cells, so it relies on initView having already created svofs and set firstMonth and
 * currentMonth.
 */
package com.valsario.prayertimes.Display;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Modules.DateHelper;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 年历视图
 */
public class StatisticsFirstFragment extends Fragment {
	/** 当前年月日 **/
	private int currentYear, currentMonth , allDayCompleted, allDayNotCompletion, allCompletionPercent, currentDay , firstMonth;

	/** 用于绘制曲线的点的集合，其中 x , y 坐标取值范围 [0 , 1] **/
	private ArrayList<CurveRelativePoint> pointList;

	/** 数据库对象、视图 、年礼拜用时、历法**/
	private SQLiteHelper helper;
	/**
	 * Assigned in initView; onActivityCreated reads its two month rows, so it must not run before
	 * onCreateView.
	 */
	private StatisticsViewOfFirstSecond svofs;
	/**
	 * yearPrayTimeSumString holds the year's total hours with one decimal and is filled at the end
	 * of initData.
	 */
	private String  yearPrayTimeSumString , prayTimeCalendarDataContent = "" , prayTimeCalendarDataYearContent = "" , prayTimeLunarDataContent="" , prayTimeLunarDataYearContent = "";

	/**
	 * 返回实例对象
	 */
	public static StatisticsFirstFragment newInstance() {
		StatisticsFirstFragment newFragment = new StatisticsFirstFragment();
		Bundle bundle = new Bundle();
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	public StatisticsFirstFragment() {
		// The list is created once here, and each initData call clears and refills it.
		pointList = new ArrayList<CurveRelativePoint>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView();
	}
	/**
	 * 生命周期的 onActivityCreated 方法
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each row holds six month cells at children 1 to 6: row 1 is months 1 to 6 and row 2 is
		// months 7 to 12. Months before firstMonth get black text, months from firstMonth through
		// currentMonth get the highlight background and white text, and later months are left as
		// they are. For firstMonth 3 and currentMonth 8, row 1 shows 1 and 2 black and 3 to 6
		// highlighted, and row 2 highlights 7 and 8.
		if (currentMonth <= 6) {
			for (int i = 1; i < 7; i++) {
				if (i < firstMonth) {
					RelativeLayout rl = (RelativeLayout) svofs.mouthLinearLayout_1.getChildAt(i);
					TextView tv_1 = (TextView) rl.getChildAt(0);
					tv_1.setTextColor(Color.BLACK);
					TextView tv_2 = (TextView) rl.getChildAt(1);
					tv_2.setTextColor(Color.BLACK);
				}else if ((i >= firstMonth) && (i <= currentMonth)) {
					RelativeLayout rl = (RelativeLayout) svofs.mouthLinearLayout_1.getChildAt(i);
					rl.setBackgroundColor(0xffb7f6ee);
					TextView tv_1 = (TextView) rl.getChildAt(0);
					tv_1.setTextColor(Color.WHITE);
					TextView tv_2 = (TextView) rl.getChildAt(1);
					tv_2.setTextColor(Color.WHITE);
				}
			}
		} else {
			// With the current month past June, every first-row month from firstMonth on has
			// already elapsed, so no upper bound is checked.
			for (int i = 1; i < 7; i++) {
				if (i < firstMonth) {
					RelativeLayout rl = (RelativeLayout) svofs.mouthLinearLayout_1.getChildAt(i);
					TextView tv_1 = (TextView) rl.getChildAt(0);
					tv_1.setTextColor(Color.BLACK);
					TextView tv_2 = (TextView) rl.getChildAt(1);
					tv_2.setTextColor(Color.BLACK);
				}else {
					RelativeLayout rl = (RelativeLayout) svofs.mouthLinearLayout_1.getChildAt(i);
					rl.setBackgroundColor(0xffb7f6ee);
					TextView tv_1 = (TextView) rl.getChildAt(0);
					tv_1.setTextColor(Color.WHITE);
					TextView tv_2 = (TextView) rl.getChildAt(1);
					tv_2.setTextColor(Color.WHITE);
				}
			}
			for (int i = 1; i < 7; i++) {
				// Second-row child i is month i + 6, so the bounds shift by 6; with firstMonth 9,
				// children 1 and 2 (months 7 and 8) stay black.
				if (i < firstMonth - 6) {
					RelativeLayout rl = (RelativeLayout) svofs.mouthLinearLayout_2.getChildAt(i);
					TextView tv_1 = (TextView) rl.getChildAt(0);
					tv_1.setTextColor(Color.BLACK);
					TextView tv_2 = (TextView) rl.getChildAt(1);
					tv_2.setTextColor(Color.BLACK);
				} else if (i <= currentMonth - 6) {
					RelativeLayout rl = (RelativeLayout) svofs.mouthLinearLayout_2.getChildAt(i);
					rl.setBackgroundColor(0xffb7f6ee);
					TextView tv_1 = (TextView) rl.getChildAt(0);
					tv_1.setTextColor(Color.WHITE);
					TextView tv_2 = (TextView) rl.getChildAt(1);
					tv_2.setTextColor(Color.WHITE);
				}
			}
		}
	}
	
	protected View initView() {
		initData();
		svofs = new StatisticsViewOfFirstSecond(getActivity());
		svofs.setIsMonthPager(false);
		svofs.setIsMonth(false);
		
		/** 为曲线图视图添加显示数据 **/
		svofs.setPrayTimeCalendarDataContent(prayTimeCalendarDataContent);
		svofs.setPrayTimeCalendarDataYearContent(prayTimeCalendarDataYearContent);
		svofs.setPrayTimeLunarDataContent(prayTimeLunarDataContent);
		svofs.setPrayTimeLunarDataYearContent(prayTimeLunarDataYearContent);
		svofs.setPrayTimeDoneCountContent(allDayCompleted);
		svofs.setPrayTimeNotDoCountContent(allDayNotCompletion);
		svofs.setPrayTimePercentContent(allCompletionPercent);
		svofs.setPrayTimeSumContent(yearPrayTimeSumString);
		svofs.setPrayTimeWhichDayContent(getActivity().getString(R.string.statistics_this_year));
		svofs.setPointList(pointList);
		svofs.setRightIndexNum(currentMonth);
		svofs.setLeftIndexNum(firstMonth);
		svofs.setCurrentYear(currentYear);
		return svofs.getView();
	}

	/**
	 * 初始化数据 , 补齐，便于计算
	 */

	private void initData() {
		/** 初始化数据库工具类 **/
		helper = new SQLiteHelper(getActivity());

		/** 获取当前年月 **/
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH) + 1;
		currentDay = cal.get(Calendar.DAY_OF_MONTH);
		
		String thisMonth = "";
		switch(currentMonth)
		{
			case 1:
				thisMonth = getActivity().getString(R.string.january);
				break;
			case 2:
				thisMonth = getActivity().getString(R.string.february);
				break;
			case 3:
				thisMonth = getActivity().getString(R.string.March);
				break;
			case 4:
				thisMonth = getActivity().getString(R.string.April);
				break;
			case 5:
				thisMonth = getActivity().getString(R.string.May);
				break;
			case 6:
				thisMonth = getActivity().getString(R.string.June);
				break;
			case 7:
				thisMonth = getActivity().getString(R.string.July); 
				break;
			case 8:
				thisMonth = getActivity().getString(R.string.Augest);
				break;
			case 9:
				thisMonth = getActivity().getString(R.string.September);
				break;
			case 10:
				thisMonth = getActivity().getString(R.string.October);
				break;
			case 11:
				thisMonth = getActivity().getString(R.string.November);
				break;
			case 12:
				thisMonth = getActivity().getString(R.string.December);
				break;
		}
		
		prayTimeCalendarDataContent = thisMonth;
		prayTimeCalendarDataYearContent =  "." + String.valueOf(currentYear);
		
		int[] ISLData = DateHelper.convertGregorianDateToIslamicDateDigit(cal.getTime());
		// Only the Islamic month and year are shown here; the month gets the same +1 as
		// Calendar.MONTH.
		int ISLCurrentYear = ISLData[0],ISLCurrentMonth = ISLData[1] + 1;
		prayTimeLunarDataContent = String.format("%02d", ISLCurrentMonth) ;
		prayTimeLunarDataYearContent =  "." +String.valueOf(ISLCurrentYear);
		
		/** 从数据库中查询当年所有月份的礼拜时间数据，并以月份为单位存入列表 monthsList 中 **/
		helper.openDB();
		ArrayList<ArrayList<HashMap<String, String>>> monthsList = new ArrayList<ArrayList<HashMap<String, String>>>();
		// getFirstMonth gives the earliest month with data. A result of 0 or one past today falls
		// back to the current month, so the loop below always covers at least one month.
		firstMonth = helper.getFirstMonth(currentYear);
		if(firstMonth == 0 || firstMonth > currentMonth)
		{
			firstMonth = currentMonth;
		}
		// monthsList index j is month firstMonth + j; everyMonthPrayTimeSumArray uses the same
		// indexing and length.
		for (int i = firstMonth; i <= currentMonth; i++) {
			ArrayList<HashMap<String, String>> everyMonthList = helper.getMonthAllPrayTime(currentYear, i);
			monthsList.add(everyMonthList);
		}
		helper.closeDB();
		
		/** 遍历拥有数据的且从头到尾不为零的月份，计算其月礼拜用时总分钟数，用数组存储 **/
		int[] everyMonthPrayTimeSumArray = new int[currentMonth - firstMonth + 1];
		allDayCompleted = 0;
		allDayNotCompletion = 0;
		for (int j = 0; j < monthsList.size(); j++) {
			ArrayList<HashMap<String, String>> monthList = monthsList.get(j);
			/** 本月开始前已累计的完成次数 **/
			int completedBeforeThisMonth = allDayCompleted;
			/** 获取当月日历数据，用于拓展一个月内的拥有数据的日期列表的天数，便于形成曲线 **/
			cal.set(Calendar.YEAR, currentYear);
			// The day is set to 1 so that moving to a shorter month from a day such as the 31st
			// cannot roll over before getActualMaximum reads the month's length.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, firstMonth - 1 + j);
			int thisMonthDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			int[] haveDataDaysAllPrayTimeSumArray = new int[thisMonthDays];
			// A month with no records keeps a total of 0 but still adds all its slots to the
			// not-done count below.
			if (monthList.size() > 0) {
				int everyMonthPrayTimeSum = 0;
				for (int i = 0; i < monthList.size(); i++) {
					HashMap<String, String> map = monthList.get(i);
					/** 获取日期 **/
					@SuppressWarnings("unused")
					int date = Integer.parseInt(map.get("month"));
					/** 获取礼拜用时数据，并计算 **/
					String fajr_duration = map.get("fajr_duration");
					String dhuhr_duration = map.get("dhuhr_duration");
					String asr_duration = map.get("asr_duration");
					String maghrib_duration = map.get("maghrib_duration");
					String isha_duration = map.get("isha_duration");
					int everyDayPrayTimeSum = 0;
					// A prayer counts as done only when its duration parses to more than 0; blank,
					// missing or zero durations add nothing.
					if ((fajr_duration != null) && (fajr_duration.trim().length() != 0)) {
						if (Integer.valueOf(fajr_duration) > 0) {
							allDayCompleted++;
							everyDayPrayTimeSum += Integer.parseInt(fajr_duration);
						}
					}
					if ((dhuhr_duration != null) && (dhuhr_duration.trim().length() != 0)) {
						if (Integer.valueOf(dhuhr_duration) > 0) {
							allDayCompleted++;
							everyDayPrayTimeSum += Integer.parseInt(dhuhr_duration);
						}
					}
					if ((asr_duration != null) && (asr_duration.trim().length() != 0)) {
						if (Integer.valueOf(asr_duration) > 0) {
							allDayCompleted++;
							everyDayPrayTimeSum += Integer.parseInt(asr_duration);
						}
					}
					if ((maghrib_duration != null) && (maghrib_duration.trim().length() != 0)) {
						if (Integer.valueOf(maghrib_duration) > 0) {
							allDayCompleted++;
							everyDayPrayTimeSum += Integer.parseInt(maghrib_duration);
						}
					}
					if ((isha_duration != null) && (isha_duration.trim().length() != 0)) {
						if (Integer.valueOf(isha_duration) > 0) {
							allDayCompleted++;
							everyDayPrayTimeSum += Integer.parseInt(isha_duration);
						}
					}
					/** 计算日礼拜分钟总数 **/
					everyDayPrayTimeSum = ((everyDayPrayTimeSum / 60 < 1) && (everyDayPrayTimeSum != 0)) ? 1 : everyDayPrayTimeSum / 60;
					everyMonthPrayTimeSum += everyDayPrayTimeSum;
					haveDataDaysAllPrayTimeSumArray[thisMonthDays - 1] = everyDayPrayTimeSum;
				}
				everyMonthPrayTimeSumArray[j] = everyMonthPrayTimeSum;
			} else {
				everyMonthPrayTimeSumArray[j] = 0;
			}
			// Not done for a month is all slots of every day minus that month's completions. For
			// example, 30 days with 100 done gives 150 - 100 = 50. The current month counts only
			// its days up to today.
			allDayNotCompletion += (j == monthsList.size() - 1 ? currentDay : thisMonthDays) * 5 - (allDayCompleted - completedBeforeThisMonth);
		}

		/** 计算总用时时间以及每个月的百分比数据，并用列表 pointList 存储，便于实现曲线绘制 **/
		int yearPrayTimeSum = 0;
		pointList.clear();
		// x runs from 0 for the first month to 1 for the last, and middle months get (i + 1) /
		// month count. With 5 months (March to July), i = 1, 2 and 3 give 0.4, 0.6 and 0.8. With a
		// single month, i = 0 takes the first-month branch and x is 0.
		for (int i = 0; i < everyMonthPrayTimeSumArray.length; i++) {
			CurveRelativePoint point;
			// Months with no minutes sit at y = 0 on the same x positions as months with data.
			if (everyMonthPrayTimeSumArray[i] == 0) {
				if (i == 0) {// 如果第一个月就没数据
					point = new CurveRelativePoint(1.0f * 0, (float)(1.0 * 0));
				} else if (i == everyMonthPrayTimeSumArray.length - 1) {// 如果最后一个月没数据
					point = new CurveRelativePoint(1.0f * 1, (float)(1.0 * 0));
				} else {
					point = new CurveRelativePoint(1.0f / (currentMonth - firstMonth + 1) * (i + 1), (float)(1.0 * 0));
				}
			} else {
				yearPrayTimeSum += everyMonthPrayTimeSumArray[i];// 累加年礼拜用时
				// y is the month's minutes over 2100, capped at 1.0: 1050 minutes gives 0.5 and
				// 4200 gives 1.0.
				float y = ((float) everyMonthPrayTimeSumArray[i] / 2100.0f) > 1.0f ? 1.0f : ((float) everyMonthPrayTimeSumArray[i] / 2100.0f);
				if (i == 0) {// 第一个月
					point = new CurveRelativePoint(1.0f * 0, y);
				} else if (i == everyMonthPrayTimeSumArray.length - 1) {// 最后一个月
					point = new CurveRelativePoint(1.0f * 1, y);
				} else {
					point = new CurveRelativePoint(1.0f / (currentMonth - firstMonth + 1) * (i + 1), y);
				}
			}
			pointList.add(point);
		}
		// The percent is done over all counted slots, truncated: 120 done with 30 not done gives
		// 80.
		allCompletionPercent = (int) ((float) allDayCompleted / (float) (allDayCompleted + allDayNotCompletion) * 100);
		// The year's minutes become hours with one decimal: 90 gives "1.5".
		float num = ((float) yearPrayTimeSum) / 60;
		DecimalFormat df = new DecimalFormat("0.0");
		yearPrayTimeSumString = df.format(num);
	}
}
