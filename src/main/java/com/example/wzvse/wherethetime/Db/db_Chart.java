package com.example.wzvse.wherethetime.Db;

import android.content.Context;
import android.database.Cursor;

import com.example.wzvse.wherethetime.Type.Records.Chart.ChartRecords;
import com.example.wzvse.wherethetime.Type.Records.Chart.ComplexChartRecords;
import com.example.wzvse.wherethetime.Type.Records.Chart.SimpleChartRecords;
import com.example.wzvse.wherethetime.Type.TimeInfo;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Each public method obtains the database itself and calls closeDatabase() after its last query.
 * All date filters compare against the dates held in DateArr.
 */
public class db_Chart extends db_Manage_Base
{
    private ArrayList<String> DateArr;
    private SimpleDateFormat dtf;

    /**
     * DateArr entries are matched against the first ten characters of rec.tStart, so they must be
     * "yyyy-MM-dd" strings. Their order fixes the column order of every per-day result.
     */
    public db_Chart(Context con, ArrayList<String> DateArr)
    {
        super(con);
        // This pattern must match the stored tStart/tEnd text, because both the parsing here and
        // the SUBSTR date filters rely on "yyyy-MM-dd HH:mm:ss".
        this.dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.DateArr = DateArr;
    }

    /***
     * get data used in Tasks Chart (Usually displayed as Bar Chart)
     * @param TaskIds 2-dimensional Array of taskids
     * @return ChartRecords RI: for each group of taskids, each of the item represents each day's time-consumption time,
     * return in the order of: {DateArr.get(0),DateArr.get(1)...}
     */
    public ChartRecords getTasksTimeLengthByDay(int[][] TaskIds)
    {
        db = helper.getWritableDatabase();
        ChartRecords CR = new ChartRecords();
        int DateCount = DateArr.size();
        // There is one row per task group. With no groups the result has no rows, and
        // MinLength/MaxLength keep the record's initial values.
        CR.RI = new int[TaskIds.length][];

        try
        {
            for (int i = 0; i < TaskIds.length; i++)
            {
                CR.RI[i] = new int[DateCount];
                for (int j = 0; j < DateCount; j++)
                {
                    // Each group is queried separately, so a task id present in two groups counts
                    // toward both.
                    String sql = "SELECT tStart, tEnd FROM rec WHERE taskid in " + this.getSQLExpr(TaskIds[i]) + " AND SUBSTR(tStart, 1, 10)='" + DateArr.get(j) + "'";
                    Cursor cursor = db.rawQuery(sql, new String[]{});

                    long TimeLength = 0;
                    Date StartTime, EndTime;

                    if (cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        do
                        {
                            // One rec row can hold several segments joined by "\n", and the k-th
                            // start pairs with the k-th end. The whole row is filed under the date
                            // of its first start, since SUBSTR reads only the leading ten
                            // characters.
                            String[] StartTimes = cursor.getString(0).split("\n");
                            String[] EndTimes = cursor.getString(1).split("\n");
                            for (int k = 0; k < StartTimes.length; k++)
                            {
                                StartTime = dtf.parse(StartTimes[k]);
                                EndTime = dtf.parse(EndTimes[k]);
                                // Seconds are summed first and converted once below, so the
                                // sub-minute parts of segments add up. For example, 90 s + 90 s =
                                // 180 s gives 3 minutes, where per-segment minutes would give 2.
                                TimeLength += (EndTime.getTime() - StartTime.getTime()) / 1000;
                            }
                        } while (cursor.moveToNext());
                    }

                    // Integer division truncates, and a day with no matching rows yields 0.
                    CR.RI[i][j] = (int) (TimeLength / 60);
                    cursor.close();

                    // The first cell seeds both bounds. Empty days count as 0, so MinLength is 0
                    // as soon as any group has an empty day. The else-if is enough because a value
                    // above the maximum cannot also be below the minimum.
                    if (i == 0 && j == 0)
                        CR.MinLength = CR.MaxLength = CR.RI[i][j];
                    else if (CR.RI[i][j] > CR.MaxLength)
                        CR.MaxLength = CR.RI[i][j];
                    else if (CR.RI[i][j] < CR.MinLength)
                        CR.MinLength = CR.RI[i][j];
                }
            }
            this.closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return CR;
    }

    /***
     * get total time-consumption in the whole timeframe for each of the tasks
     * @param TaskIds 2-dimensional Array of taskids
     * @return int[] RI: return in the order of: {Task(id)1,Task(id)2...}
     */
    public int[] getTasksTimeLength(int[][] TaskIds)
    {
        db = helper.getWritableDatabase();
        GetTimeLength GL = new GetTimeLength();

        // This is used after IN, so it must yield a parenthesised list that covers all of DateArr
        // in one query per group.
        String DateListSQL = GL.GetDateListSQL(this.DateArr);
        int[] TasksTimeLength = new int[TaskIds.length];

        try
        {
            for (int i = 0; i < TaskIds.length; i++)
            {
                String sql = "SELECT tStart, tEnd FROM rec WHERE taskid in " + this.getSQLExpr(TaskIds[i]) + " AND SUBSTR(tStart, 1, 10) in " + DateListSQL;
                Cursor cursor = db.rawQuery(sql, new String[]{});

                long TimeLength = 0;
                Date StartTime, EndTime;

                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        String[] StartTimes = cursor.getString(0).split("\n");
                        String[] EndTimes = cursor.getString(1).split("\n");
                        for (int j = 0; j < StartTimes.length; j++)
                        {
                            StartTime = dtf.parse(StartTimes[j]);
                            EndTime = dtf.parse(EndTimes[j]);
                            TimeLength += (EndTime.getTime() - StartTime.getTime()) / 1000;
                        }
                    } while (cursor.moveToNext());
                }

                // This is the total in minutes for the whole date range, rounded down once after
                // summing seconds. No min/max is tracked here.
                TasksTimeLength[i] = (int) (TimeLength / 60);
                cursor.close();
            }
            this.closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return TasksTimeLength;
    }

    /***
     * get time-consumption for these tasks in each day
     * we only want one line of these, we combine them together (merge them to one)
     * @param TaskIds int[][] the taskids that need to compute
     * @return SimpleChartRecords RI: each of the item represents each day's time-consumption time,
     * return in the order of: {DateArr.get(0),DateArr.get(1)...}
     */
    public SimpleChartRecords getTotalTimeLengthByDay(int[][] TaskIds)
    {
        db = helper.getWritableDatabase();
        SimpleChartRecords CR = new SimpleChartRecords();

        // Flattening all groups into one IN list means a task listed in several groups is counted
        // once, since IN matches each row only once.
        ArrayList<Integer> CombinedTaskIds = new ArrayList<Integer>();
        int DateCount = DateArr.size();

        // add task ids to ArrayList
        for (int i = 0; i < TaskIds.length; i++)
            for (int j = 0; j < TaskIds[i].length; j++)
                CombinedTaskIds.add(TaskIds[i][j]);

        // Port the expression of sql condition
        String SQL_IdsExpression = this.getSQLExpr(CombinedTaskIds);
        CR.RI = new int[DateCount];
        try
        {
            for (int i = 0; i < DateCount; i++)
            {
                // format of datetime : "yyyy-MM-dd HH:mm:ss"
                // SUBSTR() is to get the first 10 characters from the 1st character
                // That is the Date Part
                String sql = "SELECT tStart, tEnd FROM rec WHERE taskid in " + SQL_IdsExpression + " AND SUBSTR(tStart, 1, 10)='" + DateArr.get(i) + "'";
                Cursor cursor = db.rawQuery(sql, new String[]{});
                long TimeLength = 0;
                Date StartTime, EndTime;
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        String[] StartTimes = cursor.getString(0).split("\n");
                        String[] EndTimes = cursor.getString(1).split("\n");
                        for (int j = 0; j < StartTimes.length; j++)
                        {
                            StartTime = dtf.parse(StartTimes[j]);
                            EndTime = dtf.parse(EndTimes[j]);
                            TimeLength += (EndTime.getTime() - StartTime.getTime()) / 1000;
                        }
                    } while (cursor.moveToNext());
                }
                // This uses the same truncation and min/max seeding as getTasksTimeLengthByDay,
                // but over a single merged series.
                CR.RI[i] = (int) (TimeLength / 60);
                cursor.close();
                if (i == 0)
                {
                    CR.MinLength = CR.RI[i];
                    CR.MaxLength = CR.RI[i];
                }
                else
                {
                    if (CR.RI[i] > CR.MaxLength)
                        CR.MaxLength = CR.RI[i];
                    else
                    {
                        if (CR.RI[i] < CR.MinLength)
                            CR.MinLength = CR.RI[i];
                    }
                }
            }
            this.closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return CR;
    }

    /***
     * Get the time frames of a particular task for each date
     * @param TaskId task id 任务id
     * @return TimeInfo[][] 二维时间信息，依次为：日期，时间段
     */
    public ComplexChartRecords getTaskTimeFrameByDay(int TaskId)
    {
        db = helper.getWritableDatabase();
        ComplexChartRecords CR = new ComplexChartRecords();

        // Store the time frames for each date
        CR.RI = new TimeInfo[DateArr.size()][];
        // Both bounds start outside their final range so that any real hour replaces them. If no
        // record is found on any date they stay 24 and 0.
        CR.MinHour = 24;
        CR.MaxHour = 0;

        try
        {
            // k counts the segments read so far over all dates, so the first one seeds the bounds.
            int k = 0;
            for (int i = 0; i < CR.RI.length; i++)
            {
                String sql = "SELECT tStart, tEnd FROM rec WHERE taskid=" + TaskId + " AND SUBSTR(tStart, 1, 10)='" + DateArr.get(i) + "' ORDER BY id ASC";
                Cursor cursor = db.rawQuery(sql, new String[]{});

                ArrayList<String> tStartList = new ArrayList<String>(), tEndList = new ArrayList<String>();
                ArrayList<Integer> tLengthList = new ArrayList<Integer>();

                Date StartTime, EndTime;
                String[] StartTimes, EndTimes;

                int TimeLength;
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        StartTimes = cursor.getString(0).split("\n");
                        EndTimes = cursor.getString(1).split("\n");
                        // Only the first segment of each row sets MinHour.
                        int Hour = Integer.parseInt(StartTimes[0].split(" ")[1].split(":")[0]);
                        if (Hour < CR.MinHour)
                            CR.MinHour = Hour;

                        for (int j = 0; j < StartTimes.length; j++)
                        {
                            StartTime = dtf.parse(StartTimes[j]);
                            EndTime = dtf.parse(EndTimes[j]);

                            // Only the "HH:mm:ss" part is kept, because the date is implied by the
                            // index i into DateArr.
                            tStartList.add(StartTimes[j].split(" ")[1]);
                            tEndList.add(EndTimes[j].split(" ")[1]);

                            // change milliseconds to minutes
                            TimeLength = (int) ((EndTime.getTime() - StartTime.getTime()) / 60000);
                            tLengthList.add(TimeLength);
                            // Max & Min
                            if (k == 0)
                            {
                                CR.MinLength = TimeLength;
                                CR.MaxLength = TimeLength;
                            }
                            else
                            {
                                if (TimeLength > CR.MaxLength)
                                    CR.MaxLength = TimeLength;
                                else if (TimeLength < CR.MinLength)
                                    CR.MinLength = TimeLength;
                            }
                            k++;
                        }
                    } while (cursor.moveToNext());

                    cursor.moveToLast();
                    // StartTimes still holds the last row read by the loop. With ORDER BY id ASC
                    // that is the highest id, and its last segment's hour feeds MaxHour.
                    // Overwriting on the first date cannot lower MaxHour, because it starts at 0.
                    if (i == 0)
                        CR.MaxHour = Integer.parseInt(StartTimes[StartTimes.length - 1].split(" ")[1].split(":")[0]);
                    else
                    {
                        int Hour = Integer.parseInt(StartTimes[StartTimes.length - 1].split(" ")[1].split(":")[0]);
                        if (Hour > CR.MaxHour)
                            CR.MaxHour = Hour;
                    }
                }

                // If there are records
                // then translate arraylist to array
                if (tLengthList.size() > 0)
                {
                    CR.RI[i] = new TimeInfo[tLengthList.size()];
                    for (int j = 0; j < tLengthList.size(); j++)
                    {
                        CR.RI[i][j] = new TimeInfo();
                        CR.RI[i][j].tStart = tStartList.get(j);
                        CR.RI[i][j].tEnd = tEndList.get(j);
                        CR.RI[i][j].tLength = tLengthList.get(j);
                    }
                }

                cursor.close();
            }
            this.closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return CR;
    }

    /***
     * get the chart time frames for all the tasks on the given date
     * @param TaskIds 2-dimensional TaskIds
     * @param dt 日期
     * @return TimeInfo[][] 二维时间信息，依次为：任务，时间段
     */
    public ComplexChartRecords getMultiTasksFrame(int[][] TaskIds, String dt)
    {
        db = helper.getWritableDatabase();
        ComplexChartRecords CR = new ComplexChartRecords();

        // Store the time frames for each task
        CR.RI = new TimeInfo[TaskIds.length][];
        CR.MinHour = 24;
        CR.MaxHour = 0;

        try
        {
            // k counts the segments read so far over all tasks, so the first one seeds the bounds.
            int k = 0;
            for (int i = 0; i < TaskIds.length; i++)
            {
                String sql = "SELECT tStart, tEnd FROM rec WHERE taskid in " + this.getSQLExpr(TaskIds[i]) +
                        " AND SUBSTR(tStart, 1, 10) = '" + dt + "' ORDER BY id ASC";
                Cursor cursor = db.rawQuery(sql, new String[]{});

                ArrayList<String> tStartList = new ArrayList<String>(), tEndList = new ArrayList<String>();
                ArrayList<Integer> tLengthList = new ArrayList<Integer>();

                Date StartTime, EndTime;
                String[] StartTimes, EndTimes;

                int TimeLength;
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        StartTimes = cursor.getString(0).split("\n");
                        EndTimes = cursor.getString(1).split("\n");
                        int Hour = Integer.parseInt(StartTimes[0].split(" ")[1].split(":")[0]);
                        if (Hour < CR.MinHour)
                            CR.MinHour = Hour;

                        for (int j = 0; j < StartTimes.length; j++)
                        {
                            StartTime = dtf.parse(StartTimes[j]);
                            EndTime = dtf.parse(EndTimes[j]);

                            tStartList.add(StartTimes[j].split(" ")[1]);
                            tEndList.add(EndTimes[j].split(" ")[1]);

                            // change milliseconds to minutes
                            TimeLength = (int) ((EndTime.getTime() - StartTime.getTime()) / 60000);
                            tLengthList.add(TimeLength);
                            // Max & Min
                            if (k == 0)
                            {
                                CR.MinLength = TimeLength;
                                CR.MaxLength = TimeLength;
                            }
                            else
                            {
                                if (TimeLength > CR.MaxLength)
                                    CR.MaxLength = TimeLength;
                                else if (TimeLength < CR.MinLength)
                                    CR.MinLength = TimeLength;
                            }
                            k++;
                        }
                    } while (cursor.moveToNext());

                    cursor.moveToLast();
                    if (i == 0)
                        CR.MaxHour = Integer.parseInt(StartTimes[StartTimes.length - 1].split(" ")[1].split(":")[0]);
                    else
                    {
                        int Hour = Integer.parseInt(StartTimes[StartTimes.length - 1].split(" ")[1].split(":")[0]);
                        if (Hour > CR.MaxHour)
                            CR.MaxHour = Hour;
                    }
                }

                // If there are records
                // then translate arraylist to array
                if (tLengthList.size() > 0)
                {
                    CR.RI[i] = new TimeInfo[tLengthList.size()];
                    for (int j = 0; j < tLengthList.size(); j++)
                    {
                        CR.RI[i][j] = new TimeInfo();
                        CR.RI[i][j].tStart = tStartList.get(j);
                        CR.RI[i][j].tEnd = tEndList.get(j);
                        CR.RI[i][j].tLength = tLengthList.get(j);
                    }
                }

                cursor.close();
            }
            this.closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return CR;
    }

    /**
     * 根据相关信息获得任务在一天内每个时间段（按小时计）的出现次数
     * @param tMode 时间模式
     * @param TaskIds 任务ID的二维数组
     * @param dStart 日期范围的开始
     * @param dEnd	结束日期 (日期范围）
     * @param WeekMode 周模式
     * @return SimpleChartRecords（RI: 0-23 相应索引的Int值代表出现次数）
     */
    public SimpleChartRecords getTasksHourFrequency(int tMode, int[][] TaskIds, String dStart, String dEnd, int WeekMode)
    {
        db = helper.getWritableDatabase();
        SimpleChartRecords CR = new SimpleChartRecords();
        CR.RI = new int[24];
        ArrayList<Integer> CombinedTaskIds = new ArrayList<Integer>();

        GetTimeLength GL = new GetTimeLength();
        // The mode's dates in the range are widened by one day at each end; the loop below reads
        // the dates between them. Those two outer dates are never counted themselves.
        ArrayList<String> WidenDateArr = (ArrayList<String>) GL.GetDateList(dStart, dEnd, false, tMode, WeekMode, false).get("DateArr");
        if (WidenDateArr.size() > 0) GL.WidenDateList(WidenDateArr);

        // 初始化每个时间段的记录次数为0
        for (int idx = 0; idx <= 23; idx++)
            CR.RI[idx] = 0;
        // If no hour is ever counted, MinHour stays 23 and MaxHour stays 0, so MinHour > MaxHour
        // marks an empty result.
        CR.MaxHour = 0;
        CR.MinHour = 23;
        CR.MaxLength = 0;

        int WidenDateCount = WidenDateArr.size();
        for (int idx = 0; idx < TaskIds.length; idx++)
            for (int j = 0; j < TaskIds[idx].length; j++)
                CombinedTaskIds.add(TaskIds[idx][j]);

        // Port the expression of sql condition
        String SQL_IdsExpression = this.getSQLExpr(CombinedTaskIds);
        try
        {
            // The query matches rows that start on the date, and also rows whose last end (the
            // final 19 characters of tEnd) falls on it. This lets spans crossing midnight be seen
            // from both days.
            for (int idx = 1; idx < WidenDateCount - 1; idx++)
            {
                // format of datetime : "yyyy-MM-dd HH:mm:ss"
                // SUBSTR() is to get the first 10 characters from the 1st character
                // That is the Date Part
                String sql = "SELECT tStart, tEnd FROM rec WHERE taskid in " + SQL_IdsExpression
                        + " AND (SUBSTR(tStart, 1, 10)='" + WidenDateArr.get(idx) + "'"
                        + " OR SUBSTR(tEnd, -19, 10)='" + WidenDateArr.get(idx) + "') ORDER BY id ASC";
                Cursor cursor = db.rawQuery(sql, new String[]{});

                int RecordCount = cursor.getCount();
                if (RecordCount > 0)
                {
                    ArrayList<Integer> HoursGroup = new ArrayList<Integer>();
                    cursor.moveToFirst();
                    do
                    {
                        String[] StartTimes = cursor.getString(0).split("\n");
                        String[] EndTimes = cursor.getString(1).split("\n");
                        for (int j = 0; j < StartTimes.length; j++)
                        {
                            int StartHour = Integer.parseInt(StartTimes[j].split(" ")[1].split(":")[0]);
                            int EndHour = Integer.parseInt(EndTimes[j].split(" ")[1].split(":")[0]);

                            // A segment begun before this date is counted from hour 0, and one
                            // ending after it is counted up to hour 23; one lying wholly on another
                            // date is skipped. Only the part inside this date contributes. The
                            // dates are compared by their text, not with the listed neighbours,
                            // which a mode can leave out.
                            int StartDay = (StartTimes[j].split(" ")[0]).compareTo(WidenDateArr.get(idx));
                            int EndDay = (EndTimes[j].split(" ")[0]).compareTo(WidenDateArr.get(idx));
                            if (EndDay < 0 || StartDay > 0)
                                continue;
                            if (StartDay < 0)
                                StartHour = 0;
                            if (EndDay > 0)
                                EndHour = 23;

                            ArrayList<Integer> AddedHours = GL.GetHourList(StartHour, EndHour);
                            HoursGroup = GL.AddHourList(HoursGroup, AddedHours);
                        }
                    } while (cursor.moveToNext());
                    // Record ids do not keep HoursGroup in ascending order (a record added by hand
                    // may be earlier), so it is sorted. Repeated hours are then skipped, so each
                    // hour is counted at most once per date. RI[h] therefore counts the dates on
                    // which the tasks were active in hour h, not the segments.
                    Collections.sort(HoursGroup);
                    int PrevHour = -1;
                    for (int CurrentHour : HoursGroup)
                    {
                        // ignore same hour in the array (must have ordered)
                        if (CurrentHour > PrevHour)
                        {
                            CR.RI[CurrentHour]++;
                            PrevHour = CurrentHour;
                        }
                    }
                }
                cursor.close();
            }
            this.closeDatabase();

            // get max frequency
            for (int idx = 0; idx <= 23; idx++)
                if (CR.RI[idx] > CR.MaxLength)
                    CR.MaxLength = CR.RI[idx];

            // get the minimum of the start hour
            for (int idx = 0; idx <= 23; idx++)
            {
                if (CR.RI[idx] > 0)
                {
                    CR.MinHour = idx;
                    break;
                }
            }

            // get the maximum of the end hour
            for (int idx = 23; idx >= 0; idx--)
            {
                if (CR.RI[idx] > 0)
                {
                    CR.MaxHour = idx;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return CR;
    }

    /***
     * get Bedtimes or get wake times of every day
     * but in hours, i.e. 10.5 = 10:30
     * @param tMode int the time mode
     * @param WakeSleep wake/sleep flag
     * @return float[][] divided by days (依次为：日期，记录）返回代表时间的小时数
     */
    public float[][] getBedTimesByDay(int tMode, int WakeSleep)
    {
        db = helper.getWritableDatabase();
        GetTimeLength GL = new GetTimeLength();

        int DateCount = DateArr.size();
        // Dates without a bedtime record keep a null row.
        float[][] BedTimes = new float[DateCount][];

        for (int i = 0; i < DateCount; i++)
        {
            // Rows come in id order, so each day's times are in insertion order rather than sorted
            // by time.
            String sql = "SELECT time FROM bedtime WHERE mode=" + tMode + " AND wake_sleep=" + WakeSleep + " AND date='" + DateArr.get(i) + "' ORDER BY id ASC";
            Cursor cursor = db.rawQuery(sql, new String[]{});

            if (cursor.getCount() > 0)
            {
                BedTimes[i] = new float[cursor.getCount()];
                cursor.moveToFirst();
                int j = 0;

                do
                {
                    BedTimes[i][j] = GL.GetHour(cursor.getString(0));
                    j++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        try
        {
            this.closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return BedTimes;
    }
}
