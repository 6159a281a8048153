/*
 * Builds a time-analysis report for the tasks or task types passed in the launching Intent.
 * ReadIntent fills the date list, the options and the counts. GetData then queries db_Analyse on a
 * worker thread and stores each result in V. DataOutput posts back to the UI thread and calls
 * PrintHead followed by AnalyseWhole, AnalysePartBySort and AnalysePartByName, in that order.
 * Those methods share the OutputText and Combined buffers and the CurrentId and CurrentBigId
 * counters, and they append text, charts, rank lists and tables to TextLayout. A shake, or a long
 * click on the blank layouts when the Intent allows it, captures the screen.
 */
package com.example.wzvse.wherethetime;

import android.app.ProgressDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.db_Analyse;
import com.example.wzvse.wherethetime.Type.Analyse.AnaActiveView;
import com.example.wzvse.wherethetime.Type.Analyse.AnaResultsInfo;
import com.example.wzvse.wherethetime.Type.Analyse.AnaSortInfo;
import com.example.wzvse.wherethetime.Type.Analyse.AnaTaskInfo;
import com.example.wzvse.wherethetime.Type.Analyse.AnalyseWhat;
import com.example.wzvse.wherethetime.Type.Analyse.Histogram.AnaHistogram;
import com.example.wzvse.wherethetime.Type.TimeInfo;
import com.example.wzvse.wherethetime.Ui.ui_Chart;
import com.example.wzvse.wherethetime.Util.GetSize;
import com.example.wzvse.wherethetime.Util.ListViewSetting;
import com.example.wzvse.wherethetime.Util.Msg;
import com.example.wzvse.wherethetime.Util.PrintScreen;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.BubbleValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;

/**
 * Implements SensorEventListener so that linear-acceleration events can be checked for a shake
 * that triggers a screenshot.
 */
public class AnalyseResultActivity extends AppCompatActivity implements SensorEventListener{

    private PrintScreen pScreen = new PrintScreen(this);
    private GetTimeLength GL = new GetTimeLength();
    private ListViewSetting lSetting = new ListViewSetting(this);
    /**
     * Formats with one decimal, for example 7.0 becomes "7.0". It is used for percentages, ratios
     * and the length rows of the record table.
     */
    private DecimalFormat dFormat = new DecimalFormat("0.0");
    /**
     * Formats with two decimals, for example 7.0 becomes "7.00". It is used only for the count
     * rows (0 and 2) in CreateTable.
     */
    private DecimalFormat dFormat_Two = new DecimalFormat("0.00");
    private Msg msg = new Msg(this);
    /**
     * Chart padding passed to the column and bubble charts.
     */
    private final static int[] PaddingOfDecimal = {0,0,10,0};
    /**
     * Derived from PaddingOfDecimal: 0+11, 0, 10-1, 0 gives {11,0,9,0}.
     */
    private final static int[] PaddingOfTime = {PaddingOfDecimal[0] + 11,PaddingOfDecimal[1],PaddingOfDecimal[2] - 1,PaddingOfDecimal[3]};
    /**
     * Multipliers of the text size that give the button height; with tSize 14 they give 84 and 63.
     * CreateButton tells the small style apart by comparing the ratio with BUTTON_SMALL, so the
     * two values must stay different.
     */
    private static double BUTTON_LARGE = 6, BUTTON_SMALL = 4.5;
    /**
     * Indexed by the Type argument of TColored: 0 marks averages and totals, 1 maximums, 2
     * minimums, 3 the suggested length, and 4 the suggested-time date range, day count and ratio.
     */
    private final static String[] FontColor = {"#0000CD","#008000","#CD0000","#D2691E","#9400D3"};
    /**
     * Palette for names, pie slices, histogram columns and bubble rows; it is indexed as i % 15,
     * so the sixteenth item reuses the first color.
     */
    private String[] ColorsList = {"#009900","#0070C0","#C00000","#FFC000","#7030A0","#00CCFF","#FF6600","#FF0066","#00FF00","#000066","#663300","#669900","#FF9933","#CCFF33","#4D4D4D"};

    private LinearLayout MainLayout,TextLayout;
    private ui_Chart uiChart;
    /**
     * TaskCount, SortCount and DateCount are set in ReadIntent; they size the per-item arrays in V
     * and appear in the progress messages.
     */
    private int tSize,tMode,GroupId,WeekMode,TaskCount,DateCount,SortCount;
    /**
     * OutputText and Combined are scratch buffers that each report method overwrites before it
     * appends a paragraph.
     */
    private String dStart,dEnd,OutputText,Combined;
    private ArrayList<AnaTaskInfo> AnaTasks;
    private ArrayList<String> DateList,SimpleDateList,SelectedOptions;
    private ArrayList<AnaSortInfo> AnaSorts;
    private db_Analyse dbAnalyse;
    private int CurrentId,CurrentBigId; //依次为：文本编号，图表编号
    private AnalyseWhat analyseWhat;
    /**
     * First index is the angle: 0 is whole, 1 is per task type, 2 is per task. The second index is
     * the metric and the third is the item. Only the sub-arrays for selected metrics are
     * allocated; the rest stay null.
     */
    private AnaActiveView[][][] V = new AnaActiveView[3][][];
    /**
     * Filled on the worker thread only when the whole time-length analysis is selected, and drawn
     * by AnalyseWhole.
     */
    private AnaHistogram Whole_Histogram;

    /**关于摇晃手机截图功能的变量**/
    private SensorManager sensorManager = null;
    /**
     * Handed to CapturePic on every capture, from both the shake path and the long-click path.
     */
    private Vibrator vibrator = null;
    private java.util.Timer ShakeTimer;
    /**
     * Read from the Intent; when false, long clicks on the layouts do nothing.
     */
    private boolean ScreenByLongClick;

    private int I,Step;  //I仅仅是用来作为读取数据循环中的计数的变量
    /**
     * Shown in onCreate, updated by the worker, and dismissed only after all report views are
     * built.
     */
    private ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyse_result);

        MainLayout = (LinearLayout)findViewById(R.id.AnalyseResult_MainLayout);
        TextLayout = (LinearLayout)findViewById(R.id.AnalyseResult_TextLayout);

        GetSize getSize = new GetSize(this);
        int ScreenWidth = getSize.ScreenWidth;
        tSize = getSize.getLabelTextSize_14();
        // Charts are as tall as three quarters of the screen width; a 1080-pixel-wide screen gives
        // 810.
        uiChart = new ui_Chart(this,new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScreenWidth * 3 / 4),3);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);//获取传感器管理服务，既是加速器管理服务
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);//获取震动服务
        // Runs every 600 ms on a timer thread. Shakes must add up inside one window for CheckShake
        // to fire, so slow, spread-out movement never triggers a capture.
        // It is cancelled in onDestroy.
        ShakeTimer = new java.util.Timer();
        ShakeTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                if(pScreen.ShakeCount > 0)  pScreen.ShakeCount = 0;
            }
        }, 600, 600);//计时器，每0.6秒将大于0的摇晃次数清零

        // Both the outer and inner layouts get the listener, so a long click on empty space in
        // either one can capture the screen.
        MainLayout.setOnLongClickListener(BlankLongClickListener);
        TextLayout.setOnLongClickListener(BlankLongClickListener);

        // The dialog is shown before the worker starts, because GetData posts setMessage calls to
        // it from its first step.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("加载数据中");
        pDialog.setMessage("正在获取任务与任务类型列表。");
        pDialog.show();

        new Thread(GetData).start();
    }

    /**
     * Returns false, so the long click is not consumed and the view's default handling still runs
     * after a capture.
     */
    private View.OnLongClickListener BlankLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if(ScreenByLongClick){
                if(pScreen.CapturePic(vibrator))    pScreen.CaptureChoice();
                else    msg.Show("图片捕获失败！");
            }
            return false;
        }
    };

    /**
     * Runs off the UI thread. ReadIntent must come first because it sets analyseWhat, dbAnalyse,
     * AnaTasks, AnaSorts and the counts used below. The Buttons and layouts made here are only
     * attached later, in DataOutput.
     */
    private Runnable GetData = new Runnable() {
        @Override
        public void run() {
            ReadIntent();

            if(analyseWhat.Whole){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.setMessage("正在进行整体分析");
                    }
                });

                // Four slots: total length per day, time frame, length by task type, and length by
                // task.
                V[0] = new AnaActiveView[1][];
                V[0][0] = new AnaActiveView[4];
                if(analyseWhat.s_Whole.TimeLength){
                    V[0][0][0] = new AnaActiveView(dbAnalyse.getWhole_TimeLength(AnaTasks));
                    // The histogram is built from the per-day totals just computed, so it depends
                    // on slot 0 being filled first.
                    Whole_Histogram = dbAnalyse.getHistogram(V[0][0][0].Results);
                }
                if(analyseWhat.s_Whole.TimeFrame){
                    V[0][0][1] = new AnaActiveView(dbAnalyse.getWhole_TimeFrame(AnaTasks));
                }
                if(analyseWhat.s_Whole.TimeLengthBySort){
                    V[0][0][2] = new AnaActiveView(dbAnalyse.getWhole_TimeLengthBySort(AnaSorts));
                }
                if(analyseWhat.s_Whole.TimeLengthByName){
                    V[0][0][3] = new AnaActiveView(dbAnalyse.getWhole_TimeLengthByName(AnaTasks));
                }
            }
            if(analyseWhat.PartBySort){
                // Three rows per task type: daily length, time-frame rank, and time-frame detail
                // for the bubble chart.
                V[1] = new AnaActiveView[3][];

                if(analyseWhat.s_PartBySort.TimeLength){
                    V[1][0] = new AnaActiveView[SortCount];
                }
                if(analyseWhat.s_PartBySort.TimeFrame){
                    // The detail row is allocated together with the frame row because the detail
                    // is only fetched when the frame results show some use.
                    V[1][1] = new AnaActiveView[SortCount]; V[1][2] = new AnaActiveView[SortCount];
                }

                for(I = 0; I < SortCount; I++){
                    final int Num = I + 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.setMessage("正在对所选任务进行逐类分析（" + Integer.toString(Num) + "/" + SortCount + "）");
                        }
                    });
                    if(analyseWhat.s_PartBySort.TimeLength){
                        V[1][0][I] = new AnaActiveView(false,new Button(AnalyseResultActivity.this),new LinearLayout(AnalyseResultActivity.this),dbAnalyse.getPartBySort_TimeLength(AnaSorts.get(I)));
                    }
                    if(analyseWhat.s_PartBySort.TimeFrame){
                        V[1][1][I] = new AnaActiveView(false,new Button(AnalyseResultActivity.this),new ListView(AnalyseResultActivity.this),dbAnalyse.getPartBySort_TimeFrame(AnaSorts.get(I)));
                        // When Max is 0 the detail entry stays null; AnalysePartBySort reads it
                        // only in the branch where Max is above 0.
                        if(V[1][1][I].Results.Max > 0)    V[1][2][I] = new AnaActiveView(false,new Button(AnalyseResultActivity.this),new LinearLayout(AnalyseResultActivity.this),dbAnalyse.getPartBySort_TimeFrameDetail(AnaSorts.get(I)));
                    }
                }
            }
            if(analyseWhat.PartByName){
                V[2] = new AnaActiveView[4][];

                // Row 0 holds the per-task length for both the plain and the suggested-time
                // analyses.
                if(analyseWhat.s_PartByName.TimeLength || analyseWhat.s_PartByName.SuggestedTimeLength){
                    V[2][0] = new AnaActiveView[TaskCount];
                }
                if(analyseWhat.s_PartByName.TimeFrame){
                    V[2][1] = new AnaActiveView[TaskCount];
                }
                // Row 2 is allocated even without TimeFrame, so the array exists whatever options
                // were chosen.
                V[2][2] = new AnaActiveView[TaskCount];
                if(analyseWhat.s_PartByName.RecordCountAndEachRecordLength){
                    V[2][3] = new AnaActiveView[TaskCount];
                }

                for(I = 0; I < TaskCount; I++){
                    final int Num = I + 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.setMessage("正在对所选任务进行逐个分析（" + Integer.toString(Num) + "/" + TaskCount + "）");
                        }
                    });
                    // The suggested-time query (flag true) takes precedence; when both options are
                    // on, the plain time-length section reads the same row-0 results.
                    if(analyseWhat.s_PartByName.SuggestedTimeLength){
                        V[2][0][I] = new AnaActiveView(false,new Button(AnalyseResultActivity.this),new LinearLayout(AnalyseResultActivity.this),dbAnalyse.getPartByName_TimeLength(AnaTasks.get(I),true));
                    }
                    else if(analyseWhat.s_PartByName.TimeLength){
                        V[2][0][I] = new AnaActiveView(false,new Button(AnalyseResultActivity.this),new LinearLayout(AnalyseResultActivity.this),dbAnalyse.getPartByName_TimeLength(AnaTasks.get(I),false));
                    }
                    if(analyseWhat.s_PartByName.TimeFrame){
                        V[2][1][I] = new AnaActiveView(false,new Button(AnalyseResultActivity.this),new ListView(AnalyseResultActivity.this),dbAnalyse.getPartByName_TimeFrame(AnaTasks.get(I).TaskId));
                        if(V[2][1][I].Results.Max > 0)  V[2][2][I] = new AnaActiveView(false,new Button(AnalyseResultActivity.this),new LinearLayout(AnalyseResultActivity.this),dbAnalyse.getPartByName_TimeFrameDetail(AnaTasks.get(I).TaskId));
                    }
                    // Uses the results-only constructor with no button or layout, since this
                    // metric is shown as a table and not a toggled chart.
                    if(analyseWhat.s_PartByName.RecordCountAndEachRecordLength) V[2][3][I] = new AnaActiveView(dbAnalyse.getPartByName_RecordCountAndEachRecordLength(AnaTasks.get(I).TaskId));
                }
            }
            // Hands all view building to the UI thread once every query is done.
            runOnUiThread(DataOutput);
        }
    };

    /**
     * Runs on the UI thread. The 2 ms timer posts the report building as a later UI message, after
     * the new dialog text. A second 2 ms timer posts the dismissal after the views are built.
     */
    private Runnable DataOutput = new Runnable() {
        @Override
        public void run() {
            pDialog.setMessage("数据读取完成，正在输出数据");

            Step = 0;
            new java.util.Timer().schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PrintHead();
                            if(analyseWhat.Whole)       AnalyseWhole();
                            if(analyseWhat.PartBySort)  AnalysePartBySort();
                            if(analyseWhat.PartByName)  AnalysePartByName();

                            new java.util.Timer().schedule(new java.util.TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pDialog.dismiss();
                                        }
                                    });
                                }
                            },2);
                        }
                    });
                }
            },2);
        }
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        //精度变化，这里不需要
    }

    /**
     * Unregistering here and registering in onResume keeps shake detection active only while the
     * activity is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);//取消监听
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取加速度传感器
        sensorManager.registerListener(
                this,//注册监听的对象
                sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),//获取传感器类型
                SensorManager.SENSOR_DELAY_NORMAL);//传感器事件的传输频率
    }

    /**
     * Stops the 600 ms reset timer thread, which would otherwise outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShakeTimer.cancel();
    }

    /**
     * Only linear-acceleration events are registered. CheckShake decides from the raw values
     * whether enough shaking has built up, and on true the screen is captured.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        switch (sensorEvent.sensor.getType()){
            case Sensor.TYPE_LINEAR_ACCELERATION:
                if(pScreen.CheckShake(sensorEvent.values)){
                    if(pScreen.CapturePic(vibrator))    pScreen.CaptureChoice();
                    else    msg.Show("图片捕获失败！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills every field the queries need, from the Intent extras. The keys must match those set by
     * the launching screen.
     */
    private void ReadIntent(){
        Intent AnalyseResultIntent = getIntent();
        Bundle bundle = AnalyseResultIntent.getExtras();
        tMode = bundle.getInt("tMode");
        GroupId = bundle.getInt("GroupId");
        WeekMode = bundle.getInt("WeekMode");
        dStart = bundle.getString("dStart"); dEnd = bundle.getString("dEnd");
        // DateList holds the dates shown in the report and passed to db_Analyse; WeekDayList holds
        // the weekday of each of those dates.
        Map<String,Object> DateAndWeekDayList = GL.GetDateList(dStart,dEnd,false,tMode,WeekMode,true);
        DateList = (ArrayList<String>)DateAndWeekDayList.get("DateArr");
        ArrayList<Integer> WeekDayList = (ArrayList<Integer>) DateAndWeekDayList.get("WeekDayOfDateArr");
        SimpleDateList = (ArrayList<String>)GL.GetDateList(dStart,dEnd,true,tMode,WeekMode,false).get("DateArr");
        // DateCount is the number of days in the range and is shown in each time-frame sentence.
        DateCount = DateList.size();

        analyseWhat = new AnalyseWhat(
                bundle.getBooleanArray("anaAngle"),
                bundle.getBooleanArray("ana_Whole"),
                bundle.getBooleanArray("ana_PartBySort"),
                bundle.getBooleanArray("ana_PartByName")
        );
        SelectedOptions = bundle.getStringArrayList("SelectedOptions");
        AnaTasks = new ArrayList<>();
        dbAnalyse = new db_Analyse(this,DateList,WeekDayList,tMode,WeekMode);

        // Case 0 builds tasks from parallel Intent lists that must all have the same length as
        // SelectedOptions. Case 1 loads the tasks and task types of the selected types in GroupId
        // from the database.
        switch (bundle.getInt("NameOrSort")) {
            case 0: //名称
                ArrayList<Integer> SelectedTaskIds = bundle.getIntegerArrayList("SelectedTaskIds");
                ArrayList<String> SelectedSortOfTasks = bundle.getStringArrayList("SelectedSortOfTasks");
                ArrayList<Integer> SelectedSuggestedTimeLengths = bundle.getIntegerArrayList("SelectedSuggestedTimeLengths");
                ArrayList<String> SelectedWeekDaySuggesteds = bundle.getStringArrayList("SelectedWeekDaySuggesteds");
                for(int i = 0; i < SelectedOptions.size(); i++){
                    // Integer division by 60 drops the remainder: 5400 becomes 90 and 59 becomes
                    // 0. A 0 later makes AnalysePartByName skip the suggested-time section for
                    // that task.
                    AnaTasks.add(new AnaTaskInfo(SelectedTaskIds.get(i),SelectedOptions.get(i),SelectedSortOfTasks.get(i),SelectedSuggestedTimeLengths.get(i)/60,SelectedWeekDaySuggesteds.get(i)));
                }
                // In name mode the task types are derived from the chosen tasks, so SortCount
                // counts only types that contain a selected task.
                AnaSorts = dbAnalyse.getAnaSortsFromTasks(AnaTasks);
                break;
            case 1: //分类
                AnaTasks = dbAnalyse.getAnaTasksFromSorts(SelectedOptions,GroupId);
                AnaSorts = dbAnalyse.getAnaSorts(SelectedOptions,GroupId);
                break;
        }
        TaskCount = AnaTasks.size();
        SortCount = AnaSorts.size();
        ScreenByLongClick = bundle.getBoolean("ScreenByLongClick");
    }

    /**
     * Writes the opening paragraph. Each name is wrapped in a colored font tag followed by "、",
     * and substring drops the final one-character separator. For tasks A and B this gives A、B.
     */
    private void PrintHead(){
        OutputText = "您选择了"; Combined = "";
        for(int i = 0; i < AnaTasks.size(); i++){Combined += "<font color=\"" + ColorsList[i % 15] + "\">" + AnaTasks.get(i).Name +"</font>、";}
        Combined = Combined.substring(0,Combined.length() - 1);
        OutputText += Combined;
        OutputText += "任务进行"; Combined = "";

        if(analyseWhat.Whole)   Combined += "【总体分析】、";
        if(analyseWhat.PartBySort)      Combined += "【对每类任务的详细分析】、";
        if(analyseWhat.PartByName)      Combined += "【对每个任务的详细分析】、";
        Combined = Combined.substring(0,Combined.length() - 1);
        OutputText += Combined + "，";
        OutputText += "要分析的日期范围为" + dStart + "至" + dEnd + "。现在开始分析。";

        CreateText(OutputText,5,0);
        // Section numerals start at 一; each Analyse* method takes the next one.
        CurrentBigId = 1;
    }

    /**
     * Writes section one. CurrentId numbers the sub-items 1, 2, 3 and so on, and a sub-item is
     * numbered even when it only reports that nothing was done.
     */
    private void AnalyseWhole(){
        CurrentId = 1;
        CreateText(IdToCharacter(CurrentBigId++) + "、总体分析：",15,3);

        if(analyseWhat.s_Whole.TimeLength){
            // A maximum daily total of 0 means no selected task was recorded on any day in the
            // range.
            if(V[0][0][0].Results.Max == 0)    CreateText("<b>" + CurrentId++ + ".从总时长的角度来看，</b>您在设定的日期范围内没有做过所选任务。",0,0);
            else{
                OutputText = "<b>" + CurrentId++ + ".从总时长的角度来看，</b>您平均每天执行所选任务的总时长为" + TColored(GL.MinutesToExpr(V[0][0][0].Results.iAvg),0) + "，";
                // MinId and MaxId are indexes into DateList, so the day with the least time is
                // named by its date.
                OutputText += "其中最短的一天为" + TColored(DateList.get(V[0][0][0].Results.MinId),2) + "，共" + TColored(GL.MinutesToExpr(V[0][0][0].Results.Min),2) + "；";
                OutputText += "最长的一天为" + TColored(DateList.get(V[0][0][0].Results.MaxId),1) + "，共" + TColored(GL.MinutesToExpr(V[0][0][0].Results.Max),1) + "。";
                CreateText(OutputText,0,0);
                CreateText("每天总时长的频次分布直方图如下（横轴：总时长/分钟，纵轴：天数）：",2,5);
                CreateHistogram(Whole_Histogram,TextLayout);
            }
        }

        if(analyseWhat.s_Whole.TimeFrame){
            if(V[0][0][1].Results.Max == 0) CreateText("<b>" + CurrentId++ + ".从时段分布的角度来看，</b>您在设定的日期范围内没有做过所选任务。",0,0);
            else{
                // For time frames, Max and Min count days, not minutes; a Max of 3 means 3 days
                // used the busiest hour slot.
                OutputText = "<b>" + CurrentId++ + ".从时段分布的角度来看，</b>在设定的" + TColored(DateCount + "天",0)  + "范围内，您每天执行所选任务的频次最高的时段为";
                // CombineHours joins every hour slot that ties for the maximum, so several slots
                // can be named at once.
                OutputText += TColored(dbAnalyse.CombineHours(V[0][0][1].Results.MaxIds,V[0][0][1].Results.Data),1) + "，";
                OutputText += "有" + TColored(V[0][0][1].Results.Max + "天",1) + "在这个时段做了所选任务。最低的时段为";
                OutputText += TColored(dbAnalyse.CombineHours(V[0][0][1].Results.MinIds,V[0][0][1].Results.Data),2) + "，";
                OutputText += "有" + TColored(V[0][0][1].Results.Min + "天",2) + "在这个时段做了所选任务。";
                CreateText(OutputText,8,0);
                CreateText("每个时段完成所选任务的频次排行如下：",2,5);
                final ListView Whole_RankList = new ListView(this);
                CreateFrameRankList(V[0][0][1].Results,Whole_RankList,false);
            }
        }

        if(analyseWhat.s_Whole.TimeLengthBySort){
            // Emptiness is tested on the largest type total, because these results hold one entry
            // per type and not per-day values.
            if(V[0][0][2].Results.Data.get(V[0][0][2].Results.MaxId).Value == 0) CreateText("<b>" + CurrentId++ + ".从每类任务所用时间的角度来看，</b>您在设定的日期范围内没有做过所选任务。",0,0);
            else{
                OutputText = "<b>" + CurrentId++ + ".从每类任务所用时间的角度来看，</b>您花费时间最多的任务类型是";
                OutputText += TColored(V[0][0][2].Results.Data.get(V[0][0][2].Results.MaxId).Key,1) + "，";
                OutputText += "累计" + TColored(GL.MinutesToExpr(V[0][0][2].Results.Data.get(V[0][0][2].Results.MaxId).Value),1) + "；";
                OutputText += "花费时间最少的任务类型是" + TColored(V[0][0][2].Results.Data.get(V[0][0][2].Results.MinId).Key,2) + "，";
                OutputText += "累计" + TColored(GL.MinutesToExpr(V[0][0][2].Results.Data.get(V[0][0][2].Results.MinId).Value),2) + "。";
                CreateText(OutputText,8,0);
                CreateText("各类任务所用时间比例如下图所示：",2,2);
                CreatePie(V[0][0][2].Results);
                CreateText("各类任务所用时间排行如下：",8,5);
                // The second argument becomes the header of the name column in the rank list.
                CreateTimeLengthRankList(V[0][0][2].Results,"类型");
            }
        }

        if(analyseWhat.s_Whole.TimeLengthByName){
            if(V[0][0][3].Results.Data.get(V[0][0][3].Results.MaxId).Value == 0) CreateText("<b>" + CurrentId++ + ".从每个任务所用时间的角度来看，</b>您在设定的日期范围内没有做过所选任务。",0,0);
            else{
                OutputText = "<b>" + CurrentId + ".从每个任务所用时间的角度来看，</b>您花费时间最多的任务是";
                OutputText += TColored(V[0][0][3].Results.Data.get(V[0][0][3].Results.MaxId).Key,1) + "，";
                OutputText += "累计" + TColored(GL.MinutesToExpr(V[0][0][3].Results.Data.get(V[0][0][3].Results.MaxId).Value),1) + "；";
                OutputText += "花费时间最少的任务是" + TColored(V[0][0][3].Results.Data.get(V[0][0][3].Results.MinId).Key,2) + "，";
                OutputText += "累计" + TColored(GL.MinutesToExpr(V[0][0][3].Results.Data.get(V[0][0][3].Results.MinId).Value),2) + "。";
                CreateText(OutputText,8,0);
                CreateText("各个任务所用时间比例如下图所示：",2,2);
                CreatePie(V[0][0][3].Results);
                CreateText("各个任务所用时间排行如下：",8,5);
                CreateTimeLengthRankList(V[0][0][3].Results,"名称");
            }
        }
    }

    /**
     * Writes the per-type section. Each type's color comes from its index, so the summary and its
     * heading use the same color.
     */
    private void AnalysePartBySort(){
        CreateText(IdToCharacter(CurrentBigId++) + "、对每类任务的详细分析：",15,3);
        OutputText = "您选择的任务包含"; Combined = "";
        int i;
        for(i = 0; i < AnaSorts.size(); i++){   Combined += "<font color=\"" + ColorsList[i % 15] + "\">" + AnaSorts.get(i).Sort + "</font>、";}
        Combined = Combined.substring(0,Combined.length() - 1);
        OutputText += Combined + Integer.toString(AnaSorts.size()) + "个类型，";
        OutputText += "下面将对您所选的任务逐类进行分析。";
        CreateText(OutputText,0,0);

        for(i = 0; i < AnaSorts.size(); i++){
            OutputText = "<b>" + Integer.toString(i + 1) + ".对于任务类型为<u><font color=\"" + ColorsList[i % 15] + "\">【" + AnaSorts.get(i).Sort + "】</font></u>的任务，分析如下：</b>";
            CreateText(OutputText,12,0);
            // Sub-items restart at ① for each type; at most two are used here.
            CurrentId = 1;

            if(analyseWhat.s_PartBySort.TimeLength){
                if (V[1][0][i].Results.Max == 0)    CreateText("<b>" + IdToSmall(CurrentId++) + "从时长的角度来看，</b>您在设定的日期范围内没有做过该类任务。",0,0);
                else{
                    OutputText = "<b>" + IdToSmall(CurrentId++) + "从时长的角度来看，</b>您平均每天执行该类任务的时长为";
                    OutputText += TColored(GL.MinutesToExpr(V[1][0][i].Results.iAvg),0) + "，";
                    OutputText += "其中最短的一天为" + TColored(DateList.get(V[1][0][i].Results.MinId),2) + "，共" + TColored(GL.MinutesToExpr(V[1][0][i].Results.Min),2) + "；";
                    OutputText += "最长的一天为" + TColored(DateList.get(V[1][0][i].Results.MaxId),1) + "，共" + TColored(GL.MinutesToExpr(V[1][0][i].Results.Max),1) + "。";
                    CreateText(OutputText,4,0);
                    // The listener is made inside the loop but does not capture i. It finds its
                    // type by comparing the clicked view with each stored Btn by reference, then
                    // toggles Show. The histogram is rebuilt each time it is shown and removed
                    // when it is hidden.
                    CreateButton("查看每天执行该类任务时长的频次分布直方图",tSize,BUTTON_LARGE,2,2,V[1][0][i].Btn,TextLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int sId = 0;
                            while(sId < AnaSorts.size()){
                                if(V[1][0][sId] != null && view == V[1][0][sId].Btn)    break;
                                sId++;
                            }
                            V[1][0][sId].Show = !V[1][0][sId].Show;
                            V[1][0][sId].Btn.setText((V[1][0][sId].Show ? "隐藏" : "查看") + "每天执行该类任务时长的频次分布直方图");
                            if(V[1][0][sId].Show)   CreateHistogram(dbAnalyse.getHistogram(V[1][0][sId].Results),V[1][0][sId].ALayout);
                            else    V[1][0][sId].ALayout.removeAllViews();
                        }
                    });
                    // The empty layout is added right after its button, so a histogram drawn into
                    // it later appears directly below the button.
                    CreateBlankLayout(V[1][0][i].ALayout,TextLayout);
                }
            }

            if(analyseWhat.s_PartBySort.TimeFrame){
                if(V[1][1][i].Results.Max == 0) CreateText("<b>" + IdToSmall(CurrentId++) + "从时段分布的角度来看，</b>您在设定的日期范围内没有做过类该任务。",0,0);
                else{
                    OutputText = "<b>" + IdToSmall(CurrentId++) + "从时段分布的角度来看，</b>在设定的" + TColored(DateCount + "天",0)  + "范围内，您每天执行该类任务的频次最高的时段为";
                    OutputText += TColored(dbAnalyse.CombineHours(V[1][1][i].Results.MaxIds,V[1][1][i].Results.Data),1)+ "，";
                    OutputText += "有" + TColored(V[1][1][i].Results.Max + "天",1) + "在这个时段做了该类任务；最低的时段为";
                    OutputText += TColored(dbAnalyse.CombineHours(V[1][1][i].Results.MinIds,V[1][1][i].Results.Data),2) + "，";
                    OutputText += "有" + TColored(V[1][1][i].Results.Min + "天",2) + "在这个时段做了该类任务。";
                    CreateText(OutputText,4,0);
                    CreateText("每个时段执行该类任务的频次排行如下：",2,5);
                    // The return value counts the ranked non-zero slots. Only more than four needs
                    // the expand button; collapsed, the list is sized for five rows, the header
                    // plus the first four entries.
                    if(CreateFrameRankList(V[1][1][i].Results,V[1][1][i].AList,true) > 4){
                        CreateButton("展示全部",tSize,BUTTON_SMALL,0,2,V[1][1][i].Btn,TextLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int sId = 0;
                                while(sId < AnaSorts.size()){
                                    if(V[1][1][sId] != null && view == V[1][1][sId].Btn)    break;
                                    sId++;
                                }
                                V[1][1][sId].Show = !V[1][1][sId].Show;
                                V[1][1][sId].Btn.setText(V[1][1][sId].Show ? "展示前4项" : "展示全部");
                                if(V[1][1][sId].Show)   lSetting.setHeightBasedOnChildren(V[1][1][sId].AList);
                                else    lSetting.setHeightBasedOnChildren(V[1][1][sId].AList,5);
                            }
                        });
                    }
                    // The detail entry exists here because this branch runs only when Max is above
                    // 0, the same test GetData used before fetching it.
                    CreateButton("查看每天执行该类任务的时段分布气泡图",tSize,BUTTON_LARGE,2,2,V[1][2][i].Btn,TextLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int sId = 0;
                            while(sId < AnaSorts.size()){
                                if(V[1][2][sId] != null && view == V[1][2][sId].Btn)    break;
                                sId++;
                            }
                            V[1][2][sId].Show = !V[1][2][sId].Show;
                            V[1][2][sId].Btn.setText((V[1][2][sId].Show ? "隐藏" : "查看") + "每天执行该类任务的时段分布气泡图");
                            if(V[1][2][sId].Show)   CreateBubble(V[1][2][sId].Results,V[1][2][sId].ALayout);
                            else    V[1][2][sId].ALayout.removeAllViews();
                        }
                    });
                    CreateBlankLayout(V[1][2][i].ALayout,TextLayout);
                }
            }
        }
    }

    /**
     * Writes the per-task section. Up to four sub-items (length, suggested time, time frame,
     * records) can appear, which is the range IdToSmall covers.
     */
    private void AnalysePartByName(){
        CreateText(IdToCharacter(CurrentBigId++) + "、对每个任务的详细分析：",15,3);
        for(int i = 0; i < AnaTasks.size(); i++){
            OutputText = "<b>" + Integer.toString(i + 1) + ".对于任务<u><font color=\"" + ColorsList[i % 15] + "\">【" + AnaTasks.get(i).Name + "】</font></u>，分析如下：</b>";
            CreateText(OutputText,12,0);
            CurrentId = 1;

            if(analyseWhat.s_PartByName.TimeLength){
                if (V[2][0][i].Results.Max == 0)    CreateText("<b>" + IdToSmall(CurrentId++) + "从时长的角度来看，</b>您在设定的日期范围内没有做过该任务。",0,0);
                else{
                    OutputText = "<b>" + IdToSmall(CurrentId++) + "从时长的角度来看，</b>您平均每天执行该任务的时长为" + TColored(GL.MinutesToExpr(V[2][0][i].Results.iAvg),0) + "。";
                    OutputText += "其中最短的一天为" + TColored(DateList.get(V[2][0][i].Results.MinId),2) + "，共" + TColored(GL.MinutesToExpr(V[2][0][i].Results.Min),2) + "；";
                    OutputText += "最长的一天为" + TColored(DateList.get(V[2][0][i].Results.MaxId),1) + "，共" + TColored(GL.MinutesToExpr(V[2][0][i].Results.Max),1) + "。";
                    CreateText(OutputText,4,0);
                    CreateButton("查看每天执行该任务时长的频次分布直方图",tSize,BUTTON_LARGE,2,2,V[2][0][i].Btn,TextLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int sId = 0;
                            while(sId < AnaTasks.size()){
                                if(V[2][0][sId] != null && view == V[2][0][sId].Btn)    break;
                                sId++;
                            }
                            V[2][0][sId].Show = !V[2][0][sId].Show;
                            V[2][0][sId].Btn.setText((V[2][0][sId].Show ? "隐藏" : "查看") + "每天执行该任务时长的频次分布直方图");
                            if(V[2][0][sId].Show)   CreateHistogram(dbAnalyse.getHistogram(V[2][0][sId].Results),V[2][0][sId].ALayout);
                            else    V[2][0][sId].ALayout.removeAllViews();
                        }
                    });
                    CreateBlankLayout(V[2][0][i].ALayout,TextLayout);
                }
            }

            if(analyseWhat.s_PartByName.SuggestedTimeLength){
                // Skipped for tasks whose suggested length was cut to 0 minutes in ReadIntent.
                if(AnaTasks.get(i).SuggestedTimeLength > 0){
                    if(V[2][0][i].Results.Max == 0) CreateText("<b>" + IdToSmall(CurrentId++) + "从建议用时的角度来看，</b>您在设定的日期范围内没有做过该任务。",4,0);
                    else{
                        // These keys are filled only by the suggested-time query, so this branch
                        // needs row 0 to have been built with the flag set to true.
                        int CountPassed = (Integer)V[2][0][i].Results.Extra.get("CountPassed");
                        int StartDateId = (Integer)V[2][0][i].Results.Extra.get("StartDateId"),EndDateId = (Integer)V[2][0][i].Results.Extra.get("EndDateId"),
                                HasRecordDateCount = (Integer)V[2][0][i].Results.Extra.get("DateCountWithSuggested");
                        OutputText = "<b>" + IdToSmall(CurrentId++) + "从建议用时的角度来看，</b>在您设定的日期范围内，有记录的日期范围为" +
                                TColored(DateList.get(StartDateId) + "至" + DateList.get(EndDateId) + "（含建议用时的天数为" + HasRecordDateCount + "天）。",4);
                        if(HasRecordDateCount > 0){     //避免可能出现的除以0的错误
                            OutputText += "其中达到建议用时" + TColored(GL.MinutesToExpr(AnaTasks.get(i).SuggestedTimeLength),3) + "的天数为" + TColored(CountPassed + "天",4) + "，";
                            // For example, 9 days meeting the suggestion out of 12 days gives 9 /
                            // 12 × 100 = 75, shown as "75.0%".
                            OutputText += "比例为" +  TColored(dFormat.format((double)CountPassed / HasRecordDateCount * 100.0) + "%",4) + "。";
                        }
                        CreateText(OutputText,4,0);
                    }
                }
            }

            if(analyseWhat.s_PartByName.TimeFrame){
                if(V[2][1][i].Results.Max == 0) CreateText("<b>" + IdToSmall(CurrentId++) + "从时段分布的角度来看，</b>您在设定的日期范围内没有做过该任务。",0,0);
                else{
                    OutputText = "<b>" + IdToSmall(CurrentId++) + "从时段分布的角度来看，</b>在设定的" + TColored(DateCount + "天",0)  + "范围内，您每天执行该任务的频次最高的时段为";
                    OutputText += TColored(dbAnalyse.CombineHours(V[2][1][i].Results.MaxIds,V[2][1][i].Results.Data),1)+ "，";
                    OutputText += "有" + TColored(V[2][1][i].Results.Max + "天",1) + "在这个时段做了该任务；最低的时段为";
                    OutputText += TColored(dbAnalyse.CombineHours(V[2][1][i].Results.MinIds,V[2][1][i].Results.Data),2) + "，";
                    OutputText += "有" + TColored(V[2][1][i].Results.Min + "天",2) + "在这个时段做了该任务。";
                    CreateText(OutputText,4,0);
                    CreateText("每个时段执行该任务的频次排行如下：",2,5);
                    if(CreateFrameRankList(V[2][1][i].Results,V[2][1][i].AList,true) > 4){
                        CreateButton("展示全部",tSize,BUTTON_SMALL,0,2,V[2][1][i].Btn,TextLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int sId = 0;
                                while(sId < AnaTasks.size()){
                                    if(V[2][1][sId] != null && view == V[2][1][sId].Btn)    break;
                                    sId++;
                                }
                                V[2][1][sId].Show = !V[2][1][sId].Show;
                                V[2][1][sId].Btn.setText(V[2][1][sId].Show ? "展示前4项" : "展示全部");
                                if(V[2][1][sId].Show)   lSetting.setHeightBasedOnChildren(V[2][1][sId].AList);
                                else    lSetting.setHeightBasedOnChildren(V[2][1][sId].AList,5);
                            }
                        });
                    }
                    CreateButton("查看每天执行该任务的时段分布气泡图",tSize,BUTTON_LARGE,2,2,V[2][2][i].Btn,TextLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int sId = 0;
                            while(sId < AnaTasks.size()){
                                if(V[2][2][sId] != null && view == V[2][2][sId].Btn)    break;
                                sId++;
                            }
                            V[2][2][sId].Show = !V[2][2][sId].Show;
                            V[2][2][sId].Btn.setText((V[2][2][sId].Show ? "隐藏" : "查看") + "每天执行该任务的时段分布气泡图");
                            if(V[2][2][sId].Show)   CreateBubble(V[2][2][sId].Results,V[2][2][sId].ALayout);
                            else    V[2][2][sId].ALayout.removeAllViews();
                        }
                    });
                    CreateBlankLayout(V[2][2][i].ALayout,TextLayout);
                }
            }

            if(analyseWhat.s_PartByName.RecordCountAndEachRecordLength){
                // The first results entry carries the total count; 0 means the task has no records
                // in the range.
                if((Integer)V[2][3][i].ResultsArr[0].Extra.get("TotalTimeCount") == 0)  CreateText("<b>" + IdToSmall(CurrentId++) + "从记录的条数和每条记录时长角度来看，</b>您在设定的日期范围内没有做过该任务。",0,0);
                else{
                    CreateText("<b>" + IdToSmall(CurrentId++) + "从记录的条数和每条记录时长角度来看，</b>",0,5);
                    // Each label names one row of ResultsArr in order, so the array needs at least
                    // four entries.
                    CreateTable(V[2][3][i].ResultsArr,new String[]{"每天执行该任务的记录条数","每条记录的时长/分钟","每条记录中的起止时间条数","每条起止时间的时长/分钟"});
                }
            }
        }
    }

    /**
     * Parses the text as HTML so the font, bold and underline tags take effect. Views are appended
     * in call order, so the report reads in the order the methods run. Margins are in pixels.
     */
    private void CreateText(String HTML_Expr,int MarginTop,int MarginBottom){
        TextView tView = new TextView(this);
        tView.setText(Html.fromHtml(HTML_Expr));
        tView.setTextSize(tSize);
        tView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,MarginTop,0,MarginBottom);
        tView.setLayoutParams(lp);
        TextLayout.addView(tView);
    }

    /**
     * Like CreateText but uses the chart text size and appends to the given layout, so legends
     * match the chart font.
     */
    private void CreateChartText(String HTML_Expr,int MarginTop,int MarginBottom,LinearLayout layout){
        TextView tView = new TextView(this);
        tView.setText(Html.fromHtml(HTML_Expr));
        tView.setTextSize(uiChart.ChartTextSize);
        tView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,MarginTop,0,MarginBottom);
        tView.setLayoutParams(lp);
        layout.addView(tView);
    }

    /**
     * Static, so it takes the text size and parent layout as arguments. Height is tSize × Ratio
     * cut to an int; 14 × 4.5 gives 63.
     */
    private static void CreateButton(String Expr,int tSize,double Ratio,int MarginTop,int MarginBottom,Button btn,LinearLayout TextLayout,View.OnClickListener clickListener){
        btn.setText(Expr);
        btn.setTextSize(tSize);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(tSize * Ratio));
        lp.setMargins(0,MarginTop,0,MarginBottom);
        btn.setLayoutParams(lp);
        // The small style gets negative vertical padding so the text fits the shorter button.
        if(Ratio == BUTTON_SMALL)   btn.setPadding(0,-2,0,-2);
        btn.setOnClickListener(clickListener);
        TextLayout.addView(btn);
    }

    /**
     * Adds an empty full-width container that starts with no height; a chart is drawn into it only
     * when its button is pressed.
     */
    private static void CreateBlankLayout(LinearLayout blank,LinearLayout TextLayout){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        blank.setLayoutParams(lp);
        TextLayout.addView(blank);
    }

    /**
     * Builds a six-column chart, one column per histogram part. Column i takes its height from the
     * count of part i and its label from that part's bounds. The y-axis is labelled from 0 to
     * MaxCount, so a MaxCount of 3 gives labels 0, 1, 2 and 3.
     */
    private void CreateHistogram(AnaHistogram Histogram,LinearLayout layout){
        List<AxisValue> mAxisXValues = new ArrayList<>();
        List<Column> columns = new ArrayList<>();
        int i;
        for(i = 0; i <= 5; i++){
            List<SubcolumnValue> values = new ArrayList<>();
            values.add(new SubcolumnValue(Histogram.part.get(i).Count).setTarget(i).setColor(Color.parseColor(ColorsList[i % 15])));
            columns.add(new Column(values).setHasLabels(true));
            mAxisXValues.add(new AxisValue(i).setLabel("[" + Histogram.part.get(i).Start + "," + Histogram.part.get(i).End +  (i == 5 ? "]" : ")")));    //这里正好将数组分割成了六部分，最后一部分为闭区间
        }
        List<AxisValue> mAxisYValues = new ArrayList<>();
        for(i = 0; i <= Histogram.MaxCount; i++){mAxisYValues.add(new AxisValue(i).setLabel(Integer.toString(i))); }

        uiChart.CreateColumnChart(columns,mAxisXValues,mAxisYValues,PaddingOfDecimal,true,layout);
    }

    /**
     * Builds one slice per entry, sized by its Value, and a legend of colored squares. Each legend
     * item ends with a full-width space, and the last one is removed. The pie and its legend are
     * always added to TextLayout.
     */
    private void CreatePie(AnaResultsInfo Results){
        List<SliceValue> values = new ArrayList<>();
        String LegendHtml = "";
        for(int i = 0; i < Results.Data.size(); i++){
            values.add(new SliceValue(Results.Data.get(i).Value,Color.parseColor(ColorsList[i % 15])));
            LegendHtml += "<font color=\"" + ColorsList[i % 15] + "\">■" + Results.Data.get(i).Key + "</font>　";
        }
        uiChart.CreatePieChart(values,true,null,TextLayout);
        CreateChartText(LegendHtml.substring(0,LegendHtml.length() - 1),0,0,TextLayout);

    }

    /**
     * Each non-null row i of DData gives one bubble per time record. The x value comes from
     * GetMidHour of the record's start and end, and the length is used as both y and bubble size.
     * Rows are colored by index, and null rows are skipped.
     */
    private void CreateBubble(AnaResultsInfo Results,LinearLayout layout){
        List<BubbleValue> values = new ArrayList<>();
        for(int i = 0; i < Results.DData.length; i++) {
            if(Results.DData[i] != null ) {
                for(TimeInfo tInfo : Results.DData[i]) {
                    values.add(new BubbleValue(GL.GetMidHour(tInfo.tStart,tInfo.tEnd),tInfo.tLength,tInfo.tLength,Color.parseColor(ColorsList[i % 15])));
                }
            }
        }
        uiChart.CreateBubbleChart(values,false,PaddingOfDecimal,null,layout);
    }

    /**
     * Builds the time-slot rank list with a header row. It stops at the first slot whose value is
     * 0 and returns the number of rows before it: values 5, 3, 0, 0 give 2. If no value is 0 it
     * returns the full size. The list is then sized to five rows when limited, or to all its
     * children.
     */
    private int CreateFrameRankList(AnaResultsInfo AnaResult, ListView RankList,boolean RowCountLimited){
        int RowCount = AnaResult.Data.size();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RankList.setLayoutParams(lp);
        RankList.setSelector(R.color.grey);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        HashMap<String,Object> headmap = new HashMap<>();
        headmap.put("Id","排名"); headmap.put("Key","时段"); headmap.put("Value","频次");
        listItem.add(headmap);
        for (int i = 0; i < AnaResult.Data.size(); i++) {
            if(AnaResult.Data.get(i).Value == 0) {RowCount = i; break;}     //遇到末尾的0就直接中止列表
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Id", Integer.toString(i + 1)); map.put("Key", AnaResult.Data.get(i).Key); map.put("Value", Integer.toString(AnaResult.Data.get(i).Value));
            listItem.add(map);
        }
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, R.layout.item_ranklist, new String[]{"Id", "Key", "Value"},
                new int[]{R.id.RankItem_Id, R.id.RankItem_Key, R.id.RankItem_Value});
        RankList.setAdapter(listItemAdapter);
        if(RowCountLimited)     new ListViewSetting(this).setHeightBasedOnChildren(RankList,5);
        else    new ListViewSetting(this).setHeightBasedOnChildren(RankList);
        TextLayout.addView(RankList);
        return RowCount;
    }

    /**
     * Lists every entry, zeros included, with its rank, name, total and ratio. Ratio uses one
     * decimal plus "%", so 12.5 shows as "12.5%". The height is set by
     * setHeightBasedOnVariousChildren and not by a row count.
     */
    private void CreateTimeLengthRankList(AnaResultsInfo AnaResult, String Type){
        ListView RankList = new ListView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RankList.setLayoutParams(lp);
        RankList.setSelector(R.color.grey);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        HashMap<String,Object> headmap = new HashMap<>();
        headmap.put("Id","排名"); headmap.put("Key",Type); headmap.put("Value","时长"); headmap.put("Ratio","比例");
        listItem.add(headmap);
        for (int i = 0; i < AnaResult.Data.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Id", Integer.toString(i + 1)); map.put("Key", AnaResult.Data.get(i).Key); map.put("Value", Integer.toString(AnaResult.Data.get(i).Value));
            map.put("Ratio", dFormat.format(AnaResult.Data.get(i).Ratio) + "%");
            listItem.add(map);
        }
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, R.layout.item_broadenranklist, new String[]{"Id", "Key", "Value","Ratio"},
                new int[]{R.id.BroadenRankItem_Id, R.id.BroadenRankItem_Key, R.id.BroadenRankItem_Value, R.id.BroadenRankItem_Radio});
        RankList.setAdapter(listItemAdapter);
        lSetting.setHeightBasedOnVariousChildren(RankList);
        TextLayout.addView(RankList);
    }

    /**
     * Builds a table whose header has an empty first cell over the row labels. Each results entry
     * becomes one row of label, average, minimum and maximum. Rows 0 and 2 show the average with
     * two decimals and the others with one. The label cell has no left padding so it lines up with
     * the text above.
     */
    private void CreateTable(AnaResultsInfo[] AnaResultsArr,String[] OptionsList){
        TableLayout tLayout = new TableLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tLayout.setLayoutParams(lp);
        TableRow HeadRow = new TableRow(this);
        String[] HeadTitles = {"","平均值","最小值","最大值"};
        for(String title : HeadTitles){
            TextView HeadText = new TextView(this);
            HeadText.setTextSize(tSize);
            HeadText.setTextColor(Color.BLACK);
            HeadText.setText(title);
            HeadText.setPadding(6,0,6,0);
            HeadRow.addView(HeadText);
        }
        tLayout.addView(HeadRow);
        for(int i = 0; i < AnaResultsArr.length; i++){
            TableRow OptionRow = new TableRow(this);
            String[] OptionsContent;
            if(i == 0 || i == 2)    OptionsContent = new String[]{OptionsList[i],dFormat_Two.format(AnaResultsArr[i].dAvg),Integer.toString(AnaResultsArr[i].Min),Integer.toString(AnaResultsArr[i].Max)};
            else    OptionsContent = new String[]{OptionsList[i],dFormat.format(AnaResultsArr[i].dAvg),Integer.toString(AnaResultsArr[i].Min),Integer.toString(AnaResultsArr[i].Max)};
            for(int j = 0; j < OptionsContent.length; j++){
                TextView OptionText = new TextView(this);
                OptionText.setTextSize(tSize);
                OptionText.setTextColor(Color.BLACK);
                OptionText.setText(OptionsContent[j]);
                OptionText.setPadding(j == 0 ? 0 : 6,0,6,0);
                OptionRow.addView(OptionText);
            }
            tLayout.addView(OptionRow);
        }
        tLayout.setVisibility(View.VISIBLE);
        TextLayout.addView(tLayout);
    }

    /**
     * Returns 一, 二 or 三 for 1 to 3, which covers the three possible sections; any other number
     * gives "".
     */
    private String IdToCharacter(int id){
        String Character = "";
        switch (id){
            case 1:
                Character = "一";
                break;
            case 2:
                Character = "二";
                break;
            case 3:
                Character = "三";
                break;
        }
        return Character;
    }

    /**
     * Returns a circled digit for 1 to 4; any other number gives "".
     */
    private String IdToSmall(int id){
        String SmallId = "";
        switch (id){
            case 1:
                SmallId = "①";
                break;
            case 2:
                SmallId = "②";
                break;
            case 3:
                SmallId = "③";
                break;
            case 4:
                SmallId = "④";
                break;
        }
        return SmallId;
    }

    /**
     * Wraps the text in a font tag using FontColor[Type]; Type must be between 0 and 4.
     */
    private String TColored(String t,int Type){
        return "<font color=\"" + FontColor[Type] + "\">" + t + "</font>";
    }

    /**
     * Same as the String version; the int is turned into text by string concatenation.
     */
    private String TColored(int t,int Type){
        return "<font color=\"" + FontColor[Type] + "\">" + t + "</font>";
    }
}
