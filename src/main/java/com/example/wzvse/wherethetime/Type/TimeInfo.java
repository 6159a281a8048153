/*
 * Holds one time span as start and end strings plus its integer length.
 */
package com.example.wzvse.wherethetime.Type;

public class TimeInfo {
    public int tLength;
    public String tEnd;
    public String tStart;
}
