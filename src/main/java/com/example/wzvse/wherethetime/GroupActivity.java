/*
 * Lets the user pick, create, rename or delete task groups for one mode and returns the chosen
 * group id to the activity that launched it. onCreate reads tMode, PrevGroupId and the sort
 * direction from the launching intent. It then loads the groups through db_GroupsManage into
 * GInfo, and setGroupsList renders them in the ListView. Taps and long presses store the row in
 * SelIndex, which the confirm button and the context menu actions read. Confirm, cancel and back
 * each finish with SUBRESULT2_CODE and a "GroupId" extra.
 */
package com.example.wzvse.wherethetime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.wzvse.wherethetime.Db.Manage.db_GroupsManage;
import com.example.wzvse.wherethetime.Type.GroupInfo;
import com.example.wzvse.wherethetime.Util.Msg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GroupActivity extends AppCompatActivity {

    private ListView GroupList;
    private Button BConvert, BCancel;
    /**
     * Holds "DESC" or "ASC" and is passed to every getGroups reload, so the list keeps the
     * caller's sort direction.
     */
    private String TaskOrder;
    /**
     * SelIndex is the row of GInfo last tapped or long-pressed, and it is -1 after every list
     * rebuild; PrevGroupId is the group that was active in the caller.
     */
    private int tMode, PrevGroupId, SelIndex;
    /**
     * Set once a deletion here removes PrevGroupId, and never cleared afterwards, so CancelState
     * knows not to return that id.
     */
    private boolean PrevGroupDeleted = false;
    private db_GroupsManage GManage;
    /**
     * Row i of the list shows GInfo[i]. The array is reloaded from the database after create and
     * delete, but a rename edits it in place.
     */
    private GroupInfo GInfo[];

    /**
     * Set on every finish so the caller can recognise this activity's reply.
     */
    public static final int
            SUBRESULT2_CODE = 7;

    private Msg msg = new Msg(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        GroupList = (ListView) findViewById(R.id.Group_GroupList);
        BConvert = (Button) findViewById(R.id.Group_BConvert);
        BCancel = (Button) findViewById(R.id.Group_BCancel);

        registerForContextMenu(GroupList);

        // The launching intent must carry extras with the keys "tMode", "PrevGroupId" and
        // "TaskOrderDESC".
        final Intent GroupIntent = this.getIntent();
        Bundle GroupBundle = GroupIntent.getExtras();
        tMode = GroupBundle.getInt("tMode");
        PrevGroupId = GroupBundle.getInt("PrevGroupId");
        TaskOrder = GroupBundle.getBoolean("TaskOrderDESC") ? "DESC" : "ASC";

        GManage = new db_GroupsManage(this);
        GInfo = GManage.getGroups(tMode, TaskOrder);
        setGroupsList();

        // A plain tap only records the selection; nothing else happens until BConvert is pressed.
        GroupList.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    SelIndex = position;
                }
            });

        // The long-pressed position is stored before the context menu opens, because
        // onContextItemSelected reads SelIndex. Returning false leaves the long click unconsumed,
        // so the registered context menu still appears.
        GroupList.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        SelIndex = position;
                        return false;
                    }
                });

        BConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no row has been chosen since the last rebuild.
                if (SelIndex == -1) msg.Show("还没选择任务组呢！");
                else {
                    Intent GroupIntent = new Intent();
                    // The database id goes back to the caller, not the row index.
                    GroupIntent.putExtra("GroupId", GInfo[SelIndex].id);
                    GroupActivity.this.setResult(SUBRESULT2_CODE, GroupIntent);
                    GroupActivity.this.finish();
                }
            }
        });

        BCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelState();
            }
        });

    }

    /**
     * Builds one map per GroupInfo, with keys that SimpleAdapter binds to the four TextViews of
     * item_groupsdata. The labels are prepended to the values here.
     */
    private void setGroupsList() {
        try {
            SimpleAdapter listItemAdapter;
            ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
            for (GroupInfo OneInfo : GInfo) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Name", OneInfo.Name);
                map.put("Comment", "备注：" + OneInfo.Comment);
                map.put("CreateTime", "创建时间：" + OneInfo.CreateTime);
                map.put("Count", "任务总数：" + OneInfo.TaskCount + "　记录总数：" + OneInfo.RecordCount);
                listItem.add(map);
            }
            listItemAdapter = new SimpleAdapter(this,listItem,
                    R.layout.item_groupsdata,
                    new String[] {"Name","Comment","CreateTime","Count"},
                    new int[] {R.id.Groups_Name, R.id.Groups_Comment, R.id.Groups_CreateTime, R.id.Groups_Count}
            );
            GroupList.setAdapter(listItemAdapter);
        } catch (Exception e) {
            msg.Show("创建任务组列表失败");
        }
        // Reset after every rebuild so an old index never carries over to a reloaded or reordered
        // GInfo.
        SelIndex = -1;
    }

    /**
     * Item ids 0, 1 and 2 are the values the switch in onContextItemSelected matches.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("对选中任务组的操作");
        menu.add(0, 0, 0, "新建任务组");
        menu.add(0, 1, 0, "编辑相关信息");
        menu.add(0, 2, 0, "删除该任务组");
    }

    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Create (0) and edit (1) share the same dialog layout; only edit pre-fills it from
            // the selected group.
            case 0:
            case 1:
                LayoutInflater MyInflater = LayoutInflater.from(this);
                View EGitem = MyInflater.inflate(R.layout.dialog_editgroup, null);
                final EditText D_EName = (EditText) EGitem.findViewById(R.id.EditGroup_EName);
                final EditText D_EComment = (EditText) EGitem.findViewById(R.id.EditGroup_EComment);

                if (item.getItemId() == 1) {
                    D_EName.setText(GInfo[SelIndex].Name);
                    D_EComment.setText(GInfo[SelIndex].Comment);
                }

                // Copied into a final local so the dialog's click listener can tell create from
                // edit.
                final int itemId = item.getItemId();
                new AlertDialog.Builder(this)
                        .setTitle((itemId == 0 ? "新建" : "编辑") + "任务组")
                        .setView(EGitem)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String EditedGroupName = D_EName.getText().toString();
                                boolean NameRepeat = false;
                                // An empty name is rejected. The positive button still dismisses
                                // the dialog, so the user has to reopen it.
                                if (EditedGroupName.length() == 0) {
                                    msg.Show("任务组名称不能为空哦！");
                                } else {
                                    if (itemId == 0) {
                                        // The create path compares the new name with every
                                        // existing group using exact, case-sensitive equals.
                                        for (GroupInfo EachGroup : GInfo) {
                                            if (EachGroup.Name.equals(EditedGroupName)) {
                                                NameRepeat = true;
                                                msg.Show("您当前创建的任务组与已有的任务组重名了哦！");
                                                break;
                                            }
                                        }

                                        if (!NameRepeat) {
                                            GroupInfo OneGroup = new GroupInfo();
                                            OneGroup.Name = EditedGroupName;
                                            OneGroup.Comment = D_EComment.getText().toString();
                                            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            // Stamped with the device's current local time in the
                                            // pattern "yyyy-MM-dd HH:mm:ss".
                                            OneGroup.CreateTime = dtf.format(new Date());
                                            GManage.CreateGroup(tMode, OneGroup);
                                            // Reloaded so the new group appears with its database
                                            // id and in the chosen sort order.
                                            GInfo = GManage.getGroups(tMode, TaskOrder);
                                            msg.Show("任务组\"" + OneGroup.Name + "\"已完成创建。");
                                        }
                                    } else if (itemId == 1) {
                                        // The selected row is skipped, so saving a group under its
                                        // own unchanged name does not count as a clash.
                                        for (int i = 0; i < GInfo.length; i++)
                                            if (i != SelIndex && GInfo[i].Name.equals(EditedGroupName)) {
                                                NameRepeat = true;
                                                msg.Show("您更改的任务组与已有的任务组重名了哦！");
                                                break;
                                            }
                                        if (!NameRepeat) {
                                            // Updated in place without a reload, so the row keeps
                                            // its position until the next reload.
                                            GInfo[SelIndex].Name = EditedGroupName;
                                            GInfo[SelIndex].Comment = D_EComment.getText().toString();
                                            GManage.ChangeGroupInfo(GInfo[SelIndex]);
                                        }
                                    }
                                    // Runs after both create and edit, including when a duplicate
                                    // was found, which clears SelIndex each time.
                                    setGroupsList();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
                break;
            case 2:
                // Refusing to delete the last group keeps at least one row, which CancelState
                // relies on when it falls back to GInfo[0].
                if (GInfo.length == 1) {
                    msg.Show("只剩下一个任务组，不能删除啦！");
                } else {
                    AlertDialog alert = new AlertDialog.Builder(this).create();
                    alert.setTitle("系统提示：");
                    alert.setIcon(R.drawable.delete);
                    alert.setMessage("请确认：真的要删除掉任务组\"" + GInfo[SelIndex].Name +
                            "\"吗？删除后，该任务组内的任务和相关记录都将被删除。");
                    // Deletion needs two confirmations: this "是" only opens the second dialog, and
                    // only the inner "是" deletes.
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog alert = new AlertDialog.Builder(GroupActivity.this).create();
                            alert.setTitle("系统提示：");
                            alert.setIcon(R.drawable.delete);
                            alert.setMessage("请再次确认：真的要删除掉任务组\"" + GInfo[SelIndex].Name +
                                    "\"吗？删除后，该任务组内的任务和相关记录都将被删除。");
                            alert.setButton(DialogInterface.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GManage.DeleteGroup(GInfo[SelIndex].id);
                                    // Compared before the reload below, because afterwards
                                    // GInfo[SelIndex] may be a different group. Once the flag is
                                    // true it stays true across later deletions.
                                    if (!PrevGroupDeleted) PrevGroupDeleted = (PrevGroupId == GInfo[SelIndex].id);
                                    msg.Show("任务组\"" + GInfo[SelIndex].Name + "\"已被删除。");
                                    GInfo = GManage.getGroups(tMode, TaskOrder);
                                    setGroupsList();
                                }
                            });
                            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alert.show();
                        }
                    });
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, "否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.show();
                }
                break;
        }
        return true;
    }

    /**
     * Back goes through CancelState so the caller always receives a GroupId result and never an
     * empty one.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 当返回按钮被点击的时候
        if (keyCode == KeyEvent.KEYCODE_BACK)
            CancelState();

        return false;
    }

    /**
     * Returns PrevGroupId unchanged. If that group was deleted here, it returns the id of the
     * first group in the current list instead.
     */
    private void CancelState() {
        Intent GroupIntent = new Intent();
        GroupIntent.putExtra("GroupId", PrevGroupDeleted ? GInfo[0].id : PrevGroupId);
        GroupActivity.this.setResult(SUBRESULT2_CODE, GroupIntent);
        GroupActivity.this.finish();
    }

}
