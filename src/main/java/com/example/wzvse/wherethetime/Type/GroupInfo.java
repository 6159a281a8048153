/*
 * Plain data holder for one group, with its task and record totals.
 */
package com.example.wzvse.wherethetime.Type;

public class GroupInfo {
    public int id;
    public String Name;
    public String Comment;
    public String CreateTime;
    public int TaskCount;
    public int RecordCount;
}
