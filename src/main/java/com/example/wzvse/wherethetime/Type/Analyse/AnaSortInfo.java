/*
 * Names one sort and collects task ids for it.
 */
package com.example.wzvse.wherethetime.Type.Analyse;

import java.util.ArrayList;

public class AnaSortInfo {
    public String Sort;
    /**
     * Stays null until assigned, since the constructor sets only Sort.
     */
    public ArrayList<Integer> TaskIds;

    public AnaSortInfo(String Sort) {
        this.Sort = Sort;
    }
}
