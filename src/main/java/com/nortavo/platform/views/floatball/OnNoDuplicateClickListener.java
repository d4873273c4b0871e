/*
 * onClick forwards a click to onNoDuplicateClick only when at least MIN_CLICK_INTERVAL ms have
 * passed since the last click it forwarded.
 */
package com.nortavo.platform.views.floatball;

import android.view.View;

/**
 * 防止重复点击：两次点击间隔不足 1 秒时只响应第一次。
 */
public abstract class OnNoDuplicateClickListener implements View.OnClickListener {
  private static final long MIN_CLICK_INTERVAL = 1000L;
  private long lastClickTime;

  @Override
  public void onClick(View view) {
    long now = System.currentTimeMillis();
    // Rejected clicks don't move lastClickTime, e.g. clicks at 0, 600 and 1000 ms fire at 0 and
    // 1000 only.
    if (now - this.lastClickTime >= MIN_CLICK_INTERVAL) {
      this.lastClickTime = now;
      onNoDuplicateClick();
    }
  }

  public abstract void onNoDuplicateClick();
}
