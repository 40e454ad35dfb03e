/*
 * Builds a statistics screen for prayer records from two horizontally paged strips: a calendar
 * strip that can switch between week pages and month pages, and a bar chart strip that is rebuilt
 * in the same mode alongside it. The two strips are kept on the same page index. Paging either
 * strip, pressing either pair of previous/next buttons or pressing the today button moves the
 * other strip as well and refreshes the period labels and the count and percentage of duly kept
 * prayers for that page. The calendarViews and barChartViews lists are parallel, so one page or
 * calendar index is used directly on both. Tapping a day stores it as the shared selected date,
 * marks it in the matching bar chart and shows that day's five prayer results.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Statistics.Level_1;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateComponents;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ResizeHeightAnimation;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.StatisticsBarChartGenerator;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.StatisticsCalendarGenerator;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.StatisticsPrayerRecordLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.CalendarBarChartView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.CalendarView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.CalendarViewDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.HorizontalPagingEnabledScrollView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.HorizontalPagingEnabledScrollViewDelegate;

/**
 * Acts as the delegate for both paging scroll views and for every calendar view it creates. Scroll
 * callbacks are routed by the scroll view's name, and date taps by the calendar view's index.
 */
public class StatisticsFragment extends LevelOneFragment implements HorizontalPagingEnabledScrollViewDelegate, CalendarViewDelegate
{
   private ImageButton mainMenuButton;
   private ImageButton expandOrFoldButton;
   private TextView topIslamicDateLabel;
   private TextView topGregorianDateLabel;
   private ImageButton previousCalendarPeriodButton;
   private ImageButton nextCalendarPeriodButton;
   private RelativeLayout calendarContainer;

   private HorizontalPagingEnabledScrollView calendarScrollView;
   private LinearLayout scrollViewContentLayout;
   private int screenWidth;
   /**
    * Starts in week mode and is flipped only in the end callback of the fold/expand animation, so
    * it still holds the old mode while that 300 ms animation runs.
    */
   private boolean isMonthCalendar = false;
   /**
    * Pages of the calendar strip in scroll order. The whole list is replaced on each mode switch,
    * and its indices line up with barChartViews and with the scroll views' page numbers.
    */
   private List<CalendarView> calendarViews;
   /**
    * Page to restore after a mode switch, or null when no rebuilt page overlaps the previous one.
    * The deferred layout listeners read this field when they fire, not when they are added.
    */
   private Integer jumpToIndex = null;

   private StatisticsCalendarGenerator calendarGenerator;

   /**
    * The last tapped date, starting as now. The same Date object is given to both generators, and
    * a tap replaces it with a fresh copy rather than changing it in place.
    */
   private Date selectedDate = null;

   private ImageView fajrPrayResultImageView;
   private ImageView dhuhrPrayResultImageView;
   private ImageView asrPrayResultImageView;
   private ImageView maghribPrayResultImageView;
   private ImageView ishaPrayResultImageView;

   private StatisticsPrayerRecordLoader recordLoader;

   private HorizontalPagingEnabledScrollView barsScrollView;
   private LinearLayout barScrollViewContentLayout;
   private TextView bottomDatePeriodLabel;
   private TextView prayerNumberLabel;
   private TextView prayerDulyLabel;

   private ImageButton previousBarChartPeriodButton;
   private ImageButton nextBarChartPeriodButton;

   private List<CalendarBarChartView> barChartViews;

   /**
    * Written into the two scroll views so that horizontalScrollViewDidTurnToPage can tell which
    * strip turned.
    */
   private String calendarScrollViewName = "calendar_scroll_view";
   private String barsScrollViewName = "bars_scroll_view";

   private Button todayButton;

   private StatisticsBarChartGenerator barChartGenerator;

   // Overrides
   // ----------------------------------------------------
   // ----------------------------------------------------
   // ----------------------------------------------------
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Nothing in this method assigns the view fields it dereferences, so connectLayouts must
      // have set them by the time the lines below run.
      super.onCreateView(inflater, container, savedInstanceState);
      activityName = "Statistics_Page";
      // Get screen width
      Display display = getActivity().getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      // Full display width in pixels. It is passed to both generators and to setupScrollView of
      // both strips.
      screenWidth = size.x;

      // Date initialization
      selectedDate = new Date();

      // Calendar Generator setup
      calendarGenerator = new StatisticsCalendarGenerator(getActivity(), screenWidth, dp2px(360));
      // Shares the selectedDate reference rather than a copy, so both generators start with the
      // same object this fragment holds.
      calendarGenerator.selectedDate = selectedDate;

      // Bar Chart Generator
      barChartGenerator = new StatisticsBarChartGenerator(getActivity(), screenWidth, dp2px(120));
      barChartGenerator.selectedDate = selectedDate;

      // Views setup
      calendarScrollView.hpsDelegate = this;
      // These names are compared in horizontalScrollViewDidTurnToPage to decide which strip must
      // follow the other.
      calendarScrollView.scrollViewName = calendarScrollViewName;
      barsScrollView.hpsDelegate = this;
      barsScrollView.scrollViewName = barsScrollViewName;

      recordLoader = new StatisticsPrayerRecordLoader(getActivity());
      calendarViews = new ArrayList<CalendarView>();
      barChartViews = new ArrayList<CalendarBarChartView>();

      // Builds the week pages without an animated jump. calendarViews is still empty here, so
      // there is no previous period to restore and jumpToIndex stays null.
      changeAllCalendarViewsToWeekMode(false);

      // Scrolling to today waits for the first layout pass so the pages are laid out before
      // moving. The listener removes itself, so it fires only once.
      calendarScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout()
         {
            calendarScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            jumpToCurrentView();
         }
      });

      // Same one-shot deferral for the bar strip, hooked on its content layout rather than on the
      // scroll view.
      barScrollViewContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout()
          {
              barScrollViewContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              jumpToCurrentBarView();
          }
      });

      return overallView;
   }

   @Override
   public void onResume()
   {
      super.onResume();
   }

   @Override
   public void connectLayouts()
   {
      // Looks up every widget from overallView. Each cast must match the view type in the layout,
      // or a ClassCastException is thrown here.
      super.connectLayouts();

      // Top Container
      mainMenuButton = (ImageButton)overallView.findViewById(R.id.level_one_fragment_statistics_main_menu_button);
      todayButton = (Button)overallView.findViewById(R.id.level_one_fragment_statistics_today_button);
      expandOrFoldButton = (ImageButton)overallView.findViewById(R.id.level_one_fragment_statistics_fold_calendar_button);
      topGregorianDateLabel = (TextView)overallView.findViewById(R.id.level_one_fragment_statistics_top_gregorian_date_label);
      topIslamicDateLabel = (TextView)overallView.findViewById(R.id.level_one_fragment_statistics_top_arabic_date_label);
      previousCalendarPeriodButton = (ImageButton)overallView.findViewById(R.id.level_one_fragment_statistics_previous_button);
      nextCalendarPeriodButton = (ImageButton)overallView.findViewById(R.id.level_one_fragment_statistics_next_button);

      calendarContainer = (RelativeLayout)overallView.findViewById(R.id.level_one_fragment_statistics_calendar_container);
      calendarScrollView = (HorizontalPagingEnabledScrollView)overallView.findViewById(R.id.level_one_fragment_statistics_calendar_horizontal_scroll_view);
      scrollViewContentLayout = (LinearLayout)overallView.findViewById(R.id.level_one_fragment_statistics_calendar_scroll_view_content_layout);

      // Prayer Result
      fajrPrayResultImageView = (ImageView)overallView.findViewById(R.id.level_one_fragment_statistics_day_prayer_tick_fajr);
      dhuhrPrayResultImageView = (ImageView)overallView.findViewById(R.id.level_one_fragment_statistics_day_prayer_tick_dhuhr);
      asrPrayResultImageView = (ImageView)overallView.findViewById(R.id.level_one_fragment_statistics_day_prayer_tick_asr);
      maghribPrayResultImageView = (ImageView)overallView.findViewById(R.id.level_one_fragment_statistics_day_prayer_tick_maghrib);
      ishaPrayResultImageView = (ImageView)overallView.findViewById(R.id.level_one_fragment_statistics_day_prayer_tick_isha);

      // Bottom Container
      barsScrollView = (HorizontalPagingEnabledScrollView)overallView.findViewById(R.id.level_one_fragment_statistics_bottom_bar_horizontal_scroll_view);
      barScrollViewContentLayout = (LinearLayout)overallView.findViewById(R.id.level_one_fragment_statistics_bottom_bar_scroll_view_content_layout);

      // Bottom Bar Bottom Labels
      bottomDatePeriodLabel = (TextView)overallView.findViewById(R.id.level_one_fragment_statistics_bottom_container_date_label);
      prayerNumberLabel = (TextView)overallView.findViewById(R.id.level_one_fragment_statistics_bottom_container_prayer_number_label);
      prayerDulyLabel = (TextView)overallView.findViewById(R.id.level_one_fragment_statistics_bottom_container_duly_percentage_label);

      // The bar strip's own previous/next buttons. bindActions wires them to the same handlers as
      // the calendar buttons.
      previousBarChartPeriodButton = (ImageButton)overallView.findViewById(R.id.level_one_fragment_statistics_bottom_container_previous_button);
      nextBarChartPeriodButton = (ImageButton)overallView.findViewById(R.id.level_one_fragment_statistics_bottom_container_next_button);
   }

   @Override
   public void bindActions()
   {
      // Dereferences the buttons found in connectLayouts, so it must run after that method. Each
      // handler only forwards to openDrawer or to a tap method.
      mainMenuButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view)
         {
            openDrawer();
         }
      });

      todayButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view)
         {
            tapToday(view);
         }
      });

      expandOrFoldButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view)
         {
            tapExpandOrFoldCalendar(view);
         }
      });

      previousCalendarPeriodButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view)
         {
            tapCalendarPreviousPeriod(view);
         }
      });

      nextCalendarPeriodButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view)
         {
            tapCalendarNextPeriod(view);
         }
      });

      // The bar strip buttons reuse the calendar handlers, so either pair of buttons moves both
      // strips together.
      previousBarChartPeriodButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v)
         {
            tapCalendarPreviousPeriod(v);
         }
      });

      nextBarChartPeriodButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v)
         {
            tapCalendarNextPeriod(v);
         }
      });
   }


   // Actions
   // ----------------------------------------------------
   // ----------------------------------------------------
   // ----------------------------------------------------
   public void tapCalendarPreviousPeriod(View view)
   {
      // Decides from the calendar strip's page alone but steps each strip back from its own
      // current page, so the strips stay aligned only if they were on the same page beforehand.
      getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            int currentPage = calendarScrollView.currentPageNumber;
            // On page 0 nothing happens. For example, from page 3 both strips go to page 2 and the
            // labels show page 2's period.
            if (currentPage > 0) {
               CalendarView calendarView = calendarViews.get(currentPage - 1);
               // The top labels show the month and year of the target page's first day.
               setPeriodDate(calendarView.fromDate);
               calendarScrollView.moveToPage(calendarScrollView.currentPageNumber - 1);
               barsScrollView.moveToPage(barsScrollView.currentPageNumber - 1);
               calendarView = calendarViews.get(currentPage - 1);
               showPrayerDuly(calendarView.fromDate, calendarView.toDate);
            }

         }
      });
   }

   public void tapCalendarNextPeriod(View view)
   {
      getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            int currentPage = calendarScrollView.currentPageNumber;
            // The upper bound comes from the calendar list. With 12 month pages the last index is
            // 11, and a tap there does nothing.
            if (currentPage < calendarViews.size() - 1) {
               CalendarView calendarView = calendarViews.get(currentPage + 1);
               setPeriodDate(calendarView.fromDate);
               calendarScrollView.moveToPage(calendarScrollView.currentPageNumber + 1);
               barsScrollView.moveToPage(barsScrollView.currentPageNumber + 1);
               calendarView = calendarViews.get(currentPage + 1);
               showPrayerDuly(calendarView.fromDate, calendarView.toDate);
            }
         }
      });

   }



   /**
    * Recomputes today on each tap and moves both strips to the period containing it. selectedDate
    * is left unchanged.
    */
   public void tapToday(View view)
   {
      jumpToCurrentView();
      jumpToCurrentBarView();
   }

   public void tapExpandOrFoldCalendar(View view)
   {
      getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {

            ResizeHeightAnimation animation = null;
            // In week mode the container animates from 360 dp to 60 dp and the views are rebuilt
            // as month pages. In month mode it animates back from 60 dp to 360 dp and the views
            // are rebuilt as week pages.
            if (!isMonthCalendar) {
               // From 360 to 60
               animation = new ResizeHeightAnimation(calendarContainer, dp2px(360), dp2px(60));
            }
            else {
               // From 60 to 360
               animation = new ResizeHeightAnimation(calendarContainer, dp2px(60), dp2px(360));
            }

            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
               @Override
               public void onAnimationStart(Animation animation) {

               }

               @Override
               public void onAnimationEnd(Animation animation) {
                  // The flag flips only when the animation ends, so the rebuild below still sees
                  // the old value and runs at once. A tap during the animation also sees the old
                  // value and repeats the same transition.
                  isMonthCalendar = !isMonthCalendar;
               }

               @Override
               public void onAnimationRepeat(Animation animation) {

               }
            });
            calendarContainer.startAnimation(animation);

            // Passing true makes each strip scroll, after its next layout pass, to the page
            // overlapping the period shown before the switch.
            if (!isMonthCalendar) {
               changeAllCalendarViewsToMonthMode(true);
            }
            else {
               changeAllCalendarViewsToWeekMode(true);
            }

         }
      });

   }


   // Logical
   // ----------------------------------------------------
   // ----------------------------------------------------
   // ----------------------------------------------------
   private int dp2px(float dpValue)
   {
      // Density is the number of pixels per dp for this display.
      final float scale = getResources().getDisplayMetrics().density;
      // Adding 0.5 before truncating rounds to the nearest pixel. For example, 360 dp at density
      // 1.5 gives 540 + 0.5 = 540.5, which truncates to 540, and 60 dp at density 2.625 gives
      // 157.5 + 0.5 = 158.
      return (int) (dpValue * scale + 0.5f);
   }

   /**
    * Hides the selection image on every calendar page except the one at index. With an index
    * outside the list, it hides the image on all pages.
    */
   private void deselectOtherDates(int index)
   {
      for (int i = 0; i < calendarViews.size(); i++) {
         if (i != index) {
            calendarViews.get(i).hideSelectedImageView();
         }
      }
   }

   /**
    * Uses the calendar index as a bar chart index, relying on both lists being built in the same
    * mode and order. The chart at that index marks the date and every other chart clears its
    * marks.
    */
   private void deselectOtherBarCharts(int index, Date date)
   {
      for (int i = 0; i < barChartViews.size(); i++) {
         CalendarBarChartView chartView = barChartViews.get(i);
         if (i == index) {
            chartView.selectADate(date);
         }
         else {
            chartView.deselectAllDays();
         }
      }
   }

   private void changeAllCalendarViewsToWeekMode(boolean shouldAnimateToPageAfterLayout)
   {
      // Copies of the current page's range are taken before the list is cleared, so the range
      // survives the rebuild.
      Date savedSelectedFromDate = null;
      Date savedSelectedToDate = null;
      jumpToIndex = null;
      // The list is empty only before the first build. In that case nothing is saved and no page
      // is restored.
      if (calendarViews.size() > 0) {
         CalendarView calendarView = calendarViews.get(calendarScrollView.currentPageNumber);
         savedSelectedFromDate = new Date(calendarView.fromDate.getTime());
         savedSelectedToDate = new Date(calendarView.toDate.getTime());
      }

      calendarViews.clear();
      scrollViewContentLayout.removeAllViews();

      calendarScrollView.setupScrollView(screenWidth, 52);
      calendarViews = calendarGenerator.getWeekCalendarViews();
      for (int i = 0; i < calendarViews.size(); i++) {
         CalendarView view = calendarViews.get(i);
         view.delegate = this;
         view.calendarIndex = i;
         scrollViewContentLayout.addView(view);
         // Picks the first week whose start or end falls inside the saved range, inclusive. For
         // example, if the saved month page runs from the 1st to the 31st, a week from the 26th of
         // the previous month to the 3rd is chosen because its end is in range. Later matches are
         // ignored once jumpToIndex is set.
         if (savedSelectedFromDate != null && savedSelectedToDate != null && jumpToIndex == null &&
             ((savedSelectedFromDate.getTime() <= view.fromDate.getTime() && savedSelectedToDate.getTime() >= view.fromDate.getTime()) ||
             (savedSelectedFromDate.getTime() <= view.toDate.getTime() && savedSelectedToDate.getTime() >= view.toDate.getTime()))
            ) {
            jumpToIndex = i;
         }
      }

      // Scrolling waits for the content layout's next layout pass so the new pages are placed
      // first. The listener removes itself after one call.
      if (shouldAnimateToPageAfterLayout) {
         if (jumpToIndex != null) {
            scrollViewContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
               @Override
               public void onGlobalLayout() {
                  scrollViewContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  jumpToView(jumpToIndex);
               }
            });
         }
      }

      // Add bar chart
      barChartViews.clear();
      // The bar charts are rebuilt after the calendar pages and indexed from 0 in the same order,
      // so the jumpToIndex found for the calendar strip is reused for the bar strip.
      barScrollViewContentLayout.removeAllViews();
      barsScrollView.setupScrollView(screenWidth, 52);
      barChartViews = barChartGenerator.getWeekBarChartViews();
      for (int index = 0; index < barChartViews.size(); index++) {
         CalendarBarChartView chartView = barChartViews.get(index);
         chartView.barChartIndex = index;
         barScrollViewContentLayout.addView(chartView);
      }

      // Uses the same jumpToIndex field as the calendar strip. Both listeners read it when their
      // layout pass fires.
      if (shouldAnimateToPageAfterLayout) {
         if (jumpToIndex != null) {
            barScrollViewContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
               @Override
               public void onGlobalLayout() {
                  barScrollViewContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  jumpToBarChartView(jumpToIndex);
               }
            });
         }
      }
   }

   /**
    * Mirrors the week-mode rebuild for month pages. It differs in how the page to restore is
    * chosen and in the page count passed to setupScrollView.
    */
   private void changeAllCalendarViewsToMonthMode(boolean shouldAnimateToPageAfterLayout)
   {
      Date savedSelectedFromDate = null;
      Date savedSelectedToDate = null;
      jumpToIndex = null;
      if (calendarViews.size() > 0) {
         CalendarView calendarView = calendarViews.get(calendarScrollView.currentPageNumber);
         // References are kept rather than copies. The views they come from are only removed from
         // the layout below, and their dates are not changed here.
         savedSelectedFromDate = calendarView.fromDate;
         savedSelectedToDate = calendarView.toDate;
      }

      calendarViews.clear();
      scrollViewContentLayout.removeAllViews();

      calendarScrollView.setupScrollView(screenWidth, 12);
      calendarViews = calendarGenerator.getMonthCalendarViews();
      for (int i = 0; i < calendarViews.size(); i++) {
         CalendarView view = calendarViews.get(i);
         view.delegate = this;
         view.calendarIndex = i;
         scrollViewContentLayout.addView(view);
         if (savedSelectedFromDate != null && savedSelectedToDate != null) {
            // Picks the month page that contains the old page's start date. For example, a week
            // running from the 30th of one month into the next restores to the earlier month.
            if (view.fromDate.getTime() <= savedSelectedFromDate.getTime() && view.toDate.getTime() >= savedSelectedFromDate.getTime() && jumpToIndex == null) {
               jumpToIndex = i;
            }
         }
      }

      // No listener is added when no month contains the old start date or when the caller asked
      // for no scrolling.
      if (jumpToIndex != null && shouldAnimateToPageAfterLayout) {
         scrollViewContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               scrollViewContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               jumpToView(jumpToIndex);
            }
         });
      }

      // Add bar chart
      barChartViews.clear();
      barScrollViewContentLayout.removeAllViews();
      barsScrollView.setupScrollView(screenWidth, 12);
      // Bar charts are rebuilt as month charts in the same order as the calendar pages, with
      // barChartIndex set from 0.
      barChartViews = barChartGenerator.getMonthBarChartViews();
      for (int index = 0; index < barChartViews.size(); index++) {
         CalendarBarChartView chartView = barChartViews.get(index);
         chartView.barChartIndex = index;
         barScrollViewContentLayout.addView(chartView);
      }

      if (jumpToIndex != null && shouldAnimateToPageAfterLayout) {
         barScrollViewContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               barScrollViewContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               jumpToBarChartView(jumpToIndex);
            }
         });
      }
   }

   /**
    * Matches week pages by year and week number from DateHelper, and month pages by year and
    * month, using the Gregorian components (flag false). If no page matches, page 0 is used.
    * Scrolling and the bottom period stats go through runOnUiThread, while the top labels and
    * today's prayer results are set right away for the same index.
    */
   private void jumpToCurrentView()
   {
      Date date = new Date();
      DateComponents components = DateHelper.getDateComponents(date, false);
      int weekViewIndex = 0;
      for (int i = 0; i < calendarViews.size(); i++) {
         CalendarView calendarView = calendarViews.get(i);
         if (!isMonthCalendar) {
            if (calendarView.year == components.year && calendarView.weekNumber == components.weekNumber) {
               weekViewIndex = i;
               break;
            }
         }
         else {
            if (calendarView.year == components.year && calendarView.month == components.month) {
               weekViewIndex = i;
               break;
            }
         }
      }

      final int finalWeekViewIndex = weekViewIndex;
      // ObjectsRunnable carries the index in its objects array. runOnUiThread runs it immediately
      // when already on the UI thread and posts it otherwise.
      getActivity().runOnUiThread(new ObjectsRunnable(new Object[]{finalWeekViewIndex}) {
         @Override
         public void run() {
            int weekViewIndex = (int)objects[0];
            calendarScrollView.moveToPage(weekViewIndex);
            CalendarView calendarView = calendarViews.get(weekViewIndex);
            showPrayerDuly(calendarView.fromDate, calendarView.toDate);
         }
      });

      // The top labels and the day results use today, not selectedDate.
      setPeriodDate(calendarViews.get(weekViewIndex).fromDate);
      showSelectedDatePrayerResult(date);
   }

   /**
    * Unlike the calendar version, matches by date range: it takes the first chart whose fromDate
    * to toDate range contains the current instant, inclusive, and falls back to page 0. It moves
    * only the bar strip and leaves the labels to jumpToCurrentView.
    */
   private void jumpToCurrentBarView()
   {
       // Scroll the bar charts to the period containing today
      Date date = new Date();


       int weekViewIndex = 0;
       for (int i = 0; i < barChartViews.size(); i++) {
           CalendarBarChartView calendarView = barChartViews.get(i);

           if (calendarView.fromDate.getTime() <= date.getTime() && calendarView.toDate.getTime() >= date.getTime()) {
               weekViewIndex = i;
               break;
           }
       }

       final int finalWeekViewIndex = weekViewIndex;
       getActivity().runOnUiThread(new ObjectsRunnable(new Object[]{finalWeekViewIndex}) {
           @Override
           public void run() {
               int weekViewIndex = (int)objects[0];
               barsScrollView.moveToPage(weekViewIndex);
           }
       });
   }

   /**
    * Moves the calendar strip to index and refreshes the bottom period label, count and percentage
    * from that page. The index must be valid for calendarViews.
    */
   private void jumpToView(final int index)
   {
      getActivity().runOnUiThread(new ObjectsRunnable(new Object[]{index}) {
         @Override
         public void run() {
            int pageNumber = (int)objects[0];
            calendarScrollView.moveToPage(pageNumber);
            CalendarView calendarView = calendarViews.get(pageNumber);
            showPrayerDuly(calendarView.fromDate, calendarView.toDate);

         }
      });
   }

   /**
    * Moves only the bar strip. The labels are refreshed by jumpToView, which the mode switch
    * schedules alongside this call.
    */
   private void jumpToBarChartView(final int index)
   {
      getActivity().runOnUiThread(new ObjectsRunnable(new Object[]{index}) {
         @Override
         public void run() {
            int pageNumber = (int)objects[0];
            barsScrollView.moveToPage(pageNumber);
         }
      });
   }

   /**
    * The null check makes a call before connectLayouts do nothing.
    */
   private void setPeriodDate(Date date)
   {
      if (topGregorianDateLabel != null && topIslamicDateLabel != null) {
         DateComponents gregorianComponents = DateHelper.getDateComponents(date, false);
         DateComponents islamicComponents = DateHelper.getDateComponents(date, true);

         // Prints a two-digit month, a dot and a four-digit year, so month 7 of year 5 prints
         // 07.0005. The second label formats the same instant from DateHelper with the flag set to
         // true.
         topGregorianDateLabel.setText(String.format("%02d.%04d", gregorianComponents.month, gregorianComponents.year));
         topIslamicDateLabel.setText(String.format("%02d.%04d", islamicComponents.month, islamicComponents.year));
      }
   }

   /**
    * Expects at least five entries in a fixed order, with index 0 for fajr through index 4 for
    * isha. A shorter list throws IndexOutOfBoundsException.
    */
   private void showSelectedDatePrayerResult(Date date)
   {
      // Loads the records for this single day, unlike the range overload used by showPrayerDuly.
      List<Boolean> prayerRecordsResults = recordLoader.getPrayerRecordsResults(date);
      boolean fajrDulyFlag = prayerRecordsResults.get(0);
      boolean dhuhrDulyFlag = prayerRecordsResults.get(1);
      boolean asrDulyFlag = prayerRecordsResults.get(2);
      boolean maghribDulyFlag = prayerRecordsResults.get(3);
      boolean ishaDulyFlag = prayerRecordsResults.get(4);

      // Fajr
      if (fajrDulyFlag) {
         // Each prayer shows the did-pray icon when its flag is true and the unselected circle
         // otherwise. Every branch sets an image, so icons from a previously shown day never
         // remain.
         fajrPrayResultImageView.setImageResource(R.drawable.prayer_times_icon_did_pray_normal);
      }
      else {
         fajrPrayResultImageView.setImageResource(R.drawable.circle_unselected);
      }

      // Dhuhr
      if (dhuhrDulyFlag) {
         dhuhrPrayResultImageView.setImageResource(R.drawable.prayer_times_icon_did_pray_normal);
      }
      else {
         dhuhrPrayResultImageView.setImageResource(R.drawable.circle_unselected);
      }

      // Asr
      if (asrDulyFlag) {
         asrPrayResultImageView.setImageResource(R.drawable.prayer_times_icon_did_pray_normal);
      }
      else {
         asrPrayResultImageView.setImageResource(R.drawable.circle_unselected);
      }

      // Maghrib
      if (maghribDulyFlag) {
         maghribPrayResultImageView.setImageResource(R.drawable.prayer_times_icon_did_pray_normal);
      }
      else {
         maghribPrayResultImageView.setImageResource(R.drawable.circle_unselected);
      }

      // Isha
      if (ishaDulyFlag) {
         ishaPrayResultImageView.setImageResource(R.drawable.prayer_times_icon_did_pray_normal);
      }
      else {
         ishaPrayResultImageView.setImageResource(R.drawable.circle_unselected);
      }
   }

   private void showPrayerDuly(Date fromDate, Date toDate)
   {
      DateComponents fromComponents = DateHelper.getDateComponents(fromDate, false);
      DateComponents toComponents = DateHelper.getDateComponents(toDate, false);

      // Prints month.day for each end of the range; for example, month 3 day 4 to month 3 day 10
      // prints 03.04-03.10. Years are not shown.
      bottomDatePeriodLabel.setText(String.format("%02d.%02d-%02d.%02d", fromComponents.month, fromComponents.day, toComponents.month, toComponents.day));

      // The loader returns one flag per record in the range. The loop counts how many are true.
      List<Boolean> prayerRecordsResults = recordLoader.getPrayerRecordsResults(fromDate, toDate);
      int dulyPrayerNumber = 0;
      for (Boolean flag : prayerRecordsResults) {
         if (flag) {
            dulyPrayerNumber += 1;
         }
      }

      prayerNumberLabel.setText(String.valueOf(dulyPrayerNumber));
      // An empty list gives 0.0 instead of dividing by zero, so the label reads 0.00%. For
      // example, 28 true flags out of 35 gives 80.00%. %% prints a literal percent sign.
      double prayerDulyPercentage = prayerRecordsResults.size() == 0 ? 0.0 : (double)dulyPrayerNumber * 100.0 / prayerRecordsResults.size();
      prayerDulyLabel.setText(String.format("%.2f%%", prayerDulyPercentage));
   }

   /**
    * Whichever strip turned, the top labels are taken from calendarViews at that page, so the page
    * number must also be valid for the calendar list. The other strip is then moved to the same
    * page and the bottom stats are refreshed. A name matching neither strip updates only the top
    * labels.
    */
   @Override
   public void horizontalScrollViewDidTurnToPage(HorizontalPagingEnabledScrollView scrollView, Integer pageNumber)
   {
      CalendarView calendarView = calendarViews.get(pageNumber);
      setPeriodDate(calendarView.fromDate);

      if (scrollView.scrollViewName.equals(calendarScrollViewName)) {
         getActivity().runOnUiThread(new ObjectsRunnable(new Object[]{pageNumber}) {
            @Override
            public void run()
            {
               // The page number arrives boxed through the objects array and is unboxed here.
               int pageNumber = ((Integer)objects[0]).intValue();
               barsScrollView.moveToPage(pageNumber);
               CalendarView calendarView = calendarViews.get(pageNumber);
               showPrayerDuly(calendarView.fromDate, calendarView.toDate);
            }
         });
      }
      else if (scrollView.scrollViewName.equals(barsScrollViewName)) {
         getActivity().runOnUiThread(new ObjectsRunnable(new Object[]{pageNumber}) {
            @Override
            public void run()
            {
               int pageNumber = ((Integer)objects[0]).intValue();
               calendarScrollView.moveToPage(pageNumber);
               CalendarView calendarView = calendarViews.get(pageNumber);
               showPrayerDuly(calendarView.fromDate, calendarView.toDate);
            }
         });
      }

   }

   /**
    * Stores a copy of the tapped date and gives that same object to both generators. It then
    * clears the marks on the other calendar pages, marks the date in the bar chart at the same
    * index and shows that day's five prayer results. The index is the tapped view's calendarIndex,
    * which is set during each rebuild.
    */
   @Override
   public void calendarViewDidTapDate(Date selDate, int index)
   {
      selectedDate = new Date(selDate.getTime());
      calendarGenerator.selectedDate = selectedDate;
      barChartGenerator.selectedDate = selectedDate;
      deselectOtherDates(index);
      deselectOtherBarCharts(index, selDate);
      showSelectedDatePrayerResult(selDate);
   }
}
