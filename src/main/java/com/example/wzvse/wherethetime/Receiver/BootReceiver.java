/*
 * Turns the timer service's destroy broadcast back into a start command. It copies the icon, task
 * name, elapsed time and state into an intent with Method 1, the value that TimeService.onStart
 * handles as a restart.
 */
package com.example.wzvse.wherethetime.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

//监听计时服务被杀后发出的广播
public class BootReceiver extends BroadcastReceiver {

    //重新启动计时服务
    @Override
    public void onReceive(Context context, Intent intent) {

        // Only this action is handled; the extras it carries are the ones TimeService.onDestroy
        // puts in.
        if(intent.getAction().equals("com.example.wzvse.wherethetime.timeservice_destroy")){
            Log.i("___Receiver___","Get Killed Broadcast");
            Bundle bundle = intent.getExtras();

            intent = new Intent("com.example.wzvse.wherethetime.timeservice");
            // Limiting the action intent to this app's package keeps it from starting a service in
            // another app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("Method",1).putExtra("IconId",bundle.getInt("IconId"))
                    .putExtra("TaskName",bundle.getString("TaskName"))
                    .putExtra("Hour",bundle.getInt("Hour"))
                    .putExtra("Minute",bundle.getInt("Minute"))
                    .putExtra("Second",bundle.getInt("Second"))
                    .putExtra("State",bundle.getInt("State"));
            context.startService(intent);
        }
    }
}
