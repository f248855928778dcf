/*
 * Resource id of the minimum size used by getMinDimensionPixels.
 */
package org.garlavo.baseproject;

public final class DimenIds {
  public static final int minDimen = 2131099657;
}
