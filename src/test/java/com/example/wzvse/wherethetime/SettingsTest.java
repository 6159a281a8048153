/*
 * Exercises the main screen's menus and settings, task groups, viewer mode, the bed-time menu
 * items, the help and about screens, capture by shake or long press, push receiver registration,
 * and the WeekDays and GetTimeLength utilities. It extends MainScreenSteps and uses its shared
 * helpers (main, next, back, click, ok, row, rows, select, type, toast, idle): each test builds a
 * MainActivity, builds any child screen from the intent it started and hands the result back
 * before checking the list or the preferences. Several tests write the "Main" preference file
 * before calling main(), so the screen starts in that state.
 */
package com.example.wzvse.wherethetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_BedTimeManage;
import com.example.wzvse.wherethetime.Db.Manage.db_GroupsManage;
import com.example.wzvse.wherethetime.Db.Manage.db_TasksManage;
import com.example.wzvse.wherethetime.Receiver.GetuiReceiver;
import com.example.wzvse.wherethetime.Type.WeekDays;
import com.example.wzvse.wherethetime.Util.Time.GetTimeLength;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Jobs 2, 6, 7 and 16: modes, settings and groups, viewer mode, bed time, help, about, capture, push. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MainScreenSteps {

    /**
     * The preference file that holds the switches, mode and viewer password; tests read it to
     * check saves and write it to preset a state.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("Main", 0);
    }

    /**
     * Builds a fresh RoboMenu through onCreateOptionsMenu and looks for id at the top level and
     * one submenu deep, so items that the current settings hide report false.
     */
    private static boolean menuHas(MainActivity main, int id) {
        Menu m = new RoboMenu(main);
        main.onCreateOptionsMenu(m);
        for (int i = 0; i < m.size(); i++)
            if (m.getItem(i).getItemId() == id || m.getItem(i).hasSubMenu() && m.getItem(i).getSubMenu().findItem(id) != null)
                return true;
        return false;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes the task straight into the given mode and group without using the creation screen.
     */
    private static void addTask(int mode, int group, String name) {
        new db_TasksManage(app()).createTask(mode, new ArrayList<>(Arrays.asList(newTask(name, ""))), group);
    }

    /**
     * Fills the name field of the latest alert dialog and then calls the inherited ok with null to
     * press its positive button.
     */
    private static void groupDialog(String name) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.EditGroup_EName)).setText(name);
        ok(null);
    }

    /**
     * A long press on row 0 of the config screen's group list starts GroupActivity, which next
     * builds from the started intent.
     */
    private static GroupActivity openGroups(ConfigActivity config) {
        ListView list = config.findViewById(R.id.Config_GroupList);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        return next(config, GroupActivity.class);
    }

    @Test
    public void modeSwitchLoadsTheModesDefaultGroupAndIsKept() {
        // A task in mode 1, group 2; after the switch to mode 1 the list holds just this task,
        // showing that the mode's default group was loaded.
        addTask(1, 2, "周末跑步");
        MainActivity main = main();
        main.findViewById(R.id.Main_TMode).performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.Adapter items = shadowOf(menu).getAdapter();
        assertEquals(3, items.getCount());
        assertEquals("工作日模式周末模式假期模式", "" + items.getItem(0) + items.getItem(1) + items.getItem(2));
        shadowOf(menu).clickOnItem(1);
        idle();
        assertEquals("周末模式", text(main, R.id.Main_TMode));
        assertEquals(1, rows(main));
        assertTrue(row(main, 0).get("ItemTitle").toString().endsWith("周末跑步"));
        // The choice is saved as Mode 1, so a fresh main screen starts in it.
        assertEquals(1, prefs().getInt("Mode", 0));

        main = main();
        assertEquals("周末模式", text(main, R.id.Main_TMode));
        assertTrue(row(main, 0).get("ItemTitle").toString().endsWith("周末跑步"));
    }

    @Test
    public void settingsSaveEverySwitchAndTheWeekModeAndTheListFollows() {
        addTask(0, 1, "背单词");
        MainActivity main = main();
        assertTrue(row(main, 0).get("ItemTitle").toString().endsWith("背单词"));
        String[] keys = {"ShowComment", "ShowDataSum", "ShowUpdateTime", "OpenTaskReminding", "OpenBedTime", "ShowBedTime",
                "ShowDailyTimeLength", "ShowSuggestedTimeLength", "ViewLastComment", "CopyLastComment", "ShowTaskSort",
                "TaskStartTorch", "ScreenByLongClick"};
        // Defaults in the same order as keys and ids; each click flips one switch, so every saved
        // value must be the opposite of its default.
        boolean[] before = {false, true, true, true, true, true, true, true, true, true, false, true, false};
        int[] ids = {R.id.Config_SShowComment, R.id.Config_SShowDataSum, R.id.Config_SShowUpdateTime, R.id.Config_SOpenTaskReminding,
                R.id.Config_SOpenBedTime, R.id.Config_SShowBedTime, R.id.Config_SShowDailyTimeLength, R.id.Config_SShowSuggestedTimeLength,
                R.id.Config_SViewLastComment, R.id.Config_SCopyLastComment, R.id.Config_SShowTaskSort, R.id.Config_STaskStartTorch,
                R.id.Config_SScreenByLongClick};

        // Back drops the edits.
        shadowOf(main).clickMenuItem(1000);
        ConfigActivity config = next(main, ConfigActivity.class);
        click(config, R.id.Config_SShowComment);
        back(main, config);
        assertFalse(prefs().contains("ShowComment"));

        shadowOf(main).clickMenuItem(1000);
        config = next(main, ConfigActivity.class);
        for (int id : ids) click(config, id);
        // The order switch and a week-mode radio button; Save stores TasksOrder as ASC and
        // WeekMode as 2.
        click(config, R.id.Config_STasksOrderDESC);
        click(config, R.id.Config_RWeekMode2);
        click(config, R.id.Config_BSave);
        back(main, config);
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], !before[i], prefs().getBoolean(keys[i], before[i]));
        assertEquals("ASC", prefs().getString("TasksOrder", ""));
        assertEquals(2, prefs().getInt("WeekMode", 0));

        // The list follows at the next reload: oldest first, sorts shown, no count or times.
        click(main, R.id.Main_BCreate);
        GuideActivity guide = next(main, GuideActivity.class);
        // With week mode 2 the creation guide suggests Monday to Sunday.
        assertEquals("■适用于：周一～周日", text(guide, R.id.Property_TWeekDaysSuggested));
        type(guide, R.id.Guide_EName, "跑步");
        click(guide, R.id.Guide_BFinish);
        back(main, guide);
        // Oldest first now: the seed task is row 0 and the new task row 2; sort labels show, and
        // ItemText is empty with the count and update time turned off.
        assertEquals(" 四级英语词汇", row(main, 0).get("ItemTitle"));
        assertEquals(" 英语 ", row(main, 0).get("ItemSort"));
        assertEquals("", row(main, 0).get("ItemText"));
        assertTrue(row(main, 2).get("ItemTitle").toString().endsWith("跑步"));
        // Menu item 1005 disappears once the bed-time switches are off.
        assertFalse(menuHas(main, 1005));

        main = main();
        // With the bed-time switches off, a new main screen's top line starts with the login time.
        assertTrue(text(main, R.id.Main_TBedTime).startsWith("登入系统时间："));
    }

    @Test
    public void groupsAreCreatedRenamedDeletedAndChosenAsTheModesDefault() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(1000);
        ConfigActivity config = next(main, ConfigActivity.class);
        GroupActivity groups = openGroups(config);
        ListView list = groups.findViewById(R.id.Group_GroupList);

        // Row 0 is the only group: deleting it is refused because at least one must remain, and an
        // empty new name is refused too.
        list.performItemClick(null, 0, 0);
        groups.onContextItemSelected(new RoboMenuItem(2));
        assertEquals("只剩下一个任务组，不能删除啦！", toast());
        groups.onContextItemSelected(new RoboMenuItem(0));
        groupDialog("");
        assertEquals("任务组名称不能为空哦！", toast());
        // Creating 学习 a second time is refused as a duplicate, leaving three groups.
        for (String name : new String[]{"学习", "工作", "学习"}) {
            groups.onContextItemSelected(new RoboMenuItem(0));
            groupDialog(name);
        }
        assertEquals("您当前创建的任务组与已有的任务组重名了哦！", toast());
        assertEquals(3, list.getAdapter().getCount());

        // Newest first: 工作 (5), 学习 (4), 初始组 (1).
        list.performItemClick(null, 2, 2);
        // Renaming row 2 (初始组, id 1) to an existing name is refused; renaming it to 日常 updates
        // group 1.
        groups.onContextItemSelected(new RoboMenuItem(1));
        groupDialog("学习");
        assertEquals("您更改的任务组与已有的任务组重名了哦！", toast());
        list.performItemClick(null, 2, 2);
        groups.onContextItemSelected(new RoboMenuItem(1));
        groupDialog("日常");
        assertEquals("日常", new db_GroupsManage(app()).getGroup(1).Name);

        // A task in group 5; deleting that group after two confirmations leaves no tasks in group
        // 5.
        addTask(0, 5, "加班");
        list.performItemClick(null, 0, 0);
        groups.onContextItemSelected(new RoboMenuItem(2));
        ok(null);
        ok(null);
        assertEquals("任务组\"工作\"已被删除。", toast());
        assertEquals(0, new db_TasksManage(app()).getTList("ASC", 5).Count);

        // Convert with no group selected is refused; after row 0 (学习, id 4) is selected, Save
        // makes group 4 the default of mode 0.
        click(groups, R.id.Group_BConvert);
        assertEquals("还没选择任务组呢！", toast());
        list.performItemClick(null, 0, 0);
        click(groups, R.id.Group_BConvert);
        back(config, groups);
        assertEquals("已切换任务组。", toast());
        click(config, R.id.Config_BSave);
        back(main, config);
        assertEquals(4, new db_GroupsManage(app()).getDefaultGroup(0));
        // Group 4 has no tasks, so the main screen shows its guide layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.Main_GuideLayout).getVisibility());

        // Deleting the group in use, then leaving both screens by Back, falls back to the first
        // group left, and that becomes the default.
        shadowOf(main).clickMenuItem(1000);
        config = next(main, ConfigActivity.class);
        groups = openGroups(config);
        ((ListView) groups.findViewById(R.id.Group_GroupList)).performItemClick(null, 0, 0);
        // Row 0 is group 4, the group in use; it is deleted after two confirmations.
        groups.onContextItemSelected(new RoboMenuItem(2));
        ok(null);
        ok(null);
        back(config, groups);
        back(main, config);
        assertEquals(1, new db_GroupsManage(app()).getDefaultGroup(0));
        assertTrue(row(main, 0).get("ItemTitle").toString().endsWith("四级英语词汇"));
    }

    @Test
    public void viewerModeNeedsItsPasswordToBeTurnedOff() {
        MainActivity main = main();
        // The viewer-mode item 1001 appears only once a viewer password has been saved.
        assertFalse(menuHas(main, 1001));
        shadowOf(main).clickMenuItem(1000);
        ConfigActivity config = next(main, ConfigActivity.class);
        // Turning the switch on asks for the password twice; a mismatch is refused and leaves no
        // dialog open.
        click(config, R.id.Config_SViewMode);
        ok("v1");
        ok("v2");
        assertEquals("密码有误，请重新设置！", toast());
        // Putting the switch back asks nothing more.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(config, R.id.Config_SViewMode);
        ok("v1");
        ok("v1");
        // Turning the switch off asks for the password once; a wrong one keeps the switch checked.
        click(config, R.id.Config_SViewMode);
        ok("bad");
        assertEquals("密码有误，重新输入后再试一试！", toast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(((android.widget.Switch) config.findViewById(R.id.Config_SViewMode)).isChecked());
        click(config, R.id.Config_BSave);
        back(main, config);
        assertEquals("v1", prefs().getString("ViewMode", ""));
        assertTrue(menuHas(main, 1001));

        // Item 1001 turns viewer mode on; start, delete, property and settings are then refused,
        // and no screen is started.
        shadowOf(main).clickMenuItem(1001);
        assertEquals("已切换到浏览者模式。", toast());
        select(main, 0);
        click(main, R.id.Main_BTaskStart);
        assertEquals("浏览者模式下不可以运行任务哦！", toast());
        click(main, R.id.Main_BDelete);
        assertEquals("浏览者模式下不能删除任务哦！", toast());
        click(main, R.id.Main_BProperty);
        assertEquals("浏览者模式下不能修改任务属性哦！", toast());
        shadowOf(main).clickMenuItem(1000);
        assertEquals("浏览者模式下不能进行系统设置哦！", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Leaving viewer mode needs the password; a wrong one keeps ViewModeOn true.
        shadowOf(main).clickMenuItem(1001);
        ok("bad");
        assertEquals("密码有误，重新输入后再试一试！", toast());
        assertTrue(prefs().getBoolean("ViewModeOn", false));
        shadowOf(main).clickMenuItem(1001);
        ok("v1");
        assertEquals("已解除浏览者模式。", toast());
        assertFalse(prefs().getBoolean("ViewModeOn", true));
        select(main, 0);
        click(main, R.id.Main_BTaskStart);
        assertEquals(TaskstartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getUpAndGoToBedOncePerDayUpdateTheTopLine() {
        MainActivity main = main();
        // Today's date in the yyyy-MM-dd form that getBedTimes is queried with.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(menuHas(main, 1005) && menuHas(main, 1006));
        // Item 1005 records getting up and item 1006 going to bed; a second get-up on the same day
        // is refused, so today ends with two bed-time rows in mode 0.
        shadowOf(main).clickMenuItem(1005);
        assertTrue(toast().startsWith("📣您已在"));
        assertTrue(text(main, R.id.Main_TBedTime).startsWith("最近一次起床时间：" + today));
        shadowOf(main).clickMenuItem(1005);
        assertEquals("您今天已经点过起床啦，不能重复点哦！", toast());
        shadowOf(main).clickMenuItem(1006);
        assertTrue(toast().startsWith("💤您已在"));
        assertTrue(text(main, R.id.Main_TBedTime).startsWith("最近一次睡觉时间：" + today));
        assertEquals(2, new db_BedTimeManage(app()).getBedTimes(0, today, today).size());
    }

    @Test
    public void helpShowsTheBundledPageAndAboutOpens() throws Exception {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(1003);
        HelpActivity help = next(main, HelpActivity.class);
        WebView page = help.findViewById(R.id.Help_HelpPages);
        // The help page is loaded from the bundled asset, and the asset's text is checked for its
        // title.
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = app().getAssets().open("help.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("使用帮助"));
        }
        shadowOf(main).clickMenuItem(1002);
        AboutActivity about = next(main, AboutActivity.class);
        assertFalse(about.isFinishing());
    }

    @Test
    public void aShakeOrALongPressCapturesTheScreenAndSavingWritesAPng() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        SensorManager sensors = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        // The sensor is added before the remaining lifecycle steps, which register the listener
        // checked next.
        shadowOf(sensors).addSensor(sensor);
        MainActivity main = c.start().postCreate(null).resume().visible().get();
        assertTrue(shadowOf(sensors).hasListener(main, sensor));

        // Three weak readings open no dialog; three readings with 20 on one axis open the capture
        // dialog and vibrate for 200 ms.
        for (int i = 0; i < 3; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{2, 3, 1}).build());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < 3; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0, 20, 0}).build());
        AlertDialog shot = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已截取当前屏幕，是否保存？", shadowOf(shot).getMessage().toString());
        assertEquals(200, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Saving writes one file to a folder on external storage, and its first four bytes must be
        // the PNG signature.
        ok(null);
        File[] files = new File(Environment.getExternalStorageDirectory(), "掌时者截图").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        try (InputStream in = new java.io.FileInputStream(files[0])) {
            assertEquals("\u0089PNG", new String(in.readNBytes(4), "ISO-8859-1"));
        }
        assertEquals("截图\"" + files[0].getName() + "\"已保存至SD卡中的\"掌时者截图\"目录下。", toast());

        // With ScreenByLongClick on, a long press on the main layout opens a new capture dialog.
        prefs().edit().putBoolean("ScreenByLongClick", true).commit();
        main = main();
        main.findViewById(R.id.Main_MainLayout).performLongClick();
        assertNotSame(shot, ShadowAlertDialog.getLatestAlertDialog());
        // The shake timer ends with its screen.
        destroyEndsItsTimer(c);
    }

    @Test
    public void remindingMarksATaskByTodaysTimeWithNoTimeLineShown() {
        com.example.wzvse.wherethetime.Type.Tasks.OneTask t = newTask("跑步", "");
        // A suggested length of 60 minutes, with a one-minute record today for this task (id 2);
        // the title gets its marker even with both time-length lines hidden.
        t.SuggestedTimeLength = 60;
        new db_TasksManage(app()).createTask(0, new ArrayList<>(Arrays.asList(t)), 1);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        new com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage(app()).insertTaskData(0, "", today + " 00:00:00", today + " 00:01:00", "", 2);
        prefs().edit().putBoolean("ShowDailyTimeLength", false).putBoolean("ShowSuggestedTimeLength", false).commit();
        MainActivity main = main();
        boolean marked = false;
        for (int i = 0; i < rows(main); i++) marked |= "🏆跑步".equals(row(main, i).get("ItemTitle"));
        assertTrue(marked);
    }

    @Test
    public void pushReceiverIsRegisteredAndLogsTheClientId() {
        // ANDROID_ID is set to a known value, and the last CID log line after main() must carry
        // it; the intent lookup checks that the receiver is declared for the push action.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "cid-42");
        Intent push = new Intent("com.igexin.sdk.action." + app().getPackageName()).setPackage(app().getPackageName());
        assertEquals(GetuiReceiver.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo.name);
        main();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CID");
        assertEquals("CID=cid-42", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void weekDaysParseAndFormatAndTimeLengthRules() {
        // WeekDays(0, 0) has five days, so 周六 is dropped from the parse and formatString lists
        // only 周二 and 周四; All stays All and outputs Monday to Friday, and an empty string stays
        // empty.
        WeekDays workdays = new WeekDays(0, 0);
        workdays.parse("周二｜周四｜周六");
        assertTrue(Arrays.equals(new boolean[]{false, true, false, true, false}, workdays.Days));
        assertEquals("周二｜周四", workdays.formatString());
        assertEquals("■适用于：<u>周二｜周四</u>", workdays.outputString());
        workdays.parse("All");
        assertEquals("All", workdays.formatString());
        assertEquals("■适用于：<u>周一～周五</u>", workdays.outputString());
        workdays.parse("");
        assertEquals("", workdays.formatString());
        // In WeekDays(1, 0), choosing both 周六 and 周日 formats as All; 周日 alone in WeekDays(1, 1)
        // also gives All.
        WeekDays weekend = new WeekDays(1, 0);
        weekend.parse("周日");
        assertEquals("周日", weekend.formatString());
        weekend.parse("周六｜周日");
        assertEquals("All", weekend.formatString());
        assertEquals("■适用于：<u>周六｜周日</u>", weekend.outputString());
        WeekDays sunday = new WeekDays(1, 1);
        sunday.parse("周日");
        assertEquals("All", sunday.formatString());
        // WeekDays(0, 1) spans Monday to Saturday, and WeekDays(2, 0) counts 7 days.
        WeekDays sixDays = new WeekDays(0, 1);
        sixDays.parse("All");
        assertEquals("■适用于：<u>周一～周六</u>", sixDays.outputString());
        assertEquals(7, new WeekDays(2, 0).DaysCount);

        GetTimeLength gl = new GetTimeLength();
        // 90061 s is 25 h 1 min 1 s; hours are not wrapped at 24.
        assertEquals("25:01:01", gl.SecondToStr(90061));
        assertEquals("00:30:00", gl.SecondToStr(1800));
        // Calendar weekdays map to indexes Monday 0 through Sunday 6.
        assertEquals(0, gl.GetDayOfWeek(Calendar.MONDAY));
        assertEquals(5, gl.GetDayOfWeek(Calendar.SATURDAY));
        assertEquals(6, gl.GetDayOfWeek(Calendar.SUNDAY));
        assertEquals(0, gl.GetFinalMode(2, 1));
        assertEquals(0, gl.GetFinalMode(0, 2));
        // 2024-01-01 is a Monday.
        Map<String, Object> week = gl.GetDateList("2024-01-01", "2024-01-07", false, 0, 0, true);
        // With the flag false and modes 0, 0, the week keeps only its five weekdays with indexes 0
        // to 4; the other argument set returns the single label 1/7 for the same week.
        assertEquals(Arrays.asList("2024-01-01", "2024-01-02", "2024-01-03", "2024-01-04", "2024-01-05"), week.get("DateArr"));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), week.get("WeekDayOfDateArr"));
        assertEquals(Arrays.asList("1/7"), gl.GetDateList("2024-01-01", "2024-01-07", true, 1, 1, false).get("DateArr"));
        // PREVDAY crosses into the previous year, 125 minutes reads as 2 h 5 min, and an empty
        // date list gives ().
        assertEquals("2023-12-31", gl.GetDay("2024-01-01", gl.PREVDAY));
        assertEquals("125分钟（2小时5分钟）", gl.MinutesToExpr(125));
        assertEquals("()", gl.GetDateListSQL(new ArrayList<String>()));
    }
}
