/*
 * Computes time-use statistics for tasks from an SQLite store, over the list of dates given to the
 * constructor. Tasks are first found by sort and group. Records in the rec table, each holding
 * newline-separated start and end timestamps paired by position, are then summed or bucketed per
 * date or per task. Most per-date loops match a date against the first ten characters of tStart.
 * The hour-of-day analysis also takes records whose last end falls on the date. Each query method
 * opens db from helper, runs its queries and calls closeDatabase after the last one. Results come
 * back as AnaResultsInfo objects whose Data lists can then be ordered by ResultsOrder, bucketed by
 * getHistogram or labelled by CombineHours.
 */
package com.example.wzvse.wherethetime.Db;

import android.content.Context;
import android.database.Cursor;

import com.example.wzvse.wherethetime.Type.Analyse.AnaData;
import com.example.wzvse.wherethetime.Type.Analyse.AnaResultsInfo;
import com.example.wzvse.wherethetime.Type.Analyse.AnaSortInfo;
import com.example.wzvse.wherethetime.Type.Analyse.AnaTaskInfo;
import com.example.wzvse.wherethetime.Type.Analyse.Histogram.AnaHistogram;
import com.example.wzvse.wherethetime.Type.Analyse.Histogram.AnaHistogramPart;
import com.example.wzvse.wherethetime.Type.TimeInfo;
import com.example.wzvse.wherethetime.Type.WeekDays;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class db_Analyse extends  db_Manage_Base{
    /**
     * Every length sum subtracts two times parsed with this pattern, so a timestamp in any other
     * form throws ParseException and ends the method through its catch block.
     */
    private SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private Calendar calendar;
    /**
     * DateArr and WeekDayOfDateArr are read by the same index, so entry i of the second must
     * belong to date i of the first.
     */
    private final ArrayList<String> DateArr;
    private final ArrayList<Integer> WeekDayOfDateArr;
    /**
     * One instance per object. get_TimeLength_Base re-parses it with a task's weekday text before
     * reading Days, which it indexes by a date's weekday id minus StartWeekDayId.
     */
    private WeekDays WeekDaySuggested;
    /**
     * Sizes every per-date array and loop, and is taken once from DateArr at construction.
     */
    private int DateCount;

    public db_Analyse(Context context,ArrayList<String> DateArr,ArrayList<Integer> WeekDayOfDateArr,int tMode,int WeekMode){
        super(context);
        this.DateArr = DateArr;
        this.WeekDayOfDateArr = WeekDayOfDateArr;
        DateCount = DateArr.size();
        WeekDaySuggested = new WeekDays(tMode,WeekMode);
    }

    /**
     * Runs one query per sort, so the list is grouped in the order of Sorts and by ascending task
     * id inside each sort. A sort with no task in the group adds nothing, and on a failure the
     * list built so far is returned.
     */
    public ArrayList<AnaTaskInfo> getAnaTasksFromSorts(ArrayList<String> Sorts,int GroupId){
        db = helper.getWritableDatabase();
        ArrayList<AnaTaskInfo> AnaTasks = new ArrayList<>();
        try {
            for (int i=0; i<Sorts.size(); i++) {
                String sql = "SELECT id, name, suggestedtimelength, weekdaysuggested" +
                        " FROM tasks" +
                        " WHERE sort=? AND groupid=" + GroupId +
                        " ORDER BY id ASC";

                Cursor cursor = db.rawQuery(sql,new String[]{Sorts.get(i)});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // suggestedtimelength is divided by 60 with integer division before it
                        // reaches AnaTaskInfo, e.g. 5430 becomes 90.
                        AnaTasks.add(new AnaTaskInfo(cursor.getInt(0), cursor.getString(1),Sorts.get(i),
                                cursor.getInt(2)/60, cursor.getString(3)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            closeDatabase();
        }
        catch (Exception e)
        {
            //TODO 数据库执行语句失败
            e.printStackTrace();
        }
        return AnaTasks;
    }

    //返回的Sort数组包含TaskId
    public ArrayList<AnaSortInfo> getAnaSorts(ArrayList<String> Sorts,int GroupId){
        db = helper.getWritableDatabase();
        ArrayList<AnaSortInfo> AnaSorts = new ArrayList<>();
        try {
            // Unlike getAnaSortsFromTasks, a sort with no matching task in the group is left out
            // entirely. The ids come in query order, since no ORDER BY is given.
            for (int i=0; i<Sorts.size(); i++) {
                String sql = "SELECT id" +
                        " FROM tasks" +
                        " WHERE sort=? AND groupid=" + GroupId;
                Cursor cursor = db.rawQuery(sql,new String[]{Sorts.get(i)});
                if (cursor.getCount() > 0) {
                    AnaSortInfo AnaSort = new AnaSortInfo(Sorts.get(i));
                    AnaSort.TaskIds = new ArrayList<>();
                    cursor.moveToFirst();
                    do {
                        AnaSort.TaskIds.add(cursor.getInt(0));
                    } while (cursor.moveToNext());

                    AnaSorts.add(AnaSort);
                }
                cursor.close();
            }
            closeDatabase();
        }
        catch (Exception e)
        {
            //TODO 数据库执行语句失败
            e.printStackTrace();
        }

        return AnaSorts;
    }

    /**
     * Groups tasks by their Sort text in order of first appearance, using Sort_CheckIn's linear
     * search, and skips tasks with an empty Sort. E.g. tasks with sorts A, B, A give two entries:
     * A with the first and third ids, then B with the second.
     */
    public ArrayList<AnaSortInfo> getAnaSortsFromTasks(ArrayList<AnaTaskInfo> AnaTasks){
        ArrayList<AnaSortInfo> AnaSorts = new ArrayList<>();
        for (AnaTaskInfo Task:AnaTasks)
        {
            if (Task.Sort.length() > 0) {
                int SortPosition = Sort_CheckIn(Task.Sort, AnaSorts);
                if (SortPosition == -1) {
                    AnaSortInfo NewSort = new AnaSortInfo(Task.Sort);
                    NewSort.TaskIds = new ArrayList<>();
                    NewSort.TaskIds.add(Task.TaskId);
                    AnaSorts.add(NewSort);
                } else {
                    AnaSorts.get(SortPosition).TaskIds.add(Task.TaskId);
                }
            }
        }

        return AnaSorts;
    }

    /**
     * Sums each date's segment lengths in seconds and truncates to whole minutes once per date.
     * Min, Max and iAvg cover only the dates with a non-zero total. A non-null Extra turns on the
     * date-range and target statistics in Results.Extra. It must then hold SuggestedTimeLength as
     * an Integer and, when that is positive, WeekDayExpr as a String.
     */
    private AnaResultsInfo get_TimeLength_Base(String TaskIdExpr,Map<String, Object> Extra){
        db = helper.getWritableDatabase();
        AnaResultsInfo Results = new AnaResultsInfo();
        boolean FirstData = true;
        int DateCountWithSuggested = 0;
        int CountPassed = 0;
        int TotalTimeLength_Minute = 0;
        int NotZeroDateCount = 0;
        // Keeps every date's minutes, zeros included, so the backward search after the main loop
        // can find the last active date.
        int[] TimeLength_Minute_Arr = new int[DateCount];
        Results.Data = new ArrayList<>();

        boolean NeedRecordDateRange = false;
        int SuggestedTimeLength = 0;
        if (Extra != null)
        {
            NeedRecordDateRange = true;
            // The cast unboxes, so a missing key throws here, before the try block, and is not
            // caught by it.
            SuggestedTimeLength = (int)Extra.get("SuggestedTimeLength");
            if (SuggestedTimeLength > 0)
                WeekDaySuggested.parse((String)Extra.get("WeekDayExpr"));
            Results.Extra = new HashMap<>();
        }

        try {
            int i;
            for (i = 0; i < DateCount; i++) {
                // A record belongs to the date its tStart begins with, so time after midnight
                // inside the same record still counts on the start date.
                String sql = "SELECT tStart, tEnd" +
                        " FROM rec" +
                        " WHERE taskid" + TaskIdExpr + " AND SUBSTR(tStart, 1, 10)='" + DateArr.get(i) + "'";

                Cursor cursor = db.rawQuery(sql,new String[]{});
                long TimeLength = 0;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String[] StartTimes = cursor.getString(0).split("\n");
                        String[] EndTimes = cursor.getString(1).split("\n");
                        for (int j = 0; j < StartTimes.length; j++) {
                            Date StartTime = dtf.parse(StartTimes[j]);
                            Date EndTime = dtf.parse(EndTimes[j]);
                            // Lines of tStart and tEnd are paired by position, so both must hold
                            // the same number of lines. Seconds accumulate before the minute
                            // truncation: two 90 s segments on one date give 180 s, which is 3
                            // minutes.
                            TimeLength += (EndTime.getTime() - StartTime.getTime()) / 1000;
                        }
                    } while (cursor.moveToNext());
                }
                TimeLength_Minute_Arr[i] = (int) (TimeLength / 60);

                // After the first active date, every later date on a suggested weekday is counted,
                // whether or not it has time. Earlier dates never count because FirstData is still
                // true. Trailing suggested dates after the last active one are removed after the
                // loop, so the count covers the first to the last active date inclusive.
                if (!FirstData && NeedRecordDateRange && SuggestedTimeLength > 0 &&
                    WeekDaySuggested.Days[WeekDayOfDateArr.get(i)-WeekDaySuggested.StartWeekDayId])
                    DateCountWithSuggested++;

                if (TimeLength_Minute_Arr[i] > 0) {
                    //达标日数加1
                    if (NeedRecordDateRange && SuggestedTimeLength > 0 &&
                            WeekDaySuggested.Days[WeekDayOfDateArr.get(i)-WeekDaySuggested.StartWeekDayId] &&
                            TimeLength_Minute_Arr[i] >= SuggestedTimeLength)
                        CountPassed++;

                    NotZeroDateCount++;
                    // Data gets an entry only for active dates, so its positions do not match date
                    // indexes. MinId and MaxId hold date indexes instead.
                    Results.Data.add(new AnaData(TimeLength_Minute_Arr[i]));
                    TotalTimeLength_Minute += TimeLength_Minute_Arr[i];

                    // The first active date seeds both Min and Max. After that, a value above Max
                    // cannot also be below Min, so the else-if chain loses nothing. Because the
                    // comparisons are strict, ties keep the earliest date index.
                    if (FirstData) {
                        FirstData = false;
                        Results.Min = Results.Max = TimeLength_Minute_Arr[i];
                        Results.MinId = Results.MaxId = i;
                        if (NeedRecordDateRange){
                            Results.Extra.put("StartDateId",i);
                            if (SuggestedTimeLength > 0 &&
                                WeekDaySuggested.Days[WeekDayOfDateArr.get(i)-WeekDaySuggested.StartWeekDayId]){
                                // Set rather than incremented, because this is the first date
                                // counted and the check before it skipped this date while
                                // FirstData was still true.
                                DateCountWithSuggested = 1;
                            }
                        }
                    }
                    else if (TimeLength_Minute_Arr[i] > Results.Max) {
                        Results.Max = TimeLength_Minute_Arr[i];
                        Results.MaxId = i;
                    }
                    else if (TimeLength_Minute_Arr[i] < Results.Min) {
                        Results.Min = TimeLength_Minute_Arr[i];
                        Results.MinId = i;
                    }
                }

                cursor.close();
            }

            // Integer average over active dates only, e.g. 50, 0 and 25 minutes give 75 / 2 = 37.
            if (NotZeroDateCount == 0)
                Results.iAvg = 0;
            else
                Results.iAvg = TotalTimeLength_Minute / NotZeroDateCount;

            if (NeedRecordDateRange)
            {
                int p = 0;
                // Walks back to the last active date, counting in p the suggested dates passed on
                // the way. The main loop counted them, but they lie after the range. E.g. Mon to
                // Sun with Mon, Wed and Fri suggested and time only on Tue and Thu: the main loop
                // counts Wed and Fri for 2, then p = 1 for Fri, leaving 1. With no active date
                // neither StartDateId nor EndDateId is put.
                for (i=DateCount-1; i>=0; i--){
                    if (TimeLength_Minute_Arr[i] > 0){
                        Results.Extra.put("EndDateId",i);

                        if (SuggestedTimeLength > 0)
                            DateCountWithSuggested -= p;

                        break;
                    } else{
                        if (WeekDaySuggested.Days[WeekDayOfDateArr.get(i)-WeekDaySuggested.StartWeekDayId])
                            p++;
                    }
                }

                if (SuggestedTimeLength > 0)
                {
                    Results.Extra.put("CountPassed",CountPassed);
                    Results.Extra.put("DateCountWithSuggested", DateCountWithSuggested);
                }
            }

            closeDatabase();
        }
        catch (Exception e)
        {
            //TODO 数据库执行语句失败
            e.printStackTrace();
        }

        return Results;
    }

    //在整体分析中，TaskIdExpr范围是包含了所有数据
    public AnaResultsInfo get_TimeFrame_Base(String TaskIdExpr){
        // Counts, for each hour of the day, how many requested dates had recorded time in that
        // hour. It then orders the 24 hour entries by that count and marks the top ties and the
        // smallest non-zero ties.
        db = helper.getWritableDatabase();
        AnaResultsInfo Results = new AnaResultsInfo();
        int[] Hours;
        int i, j;
        int PrevHour;
        int CurrentHour;
        int WidenDateCount = DateCount+2;
        GetTimeLength GL = new GetTimeLength();
        ArrayList<String> WidenedDateArr = new ArrayList<>();
        for (String d:DateArr)
            WidenedDateArr.add(d);
        // The loop below reads the requested dates at positions 1 to DateCount of the widened list.
        // With no dates there is nothing to widen, and the loop does not run.
        if (WidenedDateArr.size() > 0) GL.WidenDateList(WidenedDateArr);
        Hours = new int[24];

        for (i=0; i<=23; i++)
            Hours[i] = 0;

        // Set before the try, so it is 0 if a query fails; otherwise it is replaced by the top
        // count after sorting.
        Results.Max = 0;
        try {
            for (i = 1; i < WidenDateCount-1; i++) {
                String sql = "SELECT tStart, tEnd" +
                        " FROM rec" +
                        " WHERE taskid" + TaskIdExpr + " AND" +
                        " (SUBSTR(tStart, 1, 10)='" + WidenedDateArr.get(i)
                        + "' OR SUBSTR(tEnd, -19, 10)='" + WidenedDateArr.get(i) + "')" +
                        " ORDER BY id ASC";

                Cursor cursor = db.rawQuery(sql,new String[]{});
                ArrayList<Integer> HoursGroup;
                int RecordCount = cursor.getCount();
                if (RecordCount > 0) {
                    HoursGroup = new ArrayList<>();
                    cursor.moveToFirst();
                    do {
                        String[] StartTimes = cursor.getString(0).split("\n");
                        String[] EndTimes = cursor.getString(1).split("\n");
                        for (j = 0; j < StartTimes.length; j++) {
                            // Hours come straight from the HH field, so minutes are ignored: 09:59
                            // to 10:01 touches hours 9 and 10.
                            int StartHour = Integer.parseInt(StartTimes[j].split(" ")[1].split(":")[0]);
                            int EndHour = Integer.parseInt(EndTimes[j].split(" ")[1].split(":")[0]);
                            // compareTo on 'yyyy-MM-dd' text orders dates correctly because the
                            // fields are fixed-width and most significant first. Only the sign of
                            // the result is used.
                            int StartDay = StartTimes[j].split(" ")[0].compareTo(WidenedDateArr.get(i));
                            int EndDay = EndTimes[j].split(" ")[0].compareTo(WidenedDateArr.get(i));
                            // A segment lying wholly on another date adds no hours to this one.
                            if (EndDay < 0 || StartDay > 0)
                                continue;
                            //如果记录起始于前一天
                            if (StartDay < 0)
                                StartHour = 0;
                            //如果记录结束于后一天
                            if (EndDay > 0)
                                EndHour = 23;

                            // Segments starting before the current date count from hour 0, and
                            // segments ending after it count through hour 23, so only the part
                            // inside the current date is added. The dates are compared by their
                            // text, not with the listed neighbours, which a mode can leave out.
                            ArrayList<Integer> AddedHours = GL.GetHourList(StartHour, EndHour);
                            HoursGroup = GL.AddHourList(HoursGroup, AddedHours);
                        }
                    } while (cursor.moveToNext());

                    // Counting an hour only when it is greater than the previous one needs
                    // HoursGroup in ascending order, which record ids do not ensure. Each hour is
                    // then counted at most once per date, so Hours[h] is the number of dates on
                    // which hour h was in use, not the number of segments.
                    Collections.sort(HoursGroup);
                    PrevHour = -1;
                    for (Integer CurrentHour_Integer: HoursGroup)
                    {
                        CurrentHour = CurrentHour_Integer;
                        if (CurrentHour > PrevHour){
                            Hours[CurrentHour]++;
                            PrevHour = CurrentHour;
                        }
                    }
                }

                cursor.close();
            }

            closeDatabase();

            //把Hours内的小时数据按顺序存入Data
            Results.Data = new ArrayList<>();
            // Entry i is hour i only until ResultsOrder moves the entries. After that a position
            // no longer equals an hour, and labels must come from Key, as CombineHours does.
            for (i=0; i<=23; i++){
                Results.Data.add(new AnaData(HourToExpr(i),Hours[i]));
            }
            ResultsOrder(Results);
            // Max is the highest count and MaxIds the sorted positions sharing it, e.g. counts 5,
            // 5, 3 and so on give MaxIds 0 and 1.
            Results.Max = Results.Data.get(0).Value;
            Results.MaxIds = new ArrayList<Integer>();
            for (i=0; i <= 23; i++) { //这样题写是为了避免i超出数组范围
                if (Results.Data.get(i).Value == Results.Max)
                    Results.MaxIds.add(i);
                else
                    break;
            }
            // Min is the smallest non-zero count, found as the last positive entry of the
            // descending list, so hours with no use are left out. If every count is zero, Min is
            // not set here and pos stays 23.
            int pos = 23;
            for (i=23; i>=0; i--){
                if (Results.Data.get(i).Value > 0){
                    Results.Min = Results.Data.get(i).Value;
                    pos = i;
                    break;
                }
            }
            Results.MinIds = new ArrayList<Integer>();
            // Collects the positions tied with Min going upward from pos, so they come out in
            // descending position order.
            for (i=pos; i>=0; i--) {
                if (Results.Data.get(i).Value == Results.Min)
                    Results.MinIds.add(i);
                else
                    break;
            }
        }
        catch (Exception e)
        {
            //TODO 数据库执行语句失败
            e.printStackTrace();
        }

        return Results;
    }

    /**
     * Lists, for each date, each segment's start and end clock times and its length in whole
     * minutes, keyed by the date the record started on. DData[i] stays null for a date with no
     * segments, so readers must check it before use.
     */
    public AnaResultsInfo get_TimeFrameDetail_Base(String TaskIdExpr){
        db = helper.getWritableDatabase();
        AnaResultsInfo Results = new AnaResultsInfo();
        Results.DData = new TimeInfo[DateCount][];

        try {
            int i;
            // k counts the segments read so far over all dates, so the first one seeds Min even
            // when the first date has none.
            int k = 0;
            for (i = 0; i < DateCount; i++) {
                String sql = "SELECT tStart, tEnd" +
                        " FROM rec" +
                        " WHERE taskid" + TaskIdExpr + " AND SUBSTR(tStart, 1, 10)='" + DateArr.get(i) + "' ORDER BY id ASC";
                Cursor cursor = db.rawQuery(sql,new String[]{});
                ArrayList<String> tStartList = new ArrayList<String>(), tEndList = new ArrayList<String>();
                ArrayList<Integer> tLengthList = new ArrayList<Integer>();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String[] StartTimes;
                    do {
                        StartTimes = cursor.getString(0).split("\n");
                        String[] EndTimes = cursor.getString(1).split("\n");
                        for (int j = 0; j < StartTimes.length; j++) {
                            Date StartTime = dtf.parse(StartTimes[j]);
                            Date EndTime = dtf.parse(EndTimes[j]);
                            tStartList.add(StartTimes[j].split(" ")[1]);
                            tEndList.add(EndTimes[j].split(" ")[1]);
                            // Truncated per segment, e.g. 10:00:00 to 10:01:59 is 119000 ms, which
                            // gives 1 minute.
                            int TimeLength = (int) ((EndTime.getTime() - StartTime.getTime()) / 60000);
                            tLengthList.add(TimeLength);

                            if (k == 0) {
                                Results.Min = TimeLength;
                            } else if (TimeLength < Results.Min) {
                                Results.Min = TimeLength;
                            }
                            k++;
                        }
                    } while (cursor.moveToNext());

                    // Max is the largest hour among each date's last segment start, taken from the
                    // last row read for that date. Min is the shortest segment length in minutes.
                    cursor.moveToLast();
                    if (i == 0)
                        Results.Max = Integer.parseInt(StartTimes[StartTimes.length-1].split(" ")[1].split(":")[0]);
                    else{
                        int Hour = Integer.parseInt(StartTimes[StartTimes.length-1].split(" ")[1].split(":")[0]);
                        if (Hour > Results.Max)
                            Results.Max = Hour;
                    }
                }

                // The three lists always have equal length, because each segment adds to all of
                // them in the same step.
                if (tLengthList.size() > 0){
                    Results.DData[i] = new TimeInfo[tLengthList.size()];
                    for (int j=0; j<tLengthList.size(); j++){
                        Results.DData[i][j] = new TimeInfo();
                        Results.DData[i][j].tStart = tStartList.get(j);
                        Results.DData[i][j].tEnd = tEndList.get(j);
                        Results.DData[i][j].tLength = tLengthList.get(j);
                    }
                }

                cursor.close();
            }

            closeDatabase();
        }
        catch (Exception e)
        {
            //TODO 数据库执行语句失败
            e.printStackTrace();
        }

        return Results;
    }

    /**
     * Passes no Extra, so no date range or target statistics are computed.
     */
    public AnaResultsInfo getWhole_TimeLength(ArrayList<AnaTaskInfo> AnaTasks){
        return get_TimeLength_Base(" in " + getTaskIdsExpr(AnaTasks),null);
    }

    public AnaResultsInfo getWhole_TimeFrame(ArrayList<AnaTaskInfo> AnaTasks){
        return get_TimeFrame_Base(" in " + getTaskIdsExpr(AnaTasks));
    }

    /**
     * Runs one query per sort over all dates at once, and truncates the summed seconds to minutes
     * only once. Totals can therefore exceed the sum of get_TimeLength_Base's per-date minutes:
     * two 90 s segments on different dates give 3 minutes here, but 1 + 1 = 2 there.
     */
    public AnaResultsInfo getWhole_TimeLengthBySort(ArrayList<AnaSortInfo> AnaSorts){
        db = helper.getWritableDatabase();
        AnaResultsInfo Results = new AnaResultsInfo();
        int TimeLength_Minute;
        int TotalTimeLength_Minute = 0;

        GetTimeLength GL = new GetTimeLength();
        String DateListSQL = GL.GetDateListSQL(DateArr);

        Results.Data = new ArrayList<AnaData>();
        try {
            for (int i=0; i<AnaSorts.size();i++) {
                String sql = "SELECT tStart, tEnd" +
                        " FROM rec" +
                        " WHERE taskid in " + getSQLExpr(AnaSorts.get(i).TaskIds) +
                        " AND SUBSTR(tStart, 1, 10) in " + DateListSQL;

                Cursor cursor = db.rawQuery(sql,new String[]{});
                long TimeLength = 0;
                TimeLength_Minute = 0;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String[] StartTimes = cursor.getString(0).split("\n");
                        String[] EndTimes = cursor.getString(1).split("\n");
                        for (int j = 0; j < StartTimes.length; j++) {
                            Date StartTime = dtf.parse(StartTimes[j]);
                            Date EndTime = dtf.parse(EndTimes[j]);
                            TimeLength += (EndTime.getTime() - StartTime.getTime()) / 1000;
                        }
                    } while (cursor.moveToNext());

                    TimeLength_Minute = (int) (TimeLength / 60);
                    TotalTimeLength_Minute += TimeLength_Minute;
                }
                cursor.close();
                // Every sort is added, even one with no records (value 0), so Data has one entry
                // per input sort before sorting.
                Results.Data.add(new AnaData(AnaSorts.get(i).Sort,TimeLength_Minute));
            }
            closeDatabase();
            //算百分比部分
            for (int i=0; i<Results.Data.size(); i++)
            {
                // Percentage of the grand total, e.g. 30 of 120 minutes gives 25.0. The cast makes
                // the division floating-point.
                Results.Data.get(i).Ratio = Results.Data.get(i).Value / (double) TotalTimeLength_Minute * 100;
            }
            //排序
            ResultsOrder(Results);
            // After the descending sort the largest entry is first and the smallest last. With no
            // sorts, MinId is -1.
            Results.MaxId = 0;
            Results.MinId = Results.Data.size()-1;
        }
        catch (Exception e)
        {
            //TODO 数据库执行语句失败
            e.printStackTrace();
        }
        return Results;
    }

    /**
     * Works like getWhole_TimeLengthBySort, but with one query per task and entries keyed by Name.
     * Two tasks with the same name stay separate entries.
     */
    public AnaResultsInfo getWhole_TimeLengthByName(ArrayList<AnaTaskInfo> AnaTasks){
        db = helper.getWritableDatabase();
        AnaResultsInfo Results = new AnaResultsInfo();
        int TimeLength_Minute;
        int TotalTimeLength_Minute = 0;

        GetTimeLength GL = new GetTimeLength();
        String DateListSQL = GL.GetDateListSQL(DateArr);

        Results.Data = new ArrayList<AnaData>();
        try {
            for (int i=0; i<AnaTasks.size();i++) {
                String sql = "SELECT tStart, tEnd" +
                        " FROM rec" +
                        " WHERE taskid=" + AnaTasks.get(i).TaskId +
                        " AND SUBSTR(tStart, 1, 10) in " + DateListSQL;

                Cursor cursor = db.rawQuery(sql,new String[]{});
                long TimeLength = 0;
                TimeLength_Minute = 0;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String[] StartTimes = cursor.getString(0).split("\n");
                        String[] EndTimes = cursor.getString(1).split("\n");
                        for (int j = 0; j < StartTimes.length; j++) {
                            Date StartTime = dtf.parse(StartTimes[j]);
                            Date EndTime = dtf.parse(EndTimes[j]);
                            TimeLength += (EndTime.getTime() - StartTime.getTime()) / 1000;
                        }
                    } while (cursor.moveToNext());

                    TimeLength_Minute = (int) (TimeLength / 60);
                    TotalTimeLength_Minute += TimeLength_Minute;
                }
                cursor.close();
                Results.Data.add(new AnaData(AnaTasks.get(i).Name,TimeLength_Minute));
            }
            closeDatabase();
            //算百分比部分
            for (int i=0; i<Results.Data.size(); i++)
            {
                Results.Data.get(i).Ratio = (Results.Data.get(i).Value / (double) TotalTimeLength_Minute) * 100;
            }
            //排序
            ResultsOrder(Results);
            Results.MaxId = 0;
            Results.MinId = Results.Data.size()-1;
        }
        catch (Exception e)
        {
            //TODO 数据库执行语句失败
            e.printStackTrace();
        }
        return Results;
    }

    public AnaResultsInfo getPartBySort_TimeLength(AnaSortInfo AnaSort)
    {
        return get_TimeLength_Base(" in "+getIdsExpr(AnaSort.TaskIds),null);
    }

    public AnaResultsInfo getPartBySort_TimeFrame(AnaSortInfo AnaSort)
    {
        return get_TimeFrame_Base(" in "+getIdsExpr(AnaSort.TaskIds));
    }

    public AnaResultsInfo getPartBySort_TimeFrameDetail(AnaSortInfo AnaSort)
    {
        return get_TimeFrameDetail_Base(" in " + getIdsExpr(AnaSort.TaskIds));
    }

    public AnaResultsInfo getPartByName_TimeLength(AnaTaskInfo AnaTask,boolean Ana_SuggestedTimeLength)
    {
        // With Ana_SuggestedTimeLength false, Extra stays null and only the plain length
        // statistics are produced. When it is true, the target travels in Extra, and so does the
        // weekday text, though only for a positive target, the one case where get_TimeLength_Base
        // reads it.
        Map<String, Object> Extra = null;
        if (Ana_SuggestedTimeLength) {
            Extra = new HashMap<>();
            Extra.put("SuggestedTimeLength", AnaTask.SuggestedTimeLength);
            if (AnaTask.SuggestedTimeLength > 0)
                Extra.put("WeekDayExpr",AnaTask.WeekDayExpr);
        }

        // The prefix '=' makes the SQL condition 'taskid=' followed by the id, where the group
        // methods pass an IN list instead.
        return get_TimeLength_Base("=" + AnaTask.TaskId,Extra);
    }

    public AnaResultsInfo getPartByName_TimeFrame(int id)
    {
        return get_TimeFrame_Base("=" + id);
    }

    public AnaResultsInfo getPartByName_TimeFrameDetail(int id)
    {
        return get_TimeFrameDetail_Base("=" + id);
    }

    //0为每日记录数，1为每条记录的时长，2为每条记录的段数，3为每段的时长
    public AnaResultsInfo[] getPartByName_RecordCountAndEachRecordLength(int id)
    {
        // Gathers four statistics for one task over the dates. Each result takes Max and Min from
        // its first value and widens them afterwards, and dAvg divides a sum by how many values
        // went into it.
        db = helper.getWritableDatabase();
        AnaResultsInfo[] ResultsArr = new AnaResultsInfo[4];
        boolean[] FirstData = new boolean[4];
        int i;
        for (i=0; i<=3; i++){
            ResultsArr[i] = new AnaResultsInfo();
            FirstData[i] = true;
        }

        // The Total_ values hold sums. The CTotal_ values count what was summed: dates with
        // records, records, records and segments.
        int Total_SETimeLength,Total_SETimeCount,Total_TimeLength,Total_TimeCount;
        Total_SETimeLength = Total_SETimeCount = Total_TimeLength = Total_TimeCount = 0;
        int CTotal_SETimeLength,CTotal_SETimeCount,CTotal_TimeLength,CTotal_TimeCount;
        CTotal_SETimeLength = CTotal_SETimeCount = CTotal_TimeLength = CTotal_TimeCount = 0;
        int SETimeCount,TimeCount,SETimeLength,TimeLength;

        try{
            for (i = 0; i < DateCount; i++) {
                String sql = "SELECT tStart, tEnd" +
                        " FROM rec" +
                        " WHERE taskid=" + id + " AND SUBSTR(tStart, 1, 10)='" + DateArr.get(i) + "' ORDER BY id ASC";

                Cursor cursor = db.rawQuery(sql,new String[]{});
                if (cursor.getCount() > 0) {
                    // A date counts only when it has at least one record, so dates without records
                    // do not lower the per-day average.
                    TimeCount = cursor.getCount();
                    Total_TimeCount += TimeCount;
                    CTotal_TimeCount ++;
                    if (FirstData[0])
                    {
                        ResultsArr[0].Max = ResultsArr[0].Min = TimeCount;
                        FirstData[0] = false;
                    }
                    else if (TimeCount > ResultsArr[0].Max)
                        ResultsArr[0].Max = TimeCount;
                    else if (TimeCount < ResultsArr[0].Min)
                        ResultsArr[0].Min = TimeCount;

                    cursor.moveToFirst();
                    do {
                        String[] StartTimes = cursor.getString(0).split("\n");
                        String[] EndTimes = cursor.getString(1).split("\n");

                        SETimeCount = StartTimes.length;
                        Total_SETimeCount += SETimeCount;
                        CTotal_SETimeCount++;
                        if (FirstData[2])
                        {
                            ResultsArr[2].Max = ResultsArr[2].Min = SETimeCount;
                            FirstData[2] = false;
                        }
                        else if (SETimeCount > ResultsArr[2].Max)
                            ResultsArr[2].Max = SETimeCount;
                        else if (SETimeCount < ResultsArr[2].Min)
                            ResultsArr[2].Min = SETimeCount;

                        TimeLength = 0;
                        for (int j = 0; j < StartTimes.length; j++) {
                            Date StartTime = dtf.parse(StartTimes[j]);
                            Date EndTime = dtf.parse(EndTimes[j]);
                            // Segment minutes are truncated one at a time before being added to
                            // the record total, e.g. segments of 90 s and 90 s give 1 + 1 = 2
                            // minutes for the record, not 3.
                            SETimeLength = (int) ((EndTime.getTime() - StartTime.getTime()) / 60000);
                            TimeLength += SETimeLength;

                            Total_SETimeLength += SETimeLength;
                            CTotal_SETimeLength++;
                            if (FirstData[3])
                            {
                                ResultsArr[3].Max = ResultsArr[3].Min = SETimeLength;
                                FirstData[3] = false;
                            }
                            else if (SETimeLength > ResultsArr[3].Max)
                                ResultsArr[3].Max = SETimeLength;
                            else if (SETimeLength < ResultsArr[3].Min)
                                ResultsArr[3].Min = SETimeLength;
                        }

                        Total_TimeLength += TimeLength;
                        CTotal_TimeLength++;
                        if (FirstData[1])
                        {
                            ResultsArr[1].Max = ResultsArr[1].Min = TimeLength;
                            FirstData[1] = false;
                        }
                        else if (TimeLength > ResultsArr[1].Max)
                            ResultsArr[1].Max = TimeLength;
                        else if (TimeLength < ResultsArr[1].Min)
                            ResultsArr[1].Min = TimeLength;

                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            // Once any date has a record, all four counts are at least 1, since a split always
            // yields one or more segments, so this one check covers every division. With no
            // records, dAvg is not set.
            if (CTotal_TimeCount > 0)
            {
                ResultsArr[0].dAvg = Total_TimeCount / (double) CTotal_TimeCount;
                ResultsArr[1].dAvg = Total_TimeLength / (double) CTotal_TimeLength;
                ResultsArr[2].dAvg = Total_SETimeCount / (double) CTotal_SETimeCount;
                ResultsArr[3].dAvg = Total_SETimeLength / (double) CTotal_SETimeLength;
            }
            ResultsArr[0].Extra = new HashMap<>();
            // Holds the number of dates with records, which is the divisor of ResultsArr[0].dAvg.
            ResultsArr[0].Extra.put("TotalTimeCount",CTotal_TimeCount);

            closeDatabase();
        }
        catch (Exception e)
        {
            //TODO 数据库执行语句失败
            e.printStackTrace();
        }
        return ResultsArr;
    }

    private String getTaskIdsExpr(ArrayList<AnaTaskInfo> AnaTasks)
    {
        // Builds a parenthesised, comma-separated id list for SQL IN, e.g. ids 3 and 7 give
        // '(3,7)'. The substring drops the trailing comma, and an empty list gives '()'.
        String SQL_Expression = "(";
        if (AnaTasks.size() > 0)
        {
            for (AnaTaskInfo AnaTask:AnaTasks)
                SQL_Expression += AnaTask.TaskId+",";

            SQL_Expression = SQL_Expression.substring(0,SQL_Expression.length()-1);
        }
        return SQL_Expression+")";
    }

    private String getIdsExpr(ArrayList<Integer> Ids)
    {
        // Same list format as getTaskIdsExpr, built from plain ids.
        String SQL_Expression = "(";
        if (Ids.size() > 0)
        {
            for (int id:Ids)
                SQL_Expression += id +",";
            SQL_Expression = SQL_Expression.substring(0,SQL_Expression.length()-1);
        }
        return SQL_Expression+")";
    }

    private int Sort_CheckIn(String Sort, ArrayList<AnaSortInfo> AnaSorts)
    {
        // Returns the index of the first entry whose Sort equals the text exactly, or -1 when none
        // does.
        int Result_In = -1;

        for (int i=0; i<AnaSorts.size(); i++)
        {
            if (Sort.equals(AnaSorts.get(i).Sort))
            {
                Result_In = i;
                break;
            }
        }

        return Result_In;
    }

    public AnaHistogram getHistogram(AnaResultsInfo Results)
    {
        // Splits the range around the midpoint of Min and Max into six parts of width Distance / 6
        // + 1 and counts Data values in each. The last part includes its end. E.g. Min 10 and Max
        // 70 give Distance 60, Middle 40, Interval 11, and parts 7–18, 18–29, 29–40, 40–51, 51–62,
        // 62–73.
        AnaHistogram Histogram = new AnaHistogram();
        Histogram.part = new ArrayList<>();
        int Distance = Results.Max - Results.Min;
        int Middle = (Results.Max + Results.Min) / 2;
        // The +1 keeps the width above zero when Max equals Min. It also makes three widths exceed
        // half the distance, so the parts start below Min and end at or above Max, and each value
        // between them lands in exactly one part.
        int Interval =  (Distance / 6) + 1;

        for (int i=-3;i<=2;i++)
        {
            AnaHistogramPart part = new AnaHistogramPart();
            part.Start = Middle + i * Interval;
            part.End = Middle + (i+1) * Interval;
            part.Count = 0;
            if (i < 2) {
                for (int j=0;j<Results.Data.size();j++)
                {
                    if (Results.Data.get(j).Value >= part.Start && Results.Data.get(j).Value < part.End)
                        part.Count ++;
                }
            }
            else
            {//最后一个区间，开区间跟闭区间的差别
                for (int j=0;j<Results.Data.size();j++)
                {
                    if (Results.Data.get(j).Value >= part.Start && Results.Data.get(j).Value <= part.End)
                        part.Count ++;
                }
            }


            // The first part seeds MaxCount, which ends as the largest count of the six parts.
            if (i == -3)
                Histogram.MaxCount = part.Count;
            else if (part.Count > Histogram.MaxCount)
                Histogram.MaxCount = part.Count;

            Histogram.part.add(part);
        }

        return Histogram;
    }

    public String CombineHours(ArrayList<Integer> Ids, ArrayList<AnaData> Data){
        // Ids are positions in Data, as MaxIds and MinIds hold. The Keys are joined with the
        // one-character separator '、', and the trailing one is trimmed, e.g.
        // '8:00～9:00、9:00～10:00'.
        String Expr = "";
        for (int id:Ids){
            Expr += Data.get(id).Key + "、";
        }
        if (Expr.length() > 0)
            Expr = Expr.substring(0,Expr.length()-1);

        return Expr;
    }

    public String HourToExpr(int Hour){
        // E.g. 23 gives '23:00～24:00'; the end hour is not wrapped.
        return Integer.toString(Hour)+":00～"+Integer.toString(Hour+1)+":00";
    }

    public static void ResultsOrder(AnaResultsInfo Results)
    {
        // Sorts Data in place by Value, largest first, by comparing each position with every later
        // one and swapping when the later value is larger. Because the comparison is strict, equal
        // values are not swapped with each other, and the number of comparisons grows with the
        // square of the size.
        int size = Results.Data.size();
        //按Value降序排列
        for (int i=0; i<size-1; i++)
        {
            for (int j=i+1; j<size; j++)
            {
                if (Results.Data.get(i).Value < Results.Data.get(j).Value)
                {
                    AnaData temp = Results.Data.get(i);
                    Results.Data.set(i,Results.Data.get(j));
                    Results.Data.set(j,temp);
                }
            }
        }
    }
}
