/*
 * Integer ids for data-binding variables and properties. _all (0) is the id the data binding
 * library uses to mean that every property changed.
 */
package com.tallavik.cux;

public class BR {
  public static final int _all = 0;

  public static final int actions = 1;

  public static final int adapter = 2;

  public static final int data = 3;

  public static final int isVisible = 4;

  public static final int message = 5;

  public static final int nav = 6;

  public static final int noText = 7;

  public static final int testString = 8;

  public static final int title = 9;

  public static final int user = 10;

  public static final int yesText = 11;
}
