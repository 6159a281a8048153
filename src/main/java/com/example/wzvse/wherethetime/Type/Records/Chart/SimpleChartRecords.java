/*
 * Data holder for a simple chart: one int series plus its length and hour bounds.
 */
package com.example.wzvse.wherethetime.Type.Records.Chart;

public class SimpleChartRecords {//简单图表记录
    public int[] RI;//记录信息
    public int MinLength;//最短长度
    public int MaxLength;//最大长度
    public int MinHour;
    public int MaxHour;
}
