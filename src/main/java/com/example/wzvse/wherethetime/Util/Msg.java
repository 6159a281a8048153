package com.example.wzvse.wherethetime.Util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast messages. Created in field initializers, so the constructor only keeps the context.
 */
public class Msg {

    private Context mContext;

    public Msg(Context context) {
        mContext = context;
    }

    public void Show(String Text) {
        // The application context keeps the toast alive when the caller finishes right after.
        Toast.makeText(mContext.getApplicationContext(), Text, Toast.LENGTH_SHORT).show();
    }
}
