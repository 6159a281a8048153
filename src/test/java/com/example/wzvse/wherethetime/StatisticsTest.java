/*
 * Runs the statistics screens end to end under Robolectric and checks the numbers each chart
 * receives. A fixed set of tasks and timed records is written in seed before every test. Each
 * chart test then goes MainActivity to TaskstatActivity through stat, sets the chart type, sort
 * mode and ticks in chart, and builds ChartActivity in open; these steps must run in that order,
 * because each one starts from the intent the previous screen launched. The assertions read the
 * point, bubble, slice and column values back from the hellocharts view placed in Chart_Layout,
 * and the last test calls db_Chart directly to pin its counting rules.
 */
package com.example.wzvse.wherethetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_BedTimeManage;
import com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage;
import com.example.wzvse.wherethetime.Db.Manage.db_TasksManage;
import com.example.wzvse.wherethetime.Db.db_Chart;
import com.example.wzvse.wherethetime.Type.Records.Chart.SimpleChartRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.BubbleValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.BubbleChartView;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Job 14: the eight charts, reached from MainActivity's statistics button. Workday mode (Monday to
 * Friday) over the fixed week 2024-03-04 (Mon) .. 2024-03-08 (Fri), so the day the tests run on
 * does not matter. The main list is in id DESC order: 英语听力(3, 英语), 数学(2, 学习), 四级英语词汇(1, 英语).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Fixed dates keep the results the same whatever day the suite runs; Thursday 2024-03-07
     * appears only inside the records.
     */
    private static final String MON = "2024-03-04", TUE = "2024-03-05", WED = "2024-03-06", FRI = "2024-03-08";
    /**
     * Set in seed and used by rec, so rec is only valid after seed has run.
     */
    private Application app;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        // Adds 数学 and 英语听力 beside the seed task 四级英语词汇, which gives them ids 2 and 3 as listed in
        // the class comment.
        new db_TasksManage(app).createTask(0, new ArrayList<>(Arrays.asList(MainScreenSteps.newTask("数学", "学习"), MainScreenSteps.newTask("英语听力", "英语"))), 1);
        // In the order the app writes them: when each ends.
        rec(1, "2024-03-04 09:00:00", "2024-03-04 09:30:00");
        // Task 2 (数学) gets 60 minutes on Monday; with the other rows, the per-day totals are
        // 四级英语词汇 30/45/30, 数学 60 on Mon and 40 on Fri, 英语听力 20 on Tue and 120 on Thu.
        rec(2, "2024-03-04 10:00:00", "2024-03-04 11:00:00");
        rec(1, "2024-03-05 08:00:00", "2024-03-05 08:45:00");
        rec(3, "2024-03-05 20:00:00", "2024-03-05 20:20:00");
        // Newline-separated starts and ends make one record with two segments, 07:00-07:10 and
        // 07:30-07:50, which is 30 minutes in all.
        rec(1, "2024-03-06 07:00:00\n2024-03-06 07:30:00", "2024-03-06 07:10:00\n2024-03-06 07:50:00");
        // Runs from 23:00 Thursday to 01:00 Friday, 120 minutes, and is the case the charts file
        // under its start day.
        rec(3, "2024-03-07 23:00:00", "2024-03-08 01:00:00");
        rec(2, "2024-03-08 09:00:00", "2024-03-08 09:40:00");
        rec(3, "2024-03-09 10:00:00", "2024-03-09 10:30:00"); // a Saturday: outside workday mode
    }

    private void rec(int taskId, String start, String end) {
        new db_RecordsManage(app).insertTaskData(0, "", start, end, "", taskId);
    }

    /** MainActivity (with the given list row selected, -1 for none) -> TaskstatActivity. */
    private TaskstatActivity stat(int row, String start, String end) {
        // setup() takes the activity through its full start, so the list is filled before a row is
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.Main_TaskList);
        // A row of -1 skips the click, so the statistics screen opens with no task picked first.
        if (row >= 0) list.performItemClick(null, row, row);
        main.findViewById(R.id.Main_BTaskStat).performClick();
        // getNextStartedActivity hands over, and removes, the intent the stat button launched;
        // calling it twice would not see the same intent again.
        TaskstatActivity s = Robolectric.buildActivity(TaskstatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) s.findViewById(R.id.Taskstat_EDateStart)).setText(start);
        ((EditText) s.findViewById(R.id.Taskstat_EDateEnd)).setText(end);
        return s;
    }

    /** Picks the chart (and by sort when asked), unticks the given rows, and opens the chart. */
    private ChartActivity chart(int row, String start, String end, int radio, boolean bySort, int... untick) {
        // stat must come first, because the dates it types are read when the chart button is
        // pressed later in open.
        TaskstatActivity s = stat(row, start, end);
        ((RadioButton) s.findViewById(radio)).performClick();
        if (bySort) {
            ((Spinner) s.findViewById(R.id.Taskstat_SNameOrSort)).setSelection(1);
            // Spinner selection callbacks are posted to the main looper, so idling it lets the
            // screen switch the option list to sorts before rows are unticked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView options = s.findViewById(R.id.Taskstat_SelTasksList);
        // Each click flips one option row's tick, so every index passed in untick leaves that row
        // out of the chart.
        for (int i : untick) options.performItemClick(null, i, i);
        return open(s);
    }

    private ChartActivity open(TaskstatActivity s) {
        s.findViewById(R.id.Taskstat_BGoChart).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        return Robolectric.buildActivity(ChartActivity.class, next).setup().get();
    }

    private static View view(Activity a) {
        // The chart screen puts its one chart view as the first child of Chart_Layout.
        return ((LinearLayout) a.findViewById(R.id.Chart_Layout)).getChildAt(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * xy holds flattened x,y pairs; checking the count first makes a missing or extra point fail
     * rather than being skipped.
     */
    private static void assertPoints(Line line, float... xy) {
        List<PointValue> v = line.getValues();
        assertEquals(xy.length / 2, v.size());
        for (int i = 0; i < v.size(); i++) {
            assertEquals(xy[2 * i], v.get(i).getX(), 1e-4);
            assertEquals(xy[2 * i + 1], v.get(i).getY(), 1e-4);
        }
    }

    @Test
    public void oneTaskByDayWithLabelAndSuggestionSwitches() {
        // Row 2 is 四级英语词汇, the last row in id DESC order; MON..WED gives three points at x 0, 1
        // and 2.
        ChartActivity c = chart(2, MON, WED, R.id.Taskstat_RChartOneTaskByDay, false);
        assertEquals("四级英语词汇 时间统计", text(c, R.id.Chart_TTitle));
        List<Line> lines = ((LineChartView) view(c)).getLineChartData().getLines();
        // The seed task suggests 1800 s: a flat line at 30 minutes comes first.
        assertEquals(2, lines.size());
        assertPoints(lines.get(0), 0, 30, 2, 30);
        // Mon 30, Tue 45 and Wed 10 + 20 = 30 minutes, from the two-segment record.
        assertPoints(lines.get(1), 0, 30, 1, 45, 2, 30);
        assertTrue(lines.get(1).hasLabels());
        assertEquals("3/6", new String(((LineChartView) view(c)).getLineChartData().getAxisXBottom().getValues().get(2).getLabelAsChars()));

        // Menu item 0 turns the data labels off by replacing the chart, so Chart_Layout still
        // holds just one child.
        shadowOf(c).clickMenuItem(0);
        assertEquals(1, ((LinearLayout) c.findViewById(R.id.Chart_Layout)).getChildCount());
        assertFalse(((LineChartView) view(c)).getLineChartData().getLines().get(1).hasLabels());
        // Menu item 1 drops the suggestion line, which leaves the data line as the only line.
        shadowOf(c).clickMenuItem(1);
        lines = ((LineChartView) view(c)).getLineChartData().getLines();
        assertEquals(1, lines.size());
        assertPoints(lines.get(0), 0, 30, 1, 45, 2, 30);
        assertFalse(lines.get(0).hasLabels());
    }

    @Test
    public void oneTaskByHourBubblesPerSegment() {
        // One bubble per segment: Mon 1, Tue 1, Wed 2, so four in all.
        ChartActivity c = chart(2, MON, WED, R.id.Taskstat_RChartOneTaskByHour, false);
        assertEquals("四级英语词汇 时段分布统计", text(c, R.id.Chart_TTitle));
        assertEquals("■3/4　■3/5　■3/6", text(c, R.id.Chart_TLegend));
        BubbleChartView b = (BubbleChartView) view(c);
        List<BubbleValue> v = b.getBubbleChartData().getValues();
        assertEquals(4, v.size());
        // The x value is the segment's middle in hours: 09:00-09:30 gives 9.25.
        assertEquals(9.25f, v.get(0).getX(), 1e-4);
        // Tuesday's 08:00-08:45 segment is 45 minutes long, and that is its bubble size.
        assertEquals(45f, v.get(1).getZ(), 1e-4);
        // The last bubble is 07:30-07:50: its middle, 07:40, is 7.6667 hours, and its y is its 20
        // minutes.
        assertEquals(7.6667f, v.get(3).getX(), 1e-3);
        assertEquals(20f, v.get(3).getY(), 1e-4);
        // Tapping bubble 3 toasts its date in the legend's m/d form.
        b.selectValue(new SelectedValue(3, 0, SelectedValue.SelectedValueType.NONE));
        assertEquals("3/6", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void multiTasksTimeLengthByDayBySort() {
        // No row is picked, so every task is an option; by sort, the two 英语 tasks merge into one
        // line.
        ChartActivity c = chart(-1, MON, FRI, R.id.Taskstat_RChartMultiTasksTimeLengthByDay, true);
        assertEquals("综合了多项任务的时间统计", text(c, R.id.Chart_TTitle));
        assertEquals("■英语　■学习", text(c, R.id.Chart_TLegend));
        List<Line> lines = ((LineChartView) view(c)).getLineChartData().getLines();
        assertEquals(2, lines.size());
        // 英语 = 四级英语词汇 + 英语听力; the midnight-crossing record is filed under Thursday.
        assertPoints(lines.get(0), 0, 30, 1, 65, 2, 30, 3, 120, 4, 0);
        assertPoints(lines.get(1), 0, 60, 1, 0, 2, 0, 3, 0, 4, 40);
    }

    @Test
    public void multiTasksByPercentByName() throws Exception {
        // Slices are in the main list's order and hold minutes rather than percents.
        ChartActivity c = chart(-1, MON, FRI, R.id.Taskstat_RChartMultiTasksByPercent, false);
        assertEquals("综合了多项任务的时间比例统计", text(c, R.id.Chart_TTitle));
        assertEquals("■英语听力　■数学　■四级英语词汇", text(c, R.id.Chart_TLegend));
        List<SliceValue> v = ((PieChartView) view(c)).getPieChartData().getValues();
        assertEquals(3, v.size());
        // Saturday's 30 minutes of 英语听力 lie outside workday mode.
        assertEquals(140f, v.get(0).getValue(), 1e-4);
        assertEquals(100f, v.get(1).getValue(), 1e-4);
        assertEquals(105f, v.get(2).getValue(), 1e-4);
        // The chart screen's shake timer ends with it.
        MainScreenSteps.destroyEndsItsTimer(Robolectric.buildActivity(ChartActivity.class, c.getIntent()).setup());
    }

    @Test
    public void multiTasksByOneDayNamesEachBubble() {
        // This chart reads only the end date, so TUE is the day charted and MON is ignored.
        ChartActivity c = chart(-1, MON, TUE, R.id.Taskstat_RChartMultiTasksByOneDay, true);
        assertEquals("日期：2024-03-05　单位：分钟", text(c, R.id.Chart_TSubTitle));
        assertEquals("■英语　■学习", text(c, R.id.Chart_TLegend));
        BubbleChartView b = (BubbleChartView) view(c);
        List<BubbleValue> v = b.getBubbleChartData().getValues();
        // Tuesday has two segments: 四级英语词汇 08:00-08:45 and 英语听力 20:00-20:20.
        assertEquals(2, v.size());
        // 08:00-08:45 has its middle at 08:22:30, which is 8.375 hours.
        assertEquals(8.375f, v.get(0).getX(), 1e-4);
        assertEquals(20f, v.get(1).getY(), 1e-4);
        // Both bubbles are 英语 tasks; a tap names the bubble's own option.
        b.selectValue(new SelectedValue(1, 0, SelectedValue.SelectedValueType.NONE));
        assertEquals("英语", ShadowToast.getTextOfLatestToast());
        // A second chart on the same ui_Chart leaves each chart's taps on its own options.
        com.example.wzvse.wherethetime.Ui.ui_Chart u = new com.example.wzvse.wherethetime.Ui.ui_Chart(c, new android.support.v7.app.ActionBar.LayoutParams(1, 1), 5);
        LinearLayout f = new LinearLayout(c);
        // Two pie charts are made with one ui_Chart into the same layout; child 0 is the first,
        // whose labels are 甲 and 乙.
        u.CreatePieChart(new ArrayList<>(Arrays.asList(new SliceValue(1), new SliceValue(2))), false, new ArrayList<>(Arrays.asList("甲", "乙")), f);
        u.CreatePieChart(new ArrayList<>(Arrays.asList(new SliceValue(1))), false, new ArrayList<>(Arrays.asList("丙")), f);
        ((PieChartView) f.getChildAt(0)).selectValue(new SelectedValue(1, 0, SelectedValue.SelectedValueType.NONE));
        // Slice 1 of the first chart still toasts 乙, so the second call's 丙 list did not replace
        // the first chart's labels.
        assertEquals("乙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void totalTimeLengthByDayOfTickedTasks() {
        // 数学 (row 1) is unticked.
        ChartActivity c = chart(-1, MON, FRI, R.id.Taskstat_RChartTotalTimeLengthByDay, false, 1);
        assertEquals("综合了多项任务的总时长统计", text(c, R.id.Chart_TTitle));
        List<Line> lines = ((LineChartView) view(c)).getLineChartData().getLines();
        assertEquals(1, lines.size());
        assertPoints(lines.get(0), 0, 30, 1, 65, 2, 30, 3, 120, 4, 0);
    }

    @Test
    public void hourFrequencyCountsFirstAndLastDates() {
        // Each hour is counted at most once per date, and an hour counts from a segment's first
        // hour through its last.
        ChartActivity c = chart(-1, MON, FRI, R.id.Taskstat_RChartMultiTasksHourFrequency, true);
        assertEquals("综合了多项任务的各小时段利用情况统计", text(c, R.id.Chart_TTitle));
        ColumnChartView col = (ColumnChartView) view(c);
        List<Column> columns = col.getColumnChartData().getColumns();
        // Mon {9,10,11}, Tue {8,20}, Wed {7}, Thu {23}, Fri {0,1,9}: hours 0..23, hour 9 twice.
        assertEquals(24, columns.size());
        int[] expected = new int[24];
        // Mon 09:00-09:30 and Fri 09:00-09:40 both touch hour 9, so it alone reaches 2;
        // Wednesday's two segments share hour 7 and count once.
        for (int h : new int[]{0, 1, 7, 8, 9, 9, 10, 11, 20, 23}) expected[h]++;
        for (int h = 0; h < 24; h++)
            assertEquals("hour " + h, expected[h], columns.get(h).getValues().get(0).getValue(), 1e-4);
        // The highest count here is 2, and the left axis carries three values.
        assertEquals(3, col.getColumnChartData().getAxisYLeft().getValues().size());
    }

    @Test
    public void bedTimeChart() {
        db_BedTimeManage bm = new db_BedTimeManage(app);
        // The second argument picks the line: 0 fills the get-up line, 1 the bedtime line, as the
        // legend and points below show.
        bm.insertBedTime(0, 0, MON, "07:30:00");
        bm.insertBedTime(0, 0, TUE, "06:45:00");
        bm.insertBedTime(0, 1, MON, "23:00:00");
        bm.insertBedTime(0, 1, WED, "00:30:00");
        bm.insertBedTime(0, 1, WED, "23:15:00");
        TaskstatActivity s = stat(-1, MON, WED);
        shadowOf(s).clickMenuItem(R.id.Menu_StatBedTimes);
        ChartActivity c = open(s);
        assertEquals("起床和睡觉时间统计", text(c, R.id.Chart_TTitle));
        assertEquals("■起床时间　■睡觉时间", text(c, R.id.Chart_TLegend));
        List<Line> lines = ((LineChartView) view(c)).getLineChartData().getLines();
        // Times become hours: 07:30 is 7.5 and 06:45 is 6.75; Wednesday has no get-up time, so no
        // point is drawn for it.
        assertPoints(lines.get(0), 0, 7.5f, 1, 6.75f);
        // Tuesday has no bedtime; Wednesday's two entries are drawn either side of x 2, at 1.8 and
        // 2.2.
        assertPoints(lines.get(1), 0, 23, 1.8f, 0.5f, 2.2f, 23.25f);
    }

    @Test
    public void refusalsAndDateFields() {
        TaskstatActivity s = stat(-1, MON, TUE);
        View start = s.findViewById(R.id.Taskstat_EDateStart), end = s.findViewById(R.id.Taskstat_EDateEnd);
        ((RadioButton) s.findViewById(R.id.Taskstat_RChartMultiTasksByOneDay)).performClick();
        // Choosing the one-day chart hides the start date field, since only the end date is used.
        assertEquals(View.GONE, start.getVisibility());
        // Clicking the all box here leaves no task ticked, which the next toast confirms.
        s.findViewById(R.id.Taskstat_CSelTasksAll).performClick();
        s.findViewById(R.id.Taskstat_BGoChart).performClick();
        assertEquals("一个任务都不选，怎么生成图表呢？", ShadowToast.getTextOfLatestToast());
        // A refused chart starts no activity.
        assertNull(shadowOf(s).getNextStartedActivity());

        // Bed-time mode uses both dates; back in task mode this chart uses the end date only.
        shadowOf(s).clickMenuItem(R.id.Menu_StatBedTimes);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, end.getVisibility());
        // Unticking both the get-up and bedtime boxes leaves nothing to chart in bed-time mode.
        s.findViewById(R.id.Taskstat_CGetUpTime).performClick();
        s.findViewById(R.id.Taskstat_CGoBedTime).performClick();
        s.findViewById(R.id.Taskstat_BGoChart).performClick();
        assertEquals("您没有选择要统计的内容，无法生成图表哦！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        shadowOf(s).clickMenuItem(R.id.Menu_StatTasks);
        assertNotEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, end.getVisibility());
    }

    @Test
    public void dbChartRules() {
        // Seconds are summed over segments before the minutes are truncated: 90 s + 90 s = 3 min.
        rec(9, "2024-03-04 12:10:00", "2024-03-04 12:20:00");
        rec(9, "2024-03-04 12:00:00\n2024-03-04 13:00:00", "2024-03-04 12:01:30\n2024-03-04 13:01:30");
        db_Chart dc = new db_Chart(app, new ArrayList<>(Arrays.asList(MON)));
        // {{9}} is one group holding task 9; 10 min + (90 s + 90 s) = 13 min, the same from all
        // three queries.
        assertEquals(13, dc.getTasksTimeLengthByDay(new int[][]{{9}}).RI[0][0]);
        assertEquals(13, dc.getTasksTimeLength(new int[][]{{9}})[0]);
        assertEquals(13, dc.getTotalTimeLengthByDay(new int[][]{{9}}).RI[0]);
        // Hour 12 is used by two records on Monday but counted once for that date; a record added
        // later for an earlier hour still counts.
        rec(9, "2024-03-04 07:00:00", "2024-03-04 07:30:00");
        // Over MON..MON, hour 12 comes from 12:10-12:20 and 12:00-12:01:30, hour 13 from
        // 13:00-13:01:30, and hour 7 from the new record.
        SimpleChartRecords hf = dc.getTasksHourFrequency(0, new int[][]{{9}}, MON, MON, 0);
        assertEquals(1, hf.RI[12]);
        assertEquals(1, hf.RI[7]);
        assertEquals(7, hf.MinHour);
        assertEquals(13, hf.MaxHour);
        // A weekend-only range holds no workday date: nothing is counted.
        hf = dc.getTasksHourFrequency(0, new int[][]{{3}}, "2024-03-09", "2024-03-10", 0);
        // With nothing counted, MinHour stays at 23 and MaxHour at 0, so min above max marks an
        // empty result.
        assertEquals(23, hf.MinHour);
        assertEquals(0, hf.MaxHour);
        assertEquals(0, hf.RI[10]);
        // A row paused before midnight and resumed after: hour 22 on Tuesday, hours 0 and 1 on Wednesday.
        rec(8, "2024-03-05 22:00:00\n2024-03-06 00:30:00", "2024-03-05 22:30:00\n2024-03-06 01:00:00");
        // Only task 8 is queried, so task 9's hour 12 gives 0 here.
        hf = dc.getTasksHourFrequency(0, new int[][]{{8}}, TUE, WED, 0);
        assertEquals(1, hf.RI[22]);
        assertEquals(1, hf.RI[1]);
        assertEquals(0, hf.RI[12]);
        // Friday's next listed date is Monday; its hour before Saturday still counts.
        rec(8, "2024-03-08 23:00:00", "2024-03-09 00:30:00");
        // FRI..2024-03-11 holds the workday dates Friday and Monday; the Friday 23:00 start counts
        // at hour 23.
        assertEquals(1, dc.getTasksHourFrequency(0, new int[][]{{8}}, FRI, "2024-03-11", 0).RI[23]);
    }
}
