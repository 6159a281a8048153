/*
 * One histogram bin: its Start and End bounds and its Count.
 */
package com.example.wzvse.wherethetime.Type.Analyse.Histogram;

public class AnaHistogramPart {
    public int Start, End, Count;
}
