package com.example.wzvse.wherethetime.Type.Records.Chart;

public class ChartRecords {//简单图表记录
    /**
     * The shape of RI is set by whoever fills it; no bounds are checked here.
     */
    public int[][] RI;//记录信息
    public int MinLength;//最短长度
    public int MaxLength;//最大长度
}
