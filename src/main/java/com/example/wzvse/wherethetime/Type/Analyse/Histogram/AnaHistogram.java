/*
 * Histogram summary made of a list of bins and the largest count among them.
 */
package com.example.wzvse.wherethetime.Type.Analyse.Histogram;

import java.util.ArrayList;

public class AnaHistogram {
    public int MaxCount;
    public ArrayList<AnaHistogramPart> part;
}
