/*
 * Lets the user choose a date range, a chart type and a set of tasks or task sorts, then starts
 * ChartActivity with those choices packed as intent extras. onCreate reads the task data that the
 * calling screen passed in and fills the selectable list through UpdateTaskList. The list's click
 * listener and the "select all" checkbox listener share ItemChecked, TItemCheckedNum and the
 * AutoChecked flag to keep the row checks and the checkbox in step. A menu item switches the
 * screen into a bed-time mode, and the chart button then builds a different set of extras.
 */
package com.example.wzvse.wherethetime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Util.ListViewSetting;
import com.example.wzvse.wherethetime.Util.Msg;
import com.example.wzvse.wherethetime.Util.Time.DateTimeCheck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TaskstatActivity extends AppCompatActivity {
    /**
     * TItemCheckedNum counts the true entries in ItemChecked, and OptionsCount is the current
     * number of list rows; both are reset by UpdateTaskList. NameOrSort is 0 when the rows are
     * task names and 1 when they are task sorts.
     */
    private int tMode, WeekMode, GroupId, ChartSel, TItemCheckedNum, TaskId, OptionsCount, SuggestedTimeLength, NameOrSort;
    private EditText EDateStart, EDateEnd;
    private TextView TQueryDateTo;
    private RadioGroup RChartSelGroup;
    /**
     * Indexed by list row position, so entry i lines up with TaskNames[i] and TaskIds[i], or with
     * TaskSorts.get(i), depending on NameOrSort.
     */
    private boolean[] ItemChecked;
    private String[] TaskNames;
    private ArrayList<String> TaskSorts;
    private int[] TaskIds;
    private String TaskName;
    private ListView SelTasksList;
    private Spinner SNameOrSort;
    private CheckBox CSelTasksAll, CGetUpTime, CGoBedTime;
    private Button BGoChart;
    /**
     * AutoChecked is set just before the code itself checks or unchecks CSelTasksAll, so that the
     * checkbox listener can tell that change apart from a user tap. StatBedTimes is switched only
     * by the options menu.
     */
    private boolean AutoChecked = false, ScreenByLongClick, ShowSuggestedTimeLength, StatBedTimes = false, GetUpTime = true, GoBedTime = true;
    /**
     * Produces dates such as 2-digit month and day padded with zeros; the chart screen receives
     * the date fields as these strings.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private ListViewSetting lSetting = new ListViewSetting(TaskstatActivity.this);
    private Msg msg = new Msg(TaskstatActivity.this);
    private DateTimeCheck DTCheck = new DateTimeCheck(TaskstatActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskstat);

        EDateStart			= (EditText) findViewById(R.id.Taskstat_EDateStart);
        EDateEnd			= (EditText) findViewById(R.id.Taskstat_EDateEnd);
        RChartSelGroup		= (RadioGroup) findViewById(R.id.Taskstat_RChartSelGroup);
        TQueryDateTo		= (TextView)findViewById(R.id.Taskstat_TQueryDateTo);
        CSelTasksAll		= (CheckBox) findViewById(R.id.Taskstat_CSelTasksAll);
        SelTasksList		= (ListView) findViewById(R.id.Taskstat_SelTasksList);
        CGetUpTime          = (CheckBox) findViewById(R.id.Taskstat_CGetUpTime);
        CGoBedTime          = (CheckBox) findViewById(R.id.Taskstat_CGoBedTime);
        BGoChart			= (Button) findViewById(R.id.Taskstat_BGoChart);
        SNameOrSort			= (Spinner) findViewById(R.id.Taskstat_SNameOrSort);
        // 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int, so the default range is
        // the last seven days ending today.
        EDateStart.setText(df.format(new Date((new Date()).getTime() - 7*24*60*60*1000)));
        EDateEnd.setText(df.format(new Date()));

        Intent TaskstatIntent = getIntent();
        Bundle bundle = TaskstatIntent.getExtras();
        // Every extra is read with no check for a missing bundle, so the caller must supply these
        // extras. TaskId falls back to -1 and TaskName to "", and the chart button relies on both
        // defaults.
        tMode									= bundle.getInt("tMode");
        WeekMode								= bundle.getInt("WeekMode");
        GroupId									= bundle.getInt("GroupId");
        ShowSuggestedTimeLength					= bundle.getBoolean("ShowSuggestedTimeLength");
        SuggestedTimeLength						= bundle.getInt("SuggestedTimeLength");
        TaskName								= bundle.getString("TaskName", "");
        TaskId									= bundle.getInt("TaskId", -1);
        TaskNames								= bundle.getStringArray("TaskNames");
        TaskSorts								= bundle.getStringArrayList("TaskSorts");
        TaskIds									= bundle.getIntArray("TaskIds");
        ScreenByLongClick						= bundle.getBoolean("ScreenByLongClick");

        // -1 means no single task was passed in, so the single-task radio labels are replaced with
        // a notice instead of describing the chart.
        if(TaskId==-1){
            ((TextView)findViewById(R.id.Taskstat_TChartOneTask)).setText("单个任务图表：");
            ((RadioButton)findViewById(R.id.Taskstat_RChartOneTaskByDay)).setText("未选择任务，无法对单个任务进行统计");
            ((RadioButton)findViewById(R.id.Taskstat_RChartOneTaskByHour)).setText("未选择任务，无法对单个任务进行统计");
        }
        else{
            ((TextView)findViewById(R.id.Taskstat_TChartOneTask)).setText(Html.fromHtml("查看<font color=\"#CD0000\">" + TaskName + "</font>的图表："));
            ((RadioButton)findViewById(R.id.Taskstat_RChartOneTaskByDay )).setText("看看我每天有多长时间花在这个任务上");
            ((RadioButton)findViewById(R.id.Taskstat_RChartOneTaskByHour)).setText("看看我每天的哪些时段在做这个任务");
        }
        // Starts on the one-task-by-day chart until the radio group reports another choice.
        ChartSel = R.id.Taskstat_RChartOneTaskByDay;
        lSetting.putData(SNameOrSort, new String[] {"按任务名称", "按任务类型"});
        // Runs before the CSelTasksAll listener is attached, so its setChecked(true) here triggers
        // no bulk update.
        UpdateTaskList();

        EDateStart.setOnClickListener(DTCheck.DateClickListener);
        EDateEnd.setOnClickListener(DTCheck.DateClickListener);

        SNameOrSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // NameOrSort starts at 0, so the spinner's first selection of position 0 does not
                // rebuild the list a second time; only a real switch between names and sorts does.
                if(position!=NameOrSort){
                    NameOrSort=position;
                    UpdateTaskList();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        RChartSelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId){
                ChartSel=checkedId;
                // The one-day multi-task chart uses only the end date, so the start date field and
                // the "to" label are hidden for it.
                EDateStart.setVisibility(checkedId==R.id.Taskstat_RChartMultiTasksByOneDay?View.GONE:View.VISIBLE);
                TQueryDateTo.setVisibility(checkedId==R.id.Taskstat_RChartMultiTasksByOneDay?View.GONE:View.VISIBLE);
            }
        });

        SelTasksList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Keeps the array, the ListView check state and the running count in step for the
                // tapped row.
                ItemChecked[position]=!ItemChecked[position];
                SelTasksList.setItemChecked(position, ItemChecked[position]);
                if(ItemChecked[position]) TItemCheckedNum++; else TItemCheckedNum--;
                // Only flag a programmatic change when the checkbox state will actually change
                AutoChecked=CSelTasksAll.isChecked()!=(TItemCheckedNum==OptionsCount);
                CSelTasksAll.setChecked(TItemCheckedNum==OptionsCount);
            }
        });
        CSelTasksAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change made by the row listener only resets the flag; the row checks are
                // already correct.
                if(AutoChecked){
                    AutoChecked=false;
                }
                else{
                    // A user tap on "select all" forces every row to the same state and sets the
                    // count to match.
                    for(int i=0;i<OptionsCount;i++){
                        ItemChecked[i]=isChecked;
                        SelTasksList.setItemChecked(i, ItemChecked[i]);
                    }
                    TItemCheckedNum=isChecked?OptionsCount:0;
                }
            }
        });
        CGetUpTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GetUpTime=isChecked;
            }
        });
        CGoBedTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoBedTime=isChecked;
            }
        });
        BGoChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean GetErr=false;
                // In normal mode the input is checked first; GetErr stops the chart from opening.
                if(!StatBedTimes) {
                    // Multi-task charts need at least one checked row.
                    if ((ChartSel == R.id.Taskstat_RChartMultiTasksTimeLengthByDay
                            || ChartSel == R.id.Taskstat_RChartMultiTasksByPercent
                            || ChartSel == R.id.Taskstat_RChartMultiTasksByOneDay
                            || ChartSel == R.id.Taskstat_RChartTotalTimeLengthByDay
                            || ChartSel == R.id.Taskstat_RChartMultiTasksHourFrequency
                    ) && TItemCheckedNum == 0) {
                        GetErr = true;
                        msg.Show("一个任务都不选，怎么生成图表呢？");
                    }
                    // Single-task charts need a task name; the "" default means none was passed
                    // in. ChartSel cannot belong to both groups, so at most one of the two errors
                    // is shown.
                    if (TaskName.length() == 0 && (ChartSel == R.id.Taskstat_RChartOneTaskByDay
                            || ChartSel == R.id.Taskstat_RChartOneTaskByHour)) {
                        GetErr = true;
                        msg.Show("无法对单个任务进行统计。");
                    }
                    if (!GetErr) {
                        Intent ChartIntent = new Intent();
                        ChartIntent.setClass(TaskstatActivity.this, ChartActivity.class);
                        ChartIntent.putExtra("tMode", tMode);
                        ChartIntent.putExtra("WeekMode", WeekMode);
                        ChartIntent.putExtra("dStart", EDateStart.getText().toString());
                        ChartIntent.putExtra("dEnd", EDateEnd.getText().toString());
                        // Multi-task charts get the row choices; single-task charts get the task
                        // identity instead.
                        if (ChartSel != R.id.Taskstat_RChartOneTaskByDay && ChartSel != R.id.Taskstat_RChartOneTaskByHour) {
                            ChartIntent.putExtra("NameOrSort", NameOrSort);
                            ArrayList<String> SelectedOptions = new ArrayList<String>();
                            switch (NameOrSort) {
                                case 0:
                                    ArrayList<Integer> SelectedTaskIds = new ArrayList<Integer>();
                                    // In name mode, checked rows are collected as two parallel
                                    // lists, ids and names, in row order.
                                    for (int i = 0; i < OptionsCount; i++) {
                                        if (ItemChecked[i]) {
                                            SelectedTaskIds.add(TaskIds[i]);
                                            SelectedOptions.add(TaskNames[i]);
                                        }
                                    }
                                    ChartIntent.putExtra("SelectedTaskIds", SelectedTaskIds);
                                    break;
                                case 1:
                                    // In sort mode only the sort labels are sent, together with
                                    // GroupId.
                                    for (int i = 0; i < OptionsCount; i++) if (ItemChecked[i])
                                        SelectedOptions.add(TaskSorts.get(i));
                                    ChartIntent.putExtra("GroupId", GroupId);
                                    break;
                            }
                            ChartIntent.putExtra("SelectedOptions", SelectedOptions);
                        } else {
                            ChartIntent.putExtra("TaskName", TaskName);
                            ChartIntent.putExtra("TaskId", TaskId);
                            // The suggested time length is sent only with the per-day single-task
                            // chart.
                            if (ChartSel == R.id.Taskstat_RChartOneTaskByDay) {
                                ChartIntent.putExtra("ShowSuggestedTimeLength", ShowSuggestedTimeLength);
                                ChartIntent.putExtra("SuggestedTimeLength", SuggestedTimeLength);
                            }
                        }
                        // Maps the checked radio button to the ChartMode string that ChartActivity
                        // receives. An id not listed here sends no ChartMode.
                        switch (ChartSel) {
                            case R.id.Taskstat_RChartOneTaskByDay:
                                ChartIntent.putExtra("ChartMode", "OneTaskByDay");
                                break;
                            case R.id.Taskstat_RChartOneTaskByHour:
                                ChartIntent.putExtra("ChartMode", "OneTaskByHour");
                                break;
                            case R.id.Taskstat_RChartMultiTasksTimeLengthByDay:
                                ChartIntent.putExtra("ChartMode", "MultiTasksTimeLengthByDay");
                                break;
                            case R.id.Taskstat_RChartMultiTasksByPercent:
                                ChartIntent.putExtra("ChartMode", "MultiTasksByPercent");
                                break;
                            case R.id.Taskstat_RChartMultiTasksByOneDay:
                                ChartIntent.putExtra("ChartMode", "MultiTasksByOneDay");
                                break;
                            case R.id.Taskstat_RChartTotalTimeLengthByDay:
                                ChartIntent.putExtra("ChartMode", "TotalTimeLengthByDay");
                                break;
                            case R.id.Taskstat_RChartMultiTasksHourFrequency:
                                ChartIntent.putExtra("ChartMode", "MultiTasksHourFrequency");
                                break;
                        }
                        ChartIntent.putExtra("ScreenByLongClick", ScreenByLongClick);
                        startActivity(ChartIntent);
                    }
                }
                else{
                    // Bed-time mode ignores the task list and needs at least one of the get-up and
                    // go-to-bed checkboxes.
                    if(GetUpTime||GoBedTime){
                        Intent ChartIntent = new Intent();
                        ChartIntent.setClass(TaskstatActivity.this, ChartActivity.class);
                        ChartIntent.putExtra("tMode", tMode);
                        ChartIntent.putExtra("WeekMode", WeekMode);
                        ChartIntent.putExtra("dStart", EDateStart.getText().toString());
                        ChartIntent.putExtra("dEnd", EDateEnd.getText().toString());
                        ChartIntent.putExtra("ChartMode", "BedTime");
                        ChartIntent.putExtra("GetUpTime",GetUpTime);
                        ChartIntent.putExtra("GoBedTime",GoBedTime);
                        startActivity(ChartIntent);
                    }
                    else{
                        msg.Show("您没有选择要统计的内容，无法生成图表哦！");
                    }
                }
            }
        });
    }
    private void UpdateTaskList(){
        // Reset first, so any NameOrSort value other than 0 or 1 leaves an empty list with a count
        // of 0.
        OptionsCount=0;
        switch(NameOrSort) {
            case 0:
                OptionsCount = TaskNames.length;
                lSetting.putSelections(SelTasksList, TaskNames);
                break;
            case 1:
                OptionsCount = TaskSorts.size();
                lSetting.putSelections(SelTasksList, TaskSorts);
                break;
        }
        // The new array and count are in place before setChecked(true) runs. When the spinner
        // calls this with "select all" unchecked, that call reaches the listener, which loops over
        // OptionsCount using the new array.
        ItemChecked = new boolean[OptionsCount];
        TItemCheckedNum=OptionsCount;
        CSelTasksAll.setChecked(true);
        // Every row starts checked after a rebuild, which matches the count and the checkbox set
        // above.
        for(int i=0;i<OptionsCount;i++) { SelTasksList.setItemChecked(i, true); ItemChecked[i]=true; }
        // Sets the list height from its rows, presumably so the list can sit in a scrolling
        // layout.
        lSetting.setHeightBasedOnChildren(SelTasksList);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_taskstat, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any menu item other than the bed-times item turns bed-time mode off, so the menu acts as
        // a switch between the two modes.
        StatBedTimes=id==R.id.Menu_StatBedTimes;
        ((RelativeLayout)findViewById(R.id.Taskstat_BedTimesLayout)).setVisibility(StatBedTimes?View.VISIBLE:View.INVISIBLE);
        // In bed-time mode the start date and label are always shown, whatever chart is selected.
        if(StatBedTimes){
            TQueryDateTo.setVisibility(View.VISIBLE);
            EDateStart.setVisibility(View.VISIBLE);
        }
        else{
            // Outside bed-time mode the date fields follow the selected chart again, as in the
            // radio group listener.
            TQueryDateTo.setVisibility(ChartSel==R.id.Taskstat_RChartMultiTasksByOneDay?View.INVISIBLE:View.VISIBLE);
            EDateStart.setVisibility(ChartSel==R.id.Taskstat_RChartMultiTasksByOneDay?View.INVISIBLE:View.VISIBLE);
        }
        return true;
    }
}
