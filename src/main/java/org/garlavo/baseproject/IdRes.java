package org.garlavo.baseproject;

/**
 * View ids of the base activity layout and the SmartLabel layout.
 */
public final class IdRes {
  public static final int fragmentContainer = R.id.fragmentContainer;

  public static final int bannerContainer = R.id.bannerContainer;

  public static final int labelLayout = R.id.labelLayout;

  public static final int label = R.id.label;

  public static final int icon = R.id.icon;
}
