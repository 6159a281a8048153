package com.example.wzvse.wherethetime.Util;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * true gives the dimmed, unselected look; false gives the normal, selected look.
 */
public class ImageButtonSetting {

    public void TurnColor(ImageView Image, boolean Dimmed) {
        Image.setAlpha(Dimmed ? 0.3f : 1f);
    }

    public void TurnColor(ImageView Image, TextView Label, boolean Dimmed) {
        TurnColor(Image, Dimmed);
        Label.setTextColor(Dimmed ? Color.GRAY : Color.BLACK);
    }
}
