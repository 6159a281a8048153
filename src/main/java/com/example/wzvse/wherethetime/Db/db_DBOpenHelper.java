/*
 * Defines the SQLite schema of the timerec.db database and brings older databases up to the
 * current one. onCreate builds the groups, defaultgroup, tasks, rec and bedtime tables. It then
 * seeds, for each mode 0 to 2, one group and one default-group row, plus one sample task.
 * onUpgrade runs cumulative steps keyed on oldVersion, so a database from any earlier version
 * passes through each later step in order. Seeded creation times use the same "yyyy-MM-dd
 * HH:mm:ss" text that db_Chart parses from rec.tStart and rec.tEnd.
 */
package com.example.wzvse.wherethetime.Db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class db_DBOpenHelper extends SQLiteOpenHelper
{
    private SimpleDateFormat dtf;
    private static final String DBNAME = "timerec.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when a stored database is older than this number, so each
     * increase needs a matching block in onUpgrade; otherwise existing databases keep the old
     * schema while new ones get the new schema from onCreate.
     */
    private static final int VERSION = 5;

    public db_DBOpenHelper(Context con)
    {
        super(con, DBNAME, null, VERSION);
        this.dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE groups (id INTEGER PRIMARY KEY,"
                + "mode TINYINT,"
                + "name VARCHAR(50),"
                + "comment VARCHAR(300),"
                + "createtime DATETIME)");
        db.execSQL("CREATE TABLE defaultgroup (id INTEGER PRIMARY KEY,"
                + "mode TINYINT,"
                + "gid INTEGER)");
        db.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY, "
                + "name VARCHAR(100),"
                + "mode TINYINT,"
                + "iconid SMALLINT,"
                + "datasum INTEGER,"
                + "title VARCHAR(100),"
                + "sort VARCHAR(100),"
                + "suggestedtimelength INTEGER,"
                + "weekdaysuggested VARCHAR(35),"
                + "createtime CHAR(18),"
                + "updatetime CHAR(18),"
                + "comment VARCHAR(300),"
                + "backstage TINYINT,"
                + "readonly VARCHAR(50),"
                + "locked VARCHAR(50),"
                + "infomode TINYINT,"
                + "flag TINYINT,"
                + "groupid INTEGER)");
        db.execSQL("CREATE TABLE rec (id INTEGER PRIMARY KEY,"
                + "name VARCHAR(100),"
                + "mode TINYINT,"
                + "tStart VARCHAR,"
                + "tEnd VARCHAR,"
                + "comment VARCHAR(100),"
                + "taskid INTEGER)");
        db.execSQL("CREATE TABLE bedtime (id INTEGER PRIMARY KEY,"
                + "mode TINYINT,"
                + "date CHAR(10),"
                + "time CHAR(8),"
                + "wake_sleep TINYINT)");
        String NowTime = dtf.format(new Date());
        // The tables start empty, so the INTEGER PRIMARY KEY ids of the three groups come out as
        // 1, 2 and 3 in mode order. That is why defaultgroup row i points to gid i+1.
        for (int i = 0; i <= 2; i++)
        {
            db.execSQL("INSERT INTO groups (mode, name, comment, createtime) VALUES ("
                    + i + ", '初始组', ''"
                    + ", '" + NowTime + "')");
            db.execSQL("INSERT INTO defaultgroup (mode, gid) VALUES ("
                    + i + ", '" + Integer.toString(i + 1) + "')");
        }
        // The sample task is mode 0 with groupid 1, the group seeded for mode 0 just above.
        db.execSQL("INSERT INTO tasks (name, mode, iconid, datasum, title, sort, suggestedtimelength, weekdaysuggested, createtime,updatetime, comment, backstage, readonly, locked, infomode, flag, groupid) VALUES ('四级英语词汇', 0, 1, 0, '', '英语', 1800, 'All', '" + NowTime + "','" + NowTime + "', '', 1, '', '', 2, 2, 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // These are separate ifs, not else-ifs, so a version 1 database runs every block up to
        // version 4 in turn. Each block assumes the schema the earlier blocks left behind.
        if (oldVersion == 1)
        {
            db.execSQL("ALTER TABLE tasks ADD COLUMN flag TINYINT");
            // A column added by ALTER TABLE is NULL in existing rows, so every old task is given
            // flag 1 explicitly.
            db.execSQL("UPDATE tasks SET flag=1");
        }
        if (oldVersion <= 2)
        {
            db.execSQL("CREATE TABLE groups (id INTEGER PRIMARY KEY,"
                    + "mode TINYINT,"
                    + "name VARCHAR(50),"
                    + "comment VARCHAR(300),"
                    + "createtime DATETIME)");
            String NowTime = dtf.format(new Date());
            for (int i = 0; i <= 2; i++)
            {
                db.execSQL("INSERT INTO groups (mode, name, comment, createtime) VALUES ("
                        + i + ", '初始组', '这是系统默认设置的一个组'"
                        + ", '" + NowTime + "')");
            }
            db.execSQL("ALTER TABLE rec ADD COLUMN taskid INTEGER");
            // link existing records to their tasks by mode and name
            for (int i = 0; i <= 2; i++)
            {
                String sql = "SELECT id, name FROM tasks WHERE mode="
                        + i;
                Cursor cursor = db.rawQuery(sql, new String[]{});
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        // The name is passed as a bound argument rather than joined into the SQL.
                        // If two tasks in one mode share a name, the later cursor row's update
                        // overwrites the earlier one's taskid.
                        db.execSQL("UPDATE rec SET taskid=" + cursor.getInt(0)
                                + " WHERE mode=" + i + " AND name=?",
                                new Object[]{cursor.getString(1)});
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        if (oldVersion <= 3)
        {
            db.execSQL("ALTER TABLE tasks ADD COLUMN groupid INTEGER");
            // Mode i maps to group i+1 because the groups table was filled in mode order, giving
            // ids 1 to 3, whether by onCreate or by the version 2 step.
            for (int i = 0; i <= 2; i++)
                db.execSQL("UPDATE tasks SET groupid=" + Integer.toString(i + 1) + " WHERE mode=" + i);
            // create default group(s) record table
            db.execSQL("CREATE TABLE defaultgroup (id INTEGER PRIMARY KEY,"
                    + "mode TINYINT,"
                    + "gid INTEGER)");
            // The defaultgroup rows repeat the same mode-to-gid mapping that onCreate seeds, so
            // upgraded and new databases end up with the same defaults.
            for (int i = 0; i <= 2; i++)
                db.execSQL("INSERT INTO defaultgroup (mode, gid) VALUES ("
                        + i + ", '" + Integer.toString(i + 1) + "')");
        }
        if (oldVersion <= 4)
        {
            // add a new column 'weekdaysuggested' to 'tasks' and mark all of the records as text 'All'.
            db.execSQL("ALTER TABLE tasks ADD COLUMN weekdaysuggested VARCHAR(35)");
            db.execSQL("UPDATE tasks SET weekdaysuggested='All'");
        }
    }
}
