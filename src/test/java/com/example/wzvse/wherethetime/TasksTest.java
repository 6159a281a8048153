/*
 * Walks the task screens as a user would: the guide that creates tasks, the property screen that
 * edits, locks and clears them, and deletion from the main list. The tests rely on helpers from
 * MainScreenSteps to open screens, click, type, answer dialogs, read toasts and return to the main
 * screen. Results are checked both on screen and in the database through getTList, by way of the
 * task lookup. pickIcon, untickDays and touch are steps shared by several tests.
 */
package com.example.wzvse.wherethetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_RecordsManage;
import com.example.wzvse.wherethetime.Db.Manage.db_TasksManage;
import com.example.wzvse.wherethetime.Type.Tasks.OneTask;
import com.example.wzvse.wherethetime.Type.Tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Jobs 3, 4 and 5: create tasks, edit their properties, delete them. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest extends MainScreenSteps {

    /**
     * Scans the ASC list of one group for an exact name match and returns null when there is none.
     */
    private static OneTask task(int group, String name) {
        Tasks t = new db_TasksManage(app()).getTList("ASC", group);
        for (int i = 0; i < t.Count; i++) if (t.TI[i].Name.equals(name)) return t.TI[i];
        return null;
    }

    private static void pickIcon(android.app.Activity from, int viewId, int tab, int position) {
        // A long press on the icon opens IconActivity; the tab is picked before the grid cell,
        // because the cell's position is read within the shown tab.
        from.findViewById(viewId).performLongClick();
        IconActivity icon = next(from, IconActivity.class);
        ((ViewGroup) icon.findViewById(R.id.Icon_TypesLayout)).getChildAt(tab).performClick();
        ((GridView) icon.findViewById(R.id.Icon_Grid)).performItemClick(null, position, position);
        back(from, icon);
    }

    /** Unticks 周二 and cancels, which keeps it, then unticks 周一 and confirms, which drops it. */
    private static void untickDays(android.app.Activity a) {
        // Day 1 (周二) is handled before day 0 (周一): cancel keeps 周二 ticked, confirm drops 周一, which
        // leaves 周二 to 周五.
        for (int day = 1; day >= 0; day--) {
            a.findViewById(R.id.Property_TWeekDaysSuggested).performLongClick();
            // Idling lets the dialog show, so getLatestAlertDialog returns the one just opened.
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, day, day);
            dialog(day == 1 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE, null);
        }
    }

    @Test
    public void createTwoTasksInOneGuideRun() {
        MainActivity main = main();
        click(main, R.id.Main_BCreate);
        GuideActivity guide = next(main, GuideActivity.class);

        // An empty name is refused before anything is queued.
        click(guide, R.id.Guide_BNextTask);
        assertEquals("不输入任务名称无法创建任务哦！", toast());

        type(guide, R.id.Guide_EName, "背单词");
        pickIcon(guide, R.id.Guide_IIcon, 1, 3);
        click(guide, R.id.Guide_RFlag3);
        click(guide, R.id.Guide_RInfoBefore);
        type(guide, R.id.Guide_ESuggestedTimeLength, "00:30:00");
        untickDays(guide);
        assertEquals("■适用于：周二｜周三｜周四｜周五",
                ((TextView) guide.findViewById(R.id.Property_TWeekDaysSuggested)).getText().toString());
        // Next queues the task and clears the form; the count label reflects the queue.
        click(guide, R.id.Guide_BNextTask);
        assertEquals("当前您已创建1个任务", ((TextView) guide.findViewById(R.id.Guide_TTasksCount)).getText().toString());

        // The same name is checked first against tasks queued in this run, then against tasks
        // already saved.
        type(guide, R.id.Guide_EName, "背单词");
        click(guide, R.id.Guide_BNextTask);
        assertEquals("您当前创建的任务与之前创建的任务重名了哦！", toast());
        type(guide, R.id.Guide_EName, "四级英语词汇");
        click(guide, R.id.Guide_BFinish);
        assertEquals("您创建的任务\"四级英语词汇\"与系统已有的任务重名了哦！", toast());

        // The second task keeps the form's defaults: icon0, flag 1, comment after, every weekday.
        type(guide, R.id.Guide_EName, "跑步");
        click(guide, R.id.Guide_BFinish);
        back(main, guide);
        assertEquals("任务添加成功，您已添加2个新任务。", toast());

        OneTask words = task(1, "背单词"), run = task(1, "跑步");
        // Tab 1, cell 3 is stored as IconId 167; RInfoBefore is stored as InfoMode 1, and 00:30:00
        // as 1800 s.
        assertEquals(167, words.IconId);
        assertEquals(3, words.Flag);
        assertEquals(1, words.InfoMode);
        assertEquals(1800, words.SuggestedTimeLength);
        assertEquals("周二｜周三｜周四｜周五", words.WeekDaySuggested);
        assertEquals(0, run.IconId);
        assertEquals(1, run.Flag);
        assertEquals(2, run.InfoMode);
        assertEquals("All", run.WeekDaySuggested);

        // Newest first: 跑步, 背单词, then the seed task.
        assertEquals(3, rows(main));
        assertTrue(row(main, 0).get("ItemTitle").toString().endsWith("跑步"));
        assertEquals(R.drawable.icon0, row(main, 0).get("ItemImage"));
        assertEquals(R.drawable.flag_blue, row(main, 0).get("ItemFlag"));
        assertTrue(row(main, 1).get("ItemTitle").toString().endsWith("背单词"));
        // The row's image is the drawable icon0 offset by IconId, and flag 3 shows as orange where
        // flag 1 is blue.
        assertEquals(R.drawable.icon0 + 167, row(main, 1).get("ItemImage"));
        assertEquals(R.drawable.flag_orange, row(main, 1).get("ItemFlag"));
    }

    @Test
    public void guideRefusesDuplicateEmptyAndBadTimeInAnEmptyGroup() {
        // The holiday mode's group starts empty, so the guide gets no existing names.
        app().getSharedPreferences("Main", 0).edit().putInt("Mode", 2).commit();
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.Main_GuideLayout).getVisibility());
        click(main, R.id.Main_IBGuide);
        GuideActivity guide = next(main, GuideActivity.class);

        click(guide, R.id.Guide_BFinish);
        assertEquals("不输入任务名称无法创建任务哦！", toast());
        type(guide, R.id.Guide_EName, "A");
        // A time without seconds is refused, and the guide stays open.
        type(guide, R.id.Guide_ESuggestedTimeLength, "00:30");
        click(guide, R.id.Guide_BFinish);
        assertEquals("您输入的建议时间格式不正确哦！", toast());
        assertFalse(guide.isFinishing());
        type(guide, R.id.Guide_ESuggestedTimeLength, "24:00:00");
        click(guide, R.id.Guide_BNextTask);
        assertEquals("您输入的建议时间格式不正确哦！", toast());
        // 00:00:00 is accepted, so task A is queued.
        type(guide, R.id.Guide_ESuggestedTimeLength, "00:00:00");
        click(guide, R.id.Guide_BNextTask);

        type(guide, R.id.Guide_EName, "A");
        click(guide, R.id.Guide_BFinish);
        assertEquals("您当前创建的任务与之前创建的任务重名了哦！", toast());
        assertFalse(guide.isFinishing());

        // A label tap with a bad time in the form gives the message, not a crash.
        View label = ((ViewGroup) guide.findViewById(R.id.Guide_TasksLayout)).getChildAt(0);
        type(guide, R.id.Guide_ESuggestedTimeLength, "1:");
        label.performClick();
        assertEquals("您输入的建议时间格式不正确哦！", toast());
        type(guide, R.id.Guide_ESuggestedTimeLength, "00:00:00");
        // Editing the queued task under its own name is no clash.
        label.performClick();
        assertEquals("A", ((TextView) guide.findViewById(R.id.Guide_EName)).getText().toString());
        type(guide, R.id.Guide_ETitle, "t");
        click(guide, R.id.Guide_BNextTask);
        type(guide, R.id.Guide_EName, "B");
        // Finish with a queued task open keeps its edits and the draft "B" stashed by the tap.
        label.performClick();
        type(guide, R.id.Guide_EComment, "c");
        click(guide, R.id.Guide_BFinish);
        back(main, guide);
        assertEquals(2, rows(main));
        assertEquals("t", task(3, "A").Title);
        assertEquals("c", task(3, "A").Comment);
    }

    @Test
    public void propertiesAreSavedLockedTaskRefusesToStartAndClearDataEmptiesRecords() {
        db_RecordsManage records = new db_RecordsManage(app());
        records.insertTaskData(0, "四级英语词汇", "2024-01-01 08:00:00", "2024-01-01 08:30:00", "", 1);
        // Updates the stored sum for task 1 so the property screen shows 00:30:00.
        records.UpdateTaskDataSum(1, "2024-01-01 08:30:00");
        MainActivity main = main();
        select(main, 0);
        click(main, R.id.Main_BProperty);
        PropertyActivity prop = next(main, PropertyActivity.class);
        assertEquals("计时总长：00:30:00", ((TextView) prop.findViewById(R.id.Property_TTimeSum)).getText().toString());

        type(prop, R.id.Property_EName, "六级单词");
        type(prop, R.id.Property_ESort, "单词");
        type(prop, R.id.Property_ESuggestedTimeLength, "01:00:00");
        click(prop, R.id.Property_RFlag4);
        click(prop, R.id.Property_RInfoNot);
        untickDays(prop);
        pickIcon(prop, R.id.Property_IIcon, 0, 5);
        click(prop, R.id.Property_CReadOnly);
        // Read-only and locked each need the password entered twice in matching dialogs.
        ok("r1");
        ok("r1");
        click(prop, R.id.Property_CLocked);
        ok("k1");
        ok("k1");
        click(prop, R.id.Property_BSave);
        back(main, prop);

        OneTask t = task(1, "六级单词");
        // Tab 0, cell 5 is stored as IconId 5; RInfoNot is stored as InfoMode 0.
        assertEquals(5, t.IconId);
        assertEquals("单词", t.Sort);
        assertEquals(4, t.Flag);
        assertEquals(0, t.InfoMode);
        assertEquals(3600, t.SuggestedTimeLength);
        assertEquals("周二｜周三｜周四｜周五", t.WeekDaySuggested);
        assertEquals("r1", t.ReadOnly);
        assertEquals("k1", t.Locked);
        assertEquals("六级单词【锁定】", row(main, 0).get("ItemTitle"));
        assertEquals(R.drawable.icon0 + 5, row(main, 0).get("ItemImage"));

        select(main, 0);
        // The lock stops a start, and read-only stops a delete, each with its own toast.
        click(main, R.id.Main_BTaskStart);
        assertEquals("当前任务已被锁定，不能运行哦！", toast());
        click(main, R.id.Main_BDelete);
        assertEquals("只读任务不能被删除哦！", toast());

        click(main, R.id.Main_BProperty);
        prop = next(main, PropertyActivity.class);
        // Clearing data after confirmation leaves no time, a DataSum of 0, and a row reading 0
        // records.
        click(prop, R.id.Property_BClearData);
        ok(null);
        back(main, prop);
        assertEquals(0, records.getTaskTimeLength(1, ""));
        assertEquals(0, task(1, "六级单词").DataSum);
        assertTrue(row(main, 0).get("ItemText").toString().contains("共计0条记录"));
    }

    /** A finger's tap (or press held for ms) on v, as a device delivers it. */
    private static void touch(View v, long ms) {
        // Down and up are sent at times 0 and ms, and the looper advances by ms in between, so a
        // hold of 2000 ms can reach long-press handling.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void backStageIsSavedAndAReadOnlyTaskKeepsIconFlagInfoAndBackStage() {
        MainActivity main = main();
        select(main, 0);
        click(main, R.id.Main_BProperty);
        PropertyActivity prop = next(main, PropertyActivity.class);
        click(prop, R.id.Property_CReadOnly);
        // Cancelling the first password dialog leaves read-only off, so the other boxes stay
        // editable.
        dialog(DialogInterface.BUTTON_NEGATIVE, null);   // read-only stays off
        click(prop, R.id.Property_CBackStage);
        click(prop, R.id.Property_BSave);
        back(main, prop);
        OneTask t = task(1, "四级英语词汇");
        // After the back-stage click and save, the stored value is false.
        assertFalse(t.BackStage);

        // Setting ReadOnly straight in the database skips the password dialogs.
        t.ReadOnly = "pw";
        new db_TasksManage(app()).changeTaskInfo(t.Name, t);
        main = main();
        select(main, 0);
        click(main, R.id.Main_BProperty);
        prop = next(main, PropertyActivity.class);
        // A long hold on the icon opens no picker for a read-only task.
        touch(prop.findViewById(R.id.Property_IIcon), 2000);
        assertNull(org.robolectric.Shadows.shadowOf(prop).getNextStartedActivity());
        // The flag, info and back-stage taps leave the stored values unchanged: IconId 1, Flag 2,
        // InfoMode 2, BackStage false.
        for (int id : new int[]{R.id.Property_RFlag4, R.id.Property_RInfoNot, R.id.Property_CBackStage})
            touch(prop.findViewById(id), 50);
        click(prop, R.id.Property_BSave);
        back(main, prop);
        t = task(1, "四级英语词汇");
        assertEquals(1, t.IconId);
        assertEquals(2, t.Flag);
        assertEquals(2, t.InfoMode);
        assertFalse(t.BackStage);
    }

    @Test
    public void readOnlyAndLockedPasswordsAreAskedTwiceAndCheckedOnRemoval() {
        MainActivity main = main();
        select(main, 0);
        click(main, R.id.Main_BProperty);
        PropertyActivity prop = next(main, PropertyActivity.class);
        // For each box: an empty password, mismatching entries and a cancelled second prompt all
        // leave it unticked; matching entries tick it; a wrong password does not untick it.
        for (int id : new int[]{R.id.Property_CReadOnly, R.id.Property_CLocked}) {
            CheckBox box = prop.findViewById(id);
            click(prop, id);
            ok("");
            assertEquals("密码不能为空哦！", toast());
            assertFalse(box.isChecked());
            click(prop, id);
            ok("a");
            ok("b");
            assertEquals("密码有误，请重新设置！", toast());
            assertFalse(box.isChecked());
            click(prop, id);
            ok("a");
            dialog(DialogInterface.BUTTON_NEGATIVE, null);
            assertFalse(box.isChecked());
            click(prop, id);
            ok("pw");
            ok("pw");
            assertTrue(box.isChecked());
            click(prop, id);
            ok("x");
            assertEquals("密码有误，重新输入后再试一试！", toast());
            assertTrue(box.isChecked());
        }
        click(prop, R.id.Property_BSave);
        back(main, prop);
        assertEquals("pw", task(1, "四级英语词汇").ReadOnly);
        assertEquals("pw", task(1, "四级英语词汇").Locked);

        select(main, 0);
        click(main, R.id.Main_BProperty);
        prop = next(main, PropertyActivity.class);
        // One correct password is enough to untick, and the save then stores an empty string.
        for (int id : new int[]{R.id.Property_CReadOnly, R.id.Property_CLocked}) {
            click(prop, id);
            ok("pw");
            assertFalse(((CheckBox) prop.findViewById(id)).isChecked());
        }
        click(prop, R.id.Property_BSave);
        back(main, prop);
        assertEquals("", task(1, "四级英语词汇").ReadOnly);
        assertEquals("", task(1, "四级英语词汇").Locked);
    }

    @Test
    public void taskSortsFollowTheGroupsSortsAcrossEdits() {
        MainActivity main = main();
        // The group holds only this task, so the TaskSorts passed to the property screen list just
        // its current sort, and none when it is empty.
        for (String sort : new String[]{"", "X", ""}) {
            select(main, 0);
            click(main, R.id.Main_BProperty);
            PropertyActivity prop = next(main, PropertyActivity.class);
            type(prop, R.id.Property_ESort, sort);
            click(prop, R.id.Property_BSave);
            back(main, prop);
            select(main, 0);
            click(main, R.id.Main_BProperty);
            // The extra is read from the launched intent without building PropertyActivity.
            ArrayList<String> sorts = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getStringArrayListExtra("TaskSorts");
            assertEquals(sort.isEmpty() ? Arrays.asList() : Arrays.asList(sort), sorts);
        }
    }

    @Test
    public void deleteAsksFirstAndNeedsASelection() {
        MainActivity main = main();
        click(main, R.id.Main_BDelete);
        assertEquals("没有任务被选中", toast());
        select(main, 0);
        click(main, R.id.Main_BDelete);
        assertEquals("真的要删除掉任务\"四级英语词汇\"吗？",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cancelling the confirmation keeps the task.
        dialog(DialogInterface.BUTTON_NEGATIVE, null);
        assertEquals(1, new db_TasksManage(app()).getTList("ASC", 1).Count);
        select(main, 0);
        click(main, R.id.Main_BDelete);
        ok(null);
        assertEquals("当前任务已删除", toast());
        assertEquals(0, new db_TasksManage(app()).getTList("ASC", 1).Count);
        // Deleting the only task empties the group, so the guide layout appears again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.Main_GuideLayout).getVisibility());
        // Selecting row 0 of an empty list selects nothing, so start gives the no-selection toast.
        select(main, 0);
        click(main, R.id.Main_BTaskStart);
        assertEquals("没有任务被选中", toast());
    }
}
