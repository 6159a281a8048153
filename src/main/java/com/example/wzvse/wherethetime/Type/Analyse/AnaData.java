/*
 * Pairs an optional text key with an integer value. Ratio is never set here and stays 0.0 until
 * assigned elsewhere.
 */
package com.example.wzvse.wherethetime.Type.Analyse;

public class AnaData {
    public int Value;
    public String Key;
    public double Ratio;

    public AnaData(int Value) {
        this.Value = Value;
    }

    public AnaData(String Key, int Value) {
        this.Key = Key;
        this.Value = Value;
    }
}
