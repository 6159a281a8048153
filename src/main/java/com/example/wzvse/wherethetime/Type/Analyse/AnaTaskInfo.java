/*
 * Describes one task for analysis, including its suggested duration and weekday expression.
 */
package com.example.wzvse.wherethetime.Type.Analyse;

public class AnaTaskInfo {
    public int TaskId;
    public String Name, Sort, WeekDayExpr;
    public int SuggestedTimeLength;

    public AnaTaskInfo(int TaskId, String Name, String Sort, int SuggestedTimeLength, String WeekDayExpr) {
        this.Name = Name;
        this.TaskId = TaskId;
        this.Sort = Sort;
        this.SuggestedTimeLength = SuggestedTimeLength;
        // WeekDayExpr is kept only when SuggestedTimeLength is positive; for zero or negative
        // lengths it stays null.
        if (SuggestedTimeLength > 0)
            this.WeekDayExpr = WeekDayExpr;
    }
}
