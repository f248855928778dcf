/*
 * Font resource ids that BaseApplication loads into its shared typeface table.
 */
package org.garlavo.baseproject;

public final class FontIds {
  public static final int fontLight = 2131230722;

  public static final int fontRegular = 2131230723;

  public static final int fontBold = 2131230724;
}
