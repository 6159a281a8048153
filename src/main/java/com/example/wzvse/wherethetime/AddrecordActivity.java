/*
 * Lets the user build a list of start/end time pairs for one task on one date and save them as a
 * record. The parallel lists tStartArr and tEndArr hold the pairs, and SetTimeList rebuilds the
 * list view from them after every change. Next record and Finish first check the selected task's
 * lock flag, then call saveNewRecord, which joins each time with the date, inserts the record
 * through db_RecordsManage and updates the task's sum with the last end time. A successful save
 * sets HaveAddRecord, so leaving by Cancel or Back still returns SUBRESULT_CODE and the caller can
 * refresh. Task names, ids, lock flags and mode arrive as intent extras.
 */
package com.example.wzvse.wherethetime;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage;
import com.example.wzvse.wherethetime.Util.ListViewSetting;
import com.example.wzvse.wherethetime.Util.Msg;
import com.example.wzvse.wherethetime.Util.Time.DateTimeCheck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AddrecordActivity extends AppCompatActivity {
    private Spinner STaskName;
    private EditText ERecordDate, EStartTime, EEndTime, EComment;
    private Button BAdd, BNextRecord, BFinish, BCancel;
    private ListView TimeList;
    private ImageView IEdit, IDelete, IClear;
    /**
     * Used both to fill default times and to parse the two fields for comparison in the Add
     * handler; parsed times carry no date, so a pair that crosses midnight is rejected as end
     * before start.
     */
    public SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
    public SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private Msg msg = new Msg(this);
    private String TaskName;                    // 传个名字过来的
    private String[] TaskNames;                 // 全部的任务名
    private int[] TaskIds;                      // 全部的任务Id，与TaskNames是一一对应的
    private boolean[] TasksLocked;              // 全部任务的锁定状态
    private DateTimeCheck DTCheck = new DateTimeCheck(this);
    /**
     * Index i in both lists is one pair; every add, set, remove and clear touches both lists so
     * their sizes stay equal.
     */
    private ArrayList<String> tStartArr, tEndArr;
    /**
     * tMode is passed unchanged to insertTaskData; TimeSelIndex is -1 when no row is selected;
     * TaskSelIndex indexes TaskNames, TaskIds and TasksLocked together.
     */
    private int tMode, TimeSelIndex, TaskSelIndex;
    /**
     * Becomes true after the first successful save and is never reset, so later Cancel or Back
     * still report a change.
     */
    private boolean HaveAddRecord = false;
    /**
     * While true, the Add button overwrites row TimeSelIndex instead of appending a new pair.
     */
    private boolean EditMode = false;
    private ListViewSetting lSetting = new ListViewSetting(this);
    /**
     * Result code sent back to the calling screen whenever at least one record was saved.
     */
    public final static int SUBRESULT_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addrecord);
        STaskName = (Spinner) findViewById(R.id.Addrecord_STaskName);
        ERecordDate = (EditText) findViewById(R.id.Addrecord_ERecordDate);
        EStartTime = (EditText) findViewById(R.id.Addrecord_EStartTime);
        EEndTime = (EditText) findViewById(R.id.Addrecord_EEndTime);
        EComment = (EditText) findViewById(R.id.Addrecord_EComment);
        BAdd = (Button) findViewById(R.id.Addrecord_BAdd);
        BNextRecord = (Button) findViewById(R.id.Addrecord_BNextRecord);
        BFinish = (Button) findViewById(R.id.Addrecord_BFinish);
        BCancel = (Button) findViewById(R.id.Addrecord_BCancel);
        TimeList = (ListView) findViewById(R.id.Addrecord_TimeList);
        IEdit = (ImageView) findViewById(R.id.Addrecord_IEdit);
        IDelete = (ImageView) findViewById(R.id.Addrecord_IDelete);
        IClear = (ImageView) findViewById(R.id.Addrecord_IClear);
        // 定义默认值、注册事件处理器
        ERecordDate.setText(df.format(new Date()));
        EStartTime.setText(tf.format(new Date()));
        EEndTime.setText(tf.format(new Date()));
        ERecordDate.setOnClickListener(DTCheck.DateClickListener);
        EStartTime.setOnLongClickListener(DTCheck.TimeLongClickListener);
        EEndTime.setOnLongClickListener(DTCheck.TimeLongClickListener);
        registerForContextMenu(TimeList);                                                       // 注册长按菜单
        // 获取数据
        Intent AddrecordIntent = getIntent();                                                   // 获取传给Addrecord页面的参数
        Bundle bundle = AddrecordIntent.getExtras();
        // The extras must be present, and TaskName must be non-null because its length is read
        // below.
        tMode = bundle.getInt("tMode");
        TaskName = bundle.getString("TaskName");
        TaskNames = bundle.getStringArray("TaskNames");
        TasksLocked = bundle.getBooleanArray("TasksLocked");
        TaskIds = bundle.getIntArray("TaskIds");
        lSetting.putData(STaskName, TaskNames);
        // 设置default
        if (TaskName.length() > 0) {
            for (int i = 0; i < TaskNames.length; i++) {
                if (TaskNames[i].equals(TaskName)) {
                    TaskSelIndex = i;
                    STaskName.setSelection(i, true);
                    STaskName.postInvalidate();
                    break;
                }
            }
        } else {
            TaskSelIndex = 0;
        }
        tStartArr = new ArrayList<>();      // 保存当前已添加的开始时间
        tEndArr = new ArrayList<>();        // 保存当前已添加的结束时间
        // -1 marks that no row is selected, which makes the edit and delete icons do nothing.
        TimeSelIndex = -1;
        // 编辑或删除一条时间
        IEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimeSelIndex != -1) {   // 用户已经选择了一个
                    // The edit icon toggles: the first click loads the selected pair into the
                    // fields, the second click leaves edit mode without saving.
                    if (EditMode == false) {
                        // 进入编辑模式
                        EditMode = true;
                        // The green background marks edit mode; CancelEditMode turns it back to
                        // white.
                        IEdit.setBackgroundColor(Color.parseColor("#00FF7F"));
                        // 把这一行的值传入到输入框中
                        EStartTime.setText(tStartArr.get(TimeSelIndex));
                        EEndTime.setText(tEndArr.get(TimeSelIndex));
                        // 改变文字为编辑
                        BAdd.setText("更改");
                    } else {
                        // 退出编辑模式
                        CancelEditMode();
                    }
                }
            }
        });
        IDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimeSelIndex != -1) {
                    // Removing shifts later rows up, so the selection is dropped and edit mode
                    // ended; otherwise the index would point at a different pair.
                    tStartArr.remove(TimeSelIndex);
                    tEndArr.remove(TimeSelIndex);
                    TimeSelIndex = -1;
                    CancelEditMode();
                    SetTimeList();
                }
            }
        });
        // 清空表格数据
        IClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTimeList();
            }
        });
        // 改变下拉选择
        STaskName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TaskSelIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 点击List对应条目
        TimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode, clicking another row loads that row's times, and the selection
                // then moves, so Add overwrites the newly clicked row.
                if (EditMode == true && position != TimeSelIndex) {
                    EStartTime.setText(tStartArr.get(position));
                    EEndTime.setText(tEndArr.get(position));
                }
                TimeSelIndex = position;
            }
        });
        // 点击添加按钮
        BAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both fields are format-checked before parsing, so parse failures here fall
                    // to the catch only in unexpected cases.
                    if (DTCheck.CheckTime(EStartTime.getText().toString()) == true
                            && DTCheck.CheckTime(EEndTime.getText().toString()) == true) {
                        // 判断是否合法
                        if (tf.parse(EStartTime.getText().toString()).getTime() > tf.parse(EEndTime.getText().toString()).getTime()) {
                            msg.Show("终止时间怎么能早于开始时间呢？");
                        } else {
                            if (EditMode == true) {
                                tStartArr.set(TimeSelIndex, EStartTime.getText().toString());
                                tEndArr.set(TimeSelIndex, EEndTime.getText().toString());
                                CancelEditMode();
                            } else {
                                // After appending, the start field takes the end time so pairs
                                // chain: adding 09:00:00 to 10:00:00 leaves 10:00:00 as the next
                                // start.
                                tStartArr.add(EStartTime.getText().toString());
                                tEndArr.add(EEndTime.getText().toString());
                                // 起始时间修改为结束时间
                                EStartTime.setText(EEndTime.getText().toString());
                            }
                            SetTimeList();
                        }
                    } else {
                        msg.Show("您输入的时间格式有误哦！");
                    }
                } catch (Exception ex) {
                    msg.Show("时间添加失败！");
                }
            }
        });
        // 点击下一记录
        BNextRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock is looked up by the selected task's name, not by index.
                if(getTaskLocked(TaskNames[TaskSelIndex])){
                    msg.Show("您选择的任务已被锁定，不能再添加任务哦！");
                } else {
                    // saveNewRecord shows a message when the list is empty or the save fails, so
                    // the form is reset only once the times are saved.
                    if(saveNewRecord()){
                        // Only the time pairs and fields are reset; the date and selected task
                        // stay for the next record.
                        clearTimeList();
                        // 重置时间只到编辑框
                        EStartTime.setText(tf.format(new Date())); EEndTime.setText(tf.format(new Date())); EComment.setText("");
                    }
                }
            }
        });
        // 点击完成
        BFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getTaskLocked(TaskNames[TaskSelIndex])){
                    msg.Show("您选择的任务已被锁定，不能再添加任务哦！");
                } else {
                    // With no times, or when the save fails, the screen stays open after the
                    // message.
                    if(saveNewRecord()){
                        Intent AddrecordIntent = new Intent();
                        // Finish sets the result directly because a save has just succeeded, while
                        // Cancel and Back go through CheckForUpdate.
                        setResult(SUBRESULT_CODE, AddrecordIntent);
                        finish();
                    }
                }
            }
        });
        // 点击取消
        BCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an earlier successful Next record, the screen finishes with no result
                // set.
                if (HaveAddRecord == true) {
                    CheckForUpdate();
                }
                finish();
            }
        });
    }

    /*
        重写关闭事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result when a record was saved and finishes; false is returned for every
        // key, including Back, so the event is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CheckForUpdate();
            finish();
        }
        return false;
    }

    /*
        检查是否需要更新数据
     */
    private void CheckForUpdate() {
        if (HaveAddRecord == true) {
            Intent AddrecordIntent = new Intent();
            setResult(SUBRESULT_CODE, AddrecordIntent);
        }
    }

    /*
        设置时间队列
     */
    private void SetTimeList() {
        try {
            ArrayList<HashMap<String, Object>> TimeListItem = new ArrayList<HashMap<String, Object>>();
            // A fresh adapter is built on each call; Id is the 1-based row number, so the second
            // pair shows "2".
            for (int i = 0; i < tStartArr.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Id", Integer.toString(i + 1));
                map.put("StartTime", tStartArr.get(i));
                map.put("EndTime", tEndArr.get(i));
                TimeListItem.add(map);
            }
            SimpleAdapter listItemAdapter = new SimpleAdapter(AddrecordActivity.this,
                    TimeListItem,
                    R.layout.item_timeedit,
                    new String[]{"Id", "StartTime", "EndTime"},
                    new int[]{R.id.TimeItem_GId, R.id.TimeItem_GStartTime, R.id.TimeItem_GEndTime}
            );
            TimeList.setAdapter(listItemAdapter);
            // The list height is recomputed after every adapter change so it fits the current
            // number of rows.
            ResetTimeListHeight();
        } catch (Exception ex) {
            msg.Show("获取数据失败");
        }
    }

    /*
        合理的修改TimeList的化表格的Height
     */
    private void ResetTimeListHeight(){
        int TimeCount = tStartArr.size();
        if(TimeCount > 0){
            lSetting.setHeightBasedOnChildren(TimeList);
        } else {
            lSetting.setHeightZero(TimeList);
        }
        // Delete appears with at least one row, Clear only with two or more.
        IDelete.setVisibility((TimeCount >= 1 ? View.VISIBLE : View.GONE));
        IClear.setVisibility((TimeCount >= 2 ? View.VISIBLE : View.GONE));
    }

    /*
        更新TimeList到数据库，保存成功时返回true
     */
    private boolean saveNewRecord() {
        // An empty list shows a message and returns false without touching the database.
        if (tStartArr.size() == 0) {
            msg.Show("您还没有添加起止时间哦！");
        } else {
            try {
                String Latest_tEnd = "";
                String tStartStr = "", tEndStr = "";
                int IdCount = tStartArr.size();
                for (int i = 0; i < IdCount; i++) {
                    // Each time is prefixed with the date field and followed by a newline; with
                    // pairs 08:00:00-09:00:00 and 10:00:00-11:00:00, tStartStr becomes the date
                    // plus " 08:00:00\n" then the date plus " 10:00:00\n".
                    tStartStr += ERecordDate.getText().toString() + " " + tStartArr.get(i) + "\n";
                    tEndStr += ERecordDate.getText().toString() + " " + tEndArr.get(i) + "\n";
                    // Latest_tEnd is the end of the last pair in list order, which is not
                    // necessarily the latest time.
                    if(i == IdCount - 1){
                        Latest_tEnd = ERecordDate.getText().toString() + " " + tEndArr.get(i);
                    }
                }
                /*
                    更新数据库
                 */
                db_RecordsManage RManage = new db_RecordsManage(this);
                // The list is non-empty here, so each joined string ends with one newline, which
                // substring drops.
                RManage.insertTaskData(
                        tMode,
                        TaskNames[TaskSelIndex],
                        tStartStr.substring(0, tStartStr.length() - 1),
                        tEndStr.substring(0, tEndStr.length() - 1),
                        EComment.getText().toString(),
                        TaskIds[TaskSelIndex]);

                // The task's sum is updated with its id and the last pair's full date-time end.
                RManage.UpdateTaskDataSum(TaskIds[TaskSelIndex], Latest_tEnd);

                // Set only after both database calls return without throwing, so a failed save
                // leaves the flag unchanged.
                HaveAddRecord = true;
                return true;
            } catch (Exception ex) {
                // On failure false is returned, so Next record keeps the pairs and Finish keeps
                // the screen open.
                ex.printStackTrace();
                msg.Show("数据更新出错！");
            }
        }
        return false;
    }

    /*
        清空时间列表
     */
    private void clearTimeList() {
        tStartArr.clear();
        tEndArr.clear();
        // With no rows left, the selection and edit mode are reset before the list is redrawn.
        TimeSelIndex = -1;

        CancelEditMode();

        SetTimeList();
    }

    /*
        退出编辑模式
     */
    private void CancelEditMode(){
        // TimeSelIndex is left as it is, so the row stays selected after leaving edit mode.
        EditMode = false;
        BAdd.setText("添加");
        IEdit.setBackgroundColor(Color.WHITE);
    }

    /*
        返回一个任务的锁定状态
     */
    private boolean getTaskLocked(String TaskName){
        // Returns false when no task has the given name; otherwise the first match's flag is used.
        boolean Locked = false;
        for(int i=0; i<TaskNames.length; i++){
            if(TaskNames[i].equals(TaskName)){
                Locked = TasksLocked[i];
                break;
            }
        }
        return Locked;
    }
}
