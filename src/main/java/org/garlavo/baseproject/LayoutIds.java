/*
 * Layout resource ids: two fixed numbers and two taken from the generated R class.
 */
package org.garlavo.baseproject;

public final class LayoutIds {
  public static final int dialogLayout = 2131427328;

  public static final int listLayout = 2131427342;

  public static final int activityBase = R.layout.activity_base;

  public static final int smartLabel = R.layout.smart_label;
}
