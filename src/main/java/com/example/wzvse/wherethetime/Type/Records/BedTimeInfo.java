package com.example.wzvse.wherethetime.Type.Records;

/**
 * One day's bed time entry; nothing here checks the field formats.
 */
public class BedTimeInfo {
    public int id;//ID
    public String date;//日期 "yyyy-mm-dd"
    /**
     * Hours as a decimal fraction, e.g. 23:30 is stored as 23 + 30/60 = 23.5.
     */
    public String time;//当前日        睡觉时间：以0为开始，小时.分钟/60
    public int WakeSleep;//起床 睡觉            下一日   起床时间：小时.分钟/60
}
