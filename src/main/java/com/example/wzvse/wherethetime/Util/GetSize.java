package com.example.wzvse.wherethetime.Util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen width in px, the label text sizes in sp and a padding converted to px.
 */
public class GetSize {

    public int ScreenWidth;
    private float Density;

    public GetSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ScreenWidth = metrics.widthPixels;
        Density = metrics.density;
    }

    //标签字号（sp）
    public int getLabelTextSize_12() {
        return 12;
    }

    public int getLabelTextSize_14() {
        return 14;
    }

    //11dp 换算成像素
    public int getPadding_11() {
        return (int) (11 * Density + 0.5f);
    }
}
