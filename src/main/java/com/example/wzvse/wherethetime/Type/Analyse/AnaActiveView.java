/*
 * Groups the widgets for one toggleable analysis panel with the result it shows. Each constructor
 * fills only its own subset of fields, so the rest stay null or false.
 */
package com.example.wzvse.wherethetime.Type.Analyse;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public class AnaActiveView {
    public boolean Show;
    public Button Btn;
    public LinearLayout ALayout;
    public ListView AList;
    public AnaResultsInfo Results;
    public AnaResultsInfo[] ResultsArr;

    /**
     * Use this form when results are shown in a ListView; ALayout stays null.
     */
    public AnaActiveView(boolean Show, Button Btn, ListView AList, AnaResultsInfo Results) {
        this.Show = Show;
        this.Btn = Btn;
        this.Results = Results;
        this.AList = AList;
    }

    /**
     * Use this form when results are shown in a LinearLayout; AList stays null.
     */
    public AnaActiveView(boolean Show, Button Btn, LinearLayout ALayout, AnaResultsInfo Results) {
        this.Show = Show;
        this.Btn = Btn;
        this.Results = Results;
        this.ALayout = ALayout;
    }

    public AnaActiveView(AnaResultsInfo Results) {
        this.Results = Results;
    }

    /**
     * Holds several results at once; Show, Btn and Results stay unset.
     */
    public AnaActiveView(AnaResultsInfo[] ResultsArr) {
        this.ResultsArr = ResultsArr;
    }
}
