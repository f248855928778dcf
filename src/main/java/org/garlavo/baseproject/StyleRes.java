package org.garlavo.baseproject;

/**
 * Style resource ids: the activity theme, the theme that ThemeAttributes reads and the control
 * styles.
 */
public final class StyleRes {
  public static final int appTheme = R.style.appTheme;

  public static final int themeStyle = R.style.themeStyle;

  public static final int smartLabelStyle = R.style.smartLabelStyle;

  public static final int smartButtonStyle = R.style.smartButtonStyle;

  public static final int smartButtonGroupStyle = R.style.smartButtonGroupStyle;

  public static final int smartRatioLayoutStyle = R.style.smartRatioLayoutStyle;

  public static final int smartSpacerStyle = R.style.smartSpacerStyle;
}
