/*
 * Robolectric tests of the time analysis. Most tests seed tasks and records, open the prepare
 * screen from the main menu with a fixed week, and start the result screen. They wait until its
 * latest dialog closes, flatten the page to text and compare whole sentences whose numbers are
 * traced from the seed. The remaining tests call db_Analyse directly on hand-made records,
 * checking time lengths, histogram buckets and per-hour date counts. The helpers text, find and
 * histogram read the built views, so the assertions depend on the page's child order.
 */
package com.example.wzvse.wherethetime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.db_Analyse;
import com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage;
import com.example.wzvse.wherethetime.Db.Manage.db_TasksManage;
import com.example.wzvse.wherethetime.Type.Analyse.AnaData;
import com.example.wzvse.wherethetime.Type.Analyse.AnaResultsInfo;
import com.example.wzvse.wherethetime.Type.Analyse.AnaTaskInfo;
import com.example.wzvse.wherethetime.Type.Analyse.Histogram.AnaHistogram;
import com.example.wzvse.wherethetime.Type.Tasks.OneTask;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.BubbleChartView;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    /**
     * Kept so that wholeAngleWithDefaultChoices can destroy the result screen after reading it.
     */
    private org.robolectric.android.controller.ActivityController<AnalyseResultActivity> result;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Holiday mode (2) with WeekMode 0 keeps every date of the range, whatever today is. */
    private void seed() {
        app.getSharedPreferences("Main", 0).edit().putInt("Mode", 2).commit();
        ArrayList<OneTask> ts = new ArrayList<>();
        // Only 阅读 gets a suggestion, 1800, which the task-angle test reads as 30 minutes; the
        // other two have none.
        ts.add(task("阅读", "学习", 1800));
        ts.add(task("跑步", "运动", 0));
        ts.add(task("单词", "学习", 0));
        new db_TasksManage(app).createTask(2, ts, 3); // ids 2, 3, 4 in group 3, mode 2's default
        // This seed gives daily totals of 0 on the 4th, 50 on the 5th (跑步 20 + 阅读 30), 90 on the
        // 6th, 60 on the 7th, 60 on the 8th (阅读 45 + 单词 15) and 0 on the 9th and 10th. Per task
        // that is 阅读 135, 跑步 110 and 单词 15, 260 in all.
        rec(3, "05 07:00:00", "05 07:20:00");
        rec(2, "05 10:00:00", "05 10:30:00");
        rec(3, "06 18:00:00", "06 19:30:00");
        rec(2, "07 09:00:00", "07 10:00:00");
        rec(2, "08 20:00:00", "08 20:45:00");
        // Starts and ends are newline-separated lists of segments. Only the first line gets the
        // month prefix from rec, so any later line carries its full date.
        rec(4, "08 21:00:00\n2024-03-08 22:00:00", "08 21:10:00\n2024-03-08 22:05:00");
    }

    /**
     * Starts from the shared plain task, which is suggested on every day, then sets the suggestion
     * given here and InfoMode 0.
     */
    private static OneTask task(String name, String sort, int suggested) {
        OneTask t = MainScreenSteps.newTask(name, sort);
        t.SuggestedTimeLength = suggested; t.InfoMode = 0;
        return t;
    }

    private void rec(int taskId, String start, String end) {
        // Every record gets mode 2 and title t; the month prefix lets callers give only the day
        // and time.
        new db_RecordsManage(app).insertTaskData(2, "t", "2024-03-" + start, "2024-03-" + end, "", taskId);
    }

    private AnalysePrepareActivity openPrepare() {
        // Reaches the prepare screen through main menu item 1004, so it gets the intent that the
        // main screen builds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(1004);
        Intent i = shadowOf(main).getNextStartedActivity();
        // The range is then fixed to the 4th through the 10th, so results depend only on the
        // seeded records and not on today.
        AnalysePrepareActivity p = Robolectric.buildActivity(AnalysePrepareActivity.class, i).setup().get();
        ((EditText) p.findViewById(R.id.AnalysePrepare_EDateStart)).setText("2024-03-04");
        ((EditText) p.findViewById(R.id.AnalysePrepare_EDateEnd)).setText("2024-03-10");
        return p;
    }

    /** Starts the analysis and waits for the worker thread and the timers that build the page. */
    private LinearLayout analyse(AnalysePrepareActivity p) throws Exception {
        p.findViewById(R.id.AnalysePrepare_BGoAnalyse).performClick();
        // Building the result screen from the intent the click started runs the analysis as the
        // app would.
        Intent i = shadowOf(p).getNextStartedActivity();
        result = Robolectric.buildActivity(AnalyseResultActivity.class, i).setup();
        AnalyseResultActivity r = result.get();
        // Allows up to 3000 rounds of 10 ms, about 30 seconds. Each round runs the main looper's
        // queued work, then sleeps so that background work can post more.
        for (int k = 0; k < 3000 && ShadowDialog.getLatestDialog().isShowing(); k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the dialog is still showing after the wait, the test fails here instead of reading a
        // half-built page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return (LinearLayout) r.findViewById(R.id.AnalyseResult_TextLayout);
    }

    /** The page as text: one line per view, table rows joined by spaces, rank lists row by row. */
    private static String text(ViewGroup g) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < g.getChildCount(); k++) {
            View v = g.getChildAt(k);
            // Each table row becomes one line of cell texts, each followed by a space, which is
            // why expected table lines end in a space.
            if (v instanceof TableRow) {
                for (int j = 0; j < ((TableRow) v).getChildCount(); j++)
                    sb.append(((TextView) ((TableRow) v).getChildAt(j)).getText()).append(' ');
                sb.append('\n');
            } else if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
            else if (v instanceof ListView) {
                ListAdapter a = ((ListView) v).getAdapter();
                // Starts at adapter item 1, so item 0 never appears. Each later item is a map
                // printed as [Id Key Value], with Ratio added only when present: task ranks carry
                // it and hour ranks do not.
                for (int j = 1; j < a.getCount(); j++) {
                    Map<?, ?> m = (Map<?, ?>) a.getItem(j);
                    sb.append('[').append(m.get("Id")).append(' ').append(m.get("Key")).append(' ').append(m.get("Value"))
                            .append(m.containsKey("Ratio") ? " " + m.get("Ratio") : "").append("]\n");
                }
            } else if (v instanceof ViewGroup) sb.append(text((ViewGroup) v));
            else sb.append('<').append(v.getClass().getSimpleName()).append(">\n");
        }
        return sb.toString();
    }

    private static <T extends View> List<T> find(ViewGroup g, Class<T> c, List<T> out) {
        for (int k = 0; k < g.getChildCount(); k++) {
            View v = g.getChildAt(k);
            // The search is depth-first in child order, and a match is not searched further, so
            // views nested inside a match are not collected.
            if (c.isInstance(v)) out.add(c.cast(v));
            else if (v instanceof ViewGroup) find((ViewGroup) v, c, out);
        }
        return out;
    }

    private static String histogram(ColumnChartView chart) {
        StringBuilder sb = new StringBuilder();
        ColumnChartData d = chart.getColumnChartData();
        // Reads the first six x-axis labels and each column's first value, cast to int, giving
        // label=count pairs.
        for (int k = 0; k < 6; k++)
            sb.append(new String(d.getAxisXBottom().getValues().get(k).getLabelAsChars()))
                    .append('=').append((int) d.getColumns().get(k).getValues().get(0).getValue()).append(' ');
        return sb.toString().trim();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wholeAngleWithDefaultChoices() throws Exception {
        seed();
        LinearLayout page = analyse(openPrepare());
        String t = text(page);
        assertTrue(t, t.startsWith("您选择了单词、跑步、阅读任务进行【总体分析】、【对每个任务的详细分析】，要分析的日期范围为2024-03-04至2024-03-10。现在开始分析。\n一、总体分析：\n"));
        // Daily totals 0, 50, 90, 60, 60, 0, 0: the average is over the four dates with records.
        assertTrue(t, t.contains("1.从总时长的角度来看，您平均每天执行所选任务的总时长为65分钟（1小时5分钟），"
                + "其中最短的一天为2024-03-05，共50分钟；最长的一天为2024-03-06，共90分钟（1小时30分钟）。"));
        ColumnChartView chart = find(page, ColumnChartView.class, new ArrayList<ColumnChartView>()).get(0);
        // The values 50, 60, 60 and 90 fall into six buckets of width 7 from 49 to 91, three on
        // each side of 70. 50 lands in the first bucket, both 60s in the second, and 90 in the
        // last, which is closed at its top.
        assertEquals("[49,56)=1 [56,63)=2 [63,70)=0 [70,77)=0 [77,84)=0 [84,91]=1", histogram(chart));
        // Hour 10 is used on two dates; the rank list stops at the first hour no date used.
        assertTrue(t, t.contains("频次最高的时段为10:00～11:00，有2天在这个时段做了所选任务。"));
        // Hour 10 counts on the 5th and on the 7th, whose record ends at exactly 10:00. Seven more
        // hours are used on one date each (7, 9, 18, 19, 20, 21, 22), so the ranks stop at 8.
        assertTrue(t, t.contains("有1天在这个时段做了所选任务。\n每个时段完成所选任务的频次排行如下：\n[1 10:00～11:00 2]\n[2 "));
        assertTrue(t, t.contains("[8 ") && !t.contains("[9 "));
        // 阅读 is 30 + 60 + 45 minutes; 单词 is one record made of segments of 10 and 5 minutes.
        assertTrue(t, t.contains("3.从每个任务所用时间的角度来看，您花费时间最多的任务是阅读，累计135分钟（2小时15分钟）；花费时间最少的任务是单词，累计15分钟。"));
        // Out of 260 minutes, 阅读's 135 is 51.9%, 跑步's 110 is 42.3% and 单词's 15 is 5.8%.
        assertTrue(t, t.contains("■阅读　■跑步　■单词\n各个任务所用时间排行如下：\n[1 阅读 135 51.9%]\n[2 跑步 110 42.3%]\n[3 单词 15 5.8%]\n二、"));
        assertEquals(1, find(page, PieChartView.class, new ArrayList<PieChartView>()).size());
        // The page's shake timer ends with it.
        MainScreenSteps.destroyEndsItsTimer(result);
    }

    @Test
    public void sortAngleChosenBySort() throws Exception {
        seed();
        AnalysePrepareActivity p = openPrepare();
        Spinner names = (Spinner) p.findViewById(R.id.AnalysePrepare_SNameOrSort);
        // After item 1 is chosen, the task list holds two rows, as many as the sorts 学习 and 运动.
        names.setSelection(1);
        // Lets the queued selection change reach its listener before the list is read.
        idle();
        assertEquals(2, ((ListView) p.findViewById(R.id.AnalysePrepare_SelTasksList)).getAdapter().getCount());
        // Each switch shows or hides its own option list.
        p.findViewById(R.id.AnalysePrepare_SWhole).performClick();
        p.findViewById(R.id.AnalysePrepare_SPartBySort).performClick();
        p.findViewById(R.id.AnalysePrepare_SPartByName).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.AnalysePrepare_WholeList).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.AnalysePrepare_TPartBySort).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.AnalysePrepare_PartBySortList).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.AnalysePrepare_TPartByName).getVisibility());
        LinearLayout page = analyse(p);
        String t = text(page);
        // Tasks are listed sort by sort: 学习's 阅读 and 单词, then 运动's 跑步.
        assertTrue(t, t.startsWith("您选择了阅读、单词、跑步任务进行【对每类任务的详细分析】，"));
        assertTrue(t, t.contains("一、对每类任务的详细分析：\n您选择的任务包含学习、运动2个类型，"));
        // 学习 has 30 on the 5th and 60 on both the 7th and 8th, so 150 / 3 = 50; the maximum keeps
        // the earlier of the two 60s.
        assertTrue(t, t.contains("您平均每天执行该类任务的时长为50分钟，其中最短的一天为2024-03-05，共30分钟；最长的一天为2024-03-07，共60分钟（1小时）。"));
        // 运动 has only 20 on the 5th and 90 on the 6th, averaging 55.
        assertTrue(t, t.contains("您平均每天执行该类任务的时长为55分钟，其中最短的一天为2024-03-05，共20分钟；最长的一天为2024-03-06，共90分钟（1小时30分钟）。"));
        assertTrue(t, t.contains("频次最高的时段为10:00～11:00，有2天在这个时段做了该类任务；"));
        // Only 学习 uses more than four hours, so only it gets the show-all toggle.
        List<Button> b = find(page, Button.class, new ArrayList<Button>());
        // The clicks below use the first button as 学习's histogram toggle, the second as its
        // show-all toggle and the third as its bubble chart toggle. 学习 uses five hours (9, 10, 20,
        // 21, 22), against three for 运动.
        assertEquals(5, b.size());
        assertEquals("展示全部", b.get(1).getText().toString());
        ListView ranks = find(page, ListView.class, new ArrayList<ListView>()).get(0);
        // The height with four rows, compared after all five are shown.
        int shortHeight = ranks.getLayoutParams().height;
        b.get(1).performClick();
        assertEquals("展示前4项", b.get(1).getText().toString());
        assertTrue(ranks.getLayoutParams().height > shortHeight);
        b.get(0).performClick();
        // 学习's 30, 60 and 60 fall into buckets of width 6 from 27 to 63, three on each side of 45.
        assertEquals("[27,33)=1 [33,39)=0 [39,45)=0 [45,51)=0 [51,57)=0 [57,63]=2",
                histogram(find(page, ColumnChartView.class, new ArrayList<ColumnChartView>()).get(0)));
        b.get(0).performClick();
        // The second click removes the chart from the page rather than hiding it, since find,
        // which ignores visibility, sees none.
        assertTrue(find(page, ColumnChartView.class, new ArrayList<ColumnChartView>()).isEmpty());
        b.get(2).performClick();
        BubbleChartView bubbles = find(page, BubbleChartView.class, new ArrayList<BubbleChartView>()).get(0);
        // Five bubbles, one for each hour that 学习 uses.
        assertEquals(5, bubbles.getBubbleChartData().getValues().size());
    }

    @Test
    public void taskAngleWithEveryOptionOnKeptForNextTime() throws Exception {
        seed();
        AnalysePrepareActivity p = openPrepare();
        // By-sort is off by default; turning it on makes all three angles run.
        p.findViewById(R.id.AnalysePrepare_SPartBySort).performClick();
        ListView whole = (ListView) p.findViewById(R.id.AnalysePrepare_WholeList);
        ListView byName = (ListView) p.findViewById(R.id.AnalysePrepare_PartByNameList);
        shadowOf(whole).performItemClick(2);
        shadowOf(byName).performItemClick(1);
        String t = text(analyse(p));
        assertTrue(t, t.contains("【总体分析】、【对每类任务的详细分析】、【对每个任务的详细分析】，"));
        // 学习's 150 is 阅读 135 plus 单词 15, which is 57.7% of 260.
        assertTrue(t, t.contains("您花费时间最多的任务类型是学习，累计150分钟（2小时30分钟）；花费时间最少的任务类型是运动，累计110分钟（1小时50分钟）。"));
        assertTrue(t, t.contains("[1 学习 150 57.7%]\n[2 运动 110 42.3%]\n"));
        assertTrue(t, t.contains("三、对每个任务的详细分析："));
        // 阅读 has a 30-minute suggestion on every weekday: three of the four dates from its first
        // to its last record reach it.
        assertTrue(t, t.contains("3.对于任务【阅读】，分析如下：\n①从时长的角度来看，您平均每天执行该任务的时长为45分钟。"
                + "其中最短的一天为2024-03-05，共30分钟；最长的一天为2024-03-07，共60分钟（1小时）。"));
        // The 5th's exactly 30 minutes counts as reaching the suggestion; the 6th, with no 阅读
        // record, does not.
        assertTrue(t, t.contains("②从建议用时的角度来看，在您设定的日期范围内，有记录的日期范围为2024-03-05至2024-03-08（含建议用时的天数为4天）。"
                + "其中达到建议用时30分钟的天数为3天，比例为75.0%。"));
        // 单词's only record is 15 minutes in 2 segments of 10 and 5, so the average segment is 7.5.
        // The columns are average, minimum and maximum.
        assertTrue(t, t.contains("每条记录的时长/分钟 15.0 15 15 \n每条记录中的起止时间条数 2.00 2 2 \n每条起止时间的时长/分钟 7.5 5 10 \n"));

        // The choices are kept: the next visit starts with every option on.
        AnalysePrepareActivity again = openPrepare();
        for (int id : new int[]{R.id.AnalysePrepare_SWhole, R.id.AnalysePrepare_SPartBySort, R.id.AnalysePrepare_SPartByName})
            assertTrue(((Switch) again.findViewById(id)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.AnalysePrepare_PartBySortList).getVisibility());
        for (int id : new int[]{R.id.AnalysePrepare_WholeList, R.id.AnalysePrepare_PartBySortList, R.id.AnalysePrepare_PartByNameList}) {
            ListView l = (ListView) again.findViewById(id);
            for (int k = 0; k < l.getAdapter().getCount(); k++) assertTrue(id + "/" + k, l.isItemChecked(k));
        }
        // With no task ticked the analysis is refused.
        ((CheckBox) again.findViewById(R.id.AnalysePrepare_CSelTasksAll)).performClick();
        again.findViewById(R.id.AnalysePrepare_BGoAnalyse).performClick();
        assertEquals("一个任务都不选，怎么进行分析呢？", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private db_Analyse dbAnalyse() {
        // The same fixed week and mode 2 as the screen tests. The returned map's date list and
        // matching weekday list feed db_Analyse.
        Map<String, Object> d = new GetTimeLength().GetDateList("2024-03-04", "2024-03-10", false, 2, 0, true);
        return new db_Analyse(app, (ArrayList<String>) d.get("DateArr"), (ArrayList<Integer>) d.get("WeekDayOfDateArr"), 2, 0);
    }

    private void rec1(String start, String end) {
        // Every record goes to task id 1, named 四级英语词汇, in mode 0; these tests create no task
        // first.
        new db_RecordsManage(app).insertTaskData(0, "四级英语词汇", start, end, "", 1);
    }

    @Test
    public void timeLengthMinMaxAverageAndSuggestion() {
        // 2024-03-04 is a Monday. Under a minute on the 4th leaves that date out; two 90-second
        // segments on the 5th make 3 minutes.
        rec1("2024-03-04 10:00:00", "2024-03-04 10:00:59");
        rec1("2024-03-05 08:00:00\n2024-03-05 08:10:00", "2024-03-05 08:01:30\n2024-03-05 08:11:30");
        rec1("2024-03-06 09:00:00", "2024-03-06 09:20:00");
        rec1("2024-03-07 09:00:00", "2024-03-07 09:40:00");
        rec1("2024-03-08 07:00:00", "2024-03-08 07:40:00");
        // Suggested 20 minutes on Tuesday, Thursday and Saturday.
        AnaResultsInfo r = dbAnalyse().getPartByName_TimeLength(new AnaTaskInfo(1, "x", "", 20, "周二｜周四｜周六"), true);
        // Data holds the 5th through the 8th, while the ids count dates from the 4th as 0.
        assertEquals(4, r.Data.size());
        // (3 + 20 + 40 + 40) / 4 = 25.75, truncated to 25.
        assertEquals(25, r.iAvg);
        assertEquals(3, r.Min);
        assertEquals(1, r.MinId);
        assertEquals(40, r.Max);
        // 40 occurs on both the 7th and the 8th; MaxId keeps the earlier one, id 3.
        assertEquals(3, r.MaxId);
        assertEquals(1, r.Extra.get("StartDateId"));
        assertEquals(4, r.Extra.get("EndDateId"));
        // Tuesday and Thursday lie in the recorded span (the empty Saturday after it does not);
        // only Thursday reaches 20 minutes, Wednesday's 20 is not a suggested day.
        assertEquals(2, r.Extra.get("DateCountWithSuggested"));
        assertEquals(1, r.Extra.get("CountPassed"));
    }

    @Test
    public void histogramBucketsAroundTheMiddle() {
        AnaResultsInfo r = new AnaResultsInfo();
        r.Data = new ArrayList<>(Arrays.asList(new AnaData(1), new AnaData(2), new AnaData(6)));
        r.Min = 1;
        r.Max = 6;
        AnaHistogram h = dbAnalyse().getHistogram(r);
        // Middle 3, width 1: the buckets run [0,1) ... [5,6], the top edge counted in the last one.
        int[] counts = {0, 1, 1, 0, 0, 1};
        for (int k = 0; k < 6; k++) {
            assertEquals(k, h.part.get(k).Start);
            assertEquals(k + 1, h.part.get(k).End);
            assertEquals(counts[k], h.part.get(k).Count);
        }
        // No bucket holds more than one value.
        assertEquals(1, h.MaxCount);
        r.Data.set(2, new AnaData(1));
        r.Data.set(1, new AnaData(1));
        r.Max = 1;
        h = dbAnalyse().getHistogram(r);
        // With all three values at 1 and Min equal to Max, the fourth bucket starts at 1 and takes
        // all three.
        assertEquals(1, h.part.get(3).Start);
        assertEquals(3, h.part.get(3).Count);
        assertEquals(3, h.MaxCount);
    }

    @Test
    public void timeFrameCountsDatesPerHourAcrossMidnight() {
        // The first record starts before the range and ends on its first date; the second runs
        // past midnight; the third uses hour 1 again on the same date; the last ends after the range.
        rec1("2024-03-03 23:00:00", "2024-03-04 00:30:00");
        rec1("2024-03-05 23:30:00", "2024-03-06 01:10:00");
        rec1("2024-03-06 01:30:00", "2024-03-06 01:50:00");
        rec1("2024-03-10 23:00:00", "2024-03-11 00:30:00");
        // A record added by hand later for an earlier hour of the 8th still counts.
        rec1("2024-03-08 10:00:00", "2024-03-08 10:30:00");
        rec1("2024-03-08 07:00:00", "2024-03-08 07:30:00");
        db_Analyse a = dbAnalyse();
        // Hours 0 and 23 are used on two dates each: hour 0 on the 4th and 6th, hour 23 on the 5th
        // and 10th. The 3rd and 11th lie outside the range, and hour 1 on the 6th counts once
        // although two records use it.
        AnaResultsInfo r = a.getPartByName_TimeFrame(1);
        assertEquals(2, r.Max);
        assertEquals(new HashSet<>(Arrays.asList("0:00～1:00", "23:00～24:00")),
                new HashSet<>(Arrays.asList(a.CombineHours(r.MaxIds, r.Data).split("、"))));
        assertEquals(1, r.Min);
        assertEquals(new HashSet<>(Arrays.asList("1:00～2:00", "7:00～8:00", "10:00～11:00")),
                new HashSet<>(Arrays.asList(a.CombineHours(r.MinIds, r.Data).split("、"))));
        // No record covers hour 5, so its entry stays 0.
        assertEquals(0, r.Data.get(5).Value);
    }

    @Test
    public void aWeekendInWorkdayModeHasNoDateToAnalyse() throws Exception {
        // No date of the range is left: every aspect reports no records instead of failing.
        app.getSharedPreferences("Main", 0).edit().putInt("Mode", 0).commit();
        AnalysePrepareActivity p = openPrepare();
        ((EditText) p.findViewById(R.id.AnalysePrepare_EDateStart)).setText("2024-03-09");
        String t = text(analyse(p));
        assertTrue(t, t.contains("2.从时段分布的角度来看，您在设定的日期范围内没有做过所选任务。\n"
                + "3.从每个任务所用时间的角度来看，您在设定的日期范围内没有做过所选任务。"));
    }

    @Test
    public void segmentsOnTheNeighbouringDateAndAnEmptyFirstDate() {
        // Paused before midnight and resumed after: the 5th uses hour 22 only, the 6th hours 0 and 1.
        rec1("2024-03-05 22:00:00\n2024-03-06 00:30:00", "2024-03-05 22:30:00\n2024-03-06 01:00:00");
        rec1("2024-03-06 07:00:00", "2024-03-06 07:45:00");
        AnaResultsInfo r = dbAnalyse().getPartByName_TimeFrame(1);
        assertEquals(1, r.Max);
        // Hours 22, 0, 1 and 7 are each used on one date; the segment ending at 01:00 still counts
        // hour 1.
        assertEquals(4, r.MaxIds.size());
        // The 4th has no record: Min is the shortest segment, Max the latest last-start hour.
        r = dbAnalyse().getPartByName_TimeFrameDetail(1);
        assertEquals(30, r.Min);
        assertEquals(7, r.Max);
    }
}
