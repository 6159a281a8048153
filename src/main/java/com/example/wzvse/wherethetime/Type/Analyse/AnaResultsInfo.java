/*
 * Holds one analysis outcome: the minimum and maximum with the ids reaching them, and the average
 * as both double and int.
 */
package com.example.wzvse.wherethetime.Type.Analyse;

import com.example.wzvse.wherethetime.Type.TimeInfo;

import java.util.ArrayList;
import java.util.Map;

/*
* 1.如果是整体／按类型，那么Data就表示几个部分对应的数值
* 2.如果是按事项，那么直接把数据存在DData的第一维下
* */
public class AnaResultsInfo {
    public Map<String, Object> Extra;
    public int Min, MinId, Max, MaxId;
    public ArrayList<Integer> MinIds, MaxIds;
    public double dAvg;
    public int iAvg;
    public ArrayList<AnaData> Data;
    public TimeInfo[][] DData;

}
