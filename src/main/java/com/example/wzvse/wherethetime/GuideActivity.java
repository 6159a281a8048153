/*
 * Collects one or more new tasks through a form, keeps them in a queue in memory, and writes the
 * whole batch to the database only when Finish is pressed. Each form confirmed with Next becomes a
 * OneTask in NewTasks and a clickable label in TasksLayout at the same index. Clicking a label
 * loads that task back into the form for editing. While it is open, the unfinished new-task draft
 * is kept in TempTask and restored after Next. SelIndex tells which record the form holds: it
 * equals NewTasksCount for the draft, and is otherwise the index of a queued task. Finish checks
 * names again against the queue and against the TaskNames passed in by the caller, saves, and
 * returns RESULT_CODE.
 */
package com.example.wzvse.wherethetime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_TasksManage;
import com.example.wzvse.wherethetime.Type.Tasks.OneTask;
import com.example.wzvse.wherethetime.Type.WeekDays;
import com.example.wzvse.wherethetime.Util.GetSize;
import com.example.wzvse.wherethetime.Util.Msg;
import com.example.wzvse.wherethetime.Util.RInfoGroupResize;
import com.example.wzvse.wherethetime.Util.Time.DateTimeCheck;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity {

    /**
     * Request code for the icon picker; onActivityResult acts only on results that carry this
     * code.
     */
    public static final int SUBREQUEST_CODE = 2;
    /**
     * Result code set on the returned intent after Finish has saved the batch; the cancel paths
     * finish without setting any result.
     */
    public static final int RESULT_CODE = 1;

    private DateTimeCheck DTCheck = new DateTimeCheck(this);
    private GetTimeLength TL = new GetTimeLength();
    private Msg msg=new Msg(this);

    /**
     * Names of tasks that already exist, supplied by the caller in the "TaskNames" extra; Finish
     * rejects any new name equal to one of them.
     */
    private String[] TaskNames;
    private OneTask NewTask;
    /**
     * Kept equal to NewTasks.size() by every add and remove, and also used as the value of
     * SelIndex that means draft mode.
     */
    private int NewTasksCount;
    /**
     * Index of the record the form is showing: NewTasksCount means the unsaved new-task draft, and
     * any smaller value means the queued task at that index. It starts at 0 with an empty queue,
     * so the form opens in draft mode. Lookups by name through getSelIndex depend on queued names
     * being unique, which Next enforces.
     */
    private int SelIndex;
    private ArrayList<OneTask> NewTasks;
    /**
     * Holds the draft's field values while a queued task is open in the form; the label click
     * handler writes it and Next reads it back.
     */
    private OneTask TempTask;
    private int tMode;
    private int WeekMode;
    private int GroupId;
    /**
     * Flag and InfoMode hold radio positions, used as indexes into FlagRadios and InfoModeRadios
     * when a task is loaded back into the form.
     */
    private int Flag;
    private int InfoMode;
    /**
     * Offset added to R.drawable.icon0 to choose the icon drawable; 0 shows icon0 itself.
     */
    private int IconId;
    private int TaskLabelTextSize;
    private boolean BackStage;
    /**
     * The label last long-pressed, with its text in SelName. The long press comes before the
     * context menu opens, so the delete handler reads these to know which task to remove. A plain
     * click also sets SelName.
     */
    private View OneView;
    private String SelName;
    private boolean SeniorConfig;

    /**
     * One label per queued task, kept at the same index as its OneTask in NewTasks, so renames and
     * removals can reach both lists with one index.
     */
    private ArrayList<TextView> TasksLabel;
    private LinearLayout TasksLayout;

    /**
     * Indexed by Flag: entry i is the radio for value i, so checking FlagRadios[Flag] restores the
     * selection that the change listener derived.
     */
    private static final int[] FlagRadios = {R.id.Guide_RFlag0, R.id.Guide_RFlag1,
            R.id.Guide_RFlag2, R.id.Guide_RFlag3, R.id.Guide_RFlag4};

    /**
     * Indexed by InfoMode in the same way, in the same order as the info radios.
     */
    private static final int[] InfoModeRadios = {R.id.Guide_RInfoNot, R.id.Guide_RInfoBefore,
            R.id.Guide_RInfoAfter, R.id.Guide_RInfoBeforeAndAfter};


    private ImageView IIcon;
    private TextView TTasksCount;
    private TextView TTaskMode;
    private TextView TTitle;
    private TextView TComment;
    private TextView TSort;
    private TextView TInfo;
    private EditText EName;
    private EditText ETitle;
    private EditText EComment;
    private AutoCompleteTextView ESort;
    private RadioGroup RFlagGroup;
    private RadioGroup RInfoGroup;
    private CheckBox CSeniorConfig;
    private CheckBox CBackStage;
    private EditText ESuggestedTimeLength;
    private TextView TWeekDaysSuggested;
    private Button BNextTask;
    private Button BFinish;
    private Button BCancel;
    private LinearLayout SuggestedTimeLengthLayout;
    private LinearLayout FlagLayout;

    /**
     * Days the suggested time length applies to; shared by the form and the week-day dialog, and
     * each saved task stores its formatted string.
     */
    private WeekDays WeekDaySuggested;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        IIcon = (ImageView) findViewById(R.id.Guide_IIcon);

        TTasksCount = (TextView) findViewById(R.id.Guide_TTasksCount);
        TTaskMode = (TextView) findViewById(R.id.Guide_TTaskMode);
        TTitle = (TextView) findViewById(R.id.Guide_TTitle);
        TComment = (TextView) findViewById(R.id.Guide_TComment);
        TSort = (TextView) findViewById(R.id.Guide_TSort);
        TInfo = (TextView) findViewById(R.id.Guide_TInfo);
        EName = (EditText) findViewById(R.id.Guide_EName);
        ETitle = (EditText) findViewById(R.id.Guide_ETitle);
        EComment = (EditText) findViewById(R.id.Guide_EComment);
        ESort = (AutoCompleteTextView) findViewById(R.id.Guide_ESort);

        RFlagGroup = (RadioGroup) findViewById(R.id.Guide_RFlagGroup);

        RInfoGroup = (RadioGroup) findViewById(R.id.Guide_RInfoGroup);

        CSeniorConfig = (CheckBox) findViewById(R.id.Guide_CSeniorConfig);
        CBackStage = (CheckBox) findViewById(R.id.Guide_CBackStage);

        ESuggestedTimeLength = (EditText) findViewById(R.id.Guide_ESuggestedTimeLength);

        BNextTask = (Button) findViewById(R.id.Guide_BNextTask);
        BFinish = (Button) findViewById(R.id.Guide_BFinish);
        BCancel = (Button) findViewById(R.id.Guide_BCancel);

        SuggestedTimeLengthLayout =(LinearLayout)findViewById(R.id.Guide_SuggestedTimeLengthLayout);

        TWeekDaysSuggested = (TextView) findViewById(R.id.Property_TWeekDaysSuggested);

        TasksLayout = (LinearLayout) findViewById(R.id.Guide_TasksLayout);

        FlagLayout=(LinearLayout)findViewById(R.id.Guide_FlagLayout);

        // The advanced-options switch persists across visits to this screen.
        SharedPreferences share=getSharedPreferences("Guide", MODE_PRIVATE);
        // Defaults to false when never saved, so the advanced fields start hidden.
        SeniorConfig=share.getBoolean("SeniorConfig",false);

        // INVISIBLE rather than GONE keeps the space of the hidden fields in the layout.
        setViewVisibility(SeniorConfig?View.VISIBLE:View.INVISIBLE);
        CSeniorConfig.setChecked(SeniorConfig);

        // Reads the mode, week mode, group and existing names passed by the caller; tMode and
        // GroupId later go to createTask along with the batch.
        Intent GuideIntent = getIntent();
        Bundle bundle = GuideIntent.getExtras();
        tMode = bundle.getInt("tMode");
        WeekMode=bundle.getInt("WeekMode");
        GroupId=bundle.getInt("GroupId");
        TTaskMode.setText(bundle.getString("ModeName"));
        TaskNames=bundle.getStringArray("TaskNames");
        // The suggested-time day range starts from the "All" selection, the same value clearViews
        // resets to.
        WeekDaySuggested=new WeekDays(tMode,WeekMode);
        WeekDaySuggested.parse("All");
        TWeekDaysSuggested.setText(Html.fromHtml(WeekDaySuggested.outputString()));
        GetSize getSize=new GetSize(this);
        TaskLabelTextSize=getSize.getLabelTextSize_12();
        // Starting form values. clearViews sets the same defaults (icon 0, Flag 1, InfoMode 2,
        // back-stage on, zero time), so the two places must change together.
        IIcon.setImageResource(R.drawable.icon0);
        BackStage = true;
        Flag = 1;
        RFlagGroup.check(R.id.Guide_RFlag1);
        InfoMode = 2;
        RInfoGroup.check(R.id.Guide_RInfoAfter);
        RInfoGroupResize RIGR = new RInfoGroupResize(this);
        RIGR.Realign(R.id.Guide_RInfoNot, R.id.Guide_RInfoBefore, R.id.Guide_RInfoAfter, R.id.Guide_RInfoBeforeAndAfter);
        CBackStage.setChecked(true);
        ESuggestedTimeLength.setText("00:00:00");
        // The queue starts empty with SelIndex 0, equal to NewTasksCount, so the first Next
        // creates a new task.
        NewTasks = new ArrayList<>();
        NewTasksCount = 0;
        TasksLabel=new ArrayList<TextView>();

        TempTask = new OneTask();

        //时间弹出菜单
        ESuggestedTimeLength.setOnLongClickListener(DTCheck.TimeLongClickListener);

        // A long press on the day text opens a multi-choice dialog over a copy of the current
        // days. The label at position i is DaysExpr[StartWeekDayId + i], so the list starts at the
        // mode's first week day.
        TWeekDaysSuggested.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] WeekDaysArr;
                WeekDaysArr = new String[WeekDaySuggested.DaysCount];
                final boolean[] TempWeekDays;
                TempWeekDays = new boolean[WeekDaySuggested.DaysCount];
                for (int i = 0; i < WeekDaySuggested.DaysCount; i++) {
                    WeekDaysArr[i] = WeekDays.DaysExpr[WeekDaySuggested.StartWeekDayId + i];
                    TempWeekDays[i] = WeekDaySuggested.Days[i];
                }
                new AlertDialog.Builder(GuideActivity.this).setTitle("设置建议用时适用范围：").setMultiChoiceItems(WeekDaysArr, TempWeekDays,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Ticks change only the copy, so Cancel leaves WeekDaySuggested
                                // untouched.
                                TempWeekDays[which] = isChecked;
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm swaps the edited array in as Days and refreshes the shown text;
                        // a task receives the value only when it is next saved through
                        // formatString.
                        WeekDaySuggested.Days = TempWeekDays;
                        TWeekDaysSuggested.setText(Html.fromHtml(WeekDaySuggested.outputString()));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                return false;
            }
        });


        //设置Icon
        IIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Opens the icon picker; the chosen IconId comes back in onActivityResult under
                // SUBREQUEST_CODE.
                Intent IconIntent=new Intent();
                IconIntent.setClass(GuideActivity.this,IconActivity.class);
                startActivityForResult(IconIntent,SUBREQUEST_CODE);
                return false;
            }
        });

        RFlagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The position is found by subtracting the first radio's id, which assumes
                // Guide_RFlag0 to Guide_RFlag4 have consecutive ids. For example, checking
                // Guide_RFlag2 gives Flag 2, matching FlagRadios[2].
                Flag = checkedId - R.id.Guide_RFlag0;
            }
        });

        RInfoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same derivation from Guide_RInfoNot; checking Guide_RInfoAfter gives 2, the
                // default.
                InfoMode = checkedId - R.id.Guide_RInfoNot;
            }
        });

        CBackStage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BackStage = isChecked;
            }
        });

        CSeniorConfig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also saved in the "Guide" preferences so the next visit opens with the same
                // visibility; commit writes synchronously.
                SeniorConfig = isChecked;
                setViewVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                SharedPreferences share = getSharedPreferences("Guide", MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                edit.putBoolean("SeniorConfig", SeniorConfig);
                edit.commit();
            }
        });

        BNextTask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next checks the form. In draft mode it appends the form as a new queued task.
                // When a queued task is open, it writes the form back into that task and restores
                // the stashed draft. Either way the form ends in draft mode.
                boolean GetErr=false;
                String Name=EName.getText().toString();
                if ("".equals(Name)){
                    msg.Show("不输入任务名称无法创建任务哦！");
                    GetErr=true;
                }else{
                    if (NewTasksCount>0){
                        for (int i=0;i<NewTasksCount;i++){
                            // The record being edited is skipped, so a task can keep its own name
                            // without a clash; in draft mode SelIndex equals NewTasksCount, so
                            // every queued task is compared.
                            if (i!=SelIndex&&NewTasks.get(i).Name.equals(Name)){
                                msg.Show("您当前创建的任务与之前创建的任务重名了哦！");
                                GetErr=true;
                                break;
                            }
                        }
                    }
                }
                // The time is checked only after the name passes, so each press shows at most one
                // message.
                if (GetErr==false&&DTCheck.CheckTime(ESuggestedTimeLength.getText().toString())==false){
                    GetErr=true;
                    msg.Show("您输入的建议时间格式不正确哦！");
                }
                if (GetErr==false) {
                    String[] TimeArr = ESuggestedTimeLength.getText().toString().split(":");
                    // CheckTime passed, so the three fields parse; for example "00:45:30" gives 0
                    // + 2700 + 30 = 2730 seconds.
                    int SuggestedTimeLength = Integer.parseInt(TimeArr[0]) * 3600 + Integer.parseInt(TimeArr[1]) * 60 + Integer.parseInt(TimeArr[2]);
                    if (SelIndex==NewTasksCount){
                        NewTask = new OneTask();
                        NewTask.Name = EName.getText().toString();
                        NewTask.IconId = IconId;
                        NewTask.Title = ETitle.getText().toString();
                        NewTask.Comment = EComment.getText().toString();
                        NewTask.Sort = ESort.getText().toString();
                        NewTask.SuggestedTimeLength = SuggestedTimeLength;
                        NewTask.WeekDaySuggested=WeekDaySuggested.formatString();
                        NewTask.Flag = Flag;
                        NewTask.InfoMode = InfoMode;
                        NewTask.BackStage = BackStage;

                        NewTasks.add(NewTask);
                        NewTasksCount++;

                        TTasksCount.setText("当前您已创建" + NewTasksCount + "个任务");

                        // The label is appended at the same index as its task. A click opens the
                        // task for editing, a long press remembers it for deletion, and a context
                        // menu offers delete.
                        TextView TaskLabel = new TextView(GuideActivity.this);
                        TaskLabel.setText(NewTask.Name);
                        TaskLabel.setTextColor(Color.BLACK);
                        TaskLabel.setBackgroundColor(Color.rgb(221, 221, 221));
                        TaskLabel.setTextSize(TaskLabelTextSize);
                        TaskLabel.setPadding(5, 3, 5, 3);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 5, 10, 10);

                        TaskLabel.setLayoutParams(lp);

                        TaskLabel.setOnClickListener(TaskLabelClickListener);

                        TaskLabel.setOnLongClickListener(TaskLabelLongClickListener);

                        TaskLabel.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View v,
                                                            ContextMenu.ContextMenuInfo menuInfo) {
                                menu.setHeaderTitle("对选中任务的操作");
                                // Item id 0 is the delete entry handled in onContextItemSelected.
                                menu.add(0, 0, 0, "删除该任务");
                            }
                        });


                        TasksLabel.add(TaskLabel);
                        TasksLayout.addView(TaskLabel);

                        // Resets the form to defaults for the next draft.
                        clearViews();
                    }else{
                        // Editing mode: copy the form into the queued task and rename its label,
                        // then refill the form from TempTask so the draft typed before the label
                        // click comes back.
                        NewTasks.get(SelIndex).Name=EName.getText().toString();
                        TasksLabel.get(SelIndex).setText(NewTasks.get(SelIndex).Name);
                        NewTasks.get(SelIndex).IconId=IconId;
                        NewTasks.get(SelIndex).Title=ETitle.getText().toString();
                        NewTasks.get(SelIndex).Comment=EComment.getText().toString();
                        NewTasks.get(SelIndex).Sort=ESort.getText().toString();
                        NewTasks.get(SelIndex).SuggestedTimeLength=SuggestedTimeLength;
                        NewTasks.get(SelIndex).WeekDaySuggested=WeekDaySuggested.formatString();
                        NewTasks.get(SelIndex).Flag=Flag;
                        NewTasks.get(SelIndex).InfoMode=InfoMode;
                        NewTasks.get(SelIndex).BackStage=BackStage;

                        EName.setText(TempTask.Name);
                        IIcon.setImageResource(R.drawable.icon0+TempTask.IconId);
                        ETitle.setText(TempTask.Title);
                        EComment.setText(TempTask.Comment);
                        ESort.setText(TempTask.Sort);
                        ESuggestedTimeLength.setText(TL.SecondToStr(TempTask.SuggestedTimeLength));
                        WeekDaySuggested.parse(TempTask.WeekDaySuggested);
                        TWeekDaysSuggested.setText(Html.fromHtml(WeekDaySuggested.outputString()));
                        Flag=TempTask.Flag;
                        // Radios are checked from the stored positions, and their listeners set
                        // Flag and InfoMode to the same values again.
                        RFlagGroup.check(FlagRadios[Flag]);
                        InfoMode=TempTask.InfoMode;
                        RInfoGroup.check(InfoModeRadios[InfoMode]);
                        IconId=TempTask.IconId;
                        BackStage=TempTask.BackStage;
                        CBackStage.setChecked(BackStage);
                    }
                    // Both branches leave the form holding the draft, so the following Next
                    // appends.
                    SelIndex=NewTasksCount;
                }
            }
        });

        BFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish saves the queued tasks plus the draft in the form when the draft's name
                // is not empty; an empty draft is skipped only when at least one task is queued.
                boolean GetErr=false;
                // A queued task open in the form is written back first, as Next does, which also
                // brings back the new-task draft stashed in TempTask.
                if (SelIndex!=NewTasksCount){
                    BNextTask.performClick();
                    // If Next rejected the edit, it has already shown its message and left
                    // SelIndex on the queued task, and that marks the error here.
                    GetErr=SelIndex!=NewTasksCount;
                }
                // After any write-back this is the draft's name.
                String Name=EName.getText().toString();
                    // The draft is compared with every queued task; no index is skipped because
                    // the draft is not in the queue yet.
                    if (NewTasksCount>0&&SelIndex==NewTasksCount){
                        for(OneTask NTask:NewTasks){
                            if (NTask.Name.equals(Name)){
                                msg.Show("您当前创建的任务与之前创建的任务重名了哦！");
                                GetErr=true;
                                break;
                            }
                        }
                    }
                    if (GetErr==false){
                        // Draft name against existing tasks; TaskNames must be non-null when
                        // Finish runs.
                        for (String TName:TaskNames){
                            if (TName.equals(Name)){
                                msg.Show("您创建的任务\""+Name+"\"与系统已有的任务重名了哦！");
                                GetErr=true;
                                break;
                            }
                        }
                    }
                if (GetErr==false){
                    if (NewTasksCount!=0){
                        // Each queued task is also compared with existing names, since Next checks
                        // only within the batch; the first clash stops both loops.
                        for (OneTask NTask:NewTasks){
                            for (String TName:TaskNames){
                                if (NTask.Name.equals(TName)){
                                    msg.Show("您创建的任务"+"\""+NTask.Name+"\""+"与系统已有的任务重名了哦！");
                                    GetErr=true;
                                    break;
                                }
                            }
                            if (GetErr){
                                break;
                            }
                        }
                    }else{
                        // With nothing queued, an empty draft leaves nothing to save, so a name is
                        // required.
                        if ("".equals(Name)){
                            msg.Show("不输入任务名称无法创建任务哦！");
                            GetErr=true;
                        }
                    }
                }
                // The time text matters only when the draft will be saved, which needs a non-empty
                // name and draft mode.
                if (GetErr==false&&!("".equals(Name))&&SelIndex==NewTasksCount
                        &&DTCheck.CheckTime(ESuggestedTimeLength.getText().toString())==false){
                    GetErr=true;
                    msg.Show("您输入的建议时间格式不正确哦！");
                }
                if (GetErr==false){
                    // Same condition as the time check, so TimeArr here always has three numeric
                    // fields.
                    if (!("".equals(EName.getText().toString()))&&SelIndex==NewTasksCount){
                        String[] TimeArr = ESuggestedTimeLength.getText().toString().split(":");

                        NewTask = new OneTask();
                        NewTask.Name = EName.getText().toString();
                        NewTask.IconId = IconId;
                        NewTask.Title = ETitle.getText().toString();
                        NewTask.Comment = EComment.getText().toString();
                        NewTask.Sort = ESort.getText().toString();
                        NewTask.SuggestedTimeLength = Integer.parseInt(TimeArr[0]) * 3600 + Integer.parseInt(TimeArr[1]) * 60 + Integer.parseInt(TimeArr[2]);
                        NewTask.WeekDaySuggested=WeekDaySuggested.formatString();
                        NewTask.Flag = Flag;
                        NewTask.InfoMode = InfoMode;
                        NewTask.BackStage = BackStage;

                        NewTasks.add(NewTask);
                        NewTasksCount++;
                    }
                    // The whole list goes to the database in one call; nothing is written before
                    // this point.
                    SaveNewTasks();    //将创建新任务的结果保存到数据库

                    Intent GuideIntent = new Intent();
                    // The caller receives RESULT_CODE with an empty intent.
                    setResult(RESULT_CODE, GuideIntent);
                    finish();
                }
            }
        });

        BCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelAlert();
            }
        });
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only item 0, delete, is added by the label menus; SelName and OneView were set by the
        // long press that opened the menu.
        switch(item.getItemId()) {
            case 0:
                new AlertDialog.Builder(GuideActivity.this).setIcon(R.drawable.delete)
                        .setTitle("系统提示：").setMessage("您确定删除任务" + "\"" + SelName + "\"？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Decides before removal whether the deleted task is the one open in the
                        // form; in draft mode it never is.
                        boolean ChangeSelIndex;
                        if (SelIndex==NewTasksCount){
                            ChangeSelIndex=false;
                        }else{
                            ChangeSelIndex=SelName.equals(NewTasks.get(SelIndex).Name);
                        }
                        // getSelIndex finds the task by name, so the task and its label are
                        // removed at the same index.
                        int Selection=getSelIndex(SelName);
                        NewTasks.remove(Selection);
                        TasksLayout.removeView(OneView);
                        TasksLabel.remove(Selection);
                        NewTasksCount--;
                        TTasksCount.setText("当前您已创建"+NewTasksCount+"个任务");
                        // If the open task was deleted, the form is cleared and returns to draft
                        // mode at the new count. Otherwise an open index after the removed one
                        // shifts down. Example: three queued, form in draft with SelIndex 3,
                        // delete index 1. The count becomes 2, and since 3 > 1 SelIndex drops to
                        // 2, still draft mode.
                        if (ChangeSelIndex){
                            clearViews();
                            SelIndex=NewTasksCount;
                        }else if(SelIndex>Selection){
                            SelIndex--;
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
                break;
        }

        // Returns true for every item, marking the selection handled.
        return true;
    }

    /**
     * Clicking a label opens that queued task in the form. It first saves what the form holds: the
     * draft goes into TempTask, or edits go into the task currently open.
     */
    private View.OnClickListener TaskLabelClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            TextView TaskLabel=(TextView)v;
            SelName=TaskLabel.getText().toString();
            boolean NeedEdit=true;

            // The current time text must be valid before anything is stored, so otherwise the
            // click only shows a message.
            if (DTCheck.CheckTime(ESuggestedTimeLength.getText().toString())==false){
                msg.Show("您输入的建议时间格式不正确哦！");
                return;
            }
            // CheckTime has passed, so the text has three numeric fields, for example "01:30:15" →
            // 3600 + 1800 + 15 = 5415 seconds.
            String[] TimeArr = ESuggestedTimeLength.getText().toString().split(":");
            int SuggestedTimeLength = Integer.parseInt(TimeArr[0]) * 3600 + Integer.parseInt(TimeArr[1]) * 60 + Integer.parseInt(TimeArr[2]);

            if (SelIndex==NewTasksCount){
                TempTask.Name = EName.getText().toString();
                TempTask.IconId = IconId;
                TempTask.Title = ETitle.getText().toString();
                TempTask.Comment = EComment.getText().toString();
                TempTask.Sort = ESort.getText().toString();
                TempTask.SuggestedTimeLength = SuggestedTimeLength;
                TempTask.WeekDaySuggested=WeekDaySuggested.formatString();
                TempTask.Flag = Flag;
                TempTask.InfoMode = InfoMode;
                TempTask.BackStage = BackStage;
            }else if(SelName.equals(NewTasks.get(SelIndex).Name)){
                NeedEdit=false;
            }else{
                //改正之前的编辑
                if (!("".equals(EName.getText().toString()))){
                    NewTasks.get(SelIndex).Name=EName.getText().toString();
                    TasksLabel.get(SelIndex).setText(EName.getText().toString());
                }
                NewTasks.get(SelIndex).IconId=IconId;
                NewTasks.get(SelIndex).Title=ETitle.getText().toString();
                NewTasks.get(SelIndex).Comment=EComment.getText().toString();
                NewTasks.get(SelIndex).Sort=ESort.getText().toString();
                NewTasks.get(SelIndex).SuggestedTimeLength=SuggestedTimeLength;
                NewTasks.get(SelIndex).WeekDaySuggested=WeekDaySuggested.formatString();
                NewTasks.get(SelIndex).Flag=Flag;
                NewTasks.get(SelIndex).InfoMode=InfoMode;
                NewTasks.get(SelIndex).BackStage=BackStage;
            }


            if (NeedEdit){
                // Finds the clicked task by its label text and loads all its fields; the state
                // variables are set before the radios so the two agree.
                SelIndex=getSelIndex(SelName);

                Flag=NewTasks.get(SelIndex).Flag;
                InfoMode=NewTasks.get(SelIndex).InfoMode;
                BackStage=NewTasks.get(SelIndex).BackStage;
                IconId=NewTasks.get(SelIndex).IconId;

                EName.setText(SelName);
                IIcon.setImageResource(R.drawable.icon0+IconId);
                ETitle.setText(NewTasks.get(SelIndex).Title);
                EComment.setText(NewTasks.get(SelIndex).Comment);
                ESort.setText(NewTasks.get(SelIndex).Sort);
                ESuggestedTimeLength.setText(TL.SecondToStr(NewTasks.get(SelIndex).SuggestedTimeLength));
                WeekDaySuggested.parse(NewTasks.get(SelIndex).WeekDaySuggested);
                TWeekDaysSuggested.setText(Html.fromHtml(WeekDaySuggested.outputString()));
                RFlagGroup.check(FlagRadios[Flag]);
                RInfoGroup.check(InfoModeRadios[InfoMode]);
                CBackStage.setChecked(BackStage);
            }
        }
    };

    private View.OnLongClickListener TaskLabelLongClickListener=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            TextView TaskLabel=(TextView)v;
            SelName=TaskLabel.getText().toString();
            OneView =v;
            // Returning false lets the long press go on to open the context menu registered on the
            // label.
            return false;
        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case SUBREQUEST_CODE: {
                // Only the icon picker's request is handled, and its result applies only when the
                // extras carry OK as true. IconId is added to icon0 to pick the drawable, so the
                // icon drawables are assumed to have consecutive ids.
                Bundle bundle=data.getExtras();
                if (bundle.getBoolean("OK")) {
                    IconId = bundle.getInt("IconId");
                    IIcon = (ImageView) findViewById(R.id.Guide_IIcon);
                    IIcon.setImageResource(R.drawable.icon0 + IconId);
                }
            }break;
            default:break;
        }
    }


    /**
     * Searches the first NewTasksCount queued tasks by name and returns the first match, or 0 when
     * nothing matches or the queue is empty.
     */
    private int getSelIndex(String SelName){
        int SIndex=0;
        for (int i=0;i<NewTasksCount;i++){
            if (NewTasks.get(i).Name.equals(SelName)){
                SIndex=i;
                break;
            }
        }
        return SIndex;
    }

    /**
     * Shows or hides every advanced field group at once; the name field and the icon are not
     * touched.
     */
    private void setViewVisibility(int Visibility) {
        TTitle.setVisibility(Visibility);
        TComment.setVisibility(Visibility);
        TSort.setVisibility(Visibility);
        TInfo.setVisibility(Visibility);

        ETitle.setVisibility(Visibility);
        EComment.setVisibility(Visibility);
        ESort.setVisibility(Visibility);

        FlagLayout.setVisibility(Visibility);
        RInfoGroup.setVisibility(Visibility);
        CBackStage.setVisibility(Visibility);
        SuggestedTimeLengthLayout.setVisibility(Visibility);
        TWeekDaysSuggested.setVisibility(Visibility);
    }

    /**
     * Resets the form to the same defaults as onCreate; it leaves SelIndex alone, so callers set
     * that themselves.
     */
    private void clearViews() {
        EName.setText("");
        ETitle.setText("");
        EComment.setText("");
        ESort.setText("");
        ESuggestedTimeLength.setText("00:00:00");
        WeekDaySuggested.parse("All");
        TWeekDaysSuggested.setText(Html.fromHtml(WeekDaySuggested.outputString()));
        IIcon.setImageResource(R.drawable.icon0);
        IconId = 0;
        BackStage = true;
        Flag = 1;
        RFlagGroup.check(R.id.Guide_RFlag1);
        InfoMode = 2;
        RInfoGroup.check(R.id.Guide_RInfoAfter);
        CBackStage.setChecked(true);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to CancelAlert, which decides whether to ask before closing; every key returns
        // false.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            CancelAlert();
        }
        return false;
    }

    public void CancelAlert() {
        // Closes without asking only when nothing is queued and the name field is empty; text in
        // other fields alone does not bring up the prompt. Neither path sets a result.
        if (NewTasksCount==0&&"".equals(EName.getText().toString())){
            finish();
        }else{
            new AlertDialog.Builder(GuideActivity.this).setIcon(R.drawable.exit).setTitle("系统提示：")
                    .setMessage("新创建的任务尚未保存，您确定要退出吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        }
    }

    private void SaveNewTasks() {       //创建新任务并保存
        // Passes the mode, the whole queue and the group id to createTask, then reports how many
        // tasks were added.
        db_TasksManage dbT=new db_TasksManage(this);
        dbT.createTask(tMode,NewTasks,GroupId);
        msg.Show("任务添加成功，您已添加"+NewTasksCount+"个新任务。");
    }
}
