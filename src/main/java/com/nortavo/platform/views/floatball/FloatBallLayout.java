package com.nortavo.platform.views.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 含动画效果的悬浮球。
 */
public final class FloatBallLayout extends RelativeLayout {
  /**
   * Float ball that follows a drag, snaps to the nearest side and fades and slides half off the
   * edge after 3 seconds without touch.
   */
  private Activity activity;
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  private FloatPositionHelper positionHelper;
  private int iconRes;
  private ImageView icon;

  private View leftHint;
  private View rightHint;
  private int statusBarHeight;
  private int screenHeight, screenWidth, screenEdge; //屏幕长宽 和右边界
  private int hintRes;

  private boolean onRightSide;

  /**
   * Values 1, 2 and 3 match the handler's message codes, which are the only way state changes.
   */
  int state = 3;  //悬浮球当前的状态：1 吸边缩回，2 拖动中，3 正常
  private float touchDownX, touchDownY, upX, upY, rawX, rawY;
  private long downTime;

  private int animDuration = 250;  //定义动画时长

  public FloatBallLayout(Activity context) { //context就是启动此类实例化对象的activity
    super(context);
    this.activity = context;
    this.setGravity(Gravity.CENTER);  //将子view居中

    iconRes = ResourceUtil.getDrawableId(context, "wm_float_main");
    hintRes = ResourceUtil.getDrawableId(context, "wm_email_hint");
    this.icon = new ImageView(context);
    // A fixed id is needed so the hint views can use RELATIVE rules against the icon.
    this.icon.setId(Integer.MAX_VALUE - 1000);  //给悬浮球view设置id

    this.leftHint = new View(context);  //左提示，右提示初始化
    this.rightHint = new View(context);
    this.leftHint.setVisibility(GONE);
    this.rightHint.setVisibility(GONE);  //默认不显示提醒

    this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    this.addView(this.icon);  //将悬浮球添加进这个RelativeLayout里
    ViewGroup.LayoutParams layoutParams = this.icon.getLayoutParams();
    layoutParams.width = PlatformUtils.dpToPx(context, 47);
    layoutParams.height = PlatformUtils.dpToPx(context, 47);
    this.icon.setLayoutParams(layoutParams);

    int hintWidth = PlatformUtils.dpToPx(context, 6);
    int hintHeight = PlatformUtils.dpToPx(context, 6);
    LayoutParams leftHintParams = new LayoutParams(hintWidth, hintHeight);
    // The leftHint sits on the icon's right edge and the rightHint on its left edge, matching the
    // naming in updateHints.
    leftHintParams.addRule(RelativeLayout.ALIGN_RIGHT, this.icon.getId());
    leftHintParams.topMargin = 3;
    this.addView(this.leftHint, leftHintParams);

    LayoutParams rightHintParams = new LayoutParams(hintWidth, hintHeight);
    rightHintParams.addRule(RelativeLayout.ALIGN_LEFT, this.icon.getId());
    rightHintParams.topMargin = 3;
    this.addView(this.rightHint, rightHintParams);

    this.rightHint.setBackgroundResource(hintRes);
    this.leftHint.setBackgroundResource(hintRes);

    this.statusBarHeight = getStatusBarHeight(context); //获取所谓的statusBarHeight
    this.icon.setImageResource(this.iconRes);  //设置悬浮球图片

    this.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    this.updateScreenSize();
  }

  public final void setWindowParams(WindowManager windowManager, WindowManager.LayoutParams layoutParams, FloatPositionHelper helper) {
    this.windowManager = windowManager;
    this.layoutParams = layoutParams;
    this.positionHelper = helper;
    this.onRightSide = this.positionHelper.isOnRightSide();
  }

  /*
  按当前屏幕方向重置屏幕右边界
   */
  private void updateScreenSize() {
    if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //landscape
      // Taken at each touch down as well, since orientation can change after construction.
      this.screenEdge = Math.max(this.screenHeight, this.screenWidth);
    } else if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//portrait
      this.screenEdge = Math.min(this.screenHeight, this.screenWidth);
    }
  }

  /**
   * 拖动悬浮球，松手后吸附到屏幕边缘；短按视为点击。
   *
   * @param event The motion event.
   * @return 始终为true
   */
  @Override
  public final boolean onTouchEvent(final MotionEvent event) {
    this.rawX = event.getRawX();
    this.rawY = event.getRawY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        this.touchDownX = event.getX();  //刚按下的时候横向，纵像 相对坐标
        this.touchDownY = event.getY();
        this.downTime = System.currentTimeMillis();
        this.updateScreenSize();  //更新当前屏幕的右边界
        //如果还处于等待超时的中间过程，则取消，等待按键松开后再重新等待
        this.cancelTimer();
        if (state == 1) { //由自动吸边模式转变为平常模式
          // A touch on a shrunk ball restores it at once.
          this.handler.sendEmptyMessage(3);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (state == 1) { //由自动吸边模式转变为平常模式
          this.handler.sendEmptyMessage(3);
        }
        int idX, idY;
        idX = Math.abs((int) (event.getX() - this.touchDownX));
        idY = Math.abs((int) (event.getY() - this.touchDownY));
        // Movement of more than 5 px on either axis starts a drag; smaller jitter still counts as
        // a click.
        if (idX > 5 || idY > 5) {
          this.icon.setImageResource(this.iconRes);
          this.handler.sendEmptyMessage(2);
          // Subtracting the down offset keeps the finger's spot under the same point of the ball.
          this.layoutParams.x = (int) (this.rawX - this.touchDownX);  //此处设置位移
          this.layoutParams.y = (int) (this.rawY - this.touchDownY);
          this.windowManager.updateViewLayout(this, this.layoutParams);
        }
        break;
      case MotionEvent.ACTION_UP:
        this.upX = (int) event.getX();
        this.upY = (int) event.getY();
        if (state == 2) {
          float resultX = 0.0F;
          //根据松手位置决定吸附到左边还是右边
          float center = this.screenEdge / 2;
          // For example, with a 1920 px edge, releasing at raw x 900 snaps left to 0 and at 1000
          // snaps right to 1920.
          if (this.rawX <= center) {
            this.onRightSide = false;
          } else {
            this.onRightSide = true;
          }
          if (this.onRightSide) {
            resultX = this.screenEdge;
          }
          this.updateHints();
          this.positionHelper.setSavedX(resultX);
          // Y is saved from the finger position, not clamped, so it can lie partly off screen.
          this.positionHelper.setSavedY(this.rawY - this.touchDownY);
          this.positionHelper.setOnRightSide(this.onRightSide);
          // animate this view to left or right
          ValueAnimator valueAnimator = ValueAnimator.ofFloat(this.layoutParams.x, resultX);
          valueAnimator.setDuration(animDuration);
          valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
              // The shrink timer only restarts after the snap animation ends, so the ball does not
              // fade mid-slide; a timer left by an earlier snap is cancelled first.
              handler.sendEmptyMessage(3);
              cancelTimer();
              startTimer();
            }
          });

          valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { //根据动画值动态调整View位置
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
              float animatedValue = (Float) animator.getAnimatedValue();
              setX((int) animatedValue);
            }
          });

          valueAnimator.start();
        } else if (Math.abs(this.upX - this.touchDownX) < 100.0F && Math.abs(this.upY - this.touchDownY) < 100.0F && System.currentTimeMillis() - this.downTime < 250L) {
          if (this.clickListener != null) {
            this.clickListener.onClick(this);
          }
        }
    }

    return true;
  }

  /**
   * Moves the window itself, not the view inside it, which is why the WindowManager is updated.
   */
  public final void setX(int x) {
    this.layoutParams.x = x;
    this.windowManager.updateViewLayout(this, this.layoutParams);
  }

  public final void updateHints() {
    // The unread-mail flag from the server check drives the hint dot here.
    boolean isShow = SdkContext.getInstance().hasUnreadMail;
    if (isShow) {
      if (onRightSide) {
        this.rightHint.setVisibility(VISIBLE);
        this.leftHint.setVisibility(GONE);
      } else {
        this.rightHint.setVisibility(GONE);
        this.leftHint.setVisibility(VISIBLE);
      }
    } else {
      this.rightHint.setVisibility(GONE);
      this.leftHint.setVisibility(GONE);
    }
  }

  private OnNoDuplicateClickListener clickListener;
  private Timer timer;
  private TimerTask timerTask;

  public final void setClickListener(OnNoDuplicateClickListener listener) {
    this.clickListener = listener;
  }

  /**
   * Bound to the main looper because the timer posts from a background thread and views must
   * change on the UI thread.
   */
  Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public final void handleMessage(Message message) {
      switch (message.what) {
        case 1: //执行悬浮球渐变向一边缩回的动画
          //获取应该到达的最终坐标

          //view alpha
          state = 1;
          animate().alpha(0.4F).setDuration(100L);

          float offset;
          //hint
          if (onRightSide) {
            // Slides the icon by half its width toward the edge, so half of it stays on screen.
            offset = icon.getMeasuredWidth() / 2;
            rightHint.animate().translationX(offset);
          } else {
            offset = -(icon.getMeasuredWidth() / 2);
            leftHint.animate().translationX(offset);
          }

          //icon
          float currentX = icon.getTranslationX();
          ObjectAnimator animator1 = ObjectAnimator.ofFloat(icon, "translationX", new float[]{currentX, offset});
          animator1.addListener(new AnimatorListenerAdapter() {  //动画结束的监听器
            @Override
            public final void onAnimationEnd(Animator animation) {
              state = 1;
            }
          });
          animator1.setDuration(200L);
          animator1.start();
          break;
        case 2:
          state = 2;
          break;
        case 3:
          state = 3;
          // Restoring with zero duration so the ball is fully visible the moment it is touched.
          animate().alpha(1.0F).setDuration(0L);
          if (onRightSide) {
            rightHint.animate().translationX(0.0F);
          } else {
            leftHint.animate().translationX(0.0F);
          }

          float floatIconX = icon.getTranslationX();
          ObjectAnimator resetAnimator = ObjectAnimator.ofFloat(icon, "translationX", new float[]{floatIconX, 0.0F});
          resetAnimator.setDuration(0L);
          resetAnimator.start();
      }
    }
  };

  public final void startTimer() {
    // A fresh Timer every time, because a cancelled Timer cannot be scheduled again; callers
    // should call cancelTimer first.
    this.timer = new Timer();
    this.timerTask = new TimerTask() {
      @Override
      public final void run() {
        handler.sendEmptyMessage(1);
      }
    };
    this.timer.schedule(this.timerTask, 3000L);
  }

  public final void cancelTimer() {
    if (this.timer != null) {
      this.timer.cancel();
      this.timer = null;
    }

    if (this.timerTask != null) {
      this.timerTask.cancel();
      this.timerTask = null;
    }

  }

  private static int getStatusBarHeight(Context context) {
    // Stays -1 when the internal resource cannot be read by reflection.
    int statusHeight = -1;
    try {
      Class<?> clazz = Class.forName("com.android.internal.R$dimen");
      Object object = clazz.newInstance();
      int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
      statusHeight = context.getResources().getDimensionPixelSize(height);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return statusHeight;
  }
}
