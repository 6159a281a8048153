/*
 * Edits the properties of one task: onCreate fills the widgets and fields from the launching
 * intent's extras, the listeners keep those fields in step with the user's choices, and every way
 * out returns RESULT2_CODE to the caller. Save checks the name and the suggested-time text, then
 * sends every property back with State "OK"; cancel and the back key send only a State of
 * "Cancel", or "ClearData" if the task's records were wiped here. Read-only and locked are each
 * kept as a password string, where an empty string means off. Each is set by typing a password
 * twice and cleared by typing the stored one. The read-only state decides, through
 * setPropertyFocusable, whether the other fields can be edited.
 */
package com.example.wzvse.wherethetime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage;
import com.example.wzvse.wherethetime.Db.Manage.db_TasksManage;
import com.example.wzvse.wherethetime.Type.WeekDays;
import com.example.wzvse.wherethetime.Util.GetSize;
import com.example.wzvse.wherethetime.Util.Msg;
import com.example.wzvse.wherethetime.Util.RInfoGroupResize;
import com.example.wzvse.wherethetime.Util.Time.DateTimeCheck;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import java.util.ArrayList;

// 对话框信息视图控制程序。

public class PropertyActivity extends AppCompatActivity {

    /**
     * Result code put on every exit path: save, the cancel button and the back key.
     */
    public static final int RESULT2_CODE = 2;
    /**
     * Request code for the icon picker; onActivityResult only acts on results that carry this
     * code.
     */
    public static final int SUBREQUEST2_CODE = 3;

    /**
     * Indexed by Flag, so Flag runs 0 to 4 and picks the radio that onCreate checks.
     */
    private static final int[] FlagRadios = {R.id.Property_RFlag0, R.id.Property_RFlag1,
            R.id.Property_RFlag2, R.id.Property_RFlag3, R.id.Property_RFlag4};

    /**
     * Indexed by InfoMode, so InfoMode runs 0 to 3, from no info through before, after, and before
     * and after.
     */
    private static final int[] InfoModeRadios = {R.id.Property_RInfoNot, R.id.Property_RInfoBefore,
            R.id.Property_RInfoAfter, R.id.Property_RInfoBeforeAndAfter};


    // 存储任务属性。

    private ImageView IIcon;
    private EditText EName, ETitle, EComment;
    private AutoCompleteTextView ESort;
    private RadioGroup RFlagGroup, RInfoGroup;
    private CheckBox CBackStage, CReadOnly, CLocked;
    private Button BCancel, BClearData, BSave;
    private EditText ESuggestedTimeLength;
    private TextView TWeekDaysSuggested;
    private TextView TDataSum, TTimeSum, TCreateTime, TUpdateTime;

    private GetSize getSize;

    /**
     * Working copies of the task's properties. The listeners below write the user's choices into
     * them, and the save button copies them into the result intent.
     */
    private int tMode, WeekMode, TaskId, IconId, Flag, DataSum, SuggestedTimeLength, InfoMode;
    private boolean BackStage, ReadOnlyChecked, LockedChecked;
    private String ReadOnly, Locked;
    /**
     * Set only after the task's time data has been cleared without error. Cancel and back then
     * report "ClearData" instead of "Cancel", so the caller learns the records changed even though
     * nothing was saved.
     */
    private boolean ClearDataFinish = false;

    /**
     * Holds the days to which the suggested time length applies; the weekday dialog edits its Days
     * array.
     */
    private WeekDays WeekDaySuggested;

    /**
     * AdditionalNames holds the names that the save check treats as taken. TaskSorts feeds the
     * sort field's suggestion list.
     */
    private ArrayList<String> AdditionalNames, TaskSorts;


    /**
     * Supplies the H:M:S format check used on save and the long-click helper that
     * setPropertyFocusable attaches to the suggested-time field.
     */
    private DateTimeCheck DTCheck = new DateTimeCheck(this);

    private Msg msg = new Msg(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property);

        IIcon = (ImageView)findViewById(R.id.Property_IIcon);
        EName = (EditText)findViewById(R.id.Property_EName);
        ETitle = (EditText)findViewById(R.id.Property_ETitle);
        EComment = (EditText)findViewById(R.id.Property_EComment);
        ESort = (AutoCompleteTextView)findViewById(R.id.Property_ESort);
        RFlagGroup = (RadioGroup)findViewById(R.id.Property_RFlagGroup);
        ESuggestedTimeLength = (EditText)findViewById(R.id.Property_ESuggestedTimeLength);
        TWeekDaysSuggested = (TextView)findViewById(R.id.Property_TWeekDaysSuggested);
        TDataSum = (TextView)findViewById(R.id.Property_TDataSum);
        TTimeSum = (TextView)findViewById(R.id.Property_TTimeSum);
        TCreateTime = (TextView)findViewById(R.id.Property_TCreateTime);
        TUpdateTime = (TextView)findViewById(R.id.Property_TUpdateTime);
        RInfoGroup = (RadioGroup)findViewById(R.id.Property_RInfoGroup);
        CBackStage = (CheckBox)findViewById(R.id.Property_CBackStage);
        CReadOnly = (CheckBox)findViewById(R.id.Property_CReadOnly);
        CLocked = (CheckBox)findViewById(R.id.Property_CLocked);
        BSave = (Button)findViewById(R.id.Property_BSave);
        BCancel = (Button)findViewById(R.id.Property_BCancel);
        BClearData = (Button)findViewById(R.id.Property_BClearData);

        getSize = new GetSize(this);


        // 获取信息交换对象。

        Intent PropertyIntent = getIntent();
        // All task properties arrive as extras. ReadOnly and Locked must be non-null strings,
        // because length() is called on them below.
        Bundle bundle = PropertyIntent.getExtras();
        tMode = bundle.getInt("tMode");
        WeekMode = bundle.getInt("WeekMode");
        TaskId = bundle.getInt("TaskId");
        IconId = bundle.getInt("IconId");
        Flag = bundle.getInt("Flag");
        InfoMode = bundle.getInt("InfoMode");
        BackStage = bundle.getBoolean("BackStage");
        ReadOnly = bundle.getString("ReadOnly");
        Locked = bundle.getString("Locked");
        SuggestedTimeLength = bundle.getInt("SuggestedTimeLength");
        // Built from the same tMode and WeekMode as the caller, then filled from the passed
        // string. On save, formatString() produces the value sent back.
        WeekDaySuggested = new WeekDays(tMode, WeekMode);
        WeekDaySuggested.parse(bundle.getString("WeekDaySuggested"));
        // The checkbox state is derived from the password strings: any non-empty password means
        // checked, and "" means unchecked.
        ReadOnlyChecked = ReadOnly.length() > 0;
        LockedChecked = Locked.length() > 0;
        AdditionalNames = bundle.getStringArrayList("AdditionalNames");
        TaskSorts = bundle.getStringArrayList("TaskSorts");

        EName.setText(bundle.getString("Name"));
        // 图标资源按编号连续排列。
        IIcon.setImageResource(2130837601 + IconId);
        ETitle.setText(bundle.getString("Title"));
        EComment.setText(bundle.getString("Comment"));
        ESort.setText(bundle.getString("Sort"));
        ESort.setAdapter(new ArrayAdapter<String>(this, R.layout.item_14dp, TaskSorts));
        // Flag and InfoMode index the radio id arrays, so a Flag outside 0 to 4 or an InfoMode
        // outside 0 to 3 would throw here.
        RFlagGroup.check(FlagRadios[Flag]);
        RInfoGroup.check(InfoModeRadios[InfoMode]);

        RInfoGroupResize RIGResize = new RInfoGroupResize(this);
        RIGResize.Realign(R.id.Property_RInfoNot, R.id.Property_RInfoBefore,
                R.id.Property_RInfoAfter, R.id.Property_RInfoBeforeAndAfter);

        DataSum = bundle.getInt("DataSum");
        TDataSum.setText("记录总数：" + DataSum);

        try {

            db_RecordsManage RManage = new db_RecordsManage(this);

            // The total timed length is read from the record database in seconds and shown
            // formatted. If the read fails, a message is shown and the label keeps its layout
            // text.
            TTimeSum.setText("计时总长：" + new GetTimeLength().SecondToStr(RManage.getTaskTimeLength(TaskId, "")));
        } catch (Exception e) {

            msg.Show("数据读取出错！");
        }

        GetTimeLength GL = new GetTimeLength();
        ESuggestedTimeLength.setText(GL.SecondToStr(SuggestedTimeLength));
        TWeekDaysSuggested.setText(Html.fromHtml(WeekDaySuggested.outputString()));
        TCreateTime.setText("创建时间：" + bundle.getString("CreateTime"));
        TUpdateTime.setText("更新时间：" + bundle.getString("UpdateTime"));

        CBackStage.setChecked(BackStage);
        CReadOnly.setChecked(ReadOnlyChecked);
        CLocked.setChecked(LockedChecked);

        // 设置是否允许修改。

        setPropertyFocusable(!ReadOnlyChecked);


        // 图标选择

        IIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The picked icon comes back through onActivityResult under SUBREQUEST2_CODE.
                Intent IconIntent = new Intent();
                IconIntent.setClass(PropertyActivity.this, IconActivity.class);
                startActivityForResult(IconIntent, SUBREQUEST2_CODE);
                return false;
            }
        });

        RFlagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Flag becomes the offset of the checked id from the first flag radio.
                // Property_RFlag2 gives 2, as long as the five ids run consecutively in FlagRadios
                // order.
                Flag = checkedId - R.id.Property_RFlag0;
            }
        });

        RInfoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The same offset rule applies here: Property_RInfoAfter gives 2 when the four
                // info ids are consecutive.
                InfoMode = checkedId - R.id.Property_RInfoNot;
            }
        });

        // This replaces the listener that the setPropertyFocusable call above has just installed.
        // That listener comes back the next time the read-only box changes and
        // setPropertyFocusable runs again.
        CBackStage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                BackStage = isChecked;
            }
        });

        TWeekDaysSuggested.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                String[] WeekDaysArr;
                // One dialog entry per applicable day. The labels start at StartWeekDayId in
                // DaysExpr, so with StartWeekDayId 1 and DaysCount 7 they come from DaysExpr[1] to
                // DaysExpr[7].
                WeekDaysArr = new String[WeekDaySuggested.DaysCount];

                // The ticks go into a copy, so pressing cancel leaves WeekDaySuggested.Days as it
                // was.
                final boolean[] TempWeekDays = new boolean[WeekDaySuggested.DaysCount];

                for (int i = 0; i < WeekDaySuggested.DaysCount; i ++) {

                    WeekDaysArr[i] = WeekDays.DaysExpr[WeekDaySuggested.StartWeekDayId + i];
                    TempWeekDays[i] = WeekDaySuggested.Days[i];
                }


                new AlertDialog.Builder(PropertyActivity.this)
                        .setTitle("设置建议用时适用范围：")
                        .setMultiChoiceItems(WeekDaysArr, TempWeekDays, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                TempWeekDays[which] = isChecked;
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // On confirm, the edited copy itself becomes Days, and the label
                                // is redrawn from it.
                                WeekDaySuggested.Days = TempWeekDays;

                                TWeekDaysSuggested.setText(Html.fromHtml(WeekDaySuggested.outputString()));
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();


                return false;
            }
        });

        // By the time this runs, the click has already toggled the box, and the change listener
        // has updated ReadOnlyChecked. So true here means the user just ticked the box, and a new
        // password is asked for. False means the user just unticked it, and the stored password
        // must be verified.
        CReadOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater factory = LayoutInflater.from(PropertyActivity.this);
                View dialogView = factory.inflate(R.layout.dialog_edit, null);
                final EditText pwd = (EditText)dialogView.findViewById(R.id.editText);
                pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                AlertDialog alert = new AlertDialog.Builder(PropertyActivity.this)
                                        .create();

                // The title follows the state after the toggle: setting a password when it is
                // ticked, verifying it when it is unticked.
                if (ReadOnlyChecked) alert.setTitle("请设定一个只读密码：");
                else alert.setTitle("请输入只读密码进行验证：");
                alert.setView(dialogView);
                alert.setCancelable(false);

                alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (ReadOnlyChecked) {

                            // An empty first entry is refused, and the box is unticked, which also
                            // makes the fields editable again through the change listener.
                            if (pwd.getText().toString().length() == 0) {

                                msg.Show("密码不能为空哦！");
                                CReadOnly.setChecked(false);
                            } else {

                                // The first entry is kept, and a second dialog asks for it again
                                // before anything is stored.
                                final String TestPassword = pwd.getText().toString();

                                LayoutInflater factory = LayoutInflater.from(PropertyActivity.this);
                                View dialogView = factory.inflate(R.layout.dialog_edit, null);
                                // This pwd shadows the outer one; the second dialog's confirm
                                // reads this new field.
                                final EditText pwd = (EditText)dialogView.findViewById(R.id.editText);
                                pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                                AlertDialog alert2 = new AlertDialog.Builder(PropertyActivity.this).create();
                                alert2.setTitle("请再次输入只读密码：");
                                alert2.setView(dialogView);
                                alert2.setCancelable(false);

                                alert2.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Only a matching second entry stores the password. A
                                        // mismatch unticks the box and leaves ReadOnly unchanged.
                                        if (TestPassword.equals(pwd.getText().toString())) ReadOnly = TestPassword;
                                        else {

                                            msg.Show("密码有误，请重新设置！");
                                            CReadOnly.setChecked(false);
                                        }
                                    }
                                });

                                alert2.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Cancelling the second entry unticks the box, and
                                        // ReadOnly is not changed.
                                        CReadOnly.setChecked(false);
                                    }
                                });

                                alert2.show();
                            }
                        } else {

                            // On a wrong password, the box is ticked again, so the task stays
                            // read-only. On a match, ReadOnly becomes "", which is what turns
                            // read-only off.
                            if (! ReadOnly.equals(pwd.getText().toString())) {

                                msg.Show("密码有误，重新输入后再试一试！");
                                CReadOnly.setChecked(true);
                            } else ReadOnly = "";
                        }
                    }
                });

                alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancelling puts the box back to match whether a password is stored. With
                        // ReadOnly "" and a fresh tick, this unticks it; with a stored password
                        // and an untick, this ticks it again.
                        CReadOnly.setChecked(! ReadOnly.equals(""));
                    }
                });

                alert.show();
            }
        });

        CReadOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Editability follows the box immediately, even before a password dialog has been
                // answered. The dialogs above may then flip the box back.
                ReadOnlyChecked = isChecked;
                setPropertyFocusable(! isChecked);
            }
        });

        // The same two-step set and verify flow as the read-only box. Here it only maintains
        // Locked and LockedChecked and does not change which fields are editable.
        CLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater factory = LayoutInflater.from(PropertyActivity.this);
                View dialogView = factory.inflate(R.layout.dialog_edit, null);
                final EditText pwd = (EditText)dialogView.findViewById(R.id.editText);
                pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                AlertDialog alert = new AlertDialog.Builder(PropertyActivity.this).create();

                // As with read-only, LockedChecked already holds the post-click state when this
                // handler runs.
                if (LockedChecked) alert.setTitle("请设定一个锁定密码：");
                else alert.setTitle("请输入锁定密码进行验证：");
                alert.setView(dialogView);
                alert.setCancelable(false);

                alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (LockedChecked) {

                            if (pwd.getText().toString().length() == 0) {

                                msg.Show("密码不能为空哦！");
                                CLocked.setChecked(false);
                            } else {

                                final String TestPassword = pwd.getText().toString();

                                LayoutInflater factory = LayoutInflater.from(PropertyActivity.this);
                                View dialogView = factory.inflate(R.layout.dialog_edit, null);
                                final EditText pwd = (EditText)dialogView.findViewById(R.id.editText);
                                pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                                AlertDialog alert2 = new AlertDialog.Builder(PropertyActivity.this).create();
                                alert2.setTitle("请再次输入锁定密码：");
                                alert2.setView(dialogView);
                                alert2.setCancelable(false);

                                alert2.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Locked is stored only when both entries match; otherwise
                                        // the box is unticked.
                                        if (TestPassword.equals(pwd.getText().toString())) Locked = TestPassword;
                                        else {

                                            CLocked.setChecked(false);
                                            msg.Show("密码有误，请重新设置！");
                                        }
                                    }
                                });

                                alert2.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        CLocked.setChecked(false);
                                    }
                                });

                                alert2.show();
                            }
                        } else {

                            if (! Locked.equals(pwd.getText().toString())) {

                                msg.Show("密码有误，重新输入后再试一试！");
                                CLocked.setChecked(true);
                            } else Locked = "";
                        }
                    }
                });

                alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        CLocked.setChecked(! Locked.equals(""));
                    }
                });

                alert.show();
            }
        });

        CLocked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // This only tracks the box. The Locked string, not this flag, is what gets sent
                // back on save.
                LockedChecked = isChecked;
            }
        });

        BClearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog alert = new AlertDialog.Builder(PropertyActivity.this).create();

                alert.setIcon(R.drawable.delete);
                alert.setTitle("系统提示：");
                alert.setMessage("真的要清除掉当前任务的所有数据吗？");
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, "否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            db_TasksManage TManage = new db_TasksManage(PropertyActivity.this);

                            // The task's time data is cleared in the database straight away, not
                            // on save. So it stays cleared even if the user then cancels.
                            TManage.clearTaskTimeData(TaskId);

                            // The labels and DataSum are reset locally, without a second database
                            // read. A saved result then carries DataSum 0.
                            TDataSum.setText("记录总数：0");
                            TTimeSum.setText("计时总长：00:00:00");
                            DataSum = 0;

                            // Set only when the clear above did not throw.
                            ClearDataFinish = true;
                        } catch (Exception e) {

                            msg.Show("数据读取出错！");
                        }
                    }
                });
                alert.show();
            }
        });


        BSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean GetErr = false;

                // The name must be non-empty and must not equal any entry in AdditionalNames. The
                // comparison is exact, so case differences count as different names.
                String Name = EName.getText().toString();

                if (Name.length() == 0) {

                    GetErr = true;
                    msg.Show("任务名称不能为空哦！");
                } else {

                    for (int i = 0; i < AdditionalNames.size(); i ++) {

                        if (AdditionalNames.get(i).equals(Name)) {

                            GetErr = true;
                            msg.Show("您更改后的任务与其他任务重名了哦！");
                            break;
                        }
                    }
                }

                if (! GetErr) {

                    // The format check runs only if the name passed, so at most one error message
                    // is shown per press.
                    if (! DTCheck.CheckTime(ESuggestedTimeLength.getText().toString())) {

                        GetErr = true;
                        msg.Show("您输入的建议时间格式不正确哦！");
                    }
                }


                if (! GetErr) {

                    try {

                        String[] TimeArr = ESuggestedTimeLength.getText().toString().split(":");
                        // The H:M:S text is turned into seconds. For example, "01:30:15" gives
                        // 1×3600 + 30×60 + 15 = 5415. If parsing throws, including when there are
                        // fewer than three parts, the catch shows the format message and the
                        // screen stays open.
                        SuggestedTimeLength =
                                Integer.parseInt(TimeArr[0]) * 3600 +
                                        Integer.parseInt(TimeArr[1]) * 60 +
                                        Integer.parseInt(TimeArr[2]);

                        Intent ResultIntent = new Intent();

                        // State "OK" marks a save. Every edited property is sent back, including
                        // the current ReadOnly and Locked strings and the WeekDaySuggested string.
                        ResultIntent.putExtra("State", "OK");
                        ResultIntent.putExtra("Name", EName.getText().toString());
                        ResultIntent.putExtra("IconId", IconId);
                        ResultIntent.putExtra("Title", ETitle.getText().toString());
                        ResultIntent.putExtra("Comment", EComment.getText().toString());
                        ResultIntent.putExtra("Sort", ESort.getText().toString());
                        ResultIntent.putExtra("Flag", Flag);
                        ResultIntent.putExtra("DataSum", DataSum);
                        ResultIntent.putExtra("InfoMode", InfoMode);
                        ResultIntent.putExtra("BackStage", BackStage);
                        ResultIntent.putExtra("ReadOnly", ReadOnly);
                        ResultIntent.putExtra("Locked", Locked);
                        ResultIntent.putExtra("SuggestedTimeLength", SuggestedTimeLength);
                        ResultIntent.putExtra(
                                "WeekDaySuggested", WeekDaySuggested.formatString()
                        );


                        // RESULT2_CODE is used whether the user saved or cancelled, so the caller
                        // must read State to tell them apart.
                        setResult(RESULT2_CODE, ResultIntent);
                        finish();
                    } catch (Exception e) {

                        msg.Show("您输入的建议时间格式不正确哦！");
                    }
                }
            }
        });


        BCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ResultIntent = new Intent();
                // Cancel sends back no properties, only whether a data clear already took place.
                ResultIntent.putExtra("State", ClearDataFinish ? "ClearData" : "Cancel");
                setResult(RESULT2_CODE, ResultIntent);
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case SUBREQUEST2_CODE:

                // This reads the icon picker's answer; the icon changes only when its "OK" extra
                // is true.
                Bundle bundle = data.getExtras();

                if (bundle.getBoolean("OK")) {

                    IconId = bundle.getInt("IconId");
                    // The icon is shown the same way as in onCreate, with IconId added as an
                    // offset to the same base resource id. The new IconId is returned only if the
                    // user then saves.
                    IIcon.setImageResource(2130837601 + IconId);
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            // The back key takes the same exit as the cancel button, with the same State choice.
            case KeyEvent.KEYCODE_BACK:

                Intent ResultIntent = new Intent();
                ResultIntent.putExtra("State", ClearDataFinish ? "ClearData" : "Cancel");
                setResult(RESULT2_CODE, ResultIntent);
                finish();
                break;
        }

        return false;
    }


    // 查看内容或编辑状态的统筹切换。

    private void setPropertyFocusable(boolean Check) {

        // With focusable-in-touch-mode off, the text fields still show their text but cannot take
        // focus, so they cannot be typed into.
        EName.setFocusableInTouchMode(Check);
        // Disabled views take no taps or long presses, so the icon picker, the radios and the
        // back-stage box stay as they are while the task is read-only.
        IIcon.setEnabled(Check);
        // Each radio is disabled on its own, because disabling a RadioGroup does not disable its
        // child buttons.
        for (int i = 0; i < FlagRadios.length; i ++) findViewById(FlagRadios[i]).setEnabled(Check);
        for (int i = 0; i < InfoModeRadios.length; i ++) findViewById(InfoModeRadios[i]).setEnabled(Check);
        CBackStage.setEnabled(Check);
        ETitle.setFocusableInTouchMode(Check);
        EComment.setFocusableInTouchMode(Check);
        ESort.setFocusableInTouchMode(Check);
        ESuggestedTimeLength.setFocusableInTouchMode(Check);
        RInfoGroup.setFocusableInTouchMode(Check);
        // Replaces the BackStage listener set in onCreate; BackStage follows the box as it ends up.
        CBackStage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // 只读状态下撤销勾选变化。
                if (ReadOnly.length() > 0) isChecked = ! isChecked;
                // BackStage is set from the value this listener writes back, not from the value
                // the change event reported.
                CBackStage.setChecked(isChecked);
                BackStage = isChecked;
            }
        });
        // The time long-click helper is attached only in edit mode. Passing null removes it when
        // the task becomes read-only.
        if (Check) ESuggestedTimeLength.setOnLongClickListener(DTCheck.TimeLongClickListener);
        else ESuggestedTimeLength.setOnLongClickListener(null);
    }
}
