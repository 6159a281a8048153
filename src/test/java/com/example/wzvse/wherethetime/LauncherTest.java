/*
 * Makes group 1 the default for a mode whose weekdays exclude today, and selects that mode. It
 * then launches whichever activity the package's launch intent resolves to. The test checks that
 * the main list shows exactly the seed task, then measures, lays out and draws the whole window
 * into a 480×800 bitmap written as a PNG.
 */
package com.example.wzvse.wherethetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Db.Manage.db_GroupsManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * The README's start command: starts the app the way a launcher does and writes the main screen
 * to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherShowsSeedTaskOnAnyDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The seed task's group is shown in a mode whose weekdays leave today out: weekend mode
        // on a weekday, workday mode at the weekend.
        int Day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int Mode = (Day == Calendar.SATURDAY || Day == Calendar.SUNDAY) ? 0 : 1;
        new db_GroupsManage(app).ChangeDefaultGroup(Mode, 1);
        app.getSharedPreferences("Main", 0).edit().putInt("Mode", Mode).commit();

        // Resolving the package's launch intent finds the activity the manifest marks as the entry
        // point, whatever its class is.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // visible() attaches the window, so its decor view can be drawn afterwards.
        Activity main = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().visible().get();

        ListView list = (ListView) main.findViewById(R.id.Main_TaskList);
        // Exactly one row: the seed task still shows even though the mode's weekdays exclude
        // today.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.ItemTitle)).getText().toString().contains("四级英语词汇"));

        View screen = main.getWindow().getDecorView();
        // Measuring and laying out at exactly 480×800 makes the view's size match the bitmap it is
        // drawn into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must already exist, or the stream throws FileNotFoundException and
        // the test fails. Try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
