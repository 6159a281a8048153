/*
 * Shows one of eight statistics charts, chosen by the "ChartMode" extra, for a date range passed
 * in by the launching intent. onCreate reads the extras, expands the range into date lists and
 * resolves task ids. GoChart then sends control to one builder method, which sets the title,
 * subtitle and legend views and hands hellocharts model lists to ui_Chart together with Layout as
 * the container. The options menu flips label and reference-line flags and rebuilds the chart in
 * place. Screen capture through PrintScreen can be triggered by a shake, which a repeating Timer
 * resets, or optionally by a long press.
 */
package com.example.wzvse.wherethetime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_TasksManage;
import com.example.wzvse.wherethetime.Db.db_Chart;
import com.example.wzvse.wherethetime.Type.Records.Chart.ChartRecords;
import com.example.wzvse.wherethetime.Type.Records.Chart.ComplexChartRecords;
import com.example.wzvse.wherethetime.Type.Records.Chart.SimpleChartRecords;
import com.example.wzvse.wherethetime.Ui.ui_Chart;
import com.example.wzvse.wherethetime.Util.Msg;
import com.example.wzvse.wherethetime.Util.PrintScreen;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.BubbleValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;

/**
 * Implements SensorEventListener so that linear acceleration events reach onSensorChanged while
 * the listener is registered, between onResume and onPause.
 */
public class ChartActivity extends AppCompatActivity implements SensorEventListener{
    //初始化
    private String ChartMode;           //统计类型
    private LinearLayout Layout;        //统计图容器布局
    private LinearLayout MainLayout;    //主容器布局
    private TextView TTitle;            //统计图标题
    private TextView TSubTitle;         //统计图副标题
    private TextView TLegend;           //统计图图例
    private ui_Chart uiChart;           //显示统计图方法封装
    private db_Chart dbChart;           //查询统计数据方法封装
    private GetTimeLength GL;           //时间计算方法类
    private Boolean ScreenByLongClick;  //是否开启长按截屏功能

    /**
     * Fifteen "#RRGGBB" strings. Builders pick a colour by index modulo 15, so series 15 reuses
     * colour 0. Each value goes both to Color.parseColor and into legend font tags, so new entries
     * must keep this exact form.
     */
    private String[] ColorsList={"#009900","#0070C0","#C00000","#FFC000","#7030A0","#00CCFF","#FF6600","#FF0066","#00FF00","#000066","#663300","#669900","#FF9933","#CCFF33","#4D4D4D"};//颜色表
    private static final int[] PaddingOfTime = {30,0,21,0};//线图中时间轴的横向位置
    private static final int[] PaddingOfDecimal= {18,0,23,0};//线图中小数轴的横向位置

    /**
     * Built at field initialisation with this activity. The sensor callback, the long-click
     * listener and the timer task all share it, the timer task through its ShakeCount field.
     */
    private PrintScreen pScreen=new PrintScreen(this);//截屏、摇晃对话框方法封装
    private SensorManager sensorManager=null;//感应器管理器
    private Vibrator vibrator = null;//震动器
    /**
     * Cancelled in onDestroy; until then its task keeps firing every 600 ms on the Timer's own
     * thread.
     */
    private Timer timer;//重置摇晃截屏序数的计时器，活动销毁时取消

    //任务统计类型：
    private String TaskName;//任务名;
    private int TaskId;//任务id
    /**
     * Starts true. Menu item 0 inverts it, and every builder reads it when it sets labels on its
     * lines, bubbles, slices or columns.
     */
    private Boolean ShowLabel=true;//是否显示标签
    private Boolean ShowSuggestedTimeLength;//是否显示建议用时线
    /**
     * Holds the extra after integer division by 60, so 5400 gives 90 and any value below 60 gives
     * 0. A value of 0 hides both the menu item and the reference line.
     */
    private int SuggestedTimeLength;//任务建议用时

    //综合任务类型：
    private int[][] TaskIds;//分类名下的各任务id
    /**
     * Read only when NameOrSort is 1, and passed only to getTaskIdsFromSorts.
     */
    private int GroupId;//分类组id

    //统一：
    private String dStart,dEnd;//选中日期的开始日期和结束日期
    private int tMode,WeekMode;//日期类型和周起始日
    /**
     * These are fields, so every builder shares them and each loop resets them before use; after a
     * loop they keep their last value.
     */
    private int i,j;//i,j为循环变量
    /**
     * Built from the same range as the list handed to db_Chart, but with the third GetDateList
     * flag set to true. Its entries label the x axis, and its size bounds most loops over days.
     */
    private ArrayList<String> DateArr;//日期字符串数组
    private ArrayList<String> SelectedOptions;//选中的任务名数组

    //睡眠时间：
    private boolean GetUpTime,GoBedTime;//是否输出起床时间和睡觉时间
    /**
     * Kept parallel to the bubble list: each BubbleValue is added together with one name at the
     * same position, and the whole list is passed to CreateBubbleChart.
     */
    private ArrayList<String> ValueNames;//气泡名称数组（日期或任务名）

    //消息提示对话框
    private Msg msg=new Msg(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.activity_chart);
        //初始化布局、组件
        Layout= (LinearLayout) findViewById(R.id.Chart_Layout);
        TTitle = (TextView) findViewById(R.id.Chart_TTitle);
        TSubTitle = (TextView) findViewById(R.id.Chart_TSubTitle);
        TLegend = (TextView) findViewById(R.id.Chart_TLegend);
        MainLayout= (LinearLayout) findViewById(R.id.Chart_MainLayout);
        //新建方法封装
        uiChart=new ui_Chart(this, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT),5);
        GL=new GetTimeLength();
        //收取参数
        Intent ChartIntent = getIntent();
        // Every chart parameter comes from the extras. tMode and WeekMode feed both date-list
        // expansions and the hour-frequency and bed-time queries.
        Bundle bundle = ChartIntent.getExtras();
        tMode = bundle.getInt("tMode");
        WeekMode = bundle.getInt("WeekMode");
        ChartMode = bundle.getString("ChartMode");
        dStart = bundle.getString("dStart");
        dEnd = bundle.getString("dEnd");
        //获取日期周期数组
        dbChart=new db_Chart(this,(ArrayList<String>) GL.GetDateList(dStart,dEnd,false,tMode,WeekMode,false).get("DateArr"));
        DateArr=(ArrayList<String>) GL.GetDateList(dStart,dEnd,true,tMode,WeekMode,false).get("DateArr");
        //若为单一任务统计，则收取该任务名和任务id
        if (ChartMode.equals("OneTaskByDay")||ChartMode.equals("OneTaskByHour")){
            TaskName=bundle.getString("TaskName");
            TaskId=bundle.getInt("TaskId");//单一任务id

            if (ChartMode.equals("OneTaskByDay")){
                //若为特定任务，收取是否显示建议用时数据
                ShowSuggestedTimeLength=bundle.getBoolean("ShowSuggestedTimeLength");
                //若为特定任务，收取建议用时数据
                SuggestedTimeLength=bundle.getInt("SuggestedTimeLength")/60;
            }

        //若不为特定任务名，收取选定的按分类或按任务名预定的任务名和任务id
        }else if (!ChartMode.equals("BedTime")){
            SelectedOptions=bundle.getStringArrayList("SelectedOptions");
            // Both selection methods produce the same int[][] shape, with one inner array per
            // selected option. A NameOrSort value other than 0 or 1 leaves TaskIds null.
            switch (bundle.getInt("NameOrSort")){
                case 0://若以名称为选择方法
                    ArrayList<Integer> SelectedTaskIds;
                    SelectedTaskIds = bundle.getIntegerArrayList("SelectedTaskIds");
                    // For example, ids [4, 9] become {{4}, {9}}, so each name counts as a group of
                    // one task.
                    TaskIds = new int[SelectedTaskIds.size()][];
                    for (int i = 0; i < SelectedTaskIds.size(); i++) {
                        TaskIds[i] = new int[]{SelectedTaskIds.get(i)};
                    }break;
                case 1://若以分类为选择方法
                    GroupId = bundle.getInt("GroupId");
                    db_TasksManage TManager=new db_TasksManage(this);
                    //返回各分类任务集合数组
                    TaskIds = TManager.getTaskIdsFromSorts(SelectedOptions,GroupId);
                    break;
            }
        }
        //若为睡眠时间，获取起床标记和睡觉标记
        if (ChartMode.equals("BedTime")){
            GetUpTime=bundle.getBoolean("GetUpTime");
            GoBedTime=bundle.getBoolean("GoBedTime");
        }
        // Bundle.getBoolean returns false when the key is absent, so long-press capture stays off
        // unless the extra is sent.
        ScreenByLongClick=bundle.getBoolean("ScreenByLongClick");
        //开始创建统计图
        GoChart();

        //注册截屏感应器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        //启动定时器线程，用于重置摇晃截屏序数
        timer=new Timer();
        TimerTask tTask = new TimerTask() {
            @Override
            public void run() {
                // Whatever count ShakeCount has reached is cleared at most 600 ms later.
                if (pScreen.ShakeCount>0) pScreen.ShakeCount=0;//重置摇晃截屏序数
            }
        };
        //每个间隔600毫秒重置摇晃截屏序数
        timer.schedule(tTask,600,600);

        //若开启长按截屏功能
        if (ScreenByLongClick) MainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // CaptureChoice runs only after a successful capture; a failure shows a message
                // and nothing more.
                if (pScreen.CapturePic(vibrator)) {//若截图成功
                    pScreen.CaptureChoice();//启动截屏图片处理活动
                } else {
                    msg.Show("图片捕获失败！");
                }
                return false;
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // 活动暂停
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so shake capture only works while the activity
        // is in the foreground.
        sensorManager.unregisterListener(this);
    }

    //活动恢复
    @Override
    protected void onResume() {
        super.onResume();
        // 为系统的线性加速传感器注册监听器
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), //监听线性加速
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    //活动销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    //感应器变化
    @Override
    public void onSensorChanged(SensorEvent se) {
        // Only linear acceleration events are acted on. Each event CheckShake accepts leads to one
        // capture attempt.
        switch (se.sensor.getType()) {
            //线性加速
            case Sensor.TYPE_LINEAR_ACCELERATION:
                if (pScreen.CheckShake(se.values)) {
                    if (pScreen.CapturePic(vibrator)) {//若截图成功
                        pScreen.CaptureChoice();//启动截屏图片处理活动
                    } else {
                        msg.Show("图片捕获失败！");
                    }
                }
                break;
        }
    }

    //创建统计图方法
    private void GoChart(){
        // A ChartMode value not listed here builds no chart. The menu also calls this method to
        // rebuild with the new label setting.
        switch (ChartMode){
            case "OneTaskByDay": OneTaskByDay();break;
            case "OneTaskByHour":OneTaskByHour();break;
            case "MultiTasksTimeLengthByDay": MultiTasksTimeLengthByDay();break;
            case "MultiTasksByPercent": MultiTasksByPercent();break;
            case "MultiTasksByOneDay": MultiTasksByOneDay();break;
            case "TotalTimeLengthByDay": TotalTimeLengthByDay();break;
            case "MultiTasksHourFrequency":MultiTasksHourFrequency();break;
            case "BedTime":BedTime();break;
        }
    }

    //创建选项菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is always added. Item id 1 appears only in OneTaskByDay mode with a positive
        // suggested length, and these ids must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE,0, Menu.NONE, "显示数值").setCheckable(true).setChecked(ShowLabel);
        if ("OneTaskByDay".equals(ChartMode)){
            //若为单一任务统计，且有预设的建议时间时
            if (SuggestedTimeLength>0){
                menu.add(Menu.NONE,1,Menu.NONE,"显示建议用时线").setCheckable(true).setChecked(ShowSuggestedTimeLength);
            }
        }
        return true;
    }
    //菜单选项点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case 0:
                // Removes Layout's first child before the rebuild, which passes Layout to ui_Chart
                // again.
                Layout.removeViewAt(0);
                ShowLabel=!ShowLabel;
                item.setChecked(ShowLabel);
                GoChart();
                break;
            case 1:
                Layout.removeViewAt(0);
                ShowSuggestedTimeLength=!ShowSuggestedTimeLength;
                item.setChecked(ShowSuggestedTimeLength);
                // Calls OneTaskByDay directly, because item 1 only exists in that mode.
                OneTaskByDay();
                break;
        }
        // The superclass result is returned for both items, whether or not they were handled.
        return super.onOptionsItemSelected(item);
    }

    //任务按日时间统计线形图
    private void OneTaskByDay(){
        try {
            TTitle.setText(TaskName+" 时间统计");
            TSubTitle.setText("日期："+dStart+"～"+dEnd+"　单位：分钟");
            //水平折线数据
            List<Line> lines = new ArrayList<Line>();
            //点数据属性
            List<PointValue> mPointValues = new ArrayList<PointValue>();
            //横轴数据属性
            List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
            //折线数据属性
            Line Iline;
            // Wraps the single id in the int[][] shape used by the multi-task modes, so the same
            // query serves both. Its results are then read from row 0.
            int[][] TaskIdArr={{TaskId}};
            //查询任务按日时间统计
            ChartRecords CR=dbChart.getTasksTimeLengthByDay(TaskIdArr);
            // The reference line spans the full x range at constant height; with 7 dates and a
            // value of 90 it runs from (0, 90) to (6, 90). It is added to the list before the data
            // line, in light grey, without points or labels.
            if (ShowSuggestedTimeLength&&SuggestedTimeLength>0){
                List<PointValue> LinePointValues = new ArrayList<PointValue>();
                LinePointValues.add(new PointValue(0,SuggestedTimeLength));
                LinePointValues.add(new PointValue(DateArr.size()-1,SuggestedTimeLength));
                lines.add(new Line(LinePointValues).setColor(Color.rgb(225,225,225))
                        .setHasLabels(false)
                        .setHasPoints(false));
            }
            // Each x position is the date's index and each label is the date string, so row 0 of
            // the query result is read once for each entry in DateArr.
            for (i=0;i<DateArr.size();i++){
                mPointValues.add(new PointValue(i,CR.RI[0][i]));
                mAxisXValues.add(new AxisValue(i).setLabel(DateArr.get(i)));
            }
            Iline = new Line(mPointValues).setColor(Color.parseColor(ColorsList[0]))
                                            .setHasLabels(ShowLabel)
                                            .setHasPoints(true);
            lines.add(Iline);
            //调用生成折线图的方法
            uiChart.CreateLineChart(lines,mAxisXValues,ui_Chart.DECIMAL,PaddingOfDecimal,null,Layout);
        }catch (Exception e){
            msg.Show("数据统计出错");
            finish();
        }
    }

    //任务按天24小时时段气泡图
    private void OneTaskByHour(){
        try {
            TTitle.setText(TaskName+" 时段分布统计");
            TSubTitle.setText("日期："+dStart+"～"+dEnd+"　单位：分钟");
            // Each legend entry is a font-coloured square plus a name followed by one full-width
            // space, which is trimmed off later.
            String LegendHtml="";//图例
            //气泡数据属性
            List<BubbleValue> values=new ArrayList<BubbleValue>();
            /*与气泡相关的内容*/
            //查询任务按天周期24小时时段
            ComplexChartRecords CR=dbChart.getTaskTimeFrameByDay(TaskId);
            ValueNames=new ArrayList<String>();//气泡名称数组
            //依次添加所有气泡数据
            for (i=0;i<DateArr.size();i++){
                // Days with a null entry get neither bubbles nor a legend entry. The colour is
                // chosen by day index, so one day's bubbles match its legend square.
                if (CR.RI[i]!=null){
                    for (j=0;j<CR.RI[i].length;j++){
                        // x is GL.GetMidHour of the segment's start and end, while both y and
                        // bubble size are the segment's tLength.
                        values.add(new BubbleValue(GL.GetMidHour(CR.RI[i][j].tStart,CR.RI[i][j].tEnd)
                                                            ,CR.RI[i][j].tLength,CR.RI[i][j].tLength,
                                                            Color.parseColor(ColorsList[i%15])));
                        ValueNames.add(DateArr.get(i));
                    }
                    LegendHtml+= "<font color=\""+ColorsList[i%15]+"\">■"+DateArr.get(i)+"</font>　";
                }
            }
            // The guard covers the case where every day is null and the legend is empty. Otherwise
            // the trailing full-width space, a single char, is removed.
            if (LegendHtml.length()>0){//去除末尾空格符
                LegendHtml=LegendHtml.substring(0,LegendHtml.length()-1);
            }//显示图例
            // Html.fromHtml turns the font tags into coloured spans.
            TLegend.setText(Html.fromHtml(LegendHtml));
            //调用生成气泡图方法
            uiChart.CreateBubbleChart(values,ShowLabel,PaddingOfDecimal,ValueNames,Layout);
        }catch (Exception e){
            msg.Show("数据统计出错");
            finish();
        }
    }

    //多任务按日时间统计线形图
    private void MultiTasksTimeLengthByDay(){
        try{
            TTitle.setText("综合了多项任务的时间统计");
            TSubTitle.setText("日期："+dStart+"～"+dEnd+"　单位：分钟");
            //查询各个任务按天的时间统计
            ChartRecords CR=dbChart.getTasksTimeLengthByDay(TaskIds);
            //横轴数据属性
            List<AxisValue> mAxisXValues=new ArrayList<AxisValue>();
            //水平折线数据
            List<Line> lines = new ArrayList<Line>();
            String LegendHtml="";//图例
            //点数据属性
            List<PointValue> mPointValues;
            //折线数据属性
            Line IordinaryLine;
            /*与折线显示相关的数据*/
            //循环日期，显示横轴标签
            for (i=0;i<DateArr.size();i++){
                mAxisXValues.add(new AxisValue(i).setLabel(DateArr.get(i)));
            }
            //循环任务选项，生成任务相关折线数据
            for (i=0;i<SelectedOptions.size();i++){
                mPointValues=new ArrayList<PointValue>();
                //循环日期，添加该任务每天时间数据
                for (j=0;j<CR.RI[i].length;j++){
                    // The x position is the index j within the row, which lines up with the axis
                    // label at the same index.
                    mPointValues.add(new PointValue(j,CR.RI[i][j]));
                }
                LegendHtml+= "<font color=\""+ColorsList[i%15]+"\">■"+SelectedOptions.get(i)+"</font>　";
                IordinaryLine = new Line(mPointValues).setColor(Color.parseColor(ColorsList[i%15]))
                        .setHasLabels(ShowLabel)
                        .setHasPoints(true);
                lines.add(IordinaryLine);//添加任务折线数据
            }
            //去除图例末尾空格符
            TLegend.setText(Html.fromHtml(LegendHtml.substring(0,LegendHtml.length()-1)));
            //生成线图
            uiChart.CreateLineChart(lines,mAxisXValues,ui_Chart.DECIMAL,PaddingOfDecimal,SelectedOptions,Layout);
        }catch (Exception e){
            msg.Show("数据统计出错");
            finish();
        }
    }

    //多任务时间比例统计饼图
    private void MultiTasksByPercent(){
        try {
            TTitle.setText("综合了多项任务的时间比例统计");
            TSubTitle.setText("日期："+dStart+"～"+dEnd+"　单位：分钟");
            //查询所选各任务总时间
            int[] TasksTimeLength=dbChart.getTasksTimeLength(TaskIds);
            //饼图时间片属性
            List<SliceValue> values = new ArrayList<SliceValue>();
            SliceValue value;
            String LegendHtml="";
            //添加每项任务的时间分片
            for (i=0;i<TasksTimeLength.length;i++){
                value=new SliceValue(TasksTimeLength[i],Color.parseColor(ColorsList[i%15]));
                values.add(value);
                LegendHtml+= "<font color=\""+ColorsList[i%15]+"\">■"+SelectedOptions.get(i)+"</font>　";
            }//显示图例
            TLegend.setText(Html.fromHtml(LegendHtml.substring(0,LegendHtml.length()-1)));
            //调用生成饼图的方法
            uiChart.CreatePieChart(values,ShowLabel,SelectedOptions,Layout);
        }catch (Exception e){
            msg.Show("数据统计出错");
            finish();
        }
    }

    //多任务按24小时时段气泡图
    private void MultiTasksByOneDay(){
        try {
            TTitle.setText("综合了多项任务的时段分布统计");
            // Only dEnd appears in the subtitle because the query covers that one day.
            TSubTitle.setText("日期："+dEnd+"　单位：分钟");
            String LegendHtml="";//图例
            //查询选定多项任务在指定日期的时段分布信息
            ComplexChartRecords CR=dbChart.getMultiTasksFrame(TaskIds,dEnd);
            ValueNames=new ArrayList<String>();
            //气泡数据属性
            List<BubbleValue> values=new ArrayList<BubbleValue>();
            /*与气泡相关数据*/
            for (i=0;i<SelectedOptions.size();i++){
                // Tasks with a null entry add no bubbles, but unlike OneTaskByHour they still get
                // a legend entry.
                if (CR.RI[i]!=null){
                    //循环该任务所有时段
                    for (j=0;j<CR.RI[i].length;j++){
                        values.add(new BubbleValue(GL.GetMidHour(CR.RI[i][j].tStart,CR.RI[i][j].tEnd)
                                ,CR.RI[i][j].tLength,CR.RI[i][j].tLength,Color.parseColor(ColorsList[i%15])));
                        ValueNames.add(SelectedOptions.get(i));
                    }
                }
                LegendHtml+= "<font color=\""+ColorsList[i%15]+"\">■"+SelectedOptions.get(i)+"</font>　";
            }//去除图例末尾空格符
            TLegend.setText(Html.fromHtml(LegendHtml.substring(0,LegendHtml.length()-1)));
            //调用生成气泡图方法
            uiChart.CreateBubbleChart(values,ShowLabel,PaddingOfDecimal,ValueNames,Layout);
        }catch (Exception e){
            msg.Show("数据统计出错");
            finish();
        }
    }

    //多任务按日总时间统计折线图
    private void TotalTimeLengthByDay(){
        try{
            TTitle.setText("综合了多项任务的总时长统计");
            TSubTitle.setText("日期："+dStart+"～"+dEnd+"　单位：分钟");
            //查询简单按日时间统计，即无日期任务分项数据
            SimpleChartRecords CR=dbChart.getTotalTimeLengthByDay(TaskIds);
            //水平折线数据
            List<Line> lines = new ArrayList<Line>();
            //点数据属性
            List<PointValue> mPointValues = new ArrayList<PointValue>();
            //横轴数据属性
            List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
            //依次添加时间折线点和对应横轴日期
            for (i=0;i<DateArr.size();i++){
                mPointValues.add(new PointValue(i,CR.RI[i]));
                mAxisXValues.add(new AxisValue(i).setLabel(DateArr.get(i)));
            }
            Line line = new Line(mPointValues).setHasLabels(ShowLabel)
                                                .setHasPoints(true)
                                                .setColor(Color.parseColor(ColorsList[0]));
            lines.add(line);
            //调用生成线图的方法
            uiChart.CreateLineChart(lines,mAxisXValues,ui_Chart.DECIMAL,PaddingOfDecimal,null,Layout);
        }catch (Exception e){
            msg.Show("数据统计出错");
            finish();
        }
    }

    //多任务各小时段利用情况统计柱形图
    private void MultiTasksHourFrequency(){
        try{
            TTitle.setText("综合了多项任务的各小时段利用情况统计");
            TSubTitle.setText("日期："+dStart+"～"+dEnd+"　单位：时间(横轴)/次数(纵轴)");
            //横轴数据属性
            List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
            //纵轴数据属性
            List<AxisValue> mAxisYValues = new ArrayList<AxisValue>();
            //柱形图数据属性
            List<Column> columns = new ArrayList<Column>();
            //子列数据属性
            List<SubcolumnValue> values;
            //查询任务小时段统计
            SimpleChartRecords CR=dbChart.getTasksHourFrequency(tMode,TaskIds,dStart,dEnd,WeekMode);
            //如果小时段范围无效，则更改为合法最大范围
            if (CR.MinHour==23&&CR.MaxHour==0){
                CR.MinHour=0;
                CR.MaxHour=23;
            }
            /*与横轴相关的数据*/
            for (i=CR.MinHour;i<=CR.MaxHour;i++){
                values = new ArrayList<SubcolumnValue>();
                values.add(new SubcolumnValue(CR.RI[i]).setTarget(i).setColor(Color.parseColor(ColorsList[i%15])));//子柱添加各小时数据
                columns.add(new Column(values).setHasLabels(ShowLabel));//是否显示
                mAxisXValues.add(new AxisValue(i-CR.MinHour).setLabel(Integer.toString(i)));//显示小时数
            }//最大和最小范围即范围内小时段的跨度
            //显示纵轴数据
            for(i=0;i<=CR.MaxLength;i++){
                mAxisYValues.add(new AxisValue(i).setLabel(Integer.toString(i)));
            }
            //调用综合柱形图的方法
            uiChart.CreateColumnChart(columns,mAxisXValues,mAxisYValues,PaddingOfDecimal,false,Layout);
        }catch (Exception e){
            msg.Show("数据统计出错");
            finish();
        }
    }

    //睡眠时间统计线性图
    private void BedTime(){
        try{
            String TitleStr="";
            // If both flags are false, the title has no prefix.
            if (GetUpTime&&GoBedTime) TitleStr="起床和睡觉";
            else if (GetUpTime) TitleStr="起床";
            else if (GoBedTime) TitleStr="睡觉";
            TTitle.setText(TitleStr+"时间统计");
            TSubTitle.setText("日期："+dStart+"～"+dEnd);
            String LegendHtml="";
            //水平折线数据
            List<Line> lines = new ArrayList<Line>();
            //横轴数据属性
            List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
            float[][] GetUpTimes,GoBedTimes;//起床和睡觉时间
            List<PointValue> mPointValues;//点数据属性
            /*与线条相关的数据*/
            for (i=0;i<DateArr.size();i++){
                mAxisXValues.add(new AxisValue(i).setLabel(DateArr.get(i)));
            }
            //循环日期数组，横轴为日期，纵轴为时间
            //若需要统计起床时间
            if(GetUpTime){
                // The second argument picks the series: 0 for get-up times, 1 for bed times. Days
                // with a null entry are skipped, and only the first value of each day is plotted.
                GetUpTimes=dbChart.getBedTimesByDay(tMode,0);
                mPointValues = new ArrayList<>();
                for (i=0;i<GetUpTimes.length;i++){
                    if (GetUpTimes[i]!=null){
                        mPointValues.add(new PointValue(i,GetUpTimes[i][0]));
                    }
                }
                lines.add(new Line(mPointValues).setHasPoints(true)
                        .setHasLabels(ShowLabel)
                        .setColor(Color.parseColor(ColorsList[0])));//添加起床时间折线
                LegendHtml+="<font color=\""+ColorsList[0]+"\">■起床时间</font>　";
            }if (GoBedTime){//若需要统计睡觉时间
                GoBedTimes=dbChart.getBedTimesByDay(tMode,1);
                mPointValues=new ArrayList<>();
                for (i=0;i<GoBedTimes.length;i++){
                    if (GoBedTimes[i]!=null){
                        // One bed time is plotted at the day's index. Two are plotted 0.2 to each
                        // side, so day 3 gives x = 2.8 and 3.2. Days with any other count add no
                        // point.
                        if (GoBedTimes[i].length==1){//若一天内只有一次睡觉记录，居中显示点
                            mPointValues.add(new PointValue(i,GoBedTimes[i][0]));
                        }else if (GoBedTimes[i].length==2) {//若一天内有两次记录，左右各显示一个
                            mPointValues.add(new PointValue((float)(i-0.2),GoBedTimes[i][0]));
                            mPointValues.add(new PointValue((float)(i+0.2),GoBedTimes[i][1]));
                        }
                    }
                }
                lines.add(new Line(mPointValues).setHasPoints(true)
                        .setHasLabels(ShowLabel)
                        .setColor(Color.parseColor(ColorsList[1])));//添加睡觉时间折线
                LegendHtml+="<font color=\""+ColorsList[1]+"\">■睡觉时间</font>　";
            }//去除图例末尾空格符
            // When both flags are false the legend string is empty, so this trim throws and the
            // catch closes the activity.
            TLegend.setText(Html.fromHtml(LegendHtml.substring(0,LegendHtml.length()-1)));
            // This is the only chart that passes TIME with PaddingOfTime instead of DECIMAL with
            // PaddingOfDecimal.
            uiChart.CreateLineChart(lines,mAxisXValues,ui_Chart.TIME,PaddingOfTime,null,Layout);
        }catch (Exception e){
            msg.Show("数据统计出错");
            finish();
        }
    }
}
