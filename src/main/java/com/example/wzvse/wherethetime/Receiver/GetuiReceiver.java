/*
 * Logs the action code of each broadcast it gets, and for action 10002 also logs the clientid
 * string from the extras.
 */
package com.example.wzvse.wherethetime.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GetuiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSDK", "OnReceive() action=" + bundle.getInt("action"));

        // Any other action code is only logged above and does nothing else.
        switch (bundle.getInt("action")) {

            case 10002:// 获取ClientID(CID)

                String cid = bundle.getString("clientid");
                Log.d("CID", "CID=" + cid);
                break;

        }
    }
}
