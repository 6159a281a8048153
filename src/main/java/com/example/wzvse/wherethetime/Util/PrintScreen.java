/*
 * Counts strong accelerations reported by a sensor. Once enough arrive within one window, it draws
 * the activity's decor view into a bitmap held in Capture. It then asks whether to save that
 * bitmap as a timestamped PNG through db_FileManager. CaptureChoice saves whatever CapturePic last
 * left in Capture, so the two share that field.
 */
package com.example.wzvse.wherethetime.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.View;

import com.example.wzvse.wherethetime.Db.db_FileManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shake detection and screen capture. Created in field initializers, so the constructor only
 * keeps the activity. The callers zero ShakeCount every 600 ms.
 */
public class PrintScreen {

    /**
     * A linear acceleration above this (m/s²) on any axis counts as one shake.
     */
    private static final float SHAKE_ACCELERATION = 12f;
    /**
     * Shakes within one 600 ms window that trigger a capture.
     */
    private static final int SHAKES_TO_CAPTURE = 3;

    /**
     * Public so that the callers' timer can zero it between windows.
     */
    public int ShakeCount;
    private Activity mActivity;
    /**
     * The last capture, which the save button reads; it is set to null after a failed capture.
     */
    private Bitmap Capture;

    public PrintScreen(Activity activity) {
        mActivity = activity;
    }

    public boolean CheckShake(float[] values) {
        // Each call adds at most one shake, however many axes pass the threshold.
        if (Math.abs(values[0]) > SHAKE_ACCELERATION || Math.abs(values[1]) > SHAKE_ACCELERATION
                || Math.abs(values[2]) > SHAKE_ACCELERATION) ShakeCount++;
        if (ShakeCount < SHAKES_TO_CAPTURE) return false;
        // The count is reset on success, so the next capture needs three new shakes.
        ShakeCount = 0;
        return true;
    }

    //截取当前活动的屏幕并震动提示
    public boolean CapturePic(Vibrator vibrator) {
        try {
            View view = mActivity.getWindow().getDecorView();
            // The bitmap is sized from the decor view's current size; a view with zero width or
            // height makes createBitmap throw, and the catch then returns false.
            Capture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(Capture));
            // A 200 ms vibration tells the user the capture was taken.
            vibrator.vibrate(200);
            return true;
        } catch (Exception e) {
            // Cleared so that a failed capture leaves no earlier bitmap behind to be saved.
            Capture = null;
            return false;
        }
    }

    //询问是否保存截图
    public void CaptureChoice() {
        AlertDialog alert = new AlertDialog.Builder(mActivity).create();
        alert.setTitle("系统提示：");
        alert.setMessage("已截取当前屏幕，是否保存？");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The name is a 14-digit timestamp to the second plus .png, so two saves within
                // one second get the same name.
                String FileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
                String Result = new db_FileManager(mActivity).savePic(Capture, FileName);
                // An empty result from savePic counts as failure and shows the fixed failure
                // message instead.
                new Msg(mActivity).Show(Result.length() > 0 ? Result : "截图保存失败！");
            }
        });
        // The discard button does nothing beyond closing the dialog, and Capture keeps the bitmap.
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "放弃", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }
}
