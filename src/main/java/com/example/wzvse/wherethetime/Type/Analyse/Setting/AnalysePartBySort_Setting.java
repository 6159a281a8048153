/*
 * Option flags for the by-sort analysis, set by AnalyseWhat from its array.
 */
package com.example.wzvse.wherethetime.Type.Analyse.Setting;

public class AnalysePartBySort_Setting {
    public boolean TimeLength;
    public boolean TimeFrame;
}
