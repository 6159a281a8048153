/*
 * Runs one timing session for a task through a state machine: 0 is not started, 1 is running, 2 is
 * paused and 3 is ended but unsaved. onCreate either restores a session saved in the "Taskstart"
 * SharedPreferences (State 1 or 2) or reads a new task from the launching Intent's extras. The
 * start/end and pause buttons then move between states. A java.util.Timer calls GetTimerTask every
 * second on its own thread, and that method posts display updates through the Handler. When
 * BackStage is true, each transition is written to SharedPreferences and broadcast to the
 * notification receiver, so prepareForBackStage can rebuild the session later. Ending a session
 * inserts a record through db_RecordsManage, endTask clears the saved keys, and back/home returns
 * result code 4 to the caller.
 */
package com.example.wzvse.wherethetime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage;
import com.example.wzvse.wherethetime.Service.Ledserver;
import com.example.wzvse.wherethetime.Service.TimeService;
import com.example.wzvse.wherethetime.Util.ImageButtonSetting;
import com.example.wzvse.wherethetime.Util.Msg;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TaskstartActivity extends AppCompatActivity {
    //用于在Intent中标识返回码4
    public static final int RESULT4_CODE = 4;
    //定义一个常量用于后续判定Home键按下
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

    //算上该任务总共完成（进入“等待开始”状态）了几次
    private int DataSum;
    //定义全局变量State来表示计时状态
    //0：尚未开始
    //1：正在计时
    //2：暂停
    //3：结束计时但未保存（AlertDialog中的数据还没存储）
    private int State = 0;
    /**
     * When true, every transition is mirrored into BackStage_sp and broadcast. It comes from the
     * Intent extra, or is forced true when a saved session is restored.
     */
    private Boolean BackStage;
    /**
     * Only assigned when Torch is true, so it stays null for tasks without the torch.
     */
    private Boolean TorchOn;
    private Boolean OpenTaskReminding;
    /**
     * Seconds already recorded for this task before the current session; it is the base of the
     * progress bar. endTask folds NewTimeLength into it.
     */
    private int PrevTimeLength;
    /**
     * Seconds counted in the current session for the progress bar. The posted Runnable in
     * GetTimerTask increments it once per tick.
     */
    private int NewTimeLength;
    /**
     * Maximum of the progress bar; every setProgress caps its value at this with Math.min.
     */
    private int SuggestedTimeLength;

    //修改客制活动的可见性的数据
    private int TaskId;
    /**
     * Restored only for InfoMode 2 or 3, because only the end-of-session dialog can still need it
     * after a restore.
     */
    private Boolean ViewLastComment = false;
    private Boolean CopyLastComment = false;

    //定义送回主界面的参数
    private int tIndex;
    /**
     * Category passed to insertTaskData; tIndex is only handed back to the caller in onKeyDown.
     */
    private int tMode;
    /**
     * Start of the current running segment. Pause uses it as the segment start and as the base for
     * elapsed seconds. After endTask it holds the finish moment, which onKeyDown returns
     * formatted.
     */
    private Date UpdateTime;
    /**
     * Comma-joined segment lists. After one pause, StartTimes is "s1,". Ending while running after
     * a resume gives "s1,s2". Ending while paused strips the trailing comma instead.
     */
    private String StartTimes, EndTimes;
    /**
     * Entered at start for InfoMode 1 or 3, saved for restore, and prefilled in the end dialog for
     * mode 3.
     */
    private String RecordComment;

    //用于调用SharedPreferences以保存后台计时数据
    private SharedPreferences BackStage_sp;
    /**
     * A single editor reused for every write; each block ends with commit, which writes
     * synchronously.
     */
    private SharedPreferences.Editor BackStage_Editor;

    //标识是否需要再次秀一下某个控件
    private Boolean Torch, TaskRestart = false;

    private ImageView IIcon, IBTorch;
    private TextView TTitle, TTimeLength, TStartTime, TTaskState;
    private ImageButton IBStartEnd, IBPause;
    private ProgressBar TaskProgress;
    /**
     * Title is only displayed; TaskName goes into the record, the service Intent and the load
     * toast.
     */
    private String Title, TaskName;
    /**
     * Offset added to a fixed resource id in GetIconBitmap, and saved for restore.
     */
    private int IconId;
    //表示填写备注的方式：
    // 1——开始计时时填写备注
    // 2——结束计时时填写备注
    // 3——开始计时时填写备注，结束计时时继续完善
    // 0——不填写备注
    private int InfoMode;
    private Date tStart;

    /**
     * timer is null whenever the session is not running. Pause and end cancel it before dropping
     * it, and leaving a running background session cancels it too.
     */
    private Timer timer;
    /**
     * Display counters. The Timer thread writes them, and the main thread reads them in the posted
     * Runnable. startTask zeroes them; a restore seeds them from the saved total.
     */
    private int Hour, Minute, Second;
    private Bitmap IconBitmap;
    //以handler处理界面时间数据的更新
    private Handler handler = new Handler();

    //为图片按钮编写自定义功能类
    private ImageButtonSetting iSetting = new ImageButtonSetting();
    //声明对象以实现Toast的使用
    private Msg msg = new Msg(this);

    //为使计时时间易读，创建了输出格式类实例
    public final DecimalFormat d = new DecimalFormat("00");
    //创建一个格式化类实例，实现格式化标准
    public SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Views are bound before either branch runs, and the listeners are installed after both
     * branches, so the listeners use whichever fields the chosen path filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置用于截获Home键的窗口标志
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
        //要求屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_taskstart);

        IIcon = (ImageView) findViewById(R.id.Taskstart_IIcon);
        TTitle = (TextView) findViewById(R.id.Taskstart_TTitle);
        TTimeLength = (TextView) findViewById(R.id.TaskStart_TTimeLength);
        TStartTime = (TextView) findViewById(R.id.TaskStart_TStartTime);
        IBStartEnd = (ImageButton) findViewById(R.id.TaskStart_IBStartEnd);
        IBPause = (ImageButton) findViewById(R.id.TaskStart_IBPause);
        IBTorch = (ImageView) findViewById(R.id.TaskStart_IBTorch);
        TTaskState = (TextView) findViewById(R.id.TaskStart_TTaskState);
        TaskProgress = (ProgressBar) findViewById(R.id.TaskStart_TaskProgress);

        TTaskState.setText("📡当前任务尚未开始");
        // Empty rather than null, so the += appends in pause and end never produce the text
        // "null".
        StartTimes = "";
        EndTimes = "";

        //取得SharedPreferences以判定是否后台有任务计时进行
        BackStage_sp = getSharedPreferences("Taskstart", MODE_PRIVATE);
        BackStage_Editor = BackStage_sp.edit();
        //判定是"后台任务还在计时"状态还是"前台要创建新任务"状态
        State = BackStage_sp.getInt("State", 0);
        // Only 1 and 2 are ever written under "State" (by startTask, pause and resume), so any
        // other value falls through to a new task.
        if (State == 1 || State == 2) {
            prepareForBackStage();
        } else {
            //从Intent获得之前Activity传达而来的任务信息
            Intent TaskStartIntent = getIntent();
            //拆包获取任务全部信息
            Bundle bundle = TaskStartIntent.getExtras();
            //设置本活动中的图标
            IconId = bundle.getInt("IconId");
            TTitle.setText(bundle.getString("Title"));
            Title = bundle.getString("Title");
            //读取原任务名称备用
            TaskName = bundle.getString("TaskName");
            TaskId = bundle.getInt("TaskId");
            //读取分类标记
            tMode = bundle.getInt("tMode");
            tIndex = bundle.getInt("tIndex");

            BackStage = bundle.getBoolean("BackStage");
            InfoMode = bundle.getInt("InfoMode");
            DataSum = bundle.getInt("DataSum");

            ViewLastComment = bundle.getBoolean("ViewLastComment");
            CopyLastComment = bundle.getBoolean("CopyLastComment");

            //获取灯光使用信息
            Torch = bundle.getBoolean("Torch");

            OpenTaskReminding = bundle.getBoolean("OpenTaskReminding");
            // The progress bar is shown only when reminding is on; without it, the time fields
            // below stay unset.
            TaskProgress.setVisibility(OpenTaskReminding ? View.VISIBLE : View.GONE);
            if (OpenTaskReminding) {
                PrevTimeLength = bundle.getInt("PrevTimeLength");
                SuggestedTimeLength = bundle.getInt("SuggestedTimeLength");
                TaskProgress.setMax(SuggestedTimeLength);
                // Shows earlier seconds capped at the maximum. For example, Prev 5400 with
                // Suggested 3600 gives 3600, a full bar.
                TaskProgress.setProgress(Math.min(PrevTimeLength, SuggestedTimeLength));
            }

            //设置图片
            GetIconBitmap(IconId);
            IIcon.setImageBitmap(IconBitmap);
            //根据图片状态值设置 TorchLight 的图标
            IBTorch.setVisibility(Torch ? View.VISIBLE : View.INVISIBLE);
            if (Torch) {
                //默认关灯
                TorchOn = false;
                // The second argument is the inverse of TorchOn, the same form the click listener
                // and the restore path use.
                iSetting.TurnColor(IBTorch, !TorchOn);
            }
            if (BackStage) {
                //任务进行中呼出通知栏计时按钮
                Intent TimeIntent = new Intent("com.example.wzvse.wherethetime.timeservice");
                TimeIntent.setPackage(getPackageName());
                TimeIntent.putExtra("Method", 0);
                TimeIntent.putExtra("IconId", IconId);
                TimeIntent.putExtra("TaskName", TaskName);
                startService(TimeIntent);
            }
        }

        //对灯光图标设置点击监听器
        IBTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //切换开关灯状态
                TorchOn = !TorchOn;
                iSetting.TurnColor(IBTorch, !TorchOn);
                //将开关灯的行为记录保存
                if (BackStage) {
                    BackStage_Editor.putBoolean("TorchOn", TorchOn);
                    BackStage_Editor.commit();
                }
                //开启或关闭手电筒功能
                Intent LedIntent = new Intent(TaskstartActivity.this, Ledserver.class);
                if (TorchOn)
                    startService(LedIntent);
                else
                    stopService(LedIntent);
            }
        });

        // State 0 starts (possibly after a comment dialog) and States 1 and 2 end. A tap in State
        // 3 falls through both branches and does nothing.
        IBStartEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断状态
                if (State == 0) {
                    //需要输入信息的状况（弹出窗口填写备注）
                    if (InfoMode == 1 || InfoMode == 3) {
                        LayoutInflater factory = LayoutInflater.from(TaskstartActivity.this);
                        final View v = factory.inflate(R.layout.dialog_edit, null);
                        final EditText commentEdit = (EditText) v.findViewById(R.id.editText);
                        //判定是否需要对显示上次注释的组件进行设置
                        if (ViewLastComment || CopyLastComment) {
                            LinearLayout LastCommentLayout = (LinearLayout) v.findViewById(R.id.editText_LastCommentLayout);
                            final db_RecordsManage RManager = new db_RecordsManage(TaskstartActivity.this);
                            final String LastComment = RManager.GetLatestRecordComment(TaskId);
                            LastCommentLayout.setVisibility(View.VISIBLE);
                            if (ViewLastComment) {
                                Button BViewLastComment = (Button) v.findViewById(R.id.editText_BViewLastComment);
                                final TextView TLastComment = (TextView) v.findViewById(R.id.editText_TLastComment);
                                BViewLastComment.setVisibility(View.VISIBLE);
                                BViewLastComment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Reveals the text only while it is GONE, so repeated taps
                                        // don't set it again.
                                        if (TLastComment.getVisibility() == View.GONE) {
                                            TLastComment.setVisibility(View.VISIBLE);
                                            TLastComment.setText(LastComment);
                                        }
                                    }
                                });
                            }
                            if (CopyLastComment) {
                                Button BCopyLastComment = (Button) v.findViewById(R.id.editText_BCopyLastComment);
                                BCopyLastComment.setVisibility(View.VISIBLE);
                                BCopyLastComment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Replaces whatever has already been typed with the
                                        // previous comment.
                                        commentEdit.setText(LastComment);
                                    }
                                });
                            }
                        }
                        new AlertDialog.Builder(TaskstartActivity.this)
                                .setTitle("请输入备注：")
                                .setView(v)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RecordComment = commentEdit.getText().toString();
                                        //同样地，开启计时线程，并作其余初始化
                                        startTask();
                                    }
                                }).create().show();
                    }
                    //无需往外传送任何信息的状况（直接开始计数）
                    else {
                        // Modes 0 and 2 start with an empty comment; mode 2 collects its text in
                        // the end dialog.
                        RecordComment = "";
                        startTask();
                    }
                }
                //结束计数
                else if (State == 1 || State == 2) {
                    //输出任务时此按钮表示结束按钮
                    //当处于运行状态，需要关闭计时线程
                    if (State == 1) {
                        // Only a running session has a live timer; a paused one already dropped
                        // it.
                        timer.cancel();
                        timer = null;

                    }

                    IBStartEnd.setImageResource(R.drawable.task_finish);
                    TTaskState.setText("🚉当前任务已结束");
                    IBPause.setImageResource(R.drawable.task_restart);
                    try {
                        final db_RecordsManage RManage = new db_RecordsManage(TaskstartActivity.this);
                        //任务仍在进行，补上最后一段的起止时间
                        if (State == 1) {
                            // Closes the final running segment, using UpdateTime as its start and
                            // now as its end, with no trailing comma.
                            StartTimes += dtf.format(UpdateTime);
                            EndTimes = EndTimes + dtf.format(new Date());
                        }
                        //任务暂停中，去掉末尾的分隔符
                        else if (State == 2) {
                            // Pause left a trailing comma on both lists, so it is cut here; for
                            // example, "s1,s2," becomes "s1,s2".
                            StartTimes = StartTimes.substring(0, StartTimes.length() - 1);
                            EndTimes = EndTimes.substring(0, EndTimes.length() - 1);
                        }
                        // Called with the task id and the current time before the record is
                        // inserted, even while the comment dialog is still open.
                        RManage.UpdateTaskDataSum(TaskId, dtf.format(new Date()));

                        //给前台计时编写准备，前台计时需要根据不同的info模式写入数据库
                        State = 3;
                        //需要填写备注的状况（弹出窗口填写备注后再添入数据库）
                        if (InfoMode == 2 || InfoMode == 3) {
                            LayoutInflater factory = LayoutInflater.from(TaskstartActivity.this);
                            final View v = factory.inflate(R.layout.dialog_edit, null);
                            final EditText commentEdit = (EditText) v.findViewById(R.id.editText);
                            // Mode 3 prefills the comment from the start of the session so the
                            // user can extend it.
                            if (InfoMode == 3) {
                                commentEdit.setText(RecordComment);
                            }
                            if (ViewLastComment || CopyLastComment) {
                                LinearLayout LastCommentLayout = (LinearLayout) v.findViewById(R.id.editText_LastCommentLayout);
                                final db_RecordsManage RManager = new db_RecordsManage(TaskstartActivity.this);
                                final String LastComment = RManager.GetLatestRecordComment(TaskId);
                                LastCommentLayout.setVisibility(View.VISIBLE);
                                if (ViewLastComment) {
                                    Button BViewLastComment = (Button) v.findViewById(R.id.editText_BViewLastComment);
                                    final TextView TLastComment = (TextView) v.findViewById(R.id.editText_TLastComment);
                                    BViewLastComment.setVisibility(View.VISIBLE);
                                    BViewLastComment.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (TLastComment.getVisibility() == View.GONE) {
                                                TLastComment.setVisibility(View.VISIBLE);
                                                TLastComment.setText(LastComment);
                                            }
                                        }
                                    });
                                }
                                if (CopyLastComment) {
                                    Button BCopyLastComment = (Button) v.findViewById(R.id.editText_BCopyLastComment);
                                    BCopyLastComment.setVisibility(View.VISIBLE);
                                    BCopyLastComment.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            commentEdit.setText(LastComment);
                                        }
                                    });
                                }
                            }
                            // Not cancelable, so the only way out is OK, which writes the record
                            // and calls endTask.
                            new AlertDialog.Builder(TaskstartActivity.this)
                                    .setTitle(InfoMode == 2 ? "请输入备注：" : "请继续完善备注：")
                                    .setView(v)
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Commas become newlines, so each segment's time sits
                                            // on its own line in the stored record.
                                            RManage.insertTaskData(tMode, TaskName, StartTimes.replace(",", "\n"), EndTimes.replace(",", "\n"), commentEdit.getText().toString(), TaskId);
                                            endTask();
                                        }
                                    }).create().show();
                        }
                        //不需要往外传送任何信息的状况（直接将数据添入数据库）
                        else {
                            // Modes 0 and 1 save the comment taken at start; mode 0 saves an empty
                            // string.
                            RManage.insertTaskData(tMode, TaskName, StartTimes.replace(",", "\n"), EndTimes.replace(",", "\n"), RecordComment, TaskId);
                            endTask();
                        }
                    } catch (Exception e) {
                        msg.Show("数据添加出错！");
                    }
                }
            }
        });

        // The pause button changes role with State: 1 pauses, 2 resumes and 3 resets to 0.
        IBPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //输出任务时此按钮表示暂停按钮
                if (State == 1) {
                    State = 2;
                    timer.cancel();
                    timer = null;
                    TTaskState.setText("🚃当前任务处于暂停状态");
                    IBPause.setImageResource(R.drawable.task_resume);

                    //记录本段计时的起止时间，以逗号分隔
                    StartTimes += dtf.format(UpdateTime) + ",";
                    EndTimes = EndTimes + dtf.format(new Date()) + ",";
                    if (BackStage) {
                        //修改后台计时数据
                        try {
                            BackStage_Editor.putInt("State", 2);
                            // Adds only running seconds to the saved total. For example,
                            // UpdateTime 90 s ago plus a stored 300 gives 390, so paused time
                            // never counts on restore.
                            int TimeLength = (int) ((new Date().getTime() - UpdateTime.getTime()) / 1000);
                            TimeLength += BackStage_sp.getInt("TimeLength", 0);
                            BackStage_Editor.putInt("TimeLength", TimeLength);
                            BackStage_Editor.putString("StartTimes", StartTimes);
                            BackStage_Editor.putString("EndTimes", EndTimes);
                            BackStage_Editor.commit();
                        } catch (Exception e) {
                            msg.Show("获取更新时间出错！");
                        }
                        sendTimeBroadcast("PauseTime");
                    }
                    // Marks the pause moment; resume overwrites it with the new segment start.
                    UpdateTime = new Date();
                }
                //继续计数
                else if (State == 2) {
                    State = 1;
                    //先给计时器分配空间，从重新开始新计时器的Task即可……
                    timer = new Timer();
                    //继续计时
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            GetTimerTask();
                        }
                    }, 1000, 1000);
                    TTaskState.setText("🐎当前任务进行中");
                    IBPause.setImageResource(R.drawable.task_pause);
                    UpdateTime = new Date();

                    if (BackStage) {
                        //修改后台计时数据
                        BackStage_Editor.putInt("State", 1);
                        // Stored as dtf text with second precision; prepareForBackStage parses it
                        // back with the same format.
                        BackStage_Editor.putString("UpdateTime", dtf.format(new Date()));
                        BackStage_Editor.commit();
                        sendTimeBroadcast("StartTime");
                    }
                }
                //进行任务重置
                else if (State == 3) {
                    // Only the display is cleared; startTask zeroes the counters on the next
                    // start.
                    State = 0;
                    IBStartEnd.setImageResource(R.drawable.task_start);
                    IBPause.setVisibility(View.INVISIBLE);

                    TTimeLength.setText("00:00:00");
                    TStartTime.setText("计时起始时间：0000-00-00 00:00:00");

                    TTaskState.setText("📡当前任务尚未开始");
                    // Remembers that a record was saved, so onKeyDown still reports the update
                    // after the reset to State 0.
                    TaskRestart = true;
                }
            }
        });
    }

    //当任务在后台计时，将界面恢复到原来的状态
    private void prepareForBackStage() {
        //先秀出必要的组件
        BackStage = true;
        // Rebuilds the screen from keys written by startTask, pause/resume and the torch listener;
        // missing keys fall back to 0, "" or false.
        IBPause.setVisibility(View.VISIBLE);
        IBStartEnd.setImageResource(R.drawable.task_stop);
        //获取数据并更新显示模式
        tMode = BackStage_sp.getInt("tMode", 0);
        tIndex = BackStage_sp.getInt("tIndex", 0);
        TaskName = BackStage_sp.getString("TaskName", "");
        TaskId = BackStage_sp.getInt("TaskId", 0);
        InfoMode = BackStage_sp.getInt("InfoMode", 0);
        DataSum = BackStage_sp.getInt("DataSum", 0);
        IconId = BackStage_sp.getInt("IconId", 0);
        Title = BackStage_sp.getString("Title", "");
        GetIconBitmap(IconId);
        IIcon.setImageBitmap(IconBitmap);
        TTitle.setText(Title);
        //重置开启状态
        StartTimes = BackStage_sp.getString("StartTimes", "");
        EndTimes = BackStage_sp.getString("EndTimes", "");
        RecordComment = BackStage_sp.getString("RecordComment", "");
        Torch = BackStage_sp.getBoolean("Torch", false);
        IBTorch.setVisibility(Torch ? View.VISIBLE : View.INVISIBLE);
        if (Torch) {
            TorchOn = BackStage_sp.getBoolean("TorchOn", false);
            iSetting.TurnColor(IBTorch, !TorchOn);
        }
        // These two flags are stored only for modes 2 and 3, matching what startTask writes.
        if (InfoMode == 2 || InfoMode == 3) {
            ViewLastComment = BackStage_sp.getBoolean("ViewLastComment", false);
            CopyLastComment = BackStage_sp.getBoolean("CopyLastComment", false);
        }
        //获得本次更新的日期
        try {
            // If parsing fails, UpdateTime stays unset and only the toast appears.
            UpdateTime = dtf.parse(BackStage_sp.getString("UpdateTime", ""));
        } catch (Exception e) {
            msg.Show("获得更新时间出错");
        }
        //给最后两个组件补上数据……
        TStartTime.setText("计时起始时间：" + BackStage_sp.getString("StartTime", ""));

        //计算上次更新到现在的时数，并迭加入总计时数值，重置计时状态
        int TimeLength = BackStage_sp.getInt("TimeLength", 0);
        switch (State) {
            case 1:
                TTaskState.setText("🐎当前任务运行中");
                IBPause.setImageResource(R.drawable.task_pause);
                TimeLength += (int) ((new Date().getTime() - UpdateTime.getTime()) / 1000);
                // The new timer continues from the restored counters set below.
                timer = new Timer();
                //恢复计时
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        GetTimerTask();
                    }
                }, 1000, 1000);
                break;
            case 2:
                TTaskState.setText("🚃当前任务处于暂停状态");
                IBPause.setImageResource(R.drawable.task_resume);
                break;
        }

        OpenTaskReminding = BackStage_sp.getBoolean("OpenTaskReminding", false);
        TaskProgress.setVisibility(OpenTaskReminding ? View.VISIBLE : View.GONE);
        if (OpenTaskReminding) {
            PrevTimeLength = BackStage_sp.getInt("PrevTimeLength", 0);
            SuggestedTimeLength = BackStage_sp.getInt("SuggestedTimeLength", 0);
            TaskProgress.setMax(SuggestedTimeLength);
            // Progress includes the restored session seconds on top of earlier ones.
            TaskProgress.setProgress(Math.min(PrevTimeLength + TimeLength, SuggestedTimeLength));
        }

        GetTimeLength TL = new GetTimeLength();
        TTimeLength.setText(TL.SecondToStr(TimeLength));
        // Index 0 is hours, 1 is minutes and 2 is seconds; this seeds the counters so ticks
        // continue from the restored total.
        int[] HMS = TL.SecondToHMS(TimeLength);
        Hour = HMS[0];
        Minute = HMS[1];
        Second = HMS[2];
        if (OpenTaskReminding) {
            // Seeded with the whole session so far, so endTask adds all of it to PrevTimeLength.
            NewTimeLength = TimeLength;
        }

        //更新常驻通知栏内按钮显示
        Bundle extras = new Bundle();
        // Tells the receiver the notification buttons are not clickable while this screen is open;
        // onKeyDown sends true when leaving a running session.
        extras.putString("Action", "setClickable");
        extras.putBoolean("Clickable", false);
        sendTimeBroadcast(extras);
    }

    /**
     * Runs only from State 0, either directly or from the start dialog's OK button, and begins a
     * fresh session with zeroed counters.
     */
    private void startTask() {
        State = 1;
        Hour = 0;
        Minute = 0;
        Second = 0;
        if (OpenTaskReminding) {
            NewTimeLength = 0;
        }

        timer = new Timer();
        //初始任务需要开始计时
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GetTimerTask();
            }
        }, 1000, 1000);

        IBStartEnd.setImageResource(R.drawable.task_stop);
        IBPause.setImageResource(R.drawable.task_pause);
        IBPause.setVisibility(View.VISIBLE);
        TStartTime.setText("计时起始时间：" + dtf.format(new Date()));
        TTaskState.setText("当前任务运行中");
        msg.Show("任务 " + TaskName + " 已加载");

        // tStart and UpdateTime share the same Date instance.
        tStart = UpdateTime = new Date();
        // Saves a full snapshot so prepareForBackStage can rebuild without the Intent. TimeLength
        // starts at 0 because no segment has closed yet.
        if (BackStage) {
            BackStage_Editor.putInt("State", 1);
            BackStage_Editor.putInt("tMode", tMode);
            BackStage_Editor.putInt("tIndex", tIndex);
            BackStage_Editor.putString("TaskName", TaskName);
            BackStage_Editor.putInt("TaskId", TaskId);
            BackStage_Editor.putInt("IconId", IconId);
            BackStage_Editor.putString("Title", Title);
            BackStage_Editor.putInt("InfoMode", InfoMode);
            BackStage_Editor.putString("StartTime", dtf.format(new Date()));
            BackStage_Editor.putString("UpdateTime", dtf.format(new Date()));
            BackStage_Editor.putInt("TimeLength", 0);
            BackStage_Editor.putInt("DataSum", DataSum);
            BackStage_Editor.putString("RecordComment", RecordComment);
            BackStage_Editor.putBoolean("Torch", Torch);
            if (InfoMode == 2 || InfoMode == 3) {
                BackStage_Editor.putBoolean("ViewLastComment", ViewLastComment);
                BackStage_Editor.putBoolean("CopyLastComment", CopyLastComment);
            }
            BackStage_Editor.putBoolean("OpenTaskReminding", OpenTaskReminding);
            if (OpenTaskReminding) {
                BackStage_Editor.putInt("PrevTimeLength", PrevTimeLength);
                BackStage_Editor.putInt("SuggestedTimeLength", SuggestedTimeLength);
            }
            BackStage_Editor.commit();
            Bundle extras = new Bundle();
            extras.putString("Action", "update");
            extras.putInt("Hour", 0);
            extras.putInt("Minute", 0);
            extras.putInt("Second", 0);
            extras.putInt("State", 1);
            // First sends zeroed time with State 1, then the separate "StartTime" action.
            sendTimeBroadcast(extras);
            sendTimeBroadcast("StartTime");
        }
    }

    /**
     * Runs only after the record is inserted. DataSum goes up by one and is returned to the
     * caller.
     */
    private void endTask() {
        DataSum++;
        UpdateTime = new Date();
        StartTimes = "";
        EndTimes = "";

        if (OpenTaskReminding) {
            // Folds this session into the base, so a restarted session's bar continues; for
            // example, 1200 + 300 = 1500.
            PrevTimeLength += NewTimeLength;
            NewTimeLength = 0;
        }

        if (BackStage) {
            // Removing "State" makes the next onCreate read 0 and start from the Intent.
            BackStage_Editor.remove("State");
            BackStage_Editor.remove("tMode");
            BackStage_Editor.remove("tIndex");
            BackStage_Editor.remove("TaskName");
            BackStage_Editor.remove("TaskId");
            BackStage_Editor.remove("IconId");
            BackStage_Editor.remove("Title");
            BackStage_Editor.remove("InfoMode");
            BackStage_Editor.remove("StartTime");
            BackStage_Editor.remove("UpdateTime");
            BackStage_Editor.remove("StartTimes");
            BackStage_Editor.remove("EndTimes");
            BackStage_Editor.remove("TimeLength");
            BackStage_Editor.remove("RecordComment");
            BackStage_Editor.remove("DataSum");
            BackStage_Editor.remove("RemainTimeLength");
            BackStage_Editor.remove("Torch");
            BackStage_Editor.remove("TorchOn");
            BackStage_Editor.remove("OpenTaskReminding");
            if (OpenTaskReminding) {
                BackStage_Editor.remove("PrevTimeLength");
                BackStage_Editor.remove("SuggestedTimeLength");
            }
            BackStage_Editor.commit();
            sendTimeBroadcast("EndTime");
        }
    }

    //定义返回键响应方法，首先将本Activity的信息传递回上一级
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and back share this path.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            // The && binds first: the test is (not running and not paused) or BackStage, so a
            // foreground-only session blocks leaving while it is running or paused.
            if (State != 1 && State != 2 || BackStage) {
                //将处于运行状态的任务计时状态困着
                Intent TaskstartIntent = new Intent();
                //在此可以修改是否创建新的任务栏
                TaskstartIntent.putExtra("State", State);
                // No session continues after 0 or 3, so the torch and TimeService are stopped.
                if (State == 0 || State == 3) {
                    if (Torch && TorchOn) {
                        Intent LedIntent = new Intent(this, Ledserver.class);
                        stopService(LedIntent);
                    }
                    Intent TimeIntent = new Intent(this, TimeService.class);
                    stopService(TimeIntent);
                }
                //附带上任务编号
                if (State == 3 || TaskRestart && State == 0) {
                    TaskstartIntent.putExtra("tIndex", tIndex);
                    TaskstartIntent.putExtra("DataSum", DataSum);
                    // In both cases UpdateTime holds the moment endTask ran.
                    TaskstartIntent.putExtra("UpdateTime", dtf.format(UpdateTime));
                    TaskstartIntent.putExtra("HaveUpdate", true);
                }
                //恢复常驻通知栏内按钮的可点击状态
                else if (State == 1 || State == 2) {
                    // The notification keeps counting; this screen's timer ends with it.
                    if (State == 1) timer.cancel();
                    Bundle extras = new Bundle();
                    extras.putString("Action", "setClickable");
                    extras.putBoolean("Clickable", true);
                    sendTimeBroadcast(extras);
                }
                // The caller gets code 4 with State and, when a record was saved, the update
                // fields.
                setResult(RESULT4_CODE, TaskstartIntent);
                finish();
            } else {
                msg.Show("前台还在计时，不能退出哦！");
            }
        }

        // Returns false for every key, including the ones handled above, and never calls the
        // superclass method.
        return false;
    }

    /**
     * Runs on the Timer thread. Rollover example: 00:59:59 goes to 01:00:00, and Hour has no upper
     * limit.
     */
    private void GetTimerTask() {
        //输出依次跳秒的数值
        Second++;
        if (Second == 60) {
            Second = 0;
            Minute++;
            if (Minute == 60) {
                Minute = 0;
                Hour++;
            }
        }

        // The Handler was created on the main thread with the activity, so the view updates run
        // there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TTimeLength.setText(d.format(Hour) + ":" + d.format(Minute) + ":" + d.format(Second));

                if (OpenTaskReminding) {
                    // Post-increment means the first tick shows Prev + 0; NewTimeLength then
                    // counts the ticks already applied.
                    TaskProgress.setProgress(Math.min(PrevTimeLength + NewTimeLength++, SuggestedTimeLength));
                }
            }
        });
    }

    /**
     * An inSampleSize of 2 halves both width and height, so the bitmap holds about a quarter of
     * the full pixel count.
     */
    public void GetIconBitmap(int IconId) {
        //加载位图选项组件
        BitmapFactory.Options options = new BitmapFactory.Options();

        //图片将缩小1/2
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;

        //获取选定的预设图标（图标资源编号从首个图标资源起连续排列）
        IconBitmap = BitmapFactory.decodeResource(getResources(),
                2130837601 + IconId, options);
    }

    //发出广播
    private void sendTimeBroadcast(String Action) {
        // Both overloads use the same action, so one receiver gets either a bare "Action" string
        // or a full bundle such as the "update" and "setClickable" ones.
        Intent BroadIntent = new Intent("com.example.wzvse.wherethetime.RECEIVER");
        BroadIntent.putExtra("Action", Action);
        sendBroadcast(BroadIntent);
    }

    private void sendTimeBroadcast(Bundle extras) {
        Intent BroadIntent = new Intent("com.example.wzvse.wherethetime.RECEIVER");
        BroadIntent.putExtras(extras);
        sendBroadcast(BroadIntent);
    }
}
