/*
 * Stand-in for the push service SDK's PushManager, which no registry here serves. It is not the
 * push service: initialize() only hands this device a client id the way the service announces
 * one, as an action-10002 broadcast to the app's push receiver.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class PushManager {

    public static final String ACTION_PREFIX = "com.igexin.sdk.action.";
    private static final PushManager Instance = new PushManager();

    public static PushManager getInstance() {
        return Instance;
    }

    public void initialize(Context context) {
        String ClientId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent(ACTION_PREFIX + context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002).putExtra("clientid", ClientId);
        context.sendBroadcast(intent);
    }
}
