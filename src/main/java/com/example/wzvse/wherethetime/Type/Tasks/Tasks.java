/*
 * Holds several OneTask entries in TI, with the number of tasks in Count.
 */
package com.example.wzvse.wherethetime.Type.Tasks;

public class Tasks {
    public OneTask[] TI;//多个任务
    public int Count;//任务数目
}
