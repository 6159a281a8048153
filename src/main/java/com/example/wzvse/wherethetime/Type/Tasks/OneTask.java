package com.example.wzvse.wherethetime.Type.Tasks;

public class OneTask {
    public int TaskId;//任务ID
    public String Title;//大标题
    public String Name;//小标题
    public String Comment;//注释
    public String Sort;//标签
    public String CreateTime;//创建时间
    public String UpdateTime;//更新时间
    /**
     * Locked and ReadOnly hold the password that was set, or "" when the task is not locked or
     * read-only.
     */
    public String Locked;//保密
    public String ReadOnly;//是否只读
    public int DataSum;//总数据量
    /**
     * Suggested days in WeekDays text: "All", "" or day names such as 周一｜周三.
     */
    public String WeekDaySuggested;//建议日
    public int SuggestedTimeLength;//建议时长(秒)                          某时长后可以认为完成任务
    public int IconId;//图标ID
    public int InfoMode;//展示
    public boolean BackStage;//后台练习任务
    public int Flag;//标记  0～4：绿、蓝、黄、橙、红旗

}
