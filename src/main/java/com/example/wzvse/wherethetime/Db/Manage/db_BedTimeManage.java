/*
 * Reads and writes the bedtime table of wake and sleep events, where each row holds a mode, a
 * date, a time and a wake_sleep flag; a flag of 0 is labelled as a wake-up time and any other
 * value as a sleep time. Every method points the shared database field at the helper's writable
 * database, runs its SQL and closes it again. insertBedTime checks how many matching rows exist
 * before adding one, the two getters read rows back newest id first, and the update and delete
 * calls hand one statement to dbExecNoResult.
 */
package com.example.wzvse.wherethetime.Db.Manage;

import android.content.Context;
import android.database.Cursor;

import com.example.wzvse.wherethetime.Db.db_Manage_Base;
import com.example.wzvse.wherethetime.Type.Records.BedTimeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**********************************
 *
 * 起床/睡觉时间的数据库交互
 *
 **********************************/

public class db_BedTimeManage extends db_Manage_Base {

    public SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    public db_BedTimeManage(Context context) {
        super(context);
    }

    //插入新数据，返回是否成功创建，false表示冲突
    public boolean insertBedTime(int tMode, int WakeSleep, String DateStr, String TimeStr) {
        Boolean Insertable = false;
        this.db = helper.getWritableDatabase();
        try {
            String SQL = "SELECT id FROM bedtime WHERE mode=" + tMode + " and wake_sleep=" + WakeSleep + " and date='" + DateStr + "'";
            Cursor cursor = db.rawQuery(SQL, new String[] {});
            // Wake events (0) are allowed only when none exists yet for this mode and date; other
            // values are allowed while at most one exists, so the second sleep row on a day is
            // inserted (count 1) and a third is refused (count 2).
            Insertable = WakeSleep == 0 ? cursor.getCount() == 0 : cursor.getCount() <= 1;
            cursor.close();
            if (Insertable) {
                db.execSQL("INSERT INTO bedtime (mode, date, wake_sleep, time) VALUES (" + tMode + ", '" + DateStr + "', " + WakeSleep + ", '" + TimeStr + "')");
            }
            // If the query or insert throws, the exception is printed and the current Insertable
            // value is returned without reaching this close.
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Insertable;
    }

    //获得最近一次起床/睡觉时间
    public String getBedTimeInfo() {
        // Returned unchanged when the table is empty or the query throws.
        String TimeInfo = "暂无最近一次起床/睡觉时间的相关记录";
        this.db = helper.getWritableDatabase();
        try {
            String SQL = "SELECT id FROM bedtime";
            Cursor cursor = db.rawQuery(SQL, new String[] {});
            // Checking the count first guarantees the LIMIT 1 query has a row for moveToFirst and
            // the reads below.
            if (cursor.getCount() > 0) {
                // The highest id is taken as the latest event, so recency follows insertion order
                // rather than the stored date or time.
                SQL = "SELECT date, wake_sleep, time FROM bedtime ORDER BY id DESC LIMIT 1";
                Cursor cursor2 = db.rawQuery(SQL, new String[] {});
                cursor2.moveToFirst();
                TimeInfo = cursor2.getInt(1) == 0 ? "最近一次起床时间：" : "最近一次睡觉时间：";
                // The result is the label followed by the date, a space and the time.
                TimeInfo += (cursor2.getString(0) + " " + cursor2.getString(2));
                cursor2.close();
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TimeInfo;
    }

    //获得起床/睡觉时间数据
    public ArrayList<BedTimeInfo> getBedTimes(int tMode, String DateStart, String DateEnd) {
        this.db = helper.getWritableDatabase();
        // Both bounds are inclusive and compared as text, so they must use the same format as the
        // stored dates for the range to hold.
        String SQL = "SELECT id, date, wake_sleep, time FROM bedtime WHERE mode=" + tMode + " AND date>='" + DateStart +
                "' AND date<='" + DateEnd + "' ORDER BY id DESC";
        Cursor cursor = db.rawQuery(SQL, new String[] {});
        ArrayList<BedTimeInfo> BTData = new ArrayList<>();
        while (cursor.moveToNext()) {
            BedTimeInfo BTInfo = new BedTimeInfo();
            BTInfo.id = cursor.getInt(0);
            BTInfo.date = cursor.getString(1);
            BTInfo.WakeSleep = cursor.getInt(2);
            BTInfo.time = cursor.getString(3);
            BTData.add(BTInfo);
        }
        cursor.close();
        try {
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BTData;
    }

    //删除记录
    public void DeleteRecord(int id) {
        String SQL = "DELETE FROM bedtime WHERE id=" + Integer.toString(id);
        dbExecNoResult(SQL);
    }

    //更新时间
    public void UpdateBedTime(int id, String tStart) {
        String SQL = "UPDATE bedtime SET time='" + tStart + "' WHERE id=" + Integer.toString(id);
        dbExecNoResult(SQL);
    }

}
