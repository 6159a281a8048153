/*
 * Converts second counts and H:M:S strings, and builds lists of days between two yyyy-MM-dd dates.
 * GetDateList merges two selector values through GetFinalMode into one weekday filter. It maps
 * each Calendar weekday through GetDayOfWeek to Monday=0 ... Sunday=6 and returns the kept days in
 * a map. WidenDateList uses GetDay to extend such a list by one day at each end. GetDateListSQL
 * turns a list into a parenthesised list of quoted values. The date formatters are instance fields
 * shared by the methods of one object.
 */
package com.example.wzvse.wherethetime.Util.Time;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GetTimeLength {

    /**
     * These are the DayType values for GetDay: one day back or one day forward.
     */
    public Byte PREVDAY = -1;
    public Byte NEXTDAY = 1;

    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * This gives month/day without padding, such as 3/7, used when GetDateList is called with
     * SimpleFormat true.
     */
    private SimpleDateFormat simpledf = new SimpleDateFormat("M/d");

    /**
     * Hours do not wrap at 24, so 90061 seconds gives 25:01:01. Each part is padded to at least
     * two digits.
     */
    public String SecondToStr(long Second) {
        DecimalFormat df = new DecimalFormat("00");
        int Hour = (int) Math.floor(Second / 3600);
        int Minute = (int) Math.floor(Second % 3600 / 60);
        int Sec = (int) (Second % 3600 % 60);
        return df.format(Hour) + ":" + df.format(Minute) + ":" + df.format(Sec);
    }

    /**
     * This is the same split as SecondToStr, returned as {hours, minutes, seconds}. For example,
     * 3725 gives {1, 2, 5}.
     */
    public int[] SecondToHMS(int Second) {
        int Hour = (int) Math.floor(Second / 3600);
        int Minute = (int) Math.floor(Second % 3600 / 60);
        int Sec = (int) (Second % 3600 % 60);
        return new int[]{Hour, Minute, Sec};
    }

    // 两个 H:M:S 时间的中点（小时）；起点晚于终点时返回24
    public float GetMidHour(String tStart, String tEnd) {
        String[] tStartArr = tStart.split(":");
        String[] tEndArr = tEnd.split(":");
        float tStartTotal = Float.parseFloat(tStartArr[0]) + Float.parseFloat(tStartArr[1]) / 60 + Float.parseFloat(tStartArr[2]) / 3600;
        float tEndTotal = Float.parseFloat(tEndArr[0]) + Float.parseFloat(tEndArr[1]) / 60 + Float.parseFloat(tEndArr[2]) / 3600;
        // For example, 08:00:00 and 10:30:00 are 8 and 10.5 hours, giving a midpoint of 9.25.
        return (tStartTotal > tEndTotal) ? 24 : (tStartTotal + tEndTotal) / 2;
    }

    // H:M:S ---> float 折算为小时
    public float GetHour(String time) {
        String[] timeArr = time.split(":");
        // For example, 01:30:36 is 1 + 30/60 + 36/3600 = 1.51 hours.
        float timeTotal = Float.parseFloat(timeArr[0]) + Float.parseFloat(timeArr[1]) / 60 + Float.parseFloat(timeArr[2]) / 3600;
        return  timeTotal;
    }

    // 分钟转化为可读字符串
    public String MinutesToExpr(int Minute) {
        // For example, 135 gives 135分钟（2小时15分钟）, 120 gives 120分钟（2小时） with no minute part, and 45
        // gives just 45分钟.
        String Expr = Minute + "分钟";
        if (Minute >= 60) {
            Expr = Expr + "（" + Minute / 60 + "小时";
            if (Minute % 60 > 0) {
                Expr = Expr + Integer.toString(Minute % 60) + "分钟";
            }
            Expr = Expr + "）";
        }
        return Expr;
    }

    //由WeekMode与tMode计算最终模式
    //最终模式：（全部日期=0;周一至周五=1;周六、周日=2;周一至周六=3;仅周日=4）
    public int GetFinalMode (int tMode, int WeekMode) {
        // WeekMode 0 splits the week after Friday and WeekMode 1 after Saturday. tMode then picks
        // the weekday side (0), the weekend side (1) or every day (2). Any value not listed leaves
        // FinalMode at 0, the all-dates mode.
        int FinalMode = 0;
        switch (WeekMode) {
            case 0:
                switch (tMode) {
                    case 0: //周一至周五
                        FinalMode = 1;
                        break;
                    case 1: //周六、周日
                        FinalMode = 2;
                        break;
                    case 2: //全部日期
                        FinalMode = 0;
                        break;
                }
                break;
            case 1:
                switch (tMode) {
                    case 0: //周一至周六
                        FinalMode = 3;
                        break;
                    case 1: //仅周日
                        FinalMode = 4;
                        break;
                    case 2: //全部日期
                        FinalMode = 0;
                        break;
                }
                break;
            case 2: //全部日期
                FinalMode = 0;
                break;
        }
        return FinalMode;
    }

    // 获取某个范围内的DateList
    public Map<String, Object> GetDateList(String StartDate, String EndDate, boolean SimpleFormat, int tMode, int WeekMode, boolean NeedWeekDay) {
        // DateArr and WeekDayOfDateArr line up index by index; the second list is filled and put
        // in the map only when NeedWeekDay is true.
        ArrayList<String> DateArr = new ArrayList<>();
        ArrayList<Integer> WeekDayOfDateArr = new ArrayList<>();
        int DateCount = 0;
        SimpleDateFormat aimFormat;
        if (SimpleFormat) {
            aimFormat = simpledf;
        }
        else {
            aimFormat = df;
        }
        // calendar starts at DStart and advances one day on every pass, whether or not the day is
        // kept. So DateCount is the number of days checked, not the number returned.
        Calendar calendar = Calendar.getInstance();
        Date DStart = new Date();
        Date DEnd = new Date();
        try {
            DStart = df.parse(StartDate);
            DEnd = df.parse(EndDate);
            // The count is inclusive, so the same start and end day gives 1. If either date fails
            // to parse, the count stays 0 and the lists come back empty; an end before the start
            // also gives no dates. The days are rounded, as a daylight saving change makes one
            // 23 or 25 hours long.
            DateCount = (int) Math.round((DEnd.getTime() - DStart.getTime()) / 1000.0 / 24 / 3600) + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int FinalMode = GetFinalMode(tMode, WeekMode);

        calendar.setTime(DStart);
        if (FinalMode == 0) { //全部日期：不做星期筛选
            for (int i = 0; i < DateCount; i++) {
                DateArr.add(aimFormat.format(calendar.getTime()));
                if (NeedWeekDay) { WeekDayOfDateArr.add(GetDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK))); }
                calendar.add(Calendar.DATE, 1);
            }
        }
        else {
            // Each case below keeps a range of the Monday=0 numbers from GetDayOfWeek. For
            // example, with FinalMode 2 a Monday-to-Sunday range keeps only its last two days.
            Boolean Expression = false;
            for (int i = 0; i < DateCount; i++) {
                int DayOfWeek = GetDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
                switch (FinalMode) {
                    case 1: //周一至周五
                        Expression = (DayOfWeek >= 0 && DayOfWeek <= 4);
                        break;
                    case 2: //周六、周日
                        Expression = (DayOfWeek >= 5 && DayOfWeek <= 6);
                        break;
                    case 3: //周一至周六
                        Expression = (DayOfWeek >= 0 && DayOfWeek <= 5);
                        break;
                    case 4: //仅周日
                        Expression = (DayOfWeek == 6);
                        break;
                }
                if (Expression) {
                    DateArr.add(aimFormat.format(calendar.getTime()));
                    if (NeedWeekDay) { WeekDayOfDateArr.add(DayOfWeek); }
                }
                calendar.add(Calendar.DATE, 1);
            }
        }
        Map<String, Object> DateList = new HashMap<>();
        DateList.put("DateArr", DateArr);
        if (NeedWeekDay) { DateList.put("WeekDayOfDateArr", WeekDayOfDateArr); }
        return DateList;
    }

    // Calendar的星期值转为周一=0 ... 周日=6
    public int GetDayOfWeek(int DayOfWeek) {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday (1) becomes 6,
        // Monday (2) becomes 0 and Saturday (7) becomes 5.
        return (DayOfWeek == 1 ? 6 : DayOfWeek - 2);
    }

    // 获取HourList
    public ArrayList<Integer> GetHourList(int StartHour, int EndHour) {
        ArrayList<Integer> HourList = new ArrayList<>();
        // Both ends are inclusive: 8 to 10 gives [8, 9, 10], and a start above the end gives an
        // empty list.
        for (int i = StartHour; i <= EndHour; i++){
            HourList.add(i);
        }
        return HourList;
    }

    // 添加HourList
    public ArrayList<Integer> AddHourList(ArrayList<Integer> HourList, ArrayList<Integer> AddedHours) {
        // The given HourList itself is appended to and returned, so the caller's list changes;
        // duplicate hours are kept.
        for (int i = 0; i < AddedHours.size(); i++) {
            HourList.add(AddedHours.get(i));
        }
        return HourList;
    }

    // 在列表前后各加一天
    public static void WidenDateList(ArrayList<String> DateList) {
        // The list is changed in place and must not be empty, or get(0) throws. If an end date
        // fails to parse, GetDay returns an empty string and that string is what gets added.
        GetTimeLength GL = new GetTimeLength();
        DateList.add(0, GL.GetDay(DateList.get(0), GL.PREVDAY));
        DateList.add(GL.GetDay(DateList.get(DateList.size() - 1), GL.NEXTDAY));
    }

    // 获取前一天或后一天
    public String GetDay(String day, Byte DayType) {
        // This stays empty when day fails to parse, so an empty string is the result for bad
        // input.
        String NextDay = "";
        try {
            Date dayDate = df.parse(day);
            // DayType is -1 or 1: a calendar day, which a daylight saving change makes 23 or 25
            // hours long.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dayDate);
            calendar.add(Calendar.DATE, DayType);
            NextDay = df.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NextDay;
    }

    // 时间段转SQL输入格式
    public String GetDateListSQL(ArrayList<String> DateArr) {
        // Each entry is wrapped in single quotes exactly as given, with no escaping of its
        // contents.
        String SQL = "(";
        for (String Dt : DateArr) {
            SQL += "'" + Dt + "',";
        }
        // Drops the trailing comma, so entries a and b give ('a','b'); no entries give ().
        return (DateArr.size() > 0 ? SQL.substring(0, SQL.length() - 1) : SQL) + ")";
    }

}
