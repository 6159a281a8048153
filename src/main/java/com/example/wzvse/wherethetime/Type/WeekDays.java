/*
 * Maps a weekday selection to flags and back for one of five day ranges. The range is chosen from
 * the mode that GetFinalMode returns. parse fills Days from a stored expression. formatString
 * turns Days back into that stored form, and outputString turns it into an underlined display
 * label. Call parse before either format method, because both read Days.
 */
package com.example.wzvse.wherethetime.Type;

import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

public class WeekDays {
    /**
     * Days[i] refers to the label DaysExpr[i + StartWeekDayId], so index 0 is the first day of the
     * current range, not always Monday.
     */
    public boolean[] Days;
    public static final String[] DaysExpr = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Kept so the format methods can tell when every day in the range is selected.
     */
    private int FinalMode;
    public int DaysCount, StartWeekDayId;
    private GetTimeLength GL = new GetTimeLength();

    public WeekDays(int tMode, int WeekMode) {
        FinalMode = GL.GetFinalMode(tMode, WeekMode);
        // Any FinalMode outside 0 to 4 leaves DaysCount and StartWeekDayId at 0, so parse yields
        // an empty array. For example, mode 2 gives DaysCount 2 and StartWeekDayId 5, which covers
        // the last two labels.
        switch (FinalMode) {
            case 0:
                DaysCount = 7;
                StartWeekDayId = 0;
                break;
            case 1:
                DaysCount = 5;
                StartWeekDayId = 0;
                break;
            case 2:
                DaysCount = 2;
                StartWeekDayId = 5;
                break;
            case 3:
                DaysCount = 6;
                StartWeekDayId = 0;
                break;
            case 4:
                DaysCount = 1;
                StartWeekDayId = 6;
                break;
        }
    }

    /**
     * Rebuilds Days on each call. "All" selects every day and "" selects none. For any other
     * non-null text, a day is selected when its label appears anywhere in the text, so separators
     * and order do not matter. A null expression throws when DaysCount is above 0.
     */
    public void parse(String WeekDayExpr) {
        Days = new boolean[DaysCount];
        if ("All".equals(WeekDayExpr))
            for (int i = 0; i < DaysCount; i++)
                Days[i] = true;
        else if ("".equals(WeekDayExpr))
            for (int i = 0; i < DaysCount; i++)
                Days[i] = false;
        else {
            // With mode 2, "周六" gives Days = [true, false].
            for (int i = 0; i < DaysCount; i++)
                Days[i] = WeekDayExpr.contains(DaysExpr[i + StartWeekDayId]);
        }
    }

    /**
     * Joins the selected labels with "｜" and drops the trailing separator. The result is "All"
     * when the whole range is selected, so parse reads it back to the same Days. No selection
     * returns "".
     */
    public String formatString() {
        String WeekDayExpr = "";
        for (int i = 0; i < DaysCount; i++) {
            if (Days[i])
                WeekDayExpr = WeekDayExpr + DaysExpr[i + StartWeekDayId] + "｜";
        }
        if (!WeekDayExpr.equals("")) {
            WeekDayExpr = WeekDayExpr.substring(0, WeekDayExpr.length() - 1);
            // In mode 4 the single day covers the whole range, so selecting it also collapses to
            // "All".
            switch (FinalMode) {
                case 0:
                    if (WeekDayExpr.equals("周一｜周二｜周三｜周四｜周五｜周六｜周日"))
                        WeekDayExpr = "All";
                    break;
                case 1:
                    if (WeekDayExpr.equals("周一｜周二｜周三｜周四｜周五"))
                        WeekDayExpr = "All";
                    break;
                case 2:
                    if (WeekDayExpr.equals("周六｜周日"))
                        WeekDayExpr = "All";
                    break;
                case 3:
                    if (WeekDayExpr.equals("周一｜周二｜周三｜周四｜周五｜周六"))
                        WeekDayExpr = "All";
                    break;
                case 4:
                    if (WeekDayExpr.equals("周日"))
                        WeekDayExpr = "All";
            }
        }
        return WeekDayExpr;
    }

    /**
     * Builds the same joined label list, but shortens a full selection to a first-to-last range
     * for modes 0, 1 and 3. Modes 2 and 4 keep the listed names. The text is wrapped after a fixed
     * prefix in <u> tags, even when empty.
     */
    public String outputString() {
        String WeekDayStr = "";
        for (int i = 0; i < DaysCount; i++) {
            if (Days[i])
                WeekDayStr = WeekDayStr + DaysExpr[i + StartWeekDayId] + "｜";
        }
        if (!WeekDayStr.equals("")) {
            WeekDayStr = WeekDayStr.substring(0, WeekDayStr.length() - 1);
            switch (FinalMode) {
                case 0:
                    if (WeekDayStr.equals("周一｜周二｜周三｜周四｜周五｜周六｜周日"))
                        WeekDayStr = "周一～周日";
                    break;
                case 1:
                    if (WeekDayStr.equals("周一｜周二｜周三｜周四｜周五"))
                        WeekDayStr = "周一～周五";
                    break;
                case 3:
                    if (WeekDayStr.equals("周一｜周二｜周三｜周四｜周五｜周六"))
                        WeekDayStr = "周一～周六";
            }
        }
        return "■适用于：" + "<u>" + WeekDayStr + "</u>";
    }
}
