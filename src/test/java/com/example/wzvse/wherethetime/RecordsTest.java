/*
 * Drives the records screen with Robolectric. Each test seeds the database directly through the
 * manage classes, builds MainActivity, clicks its data button and builds TaskdataActivity from the
 * intent the main screen recorded, then acts through views, menus and dialogs. The helpers wrap
 * these steps, and most of them drain the main looper after acting so that posted work, toasts and
 * dialogs exist before anything is inspected. Child screens' results are handed back by hand with
 * receiveResult, because a started activity is only recorded, not launched. back() delivers the
 * records screen's result to the main screen so its list can be checked after edits.
 */
package com.example.wzvse.wherethetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_BedTimeManage;
import com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage;
import com.example.wzvse.wherethetime.Db.Manage.db_TasksManage;
import com.example.wzvse.wherethetime.Db.db_Manage_Base;
import com.example.wzvse.wherethetime.Type.Tasks.OneTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/** Jobs 11-13: records, bed times, backup and restore, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * One application context per test instance; every manage object below is built on it, so
     * seeded rows land in the app's database before the activities open it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String TASK = "四级英语词汇";   // the seed task, id 1, group 1 (mode 0)

    /**
     * Runs every task queued on the main looper; posted work such as toasts, dialogs and list
     * reloads stays pending until this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the looper first so a toast posted by the last action is counted; returns null when
     * no toast has been shown in this test, which the assertNull checks rely on.
     */
    private static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the latest dialog shown anywhere in the test, not necessarily one opened by the last
     * action, so callers use it right after the step that opens the dialog they mean.
     */
    private static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the positive button of the latest dialog. */
    private static void ok() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining after the click lets the dialog's handler finish its follow-up work, such as a
        // toast or a list reload, before the caller checks it.
        idle();
    }

    /**
     * Accepts both activities and dialogs because both expose findViewById; any other holder type
     * makes the cast to Dialog throw ClassCastException.
     */
    private static void type(Object holder, int id, String text) {
        View v = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((Dialog) holder).findViewById(id);
        ((EditText) v).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Inserts one record row and then calls UpdateTaskDataSum for the same task with its end time;
     * both writes go straight to the database, so activities built afterwards see them on their
     * first load.
     */
    private void record(int taskId, String name, String start, String end, String comment) {
        db_RecordsManage rm = new db_RecordsManage(app);
        rm.insertTaskData(0, name, start, end, comment, taskId);
        rm.UpdateTaskDataSum(taskId, end);
    }

    /**
     * Creates the task in mode 0 and group 1, the seed task's group, so it appears on the default
     * main list.
     */
    private void addTask(String name) {
        ArrayList<OneTask> l = new ArrayList<>();
        l.add(MainScreenSteps.newTask(name, ""));
        new db_TasksManage(app).createTask(0, l, 1);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the task list is already
     * filled when the test starts using it.
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Main_BTaskData with the task at row sel selected (-1: none); builds the screen it starts. */
    private static TaskdataActivity openData(MainActivity m, int sel) {
        ListView list = m.findViewById(R.id.Main_TaskList);
        // With sel -1 no row is clicked, so the records screen opens with no task selected;
        // allTasksQueryInEmptyGroup and the locked-task part of viewerModeAndLockedTaskRefusals
        // rely on this to reach the all-tasks view.
        if (sel >= 0) list.performItemClick(null, sel, sel);
        click(m, R.id.Main_BTaskData);
        // getNextStartedActivityForResult removes the recorded start, so each openData call
        // consumes exactly one intent from the main screen.
        Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TaskdataActivity.class, i).setup().get();
    }

    /**
     * Fills both date fields and runs the query; the list is rebuilt from the database, which is
     * how tests read back edits made through dialogs.
     */
    private static void query(TaskdataActivity td, String from, String to) {
        type(td, R.id.Taskdata_EDateStart, from);
        type(td, R.id.Taskdata_EDateEnd, to);
        click(td, R.id.Taskdata_BGoQuery);
    }

    /** The text of view field in every row of the list listId. */
    private static ArrayList<String> rows(Object holder, int listId, int field) {
        ListView list = holder instanceof Activity ? ((Activity) holder).findViewById(listId) : ((Dialog) holder).findViewById(listId);
        ArrayList<String> out = new ArrayList<>();
        // Returns an empty list when the list has no adapter yet.
        if (list.getAdapter() == null) return out;
        // Each row view is built fresh with getView(i, null, list), so the text is what the
        // adapter binds now rather than what a recycled view last held.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(field)).getText().toString());
        return out;
    }

    /** Long-presses row pos of the records list and picks context item k (0 comment, 1 times, 2 delete). */
    private static void context(TaskdataActivity td, int pos, int k) {
        ListView list = td.findViewById(R.id.Taskdata_RecordList);
        // Calls the long-click listener directly with a null view, then passes only the item id k
        // to onContextItemSelected; the screen must remember pos from the long click, because the
        // RoboMenuItem carries nothing else.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        td.onContextItemSelected(new RoboMenuItem(k));
        idle();
    }

    /** Back on the records screen, its result handed to the main screen. */
    private static void back(MainActivity m, TaskdataActivity td) {
        // Sends Back as a key-down event through dispatchKeyEvent; the asserts require the screen
        // to finish with RESULT5_CODE before that result is handed on.
        td.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(td.isFinishing());
        assertEquals(TaskdataActivity.RESULT5_CODE, shadowOf(td).getResultCode());
        // receiveResult matches the result to a pending request by intent, so td.getIntent() must
        // be the intent openData took from the main screen.
        shadowOf(m).receiveResult(td.getIntent(), shadowOf(td).getResultCode(), shadowOf(td).getResultIntent());
    }

    private static String mainText(MainActivity m) {
        // Row 0's ItemText, the line the tests search for the record count and the update time.
        return rows(m, R.id.Main_TaskList, R.id.ItemText).get(0);
    }

    /** Picks a date with the picker opened by a click on the date field id. */
    private static void pickDate(TaskdataActivity td, int id, int year, int month, int day) {
        click(td, id);
        DatePickerDialog d = (DatePickerDialog) dialog();
        // updateDate takes a zero-based month, so (2024, 2, 1) is 1 March and the start field
        // reads 2024-03-01.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Job 11: query by date range for the selected task, all tasks and bed times.
    @Test
    public void queryRecordsInThreeViews() {
        // 听力 gets id 2, which the second record call uses; March holds one record for each task
        // and April one more for task 1, so the April record must drop out of every March query.
        addTask("听力");
        record(1, TASK, "2024-03-05 08:00:00", "2024-03-05 09:00:00", "a");
        record(2, "听力", "2024-03-06 10:00:00", "2024-03-06 10:30:00", "b");
        record(1, TASK, "2024-04-01 08:00:00", "2024-04-01 09:00:00", "c");
        // Only the rows whose first argument is 0 come back in the bed-time view below, two rows
        // for 5 March with the later time first; the 6 March row with first argument 1 is left out
        // even though its date is in range.
        db_BedTimeManage bm = new db_BedTimeManage(app);
        bm.insertBedTime(0, 0, "2024-03-05", "07:00:00");
        bm.insertBedTime(0, 1, "2024-03-05", "23:00:00");
        bm.insertBedTime(1, 0, "2024-03-06", "08:00:00");

        MainActivity m = main();
        TaskdataActivity td = openData(m, 1);   // rows newest first: 听力, then the seed task
        pickDate(td, R.id.Taskdata_EDateStart, 2024, 2, 1);
        assertEquals("2024-03-01", ((EditText) td.findViewById(R.id.Taskdata_EDateStart)).getText().toString());
        type(td, R.id.Taskdata_EDateEnd, "2024-03-31");
        click(td, R.id.Taskdata_BGoQuery);
        // Only the 5 March record of the selected seed task is shown: the April one is outside the
        // range and the 6 March one belongs to 听力.
        assertEquals("[08:00:00]", rows(td, R.id.Taskdata_RecordList, R.id.GTStart).toString());
        assertEquals("2024-03-05　备注：a", rows(td, R.id.Taskdata_RecordList, R.id.GMoreInfo).get(0));

        // The all-tasks view lists both March records, newest first, and prefixes each comment
        // line with its task name.
        click(td, R.id.Taskdata_IBAllTasks);
        assertEquals("[听力　2024-03-06　备注：b, " + TASK + "　2024-03-05　备注：a]",
                rows(td, R.id.Taskdata_RecordList, R.id.GMoreInfo).toString());

        click(td, R.id.Taskdata_IBBedTime);
        assertEquals(View.VISIBLE, td.findViewById(R.id.TaskData_BDTitleLayout).getVisibility());
        assertEquals("[睡觉, 起床]", rows(td, R.id.Taskdata_RecordList, R.id.BTWakeSleep).toString());
        assertEquals("[23:00:00, 07:00:00]", rows(td, R.id.Taskdata_RecordList, R.id.BTTime).toString());

        // Switching back to the selected task re-runs the query with the current dates, giving the
        // single seed record again.
        click(td, R.id.Taskdata_TSelTask);
        assertEquals(1, rows(td, R.id.Taskdata_RecordList, R.id.GTStart).size());

        // A date after today is refused and the field keeps its value.
        Calendar next = Calendar.getInstance();
        // Two days ahead, so the date is still in the future if the day changes while the test
        // runs.
        next.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(td, R.id.Taskdata_EDateEnd, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        assertEquals("设定日期最多不可超过当前日期！", toast());
        // The refused date leaves the end field at the value typed earlier.
        assertEquals("2024-03-31", ((EditText) td.findViewById(R.id.Taskdata_EDateEnd)).getText().toString());
    }

    // Job 12: add a record by hand with two segments and a comment; the list and the task's count follow.
    @Test
    public void addRecordByHand() {
        MainActivity m = main();
        TaskdataActivity td = openData(m, 0);
        query(td, "2024-03-01", "2024-03-31");
        // The seed task has no records in March yet.
        assertEquals(0, rows(td, R.id.Taskdata_RecordList, R.id.GTStart).size());

        // Menu_DataAdd starts AddrecordActivity for a result; the test builds it from the recorded
        // intent and later returns its result by hand.
        shadowOf(td).clickMenuItem(R.id.Menu_DataAdd);
        Intent ai = shadowOf(td).getNextStartedActivityForResult().intent;
        AddrecordActivity add = Robolectric.buildActivity(AddrecordActivity.class, ai).setup().get();
        type(add, R.id.Addrecord_ERecordDate, "2024-03-05");
        type(add, R.id.Addrecord_EStartTime, "10:00:00");
        type(add, R.id.Addrecord_EEndTime, "09:00:00");
        // An end before its start is refused with a toast, and the list assert below shows that
        // this segment was not added.
        click(add, R.id.Addrecord_BAdd);
        assertEquals("终止时间怎么能早于开始时间呢？", toast());
        type(add, R.id.Addrecord_EEndTime, "10:30:00");
        // Each BAdd with a valid pair appends a segment to the time list; the time fields are then
        // overwritten for the second segment.
        click(add, R.id.Addrecord_BAdd);
        type(add, R.id.Addrecord_EStartTime, "14:00:00");
        type(add, R.id.Addrecord_EEndTime, "15:15:00");
        click(add, R.id.Addrecord_BAdd);
        assertEquals("[10:00:00, 14:00:00]", rows(add, R.id.Addrecord_TimeList, R.id.TimeItem_GStartTime).toString());
        type(add, R.id.Addrecord_EComment, "背单词");
        // BFinish saves both segments with the comment and finishes the screen; its result is then
        // delivered to the records screen, which reloads its list.
        click(add, R.id.Addrecord_BFinish);
        assertTrue(add.isFinishing());
        shadowOf(td).receiveResult(ai, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // Both segments share one row: starts, ends and lengths are joined with newlines, and each
        // length is end minus start, so 10:00-10:30 gives 00:30:00 and 14:00-15:15 gives 01:15:00.
        assertEquals("[10:00:00\n14:00:00]", rows(td, R.id.Taskdata_RecordList, R.id.GTStart).toString());
        assertEquals("[10:30:00\n15:15:00]", rows(td, R.id.Taskdata_RecordList, R.id.GTEnd).toString());
        assertEquals("[00:30:00\n01:15:00]", rows(td, R.id.Taskdata_RecordList, R.id.GTLength).toString());
        assertEquals("2024-03-05　备注：背单词", rows(td, R.id.Taskdata_RecordList, R.id.GMoreInfo).get(0));

        // The main screen still shows 0 records until the records screen's result reaches it;
        // after Back the count is 1 and the update time is the last segment's end.
        assertTrue(mainText(m).contains("共计0条记录"));
        back(m, td);
        assertTrue(mainText(m), mainText(m).contains("共计1条记录　更新时间：2024-03-05 15:15:00"));
    }

    // Job 12: a save that fails keeps the add screen open with its times.
    @Test
    public void failedSaveKeepsTheTimes() {
        TaskdataActivity td = openData(main(), 0);
        shadowOf(td).clickMenuItem(R.id.Menu_DataAdd);
        AddrecordActivity add = Robolectric.buildActivity(AddrecordActivity.class,
                shadowOf(td).getNextStartedActivityForResult().intent).setup().get();
        type(add, R.id.Addrecord_EStartTime, "08:00:00");
        type(add, R.id.Addrecord_EEndTime, "09:00:00");
        click(add, R.id.Addrecord_BAdd);
        File db = app.getDatabasePath("timerec.db");
        assertTrue(db.delete() && db.mkdir());   // the database can no longer be opened
        // BNextRecord tries to save at once; after the failure the one segment is still listed.
        click(add, R.id.Addrecord_BNextRecord);
        assertEquals("数据更新出错！", toast());
        assertEquals("[08:00:00]", rows(add, R.id.Addrecord_TimeList, R.id.TimeItem_GStartTime).toString());
        click(add, R.id.Addrecord_BFinish);
        // BFinish does not close the screen while saving fails.
        assertFalse(add.isFinishing());
    }

    // Job 12: change a record's comment and times, and delete a record.
    @Test
    public void editAndDeleteRecord() {
        // The list is newest first, so position 0 is the 6 March record and position 1 the 5 March
        // one.
        record(1, TASK, "2024-03-05 08:00:00", "2024-03-05 09:00:00", "旧");
        record(1, TASK, "2024-03-06 08:00:00", "2024-03-06 09:00:00", "二");
        MainActivity m = main();
        TaskdataActivity td = openData(m, 0);
        query(td, "2024-03-01", "2024-03-31");

        // Context item 0 opens a dialog whose editText holds the comment; OK stores the new text.
        context(td, 1, 0);
        Dialog d = dialog();
        type(d, R.id.editText, "新");
        ok();
        // Context item 1 opens the segment editor preloaded with the record's 08:00-09:00 segment;
        // the bad pair is refused, and the valid 11:00-11:30 pair is appended beside it.
        context(td, 1, 1);
        d = dialog();
        type(d, R.id.Dialog2_EStartTime, "11:00:00");
        type(d, R.id.Dialog2_EEndTime, "10:00:00");
        d.findViewById(R.id.Dialog2_BAdd).performClick();
        assertEquals("终止时间怎么能早于开始时间呢？", toast());
        type(d, R.id.Dialog2_EEndTime, "11:30:00");
        d.findViewById(R.id.Dialog2_BAdd).performClick();
        assertEquals("[08:00:00, 11:00:00]", rows(d, R.id.Dialog2_TimeList, R.id.TimeItem_GStartTime).toString());
        ok();

        query(td, "2024-03-01", "2024-03-31");   // read back from the database
        // The 5 March record now has two segments, with lengths 01:00:00 and 00:30:00; the 6 March
        // row is unchanged.
        assertEquals("[08:00:00, 08:00:00\n11:00:00]", rows(td, R.id.Taskdata_RecordList, R.id.GTStart).toString());
        assertEquals("[01:00:00, 01:00:00\n00:30:00]", rows(td, R.id.Taskdata_RecordList, R.id.GTLength).toString());
        assertEquals("2024-03-05　备注：新", rows(td, R.id.Taskdata_RecordList, R.id.GMoreInfo).get(1));

        // Context item 2 on row 0 asks for confirmation, and OK deletes the 6 March record.
        context(td, 0, 2);
        ok();
        query(td, "2024-03-01", "2024-03-31");
        assertEquals("[2024-03-05　备注：新]", rows(td, R.id.Taskdata_RecordList, R.id.GMoreInfo).toString());
        back(m, td);
        // The main screen's count drops to 1 once the result is returned.
        assertTrue(mainText(m), mainText(m).contains("共计1条记录"));
    }

    // Job 12: add bed times within the daily limits, edit and delete one.
    @Test
    public void addEditAndDeleteBedTimes() {
        MainActivity m = main();
        TaskdataActivity td = openData(m, 0);
        click(td, R.id.Taskdata_IBBedTime);
        query(td, "2024-03-01", "2024-03-31");
        // Each entry gives wake or sleep, the time, and the expected toast (null for none); a
        // second wake and a third sleep on the same day are refused, so three bed times are
        // stored.
        String[][] adds = {{"wake", "07:00:00", null}, {"wake", "07:30:00", "一天最多只能有一次起床记录哦！"},
                {"sleep", "13:00:00", null}, {"sleep", "23:00:00", null}, {"sleep", "23:30:00", "一天最多只能有两次睡觉记录哦！"}};
        for (String[] a : adds) {
            // Reset so that a toast from an earlier pass cannot satisfy the null expectation.
            ShadowToast.reset();
            shadowOf(td).clickMenuItem(R.id.Menu_DataAdd);
            Dialog d = dialog();
            // Wake rows click nothing, so the dialog starts on wake; the sleep radio button is
            // clicked only for sleep rows.
            if (a[0].equals("sleep")) d.findViewById(R.id.Dialog_RSleep).performClick();
            type(d, R.id.Dialog_EDate, "2024-03-05");
            type(d, R.id.Dialog_ETime, a[1]);
            ok();
            assertEquals(a[2], toast());
        }
        // The three stored times for 5 March, latest first.
        assertEquals("[23:00:00, 13:00:00, 07:00:00]", rows(td, R.id.Taskdata_RecordList, R.id.BTTime).toString());

        // Row 1 is 13:00:00; 24:00:00 is refused as a bad time format, and the second attempt sets
        // 13:20:00.
        context(td, 1, 1);
        Dialog d = dialog();
        type(d, R.id.editText, "24:00:00");
        ok();
        assertEquals("您输入的时间格式有误哦！", toast());
        context(td, 1, 1);
        type(dialog(), R.id.editText, "13:20:00");
        ok();
        // Deleting row 0, the 23:00 sleep, leaves 13:20:00 as the latest sleep, which the main
        // screen shows after Back.
        context(td, 0, 2);
        ok();
        query(td, "2024-03-01", "2024-03-31");
        assertEquals("[13:20:00, 07:00:00]", rows(td, R.id.Taskdata_RecordList, R.id.BTTime).toString());

        back(m, td);
        assertEquals("最近一次睡觉时间：2024-03-05 13:20:00", ((TextView) m.findViewById(R.id.Main_TBedTime)).getText().toString());
    }

    // Job 12: a bed time's new time reaches the main screen, with nothing else changed.
    @Test
    public void editedBedTimeReachesMainScreen() {
        // The only bed time, so row 0 in the bed-time view is this 23:00 entry.
        new db_BedTimeManage(app).insertBedTime(0, 1, "2024-03-05", "23:00:00");
        MainActivity m = main();
        TaskdataActivity td = openData(m, 0);
        click(td, R.id.Taskdata_IBBedTime);
        query(td, "2024-03-01", "2024-03-31");
        context(td, 0, 1);
        type(dialog(), R.id.editText, "22:10:00");
        ok();
        back(m, td);
        assertEquals("最近一次睡觉时间：2024-03-05 22:10:00", ((TextView) m.findViewById(R.id.Main_TBedTime)).getText().toString());
    }

    // Job 11: the records screen's shake timer thread ends with the screen.
    @Test
    public void timerThreadEndsWithTheScreen() throws InterruptedException {
        MainActivity m = main();
        click(m, R.id.Main_BTaskData);
        Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
        // Hands the set-up controller to MainScreenSteps.destroyEndsItsTimer, which carries out
        // the check.
        MainScreenSteps.destroyEndsItsTimer(Robolectric.buildActivity(TaskdataActivity.class, i).setup());
    }

    /** Options menu: backup/restore, then choice which (0 backup, 1 restore), then yes. */
    private static void bakRes(TaskdataActivity td, int which) {
        shadowOf(td).clickMenuItem(R.id.Menu_DataBakRes);
        AlertDialog choice = (AlertDialog) dialog();
        // The first OK confirms the chosen item and the second answers the confirmation dialog
        // that opens next.
        choice.getListView().performItemClick(null, which, which);
        ok();
        ok();
    }

    // Job 13: back up to external storage, change the data, restore and see the old data.
    @Test
    public void backupAndRestore() {
        record(1, TASK, "2024-03-05 08:00:00", "2024-03-05 09:00:00", "a");
        MainActivity m = main();
        TaskdataActivity td = openData(m, 0);
        query(td, "2024-03-01", "2024-03-31");
        bakRes(td, 0);
        assertEquals("已成功将数据库备份至SD卡中的\"掌时者数据\"目录下！", toast());
        // The backup file on external storage must exist with some content.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "掌时者数据/timerec.db").length() > 0);

        // Deleting the only record gives the restore something to bring back.
        context(td, 0, 2);
        ok();
        query(td, "2024-03-01", "2024-03-31");
        assertEquals(0, rows(td, R.id.Taskdata_RecordList, R.id.GTStart).size());

        bakRes(td, 1);
        assertEquals("数据库还原成功！重启软件后生效。", toast());
        // A fresh query in the same screen already sees the restored record.
        query(td, "2024-03-01", "2024-03-31");
        assertEquals("[2024-03-05　备注：a]", rows(td, R.id.Taskdata_RecordList, R.id.GMoreInfo).toString());
    }

    // Restore without a backup leaves the data alone; a backup that cannot be written shows the cause.
    @Test
    public void backupAndRestoreErrors() {
        record(1, TASK, "2024-03-05 08:00:00", "2024-03-05 09:00:00", "a");
        MainActivity m = main();
        TaskdataActivity td = openData(m, 0);
        // No backup file exists yet, so restore is refused with a toast and the record stays.
        bakRes(td, 1);
        assertEquals("备份文件不存在，请确保您已经把timerec.db保存在\"掌时者数据\"文件夹下！", toast());
        query(td, "2024-03-01", "2024-03-31");
        assertEquals(1, rows(td, R.id.Taskdata_RecordList, R.id.GTStart).size());

        // A directory at the backup file's path makes the write fail; the toast ends with the I/O
        // exception's message.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "掌时者数据/timerec.db").mkdirs());
        bakRes(td, 0);
        assertTrue(toast(), toast().endsWith("timerec.db (Is a directory)"));
    }

    // The all-tasks query in a group with no tasks gives an empty list, not a bad-SQL error.
    @Test
    public void allTasksQueryInEmptyGroup() {
        // The mode is stored before main() so the main screen starts in it.
        app.getSharedPreferences("Main", 0).edit().putInt("Mode", 1).commit();   // group 2 has no task
        MainActivity m = main();
        TaskdataActivity td = openData(m, -1);
        query(td, "2024-03-01", "2024-03-31");
        // No toast appears: an empty task-id list raises no error message.
        assertNull(toast());
        assertEquals(0, rows(td, R.id.Taskdata_RecordList, R.id.GTStart).size());
        click(td, R.id.Taskdata_IBBedTime);
        click(td, R.id.Taskdata_IBAllTasks);   // re-runs the query outside any try
        assertEquals(0, rows(td, R.id.Taskdata_RecordList, R.id.GTStart).size());
        // An anonymous subclass reaches the inherited getSQLExpr overloads: an empty array or list
        // gives (), and {3, 5} gives (3,5).
        assertEquals("() () (3,5)", new db_Manage_Base(app) {
            @Override
            public String toString() {
                return getSQLExpr(new int[0]) + " " + getSQLExpr(new ArrayList<Integer>()) + " " + getSQLExpr(new int[]{3, 5});
            }
        }.toString());
    }

    // End times are shown whole whatever the length of the start times.
    @Test
    public void recordListShowsWholeEndTimes() {
        // Start and end times with one-digit fields are stored as given.
        record(1, TASK, "2024-03-05 9:5:3", "2024-03-05 10:00:00", "a");
        record(1, TASK, "2024-03-06 09:05:03", "2024-03-06 9:6:0", "b");
        MainActivity m = main();
        TaskdataActivity td = openData(m, 0);
        query(td, "2024-03-01", "2024-03-31");
        assertNull(toast());
        // End times come back exactly as stored, 6 March first, then 5 March.
        assertEquals("[9:6:0, 10:00:00]", rows(td, R.id.Taskdata_RecordList, R.id.GTEnd).toString());
    }

    // Viewer mode refuses backup and record edits; a locked task's records cannot be added or edited.
    @Test
    public void viewerModeAndLockedTaskRefusals() {
        record(1, TASK, "2024-03-05 08:00:00", "2024-03-05 09:00:00", "a");
        // ViewMode holds the viewer password and ViewModeOn turns the mode on before main() reads
        // them.
        app.getSharedPreferences("Main", 0).edit().putString("ViewMode", "pw").putBoolean("ViewModeOn", true).commit();
        TaskdataActivity td = openData(main(), 0);
        query(td, "2024-03-01", "2024-03-31");
        shadowOf(td).clickMenuItem(R.id.Menu_DataBakRes);
        assertEquals("浏览者模式下不能进行数据备份还原操作哦！", toast());
        context(td, 0, 2);
        assertEquals("浏览者模式下不能修改任务的记录哦！", toast());

        app.getSharedPreferences("Main", 0).edit().putBoolean("ViewModeOn", false).commit();
        // TI[0] of group 1 is the seed task; its Locked field is set to the password and saved
        // under its name.
        OneTask t = new db_TasksManage(app).getTList("DESC", 1).TI[0];
        t.Locked = "pw";
        new db_TasksManage(app).changeTaskInfo(t.Name, t);
        td = openData(main(), -1);   // all tasks: the lock is looked up by the record's task name
        query(td, "2024-03-01", "2024-03-31");
        context(td, 0, 2);
        assertEquals("不能修改已被锁定的任务的记录哦！", toast());
        shadowOf(td).clickMenuItem(R.id.Menu_DataAdd);
        AddrecordActivity add = Robolectric.buildActivity(AddrecordActivity.class,
                shadowOf(td).getNextStartedActivityForResult().intent).setup().get();
        // Finish is refused for the locked task, the screen stays open, and the record count stays
        // at 1.
        click(add, R.id.Addrecord_BFinish);
        assertEquals("您选择的任务已被锁定，不能再添加任务哦！", toast());
        assertFalse(add.isFinishing());
        query(td, "2024-03-01", "2024-03-31");
        assertEquals(1, rows(td, R.id.Taskdata_RecordList, R.id.GTStart).size());
    }
}
