package com.nortavo.platform.views.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.nortavo.platform.activity.Float.WMFloatMainActivity;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.SimpleRequest;

import java.util.HashMap;

/**
 * 悬浮球管理类，是单例的。
 */
public final class FloatBallManager {
  /**
   * Single float ball window bound to the first Activity passed to getInstance, until destroy
   * clears the instance.
   */
  private Activity activity;
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams, touchLayoutParams;
  FloatBallLayout floatBallView;
  private boolean viewAdded;
  private boolean visible;
  private FloatPositionHelper positionHelper;

  private int edgeMargin = 20;

  private FloatBallManager(Activity activity) {
    this.activity = activity;
    this.positionHelper = new FloatPositionHelper(activity);
    //初始化布局参数
    this.layoutParams = new WindowManager.LayoutParams();
    this.touchLayoutParams = new WindowManager.LayoutParams();

    this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    // An application-level window type, so no overlay permission is needed, but the window belongs
    // to this activity.
    this.layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
    this.layoutParams.format = PixelFormat.RGBA_8888;
    // Not focusable and not touch modal, so touches outside the ball and key input still reach the
    // game.
    this.layoutParams.flags = this.layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

    int screenWidth, screenHeight, screenEdge; //屏幕宽高，右边的位置
    screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    // For landscape the larger side is the right edge, for portrait the smaller; any other
    // orientation puts the right edge at 0.
    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //landscape
      screenEdge = Math.max(screenHeight, screenWidth);
    } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//portrait
      screenEdge = Math.min(screenHeight, screenWidth);
    } else {
      screenEdge = 0;
    }
    // The saved side is restored; for example on a 1920x1080 landscape screen the right side puts
    // x at 1920.
    int x = positionHelper.isOnRightSide() ? screenEdge : 0;
    this.layoutParams.x = x;
    this.layoutParams.y = (int) positionHelper.getSavedY();
    positionHelper.setSavedX(x);
    this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    this.touchLayoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
    this.touchLayoutParams.format = PixelFormat.RGBA_8888;
    // Copies the main params' flags, which already include the same bits.
    this.touchLayoutParams.flags = this.layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    this.touchLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    this.touchLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    this.touchLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    this.floatBallView = new FloatBallLayout(activity);
    this.floatBallView.setClickListener(clickListener);
    this.floatBallView.setWindowParams(this.windowManager, this.layoutParams, this.positionHelper);
  }

  // 使用者没有重复点击的点击事件响应
  private OnNoDuplicateClickListener clickListener = new OnNoDuplicateClickListener() {
    @Override
    public final synchronized void onNoDuplicateClick() {
      SdkContext sdkContext = SdkContext.getInstance();
      if (sdkContext.user != null) {
        Intent intent = new Intent(activity, WMFloatMainActivity.class);
        activity.startActivity(intent);
      }
    }
  };

  static FloatBallManager instance;

  /**
   * A later call with another Activity still returns the instance tied to the first one until
   * destroy runs.
   */
  public static FloatBallManager getInstance(Activity activity) {
    if (instance == null) {
      instance = new FloatBallManager(activity);
    }
    return instance;
  }

  public final void show() {
    // Adding a view twice to the WindowManager throws, so later calls only make it visible again.
    if (!this.viewAdded) {
      this.windowManager.addView(this.floatBallView, this.layoutParams);
      this.viewAdded = true;
    } else {
      this.floatBallView.setVisibility(View.VISIBLE);
    }
    this.visible = true;
    // Restarts the 3 second timer that shrinks the ball against the edge.
    this.floatBallView.cancelTimer();
    this.floatBallView.startTimer();

    HashMap params = PlatformUtils.getLoginParams();
    SimpleRequest request = new SimpleRequest();
    request.request(ServerConfig.userNewEmailCheckUrl + SdkContext.getInstance().appKey,
        params,
        new WMHttpCallback() {
          @Override
          public final void onSuccess(WMHttpEntity result) {
            // Code "0" turns the hint dot on and "1" turns it off; any other code leaves the flag
            // unchanged.
            if ("0".equals(result.code)) {
              SdkContext.getInstance().hasUnreadMail = true;
            } else if ("1".equals(result.code)) {
              SdkContext.getInstance().hasUnreadMail = false;
            }
            // The callback may arrive after destroy has cleared the view.
            if (floatBallView != null) {
              floatBallView.updateHints();
            }
          }

          @Override
          public final void onFailed(WMError error) {
            WMLog.info("check error," + error.toString());
          }
        }
    );
  }

  public final void hide() {
    if (this.visible) {
      this.floatBallView.setVisibility(View.GONE);
    }
    // This runs even when not visible, so a pending shrink never fires on a hidden ball.
    floatBallView.cancelTimer();
  }

  public final void destroy() {
    if (windowManager == null || floatBallView == null) {
      return;
    }
    if (viewAdded) {
      // Remove it from the window first, or the window would stay attached to the activity.
      this.windowManager.removeViewImmediate(this.floatBallView);
    }
    this.floatBallView = null;
    this.visible = false;
    this.viewAdded = false;
    // Clearing the singleton lets the next getInstance build a new manager for a new Activity.
    instance = null;
  }
}
