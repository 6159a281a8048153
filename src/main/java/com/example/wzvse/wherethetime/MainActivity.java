/*
 * Keeps a list of tasks for one of three modes and that mode's default group, and launches the
 * screens that start, inspect, edit, chart or create those tasks. onCreate reads the settings from
 * the "Main" preferences, resolves GroupId for tMode and loads the tasks into T. Each launched
 * screen gets extras built from T and from SelIndex, the tapped row. Results come back under
 * REQUEST_CODE and onActivityResult dispatches them by resultCode: it either patches entries of T
 * in place or reloads T, then calls setTaskListContent, which rebuilds the rows and clears
 * SelIndex to -1. Shake readings from the linear-acceleration sensor, and optionally a long click,
 * are handed to PrintScreen for a screen capture; a Timer resets its shake count every 600 ms.
 */
package com.example.wzvse.wherethetime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_BedTimeManage;
import com.example.wzvse.wherethetime.Db.Manage.db_GroupsManage;
import com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage;
import com.example.wzvse.wherethetime.Db.Manage.db_TasksManage;
import com.example.wzvse.wherethetime.Type.Tasks.OneTask;
import com.example.wzvse.wherethetime.Type.Tasks.Tasks;
import com.example.wzvse.wherethetime.Type.WeekDays;
import com.example.wzvse.wherethetime.Util.Msg;
import com.example.wzvse.wherethetime.Util.PrintScreen;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;
import com.igexin.sdk.PushManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SensorEventListener so that linear-acceleration readings reach onSensorChanged while
 * the listener is registered, which is between onResume and onPause.
 */
public class MainActivity extends AppCompatActivity  implements  SensorEventListener {
    /**
     * Every startActivityForResult call here passes this code. onActivityResult ignores any other
     * request code and tells the callers apart by the result code each child activity defines.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Indexed by OneTask.Flag in setTaskListContent, so a task's Flag must be in 0..4; any other
     * value throws ArrayIndexOutOfBoundsException while the list is being built.
     */
    private static final int[] TaskFlags={R.drawable.flag_green,R.drawable.flag_blue,R.drawable.flag_yellow,R.drawable.flag_orange,R.drawable.flag_red};
    private CheckBox CManage;
    /**
     * Read in onCreate, and only there does it decide whether the long-click capture listener is
     * attached. Later config results update the field, the preference and the extras passed to
     * child screens.
     */
    private boolean ScreenByLongClick;

    private GetTimeLength GL;
    private ListView   TaskList;
    private Button     BTaskStart,BTaskData,BTaskStat,BCreate,BProperty,BDelete;
    private TextView   TMode,TBedTime;
    private LinearLayout ManageLayout;
    private LinearLayout MainLayout;
    /**
     * Mirrors the manage checkbox, so that setTaskListContent can uncheck it and hide the manage
     * bar when the list becomes empty.
     */
    private boolean CManageChecked=false;
    private ImageButton IBGuide;
    private RelativeLayout GuideLayout;
    /**
     * Sort labels of the current group. Reloaded whenever the group or mode changes, on a Guide
     * result and after a property edit is saved; passed on to the property, stat and analysis
     * screens.
     */
    private ArrayList<String> TaskSorts;
    /**
     * Indexed by tMode. The context-menu item ids 0, 1 and 2 are assigned straight to tMode, so
     * the two must stay in step.
     */
    public  String[] ModeList;
    /**
     * The string this produces is the day key passed to the record and bed-time database calls.
     */
    public  SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd");      //设置日期格式
    public  SimpleDateFormat tf= new SimpleDateFormat("HH:mm:ss");        //设置时间格式
    public  SimpleDateFormat dtf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期时间格式
    private Handler handler = new Handler();
    /**
     * Holds the TI array and Count for the current group; every loop and extras array here uses
     * Count, not the array length.
     */
    private Tasks T;
    /**
     * SelIndex is -1 when no row is selected, and every action that reads T.TI[SelIndex] either
     * checks for -1 first or runs after a row was tapped. WeekMode is always paired with tMode
     * when a WeekDays is built.
     */
    private int tMode,GroupId,SelIndex,WeekMode;
    private boolean ShowComment,ShowDataSum,CopyLastComment,ViewLastComment,ShowBedTime;
    private boolean TaskStartTorch,ShowUpdateTime,ShowSuggestedTimeLength;
    private boolean ShowTaskSort,ViewModeOn,ShowDailyTimeLength;
    /**
     * A non-empty ViewMode adds the viewer-mode menu item and is the text compared with the typed
     * password. TasksOrder holds "DESC" or "ASC" and is passed straight to getTList.
     */
    private String ViewMode,TasksOrder;
    /**
     * Remembers the viewer-mode menu item, so the dialog button callbacks can set its check state
     * after onOptionsItemSelected has returned.
     */
    private MenuItem currentItem;
    private boolean OpenTaskReminding;
    private boolean OpenBedTime;
    /**
     * Built with this activity as its context. Its ShakeCount is written by the sensor callback on
     * the main thread and cleared by the timer thread.
     */
    private PrintScreen pScreen = new PrintScreen(this);
    private SensorManager sensorManager = null;        //重力感应管理器
    private Vibrator vibrator = null;                  //震动服务
    private Timer timer;                               //摇晃次数清零计时器，于活动销毁时取消
    private Msg msg = new Msg(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialises the push SDK with the application context rather than the activity, so the
        // SDK does not hold a reference to this activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
        TaskList =(ListView) findViewById(R.id.Main_TaskList);

        TMode=(TextView) findViewById(R.id.Main_TMode);
        TBedTime=(TextView) findViewById(R.id.Main_TBedTime);
        CManage=(CheckBox) findViewById(R.id.Main_CManage);
        GuideLayout=(RelativeLayout) findViewById(R.id.Main_GuideLayout);
        IBGuide=(ImageButton) findViewById(R.id.Main_IBGuide);
        BTaskStart=(Button) findViewById(R.id.Main_BTaskStart);
        BTaskData=(Button) findViewById(R.id.Main_BTaskData);
        BTaskStat=(Button) findViewById(R.id.Main_BTaskStat);
        BCreate=(Button) findViewById(R.id.Main_BCreate);
        BProperty=(Button) findViewById(R.id.Main_BProperty);
        BDelete=(Button) findViewById(R.id.Main_BDelete);
        ManageLayout=(LinearLayout) findViewById(R.id.Main_ManageLayout);
        MainLayout=(LinearLayout) findViewById(R.id.Main_MainLayout);

        // A long press on the mode label opens onCreateContextMenu, which is the only way tMode
        // changes.
        registerForContextMenu(TMode);

        ModeList=new String[]{"工作日模式","周末模式","假期模式"};
        GL=new GetTimeLength();

        // Each default applies only while its key is absent. On a first run this gives mode 0,
        // DESC order and viewer mode off with an empty password.
        SharedPreferences sp =getSharedPreferences("Main", MODE_PRIVATE);
        tMode=sp.getInt("Mode", 0);
        ShowComment=sp.getBoolean("ShowComment",false);
        ShowDataSum=sp.getBoolean("ShowDataSum",true);
        ShowUpdateTime=sp.getBoolean("ShowUpdateTime",true);
        OpenTaskReminding=sp.getBoolean("OpenTaskReminding",true);
        OpenBedTime=sp.getBoolean("OpenBedTime",true);
        ShowBedTime=sp.getBoolean("ShowBedTime",true);
        TasksOrder=sp.getString("TasksOrder","DESC");
        ShowDailyTimeLength=sp.getBoolean("ShowDailyTimeLength",true);
        ShowSuggestedTimeLength=sp.getBoolean("ShowSuggestedTimeLength",true);
        ViewLastComment=sp.getBoolean("ViewLastComment",true);
        CopyLastComment=sp.getBoolean("CopyLastComment",true);
        ShowTaskSort=sp.getBoolean("ShowTaskSort",false);
        TaskStartTorch=sp.getBoolean("TaskStartTorch",true);
        ScreenByLongClick=sp.getBoolean("ScreenByLongClick",false);
        WeekMode=sp.getInt("WeekMode",0);
        ViewMode=sp.getString("ViewMode","");
        ViewModeOn=sp.getBoolean("ViewModeOn",false);

        db_GroupsManage GManage = new db_GroupsManage(this);
        // The group is looked up per mode. Switching modes later repeats this lookup, so each mode
        // keeps its own default group.
        GroupId=GManage.getDefaultGroup(tMode);

        // With ShowBedTime off, the label shows the time the activity was created instead of the
        // bed-time summary.
        if (ShowBedTime) {
            db_BedTimeManage BedManage = new db_BedTimeManage(this);          //数据库中读出睡眠相关数据
            TBedTime.setText(BedManage.getBedTimeInfo());
        }
        else TBedTime.setText("登入系统时间："+dtf.format(new Date()));

        TMode.setText(ModeList[tMode]);

        db_TasksManage TManage = new db_TasksManage(this);
        T=TManage.getTList(TasksOrder,GroupId);
        TaskSorts=TManage.getTaskSorts(GroupId);

        // A Taskstart State of 1 or 2 reopens TaskstartActivity with no extras and skips building
        // the list here. Its RESULT4_CODE reply then decides whether this activity refreshes or
        // finishes.
        SharedPreferences Taskstart_sp=getSharedPreferences("Taskstart", MODE_PRIVATE);
        int State=Taskstart_sp.getInt("State",0);
        if (State==1||State==2) {
            Intent TaskstartIntent = new Intent();
            TaskstartIntent.setClass(MainActivity.this, TaskstartActivity.class);
            MainActivity.this.startActivityForResult(TaskstartIntent, REQUEST_CODE);
        }
        else setTaskListContent();

        //重力感应
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        //清除震动
        timer = new Timer();
        // Runs on the Timer's own thread, first after 600 ms and then every 600 ms, so any shake
        // count PrintScreen builds up lasts at most about one interval.
        TimerTask clearShakeTask = new TimerTask() {
            public void run() {
                if (pScreen.ShakeCount > 0) pScreen.ShakeCount = 0;
            }
        };
        timer.schedule(clearShakeTask,600L,600L);

        // The guide button and the create button share one listener. The field is set at
        // construction, before onCreate runs, even though it is declared further down.
        IBGuide.setOnClickListener(NewTasksClickListener);
        TaskList.setOnItemClickListener(new ListView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent,//发生动作的View
                                    View view, //后端UI
                                    int position,  //位置
                                    long id) //内容id
            {
                // Only records the tapped position. Every list rebuild resets it to -1, so after
                // any refresh a row must be tapped again before the per-task buttons act.
                SelIndex=position;
            }
        });
        CManage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // INVISIBLE rather than GONE keeps the bar's space in the layout, so the list does
                // not move when the box is toggled.
                ManageLayout.setVisibility(isChecked ? View.VISIBLE:View.INVISIBLE);
                CManageChecked=isChecked;
            }
        });

        if (ScreenByLongClick) {
            MainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false, so the long click is not consumed and other long-click
                    // handling of the layout can still run.
                    if (pScreen.CapturePic(vibrator)) pScreen.CaptureChoice();
                    else msg.Show("图片捕获失败！");
                    return false;
                }
            });
        }
        //启动任务处理
        BTaskStart.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The checks run in this order: a selection must exist before T.TI[SelIndex] is
                // read, then viewer mode blocks the start, then a non-empty Locked string blocks
                // it.
                if (SelIndex==-1) msg.Show("没有任务被选中");
                else if (ViewModeOn) msg.Show("浏览者模式下不可以运行任务哦！");
                else if(T.TI[SelIndex].Locked.length()>0) msg.Show("当前任务已被锁定，不能运行哦！");
                else {
                    // The suggested length counts only if today falls inside the WeekDays window.
                    // The offset from StartWeekDayId must be at least 0 and below DaysCount, and
                    // Days at that offset must be true. The short-circuit order keeps the Days
                    // index in range. Example: StartWeekDayId 1, DaysCount 5, today 6 gives offset
                    // 5, which is not below 5, so Suggested becomes 0.
                    WeekDays SuggestedWeekDay=new WeekDays(tMode,WeekMode);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    int DayOfWeek=GL.GetDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
                    SuggestedWeekDay.parse(T.TI[SelIndex].WeekDaySuggested);
                    int Suggested=T.TI[SelIndex].SuggestedTimeLength;
                    if (Suggested>0&&(DayOfWeek<SuggestedWeekDay.StartWeekDayId||DayOfWeek-SuggestedWeekDay.StartWeekDayId>=SuggestedWeekDay.DaysCount
                            ||SuggestedWeekDay.Days[DayOfWeek-SuggestedWeekDay.StartWeekDayId]==false)) Suggested=0;
                    Intent TaskstartIntent=new Intent();
                    TaskstartIntent.setClass(MainActivity.this, TaskstartActivity.class);
                    TaskstartIntent.putExtra("tMode",tMode);
                    TaskstartIntent.putExtra("TaskId",T.TI[SelIndex].TaskId);
                    TaskstartIntent.putExtra("tIndex",SelIndex);
                    TaskstartIntent.putExtra("TaskName",T.TI[SelIndex].Name);
                    TaskstartIntent.putExtra("IconId",T.TI[SelIndex].IconId);
                    // An empty Title falls back to the task name for the screen title.
                    TaskstartIntent.putExtra("Title", T.TI[SelIndex].Title.length() == 0 ? T.TI[SelIndex].Name : T.TI[SelIndex].Title);
                    TaskstartIntent.putExtra("BackStage", T.TI[SelIndex].BackStage);
                    TaskstartIntent.putExtra("InfoMode", T.TI[SelIndex].InfoMode);
                    TaskstartIntent.putExtra("DataSum", T.TI[SelIndex].DataSum);
                    TaskstartIntent.putExtra("ViewLastComment", ViewLastComment);
                    TaskstartIntent.putExtra("CopyLastComment", CopyLastComment);
                    TaskstartIntent.putExtra("Torch", TaskStartTorch);
                    // Reminding is passed only when the global option is on and Suggested survived
                    // the weekday check. The two extras below are added only in that same case.
                    TaskstartIntent.putExtra("OpenTaskReminding",OpenTaskReminding&&Suggested>0);
                    if (OpenTaskReminding&&Suggested>0) {
                        db_RecordsManage RManager = new db_RecordsManage(MainActivity.this);
                        // Today's recorded total for this task, keyed by the df date string; the
                        // long from the database is narrowed to int for the extra.
                        int PrevTimeLength = (int)RManager.getTaskTimeLength(T.TI[SelIndex].TaskId,df.format(new Date()));
                        TaskstartIntent.putExtra("PrevTimeLength",PrevTimeLength);
                        TaskstartIntent.putExtra("SuggestedTimeLength",Suggested);
                    }
                    // TaskstartActivity replies with RESULT4_CODE and echoes tIndex, which
                    // onActivityResult uses to find the entry to update.
                    MainActivity.this.startActivityForResult(TaskstartIntent,REQUEST_CODE);
                }
            }
        });
        //查看任务数据
        BTaskData.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent TaskdataIntent=new Intent();
                TaskdataIntent.setClass(MainActivity.this, TaskdataActivity.class);
                TaskdataIntent.putExtra("tMode",tMode);
                TaskdataIntent.putExtra("GroupId",GroupId);
                // Parallel arrays, one slot per valid task; index i in each refers to the same
                // task T.TI[i].
                String[] TaskNames=new String[T.Count];
                boolean[] TasksLocked = new boolean[T.Count];
                int[] TaskIds=new int[T.Count];
                for (int i=0;i<T.Count;i++) {
                    TaskNames[i]=T.TI[i].Name;
                    TasksLocked[i]=(T.TI[i].Locked.length()>0);
                    TaskIds[i]=T.TI[i].TaskId;
                }
                TaskdataIntent.putExtra("TaskNames", TaskNames);
                TaskdataIntent.putExtra("TasksLocked", TasksLocked);
                TaskdataIntent.putExtra("TaskIds",TaskIds);
                // The per-task extras are sent only when a row is selected. The full name, lock
                // and id arrays are sent either way.
                if (SelIndex!=-1) {
                    TaskdataIntent.putExtra("TaskName", T.TI[SelIndex].Name);
                    TaskdataIntent.putExtra("TaskLocked", T.TI[SelIndex].Locked.length()>0);
                    TaskdataIntent.putExtra("TaskId", T.TI[SelIndex].TaskId);
                    TaskdataIntent.putExtra("IconId", T.TI[SelIndex].IconId);
                }
                TaskdataIntent.putExtra("ScreenByLongClick",ScreenByLongClick);
                TaskdataIntent.putExtra("ViewModeOn",ViewModeOn);
                MainActivity.this.startActivityForResult(TaskdataIntent,REQUEST_CODE);
             }
        });
        //任务数据统计
        BTaskStat.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Started with startActivity, so no result comes back and the list is not
                // refreshed afterwards.
                if (T.Count==0) msg.Show("当前还没有任务，无法进行统计哦！");
                else {
                    Intent TaskstatIntent = new Intent();
                    TaskstatIntent.setClass(MainActivity.this, TaskstatActivity.class);
                    TaskstatIntent.putExtra("tMode", tMode);
                    TaskstatIntent.putExtra("WeekMode", WeekMode);
                    TaskstatIntent.putExtra("GroupId", GroupId);
                    // The suggested-length extras describe the selected task only, and are omitted
                    // when nothing is selected.
                    if (SelIndex != -1) {
                        TaskstatIntent.putExtra("TaskName", T.TI[SelIndex].Name);
                        TaskstatIntent.putExtra("TaskId", T.TI[SelIndex].TaskId);
                        TaskstatIntent.putExtra("ShowSuggestedTimeLength",ShowSuggestedTimeLength);
                        TaskstatIntent.putExtra("SuggestedTimeLength",T.TI[SelIndex].SuggestedTimeLength);
                    }
                    String[] TaskNames=new String[T.Count];
                    int[] TaskIds=new int[T.Count];
                    for (int i=0;i<T.Count;i++) {
                        TaskNames[i]=T.TI[i].Name;
                        TaskIds[i]=T.TI[i].TaskId;
                    }
                    TaskstatIntent.putExtra("TaskNames", TaskNames);
                    TaskstatIntent.putExtra("TaskIds",TaskIds);
                    TaskstatIntent.putExtra("TaskSorts", TaskSorts);
                    TaskstatIntent.putExtra("ScreenByLongClick", ScreenByLongClick);

                    MainActivity.this.startActivity(TaskstatIntent);
                }
            }
        });
        //创建新任务
        BCreate.setOnClickListener(NewTasksClickListener);
        //查看任务属性
        BProperty.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if (ViewModeOn) msg.Show("浏览者模式下不能修改任务属性哦！");
                else if (SelIndex!=-1) {
                    Intent PropertyIntent = new Intent();
                    PropertyIntent.setClass(MainActivity.this, PropertyActivity.class);
                    PropertyIntent.putExtra("tMode", tMode);
                    PropertyIntent.putExtra("WeekMode", WeekMode);
                    PropertyIntent.putExtra("TaskId", T.TI[SelIndex].TaskId);
                    PropertyIntent.putExtra("Name", T.TI[SelIndex].Name);
                    PropertyIntent.putExtra("IconId", T.TI[SelIndex].IconId);
                    PropertyIntent.putExtra("Title", T.TI[SelIndex].Title);
                    PropertyIntent.putExtra("Comment", T.TI[SelIndex].Comment);
                    PropertyIntent.putExtra("Sort", T.TI[SelIndex].Sort);
                    PropertyIntent.putExtra("Flag", T.TI[SelIndex].Flag);
                    PropertyIntent.putExtra("DataSum", T.TI[SelIndex].DataSum);
                    PropertyIntent.putExtra("CreateTime", T.TI[SelIndex].CreateTime);
                    PropertyIntent.putExtra("UpdateTime", T.TI[SelIndex].UpdateTime);
                    PropertyIntent.putExtra("InfoMode", T.TI[SelIndex].InfoMode);
                    PropertyIntent.putExtra("BackStage", T.TI[SelIndex].BackStage);
                    PropertyIntent.putExtra("ReadOnly", T.TI[SelIndex].ReadOnly);
                    PropertyIntent.putExtra("Locked", T.TI[SelIndex].Locked);
                    PropertyIntent.putExtra("SuggestedTimeLength", T.TI[SelIndex].SuggestedTimeLength);
                    PropertyIntent.putExtra("WeekDaySuggested", T.TI[SelIndex].WeekDaySuggested);
                    PropertyIntent.putExtra("TaskSorts", TaskSorts);

                    // Re-reads the default group for the current mode and overwrites the GroupId
                    // field before passing it on.
                    db_GroupsManage GManage=new db_GroupsManage(MainActivity.this);
                    GroupId=GManage.getDefaultGroup(tMode);
                    PropertyIntent.putExtra("GroupId", GroupId);

                    // Names of every other task in the list, with the selected one left out.
                    ArrayList<String> AdditionalNames = new ArrayList<String>();
                    int index;
                    for (index = 0; index < T.Count; index++) {
                        if (index != SelIndex) AdditionalNames.add(T.TI[index].Name);
                    }

                    PropertyIntent.putExtra("AdditionalNames", AdditionalNames);
                    MainActivity.this.startActivityForResult(PropertyIntent, REQUEST_CODE);
                } else msg.Show("没有任务被选中");
            }
        });
        //删除任务
        BDelete.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if (ViewModeOn) msg.Show("浏览者模式下不能删除任务哦！");
                else if (SelIndex==-1) msg.Show("没有任务被选中");
                else if (T.TI[SelIndex].ReadOnly.length()>0) msg.Show("只读任务不能被删除哦！");
                else {
                    AlertDialog alert=new AlertDialog.Builder(MainActivity.this).create();
                    alert.setIcon(R.drawable.delete);
                    alert.setTitle("系统提示：");
                    alert.setMessage("真的要删除掉任务\"" + T.TI[SelIndex].Name+"\"吗？");
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The database row is deleted first. Only if that call returns are the
                            // later entries shifted left over the slot and Count reduced. Example:
                            // Count 4, SelIndex 1 gives TI[1]=TI[2], TI[2]=TI[3], Count 3, and
                            // TI[3] is simply ignored from then on. An exception leaves T
                            // untouched and shows an error message.
                            try {
                                db_TasksManage TManage = new db_TasksManage(MainActivity.this);
                                TManage.deleteTask(T.TI[SelIndex].TaskId);
                                for (int i = SelIndex; i < T.Count - 1; i++)
                                    T.TI[i] = T.TI[i + 1];
                                T.Count--;
                                // Rebuilds the rows from the shifted array and resets SelIndex to
                                // -1, so nothing stays selected after the deletion.
                                setTaskListContent();
                                msg.Show("当前任务已删除");
                            } catch (Exception e) {
                                msg.Show("任务删除出错！");
                            }
                        }
                    });
                    // The negative button needs no action; pressing it only dismisses the dialog.
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, "否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so sensor events arrive only while the
        // activity is in the foreground.
        sensorManager.unregisterListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                SensorManager.SENSOR_DELAY_NORMAL);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread that clears the shake count. The Timer cannot be reused after
        // cancel, which is fine because onCreate makes a new one.
        timer.cancel();
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only linear acceleration is registered, but the switch still filters by type before
        // handing the values to PrintScreen.
        int sensorType = event.sensor.getType();
        switch (sensorType) {
            case Sensor.TYPE_LINEAR_ACCELERATION:
                // CheckShake decides from the raw x, y and z values whether this reading completes
                // a shake; only then is a capture attempted.
                if (pScreen.CheckShake(event.values)) {
                    if (pScreen.CapturePic(vibrator)) pScreen.CaptureChoice();
                    else msg.Show("图片捕获失败！");
                }
                break;
            default:
                break;
        }
    }
    //设置系统菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu ids 1000 to 1006 are matched in onOptionsItemSelected. The submenus themselves use
        // ids 0 and 1, which that method does not handle.
        SubMenu submenu_setting = menu.addSubMenu(0, 0, 0, "设置");
        submenu_setting.add(0, 1000, 0, "系统设置");
        // The viewer-mode item exists only when a password is set, and its check mark starts out
        // equal to ViewModeOn.
        if (ViewMode.length()>0) submenu_setting.add(0, 1001, 0, "浏览者模式").setCheckable(true).setChecked(ViewModeOn);
        SubMenu submenu_help = menu.addSubMenu(0, 1, 0, "帮助");
        submenu_help.add(0, 1002, 0, "关于掌时者");
        submenu_help.add(0, 1003, 0, "使用帮助");
        menu.add(0, 1004, 0, "数据分析");
        // The bed-time items are added only while OpenBedTime is on.
        if (OpenBedTime) {
            menu.add(0, 1005, 0, "💡我起床啦！");
            menu.add(0, 1006, 0, "💤我睡觉啦！");
        }
        return true;
    }
    //选择系统菜单
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1000:
                if (ViewModeOn) msg.Show("浏览者模式下不能进行系统设置哦！");
                else {
                    Intent ConfigIntent=new Intent();
                    ConfigIntent.setClass(MainActivity.this, ConfigActivity.class);
                    // The order is sent as a boolean that is true for "DESC"; the config result
                    // turns a boolean back into "DESC" or "ASC".
                    ConfigIntent.putExtra("TasksOrderDESC",TasksOrder.equals("DESC"));
                    ConfigIntent.putExtra("ShowComment", ShowComment);
                    ConfigIntent.putExtra("ShowDataSum", ShowDataSum);
                    ConfigIntent.putExtra("ShowUpdateTime", ShowUpdateTime);
                    ConfigIntent.putExtra("OpenTaskReminding",OpenTaskReminding);
                    ConfigIntent.putExtra("OpenBedTime",OpenBedTime);
                    ConfigIntent.putExtra("ShowBedTime",ShowBedTime);
                    ConfigIntent.putExtra("ShowDailyTimeLength",ShowDailyTimeLength);
                    ConfigIntent.putExtra("ShowSuggestedTimeLength",ShowSuggestedTimeLength);
                    ConfigIntent.putExtra("ViewLastComment",ViewLastComment);
                    ConfigIntent.putExtra("CopyLastComment",CopyLastComment);
                    ConfigIntent.putExtra("WeekMode", WeekMode);
                    ConfigIntent.putExtra("ShowTaskSort", ShowTaskSort);
                    ConfigIntent.putExtra("TaskStartTorch", TaskStartTorch);
                    ConfigIntent.putExtra("ScreenByLongClick", ScreenByLongClick);
                    ConfigIntent.putExtra("tMode", tMode);
                    ConfigIntent.putExtra("GroupId", GroupId);
                    ConfigIntent.putExtra("ViewMode", ViewMode);
                    startActivityForResult(ConfigIntent, REQUEST_CODE);
                }
                break;
            case 1001:
                // Kept so that the password dialog's callbacks, which run after this method
                // returns, can set the item's check state.
                currentItem = item;
                if (ViewMode.length()>0) {
                    SharedPreferences sp = getSharedPreferences("Main", MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sp.edit();
                    // Leaving viewer mode needs the password; entering it needs none and is saved
                    // at once.
                    if (ViewModeOn) {
                        LayoutInflater factory = LayoutInflater.from(this);
                        final View v = factory.inflate(R.layout.dialog_edit, null);
                        final EditText pwd = (EditText) v.findViewById(R.id.editText);
                        pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        final AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();
                        alert.setTitle("请输入浏览者密码：");
                        alert.setView(v);
                        // Not cancelable, so only the two buttons close the dialog and one of them
                        // always resets the check state.
                        alert.setCancelable(false);
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A wrong entry leaves ViewModeOn true and puts the check mark
                                // back on, since tapping the item may have changed it.
                                if (!ViewMode.equals(pwd.getText().toString())) {
                                    msg.Show("密码有误，重新输入后再试一试！");
                                    currentItem.setChecked(true);
                                    return;
                                } else {
                                    ViewModeOn = false;
                                    currentItem.setChecked(ViewModeOn);
                                    msg.Show("已解除浏览者模式。");
                                    editor.putBoolean("ViewModeOn", ViewModeOn);
                                    // commit writes synchronously, so the new flag is on disk
                                    // before the next onCreate reads it.
                                    editor.commit();
                                }
                            }
                        });
                        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel re-checks the item. This branch runs only while viewer
                                // mode is on and ViewMode is non-empty, so the expression is true
                                // here.
                                currentItem.setChecked(ViewMode.length() > 0);
                            }
                        });
                        alert.show();
                    }
                    else {
                        ViewModeOn = true;
                        msg.Show("已切换到浏览者模式。");
                        currentItem.setChecked(ViewModeOn);
                        editor.putBoolean("ViewModeOn", ViewModeOn);
                        editor.commit();
                    }
                }
                break;
            case 1002:
                Intent AboutIntent=new Intent();
                AboutIntent.setClass(MainActivity.this, AboutActivity.class);
                startActivity(AboutIntent);
                break;
            case 1003:
                Intent HelpIntent=new Intent();
                HelpIntent.setClass(MainActivity.this, HelpActivity.class);
                startActivity(HelpIntent);
                break;
            case 1004:
                if (T.Count==0) msg.Show("当前还没有任务，无法进行数据分析哦！");
                else {
                    Intent AnalysePrepareIntent = new Intent();
                    AnalysePrepareIntent.setClass(MainActivity.this, AnalysePrepareActivity.class);
                    AnalysePrepareIntent.putExtra("tMode",tMode);
                    AnalysePrepareIntent.putExtra("WeekMode",WeekMode);
                    AnalysePrepareIntent.putExtra("GroupId", GroupId);
                    String[] TaskNames=new String[T.Count];
                    int[]    TaskIds=new int[T.Count];
                    String[] SortOfTasks=new String[T.Count];
                    int[]    SuggestedTimeLengths=new int[T.Count];
                    String[] WeekDaySuggesteds=new String[T.Count];
                    for (int i=0;i<T.Count;i++){
                        TaskNames[i]=T.TI[i].Name;
                        TaskIds[i]=T.TI[i].TaskId;
                        SortOfTasks[i]=T.TI[i].Sort;
                        SuggestedTimeLengths[i]=T.TI[i].SuggestedTimeLength;
                        WeekDaySuggesteds[i]=T.TI[i].WeekDaySuggested;
                    }
                    AnalysePrepareIntent.putExtra("TaskNames", TaskNames);
                    AnalysePrepareIntent.putExtra("TaskIds", TaskIds);
                    AnalysePrepareIntent.putExtra("SortOfTasks", SortOfTasks);
                    AnalysePrepareIntent.putExtra("SuggestedTimeLengths", SuggestedTimeLengths);
                    AnalysePrepareIntent.putExtra("WeekDaySuggesteds", WeekDaySuggesteds);

                    AnalysePrepareIntent.putExtra("TaskSorts", TaskSorts);
                    AnalysePrepareIntent.putExtra("ScreenByLongClick", ScreenByLongClick);

                    startActivity(AnalysePrepareIntent);
                }
                break;
            case 1005:
                db_BedTimeManage BedManage = new db_BedTimeManage(this);
                // The second argument is 0 for getting up and 1 for going to sleep, with the day
                // and time as formatted strings. A false result shows a message that today's entry
                // was already made.
                if (BedManage.insertBedTime(tMode, 0, df.format(new Date()), tf.format(new Date()))) {
                    msg.Show("📣您已在"+tf.format(new Date())+"起床");
                    if (ShowBedTime) TBedTime.setText(BedManage.getBedTimeInfo());
                } else msg.Show("您今天已经点过起床啦，不能重复点哦！");
                break;
            case 1006:
                BedManage = new db_BedTimeManage(this);
                if (BedManage.insertBedTime(tMode, 1, df.format(new Date()), tf.format(new Date()))) {
                    msg.Show("💤您已在"+tf.format(new Date())+"睡觉");
                    if (ShowBedTime) TBedTime.setText(BedManage.getBedTimeInfo());
                } else msg.Show("您今天已经点过睡觉啦，不能重复点哦！");
                break;
        }
        // The handled cases fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    //接受其它活动返回值
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==REQUEST_CODE) {
            // A Guide result reloads both the tasks and the sort labels for the unchanged group,
            // so any task it created appears.
            if (resultCode == GuideActivity.RESULT_CODE) {
                try {
                    db_TasksManage TManage = new db_TasksManage(this);
                    T = TManage.getTList(TasksOrder, GroupId);
                    TaskSorts = TManage.getTaskSorts(GroupId);
                    setTaskListContent();
                } catch (Exception e) {
                    msg.Show("数据列表加载出错！");
                }
            } else if (resultCode == PropertyActivity.RESULT2_CODE) {
                // SelIndex must still point at the task PropertyActivity was opened for, because
                // the returned fields are written into that entry.
                Bundle bundle = data.getExtras();
                switch (bundle.getString("State")) {
                    case "OK":          //任务属性修改
                        // The old name is captured before Name is overwritten, because
                        // changeTaskInfo receives it alongside the edited entry.
                        String OldName = T.TI[SelIndex].Name;
                        T.TI[SelIndex].Name = bundle.getString("Name");
                        T.TI[SelIndex].IconId = bundle.getInt("IconId");
                        T.TI[SelIndex].Title = bundle.getString("Title");
                        T.TI[SelIndex].Comment = bundle.getString("Comment");
                        T.TI[SelIndex].Sort = bundle.getString("Sort");
                        T.TI[SelIndex].Flag = bundle.getInt("Flag");
                        T.TI[SelIndex].DataSum = bundle.getInt("DataSum");
                        T.TI[SelIndex].InfoMode = bundle.getInt("InfoMode");
                        T.TI[SelIndex].BackStage = bundle.getBoolean("BackStage");
                        T.TI[SelIndex].ReadOnly = bundle.getString("ReadOnly");
                        T.TI[SelIndex].Locked = bundle.getString("Locked");
                        T.TI[SelIndex].SuggestedTimeLength = bundle.getInt("SuggestedTimeLength");
                        T.TI[SelIndex].WeekDaySuggested = bundle.getString("WeekDaySuggested");
                        try {
                            db_TasksManage TManage = new db_TasksManage(this);
                            TManage.changeTaskInfo(OldName, T.TI[SelIndex]);
                            TaskSorts = TManage.getTaskSorts(GroupId);
                        } catch (Exception e) {
                            msg.Show("数据更改出错！");
                        }
                        // The list is rebuilt from the in-memory entry whether or not the database
                        // call succeeded.
                        setTaskListContent();
                        break;
                    case "ClearData":
                        // Only the in-memory count is zeroed here before redrawing.
                        T.TI[SelIndex].DataSum = 0;
                        setTaskListContent();
                        break;
                    default:
                        break;
                }
            } else if (resultCode == ConfigActivity.RESULT3_CODE) {
                // GroupId is read from the bundle even when OK is false. The settings are copied
                // and put into the editor only when OK is true.
                Bundle bundle = data.getExtras();
                int OldGroupId=GroupId;
                SharedPreferences sp = getSharedPreferences("Main", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                GroupId=bundle.getInt("GroupId");
                if (bundle.getBoolean("OK")) {
                    TasksOrder=bundle.getBoolean("TaskOrderDESC")?"DESC":"ASC";
                    ShowComment=bundle.getBoolean("ShowComment");
                    ShowDataSum=bundle.getBoolean("ShowDataSum");
                    ShowUpdateTime=bundle.getBoolean("ShowUpdateTime");
                    OpenTaskReminding=bundle.getBoolean("OpenTaskReminding");
                    OpenBedTime=bundle.getBoolean("OpenBedTime");
                    ShowBedTime=bundle.getBoolean("ShowBedTime");
                    ShowDailyTimeLength=bundle.getBoolean("ShowDailyTimeLength");
                    ShowSuggestedTimeLength=bundle.getBoolean("ShowSuggestedTimeLength");
                    ViewLastComment=bundle.getBoolean("ViewLastComment");
                    CopyLastComment=bundle.getBoolean("CopyLastComment");
                    TaskStartTorch=bundle.getBoolean("TaskStartTorch");
                    ScreenByLongClick=bundle.getBoolean("ScreenByLongClick");
                    WeekMode=bundle.getInt("WeekMode");
                    ShowTaskSort=bundle.getBoolean("ShowTaskSort");
                    ViewMode=bundle.getString("ViewMode");

                    editor.putString("TasksOrder",TasksOrder);
                    editor.putBoolean("ShowComment", ShowComment);
                    editor.putBoolean("ShowDataSum", ShowDataSum);
                    editor.putBoolean("ShowUpdateTime", ShowUpdateTime);
                    editor.putBoolean("OpenTaskReminding", OpenTaskReminding);
                    editor.putBoolean("OpenBedTime", OpenBedTime);
                    editor.putBoolean("ShowBedTime",ShowBedTime);
                    editor.putBoolean("ShowDailyTimeLength",ShowDailyTimeLength);
                    editor.putBoolean("ShowSuggestedTimeLength",ShowSuggestedTimeLength);
                    editor.putBoolean("ViewLastComment",ViewLastComment);
                    editor.putBoolean("CopyLastComment",CopyLastComment);
                    editor.putBoolean("TaskStartTorch", TaskStartTorch);
                    editor.putBoolean("ScreenByLongClick", ScreenByLongClick);
                    editor.putInt("WeekMode",WeekMode);
                    editor.putBoolean("ShowTaskSort", ShowTaskSort);
                    editor.putString("ViewMode",ViewMode);
                }
                // A group change updates the mode's default group in the database and reloads T
                // and TaskSorts using the possibly new TasksOrder. With the group unchanged, the
                // list is not rebuilt here, so new display options take effect at the next
                // setTaskListContent call.
                if (GroupId!=OldGroupId) {
                    db_GroupsManage GManage = new db_GroupsManage(this);
                    GManage.ChangeDefaultGroup(tMode, GroupId);
                    db_TasksManage TManage = new db_TasksManage(this);
                    T = TManage.getTList(TasksOrder, GroupId);
                    TaskSorts = TManage.getTaskSorts(GroupId);
                    setTaskListContent();
                }
                // Committed last, so the settings put above are written in one step; when OK was
                // false nothing was put.
                editor.commit();
            }
            else if (resultCode==TaskstartActivity.RESULT4_CODE){
                Bundle bundle = data.getExtras();
                int State=bundle.getInt("State",0);
                int tIndex=bundle.getInt("tIndex",0);
                // The entry is refreshed unless a State of 1 or 2 comes back for a BackStage task;
                // in that case this activity finishes. Example: State 1 with BackStage true
                // finishes; State 0 takes the update path.
                if (!(State==1||State==2)||T.TI[tIndex].BackStage==false) {
                    if (bundle.getBoolean("HaveUpdate", false)) {
                        T.TI[tIndex].DataSum = bundle.getInt("DataSum");
                        T.TI[tIndex].UpdateTime = bundle.getString("UpdateTime");
                        setTaskListContent();
                        // After a refresh, the stored Taskstart State is set back to 0, so the
                        // next onCreate builds the list instead of reopening TaskstartActivity.
                        SharedPreferences BackStage_sp = getSharedPreferences("Taskstart", MODE_PRIVATE);
                        SharedPreferences.Editor BackStage_Editor = BackStage_sp.edit();
                        BackStage_Editor.putInt("State", 0);
                        BackStage_Editor.commit();
                    }
                }
                else finish();
            }
            else if (resultCode==TaskdataActivity.RESULT5_CODE){
                // HaveUpdate reloads only the task list, not TaskSorts. HaveBedTimeUpdate rewrites
                // the bed-time label from the database.
                Bundle bundle = data.getExtras();
                if (bundle.getBoolean("HaveUpdate")) {
                    try {
                        db_TasksManage TManage = new db_TasksManage(this);
                        T = TManage.getTList(TasksOrder, GroupId);
                        setTaskListContent();
                    } catch (Exception e) {
                        msg.Show("数据列表加载出错！");
                    }
                }
                if (bundle.getBoolean("HaveBedTimeUpdate")) {
                    db_BedTimeManage BedManage = new db_BedTimeManage(this);          //数据库中读出睡眠相关数据
                    TBedTime.setText(BedManage.getBedTimeInfo());
                }
            }
        }
    }

    //新任务响应
    private View.OnClickListener NewTasksClickListener=new View.OnClickListener(){
        // Sends the current mode, its display name, the group and all existing task names;
        // GuideActivity replies with RESULT_CODE, which triggers a full reload.
        public void onClick(View v){
            Intent GuideIntent=new Intent();
            GuideIntent.setClass(MainActivity.this, GuideActivity.class);
            GuideIntent.putExtra("tMode",tMode);
            GuideIntent.putExtra("WeekMode",WeekMode);
            GuideIntent.putExtra("GroupId",GroupId);
            GuideIntent.putExtra("ModeName",ModeList[tMode]);
            String[] TaskNames=new String[T.Count];
            for (int i=0;i<T.Count;i++) TaskNames[i]=T.TI[i].Name;
            GuideIntent.putExtra("TaskNames",TaskNames);
            MainActivity.this.startActivityForResult(GuideIntent,REQUEST_CODE);
        }
    };

    //加载模式菜单
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 0, 1 and 2 are the ModeList indices that onContextItemSelected stores in tMode.
        menu.setHeaderTitle("切换至");
        menu.add(0, 0, 0, "工作日模式");
        menu.add(0, 1, 0, "周末模式");
        menu.add(0, 2, 0, "假期模式");
    }
    //选择模式菜单
    public boolean onContextItemSelected(MenuItem item) {
        // Picking the mode already shown does nothing. Otherwise the label, the group, the tasks
        // and the sort labels are switched together.
        if (tMode!=item.getItemId()) {
            tMode=item.getItemId();

            TMode.setText(ModeList[tMode]);

            db_GroupsManage GManage=new db_GroupsManage(this);
            GroupId=GManage.getDefaultGroup(tMode);

            try{
                db_TasksManage TManage=new db_TasksManage(this);
                T=TManage.getTList(TasksOrder,GroupId);
                TaskSorts=TManage.getTaskSorts(GroupId);
                setTaskListContent();
            }catch (Exception e){
                msg.Show("数据列表加载出错！");
            }
            // The new mode is saved even if loading its tasks failed, so the next launch opens in
            // that mode.
            SharedPreferences sp =getSharedPreferences("Main", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("Mode", tMode);
            editor.commit();
        }
        return true;
    }

    //加载列表
    private void setTaskListContent() {
        // With no tasks the guide layout is shown and the manage checkbox hidden; with tasks it is
        // the other way round.
        GuideLayout.setVisibility((T.Count==0)?View.VISIBLE:View.INVISIBLE);          //未创建任务时显示指示
        CManage.setVisibility((T.Count==0)?View.INVISIBLE:View.VISIBLE);              //未创建任务时隐藏CheckBox组件
        
        // Clears the manage state when the last task disappears, so the bar is not left showing
        // with no checkbox to hide it.
        if (T.Count==0&&CManageChecked){
            CManageChecked=false;
            ManageLayout.setVisibility(View.INVISIBLE);
            CManage.setChecked(false);
        }

        // With tasks the adapter is rebuilt; with none it is dropped, so no row of the group shown
        // before stays listed or selectable.
        if (T.Count>0) {
            // One WeekDays object is built for the mode and re-parsed from each task's
            // WeekDaySuggested inside the loop.
            WeekDays SuggestedWeekDay=new WeekDays(tMode,WeekMode);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int DayOfWeek=GL.GetDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
            boolean ItemSuggestedShowable=false;

            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
            // Declared outside the loop and assigned only when daily time or reminding is on; the
            // title marker below compares it with the suggested length.
            long TimeLength=0;
            db_RecordsManage RManager=new db_RecordsManage(this);
            // only the first Count entries are valid; deleting shifts entries without shrinking the array
            for (int taskIndex = 0; taskIndex < T.Count; taskIndex++){
                OneTask Task = T.TI[taskIndex];
                HashMap<String, Object> map = new HashMap<String, Object>();
                // TitlePrefix is one space whenever a sort label is shown.
                String TitlePrefix = (ShowTaskSort && Task.Sort.length()>0) ? " " : "";
                String TextStr = "";
                SuggestedWeekDay.parse(Task.WeekDaySuggested);
                // The same today-in-window test as the start button, run only when a suggested
                // length exists and either suggestion display or reminding is on.
                if ((ShowSuggestedTimeLength||OpenTaskReminding)&&Task.SuggestedTimeLength>0)
                    ItemSuggestedShowable=DayOfWeek>=SuggestedWeekDay.StartWeekDayId&&DayOfWeek-SuggestedWeekDay.StartWeekDayId<SuggestedWeekDay.DaysCount
                            &&SuggestedWeekDay.Days[DayOfWeek-SuggestedWeekDay.StartWeekDayId];
                // The text is built up line by line: the comment, then the record count and update
                // time, then the time line. A newline goes in only when text already precedes it,
                // and a full-width space separates two parts on the same line.
                if (ShowComment && Task.Comment.length() > 0) TextStr += Task.Comment;
                if (ShowDataSum||ShowUpdateTime) {
                    if (TextStr.length() > 0) TextStr += "\n";
                    if (ShowDataSum) TextStr += "共计" + Task.DataSum + "条记录";
                    if (ShowUpdateTime) {
                        TextStr+=ShowDataSum?"　":"";
                        TextStr+="更新时间：" + Task.UpdateTime;
                    }
                }
                // Reminding needs today's total for the title marker even when no time line is shown.
                if (ShowDailyTimeLength||ShowSuggestedTimeLength||OpenTaskReminding) {
                    if (TextStr.length() > 0 && (ShowDailyTimeLength||ShowSuggestedTimeLength)) TextStr += "\n";
                    if (ShowDailyTimeLength||OpenTaskReminding) {
                        // Today's total for the task, keyed by the df date string; it is displayed
                        // through GL.SecondToStr.
                        TimeLength = RManager.getTaskTimeLength(Task.TaskId, df.format(new Date()));
                        if (ShowDailyTimeLength)
                            TextStr += Task.Locked.length()==0 ?"今已用时：" + GL.SecondToStr(TimeLength) : "当前任务已锁定";
                    }
                    if (ItemSuggestedShowable&&ShowSuggestedTimeLength&&Task.SuggestedTimeLength>0) {
                        TextStr+=ShowDailyTimeLength?"　":"";
                        TextStr+="建议用时：" + GL.SecondToStr(Task.SuggestedTimeLength);
                    }
                }
                map.put("ItemText", TextStr);
                // IconId is added as an offset to the fixed integer; the adapter binds the sum to
                // the ImageView with id ItemImage.
                map.put("ItemImage", 2130837601 + Task.IconId);
                map.put("ItemFlag", TaskFlags[Task.Flag]);
                // The marker comes from today's total against the suggested length: zero gets the
                // first marker, reaching or passing it gets the second, and anything in between
                // gets the third. Example: suggested 3600 and today 1200 gives the third. Locked
                // tasks skip markers and get the lock suffix instead.
                if (ItemSuggestedShowable&&OpenTaskReminding&&Task.SuggestedTimeLength>0&&Task.Locked.length()==0) {
                    if (TimeLength==0) map.put("ItemTitle", TitlePrefix+"👉" + Task.Name);
                    else if (TimeLength>=Task.SuggestedTimeLength)
                        map.put("ItemTitle",TitlePrefix+"🏆" + Task.Name);
                    else map.put("ItemTitle",TitlePrefix+"📝" + Task.Name);
                }
                else map.put("ItemTitle", TitlePrefix + Task.Name + (Task.Locked.length()==0 ? "" : "【锁定】"));
                // The sort label is padded with a space on each side, and is empty when sorts are
                // hidden or the task has none.
                map.put("ItemSort", ShowTaskSort&&Task.Sort.length()>0?" "+Task.Sort+" ":"");

                listItem.add(map);
            }
            // The keys and view ids are paired by position, so both arrays must keep the same
            // order to match the item_taskdata layout.
            SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
                    R.layout.item_taskdata,
                    new String[]{"ItemImage","ItemFlag","ItemSort","ItemTitle","ItemText"},
                    new int[]{R.id.ItemImage,R.id.ItemFlag,R.id.ItemSort,R.id.ItemTitle,R.id.ItemText});
            TaskList.setAdapter(listItemAdapter);
        }
        else TaskList.setAdapter(null);                                               //无任务时清空列表
        // Any earlier selection index may no longer match the rebuilt rows, so it is cleared every
        // time the list is rebuilt.
        SelIndex=-1;
    }

}
