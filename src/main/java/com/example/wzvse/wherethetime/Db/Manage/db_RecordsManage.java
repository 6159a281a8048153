/*
 * Stores and reads timing records in the rec table, where tStart and tEnd may each hold several
 * "yyyy-MM-dd HH:mm:ss" timestamps separated by newlines, the i-th start pairing with the i-th
 * end. Durations come from parsing each pair with dtf and subtracting, in whole seconds. The tasks
 * table's datasum counter is kept by separate calls: insertTaskData adds a record and
 * UpdateTaskDataSum must follow it to raise the count, while DeleteRecord lowers the count itself.
 * Each method opens and closes the shared database on its own.
 */
package com.example.wzvse.wherethetime.Db.Manage;

import android.content.Context;
import android.database.Cursor;

import com.example.wzvse.wherethetime.Db.db_Manage_Base;
import com.example.wzvse.wherethetime.Type.Records.RecordInfo;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**********************************
 *
 * 记录相关操作
 *
 **********************************/

public class db_RecordsManage extends db_Manage_Base {

    /**
     * The pattern must match each stored timestamp line exactly, otherwise parse throws and the
     * caller's loop stops.
     */
    public SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //用于用世界时间取出对应的时间戳值

    public db_RecordsManage(Context context) {
        super(context);
    }

    //获得一个任务总体计时信息
    public long getTaskTimeLength(int TaskId, String date) {
        this.db = helper.getWritableDatabase();
        long TimeLength = 0;
        try {
            GetTimeLength TL = new GetTimeLength();
            // An empty date sums every record of the task; otherwise the first ten characters of
            // tStart, its date part, must equal date, so a record counts toward the day its first
            // segment starts.
            String SQL = "SELECT tStart, tEnd FROM rec WHERE taskid=" + TaskId + (date.length() == 0 ? "" : (" AND SUBSTR(tStart, 1, 10) ='" + date + "'")); //通过tStart的日期获得总体信息
            Cursor cursor = db.rawQuery(SQL, new String[] {});
            TimeLength = 0;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Start and end strings must have the same number of lines; a parse failure or
                    // a missing end line ends the whole sum and the total so far is returned.
                    String[] StartTimes = cursor.getString(0).split("\n");
                    String[] EndTimes = cursor.getString(1).split("\n");
                    for (int i = 0; i < StartTimes.length; i++) {
                        Date StartTime = dtf.parse(StartTimes[i]);
                        Date EndTime = dtf.parse(EndTimes[i]);
                        // Each segment adds whole seconds, so a start of 10:00:00 and an end of
                        // 10:30:15 on the same day add 1815.
                        TimeLength += ((EndTime.getTime() - StartTime.getTime()) / 1000);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TimeLength;
    }

    //插入新记录
    public void insertTaskData(int tMode, String TaskName, String StartTimes, String EndTimes, String RecordComment, int TaskId) {
        this.db = helper.getWritableDatabase();
        try {
            // Task name and comment are escaped with F; the start and end strings are inserted as
            // given.
            db.execSQL("INSERT INTO rec (name, mode, tStart, tEnd, comment, taskid) VALUES ('" + F(TaskName) + "'," + tMode +
                    ",'" + StartTimes + "','" + EndTimes + "','" + F(RecordComment) + "'," + TaskId + ")");
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //插入新记录后更新所属任务的总记录数
    public void UpdateTaskDataSum(int TaskId, String tEnd) {
        // Besides counting the new record, the task's updatetime is set to the record's end
        // string.
        String SQL = "UPDATE tasks SET datasum=datasum+1, updatetime='" + tEnd + "' WHERE id=" + TaskId;
        dbExecNoResult(SQL);
    }

    //编辑记录
    public void UpdateRecordComment(int id, String Comment) {
        String SQL = "UPDATE rec SET comment='" + F(Comment) + "' WHERE id=" + id;
        dbExecNoResult(SQL);
    }

    //删除记录
    public void DeleteRecord(int TaskId, int id) {
        // The delete and the decrement run as two independent statements, each opening and closing
        // the database, not as one transaction.
        String SQL = "DELETE FROM rec WHERE id=" + id;
        dbExecNoResult(SQL);
        SQL = "UPDATE tasks SET datasum=datasum-1 WHERE id=" + TaskId;
        dbExecNoResult(SQL);
    }

    //编辑记录时间
    public void UpdateRecordTime(int id, String tStart, String tEnd) {
        String SQL = "UPDATE rec SET tStart='" + tStart + "', tEnd='" + tEnd + "' WHERE id=" + id;
        dbExecNoResult(SQL);
    }

    //获得多个任务的记录
    public ArrayList<RecordInfo> getRecords(int[] TaskIdGroups, String DateStart, String DateEnd) {
        this.db = helper.getWritableDatabase();
        GetTimeLength TL = new GetTimeLength();
        // The range runs from the first second of DateStart to the last second of DateEnd,
        // compared as text against tStart, and limited to the task ids in the IN list.
        String SQL = "SELECT id, name, tStart, tEnd, comment, taskid FROM rec WHERE tStart>='" + DateStart + " 00:00:00" +
                "' AND tStart<='" + DateEnd + " 23:59:59' AND taskid in " + getSQLExpr(TaskIdGroups)
                + " ORDER BY id DESC";
        Cursor cursor = db.rawQuery(SQL, new String[] {});
        ArrayList<RecordInfo> RData = new ArrayList<>();
        while (cursor.moveToNext()) {
            RecordInfo RInfo = new RecordInfo();
            RInfo.id = cursor.getInt(0);
            RInfo.Name = cursor.getString(1);
            RInfo.tStart = cursor.getString(2);
            RInfo.tEnd = cursor.getString(3);
            RInfo.Comment = cursor.getString(4);
            RInfo.TaskId = cursor.getInt(5);
            try {
                long TimeLength; String tLength = "";
                String[] StartTimes = RInfo.tStart.split("\n");
                String[] EndTimes = RInfo.tEnd.split("\n");
                // One formatted duration line is produced per start and end pair.
                for (int i = 0; i < StartTimes.length; i++) {
                    Date StartTime = dtf.parse(StartTimes[i]);
                    Date EndTime = dtf.parse(EndTimes[i]);
                    TimeLength = (EndTime.getTime() - StartTime.getTime()) / 1000;
                    tLength += (TL.SecondToStr((int) TimeLength) + "\n");
                }
                // Drops the trailing newline, so two segments give "a\nb"; if any segment fails to
                // parse, tLength stays unset but the record is still added.
                RInfo.tLength = tLength.substring(0, tLength.length() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RData.add(RInfo);
        }
        cursor.close();
        try {
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RData;
    }

    //获得某任务最后一条记录的注释
    public String GetLatestRecordComment(int taskid) {
        this.db = helper.getWritableDatabase();
        String Comment = "";
        try {
            String SQL = "SELECT comment FROM rec WHERE taskid=" + taskid + " ORDER BY id DESC LIMIT 1";
            Cursor cursor = db.rawQuery(SQL, new String[] {});
            // A task with no records yields the empty string.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                Comment = cursor.getString(0);
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Comment;
    }

}
