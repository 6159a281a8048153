/*
 * Reads and writes rows of the tasks table for one group, and keeps the rec table in step when a
 * task is renamed, cleared or deleted. Query methods open the database into the inherited db
 * field, copy a Cursor into arrays or lists, close the cursor, then call closeDatabase. An
 * exception is printed, and whatever was built so far is returned. Changes that touch both tables
 * are gathered as a list of statements for dbExecNoResults. createTask runs its inserts one at a
 * time on db. Text fields go through F and are then placed between single quotes.
 */
package com.example.wzvse.wherethetime.Db.Manage;

import android.content.Context;
import android.database.Cursor;

import com.example.wzvse.wherethetime.Db.db_Manage_Base;
import com.example.wzvse.wherethetime.Type.Tasks.OneTask;
import com.example.wzvse.wherethetime.Type.Tasks.Tasks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//任务管理
//获取任务信息
//清除一个任务的所有时间数据记录
//更改任务信息
//删除任务
public class db_TasksManage extends db_Manage_Base {

    /**
     * Formats the current time for the createtime and updatetime columns in createTask; HH gives a
     * 24-hour clock.
     */
    public SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public db_TasksManage(Context context){
        super(context);
    }

    //获取任务信息
    public Tasks getTList(String TasksOrder,int GroupId){

        db = helper.getWritableDatabase();
        Tasks T = new Tasks();

        try {
            // Only two fixed words can reach the SQL. For example, " desc " is trimmed and matched
            // without case and becomes DESC, while null or "random" falls back to ASC.
            String order = (TasksOrder != null && "DESC".equalsIgnoreCase(TasksOrder.trim())) ? "DESC" : "ASC";
            // The cursor is read by position, so this column order must match the indexes 0 to 15
            // used in the loop below.
            String sql = "SELECT id, name, iconid, datasum, title, sort, createtime, updatetime, comment, backstage, readonly, locked, infomode, suggestedtimelength, flag, weekdaysuggested FROM tasks WHERE groupid="
                    + GroupId + " ORDER BY id " + order;

            Cursor cursor = db.rawQuery(sql, new String[]{});
            // The array is sized from the row count, so the loop fills every slot. With no rows,
            // Count is 0 and TI is empty.
            T.Count = cursor.getCount();
            T.TI = new OneTask[T.Count];

            int i = 0;
            while (cursor.moveToNext()) {
                T.TI[i] = new OneTask();
                T.TI[i].TaskId = cursor.getInt(0);
                T.TI[i].Name = cursor.getString(1);
                T.TI[i].IconId = cursor.getInt(2);
                T.TI[i].DataSum = cursor.getInt(3);
                T.TI[i].Title = cursor.getString(4);
                T.TI[i].Sort = cursor.getString(5);
                T.TI[i].CreateTime = cursor.getString(6);
                T.TI[i].UpdateTime = cursor.getString(7);
                T.TI[i].Comment = cursor.getString(8);
                // Only the stored value 1 counts as true, matching the 1 or 0 that changeTaskInfo
                // and createTask write.
                T.TI[i].BackStage = (cursor.getInt(9) == 1);
                T.TI[i].ReadOnly = cursor.getString(10);
                T.TI[i].Locked = cursor.getString(11);
                T.TI[i].InfoMode = cursor.getShort(12);
                T.TI[i].SuggestedTimeLength = cursor.getInt(13);
                T.TI[i].Flag = cursor.getInt(14);
                T.TI[i].WeekDaySuggested = cursor.getString(15);

                i++;
            }

            cursor.close();
            closeDatabase();
        }catch (Exception e){e.printStackTrace();}
        // If reading fails partway, Count still holds the full row count, but slots from i onward
        // stay null.
        return T;
    }

    //获取所有用户创建的分类
    public ArrayList<String> getTaskSorts(int GroupId){
        db = helper.getWritableDatabase();
        ArrayList<String> TaskSorts = new ArrayList<String>();

        try{

            // Rows whose sort is NULL are left out as well, because the comparison with '' is not
            // true for NULL in SQL.
            String sql = "SELECT DISTINCT sort FROM tasks WHERE sort <> '' AND groupid=" + GroupId;

            Cursor cursor = db.rawQuery(sql,new String[]{});
            // Without this check, moveToFirst on an empty cursor would fail and the do-while would
            // still read a row that does not exist.
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                do{
                    TaskSorts.add(cursor.getString(0));
                }while (cursor.moveToNext());
            }

            cursor.close();
            closeDatabase();
        } catch (Exception e){e.printStackTrace();}

        return TaskSorts;
    }

    //更改任务信息
    public void changeTaskInfo(String OldName,OneTask Task){

        // Both statements go to dbExecNoResults together: the task update, and the rec rename when
        // it is needed.
        ArrayList<String> sqls = new ArrayList<>();

        // Updates the editable columns by id. datasum, createtime, updatetime, mode and groupid
        // are left as stored.
        sqls.add("UPDATE tasks SET name='" + F(Task.Name) + "'," +
                "iconid=" + Integer.toString(Task.IconId) + "," +
                "title='" + F(Task.Title) + "'," +
                "sort='" + F(Task.Sort) + "'," +
                "comment='" + F(Task.Comment) + "'," +
                "backstage=" + (Task.BackStage ? "1" : "0") + "," +
                "readonly='" + F(Task.ReadOnly) + "'," +
                "locked='" + F(Task.Locked) + "'," +
                "infomode=" + Task.InfoMode + "," +
                "suggestedtimelength=" + Task.SuggestedTimeLength + "," +
                "weekdaysuggested='" + F(Task.WeekDaySuggested) + "'," +
                "flag=" + Task.Flag + " " +
                "WHERE id=" + Task.TaskId);

        // rec rows keep their own copy of the task name, so a rename rewrites them. OldName must
        // not be null. If OldName and Task.Name are both "Read", only the tasks update runs.
        if(!OldName.equals(Task.Name)){
            sqls.add("UPDATE rec SET name='" + F(Task.Name) + "' WHERE taskid=" + Task.TaskId);
        }

        dbExecNoResults(sqls);
    }

    //清除时间数据
    public void clearTaskTimeData(int TaskId){
        ArrayList<String> sqls = new ArrayList<>();

        // Keeps the task row but resets its summed time and removes every record of it.
        sqls.add("UPDATE tasks SET datasum=0 WHERE id=" + TaskId);
        sqls.add("DELETE FROM rec WHERE taskid=" + TaskId);

        dbExecNoResults(sqls);
    }

    //删除任务
    public void deleteTask(int TaskId){

        ArrayList<String> sqls = new ArrayList<>();

        // Removes the task and every rec row that points to it.
        sqls.add("DELETE FROM tasks WHERE id="+TaskId);
        sqls.add("DELETE FROM rec WHERE taskid="+TaskId);

        dbExecNoResults(sqls);
    }

    //创建任务
    public  void createTask(int tMode,ArrayList<OneTask> ITasks,int GroupId){

        db = helper.getWritableDatabase();
        try {
            for (OneTask NTask : ITasks){
                // tMode and GroupId are shared by every task in the list. readonly and locked are
                // always inserted empty, whatever the task holds.
                String sql =   "INSERT INTO tasks (name, mode, iconid, datasum, " +
                                "title, sort, createtime, updatetime, comment, " +
                                "backstage, readonly, locked, " +
                                "infomode, suggestedtimelength, flag, groupid, weekdaysuggested) VALUES (" +
                                "'" + F(NTask.Name) + "', " +
                                (tMode) + ", " +
                                (NTask.IconId) + ", " +
                                (NTask.DataSum) + ", " +
                                "'" + F(NTask.Title) + "', " +
                                "'" + F(NTask.Sort) + "', " +
                                "'"+ dtf.format(new Date()) +"', " +
                                "'"+ dtf.format(new Date()) +"', " +
                                "'" + F(NTask.Comment) + "', " +
                                (NTask.BackStage?"1":"0") + ", " +
                                "'', " +
                                "'', " +
                                (NTask.InfoMode) + ", " +
                                (NTask.SuggestedTimeLength) + ", " +
                                (NTask.Flag) + "," +
                                (GroupId) + ", " +
                                "'" + F(NTask.WeekDaySuggested) + "'" +
                                ")";
                // An exception ends the loop, so tasks inserted before it stay and the rest are
                // skipped.
                db.execSQL(sql);
            }
            closeDatabase();
        }catch (Exception e){e.printStackTrace();}
    }

    //获取某组属性的所有任务Ids
    public int[] getTaskIds(int GroupId){
        db = helper.getWritableDatabase();
        // Stays null when the group has no tasks, so callers get null rather than an empty array.
        int[] IdsGroup = null;

        try{

            String sql = "SELECT id FROM tasks WHERE groupid=" + GroupId + " ORDER BY id ASC";

            Cursor cursor = db.rawQuery(sql,new String[]{});
            if(cursor.getCount() > 0){
                IdsGroup = new int[cursor.getCount()];

                int i = 0;
                cursor.moveToFirst();
                do{
                    IdsGroup[i] = cursor.getInt(0);
                    i++;
                }while (cursor.moveToNext());
            }

            cursor.close();
            closeDatabase();

        } catch (Exception e){e.printStackTrace();}

        return IdsGroup;
    }

    //获取用户创建的分类的所有任务Ids
    public int[][] getTaskIdsFromSorts(ArrayList<String> Sorts,int GroupId){
        db = helper.getWritableDatabase();
        // One row per entry of Sorts, in the same order. A sort that matches no task leaves its
        // row null.
        int[][] IdsGroup = new int[Sorts.size()][];

        try{
            for(int i = 0;i < Sorts.size();i++){

                //分类名作为参数绑定，避免其中的引号破坏语句
                String sql = "SELECT id FROM tasks WHERE sort=? AND groupid=" + GroupId + " ORDER BY id ASC";

                Cursor cursor = db.rawQuery(sql,new String[]{Sorts.get(i)});

                if(cursor.getCount() > 0){
                    IdsGroup[i] = new int[cursor.getCount()];

                    int j = 0;
                    cursor.moveToFirst();

                    do{
                        IdsGroup[i][j] = cursor.getInt(0);
                        j++;
                    }while (cursor.moveToNext());
                }

                // Each sort's cursor is closed inside the loop; the database is closed once after
                // all sorts.
                cursor.close();
            }

            closeDatabase();

        } catch (Exception e){e.printStackTrace();}

        return IdsGroup;
    }
}
