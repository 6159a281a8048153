/*
 * Lets the user edit app settings and pick the current task group, then sends the choices back to
 * the activity that launched it. onCreate reads every setting from the launching Intent's extras
 * into fields and shows them on switches and a week-mode radio group. Listeners then keep those
 * fields in step with the controls. Save returns all the fields with "OK" true, while Cancel or
 * the back key returns "OK" false and only GroupId, both under RESULT3_CODE. The current group is
 * shown as a one-row list, and a long press opens GroupActivity, whose reply reloads that row; the
 * viewer-mode switch is driven by password dialogs that set or clear ViewMode.
 */
package com.example.wzvse.wherethetime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Switch;

import com.example.wzvse.wherethetime.Db.Manage.db_GroupsManage;
import com.example.wzvse.wherethetime.Type.GroupInfo;
import com.example.wzvse.wherethetime.Util.Msg;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigActivity extends AppCompatActivity {
    /**
     * Result code used by both Save and CancelState, so the caller must read the "OK" extra to
     * tell them apart.
     */
    public static final int RESULT3_CODE = 3;

    private Msg msg = new Msg(this);
    private Switch STaskOrderDESC, SShowComment, SShowDataSum, SShowUpdateTime,
            SOpenTaskReminding, SOpenBedTime, SShowBedTime, SShowDailyTimeLength, SShowSuggestedTimeLength,
            SViewLastComment, SCopyLastComment, SShowTaskSort, STaskStartTorch,
            SScreenByLongClick, SViewMode;
    private RadioGroup RWeekModeGroup;
    private ListView GroupList;
    private Button BSave, BCancel;
    /**
     * WeekMode indexes WeekModeRadios, so it must stay within 0 to 2; GroupId is the group shown
     * in the list and returned to the caller.
     */
    private int WeekMode, GroupId;
    /**
     * tMode is only read from the incoming extras and forwarded to GroupActivity.
     */
    private int tMode;
    /**
     * Empty means no viewer password is set; any other value is the password itself.
     */
    private String ViewMode;
    private Boolean TasksOrderDESC, ShowComment, ShowDataSum, ShowUpdateTime, OpenTaskReminding,
            OpenBedTime, ShowBedTime, ShowDailyTimeLength, ShowSuggestedTimeLength,
            ViewLastComment, CopyLastComment, ShowTaskSort, TaskStartTorch, ScreenByLongClick;
    /**
     * Array position is the WeekMode value, so position 0 must be the radio button for mode 0.
     */
    private static final int[] WeekModeRadios={R.id.Config_RWeekMode0,R.id.Config_RWeekMode1,R.id.Config_RWeekMode2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        STaskOrderDESC=(Switch)findViewById(R.id.Config_STasksOrderDESC);
        SShowComment=(Switch)findViewById(R.id.Config_SShowComment);
        SShowDataSum=(Switch)findViewById(R.id.Config_SShowDataSum);
        SShowUpdateTime=(Switch)findViewById(R.id.Config_SShowUpdateTime);
        SOpenTaskReminding=(Switch)findViewById(R.id.Config_SOpenTaskReminding);
        SOpenBedTime=(Switch)findViewById(R.id.Config_SOpenBedTime);
        SShowBedTime=(Switch)findViewById(R.id.Config_SShowBedTime);
        SShowDailyTimeLength=(Switch)findViewById(R.id.Config_SShowDailyTimeLength);
        SShowSuggestedTimeLength=(Switch)findViewById(R.id.Config_SShowSuggestedTimeLength);
        SViewLastComment=(Switch)findViewById(R.id.Config_SViewLastComment);
        SCopyLastComment=(Switch)findViewById(R.id.Config_SCopyLastComment);
        SShowTaskSort=(Switch)findViewById(R.id.Config_SShowTaskSort);
        STaskStartTorch=(Switch)findViewById(R.id.Config_STaskStartTorch);
        SScreenByLongClick=(Switch)findViewById(R.id.Config_SScreenByLongClick);
        SViewMode=(Switch)findViewById(R.id.Config_SViewMode);
        RWeekModeGroup=(RadioGroup)findViewById(R.id.Config_RWeekModeGroup);
        GroupList=(ListView)findViewById(R.id.Config_GroupList);
        BSave=(Button)findViewById(R.id.Config_BSave);
        BCancel=(Button)findViewById(R.id.Config_BCancel);

        // The launching Intent must carry extras, or bundle is null and the reads below throw.
        // Missing boolean or int keys read as false or 0, but a missing "ViewMode" string reads as
        // null and makes the length check further down throw.
        Intent ConfigIntent=getIntent();
        Bundle bundle=ConfigIntent.getExtras();
        TasksOrderDESC=bundle.getBoolean("TasksOrderDESC");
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
        ShowTaskSort=bundle.getBoolean("ShowTaskSort");
        TaskStartTorch=bundle.getBoolean("TaskStartTorch");
        ScreenByLongClick=bundle.getBoolean("ScreenByLongClick");
        WeekMode=bundle.getInt("WeekMode");
        GroupId=bundle.getInt("GroupId");
        tMode=bundle.getInt("tMode");
        ViewMode=bundle.getString("ViewMode");

        // Each switch is set before its listener is attached, so loading the initial values does
        // not run SListener.
        STaskOrderDESC.setChecked(TasksOrderDESC);
        STaskOrderDESC.setOnCheckedChangeListener(SListener);
        SShowComment.setChecked(ShowComment);
        SShowComment.setOnCheckedChangeListener(SListener);
        SShowDataSum.setChecked(ShowDataSum);
        SShowDataSum.setOnCheckedChangeListener(SListener);
        SShowUpdateTime.setChecked(ShowUpdateTime);
        SShowUpdateTime.setOnCheckedChangeListener(SListener);
        SOpenTaskReminding.setChecked(OpenTaskReminding);
        SOpenTaskReminding.setOnCheckedChangeListener(SListener);
        SOpenBedTime.setChecked(OpenBedTime);
        SOpenBedTime.setOnCheckedChangeListener(SListener);
        SShowBedTime.setChecked(ShowBedTime);
        SShowBedTime.setOnCheckedChangeListener(SListener);
        SShowDailyTimeLength.setChecked(ShowDailyTimeLength);
        SShowDailyTimeLength.setOnCheckedChangeListener(SListener);
        SShowSuggestedTimeLength.setChecked(ShowSuggestedTimeLength);
        SShowSuggestedTimeLength.setOnCheckedChangeListener(SListener);
        SViewLastComment.setChecked(ViewLastComment);
        SViewLastComment.setOnCheckedChangeListener(SListener);
        SCopyLastComment.setChecked(CopyLastComment);
        SCopyLastComment.setOnCheckedChangeListener(SListener);
        SShowTaskSort.setChecked(ShowTaskSort);
        SShowTaskSort.setOnCheckedChangeListener(SListener);
        STaskStartTorch.setChecked(TaskStartTorch);
        STaskStartTorch.setOnCheckedChangeListener(SListener);
        SScreenByLongClick.setChecked(ScreenByLongClick);
        SScreenByLongClick.setOnCheckedChangeListener(SListener);

        // The switch is on exactly when a viewer password exists.
        SViewMode.setChecked(ViewMode.length()>0);
        // Attached after setChecked so showing the stored state opens no password dialog.
        SViewMode.setOnCheckedChangeListener(ViewModeCheckChangeListener);

        // An incoming WeekMode outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
        RWeekModeGroup.check(WeekModeRadios[WeekMode]);

        // GManage and OneGroup must be assigned before SetGroupsList, which reads OneGroup.
        GManage=new db_GroupsManage(this);
        OneGroup=GManage.getGroup(GroupId);
        SetGroupsList();

        RWeekModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Assumes the three radio ids are consecutive. For example, checking the id equal
                // to R.id.Config_RWeekMode0 + 2 gives WeekMode 2.
                WeekMode=checkedId-R.id.Config_RWeekMode0;
            }
        });
        GroupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // GroupActivity gets the display mode, the current group as PrevGroupId and the
                // sort flag; its reply arrives in onActivityResult under SUBREQUEST2_CODE.
                Intent GroupIntent = new Intent();
                GroupIntent.setClass(ConfigActivity.this, GroupActivity.class);
                GroupIntent.putExtra("tMode", tMode);
                GroupIntent.putExtra("PrevGroupId", GroupId);
                GroupIntent.putExtra("TaskOrderDESC", TasksOrderDESC);
                startActivityForResult(GroupIntent,SUBREQUEST2_CODE);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        BSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every setting goes back, changed or not, so the caller can apply the whole set
                // when "OK" is true.
                Intent ConfigIntent=new Intent();
                ConfigIntent.putExtra("OK",true);
                ConfigIntent.putExtra("TaskOrderDESC",TasksOrderDESC);
                ConfigIntent.putExtra("ShowComment",ShowComment);
                ConfigIntent.putExtra("ShowDataSum",ShowDataSum);
                ConfigIntent.putExtra("ShowUpdateTime",ShowUpdateTime);
                ConfigIntent.putExtra("OpenTaskReminding",OpenTaskReminding);
                ConfigIntent.putExtra("OpenBedTime",OpenBedTime);
                ConfigIntent.putExtra("ShowBedTime",ShowBedTime);
                ConfigIntent.putExtra("ShowDailyTimeLength",ShowDailyTimeLength);
                ConfigIntent.putExtra("ShowSuggestedTimeLength",ShowSuggestedTimeLength);
                ConfigIntent.putExtra("ViewLastComment",ViewLastComment);
                ConfigIntent.putExtra("CopyLastComment",CopyLastComment);
                ConfigIntent.putExtra("ShowTaskSort",ShowTaskSort);
                ConfigIntent.putExtra("TaskStartTorch",TaskStartTorch);
                ConfigIntent.putExtra("ScreenByLongClick",ScreenByLongClick);
                ConfigIntent.putExtra("WeekMode",WeekMode);
                ConfigIntent.putExtra("GroupId",GroupId);
                ConfigIntent.putExtra("ViewMode",ViewMode);
                setResult(RESULT3_CODE,ConfigIntent);
                // The message warns that some settings only take effect after the app restarts.
                msg.Show("系统设置成功，部分设置将于重启APP后生效。");
                finish();
            }
        });
        BCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelState();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through CancelState, which finishes the activity. False is returned
        // for every key, and the superclass handler is never called.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            CancelState();
        }
        return false;
    }

    /**
     * GroupId is still returned on cancel, so a group switched through GroupActivity during this
     * visit reaches the caller even though "OK" is false.
     */
    private void CancelState(){
        Intent ConfigIntent=new Intent();
        ConfigIntent.putExtra("OK",false);
        ConfigIntent.putExtra("GroupId",GroupId);
        setResult(RESULT3_CODE,ConfigIntent);
        finish();
    }
    /**
     * This is the request code for GroupActivity. Its reply is accepted only with GroupActivity.SUBRESULT2_CODE.
     */
    public static final int SUBREQUEST2_CODE = 6;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match. Any other reply, including one without GroupActivity's result
        // code, leaves the group unchanged.
        if (requestCode == SUBREQUEST2_CODE && resultCode == GroupActivity.SUBRESULT2_CODE) {
            Bundle bundle=data.getExtras();
            // The old id is kept so the switch message appears only when the group really changed.
            // The list is rebuilt either way.
            int OldGroupId=GroupId;
            GroupId=bundle.getInt("GroupId");
            OneGroup=GManage.getGroup(GroupId);
            if (OldGroupId!=GroupId) msg.Show("已切换任务组。");
            SetGroupsList();
        }
    }

    private db_GroupsManage GManage;
    private GroupInfo OneGroup;
    /**
     * Builds a one-row adapter from OneGroup. Any exception while doing so, such as OneGroup being
     * null, is caught and reported with a message instead of crashing the screen.
     */
    private void SetGroupsList() {
        try {
            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Name", OneGroup.Name);
            map.put("Comment", "备注：" + OneGroup.Comment);
            map.put("CreateTime", "创建时间：" + OneGroup.CreateTime);
            map.put("Count", "任务总数：" + OneGroup.TaskCount + "　记录总数：" + OneGroup.RecordCount);
            listItem.add(map);

            // The key array and the view-id array pair up by position, so Name fills Groups_Name,
            // Comment fills Groups_Comment, and so on.
            SimpleAdapter listItemAdapter = new SimpleAdapter(this,
                    listItem,
                    R.layout.item_groupsdata,
                    new String[]{"Name", "Comment", "CreateTime", "Count"},
                    new int[]{R.id.Groups_Name, R.id.Groups_Comment, R.id.Groups_CreateTime, R.id.Groups_Count}
            );
            GroupList.setAdapter(listItemAdapter);
        }catch (Exception ex) {
            msg.Show("创建任务组列表失败");
        }
    }

    /**
     * One shared listener for the fourteen boolean switches, dispatched by view id. SViewMode is
     * not listed because it has its own password-driven listener.
     */
    private CompoundButton.OnCheckedChangeListener SListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.Config_STasksOrderDESC:TasksOrderDESC=isChecked;
                    break;
                case R.id.Config_SShowComment:ShowComment=isChecked;
                    break;
                case R.id.Config_SShowDataSum:ShowDataSum=isChecked;
                    break;
                case R.id.Config_SShowUpdateTime:ShowUpdateTime=isChecked;
                    break;
                case R.id.Config_SOpenTaskReminding:OpenTaskReminding=isChecked;
                    break;
                case R.id.Config_SOpenBedTime:OpenBedTime=isChecked;
                    break;
                case R.id.Config_SShowBedTime:ShowBedTime=isChecked;
                    break;
                case R.id.Config_SShowDailyTimeLength:ShowDailyTimeLength=isChecked;
                    break;
                case R.id.Config_SShowSuggestedTimeLength:ShowSuggestedTimeLength=isChecked;
                    break;
                case R.id.Config_SViewLastComment:ViewLastComment=isChecked;
                    break;
                case R.id.Config_SCopyLastComment:CopyLastComment=isChecked;
                    break;
                case R.id.Config_SShowTaskSort:ShowTaskSort=isChecked;
                    break;
                case R.id.Config_STaskStartTorch:TaskStartTorch=isChecked;
                    break;
                case R.id.Config_SScreenByLongClick:ScreenByLongClick=isChecked;
                    break;
            }
        }
    };

    /**
     * Handles the viewer-mode switch. An empty ViewMode means no viewer password, and a non-empty
     * one is the password. setChecked calls this listener again whenever it actually changes the
     * state; a state that already matches the stored password opens no dialog, so the setChecked
     * calls below only put the switch back.
     */
    private CompoundButton.OnCheckedChangeListener ViewModeCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Worked case: with ViewMode "" and the switch turned off, isChecked false equals
            // false, so nothing happens. This early return is what keeps the reverting setChecked
            // calls from reopening a dialog.
            if(isChecked==ViewMode.length()>0) return;
            View dialogView = LayoutInflater.from(ConfigActivity.this).inflate(R.layout.dialog_edit, null);
            final EditText pwd=(EditText)dialogView.findViewById(R.id.editText);
            pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            final AlertDialog alert=new AlertDialog.Builder(ConfigActivity.this).create();
            // The title depends on the path. With no password the user is setting a new one;
            // otherwise they must confirm the stored one before it is cleared.
            alert.setTitle(ViewMode.length()==0?"请设定浏览者密码：":"请输入浏览者密码进行验证：");
            alert.setView(dialogView);
            // Not cancelable, so only the two buttons can close the dialog, and each one leaves
            // the switch matching ViewMode.
            alert.setCancelable(false);
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // No password is stored yet, so the switch was just turned on and this press
                    // starts setting a new password.
                    if(ViewMode.length()==0){
                        //设定新密码
                        if (pwd.getText().toString().length()==0){
                            msg.Show("密码不能为空哦！");
                            // The switch reverts to off; ViewMode is still empty, so the
                            // listener's early return fires.
                            SViewMode.setChecked(false);
                        }else{
                            //再次输入新密码验证
                            final String TestPassword=pwd.getText().toString();
                            View dialogView = LayoutInflater.from(ConfigActivity.this).inflate(R.layout.dialog_edit, null);
                            // This pwd and alert shadow the outer ones, so the check below reads
                            // the confirmation field, not the first entry.
                            final EditText pwd=(EditText)dialogView.findViewById(R.id.editText);
                            pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            final AlertDialog alert=new AlertDialog.Builder(ConfigActivity.this).create();
                            alert.setTitle("请再次输入浏览者密码：");
                            alert.setView(dialogView);
                            alert.setCancelable(false);
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if(TestPassword.equals(pwd.getText().toString())){
                                        // This is the only place a password is stored. The switch
                                        // is already on, so no further callback follows.
                                        ViewMode=TestPassword;
                                    }else{
                                        msg.Show("密码有误，请重新设置！");
                                        // On a mismatch nothing is stored and the switch goes back
                                        // to off, so the user must start over from the first
                                        // dialog.
                                        SViewMode.setChecked(false);
                                    }
                                }
                            });
                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Cancelling the confirmation discards the first entry, since
                                    // ViewMode is still empty.
                                    SViewMode.setChecked(false);
                                }
                            });
                            alert.show();
                        }
                    }else{
                        //验证输入
                        if(!ViewMode.equals(pwd.getText().toString())){
                            msg.Show("密码有误，重新输入后再试一试！");
                            // The switch goes back on; ViewMode is non-empty, so the listener
                            // returns at once.
                            SViewMode.setChecked(true);
                        }else{
                            // Clearing ViewMode ends viewer mode; the switch is already off, so it
                            // now matches.
                            ViewMode="";
                        }
                    }
                }
            });
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel in the first dialog puts the switch back to the stored state. That
                    // means off when setting a new password, and on when verifying the stored one.
                    SViewMode.setChecked(ViewMode.length()>0);
                }
            });
            alert.show();
        }
    };
}
