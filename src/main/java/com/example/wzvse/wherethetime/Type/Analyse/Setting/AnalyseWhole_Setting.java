/*
 * Option flags for the whole analysis, set by AnalyseWhat from its array.
 */
package com.example.wzvse.wherethetime.Type.Analyse.Setting;

public class AnalyseWhole_Setting {
    public boolean TimeLength, TimeFrame, TimeLengthBySort, TimeLengthByName;
}
