/*
 * Lists time records for a date range, in one of three modes held in QueryMode: one task (0), all
 * passed-in tasks (1), or wake/sleep times (2). The query button reads the date fields into DStart
 * and DEnd, loads RD or BTD through the database managers, and rebuilds the shared ListView from
 * that list. The mode buttons switch QueryMode and re-query only once HaveQuery is set. The
 * options menu and context menu add, edit and delete entries, writing to the database first and
 * then rebuilding the list from the in-memory data. The back key returns HaveUpdate and
 * HaveBedTimeUpdate to the caller, and a shake or long press captures the screen through
 * PrintScreen.
 */
package com.example.wzvse.wherethetime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_BedTimeManage;
import com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage;
import com.example.wzvse.wherethetime.Db.db_FileManager;
import com.example.wzvse.wherethetime.Type.Records.BedTimeInfo;
import com.example.wzvse.wherethetime.Type.Records.RecordInfo;
import com.example.wzvse.wherethetime.Util.ImageButtonSetting;
import com.example.wzvse.wherethetime.Util.ListViewSetting;
import com.example.wzvse.wherethetime.Util.Msg;
import com.example.wzvse.wherethetime.Util.PrintScreen;
import com.example.wzvse.wherethetime.Util.Time.DateTimeCheck;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TaskdataActivity extends AppCompatActivity implements SensorEventListener {
    private EditText EDateStart, EDateEnd;
    private ListView RecordList;
    private Button BGoQuery;
    private ImageButton IBSelTask,IBAllTasks,IBBedTime;
    private TextView TSelTask,TAllTasks,TBedTime,TQueryDate;
    private LinearLayout MainLayout,BDTitleLayout;

    /**
     * WakeSleep holds the choice in the add-time dialog: 0 for wake, 1 for sleep; the radio
     * listener and the dialog's positive button share it.
     */
    private int GroupId,WakeSleep;
    /**
     * TaskIds is the id set queried in all-tasks mode, and it is also passed on to
     * AddrecordActivity.
     */
    private int[] TaskIds;
    private String TaskName,DStart,DEnd;
    /**
     * TaskNames and TasksLocked are parallel arrays: getTaskLocked finds a name's index in
     * TaskNames and reads the lock flag at that same index.
     */
    private String[] TaskNames;
    /**
     * TaskLocked guards edits in single-task mode, ShowDataComment adds comments to list rows,
     * D_EditMode tells the time dialog whether its button replaces or appends, and ViewModeOn
     * blocks edits and backup.
     */
    private boolean TaskLocked,ShowDataComment,ScreenByLongClick,D_EditMode,ViewModeOn;
    private boolean[] TasksLocked;
    /**
     * Parallel lists of HH:mm:ss strings edited in the change-time dialog; entry i of each list
     * forms one start/end interval, so every add, set and remove touches both lists at the same
     * index.
     */
    private ArrayList<String> D_tStartArr,D_tEndArr;
    private ListViewSetting lSetting;

    /**
     * df formats dates and tf formats times. tf parses a time-only string to a Date on a single
     * fixed day, so subtracting two parsed times gives the interval length in milliseconds.
     */
    public SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
    private DateTimeCheck DTCheck;
    private Msg msg;

    /**
     * RD holds the records from the last record query and BTD the wake/sleep entries from the last
     * bed-time query; SelIndex indexes whichever list matches the current mode.
     */
    public ArrayList<RecordInfo> RD;
    public ArrayList<BedTimeInfo> BTD;

    /**
     * SUBREQUEST_CODE tags the AddrecordActivity request so onActivityResult can spot it, and
     * RESULT5_CODE is the result code sent back when the back key closes this screen.
     */
    public final static int SUBREQUEST_CODE=2, RESULT5_CODE=5;
    /**
     * HaveQuery turns true after the first query, and from then on mode switches and sub-activity
     * results re-query by themselves; the two update flags go back to the caller.
     */
    private boolean HaveQuery,HaveUpdate,HaveBedTimeUpdate;
    private byte QueryMode;
    /**
     * SelIndex is the long-pressed row, TimeSelIndex the chosen interval in the time dialog (-1
     * for none), and BakResSelIndex the option picked in the backup/restore dialog.
     */
    private int tMode,TaskId,SelIndex,BakResSelIndex,TimeSelIndex;

    //摇动截屏
    private PrintScreen pScreen;
    /**
     * sensorManager is registered in onResume and unregistered in onPause, and vibrator is passed
     * to PrintScreen.CapturePic.
     */
    private SensorManager sensorManager;
    private Vibrator vibrator;
    private ImageButtonSetting iSetting;
    /**
     * timer drives the periodic reset of the shake counter and is cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * The -1 indexes mean no row is picked yet; QueryMode starts at 0 and onCreate may change it
     * to 1 when no task name arrives.
     */
    public TaskdataActivity() {
        SelIndex = -1;
        TimeSelIndex = -1;
        HaveQuery = false;
        HaveUpdate = false;
        HaveBedTimeUpdate = false;
        QueryMode = 0;
        pScreen = new PrintScreen(this);
        iSetting = new ImageButtonSetting();
        sensorManager = null;
        vibrator = null;
        BTD = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskdata);

        // All views are looked up before any listener is attached, because the listeners and the
        // query code below use these fields.
        EDateStart = (EditText)findViewById(R.id.Taskdata_EDateStart);
        EDateEnd = (EditText)findViewById(R.id.Taskdata_EDateEnd);
        RecordList = (ListView)findViewById(R.id.Taskdata_RecordList);
        BGoQuery = (Button)findViewById(R.id.Taskdata_BGoQuery);
        IBSelTask = (ImageButton)findViewById(R.id.Taskdata_IBSelTask);
        IBAllTasks = (ImageButton)findViewById(R.id.Taskdata_IBAllTasks);
        IBBedTime = (ImageButton)findViewById(R.id.Taskdata_IBBedTime);
        TSelTask = (TextView)findViewById(R.id.Taskdata_TSelTask);
        TAllTasks = (TextView)findViewById(R.id.Taskdata_TAllTasks);
        TBedTime = (TextView)findViewById(R.id.Taskdata_TBedTime);
        BDTitleLayout = (LinearLayout)findViewById(R.id.TaskData_BDTitleLayout);
        TQueryDate = (TextView)findViewById(R.id.Taskdata_TQueryDate);
        MainLayout = (LinearLayout)findViewById(R.id.Taskdata_MainLayout);
        DTCheck = new DateTimeCheck(this);

        //初始查询日期设置为7天前
        EDateStart.setText(df.format(new Date(new Date().getTime()-7*24*60*60*1000)));
        EDateEnd.setText(df.format(new Date()));

        //时间活动查询日期TextView和编辑控件隐藏
        BDTitleLayout.setVisibility(View.INVISIBLE);

        //注册ListView上下文菜单，更改record注释和删除record
        registerForContextMenu(RecordList);

        // The comment-display setting is read from the "Taskdata" preferences and defaults to true
        // when nothing has been stored.
        ShowDataComment = getSharedPreferences("Taskdata", MODE_PRIVATE).getBoolean("ShowComment",true);

        //获取Bundle携带的Tasks的Id
        Intent TaskdataIntent = getIntent();
        Bundle bundle = TaskdataIntent.getExtras();
        // The extras carry everything the caller knows: tMode is passed on to the bed-time queries
        // and the add screens, and TaskId defaults to -1 when the caller left it out.
        tMode = bundle.getInt("tMode");
        TaskId = bundle.getInt("TaskId", -1);
        TaskName = bundle.getString("TaskName","");
        TaskNames = bundle.getStringArray("TaskNames");
        TaskLocked = bundle.getBoolean("TaskLocked", false);
        TasksLocked = bundle.getBooleanArray("TasksLocked");
        TaskIds = bundle.getIntArray("TaskIds");
        GroupId = bundle.getInt("GroupId");

        //摇动截屏
        ScreenByLongClick = bundle.getBoolean("ScreenByLongClick");
        ViewModeOn = bundle.getBoolean("ViewModeOn");
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        //计时器用于重置摇动次数计数
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread and only writes when the counter is non-zero.
                if(pScreen.ShakeCount > 0) pScreen.ShakeCount = 0;
            }
        };
        // A task runs every 600 ms on the Timer's own thread and zeroes the shake counter. Shakes
        // must therefore fall within the same 600 ms window to count together. The Timer is
        // cancelled in onDestroy.
        timer.schedule(task, 600L, 600L);

        msg = new Msg(this);
        lSetting = new ListViewSetting(this);
        //根据获取来的数据设置显示内容
        if(TaskName.length() == 0){   //无Task名传入，表示查看所有Task的记录
            QueryMode = 1;
            //全部活动按钮改为选中
            iSetting.TurnColor(IBSelTask,TSelTask,true);
        }
        else{
            //设置当前选中的活动按钮背景为选中Icon（图标资源基准Id加上IconId）
            IBSelTask.setImageResource(2130837601 + bundle.getInt("IconId"));
            //设置全部活动按钮背景为可选框
            iSetting.TurnColor(IBAllTasks,TAllTasks,true);
            //设置监听
            IBSelTask.setOnClickListener(SelTaskClickListener);
            TSelTask.setOnClickListener(SelTaskClickListener);
        }

        //设置时间活动按钮初始背景为非选择状态
        iSetting.TurnColor(IBBedTime,TBedTime,true);

        //设置全部活动和时间活动按钮的监听器
        IBAllTasks.setOnClickListener(AllTasksClickListener);
        TAllTasks.setOnClickListener(AllTasksClickListener);

        IBBedTime.setOnClickListener(BedTimeClickListener);
        TBedTime.setOnClickListener(BedTimeClickListener);

        //设置日期选择控件单击监听
        EDateStart.setOnClickListener(DTCheck.DateClickListener);
        EDateEnd.setOnClickListener(DTCheck.DateClickListener);

        //长按截屏
        if (ScreenByLongClick) {
            MainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The capture vibrates the device through the vibrator it is given; on success
                    // CaptureChoice offers what to do with the image. Returning false leaves the
                    // long press unconsumed.
                    if (pScreen.CapturePic(vibrator)) {
                        pScreen.CaptureChoice();
                    } else {
                        msg.Show("图片捕获失败！");
                    }
                    return false;
                }
            });
        }

        RecordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is saved here because the context menu callback gets no position
                // of its own. Returning false lets the long press go on to open the context menu
                // registered for RecordList, which then works on RD or BTD at SelIndex.
                SelIndex = position;
                return false;
            }
        });

        BGoQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date strings are passed to the query as typed; an exception raised by the
                // query is reported as a date-format error, while list-building errors are caught
                // inside setRecordList and setBedTimeList.
                try{
                    DStart = EDateStart.getText().toString();
                    DEnd = EDateEnd.getText().toString();
                    // Modes 0 and 1 both go through RecordQuery, which picks the id set by
                    // QueryMode; mode 2 queries the wake/sleep table.
                    if(QueryMode == 0 || QueryMode == 1){
                        RecordQuery();
                        setRecordList();
                    }
                    else if(QueryMode == 2){
                        BedTimeQuery();
                        setBedTimeList();
                    }
                }
                catch(Exception e){
                    //输出栈信息
                    e.printStackTrace();
                    msg.Show("日期格式有误！");
                }
            }
        });
    }

    /*******摇动截图********/
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    protected void onPause(){
        super.onPause();
        // Unregistering on pause stops the listener from receiving sensor events while the screen
        // is in the background; onResume registers it again.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Linear acceleration leaves gravity out of the values that CheckShake judges.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancelling stops the Timer thread, which would otherwise keep resetting the counter
        // after the activity is gone.
        timer.cancel();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()){
            case Sensor.TYPE_LINEAR_ACCELERATION:
                // CheckShake decides from the acceleration values whether a shake is complete, and
                // then the capture runs the same steps as the long-press path.
                if(pScreen.CheckShake(event.values)){
                    if (pScreen.CapturePic(vibrator)) {
                        pScreen.CaptureChoice();
                    } else {
                        msg.Show("图片捕获失败！");
                    }
                }
                break;
            default:
                break;
        }
    }
    /*********************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_taskdata, menu);
        // The checkbox shown in the menu matches the current ShowDataComment value.
        menu.findItem(R.id.Menu_ShowDataComment).setChecked(ShowDataComment);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // In record modes, adding happens in AddrecordActivity, started for a result so that
            // onActivityResult can re-query once it returns.
            case R.id.Menu_DataAdd: //添加记录
                if(QueryMode == 0 || QueryMode == 1){
                    Intent AddrecordIntent = new Intent();
                    AddrecordIntent.setClass(this, AddrecordActivity.class);
                    AddrecordIntent.putExtra("tMode",tMode);
                    AddrecordIntent.putExtra("TaskName", TaskName);
                    AddrecordIntent.putExtra("TaskNames",TaskNames);
                    AddrecordIntent.putExtra("TasksLocked", TasksLocked);
                    AddrecordIntent.putExtra("TaskIds", TaskIds);
                    startActivityForResult(AddrecordIntent, SUBREQUEST_CODE);
                }
                else if(QueryMode == 2){
                    //获取添加时间的dialog布局，同时获取其组件
                    LayoutInflater Bed_inflater = LayoutInflater.from(this);
                    View AddView = Bed_inflater.inflate(R.layout.dialog_editbedtime, null);
                    RadioGroup RWakeSleepGroup = (RadioGroup)AddView.findViewById(R.id.Dialog_RWakeSleepGroup);
                    final EditText EDate = (EditText)AddView.findViewById(R.id.Dialog_EDate);
                    final EditText ETime = (EditText)AddView.findViewById(R.id.Dialog_ETime);

                    //初始化组件
                    //起床单选按钮初始请选中
                    RWakeSleepGroup.check(R.id.Dialog_RWake);
                    // WakeSleep is reset to match the pre-checked wake button, because the change
                    // listener fires only when the user picks another option.
                    WakeSleep = 0;

                    //时间默认设置为当前日期和时间
                    EDate.setText(df.format(new Date()));
                    ETime.setText(tf.format(new Date()));

                    //设置控件监听
                    EDate.setOnClickListener(DTCheck.DateClickListener);
                    // The date field opens a picker on click, while the time field uses the time
                    // helper on long click.
                    ETime.setOnLongClickListener(DTCheck.TimeLongClickListener);

                    RWakeSleepGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            WakeSleep = (checkedId == R.id.Dialog_RWake)? 0 : 1;
                        }
                    });

                    new AlertDialog.Builder(this).setTitle("添加新记录").setView(AddView)
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    db_BedTimeManage BTManager =  new db_BedTimeManage(TaskdataActivity.this);
                                    // insertBedTime returns false when the insert is refused, and
                                    // the message shown depends on whether a wake or a sleep entry
                                    // was being added.
                                    if (BTManager.insertBedTime(tMode, WakeSleep, EDate.getText().toString(),
                                            ETime.getText().toString())) {
                                        //数据刷新处理
                                        HaveBedTimeUpdate = true;

                                        // The refresh reuses DStart and DEnd from the last
                                        // query-button press, so the list shows the same date
                                        // range it showed before the add.
                                        BedTimeQuery();
                                        setBedTimeList();
                                    } else {    //每天最多起床1次和睡觉2次
                                        if(WakeSleep == 0) msg.Show("一天最多只能有一次起床记录哦！");
                                        else if(WakeSleep == 1) msg.Show("一天最多只能有两次睡觉记录哦！");
                                    }
                                }
                            })
                            .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                }
                break;
                //数据库备份还原
            case R.id.Menu_DataBakRes:
                // In view mode only the message is shown and no dialog opens.
                if(ViewModeOn){
                    msg.Show("浏览者模式下不能进行数据备份还原操作哦！");
                }
                else{
                    // The index is reset to 0 to match the item pre-checked by
                    // setSingleChoiceItems, since the item listener fires only when the user taps
                    // an option.
                    BakResSelIndex = 0;
                    AlertDialog.Builder al = new AlertDialog.Builder(this);
                    al.setTitle("请选择您要进行的操作：");
                    al.setIcon(R.drawable.database);
                    final String[] BakResItems =
                            {   "备份系统数据库",
                                "还原系统数据库"};
                    al.setSingleChoiceItems(BakResItems, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BakResSelIndex = which;
                        }
                    });
                    al.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog BackupAlert, RestoreAlert;
                            // Index 0 leads to a backup confirmation and index 1 to a restore
                            // confirmation; each runs db_FileManager only after the user presses
                            // yes.
                            switch (BakResSelIndex) {
                                case 0:
                                    BackupAlert = new AlertDialog.Builder(TaskdataActivity.this).create();
                                    BackupAlert.setIcon(R.drawable.database);
                                    BackupAlert.setTitle("系统提示：");
                                    BackupAlert.setMessage("您确定备份数据库？");
                                    BackupAlert.setButton(AlertDialog.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            db_FileManager FM = new db_FileManager(TaskdataActivity.this);
                                            try{
                                                //在error结构中传回数据库备份失败信息
                                                if(FM.dbFileOperation(db_FileManager.COMMAND_BACKUP,db_FileManager.COMMAND_ISCONTACT) == -2) msg.Show(FM.ErrMessage);
                                                else msg.Show("已成功将数据库备份至SD卡中的\"掌时者数据\"目录下！");
                                            }
                                            catch(Exception e){
                                                msg.Show("数据库备份失败！");
                                            }
                                        }
                                    });
                                    BackupAlert.setButton(AlertDialog.BUTTON_NEGATIVE, "否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    BackupAlert.show();
                                    break;
                                case 1:
                                    RestoreAlert = new AlertDialog.Builder(TaskdataActivity.this).create();
                                    RestoreAlert.setIcon(R.drawable.database);
                                    RestoreAlert.setTitle("系统提示：");
                                    RestoreAlert.setMessage("您确定还原数据库？数据库还原后现有的所有数据将被覆盖。");
                                    RestoreAlert.setButton(AlertDialog.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            db_FileManager FM = new db_FileManager(TaskdataActivity.this);
                                            try{
                                                // On restore, -2 is reported as a missing backup
                                                // file; the success message tells the user the
                                                // restored data applies after the app restarts.
                                                if(FM.dbFileOperation(db_FileManager.COMMAND_RESTORE,db_FileManager.COMMAND_ISCONTACT) == -2) msg.Show("备份文件不存在，请确保您已经把timerec.db保存在\"掌时者数据\"文件夹下！");
                                                else msg.Show("数据库还原成功！重启软件后生效。");
                                            }
                                            catch(Exception e){
                                                msg.Show("数据库备份失败！");
                                            }
                                        }
                                    });
                                    RestoreAlert.setButton(AlertDialog.BUTTON_NEGATIVE, "否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    RestoreAlert.show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    al.create().show();
                }
                break;
            case R.id.Menu_ShowDataComment: //是否显示数据注释
                // The toggle flips the field and the checkbox together. The list is rebuilt only
                // in record modes after a query, because wake/sleep rows show no comment and RD is
                // empty of data before a query.
                ShowDataComment = !ShowDataComment;
                item.setChecked(ShowDataComment);
                if(QueryMode == 0 || QueryMode == 1){
                    if(HaveQuery){
                        setRecordList();
                    }
                }

                break;
            default:
                break;
        }
        // Every branch falls through to the superclass call, which decides the returned value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 0, 1 and 2 are the ids onContextItemSelected switches on. In wake/sleep mode,
        // id 0 (change comment) has no case and does nothing.
        menu.setHeaderTitle("对选中记录的操作");
        menu.add(0, 0, 0, "更改备注");
        menu.add(0, 1, 0, "更改时间");
        menu.add(0, 2, 0, "删除该记录");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final  EditText timeEdit,commentEdit;
        // In record modes, view mode blocks changes first; after that a lock blocks them, using
        // TaskLocked in mode 0 and the lock of the record's own task, found by name, in mode 1.
        if(QueryMode == 0 || QueryMode == 1){
            if(ViewModeOn){
                msg.Show("浏览者模式下不能修改任务的记录哦！");
            }
            else if(QueryMode == 0 ? TaskLocked: getTaskLocked(RD.get(SelIndex).Name)){
                msg.Show("不能修改已被锁定的任务的记录哦！");
            }
            else{
                switch (item.getItemId()){
                    case 0: //更改备注
                        //获取dialog中的edittext控件
                        LayoutInflater Rec_comment_inflater = LayoutInflater.from(this);
                        View Rec_comment_View = Rec_comment_inflater.inflate(R.layout.dialog_edit, null);
                        commentEdit = (EditText)Rec_comment_View.findViewById(R.id.editText);
                        //初始化内容
                        commentEdit.setText(RD.get(SelIndex).Comment);

                        new AlertDialog.Builder(this).setTitle("更改备注").setView(Rec_comment_View)
                                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //相当于更新ListView里的RD变量
                                        RD.get(SelIndex).Comment = commentEdit.getText().toString();
                                        //更新数据库
                                        db_RecordsManage RManager = new db_RecordsManage(TaskdataActivity.this);
                                        RManager.UpdateRecordComment(RD.get(SelIndex).id, RD.get(SelIndex).Comment);
                                        //重新设置ListView
                                        setRecordList();
                                    }
                                })
                                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                        break;
                    case 1: //更改时间
                        //获取dialog中的edittext控件
                        LayoutInflater Rec_timeList_inflater = LayoutInflater.from(this);
                        View Rec_timeList_View = Rec_timeList_inflater.inflate(R.layout.dialog_edittimes, null);
                        final ListView D_TimeList = (ListView)Rec_timeList_View.findViewById(R.id.Dialog2_TimeList);
                        final EditText D_EStartTime = (EditText)Rec_timeList_View.findViewById(R.id.Dialog2_EStartTime);
                        final EditText D_EEndTime = (EditText)Rec_timeList_View.findViewById(R.id.Dialog2_EEndTime);
                        final Button D_BAdd = (Button)Rec_timeList_View.findViewById(R.id.Dialog2_BAdd);
                        final ImageView D_IEdit = (ImageView)Rec_timeList_View.findViewById(R.id.Dialog2_IEdit);
                        final ImageView D_IDelete = (ImageView)Rec_timeList_View.findViewById(R.id.Dialog2_IDelete);
                        final ImageView D_IClear = (ImageView)Rec_timeList_View.findViewById(R.id.Dialog2_IClear);
                        //初始化内容
                        final String D_Date = RD.get(SelIndex).tStart.split(" ")[0];    //不用考虑多个时间的情况

                        final GetTimeLength GL = new GetTimeLength();
                        //拆分出参与计算时长的开始和结束时间
                        String[] D_PrevStartTimes = RD.get(SelIndex).tStart.split("\n");
                        String[] D_PrevEndTimes = RD.get(SelIndex).tEnd.split("\n");
                        D_tStartArr = new ArrayList<String>();
                        D_tEndArr = new ArrayList<String>();
                        // Selection and edit mode are reset each time the dialog opens, because
                        // these fields outlive earlier dialogs.
                        TimeSelIndex = -1;
                        D_EditMode = false;

                        for(int i=0;i<D_PrevStartTimes.length;++i){
                            // Index 1 after splitting on the space is the HH:mm:ss part.
                            D_tStartArr.add(D_PrevStartTimes[i].split(" ")[1]);
                            D_tEndArr.add(D_PrevEndTimes[i].split(" ")[1]);
                        }

                        //设置时间ListView
                        D_SetTimeList(D_TimeList, D_IDelete, D_IClear);

                        // Both time fields start at the current time for adding a new interval.
                        D_EStartTime.setText(tf.format(new Date()));    //默认设置为当前时间
                        D_EEndTime.setText(tf.format(new Date()));
                        D_EStartTime.setOnLongClickListener(DTCheck.TimeLongClickListener);
                        D_EEndTime.setOnLongClickListener(DTCheck.TimeLongClickListener);

                        D_IEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The edit toggle needs a selected interval. Turning it on loads
                                // that interval into the fields and relabels the button; turning
                                // it off returns to add mode.
                                if (TimeSelIndex != -1) {
                                    if (!D_EditMode) {
                                        D_EditMode = true;
                                        // The green background marks that the button below will
                                        // replace the selected interval instead of appending.
                                        D_IEdit.setBackgroundColor(Color.parseColor("#00FF7F"));
                                        D_EStartTime.setText(D_tStartArr.get(TimeSelIndex));
                                        D_EEndTime.setText(D_tEndArr.get(TimeSelIndex));
                                        D_BAdd.setText("更改");
                                    } else {
                                        D_EditMode = false;
                                        D_CancelEditMode(D_BAdd, D_IEdit);
                                    }
                                }
                            }
                        });

                        //IDelete的删除时间监听器
                        D_IDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TimeSelIndex != -1) {
                                    // Removing the same index from both lists keeps the pairs
                                    // aligned. The selection is cleared because the indexes after
                                    // it shift down by one.
                                    D_tStartArr.remove(TimeSelIndex);
                                    D_tEndArr.remove(TimeSelIndex);
                                    TimeSelIndex = -1;
                                    D_SetTimeList(D_TimeList, D_IDelete, D_IClear);
                                    //改为添加模式
                                    D_EditMode = false;
                                    D_CancelEditMode(D_BAdd, D_IEdit);
                                }
                            }
                        });

                        //IClear的清除时间监听器
                        D_IClear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing leaves no interval to edit, so edit mode is switched
                                // off as well.
                                D_tStartArr.clear();
                                D_tEndArr.clear();
                                TimeSelIndex = -1;
                                D_SetTimeList(D_TimeList, D_IDelete, D_IClear);
                                //改为添加模式
                                D_EditMode = false;
                                D_CancelEditMode(D_BAdd,D_IEdit);
                            }
                        });

                        //时间ListView的监听
                        D_TimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // While editing, tapping another row loads that row into the
                                // fields. The selection moves in every case, so it also chooses
                                // the target for delete and for the next edit toggle.
                                if(D_EditMode && position != TimeSelIndex){
                                    D_EStartTime.setText(D_tStartArr.get(position));
                                    D_EEndTime.setText(D_tEndArr.get(position));
                                }
                                TimeSelIndex = position;
                            }
                        });

                        //D_BAdd的监听器，添加或更改时间
                        D_BAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Both fields must pass CheckTime before they are compared.
                                    // Equal start and end times pass, giving a zero-length
                                    // interval, while a start of 09:30:00 with an end of 09:15:00
                                    // is rejected.
                                    if (DTCheck.CheckTime(D_EStartTime.getText().toString()) && DTCheck.CheckTime(D_EEndTime.getText().toString())) {
                                        if (tf.parse(D_EStartTime.getText().toString()).getTime() > tf.parse(D_EEndTime.getText().toString()).getTime()) {
                                            msg.Show("终止时间怎么能早于开始时间呢？");
                                        } else {
                                            // Edit mode overwrites the interval at TimeSelIndex
                                            // and then goes back to add mode. Add mode appends and
                                            // copies the end into the start field, so after adding
                                            // 08:00:00–09:00:00 the next start reads 09:00:00.
                                            if (D_EditMode) {   //表示更改模式选择才更改
                                                D_tStartArr.set(TimeSelIndex, D_EStartTime.getText().toString());
                                                D_tEndArr.set(TimeSelIndex, D_EEndTime.getText().toString());
                                                D_EditMode = false;
                                                D_CancelEditMode(D_BAdd, D_IEdit);
                                            } else {
                                                //每次添加都将新的起始时间添加进list数组
                                                D_tStartArr.add(D_EStartTime.getText().toString());
                                                D_tEndArr.add(D_EEndTime.getText().toString());
                                                //把当前添加的Ending直接作为下一次的Starting
                                                D_EStartTime.setText(D_EEndTime.getText().toString());
                                            }
                                            D_SetTimeList(D_TimeList, D_IDelete, D_IClear);
                                        }
                                    } else msg.Show("您输入的时间格式有误哦！");
                                } catch (Exception e) {
                                    msg.Show("时间添加失败！");
                                }
                            }
                        });

                        new AlertDialog.Builder(this).setTitle("更改起止时间").setView(Rec_timeList_View)
                                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Saving with no intervals only shows a message; the
                                        // dialog still closes and the record stays unchanged.
                                        if(D_tStartArr.size() == 0){
                                            msg.Show("您还没有添加起止时间哦！");
                                        }
                                        else{
                                            try{
                                                String D_tStartStr="",D_tEndStr="",D_tLengthStr="";
                                                long D_StartTime,D_EndTime;
                                                int IdCount = D_tStartArr.size();
                                                // Each interval becomes a date-plus-time line in
                                                // both strings and a length line. For 08:00:00 to
                                                // 09:30:00 the parsed difference is 5,400,000 ms; it
                                                // is cast to int and divided by 1000, giving 5400
                                                // seconds for SecondToStr.
                                                for(int i=0;i<IdCount;++i){
                                                    //格式化显示
                                                    D_tStartStr += (D_Date+ " " + D_tStartArr.get(i)+"\n");
                                                    D_tEndStr += (D_Date+ " " + D_tEndArr.get(i)+"\n");
                                                    //计算时间长度
                                                    D_StartTime = tf.parse(D_tStartArr.get(i)).getTime();
                                                    D_EndTime = tf.parse(D_tEndArr.get(i)).getTime();
                                                    D_tLengthStr += (GL.SecondToStr((int)(D_EndTime - D_StartTime)/1000) +"\n");
                                                }
                                                //更新显示
                                                RD.get(SelIndex).tStart = D_tStartStr.substring(0,D_tStartStr.length()-1);
                                                RD.get(SelIndex).tEnd = D_tEndStr.substring(0,D_tEndStr.length()-1);
                                                RD.get(SelIndex).tLength = D_tLengthStr.substring(0,D_tLengthStr.length()-1);

                                                //更新数据库
                                                db_RecordsManage RManager = new db_RecordsManage(TaskdataActivity.this);
                                                // The database gets the new start and end strings,
                                                // while tLength is recomputed only on the in-memory
                                                // record so the rebuilt list shows it.
                                                RManager.UpdateRecordTime(RD.get(SelIndex).id,RD.get(SelIndex).tStart,
                                                        RD.get(SelIndex).tEnd);
                                                //重新设置ListView
                                                setRecordList();
                                            }
                                            catch(Exception e){
                                                msg.Show("更改时间失败！");
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                        break;
                    case 2: //删除记录
                        new AlertDialog.Builder(this).setIcon(R.drawable.delete).setTitle("系统提示：")
                                .setMessage("您确定删除当前记录？").setPositiveButton("是",new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                db_RecordsManage RManager = new db_RecordsManage(TaskdataActivity.this);
                                // The row is deleted from the database by task id and record id,
                                // then removed from RD at the same index so the rebuilt list
                                // matches without a new query.
                                RManager.DeleteRecord(RD.get(SelIndex).TaskId, RD.get(SelIndex).id);
                                RD.remove(SelIndex);
                                setRecordList();

                                //数据更新
                                HaveUpdate = true;
                            }
                        })
                                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                        break;
                    default:
                        break;
                }

            }
        }
        else if(QueryMode == 2){//时间活动模式
            // Wake/sleep entries support only changing the time and deleting; this branch has no
            // view-mode or lock check.
            switch (item.getItemId()){
                case 1: //更改时间
                    LayoutInflater Bed_time_inflater = LayoutInflater.from(this);
                    View TimeView = Bed_time_inflater.inflate(R.layout.dialog_edit, null);
                    timeEdit = (EditText)TimeView.findViewById(R.id.editText);
                    timeEdit.setText(BTD.get(SelIndex).time);
                    // The input type asks the keyboard for time entry; the long-click helper
                    // offers a time picker.
                    timeEdit.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);
                    timeEdit.setOnLongClickListener(DTCheck.TimeLongClickListener);

                    new AlertDialog.Builder(this).setTitle("更改时间").setView(TimeView)
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The typed text is saved only after CheckTime accepts it;
                                        // the in-memory entry and the database row are then
                                        // updated to the same string.
                                        if (!DTCheck.CheckTime(timeEdit.getText().toString())) {
                                            msg.Show("您输入的时间格式有误哦！");
                                        } else {
                                            //更新数据并重新设置List
                                            BTD.get(SelIndex).time = timeEdit.getText().toString();
                                            db_BedTimeManage BTManage = new db_BedTimeManage(TaskdataActivity.this);
                                            BTManage.UpdateBedTime(BTD.get(SelIndex).id, timeEdit.getText().toString());
                                            HaveBedTimeUpdate = true;

                                            setBedTimeList();
                                        }
                                    } catch (Exception e) {
                                        msg.Show("时间更新失败！");
                                    }
                                }
                            })
                            .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                    break;
                case 2: //删除记录
                    new AlertDialog.Builder(this).setIcon(R.drawable.delete).setTitle("系统提示：")
                            .setMessage("您确定删除当前记录？").setPositiveButton("是",new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            db_BedTimeManage BTManager = new db_BedTimeManage(TaskdataActivity.this);
                            // The entry is deleted by its id, then removed from BTD at the same
                            // index before the list is rebuilt.
                            BTManager.DeleteRecord(BTD.get(SelIndex).id);
                            BTD.remove(SelIndex);
                            setBedTimeList();

                            //数据更新(标志位位于更新)
                            HaveBedTimeUpdate = true;
                        }
                    })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /*********************事件监听*****************************/
    private View.OnClickListener SelTaskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving wake/sleep mode hides its date bar. The query reruns right away only after
            // the user has queried once; otherwise it waits for the query button.
            if(QueryMode != 0){ //即为1或2
                //如果从时间活动转为特定活动查询，先将查询日期菜单隐藏
                if(QueryMode == 2) BDTitleLayout.setVisibility(View.INVISIBLE);

                QueryMode = 0;  //对具体任务工作模式，直接继续查询
                iSetting.TurnColor(IBSelTask,TSelTask,false);
                iSetting.TurnColor(IBAllTasks,TAllTasks,true);
                iSetting.TurnColor(IBBedTime,TBedTime,true);
                if(HaveQuery){
                    RecordQuery();
                    setRecordList();
                }
            }
        }
    };

    private View.OnClickListener AllTasksClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This mirrors the single-task listener, but switches to mode 1, which queries every
            // id in TaskIds.
            if(QueryMode != 1){ //即为0或2
                //如果从时间活动转为全部活动查询，先将查询日期菜单隐藏
                if(QueryMode == 2) BDTitleLayout.setVisibility(View.INVISIBLE);

                QueryMode = 1;  //全部任务工作模式，直接继续查询
                iSetting.TurnColor(IBAllTasks,TAllTasks,false);
                iSetting.TurnColor(IBSelTask,TSelTask,true);
                iSetting.TurnColor(IBBedTime,TBedTime,true);
                if(HaveQuery){
                    RecordQuery();
                    setRecordList();
                }
            }
        }
    };

    //时间活动监听事件
    private View.OnClickListener BedTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Entering wake/sleep mode shows the date bar and reuses the last DStart and DEnd if a
            // query has already run.
            if(QueryMode != 2){ //即为0或1
                QueryMode = 2;  //时间活动模式，直接继续查询
                BDTitleLayout.setVisibility(View.VISIBLE);  //显示日期菜单
                iSetting.TurnColor(IBBedTime,TBedTime,false);
                iSetting.TurnColor(IBSelTask,TSelTask,true);
                iSetting.TurnColor(IBAllTasks,TAllTasks,true);
                if(HaveQuery){
                    BedTimeQuery();
                    setBedTimeList();
                }
            }
        }
    };

    /********************************************************/

    /*******************数据显示******************/
    public void RecordQuery(){
        // Mode 0 wraps the single TaskId in an array so both modes can use the same getRecords
        // call. In any other mode RD is left unchanged, yet HaveQuery is still set.
        db_RecordsManage RManage = new db_RecordsManage(this);
        if(QueryMode == 0 ) RD = RManage.getRecords(new int[]{TaskId}, DStart, DEnd);
        else if(QueryMode == 1) RD = RManage.getRecords(TaskIds, DStart, DEnd);
        HaveQuery = true;
    }

    public void setRecordList(){
        try{
            //生成要显示的记录列表
            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
            int id=0;   //简单地根据添加记录先后顺序定下Id
            // Each record becomes one row. GId is a display number counting from 1 in list order,
            // not the record's database id.
            for(RecordInfo Record: RD){    //循环添加到ArrayList中
                //用于显示额外信息（如所属任务、日期、备注）
                String MoreInfoStr = "";
                if(QueryMode == 1) MoreInfoStr += Record.Name;
                // The extra-info text is the task name (all-tasks mode only), then the date part
                // of the first start line, then the comment when comments are shown, separated by
                // full-width spaces.
                MoreInfoStr += ((MoreInfoStr == "" ? "":"　") + Record.tStart.split(" ")[0]);
                if(ShowDataComment) MoreInfoStr += ("　备注：" + Record.Comment);

                //设置起始与结束时间显示
                String tStartStr = "",tEndStr = "";
                String[] tStartArr = Record.tStart.split("\n");
                String[] tEndArr = Record.tEnd.split("\n");
                // Each interval line is cut down to its time part so the row shows one start and
                // one end per line; tEnd must have at least as many lines as tStart.
                for(int j=0;j<tStartArr.length;++j){
                    tStartStr += (tStartArr[j].split(" ")[1] + "\n");    //分别取出时间
                    tEndStr += (tEndArr[j].split(" ")[1] + "\n");
                }

                //HashMap对象服务：显示记录信息，隐藏起止日期时间
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("GId", ++id);
                // Only the trailing newline is removed. A record with an empty tStart would fail
                // on the split above and be caught below.
                map.put("GTStart", tStartStr.substring(0,tStartStr.length()-1));  //去掉最后一个
                map.put("GTEnd", tEndStr.substring(0,tEndStr.length()-1));
                map.put("GTLength", Record.tLength);
                map.put("GMoreInfo", MoreInfoStr);

                listItem.add(map);
            }

            // The key array and the view-id array are matched by position, so each map key fills
            // the view at the same index.
            SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,
                                R.layout.item_recorddata,    //自定义ListItem View
                                new String[] {"GId", "GTStart", "GTEnd", "GTLength","GMoreInfo"},
                                new int[] {R.id.GId, R.id.GTStart, R.id.GTEnd, R.id.GTLength,R.id.GMoreInfo});

            //添加并且显示
            RecordList.setAdapter(listItemAdapter);

            //数据更新标志
            HaveUpdate = true;
        }
        catch(Exception e){
            // Any failure while building the rows, such as RD still being null, replaces the list
            // update with this message.
            msg.Show("获取数据失败");
        }
    }

    //时间查询
    public void BedTimeQuery(){
        db_BedTimeManage BManage = new db_BedTimeManage(this);
        // tMode is passed through to getBedTimes together with the date range.
        BTD = BManage.getBedTimes(tMode, DStart, DEnd);
        HaveQuery = true;
    }

    //设置时间List
    public void setBedTimeList(){
        try{
            //生成要显示的记录列表
            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
            int id=0;   //简单地根据添加记录先后顺序定下Id
            for(BedTimeInfo BedTime: BTD){    //循环添加到ArrayList中
                //HashMap对象服务：显示记录信息
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("BTId", ++id);
                // WakeSleep 0 shows as wake; any other value shows as sleep.
                map.put("BTWakeSleep", (BedTime.WakeSleep == 0)? "起床":"睡觉");
                map.put("BTDate", BedTime.date);
                map.put("BTTime", BedTime.time);

                listItem.add(map);
            }

            // The bed-time rows use their own layout but are placed in the same RecordList used
            // for records, replacing whatever adapter it held.
            SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,
                    R.layout.item_bedtimedata,    //自定义ListItem View
                    new String[] {"BTId", "BTWakeSleep", "BTDate", "BTTime"},
                    new int[] {R.id.BTId, R.id.BTWakeSleep, R.id.BTDate, R.id.BTTime});

            //添加并且显示
            RecordList.setAdapter(listItemAdapter);
        }
        catch(Exception e){
            msg.Show("获取数据失败");
        }
    }


    //处理SubActivity完成后返回的信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from AddrecordActivity marks the data as updated, whatever the result code,
        // and re-queries in record modes once a query has run.
        if(requestCode == SUBREQUEST_CODE){ //只有更新任务后才需要刷新
            HaveUpdate = true;
            //数据被更新后（仅限任务、全部任务记录）需要重新更新listview
            if(QueryMode == 0 || QueryMode == 1){
                if(HaveQuery){
                    RecordQuery();
                    setRecordList();
                }
            }
        }
    }
    /************************************************/

    private void D_SetTimeList(ListView listview, ImageView IDelete, ImageView IClear){
        try{
            //生成要显示的记录列表
            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
            for(int i=0;i<D_tStartArr.size();++i){    //循环添加到ArrayList中
                //HashMap对象服务：显示记录信息
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Row numbers start at 1 and are stored as strings for display.
                map.put("Id", Integer.toString(i+1));   //从1计数
                map.put("StartTime", D_tStartArr.get(i));
                map.put("EndTime", D_tEndArr.get(i));

                listItem.add(map);
            }

            SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,
                    R.layout.item_timeedit,    //自定义ListItem View
                    new String[] {"Id", "StartTime", "EndTime"},
                    new int[] { R.id.TimeItem_GId, R.id.TimeItem_GStartTime,R.id.TimeItem_GEndTime});

            //添加并且显示
            listview.setAdapter(listItemAdapter);

            //根据数据显示调整
            D_ResetTimeListHeight(listview, IDelete, IClear);
        }
        catch(Exception e){ //弹出提示
            msg.Show("添加时间失败");
        }
    }

    /**
     * The list height is recomputed from its rows so every interval shows inside the dialog. The
     * delete icon appears with at least one interval and the clear icon with at least two.
     */
    private void D_ResetTimeListHeight(ListView listView, ImageView IDelete, ImageView IClear){
        int TimeCount = D_tStartArr.size();
        //根据数据重设ListView大小
        lSetting.setHeightBasedOnChildren(listView);
        //自适应更新删除时间和清空时间的显示
        IDelete.setVisibility(TimeCount >= 1? View.VISIBLE: View.GONE);
        IClear.setVisibility(TimeCount >= 2? View.VISIBLE: View.GONE);
    }

    //取消编辑模式，将BAdd改回“添加”后监听执行时为添加模式
    private void D_CancelEditMode(Button BAdd, ImageView IEdit){
        // Only the button label and the edit icon's background are reset here; callers set
        // D_EditMode to false themselves.
        BAdd.setText("添加");
        IEdit.setBackgroundColor(Color.WHITE);
    }

    //按返回键时回传数据更新标志并结束
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled: it returns both update flags under RESULT5_CODE and closes
        // the screen. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent TaskdataIntent = new Intent();
            TaskdataIntent.putExtra("HaveUpdate",HaveUpdate);
            TaskdataIntent.putExtra("HaveBedTimeUpdate",HaveBedTimeUpdate);
            setResult(RESULT5_CODE, TaskdataIntent);
            finish();
        }
        return false;
    }

    /**
     * The search walks TaskNames in order and stops at the first exact name match, so with
     * duplicate names the first index wins. A name that is not found counts as unlocked.
     */
    private boolean getTaskLocked(String TaskName){
        boolean Locked = false;
        for(int i=0;i<TaskNames.length;++i){
            if(TaskNames[i].equals(TaskName)){
                Locked = TasksLocked[i];
                break;
            }
        }
        return Locked;
    }
    /*************************************************************************/
}
