package org.garlavo.baseproject;

/**
 * Animation resource ids of the fragment push and pop transitions.
 */
public final class AnimRes {
  public static final int pushEnter = R.anim.push_enter;

  public static final int pushExit = R.anim.push_exit;

  public static final int popEnter = R.anim.pop_enter;

  public static final int popExit = R.anim.pop_exit;
}
