/*
 * Option flags for the by-name analysis, set by AnalyseWhat from its array.
 */
package com.example.wzvse.wherethetime.Type.Analyse.Setting;

public class AnalysePartByName_Setting {
    public boolean TimeLength, TimeFrame, SuggestedTimeLength, RecordCountAndEachRecordLength;
}
