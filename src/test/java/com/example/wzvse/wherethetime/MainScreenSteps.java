package com.example.wzvse.wherethetime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Type.Tasks.OneTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Steps shared by TasksTest and SettingsTest (the user's clicks, dialogs and results), and a plain task for tests that seed their own. */
abstract class MainScreenSteps {

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.Main_CManage);
        return main;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that `from` started, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Hands the finished child's result back to the activity that started it. */
    static void back(Activity parent, Activity child) {
        if (!child.isFinishing()) child.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Presses a button of the latest dialog, after typing text into its edit field if given. */
    static void dialog(int button, String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) ((EditText) d.findViewById(R.id.editText)).setText(text);
        d.getButton(button).performClick();
        idle();
    }

    static void ok(String text) {
        dialog(DialogInterface.BUTTON_POSITIVE, text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a row, if the list shows it. */
    static void select(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.Main_TaskList);
        if (row < rows(main)) list.performItemClick(null, row, row);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.Main_TaskList);
        return (Map<String, Object>) list.getAdapter().getItem(row);
    }

    static int rows(MainActivity main) {
        ListView list = main.findViewById(R.id.Main_TaskList);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** A task with the text fields the database needs, suggested on every day. */
    static OneTask newTask(String name, String sort) {
        OneTask t = new OneTask();
        t.Name = name; t.Title = ""; t.Sort = sort; t.Comment = ""; t.WeekDaySuggested = "All";
        return t;
    }

    /** Destroys the screen and checks that its one repeating timer ends with it. */
    static void destroyEndsItsTimer(org.robolectric.android.controller.ActivityController<?> c) throws InterruptedException {
        int timers = runningTimers();
        c.pause().stop().destroy();
        assertEquals(timers - 1, runningTimers());
    }

    /** Timers with a task still to come; a cancelled timer's thread ends, an idle one waits untimed. */
    static int runningTimers() throws InterruptedException {
        Thread.sleep(200);
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && t.isAlive() && t.getState() != Thread.State.WAITING) n++;
        return n;
    }

    static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
