/*
 * Holds only the _all constant, with no other members defined.
 */
package com.jalsario.betSaveSuite;

public class BR {
  public static final int _all = 0;
}
