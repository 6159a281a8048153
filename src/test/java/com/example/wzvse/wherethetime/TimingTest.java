/*
 * Drives the task timer end to end under Robolectric: each test opens the main screen, picks the
 * seed task, opens the timer screen from the captured start request, and clicks its buttons. Work
 * posted by the screens and by Timer threads reaches the views only when the test idles the main
 * looper. Because Robolectric does not run started services by itself, the tests take each
 * captured service intent and build TimeService or Ledserver from it. Results are checked in four
 * places: the views, the notification manager, the stored records and task, and the main screen's
 * first list row after the timer screen's result is handed back to the request that opened it.
 */
package com.example.wzvse.wherethetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_GroupsManage;
import com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage;
import com.example.wzvse.wherethetime.Db.Manage.db_TasksManage;
import com.example.wzvse.wherethetime.Service.Ledserver;
import com.example.wzvse.wherethetime.Service.TimeService;
import com.example.wzvse.wherethetime.Type.Records.RecordInfo;
import com.example.wzvse.wherethetime.Type.Tasks.OneTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Jobs 8-10: timing a task from the main screen, in the foreground and through TimeService, and
 * the torch through Ledserver. The seed task is shown in holiday mode, whose suggestion days cover
 * every weekday, so each path is the same on any day.
 */
@RunWith(RobolectricTestRunner.class)
public class TimingTest {
    private static final String PKG = "com.example.wzvse.wherethetime";
    /**
     * Same pattern as the stored times, so its first 10 characters give the day and a formatted
     * backdated instant can be stored where the app reads a start time.
     */
    private final SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Application app;
    private MainActivity main;
    private Intent request;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, so each test starts with the same default group and the same
        // "Mode" preference, which the class comment ties to the seed task's display.
        new db_GroupsManage(app).ChangeDefaultGroup(2, 1);
        app.getSharedPreferences("Main", 0).edit().putInt("Mode", 2).commit();
    }

    private OneTask seed() {
        // The seed is the first task of this list; the tests read it again after timing to check
        // its stored count and update time.
        return new db_TasksManage(app).getTList("DESC", 1).TI[0];
    }

    private void setSeed(boolean backStage, int infoMode) {
        OneTask t = seed();
        t.BackStage = backStage;
        t.InfoMode = infoMode;
        // Writes the edited copy back under the task's own name, so open() sees the new BackStage
        // and InfoMode.
        new db_TasksManage(app).changeTaskInfo(t.Name, t);
    }

    /** Starts the app, selects the seed task and opens its timer screen through Main_BTaskStart. */
    private TaskstartActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.Main_TaskList);
        // Selecting row 0 first makes the start button act on the seed task.
        list.performItemClick(list.getChildAt(0), 0, 0);
        main.findViewById(R.id.Main_BTaskStart).performClick();
        // Kept in a field so back() can deliver the timer screen's result against the same request
        // the main screen issued.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TaskstartActivity.class, request).setup().get();
    }

    private static void idle() {
        // Runs whatever the screens, dialogs and Timer callbacks have posted to the main looper,
        // so views and notifications are up to date before an assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(TaskstartActivity ts, int id) {
        ts.findViewById(id).performClick();
        idle();
    }

    private static String text(TaskstartActivity ts, int id) {
        return ((TextView) ts.findViewById(id)).getText().toString();
    }

    /** Waits for Timer ticks, which run on their own threads and reach the views through the main looper. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 50 ms, about 10 seconds, before giving up.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more outside the loop, so a condition that never turns true fails here and
        // not silently.
        assertTrue(done.call());
    }

    /** Checks the comment dialog's title and start text, types a comment and confirms it. */
    private static AlertDialog comment(String title, String shown, String typed) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The title tells the start dialog apart from the end dialog, as in the comment-mode test.
        assertEquals(title, shadowOf(d).getTitle().toString());
        EditText edit = (EditText) d.findViewById(R.id.editText);
        assertEquals(shown, edit.getText().toString());
        edit.setText(typed);
        // Confirming is what starts or ends the count, so the idle after it lets the state text
        // update.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    /** Presses back on the timer screen and hands its result to the main screen. */
    private Intent back(TaskstartActivity ts) {
        // Only a key-down is sent; that is enough for the screen to decide between refusing and
        // finishing.
        ts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(ts.isFinishing());
        assertEquals(TaskstartActivity.RESULT4_CODE, shadowOf(ts).getResultCode());
        Intent result = shadowOf(ts).getResultIntent();
        // Delivering the result to the main screen is what refreshes its task row, which mainRow()
        // then reads.
        shadowOf(main).receiveResult(request, TaskstartActivity.RESULT4_CODE, result);
        idle();
        return result;
    }

    private String mainRow() {
        ListView list = (ListView) main.findViewById(R.id.Main_TaskList);
        // A null convertView makes the adapter build a fresh row, so the text reflects its current
        // data and not a recycled view.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.ItemText)).getText().toString();
    }

    private ArrayList<RecordInfo> records() {
        // The first 10 characters of the pattern are the day, so the query's upper bound is today
        // and includes records written by the test.
        String today = dtf.format(new Date()).substring(0, 10);
        return new db_RecordsManage(app).getRecords(new int[]{1}, "2000-01-01", today);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String extra(Notification n, String key) {
        // Returns null while the extra is missing, which waitFor() uses to wait for the first tick
        // text.
        CharSequence s = n.extras.getCharSequence(key);
        return s == null ? null : s.toString();
    }

    @Test
    public void foregroundTimingWritesOneRecordAndRefusesExit() throws Exception {
        // BackStage false keeps the count on the screen itself, so opening it must start no
        // service.
        setSeed(false, 2);
        final TaskstartActivity ts = open();
        assertNull(shadowOf(app).getNextStartedService());
        click(ts, R.id.TaskStart_IBStartEnd);
        assertEquals("当前任务运行中", text(ts, R.id.TaskStart_TTaskState));
        // Waits for at least one tick, so there is running time when back is pressed.
        waitFor(() -> !text(ts, R.id.TaskStart_TTimeLength).equals("00:00:00"));

        ts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is refused while the foreground count runs: a toast is shown and the screen stays
        // open.
        assertEquals("前台还在计时，不能退出哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(ts.isFinishing());

        click(ts, R.id.TaskStart_IBPause);
        assertEquals("🚃当前任务处于暂停状态", text(ts, R.id.TaskStart_TTaskState));
        // A second pause press resumes, so the record gets two segments.
        click(ts, R.id.TaskStart_IBPause);
        assertEquals("🐎当前任务进行中", text(ts, R.id.TaskStart_TTaskState));
        click(ts, R.id.TaskStart_IBStartEnd);
        comment("请输入备注：", "", "背单词");
        assertEquals("🚉当前任务已结束", text(ts, R.id.TaskStart_TTaskState));

        Intent result = back(ts);
        // The result carries the new record count that the main row displays.
        assertEquals(1, result.getIntExtra("DataSum", 0));
        assertTrue(mainRow().contains("共计1条记录"));
        ArrayList<RecordInfo> recs = records();
        assertEquals(1, recs.size());
        RecordInfo r = recs.get(0);
        assertEquals("背单词", r.Comment);
        assertEquals(1, r.TaskId);
        // Segment starts and ends are stored as newline-joined lists; pause then resume makes two
        // of each.
        String[] starts = r.tStart.split("\n"), ends = r.tEnd.split("\n");
        assertEquals(2, starts.length);
        assertEquals(2, ends.length);
        OneTask t = seed();
        assertEquals(1, t.DataSum);
        // String comparison works as time order because the yyyy-MM-dd HH:mm:ss form sorts the
        // same way.
        assertTrue(t.UpdateTime.compareTo(ends[1]) >= 0);
        assertTrue(mainRow().contains("更新时间：" + result.getStringExtra("UpdateTime")));
    }

    @Test
    public void commentModesAskBeforeStartOrAfterEnd() {
        // Mode 0 asks nothing, mode 1 asks before the start, mode 3 before and after; the last
        // comment can be copied into the start dialog.
        String[] stored = {"", "起步", "起步再补"};
        int[] modes = {0, 1, 3};
        for (int i = 0; i < modes.length; i++) {
            setSeed(false, modes[i]);
            TaskstartActivity ts = open();
            // Kept so that, for modes that must not ask, identity with the latest dialog shows
            // that no new dialog appeared.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            click(ts, R.id.TaskStart_IBStartEnd);
            if (modes[i] == 0) {
                assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
            } else {
                // While the start dialog is up the task is still not started; the count begins
                // only on confirming.
                assertEquals("📡当前任务尚未开始", text(ts, R.id.TaskStart_TTaskState));
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                if (modes[i] == 3) {
                    // In round 2 the previous record's comment is the one from the mode 1 round,
                    // so copying fills in that text.
                    d.findViewById(R.id.editText_BCopyLastComment).performClick();
                    assertEquals("起步", ((EditText) d.findViewById(R.id.editText)).getText().toString());
                }
                // Only mode 3 has prefilled text, copied just above; mode 1 opens with an empty
                // field.
                comment("请输入备注：", modes[i] == 3 ? "起步" : "", "起步");
            }
            assertEquals("当前任务运行中", text(ts, R.id.TaskStart_TTaskState));
            before = ShadowAlertDialog.getLatestAlertDialog();
            click(ts, R.id.TaskStart_IBStartEnd);
            // The end dialog opens with the start comment, and the typed text replaces it, giving
            // the stored value of the last round.
            if (modes[i] == 3) comment("请继续完善备注：", "起步", "起步再补");
            else assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
            // The restart button clears the screen; leaving then still hands back the new count.
            click(ts, R.id.TaskStart_IBPause);
            assertEquals("📡当前任务尚未开始", text(ts, R.id.TaskStart_TTaskState));
            back(ts);
            // Each round adds one record, so the row count is the round number plus one.
            assertTrue(mainRow().contains("共计" + (i + 1) + "条记录"));
            // get(0) is expected to be the record just written, that is, the newest one first.
            assertEquals(stored[i], records().get(0).Comment);
        }
        assertEquals(3, records().size());
        assertEquals(3, seed().DataSum);
    }

    @Test
    public void backgroundTimingDrivesTheNotification() throws Exception {
        TaskstartActivity ts = open();
        // With the seed's settings left as stored, opening the timer screen starts TimeService
        // with Method 0.
        Intent si = shadowOf(app).getNextStartedService();
        assertEquals("com.example.wzvse.wherethetime.timeservice", si.getAction());
        assertEquals(PKG, si.getPackage());
        assertEquals(0, si.getIntExtra("Method", -1));
        // Flags 0 and start id 1; the controller keeps the instance so its State can be read
        // later.
        ServiceController<TimeService> sc = Robolectric.buildService(TimeService.class, si).create().startCommand(0, 1);

        click(ts, R.id.TaskStart_IBStartEnd);
        final NotificationManager nm = notifications();
        Notification n = shadowOf(nm).getNotification(103);
        assertEquals("四级英语词汇", extra(n, Notification.EXTRA_TITLE));
        assertEquals("正在计时", extra(n, Notification.EXTRA_INFO_TEXT));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The text extra appears only once the service's Timer has written an elapsed time.
        waitFor(() -> extra(shadowOf(nm).getNotification(103), Notification.EXTRA_TEXT) != null);
        // Between one and nine seconds: at least one tick, and well under waitFor's limit.
        assertTrue(extra(shadowOf(nm).getNotification(103), Notification.EXTRA_TEXT).matches("00:00:0[1-9]"));

        click(ts, R.id.TaskStart_IBPause);
        assertEquals("暂停计时", extra(shadowOf(nm).getNotification(103), Notification.EXTRA_INFO_TEXT));
        // The service's State is 2 while the notification shows the paused text; running is 1, as
        // the restart test checks.
        assertEquals(2, sc.get().State);
        click(ts, R.id.TaskStart_IBPause);
        assertEquals("正在计时", extra(shadowOf(nm).getNotification(103), Notification.EXTRA_INFO_TEXT));
        click(ts, R.id.TaskStart_IBStartEnd);
        comment("请输入备注：", "", "");
        // Ending the count removes the notification.
        assertNull(shadowOf(nm).getNotification(103));

        back(ts);
        // Leaving the timer screen after the end stops TimeService.
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, seed().DataSum);
    }

    @Test
    public void reopeningTheAppRestoresTheRunningCount() throws Exception {
        TaskstartActivity ts = open();
        // Sampled before starting, so the later check shows that leaving did not leave this
        // screen's timer running.
        int timers = MainScreenSteps.runningTimers();
        click(ts, R.id.TaskStart_IBStartEnd);
        back(ts);
        // Back during a background count closes the main screen too, leaving the count stored for
        // the next launch.
        assertTrue(main.isFinishing());
        // The notification counts on; this screen's timer has ended.
        assertEquals(timers, MainScreenSteps.runningTimers());

        // An hour, two minutes and five seconds pass while the app is closed.
        String since = dtf.format(new Date(System.currentTimeMillis() - 3725000L));
        // Backdating the stored "UpdateTime" is what the reopened screen measures elapsed time
        // from.
        app.getSharedPreferences("Taskstart", 0).edit().putString("UpdateTime", since).commit();
        TaskstartActivity restored = open2();
        String[] hms = text(restored, R.id.TaskStart_TTimeLength).split(":");
        int shown = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        // 3725 seconds from the backdated time, with up to a minute of slack for the time the test
        // itself takes.
        assertTrue(shown >= 3725 && shown < 3785);
        assertEquals("四级英语词汇", text(restored, R.id.Taskstart_TTitle));
        assertEquals("🐎当前任务运行中", text(restored, R.id.TaskStart_TTaskState));
        ProgressBar bar = (ProgressBar) restored.findViewById(R.id.TaskStart_TaskProgress);
        assertEquals(1800, bar.getProgress());

        click(restored, R.id.TaskStart_IBStartEnd);
        comment("请输入备注：", "", "");
        back(restored);
        assertTrue(mainRow().contains("共计1条记录"));
        // The record keeps the backdated time as its start, so the restored count ends the
        // original segment.
        assertEquals(since, records().get(0).tStart);
        // The stored total for task 1 includes the whole backdated span.
        assertTrue(new db_RecordsManage(app).getTaskTimeLength(1, "") >= 3725);
        // Once the record is written nothing is left stored, so a fresh launch opens no timer
        // screen.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivityForResult());
    }

    @Test
    public void pausedCountIsRestoredPausedAndEndsWithItsSegment() {
        TaskstartActivity ts = open();
        click(ts, R.id.TaskStart_IBStartEnd);
        click(ts, R.id.TaskStart_IBPause);
        back(ts);
        String starts = app.getSharedPreferences("Taskstart", 0).getString("StartTimes", "");
        // A paused count is stored with a trailing comma after its start list.
        assertTrue(starts.endsWith(","));

        TaskstartActivity restored = open2();
        assertEquals("🚃当前任务处于暂停状态", text(restored, R.id.TaskStart_TTaskState));
        // The paused count is restored as paused and is not advanced by the time since leaving.
        assertEquals("00:00:00", text(restored, R.id.TaskStart_TTimeLength));
        click(restored, R.id.TaskStart_IBStartEnd);
        comment("请输入备注：", "", "");
        back(restored);
        RecordInfo r = records().get(0);
        // The record's start is the stored list without its trailing comma.
        assertEquals(starts.substring(0, starts.length() - 1), r.tStart);
        // The -1 limit keeps empty trailing parts, so exactly one end shows the paused segment was
        // closed once.
        assertEquals(1, r.tEnd.split("\n", -1).length);
        assertEquals(1, seed().DataSum);
    }

    /** Opens the app again; a count still stored in "Taskstart" makes it reopen the timer screen. */
    private TaskstartActivity open2() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TaskstartActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(TaskstartActivity.class, request).setup().get();
    }

    @Test
    public void killedTimeServiceIsRestartedByBootReceiver() throws Exception {
        TaskstartActivity ts = open();
        ServiceController<TimeService> sc =
                Robolectric.buildService(TimeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        click(ts, R.id.TaskStart_IBStartEnd);
        final NotificationManager nm = notifications();
        waitFor(() -> extra(shadowOf(nm).getNotification(103), Notification.EXTRA_TEXT) != null);

        // Destroying the service stands for the system killing it while the count runs.
        sc.destroy();
        idle();
        // The destroyed service's Timer is cancelled, so its notification text stands still.
        Thread.sleep(100);
        String shown = extra(shadowOf(nm).getNotification(103), Notification.EXTRA_TEXT);
        // Long enough for the shown seconds to change if a Timer were still ticking.
        Thread.sleep(1500);
        assertEquals(shown, extra(shadowOf(nm).getNotification(103), Notification.EXTRA_TEXT));
        // Destroying a running service sends out a restart intent carrying the task, its state and
        // the seconds counted so far.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals("com.example.wzvse.wherethetime.timeservice", restart.getAction());
        assertEquals(PKG, restart.getPackage());
        assertEquals(1, restart.getIntExtra("Method", 0));
        assertEquals(1, restart.getIntExtra("State", 0));
        assertEquals("四级英语词汇", restart.getStringExtra("TaskName"));
        assertTrue(restart.getIntExtra("Second", 0) >= 1);

        // The restarted service takes the count over and makes the notification clickable again.
        TimeService again = Robolectric.buildService(TimeService.class, restart).create().startCommand(0, 2).get();
        assertEquals(1, again.State);
        // After taking over, the restarted service sets a content intent on the notification
        // again.
        waitFor(() -> shadowOf(nm).getNotification(103).contentIntent != null);

        // The open screen can still end the count after the service was replaced.
        click(ts, R.id.TaskStart_IBStartEnd);
        comment("请输入备注：", "", "");
        assertNull(shadowOf(nm).getNotification(103));
    }

    @Test
    public void killedWhilePausedTimeServiceRestartsPaused() {
        TaskstartActivity ts = open();
        ServiceController<TimeService> sc =
                Robolectric.buildService(TimeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        click(ts, R.id.TaskStart_IBStartEnd);
        click(ts, R.id.TaskStart_IBPause);
        sc.destroy();
        idle();
        Intent restart = shadowOf(app).getNextStartedService();
        // A service killed while paused passes State 2, so the replacement resumes paused rather
        // than running.
        assertEquals(2, restart.getIntExtra("State", 0));
        TimeService again = Robolectric.buildService(TimeService.class, restart).create().startCommand(0, 2).get();
        assertEquals(2, again.State);
        // The replacement shows the paused notification text, not the running one.
        assertEquals("暂停计时", extra(shadowOf(notifications()).getNotification(103), Notification.EXTRA_INFO_TEXT));
    }

    @Test
    public void timeServiceKeepsOneReceiverAndSurvivesAStickyRestart() {
        // A second start replaces the command receiver, and destroying the service drops it.
        Intent si = new Intent(app, TimeService.class).putExtra("Method", 0).putExtra("TaskName", "四级英语词汇");
        Intent cmd = new Intent("com.example.wzvse.wherethetime.RECEIVER");
        ServiceController<TimeService> sc =
                Robolectric.buildService(TimeService.class, si).create().startCommand(0, 1).startCommand(0, 2);
        // Two starts leave a single receiver for the command action, not one per start.
        assertEquals(1, shadowOf(app).getReceiversForIntent(cmd).size());
        sc.destroy();
        // After destroy no receiver remains registered for that action.
        assertEquals(0, shadowOf(app).getReceiversForIntent(cmd).size());
        // After its process is killed, the system restarts the sticky service with no intent.
        Robolectric.buildService(TimeService.class).create().get().onStartCommand(null, 0, 1);
    }

    @Test
    public void torchButtonSwitchesTheFlashThroughLedserver() {
        TaskstartActivity ts = open();
        // Drops the TimeService start so the next started service read is the torch's.
        shadowOf(app).getNextStartedService();
        View torch = ts.findViewById(R.id.TaskStart_IBTorch);
        assertEquals(View.VISIBLE, torch.getVisibility());
        torch.performClick();
        // Full alpha marks the torch as on; 0.3 marks it as off.
        assertEquals(1f, torch.getAlpha(), 0f);
        Intent li = shadowOf(app).getNextStartedService();
        assertEquals(Ledserver.class.getName(), li.getComponent().getClassName());
        // Ledserver is built from the captured intent because the service is not run on its own.
        ServiceController<Ledserver> lc = Robolectric.buildService(Ledserver.class, li).create().startCommand(0, 1);
        // Starting Ledserver sets the camera's flash mode to torch.
        assertEquals("torch", Camera.open().getParameters().getFlashMode());

        torch.performClick();
        assertEquals(0.3f, torch.getAlpha(), 0f);
        // The second press stops Ledserver, and destroying it turns the flash off.
        assertEquals(Ledserver.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        lc.destroy();
        assertEquals("off", Camera.open().getParameters().getFlashMode());
        // A client that binds and unbinds turns the flash off first; destroying it then is safe.
        Robolectric.buildService(Ledserver.class).create().bind().unbind().destroy();
    }
}
