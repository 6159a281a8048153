package com.example.wzvse.wherethetime.Type.Records;

public class RecordInfo {
    public int id;//ID
    public int TaskId;//对应任务ID
    public String Comment;
    public String Name;//任务名称
    /**
     * Start, end and length are kept as strings; this class enforces no format.
     */
    public String tStart;//时间片开始时间
    public String tEnd;//结束时间
    public String tLength;//片长度
}
