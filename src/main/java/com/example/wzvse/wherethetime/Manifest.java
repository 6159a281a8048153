package com.example.wzvse.wherethetime;

/**
 * Exposes a custom permission name as a string constant for code to reference.
 */
public final class Manifest {
  public static final class permission {
    public static final String wherethetime = "getui.permission.GetuiService.com.example.wzvse.wherethetime";
  }
}
