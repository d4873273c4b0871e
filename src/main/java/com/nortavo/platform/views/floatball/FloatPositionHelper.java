/*
 * Keeps the ball's side and its x and y in one private SharedPreferences file. Each setter writes
 * with apply, which updates the in-memory values at once and writes to disk later, so a read right
 * after a set sees the new value.
 */
package com.nortavo.platform.views.floatball;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存悬浮球的位置（靠哪一边和 y 坐标），下次显示时恢复。
 */
public final class FloatPositionHelper {
  private static final String PREFS_NAME = "wm_float_ball_position";
  private static final String KEY_RIGHT_SIDE = "right_side";
  private static final String KEY_X = "x";
  private static final String KEY_Y = "y";
  // 第一次显示时放在左边，离顶部 200 像素
  private static final float DEFAULT_Y = 200.0F;

  private final SharedPreferences preferences;

  public FloatPositionHelper(Context context) {
    // The application context is used, so holding this helper does not keep an Activity alive.
    this.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public final boolean isOnRightSide() {
    return this.preferences.getBoolean(KEY_RIGHT_SIDE, false);
  }

  public final void setOnRightSide(boolean onRightSide) {
    this.preferences.edit().putBoolean(KEY_RIGHT_SIDE, onRightSide).apply();
  }

  /**
   * Returns DEFAULT_Y until setSavedY has been called; the side defaults to left through
   * isOnRightSide's false.
   */
  public final float getSavedY() {
    return this.preferences.getFloat(KEY_Y, DEFAULT_Y);
  }

  public final void setSavedX(float x) {
    this.preferences.edit().putFloat(KEY_X, x).apply();
  }

  public final void setSavedY(float y) {
    this.preferences.edit().putFloat(KEY_Y, y).apply();
  }
}
