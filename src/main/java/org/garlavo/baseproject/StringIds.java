/*
 * String resource ids; BaseApplication uses appNameText in its startup log and storeErrorText for
 * the toast shown when no store can be opened.
 */
package org.garlavo.baseproject;

public final class StringIds {
  public static final int appNameText = 2131558406;

  public static final int storeErrorText = 2131558429;

  public static final int rateTitleText = 2131558433;

  public static final int rateBodyText = 2131558468;

  public static final int exitConfirmation = R.string.exit_confirmation;

  public static final int spinnerIcon = R.string.spinner_icon;
}
