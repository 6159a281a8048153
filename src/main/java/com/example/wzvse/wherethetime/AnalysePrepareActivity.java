/*
 * Lets the user pick what to analyse and over which tasks, then launches AnalyseResultActivity
 * with those choices. Task data arrives in the launching intent's extras, and the analysis flags
 * start from the "AnalyseWhat" preferences. Three switches show or hide their option lists, and
 * clicks on those lists flip the matching flag arrays. A spinner swaps the selectable rows between
 * task names and task sorts. On "开始分析" the checked rows are turned into extras, the result screen
 * is started, and only then are the flags saved back.
 */
package com.example.wzvse.wherethetime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Util.ListViewSetting;
import com.example.wzvse.wherethetime.Util.Msg;
import com.example.wzvse.wherethetime.Util.Time.DateTimeCheck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AnalysePrepareActivity extends AppCompatActivity {

    private int tMode;
    private int GroupId;
    private int WeekMode;
    private boolean ScreenByLongClick;

    /**
     * TaskNames, SortOfTasks, TaskIds, SuggestedTimeLengths and WeekDaySuggesteds are read as
     * parallel arrays. In name mode the Go handler indexes all of them with each i below
     * TaskNames.length, so the others must be at least that long.
     */
    private String[] TaskNames;
    private String[] SortOfTasks;

    private ArrayList<String> TaskSorts;
    private int[] TaskIds;
    private int[] SuggestedTimeLengths;
    private String[] WeekDaySuggesteds;

    /**
     * Index 0 is the whole view, 1 is by sort and 2 is by name. The same order is used for the
     * preference keys, the switches and the id offset in SwitchCheckedChangeListener.
     */
    private boolean[] anaAngle;
    /**
     * Each flag array is indexed by row position in its ListView. Its length must equal the number
     * of labels put into that list in onCreate: 4, 2 and 4.
     */
    private boolean[] ana_Whole;
    private boolean[] ana_PartBySort;
    private boolean[] ana_PartByName;

    private Switch SWhole;
    private TextView TWhole;
    private ListView WholeList;

    private Switch SPartBySort;
    private TextView TPartBySort;
    private ListView PartBySortList;

    private Switch SPartByName;
    private TextView TPartByName;
    private ListView PartByNameList;
    private Button BGoAnalyse;
    private EditText EDateStart;
    private EditText EDateEnd;
    private ListView SelTasksList;
    private CheckBox CSelTasksAll;
    private Spinner SNameOrSort;

    private ListViewSetting lSetting=new ListViewSetting(this);
    private DateTimeCheck DTCheck=new DateTimeCheck(this);

    /**
     * One flag per row of SelTasksList. UpdateTaskList rebuilds it whenever the row set changes.
     */
    private boolean[] ItemChecked;
    /**
     * Set just before code changes CSelTasksAll. Its listener then knows the change was not a user
     * click and leaves the rows alone.
     */
    private boolean AutoChecked=false;
    private int OptionsCount;
    /**
     * Number of true entries in ItemChecked. It is compared with OptionsCount to keep the
     * select-all box in sync, and it must be above zero to start the analysis.
     */
    private int TItemCheckedNum;
    /**
     * Matches the spinner position: 0 lists task names and 1 lists task sorts.
     */
    private int NameOrSort=0;

    private SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
    private Msg msg=new Msg(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyse_prepare);

        SWhole = (Switch) findViewById(R.id.AnalysePrepare_SWhole);
        TWhole = (TextView) findViewById(R.id.AnalysePrepare_TWhole);
        WholeList = (ListView) findViewById(R.id.AnalysePrepare_WholeList);
        SPartBySort = (Switch) findViewById(R.id.AnalysePrepare_SPartBySort);
        TPartBySort = (TextView) findViewById(R.id.AnalysePrepare_TPartBySort);
        PartBySortList = (ListView) findViewById(R.id.AnalysePrepare_PartBySortList);
        SPartByName = (Switch) findViewById(R.id.AnalysePrepare_SPartByName);
        TPartByName = (TextView) findViewById(R.id.AnalysePrepare_TPartByName);
        PartByNameList = (ListView) findViewById(R.id.AnalysePrepare_PartByNameList);
        BGoAnalyse = (Button) findViewById(R.id.AnalysePrepare_BGoAnalyse);
        EDateStart = (EditText) findViewById(R.id.AnalysePrepare_EDateStart);
        EDateEnd = (EditText) findViewById(R.id.AnalysePrepare_EDateEnd);
        SelTasksList = (ListView) findViewById(R.id.AnalysePrepare_SelTasksList);
        SNameOrSort = (Spinner) findViewById(R.id.AnalysePrepare_SNameOrSort);
        CSelTasksAll = (CheckBox) findViewById(R.id.AnalysePrepare_CSelTasksAll);

        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which still fits in an int. The start date
        // therefore defaults to exactly seven days before now, and the end date defaults to today.
        EDateStart.setText(df.format(new Date((new Date()).getTime() - 7 * 24 * 3600 * 1000)));
        EDateEnd.setText(df.format(new Date()));

        // The label order fixes the meaning of each index in ana_Whole, ana_PartBySort and
        // ana_PartByName.
        lSetting.putSelections(WholeList,new String[]{"总时长","时段分布","每类任务所用时间","每个任务所用时间"});
        lSetting.putSelections(PartBySortList,new String[]{"时长","时段分布"});
        lSetting.putSelections(PartByNameList,new String[]{"时长","建议用时","时段分布","记录条数和每条记录时长"});
        // 把ListView高度变为自适应，不滚动
        lSetting.setHeightBasedOnChildren(WholeList);
        lSetting.setHeightBasedOnChildren(PartBySortList);
        lSetting.setHeightBasedOnChildren(PartByNameList);

        Intent AnalysePrepareIntent=getIntent();
        // The launching intent must carry extras, because every read below dereferences this
        // bundle.
        Bundle bundle=AnalysePrepareIntent.getExtras();
        tMode=bundle.getInt("tMode");
        GroupId=bundle.getInt("GroupId");

        TaskNames=bundle.getStringArray("TaskNames");
        SortOfTasks=bundle.getStringArray("SortOfTasks");
        TaskSorts=bundle.getStringArrayList("TaskSorts");
        TaskIds=bundle.getIntArray("TaskIds");
        SuggestedTimeLengths=bundle.getIntArray("SuggestedTimeLengths");
        WeekDaySuggesteds=bundle.getStringArray("WeekDaySuggesteds");

        WeekMode=bundle.getInt("WeekMode");
        ScreenByLongClick=bundle.getBoolean("ScreenByLongClick");

        // Any key never saved falls back to the default given in its getBoolean call.
        SharedPreferences sp=getSharedPreferences("AnalyseWhat",MODE_PRIVATE);
        anaAngle=new boolean[3];//分析角度
        anaAngle[0]=sp.getBoolean("Whole",true);
        anaAngle[1]=sp.getBoolean("PartBySort",false);
        anaAngle[2]=sp.getBoolean("PartByName",true);
        ana_Whole=new boolean[4];//总时长分析
        ana_Whole[0]=sp.getBoolean("Whole_TimeLength",true);
        ana_Whole[1]=sp.getBoolean("Whole_TimeFrame",true);
        ana_Whole[2]=sp.getBoolean("Whole_TimeLengthBySort",false);
        ana_Whole[3]=sp.getBoolean("Whole_TimeLengthByName",true);

        ana_PartBySort=new boolean[2];//分类时长分析
        ana_PartBySort[0]=sp.getBoolean("PartBySort_TimeLength",true);
        ana_PartBySort[1]=sp.getBoolean("PartBySort_TimeFrame",true);

        ana_PartByName=new boolean[4];//单个任务时长分析
        ana_PartByName[0]=sp.getBoolean("PartByName_TimeLength",true);
        ana_PartByName[1]=sp.getBoolean("PartByName_SuggestedTimeLength",false);
        ana_PartByName[2]=sp.getBoolean("PartByName_TimeFrame",true);
        ana_PartByName[3]=sp.getBoolean("PartByName_RecordCountAndEachRecordLength",true);

        //设置分析角度的初始状态

        SWhole.setChecked(anaAngle[0]);
        SPartBySort.setChecked(anaAngle[1]);
        SPartByName.setChecked(anaAngle[2]);
        // The switches were set above before their listener is attached, so that listener is not
        // triggered and visibility is applied here by hand.
        setVisibility(anaAngle[0],TWhole,WholeList);
        setVisibility(anaAngle[1],TPartBySort,PartBySortList);
        setVisibility(anaAngle[2],TPartByName,PartByNameList);
        // 设置状态
        for(int i=0;i<=3;i++)
            WholeList.setItemChecked(i,ana_Whole[i]);
        // These loops copy the restored flags into the check marks. Later item clicks only flip
        // the flags, so the two must start equal.
        for(int i=0;i<=1;i++)
            PartBySortList.setItemChecked(i,ana_PartBySort[i]);
        for(int i=0;i<=3;i++)
            PartByNameList.setItemChecked(i,ana_PartByName[i]);
        // 设置spinner选项
        lSetting.putData(SNameOrSort,(TaskSorts.size()>0)?new String[]{"按任务名称","按任务类型"}:new String[]{"按任务名称"});
        // The sort option is offered only when TaskSorts is non-empty. UpdateTaskList runs before
        // CSelTasksAll gets its listener, so the setChecked(true) inside it triggers nothing here.
        UpdateTaskList();

        //设置开关事件
        SWhole.setOnCheckedChangeListener(SwitchCheckedChangeListener);
        SPartBySort.setOnCheckedChangeListener(SwitchCheckedChangeListener);
        SPartByName.setOnCheckedChangeListener(SwitchCheckedChangeListener);

        //设置  点击多选列表项  事件
        WholeList.setOnItemClickListener(ListItemClickListener);
        PartBySortList.setOnItemClickListener(ListItemClickListener);
        PartByNameList.setOnItemClickListener(ListItemClickListener);

        //设置日期单击事件
        EDateStart.setOnClickListener(DTCheck.DateClickListener);
        EDateEnd.setOnClickListener(DTCheck.DateClickListener);

        //设置分析按类型分析和按任务名称分析的切换
        SNameOrSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // UpdateTaskList resets every row to checked. It is therefore called only when the
                // mode really changes, not on a repeated selection of the same position.
                if(position!=NameOrSort){
                    NameOrSort=position;
                    UpdateTaskList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        //设置list的单击事件
        SelTasksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the row's flag, mirrors it in the list and keeps TItemCheckedNum equal to
                // the number of true flags.
                ItemChecked[position]=!ItemChecked[position];
                SelTasksList.setItemChecked(position,ItemChecked[position]);
                if(ItemChecked[position])
                    TItemCheckedNum++;
                else TItemCheckedNum--;
                // 只有状态真正改变时才会触发监听器，此时才需要标记为自动切换
                boolean allChecked=TItemCheckedNum==OptionsCount;
                // Example with 3 rows all checked: unchecking one gives a count of 2 and
                // allChecked false, while the box is still checked. AutoChecked is raised and the
                // box is unchecked. Its listener then consumes the flag instead of clearing every
                // row.
                if(CSelTasksAll.isChecked()!=allChecked){
                    AutoChecked=true;
                    CSelTasksAll.setChecked(allChecked);
                }
            }
        });
        //设置选择全部的checkBox切换事件
        CSelTasksAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change made by code only clears the marker. A user toggle applies the new
                // state to every row and sets the count to match.
                if(AutoChecked)AutoChecked=false;
                else{
                    for(int i=0;i<OptionsCount;i++){
                        ItemChecked[i]=isChecked;
                        SelTasksList.setItemChecked(i,isChecked);
                    }
                    TItemCheckedNum=isChecked?OptionsCount:0;
                }
            }
        });

        //设置单击“开始分析”事件
        BGoAnalyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only check here is that at least one row is selected. With zero rows, for
                // example when no tasks were passed in, the message is shown and nothing is
                // launched.
                boolean GetErr=false;
                //检查是否至少选择了一个任务
                if(TItemCheckedNum==0){
                    GetErr=true;
                    msg.Show("一个任务都不选，怎么进行分析呢？");
                }

                //下一步
                if(!GetErr){
                    Intent AnalyseResultIntent=new Intent();
                    AnalyseResultIntent.setClass(AnalysePrepareActivity.this,AnalyseResultActivity.class);
                    AnalyseResultIntent.putExtra("tMode",tMode);
                    AnalyseResultIntent.putExtra("GroupId",GroupId);
                    AnalyseResultIntent.putExtra("WeekMode",WeekMode);

                    // The flag arrays are sent as they stand, including the sub-options of angles
                    // that are switched off.
                    AnalyseResultIntent.putExtra("anaAngle",anaAngle);
                    AnalyseResultIntent.putExtra("ana_Whole",ana_Whole);
                    AnalyseResultIntent.putExtra("ana_PartBySort",ana_PartBySort);
                    AnalyseResultIntent.putExtra("ana_PartByName",ana_PartByName);
                    AnalyseResultIntent.putExtra("NameOrSort",NameOrSort);

                    // The dates are sent as the text in the fields, in the yyyy-MM-dd form the
                    // defaults use.
                    AnalyseResultIntent.putExtra("dStart",EDateStart.getText().toString());
                    AnalyseResultIntent.putExtra("dEnd",EDateEnd.getText().toString());
                    // Holds task names in name mode and sort names in sort mode. The receiver
                    // tells which by NameOrSort.
                    ArrayList<String> SelectedOptions=new ArrayList<>();
                    switch (NameOrSort){
                        case 0:
                            ArrayList<Integer> SelectedTaskIds=new ArrayList<>();
                            ArrayList<String> SelectedSortOfTasks=new ArrayList<>();
                            ArrayList<Integer> SelectedSuggestedTimeLengths=new ArrayList<>();
                            ArrayList<String> SelectedWeekDaySuggesteds=new ArrayList<>();
                            // Copies the checked rows from the parallel arrays, keeping their
                            // order. With flags {true,false,true}, entries 0 and 2 from each array
                            // are sent.
                            for(int i=0;i<OptionsCount;i++)if(ItemChecked[i]){
                                SelectedTaskIds.add(TaskIds[i]);
                                SelectedOptions.add(TaskNames[i]);
                                SelectedSortOfTasks.add(SortOfTasks[i]);
                                SelectedSuggestedTimeLengths.add(SuggestedTimeLengths[i]);
                                SelectedWeekDaySuggesteds.add(WeekDaySuggesteds[i]);
                            }
                            AnalyseResultIntent.putExtra("SelectedTaskIds",SelectedTaskIds);
                            AnalyseResultIntent.putExtra("SelectedSortOfTasks",SelectedSortOfTasks);
                            AnalyseResultIntent.putExtra("SelectedSuggestedTimeLengths",SelectedSuggestedTimeLengths);
                            AnalyseResultIntent.putExtra("SelectedWeekDaySuggesteds",SelectedWeekDaySuggesteds);
                            break;
                        case 1:
                            // Sort mode sends only the chosen sort strings, with no task ids or
                            // suggestions.
                            for(int i=0;i<OptionsCount;i++)if(ItemChecked[i])
                                SelectedOptions.add(TaskSorts.get(i));
                            break;
                    }
                    AnalyseResultIntent.putExtra("SelectedOptions",SelectedOptions);

                    AnalyseResultIntent.putExtra("ScreenByLongClick",ScreenByLongClick);
                    startActivity(AnalyseResultIntent);
                    //更改SP
                    SharedPreferences sp=getSharedPreferences("AnalyseWhat",MODE_PRIVATE);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putBoolean("Whole",anaAngle[0]);
                    editor.putBoolean("PartBySort",anaAngle[1]);
                    editor.putBoolean("PartByName",anaAngle[2]);
                    editor.putBoolean("Whole_TimeLength",ana_Whole[0]);
                    editor.putBoolean("Whole_TimeFrame",ana_Whole[1]);
                    editor.putBoolean("Whole_TimeLengthBySort",ana_Whole[2]);
                    editor.putBoolean("Whole_TimeLengthByName",ana_Whole[3]);

                    editor.putBoolean("PartBySort_TimeLength",ana_PartBySort[0]);
                    editor.putBoolean("PartBySort_TimeFrame",ana_PartBySort[1]);

                    editor.putBoolean("PartByName_TimeLength",ana_PartByName[0]);
                    editor.putBoolean("PartByName_SuggestedTimeLength",ana_PartByName[1]);
                    editor.putBoolean("PartByName_TimeFrame",ana_PartByName[2]);
                    editor.putBoolean("PartByName_RecordCountAndEachRecordLength",ana_PartByName[3]);
                    // commit writes synchronously, so the next time this screen opens it reads the
                    // saved values.
                    editor.commit();
                }
            }
        });

    }
    // 更改分析分类显示的函数
    private void setVisibility(boolean Visible,TextView tView,ListView lView){
        // GONE also removes the views from layout, so the hidden section leaves no empty space.
        tView.setVisibility(Visible?View.VISIBLE:View.GONE);
        lView.setVisibility(Visible?View.VISIBLE:View.GONE);
    }
    //显示选择分析范围选项的监听器
    private CompoundButton.OnCheckedChangeListener SwitchCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Relies on the three switch ids being consecutive in R, in the order SWhole,
            // SPartBySort, SPartByName. Any other order gives a wrong index or one outside
            // anaAngle.
            int id=buttonView.getId()-R.id.AnalysePrepare_SWhole;
            anaAngle[id]=isChecked;
            switch (id){
                case 0:setVisibility(anaAngle[0],TWhole,WholeList);break;
                case 1:setVisibility(anaAngle[1],TPartBySort,PartBySortList);break;
                case 2:setVisibility(anaAngle[2],TPartByName,PartByNameList);break;
            }
        }
    };
    //对单个ListView中多选时的监听器
    private AdapterView.OnItemClickListener ListItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Chooses the flag array by the clicked list's id and flips the entry at the clicked
            // position.
            switch (parent.getId()){
                case R.id.AnalysePrepare_WholeList:ana_Whole[position]=!ana_Whole[position];break;
                case R.id.AnalysePrepare_PartBySortList:ana_PartBySort[position]=!ana_PartBySort[position];break;
                case R.id.AnalysePrepare_PartByNameList:ana_PartByName[position]=!ana_PartByName[position];break;
            }
        }
    };
    //按任务名称分析、按任务类型分析的切换需要变换界面中的任务名称列表
    private void UpdateTaskList(){
        // Reset first, so a NameOrSort value other than 0 or 1 leaves an empty selection.
        OptionsCount=0;
        switch (NameOrSort){
            case 0:
                OptionsCount=TaskNames.length;
                lSetting.putSelections(SelTasksList,TaskNames);break;
            case 1:
                OptionsCount=TaskSorts.size();
                lSetting.putSelections(SelTasksList,TaskSorts);break;
        }
        // ItemChecked and OptionsCount are set before CSelTasksAll.setChecked. If the box was
        // unchecked, its listener fires and loops over the new size, checking every row, which
        // matches the loop below.
        ItemChecked=new boolean[OptionsCount];
        TItemCheckedNum=OptionsCount;
        CSelTasksAll.setChecked(true);
        for(int i=0;i<OptionsCount;i++) {
            SelTasksList.setItemChecked(i, true);
            ItemChecked[i]=true;
        }
        // The row count may have changed, so the list height is fitted again to its rows.
        lSetting.setHeightBasedOnChildren(SelTasksList);
    }
}
