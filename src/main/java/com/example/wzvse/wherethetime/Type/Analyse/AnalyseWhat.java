/*
 * Turns four index-ordered boolean arrays into analysis switches. One array picks which analysis
 * angles run: whole, by sort and by name. The other three carry the option flags for each angle
 * and are copied into three setting objects.
 */
package com.example.wzvse.wherethetime.Type.Analyse;

import com.example.wzvse.wherethetime.Type.Analyse.Setting.AnalysePartByName_Setting;
import com.example.wzvse.wherethetime.Type.Analyse.Setting.AnalysePartBySort_Setting;
import com.example.wzvse.wherethetime.Type.Analyse.Setting.AnalyseWhole_Setting;

public class AnalyseWhat {
    public boolean Whole, PartBySort, PartByName;
    public AnalyseWhole_Setting s_Whole;
    public AnalysePartBySort_Setting s_PartBySort;
    public AnalysePartByName_Setting s_PartByName;

    public AnalyseWhat(boolean[] anaAngle, boolean[] ana_Whole, boolean[] ana_PartBySort, boolean[] ana_PartByName) {
        // anaAngle needs at least 3 entries. ana_Whole and ana_PartByName need at least 4, and
        // ana_PartBySort needs 2. Shorter arrays throw ArrayIndexOutOfBoundsException.
        Whole = anaAngle[0];
        PartBySort = anaAngle[1];
        PartByName = anaAngle[2];
        s_Whole = new AnalyseWhole_Setting();
        s_Whole.TimeLength = ana_Whole[0];
        s_Whole.TimeFrame = ana_Whole[1];
        s_Whole.TimeLengthBySort = ana_Whole[2];
        s_Whole.TimeLengthByName = ana_Whole[3];
        s_PartBySort = new AnalysePartBySort_Setting();
        s_PartBySort.TimeLength = ana_PartBySort[0];
        s_PartBySort.TimeFrame = ana_PartBySort[1];
        s_PartByName = new AnalysePartByName_Setting();
        // The by-name order differs from the other settings: index 1 is SuggestedTimeLength and
        // index 2 is TimeFrame. Callers must build that array in this order.
        s_PartByName.TimeLength = ana_PartByName[0];
        s_PartByName.SuggestedTimeLength = ana_PartByName[1];
        s_PartByName.TimeFrame = ana_PartByName[2];
        s_PartByName.RecordCountAndEachRecordLength = ana_PartByName[3];
    }
}
