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
     * Locked and ReadOnly are "1"/"0" strings, not booleans, so they must be compared as text.
     */
    public String Locked;//保密                           1:隐藏   0:可见
    public String ReadOnly;//是否只读                           1:不可修改   0:可修改
    public int DataSum;//总数据量
    /**
     * This is a day mask kept as a string, so its leading zeros survive.
     */
    public String WeekDaySuggested;//建议日                           0000001:普通周期任务 0000010:一次性任务 被处理后变为普通任务
    public int SuggestedTimeLength;//建议时长(秒)                          某时长后可以认为完成任务
    public int IconId;//图标ID
    public int InfoMode;//展示
    public boolean BackStage;//后台练习任务
    public int Flag;//标记  任务状态:0:正常   1:DDL(有截止日期)   2:MaxS(最大量存储)   3:MaxT(次数定义，任务是否工作还是MaxC定义)
    //4:StartC(从MaxC中分离)   5:StartT(从MaxT中分离）   6:LC  7:HT  8:BT  9:FC  10:TV
    //11:LCT  12:HTT  13:BTT 14:FCT  15:TV
    //整形存储TimeInHour
    //TIH[8]存储  时 (TimeInHour-TIH[24]*60) 或 分钟长度

}
