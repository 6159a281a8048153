/*
 * Manages task groups in the groups table and the per-mode selected group in the defaultgroup
 * table. Reading a group fills GroupInfo with its name, comment and creation time plus two counts:
 * the tasks rows carrying that groupid, and the rec rows summed over those tasks with one query
 * per task. Deleting a group removes the group row, then each of its tasks' records, then the
 * tasks themselves. User text for name and comment goes through F to double single quotes, and
 * each method opens and closes the shared database on its own.
 */
package com.example.wzvse.wherethetime.Db.Manage;

import android.content.Context;
import android.database.Cursor;

import com.example.wzvse.wherethetime.Db.db_Manage_Base;
import com.example.wzvse.wherethetime.Type.GroupInfo;

import java.util.ArrayList;

/**********************************
 *
 * 任务组相关操作
 *
 **********************************/

public class db_GroupsManage extends db_Manage_Base {

    public db_GroupsManage(Context context) {
        super(context);
    }

    //获得任务组信息
    public GroupInfo getGroup(int TaskGroupId) {
        this.db = helper.getWritableDatabase();
        GroupInfo GInfo = new GroupInfo(); //任务组返回变量
        // The id is set before the lookup, so a missing group still yields a GroupInfo carrying
        // only this id.
        GInfo.id = TaskGroupId;
        try {
            String SQL = "SELECT name, comment, createtime FROM groups WHERE id=" + TaskGroupId; //查询任务组名称、描述、创建时间
            Cursor cursor1 = db.rawQuery(SQL, new String[] {});
            // Name, comment, creation time and both counts are filled only when the group row
            // exists.
            if (cursor1.moveToFirst()) {
                GInfo.Name = cursor1.getString(0);
                GInfo.Comment = cursor1.getString(1);
                GInfo.CreateTime = cursor1.getString(2);
                SQL = "SELECT id FROM tasks WHERE groupid=" + TaskGroupId; //查询任务数量
                Cursor cursor2 = db.rawQuery(SQL, new String[] {});
                GInfo.TaskCount = cursor2.getCount();
                cursor2.close();
                GInfo.RecordCount = 0;
                // The task query is repeated to walk each task id; the record count adds up per
                // task, so tasks with 3 and 2 records give RecordCount 5.
                SQL = "SELECT id FROM tasks WHERE groupid=" + TaskGroupId; //查询记录数量
                cursor2 = db.rawQuery(SQL, new String[] {});
                // The count check keeps the do-while from reading a row on an empty cursor.
                if (cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    do {
                        SQL = "SELECT id FROM rec WHERE taskid=" + cursor2.getInt(0);
                        Cursor cursor3 = db.rawQuery(SQL, new String[] {});
                        GInfo.RecordCount += cursor3.getCount();
                        cursor3.close();
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
            }
            cursor1.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GInfo;
    }

    //获得任务组列表(包含每组中的任务个数、所产生的记录个数)
    public GroupInfo[] getGroups(int tMode, String OrderMode) {
        this.db = helper.getWritableDatabase();
        // Stays null when the mode has no groups or a query throws, so callers must handle a null
        // array.
        GroupInfo GInfo[] = null;
        try {
            // OrderMode is appended directly after ORDER BY id, so it must be a sort direction
            // such as ASC or DESC.
            String SQL = "SELECT id, name, comment, createtime FROM groups WHERE mode=" + tMode + " ORDER BY id " + OrderMode; //查询所有任务组
            Cursor cursor1 = db.rawQuery(SQL, new String[] {});
            if (cursor1.getCount() > 0) {
                // The array is sized from the row count and i advances once per row, keeping index
                // and row in step.
                GInfo = new GroupInfo[cursor1.getCount()];
                cursor1.moveToFirst();
                int i = 0;
                do {
                    GInfo[i] = new GroupInfo();
                    GInfo[i].id = cursor1.getInt(0);
                    GInfo[i].Name = cursor1.getString(1);
                    GInfo[i].Comment = cursor1.getString(2);
                    GInfo[i].CreateTime = cursor1.getString(3);

                    SQL = "SELECT id FROM tasks WHERE groupid=" + cursor1.getInt(0); //查询任务数量
                    Cursor cursor2 = db.rawQuery(SQL, new String[] {});
                    GInfo[i].TaskCount = cursor2.getCount();
                    cursor2.close();

                    GInfo[i].RecordCount = 0;
                    SQL = "SELECT id FROM tasks WHERE groupid=" + cursor1.getInt(0); //查询记录数量
                    cursor2 = db.rawQuery(SQL, new String[] {});
                    if (cursor2.getCount() > 0) {
                        cursor2.moveToFirst();
                        do {
                            SQL = "SELECT id FROM rec WHERE taskid=" + cursor2.getInt(0);
                            Cursor cursor3 = db.rawQuery(SQL, new String[] {});
                            GInfo[i].RecordCount += cursor3.getCount();
                            cursor3.close();
                        } while (cursor2.moveToNext());
                    }
                    cursor2.close();
                    i++;
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GInfo;
    }

    //新建任务组
    public void CreateGroup(int tMode, GroupInfo OneGroup) {
        // Name and comment are escaped with F; the creation time is inserted as given.
        String SQL = "INSERT INTO groups (mode, name, comment, createtime) VALUES (" + tMode + ","
                + "'" + F(OneGroup.Name) +"','" + F(OneGroup.Comment) + "','" + OneGroup.CreateTime + "')";
        dbExecNoResult(SQL);
    }

    //编辑任务组
    public void ChangeGroupInfo(GroupInfo OneGroup) {
        ArrayList<String> SQLs = new ArrayList<>();
        // Only name and comment change; the single statement runs through the transactional batch
        // helper.
        String SQL = "UPDATE groups SET name='" + F(OneGroup.Name) + "',comment='" + F(OneGroup.Comment) + "' WHERE id=" + OneGroup.id;
        SQLs.add(SQL);
        dbExecNoResults(SQLs);
    }

    //删除任务组
    public void DeleteGroup(int GroupId) {
        this.db = helper.getWritableDatabase();
        try {
            // The task lookup below uses GroupId directly, so removing the group row first does
            // not affect which tasks are found.
            db.execSQL("DELETE FROM groups WHERE id=" + GroupId); //删除任务组
            String SQL = "SELECT id FROM tasks WHERE groupid=" + GroupId; //搜出任务组下的所有任务
            Cursor cursor = db.rawQuery(SQL, new String[] {});
            // With no tasks in the group, only the group row is removed.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Records are removed per task id before the tasks, because those ids come
                    // from the tasks rows still present.
                    db.execSQL("DELETE FROM rec WHERE taskid=" + cursor.getInt(0)); //删除每个任务的记录
                } while (cursor.moveToNext());
                db.execSQL("DELETE FROM tasks WHERE groupid=" + GroupId); //删除这些任务
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //改变当前任务组(更新表defaultgroup)
    public void ChangeDefaultGroup(int Mode, int GroupId) {
        // UPDATE changes only an existing row for this mode; no row is created when none exists.
        String SQL = "UPDATE defaultgroup SET gid=" + GroupId + " WHERE mode=" + Mode;
        dbExecNoResult(SQL);
    }

    //获得此模式下的defaultgroup
    public int getDefaultGroup(int Mode) {
        this.db = helper.getWritableDatabase();
        // -1 is returned if the lookup throws, for example when no defaultgroup row exists for the
        // mode and reading the empty cursor fails.
        int Id = -1;
        try {
            String SQL = "SELECT gid FROM defaultgroup WHERE mode=" + Mode;
            Cursor cursor = db.rawQuery(SQL, new String[] {});
            cursor.moveToFirst();
            Id = cursor.getInt(0);
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Id;
    }
}
