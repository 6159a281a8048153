/*
 * Shows an ongoing notification with the task's name, icon and elapsed H:M:S, adding one second
 * each second while State is 1. Commands arrive as broadcasts with the RECEIVER action and an
 * "Action" extra, which MsgReceiver passes to start, StartTime, PauseTime, EndTime or
 * setClickable. While counting or paused, onDestroy broadcasts the current time and state. An
 * onStart with Method 1 rebuilds the notification from those values. The Timer thread and the
 * receiver share the time fields through synchronized methods.
 */
package com.example.wzvse.wherethetime.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.example.wzvse.wherethetime.MainActivity;
import com.example.wzvse.wherethetime.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

//服务：在通知栏显示计时状态，并提供点击跳转
//接收StartTime，PauseTime，EndTime的广播指令
//计时通知栏
public class TimeService extends Service {

    //通知ID
    private static final int NOTIFICATION_ID_1 = 103;
    /**
     * manager and builder are created in init; every notify below uses them, so init must run
     * first.
     */
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private Bitmap IconBitmap;

    private Timer timer;

    private MsgReceiver msgReceiver;
    private int IconId;
    private String TaskName;
    private int Hour;
    private int Minute;
    private int Second;
    /**
     * AddTaskNotification labels any value other than 1 as paused, including 0 and 3.
     */
    public int State = 0;//0：初始 1：正在计时 2：暂停计时 3：结束计时

    /**
     * Pads each part to two digits, so 5 becomes "05".
     */
    private final DecimalFormat d = new DecimalFormat("00");
    public IBinder onBind(Intent intent) {
        return null;
    }

    //开始服务
    public void onStart(Intent intent,int startId){
        // A sticky restart after the process was killed brings no intent, so there is nothing to show.
        if(intent == null) return;
        Bundle data = intent.getExtras();

        //初始化值
        init(data.getInt("IconId"),data.getString("TaskName"));

        // Method 1 is the only case; any other value just runs init and registers the receiver.
        switch (data.getInt("Method")){
            case 1:
                Log.i("___Service___","Service Restart");
                //服务已经被杀死，重新启动计时服务
                State = data.getInt("State");
                start(data.getInt("Hour"),data.getInt("Minute"),data.getInt("Second"),State);

                // State 1 restarts the ticking and 2 shows paused. Other states keep the
                // notification that start drew.
                switch (State){
                    case 1:StartTime();break;
                    case 2:PauseTime();break;
                }
                setClickable(true);

                break;
        }
    }

    public void onDestroy(){

        // The timer and the command receiver go with this instance; a restart makes its own.
        if(timer != null) timer.cancel();
        if(msgReceiver != null) unregisterReceiver(msgReceiver);

        //服务停止后发送广播
        if(State ==1||State == 2){
            stopForeground(true);

            // Uses the same extra keys that BootReceiver reads back into its restart intent.
            Intent intent = new Intent("com.example.wzvse.wherethetime.timeservice_destroy");
            intent.putExtra("IconId",IconId)
                    .putExtra("TaskName",TaskName)
                    .putExtra("Hour",Hour)
                    .putExtra("Minute",Minute)
                    .putExtra("Second",Second)
                    .putExtra("State",State);
            sendBroadcast(intent);
            Log.i("___Service___","Service Killed");
        }
        super.onDestroy();
    }

    //初始化服务
    public void init(int IconId,String TaskName){

        this.IconId = IconId;
        this.TaskName = TaskName;

        //初始化通知管理
        manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // A fresh builder each time, so text and icons from an earlier task are not carried over.
        builder = new NotificationCompat.Builder(this);

        //获取大图标（任务图标资源从该ID起按序排列）
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // Decodes the icon at half width and half height, which is a quarter of the pixels.
        ops.inSampleSize = 2;
        ops.inJustDecodeBounds = false;
        IconBitmap = BitmapFactory.decodeResource(getResources(), 2130837601 + IconId,ops);

        // A later start replaces the receiver of the one before, so each command runs once.
        if(msgReceiver != null) unregisterReceiver(msgReceiver);
        msgReceiver = new MsgReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.wzvse.wherethetime.RECEIVER");
        this.registerReceiver(msgReceiver,intentFilter);
    }

    //根据计时方式提醒
    public synchronized void start(int Hour,int Minute,int Second,int State){

        this.Hour = Hour;
        this.Minute = Minute;
        this.Second = Second;
        this.State = State;
        // Only redraws the notification with the given values; it neither starts nor stops the
        // timer.
        this.AddTaskNotification();
    }

    //开始计时
    public synchronized void StartTime(){
        State = 1;
        timer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms, each adding one second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on every tick, so a tick that runs after State changes does not count.
                if(State ==1 ) GetTimerTask();
            }
        },1000,1000);
        builder.setContentInfo("正在计时");
        builder.setSmallIcon(R.drawable.notification_play);
        manager.notify(NOTIFICATION_ID_1, builder.build());
    }

    //暂停计时
    public synchronized void PauseTime(){
        State = 2;
        // The timer is null here when a paused count is restarted.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        builder.setContentInfo("暂停计时");
        builder.setSmallIcon(R.drawable.notification_pause);
        manager.notify(NOTIFICATION_ID_1, builder.build());
    }

    //结束计时
    public void EndTime(){
        State = 3;
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // State 3 also means onDestroy will not send the restart broadcast.
        manager.cancel(NOTIFICATION_ID_1);
    }

    //设置是否可点击
    public synchronized void setClickable(boolean Clickable){
        if(Clickable){
            // Tapping opens MainActivity. FLAG_CANCEL_CURRENT replaces any earlier pending intent
            // with request code 0.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this,MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));
        }
        else{
            builder.setContentIntent(null);
        }
        manager.notify(NOTIFICATION_ID_1,builder.build());
    }

    //发出通知
    private void AddTaskNotification() {
        String StateStr;
        if(State == 1){
            StateStr = "正在计时";
        }
        else{
            StateStr = "暂停计时";
        }
        int SmallIconId = (State == 1)?R.drawable.notification_play:R.drawable.notification_pause;

        // Ongoing, so the user cannot swipe it away. The time text is set only by GetTimerTask, on
        // the first tick.
        builder.setLargeIcon(IconBitmap)
                .setSmallIcon(SmallIconId)
                .setTicker(TaskName + " " + StateStr)
                .setContentInfo(StateStr)
                .setOngoing(true)
                .setContentTitle(TaskName);

        manager.notify(NOTIFICATION_ID_1, builder.build());
    }

    private synchronized void GetTimerTask() {
        // Carries into minutes and hours. For example, 00:59:59 plus one tick makes Second 60 then
        // 0 and Minute 60 then 0, giving 01:00:00. Hour has no bound.
        if(++Second == 60){
            Second = 0;
            if(++Minute == 60){
                Minute = 0;
                ++Hour;
            }
        }
        builder.setContentText(getTime());
        manager.notify(NOTIFICATION_ID_1,builder.build());
    }

    private String getTime(){
        return d.format(Hour)+":"+d.format(Minute)+":"+d.format(Second);
    }

    public class MsgReceiver extends BroadcastReceiver{

        public void onReceive(Context context, Intent intent){

            Bundle data = intent.getExtras();

            // The Action extra must be present; a null string in the switch throws. Unknown
            // actions are ignored.
            String Action = data.getString("Action");

            Log.i("___Service___","Receive -> " + Action);

            switch (Action){
                case "update":
                    start(data.getInt("Hour"),data.getInt("Minute"),data.getInt("Second"),data.getInt("State"));
                    break;
                case "StartTime":
                    StartTime();
                    break;
                case "PauseTime":
                    PauseTime();
                    break;
                case "EndTime":
                    EndTime();
                    break;
                case "setClickable":
                    setClickable(data.getBoolean("Clickable"));
                    break;
            }
        }
    }
}
