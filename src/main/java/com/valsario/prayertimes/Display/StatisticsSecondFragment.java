/*
 * Builds the current month's prayer statistics page and a detail overlay for a tapped day.
 * initData reads this month's stored prayer records, counts prayers with a positive duration,
 * converts daily seconds into minutes and turns them into curve points and totals. initView must
 * call it first, because it then passes those fields to a StatisticsViewOfFirstSecond and listens
 * on its day grid. A tap on a day with data resets the five per-prayer arrays and refills them
 * through initClickedDayData and formatPrayTime. It then shows them in a StatisticsSecondDayView
 * inside a dimmed overlay that the activity adds and that fades in; isHaveClicked blocks further
 * taps until the fade ends.
 */
package com.valsario.prayertimes.Display;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Activities.LevelOneActivities.StatisticsViewActivity;
import com.valsario.prayertimes.Modules.DateHelper;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class StatisticsSecondFragment extends Fragment {
	private StatisticsViewOfFirstSecond svofs ;
	private StatisticsSecondDayView ssdv ;
	
	private String prayTimeCalendarDataContent = "" ;
	private String prayTimeCalendarDataYearContent = "" ;
	private String prayTimeLunarDataContent = "" ;
	private String prayTimeLunarDataYearContent = "" ;
	
	private SQLiteHelper helper ;
	
	private int currentYear ;
	private int currentMonth ;
	private int currentDay ;
	
	private String monthPrayTimeSumString ;
	
	/**
	 * Prayers with a positive stored duration across the month so far; the shortfall against five
	 * per elapsed day goes into allDayNotCompletion.
	 */
	private int allDayCompleted ;
	private int allDayNotCompletion ;
	private int allCompletionPercent ;
	/**
	 * One relative point per elapsed day, cleared and rebuilt on each initData call, so the list
	 * object stays the same.
	 */
	private ArrayList<CurveRelativePoint> pointList = new ArrayList<CurveRelativePoint>();
	/**
	 * Indexed by day minus one and sized to today's day of month, so it only covers days up to
	 * today.
	 */
	private int[] everyDayCompletedNumberArray ;
	
	// ------------------------------------- second page data start -----------------------------------------------

	private float[] histogramViewArrayHeight = {0.0f,0.0f,0.0f,0.0f,0.0f} ;
	/**
	 * Slots 0 to 4 hold fajr, dhuhr, asr, maghrib and isha in that order, here and in the other
	 * per-prayer arrays; "无" is the placeholder for a prayer with no record.
	 */
	private String[] startTimeArray = {"无","无","无","无","无"} ;
	private String[] endTimeArray = {"无","无","无","无","无"} ;
	private String[] durationTimeArray = {"0","0","0","0","0"} ;
	private String secondDayCalendarMonthContent ;
	private String secondDayCalendarYearContent ;
	private String secondDayLunarMonthContent ;
	private String secondDayLunarYearContent ;
	
	private StatisticsViewActivity statisticsViewActivity ;
	/**
	 * Starts true; a tap sets it false, and only the end of the overlay's fade-in sets it true
	 * again.
	 */
	private boolean isHaveClicked = true ;
	/**
	 * The bundle is empty; the fragment builds all its state from the database and the clock when
	 * its view is created.
	 */
	public static StatisticsSecondFragment newInstance() {
		StatisticsSecondFragment newFragment = new StatisticsSecondFragment();
		Bundle bundle = new Bundle();
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// The cast assumes the host is a StatisticsViewActivity; the click listener needs it to
		// add the day overlay.
		statisticsViewActivity = (StatisticsViewActivity)getActivity();
		return this.initView();
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	protected View initView() {
		
		// Runs before the view is set up, because every value passed below is computed here.
		this.initData();
		
		svofs = new StatisticsViewOfFirstSecond(getActivity()) ;
		svofs.setPrayTimeCalendarDataContent(prayTimeCalendarDataContent);
		svofs.setPrayTimeCalendarDataYearContent(prayTimeCalendarDataYearContent);
		svofs.setPrayTimeLunarDataContent(prayTimeLunarDataContent);
		svofs.setPrayTimeLunarDataYearContent(prayTimeLunarDataYearContent);
		
		svofs.setPrayTimeDoneCountContent(allDayCompleted) ;
		
		svofs.setPrayTimeNotDoCountContent(allDayNotCompletion) ;
		
		svofs.setPrayTimePercentContent(allCompletionPercent) ;
		
		svofs.setPrayTimeSumContent(monthPrayTimeSumString) ;
		
		svofs.setPrayTimeWhichDayContent(getActivity().getString(R.string.statistics_this_month)) ;
		svofs.setIsMonthPager(true);
		svofs.setPointList(pointList);
		// The range runs from day 1 to today, matching the curve points and the completed-count
		// array.
		svofs.setRightIndexNum(currentDay);
		svofs.setLeftIndexNum(1);
		
		svofs.setCurrentYear(currentYear);
		svofs.everyDayCompletedNumberArray = everyDayCompletedNumberArray ;
		View view = svofs.getView();
		svofs.daysGridView.setOnItemClickListener(new DayOnItemClickListener());
		return view;
	}
	
	class DayOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Drops taps while an overlay is still fading in, so a double tap cannot stack two
			// overlays.
			if(isHaveClicked){
				HashMap<String, String> clickedDayMap = svofs.daysList.get(position) ;
				String clickedDay = clickedDayMap.get("day") ;
				String clickedCompletedNum = clickedDayMap.get("CompletedNum") ;
				
				// Blank grid cells and days marked -1 open nothing. The completed count must parse
				// as an integer whenever the day text is not empty.
				if(!"".equals(clickedDay) && Integer.parseInt(clickedCompletedNum) != -1){
					isHaveClicked = false ;
					// The arrays are shared with any earlier day view by reference, so the
					// previous day's values are cleared before this day fills only the prayers it
					// has.
					for (int i = 0; i < 5; i++) {
						histogramViewArrayHeight[i] = 0.0f ;
						startTimeArray[i] = "无" ;
						endTimeArray[i] = "无" ;
						durationTimeArray[i] = "0" ;
					}
					
					RelativeLayout rl = new RelativeLayout(getContext());
					rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
					// Alpha 0x88 gives a half-transparent black over the page, and setting the
					// layout clickable makes it consume touches so they do not reach the grid
					// beneath.
					rl.setBackgroundColor(0x88000000);
					rl.setPadding(dp2px(40), 0, dp2px(40), 0);
					rl.setClickable(true);
					
					initClickedDayData(Integer.parseInt(clickedDay));
					
					ssdv = new StatisticsSecondDayView(getActivity()) ;
					ssdv.setParentRelativeLayout(rl);
					ssdv.clickedCompletedNum = Integer.parseInt(clickedCompletedNum);
					
					ssdv.secondDayCalendarMonthContent = secondDayCalendarMonthContent ;
					ssdv.secondDayCalendarYearContent = secondDayCalendarYearContent ;
					ssdv.secondDayLunarMonthContent = secondDayLunarMonthContent ;
					ssdv.secondDayLunarYearContent = secondDayLunarYearContent ;
					
					// These are the same array objects as the fragment's fields, not copies.
					ssdv.arrayHeight = histogramViewArrayHeight ;
					ssdv.startTime = startTimeArray ;
					ssdv.endTime = endTimeArray ;
					ssdv.durationTime = durationTimeArray ;
					
					
					
					
					
					View dayView = ssdv.getView() ;
					RelativeLayout.LayoutParams dayViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					dayViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
					dayView.setLayoutParams(dayViewLP) ;
					
					dayView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.statistics_second_fragment_bg));
					rl.addView(dayView);
					// The activity places the overlay. The day view's close image only becomes
					// clickable once the fade finishes.
					statisticsViewActivity.atSecondFragmentAddDayLayout(rl);
					
					final AlphaAnimation aAnima = new AlphaAnimation(0.0f,1.0f);
					aAnima.setDuration(1000);
					rl.startAnimation(aAnima);
					
					final String dayText = clickedDay ;
					aAnima.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}	
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							System.out.println("-------onAnimationEnd----------------------" + dayText);
							isHaveClicked = true ;
							ssdv.closeImageView.setClickable(true);
						}
					});
				}
			}
		}
	}
	
	
	/**
	 * Sets the Gregorian and Islamic date labels for the tapped day of the current month and fills
	 * the per-prayer arrays from that day's database record. If there is no record, the arrays
	 * keep the reset values.
	 */
	private void initClickedDayData(int clickedDay) {
		helper = new SQLiteHelper(getActivity()) ;
		secondDayCalendarMonthContent = String.format("%02d", currentMonth) + "/" + String.format("%02d", clickedDay);
		secondDayCalendarYearContent = "." + currentYear ;
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, currentYear);
		// Calendar months are zero-based, so month 5 is stored as 4. The time of day stays at the
		// current time.
		cal.set(Calendar.MONTH, currentMonth - 1);
		cal.set(Calendar.DAY_OF_MONTH,clickedDay);
		int[] ISLData = DateHelper.convertGregorianDateToIslamicDateDigit(cal.getTime());
		int ISLYear = ISLData[0] ;
		// One is added to the second element of the converted date before it is shown as the
		// month.
		int ISLMonth = ISLData[1] + 1 ;
		int ISLDay = ISLData[2] ;
		
		secondDayLunarMonthContent = String.format("%02d", ISLMonth) + "/" + String.format("%02d", ISLDay);
		secondDayLunarYearContent = "." + ISLYear + "";
		
		helper.openDB();
		HashMap<String, String> map = helper.getCurrentDataPrayTime(currentYear, currentMonth,clickedDay);
		helper.closeDB();
		if(map != null){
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
			
			// Each prayer is filled only when its start text is non-blank; its duration text must
			// then parse as an integer number of seconds.
			if(fajr_start != null && fajr_start.trim().length() != 0){
				int fajrDuration ;
				// Seconds are rounded down to whole minutes with a floor of one. For example, 150
				// s gives 2 min, and 30 s or 0 s give 1 min, so any recorded start shows at least
				// a minute.
				if((Integer.parseInt(fajr_duration) / 60) < 1)fajrDuration = 1 ;
				else fajrDuration = Integer.parseInt(fajr_duration) / 60 ;
				
				// The bar height is the minutes divided by 60, capped at 1.0. For example, 2 min
				// gives about 0.033 and 66 min gives 1.0.
				histogramViewArrayHeight[0] = fajrDuration / 60.0f > 1?1.0f:fajrDuration / 60.0f ;
				// The end time is computed from the rounded minutes, so 150 s becomes 120 s and
				// the end falls 2 minutes after the start.
				formatPrayTime(0, fajr_start, String.valueOf(fajrDuration * 60));
				
				durationTimeArray[0] = String.valueOf(fajrDuration) ;
			}
			
			if(dhuhr_start != null && dhuhr_start.trim().length() != 0){
				int dhuhrDuration ;
				if((Integer.parseInt(dhuhr_duration) / 60) < 1)dhuhrDuration = 1 ;
				else dhuhrDuration = Integer.parseInt(dhuhr_duration) / 60 ;
				
				histogramViewArrayHeight[1] = dhuhrDuration / 60.0f > 1?1.0f:dhuhrDuration / 60.0f ;
				formatPrayTime(1, dhuhr_start, String.valueOf(dhuhrDuration * 60));
				
				durationTimeArray[1] = String.valueOf(dhuhrDuration) ;
			}
			
			if(asr_start != null && asr_start.trim().length() != 0){
				int asrDuration ;
				if((Integer.parseInt(asr_duration) / 60) < 1)asrDuration = 1 ;
				else asrDuration = Integer.parseInt(asr_duration) / 60 ;
				
				histogramViewArrayHeight[2] = asrDuration / 60.0f > 1?1.0f:asrDuration / 60.0f ;
				formatPrayTime(2, asr_start, String.valueOf(asrDuration * 60));
				
				durationTimeArray[2] = String.valueOf(asrDuration) ;
			}
			
			if(maghrib_start != null && maghrib_start.trim().length() != 0){
				int maghribDuration ;
				if((Integer.parseInt(maghrib_duration) / 60) < 1)maghribDuration = 1 ;
				else maghribDuration = Integer.parseInt(maghrib_duration) / 60 ;
				
				histogramViewArrayHeight[3] = maghribDuration / 60.0f > 1?1.0f:maghribDuration / 60.0f ;
				formatPrayTime(3, maghrib_start, String.valueOf(maghribDuration * 60));
				
				durationTimeArray[3] = String.valueOf(maghribDuration) ;
			}
			
			if(isha_start != null && isha_start.trim().length() != 0){
				int ishaDuration ;
				if((Integer.parseInt(isha_duration) / 60) < 1)ishaDuration = 1 ;
				else ishaDuration = Integer.parseInt(isha_duration) / 60 ;
				
				histogramViewArrayHeight[4] = ishaDuration / 60.0f > 1?1.0f:ishaDuration / 60.0f ;
				formatPrayTime(4, isha_start, String.valueOf(ishaDuration * 60));
				
				durationTimeArray[4] = String.valueOf(ishaDuration) ;
			}
		}
	}
	
	// ============================================  second page data end ===========================================
	
	
	
	
	
	
	
	
	

	private void initData() {
		// Fills every month-page field from the clock and the database; initView relies on it
		// running first.
		helper = new SQLiteHelper(getActivity()) ;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		currentYear = cal.get(Calendar.YEAR) ;
		currentMonth = cal.get(Calendar.MONTH) + 1 ;
		currentDay = cal.get(Calendar.DAY_OF_MONTH) ;
		
		String month = "";
		
		// Picks the localized name of the current month; month stays empty only if currentMonth
		// falls outside 1 to 12, which Calendar does not produce.
		switch (currentMonth) {
			case 1:month = getActivity().getString(R.string.january) ;break;
			case 2:month = getActivity().getString(R.string.february) ;break;
			case 3:month = getActivity().getString(R.string.March) ;break;
			case 4:month = getActivity().getString(R.string.April) ;break;
			case 5:month = getActivity().getString(R.string.May) ;break;
			case 6:month = getActivity().getString(R.string.June) ;break;
			case 7:month = getActivity().getString(R.string.July) ;break;
			case 8:month = getActivity().getString(R.string.Augest) ;break;
			case 9:month = getActivity().getString(R.string.September) ;break;
			case 10:month = getActivity().getString(R.string.October) ;break;
			case 11:month = getActivity().getString(R.string.November) ;break;
			case 12:month = getActivity().getString(R.string.December) ;break;
		}
		
		prayTimeCalendarDataContent = month;
		prayTimeCalendarDataYearContent = "." + currentYear ;
		
		
		
		
		int[] ISLData = DateHelper.convertGregorianDateToIslamicDateDigit(cal.getTime());
		
		int ISLCurrentYear = ISLData[0] ;
		// One is added to the second element of the converted date, as in initClickedDayData.
		int ISLCurrentMonth = ISLData[1] + 1 ;
		
		prayTimeLunarDataContent = String.format("%02d", ISLCurrentMonth) ;
		prayTimeLunarDataYearContent = "." + ISLCurrentYear ;

		// 取得今年今月所有天数的祈祷时间
		helper.openDB();
		ArrayList<HashMap<String, String>> currentMonthList = helper.getCurrentMonthAllPrayTime(currentYear, currentMonth);
		helper.closeDB();
		
		// Both arrays are sized to today's day of month. A row's day must lie between 1 and today,
		// or indexing with day minus one goes out of bounds.
		int[] haveDataDaysAllPrayTimeSumArray = new int[currentDay] ;
		everyDayCompletedNumberArray = new int[currentDay] ;
		allDayCompleted = 0 ;
		allDayNotCompletion = 0 ;
		
		if(currentMonthList.size() > 0){
			for (int i = 0; i < currentMonthList.size(); i++) {
				HashMap<String, String> map = currentMonthList.get(i) ;
				int day = Integer.parseInt(map.get("day")) ;
				
				String fajr_duration = map.get("fajr_duration") ;
				String dhuhr_duration = map.get("dhuhr_duration") ;
				String asr_duration = map.get("asr_duration") ;
				String maghrib_duration = map.get("maghrib_duration") ;
				String isha_duration = map.get("isha_duration") ;
				
				int everyDayPrayTimeSum = 0 ;
				int everyDayCompleted = 0 ;
				
				// A prayer counts as completed only if its duration text is non-blank and greater
				// than zero. Zero, blank and null leave both counters and the sum unchanged.
				if(fajr_duration != null && fajr_duration.trim().length() != 0){
					if(Integer.valueOf(fajr_duration).intValue() > 0){
						allDayCompleted ++ ;
						everyDayCompleted ++ ;
						everyDayPrayTimeSum += Integer.parseInt(fajr_duration) ;
					}
				}
				
				if(dhuhr_duration != null && dhuhr_duration.trim().length() != 0){
					if(Integer.valueOf(dhuhr_duration).intValue() > 0){
						allDayCompleted ++ ;
						everyDayCompleted ++ ;
						everyDayPrayTimeSum += Integer.parseInt(dhuhr_duration) ;
					}
				}
				
				if(asr_duration != null && asr_duration.trim().length() != 0){
					if(Integer.valueOf(asr_duration).intValue() > 0){
						allDayCompleted ++ ;
						everyDayCompleted ++ ;
						everyDayPrayTimeSum += Integer.parseInt(asr_duration) ;
					}
				}
				
				if(maghrib_duration != null && maghrib_duration.trim().length() != 0){
					if(Integer.valueOf(maghrib_duration).intValue() > 0){
						allDayCompleted ++ ;
						everyDayCompleted ++ ;
						everyDayPrayTimeSum += Integer.parseInt(maghrib_duration) ;
					}
				}
				
				if(isha_duration != null && isha_duration.trim().length() != 0){
					if(Integer.valueOf(isha_duration).intValue() > 0){
						allDayCompleted ++ ;
						everyDayCompleted ++ ;
						everyDayPrayTimeSum += Integer.parseInt(isha_duration) ;
					}
				}
				
				
				// --------------- 存入一整月每日祈祷时长数组下标对应的天，和每日完成祈祷次数的数组的对应下标-----------------
				if(everyDayPrayTimeSum < 60 && everyDayPrayTimeSum > 0)
					everyDayPrayTimeSum = 1 ;
				else everyDayPrayTimeSum = everyDayPrayTimeSum / 60 ;
				// A day totalling 150 s plus 200 s, which is 350 s, is stored as 5 minutes, while
				// a positive total under 60 s is raised to 1 minute. Days without a row keep 0.
				haveDataDaysAllPrayTimeSumArray[day - 1] = everyDayPrayTimeSum ;
				
				everyDayCompletedNumberArray[day - 1] = everyDayCompleted ;
			}
		}
		
		// ----------------------------- 生成一个月每天祈祷时间的点的集合 -------------------------------
		int monthPrayTimeSum = 0 ;
		
		// Clearing first keeps repeated view creation from appending a second set of points.
		pointList.clear();
		for (int i = 0; i < haveDataDaysAllPrayTimeSumArray.length; i++) {
			CurveRelativePoint point ;
			// The first day is pinned to x 0 and the last to x 1; the others use (i + 1) /
			// currentDay. With today the 10th, index 4 maps to 0.5. When today is the 1st, the
			// single point takes the first branch and sits at x 0.
			if(haveDataDaysAllPrayTimeSumArray[i] == 0){
				if(i == 0){
					point = new CurveRelativePoint(0,0) ;
				}else if(i == haveDataDaysAllPrayTimeSumArray.length - 1){
					point = new CurveRelativePoint(1, 0) ;
				}else{
					point = new CurveRelativePoint((1.0f / currentDay) * (i + 1), 0) ;
				}
			}else{
				monthPrayTimeSum += haveDataDaysAllPrayTimeSumArray[i] ;
				float y = 0 ;
				// Height is minutes over 210, capped at 1. For example, 105 minutes gives 0.5.
				if((haveDataDaysAllPrayTimeSumArray[i] / 210.0f) > 1)y = 1 ;
				else y = haveDataDaysAllPrayTimeSumArray[i] / 210.0f ;
				
				if(i == 0){
					point = new CurveRelativePoint(0, y) ;
				}else if(i == haveDataDaysAllPrayTimeSumArray.length - 1){
					point = new CurveRelativePoint(1, y) ;
				}else{
					point = new CurveRelativePoint((1.0f / currentDay) * (i + 1), y) ;
				}
			}
			pointList.add(point);
		}
		
		// Each elapsed day has five prayers. With today the 10th there are 50 slots, so 37
		// completed leaves 13 and gives 74 percent, with the fraction truncated by the int cast.
		allDayNotCompletion = (currentDay * 5) - allDayCompleted ;
		allCompletionPercent = (int) (((float)allDayCompleted / (currentDay * 5)) * 100) ;
		
		// Converts the month's minutes into hours with one decimal. For example, 95 minutes gives
		// 1.58, which prints as "1.6".
		float num = monthPrayTimeSum / 60.0f ;
		DecimalFormat df = new DecimalFormat( "0.0"); 
		monthPrayTimeSumString = df.format(num);
	}
	
	/**
	 * Writes the HH:mm of the start and of start plus durationTime seconds into slot index. It
	 * relies on fixed character positions in the stored text: 11 to 15 hold HH:mm and the offset
	 * begins at 19.
	 */
	private void formatPrayTime(int index, String startTime,String durationTime){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		try {
			Date startDate = simpleDateFormat.parse(startTime);
			// Integer.parseInt takes whole seconds, which the callers pass as minutes times 60. It
			// is multiplied by 1000 for milliseconds before being added to the parsed instant.
			long endTimeMilliSecond = startDate.getTime() + (Integer.parseInt(durationTime) * 1000) ;
			Date endData = new Date(endTimeMilliSecond) ;
			// The end is formatted in the stored offset, like the start cut from the stored text.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + startTime.substring(19)));
			String endTime = simpleDateFormat.format(endData);
			// If parsing fails, both slots keep "无".
			startTimeArray[index] = startTime.substring(11, 16) ;
			endTimeArray[index] = endTime.substring(11, 16) ;
		} catch (Exception e) {
			System.out.println("----------------------" + e.toString());
		}
	}
	
	/**
	 * Converts dp to pixels with the screen density, rounding half up. For example, 40 dp at
	 * density 2.0 gives 80.5, which becomes 80.
	 */
	public int dp2px(int dpValue){
		float scale = getActivity().getResources().getDisplayMetrics().density ;  
        return (int)(dpValue * scale + 0.5f) ;  
	}
}
