/*
 * Data holder for a complex chart: a two-dimensional TimeInfo table plus its length and hour
 * bounds.
 */
package com.example.wzvse.wherethetime.Type.Records.Chart;

import com.example.wzvse.wherethetime.Type.TimeInfo;

public class ComplexChartRecords {//复杂图表记录
    public TimeInfo[][] RI;//记录信息
    public int MinLength;//最短长度
    public int MaxLength;//最大长度
    public int MinHour;
    public int MaxHour;
}
