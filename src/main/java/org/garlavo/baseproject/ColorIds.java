/*
 * Colour resource ids: one fixed number and one from the generated R class.
 */
package org.garlavo.baseproject;

public final class ColorIds {
  public static final int fallbackColor = 2131034138;

  public static final int minSizeTextColor = R.color.minSizeTextColor;
}
