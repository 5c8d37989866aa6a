/*
 * Integer ids for bindable properties, 0 to 5; data binding uses _all (0) to mean every property.
 */
package com.gartefen.main;

/**
 * A class containing data binding keys.
 */

public class BR {
  public static final int _all = 0;

  public static final int empty = 1;

  public static final int loading = 2;

  public static final int noNetwork = 3;

  public static final int product = 4;

  public static final int viewModel = 5;
}
