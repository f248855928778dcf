/*
 * Re-exports the generated styleable arrays and their index constants under stable names, so the
 * controls and tests read attributes through this class instead of R. Each int array lists the
 * attributes one control accepts. It is passed with a default style and a layout AttributeSet to
 * StyledAttributes, and the matching index constants then pick single values out of the result, as
 * ControlsTest does with SmartButton and smartButtonStyle. An index only means something against
 * its own array: a SmartLabel index used on a SmartButton lookup reads whatever attribute sits at
 * that position.
 */
package org.garlavo.baseproject;

/**
 * Styleable attribute arrays and their indices; the themeAttributes indices carry the bare attribute
 * names.
 */
public final class AttrRes {
  /**
   * The array of theme-wide attributes; its indices below drop the themeAttributes_ prefix, unlike
   * the per-control groups.
   */
  public static final int[] themeAttributes = R.styleable.themeAttributes;

  /**
   * Indices into themeAttributes only; they must not be used with the per-control arrays.
   */
  public static final int enabled = R.styleable.themeAttributes_enabled;
  public static final int backgroundResId = R.styleable.themeAttributes_backgroundResId;
  public static final int pressedAlpha = R.styleable.themeAttributes_pressedAlpha;
  public static final int bevelRatio = R.styleable.themeAttributes_bevelRatio;
  public static final int offsetX = R.styleable.themeAttributes_offsetX;
  public static final int offsetY = R.styleable.themeAttributes_offsetY;
  public static final int borderRatio = R.styleable.themeAttributes_borderRatio;
  public static final int colorResId = R.styleable.themeAttributes_colorResId;
  public static final int fallbackColor = R.styleable.themeAttributes_fallbackColor;
  public static final int normalAlpha = R.styleable.themeAttributes_normalAlpha;
  public static final int strokeScale = R.styleable.themeAttributes_strokeScale;

  /**
   * Attributes a SmartLabel reads: its text, an icon string shown beside it, colour, scale,
   * gravity, enabled state and whether the icon spins.
   */
  public static final int[] SmartLabel = R.styleable.SmartLabel;

  public static final int SmartLabel_text = R.styleable.SmartLabel_text;
  public static final int SmartLabel_textIcon = R.styleable.SmartLabel_textIcon;
  public static final int SmartLabel_textColor = R.styleable.SmartLabel_textColor;
  public static final int SmartLabel_textScale = R.styleable.SmartLabel_textScale;
  public static final int SmartLabel_gravity = R.styleable.SmartLabel_gravity;
  public static final int SmartLabel_enabled = R.styleable.SmartLabel_enabled;
  public static final int SmartLabel_spinner = R.styleable.SmartLabel_spinner;

  /**
   * SmartButton repeats the label attributes under its own prefix and adds corner radius, toggle
   * and checked state, a border style and one flag per side; a layout value such as textScale
   * overrides the one from smartButtonStyle.
   */
  public static final int[] SmartButton = R.styleable.SmartButton;

  public static final int SmartButton_text = R.styleable.SmartButton_text;
  public static final int SmartButton_textIcon = R.styleable.SmartButton_textIcon;
  public static final int SmartButton_textColor = R.styleable.SmartButton_textColor;
  public static final int SmartButton_textScale = R.styleable.SmartButton_textScale;
  public static final int SmartButton_gravity = R.styleable.SmartButton_gravity;
  public static final int SmartButton_enabled = R.styleable.SmartButton_enabled;
  public static final int SmartButton_cornerRadius = R.styleable.SmartButton_cornerRadius;
  public static final int SmartButton_toggleButton = R.styleable.SmartButton_toggleButton;
  public static final int SmartButton_checked = R.styleable.SmartButton_checked;
  public static final int SmartButton_borderStyle = R.styleable.SmartButton_borderStyle;
  public static final int SmartButton_leftBorder = R.styleable.SmartButton_leftBorder;
  public static final int SmartButton_topBorder = R.styleable.SmartButton_topBorder;
  public static final int SmartButton_rightBorder = R.styleable.SmartButton_rightBorder;
  public static final int SmartButton_bottomBorder = R.styleable.SmartButton_bottomBorder;

  /**
   * The group's single attribute names the id of the button to check once that button is added.
   */
  public static final int[] SmartButtonGroup = R.styleable.SmartButtonGroup;

  public static final int SmartButtonGroup_checkedButtonId = R.styleable.SmartButtonGroup_checkedButtonId;

  /**
   * ratioX and ratioY give the width-to-height ratio the layout keeps; minScreenRatio hides the
   * layout when the screen is wider than that ratio.
   */
  public static final int[] SmartRatioLayout = R.styleable.SmartRatioLayout;

  public static final int SmartRatioLayout_ratioX = R.styleable.SmartRatioLayout_ratioX;
  public static final int SmartRatioLayout_ratioY = R.styleable.SmartRatioLayout_ratioY;
  public static final int SmartRatioLayout_minScreenRatio = R.styleable.SmartRatioLayout_minScreenRatio;

  /**
   * The spacer's size scales with the screen width: a size of 2.0 gives 41 px on a 320 px screen.
   */
  public static final int[] SmartSpacer = R.styleable.SmartSpacer;

  public static final int SmartSpacer_size = R.styleable.SmartSpacer_size;
}
