package com.example.wzvse.wherethetime.Util;

import android.app.Activity;
import android.view.View;

/**
 * Gives the four comment-mode radio buttons equal shares of the screen width, so that their
 * labels line up in one row.
 */
public class RInfoGroupResize {

    private Activity mActivity;

    public RInfoGroupResize(Activity activity) {
        mActivity = activity;
    }

    public void Realign(int RInfoNot, int RInfoBefore, int RInfoAfter, int RInfoBeforeAndAfter) {
        int Width = new GetSize(mActivity).ScreenWidth / 4;
        for (int Id : new int[]{RInfoNot, RInfoBefore, RInfoAfter, RInfoBeforeAndAfter}) {
            View Radio = mActivity.findViewById(Id);
            Radio.getLayoutParams().width = Width;
            Radio.requestLayout();
        }
    }
}
