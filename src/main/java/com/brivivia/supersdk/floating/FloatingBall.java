/*
 * Shows a draggable floating icon over the host activity, plus a side menu window whose text item
 * passes the current user's id and token to the SDK's switch-account callback. The ball's touch
 * listener drives everything. A tap toggles the menu, a drag moves the ball within the screen
 * below the status bar, and a release snaps it to the nearest side. After each release or menu
 * close, an EdgeSnapTask waits 3 seconds and, if no newer press happened, tucks the ball half off
 * that edge. show needs a logged-in user; detach removes both windows.
 */
package com.brivivia.supersdk.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.core.CallbackNotifier;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.util.ToastUtil;
import com.brivivia.supersdk.util.ResourceIds;

/**
 * 小悬浮球
 *
 */
public class FloatingBall {

  private WindowManager windowManager;
  /**
   * Static, so isShown reports the last state set by any instance.
   */
  private static boolean ballVisible;
  /** 是否显示出来（添加到 window） */
  private boolean attached;
  /**
   * Static and reassigned by every constructor, so touch handling in every instance reads the
   * status bar height through the most recently passed activity.
   */
  private static Activity hostActivity;
  private View ballView;
  private LinearLayout menuView;
  private WindowManager.LayoutParams ballParams;
  private WindowManager.LayoutParams menuParams;
  /**
   * 触摸计数，每次按下时加1。EdgeSnapTask 只在计数未变化时执行，之前的任务因此失效。
   */
  private int touchToken;

  private boolean menuShown = false;

  /** 触发移动的阈值 */
  private int touchSlop;
  /** 屏幕宽高 */
  private int[] screenSize;

  /**
   * The ball's y as last applied through updateLayout; toggleMenu uses it to place the menu beside
   * the ball.
   */
  private int lastBallY;

  public FloatingBall(Activity hostActivity) {
    this.hostActivity = hostActivity;
    initWindowParams();
    initViews();
    screenSize = getScreenSize(this.hostActivity);
  }

  private void initWindowParams() {
    windowManager = (WindowManager) hostActivity.getSystemService(Context.WINDOW_SERVICE);
    ballParams = new WindowManager.LayoutParams();
    ballParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    ballParams.format = PixelFormat.RGBA_8888;
    // Not focusable keeps key input with the activity, and not touch modal lets touches outside
    // the ball reach windows behind it. Watch outside touch delivers ACTION_OUTSIDE, and no limits
    // lets the ball sit partly off-screen at a negative x.
    ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    ballParams.gravity = Gravity.LEFT | Gravity.TOP;        //调整悬浮窗口至左上角
    ballParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    ballParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    // The menu window uses the same flags, so taps beside it arrive as outside touches, which its
    // touch listener uses to close it.
    menuParams = new WindowManager.LayoutParams();
    menuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    menuParams.format = PixelFormat.RGBA_8888;
    menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    menuParams.gravity = Gravity.LEFT | Gravity.TOP;
    menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    // Drag threshold of 10 dp in pixels; at density 3.0 that is 30 px.
    touchSlop = (int) (displayMetrics.density * 10.0F);
  }

  private void initViews() {
    // 悬浮球View
    ballView = new FrameLayout(hostActivity);
    //img悬浮球
    ImageView img = new ImageView(hostActivity);
    img.setBackgroundResource(ResourceIds.drawable.floatIcon);
    // 150 px square icon; its size sets the ball's measured size used in all the position
    // arithmetic below.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 150);
    params.gravity = Gravity.CENTER;
    img.setLayoutParams(params);
    ((ViewGroup) ballView).addView(img);

    // 切换号menu
    menuView = new LinearLayout(hostActivity);
    RelativeLayout.LayoutParams menuLayoutParams =
            new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 150);
    menuView.setBackgroundResource(ResourceIds.drawable.floatMenuBackground);
    menuView.setLayoutParams(menuLayoutParams);
    menuView.setOrientation(LinearLayout.HORIZONTAL);

    //img悬浮球
    ImageView menuIcon = new ImageView(hostActivity);
    menuIcon.setBackgroundResource(ResourceIds.drawable.floatIcon);
    LinearLayout.LayoutParams menuIconParams = new LinearLayout.LayoutParams(150, 150);
    menuIcon.setLayoutParams(menuIconParams);
    menuView.addView(menuIcon);

    TextView textView = new TextView(hostActivity);
    textView.setGravity(Gravity.CENTER);
    textView.setTextColor(Color.parseColor("#000000"));
    textView.setTextSize(12);
    textView.setText("切换小号");
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    textParams.gravity = Gravity.CENTER;
    textParams.leftMargin = 20;
    textParams.rightMargin = 50;
    textView.setLayoutParams(textParams);
    menuView.addView(textView);
    // Acts only when a state-change callback is registered. With a callback but no user info the
    // tap does nothing; without a callback a toast asks the integrator to set one.
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (SdkManager.getStateChangeCallback() != null) {
          UserInfo info = SdkManager.getUserInfo();
          if (info != null) {
            SdkManager.getStateChangeCallback().onSwitchAccount(info.getUserId(), info.getToken());
          }

        } else {
          ToastUtil.show("请设置切换账号监听-->ChudianSDK.setStateChangeCallback");
        }
      }
    });
    // Measuring with UNSPECIFIED specs gives both views their natural size before they are
    // attached, so show and the touch code can read the measured width and height.
    menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    ballView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    menuView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // While the menu is open, a touch outside the menu's visible rect, or on the ball-sized
        // area at its left edge where the ball sits, closes the menu and consumes the event.
        if (isMenuShown()) {
          // 点击其他区域，取消window
          int x = (int) motionEvent.getX();
          int y = (int) motionEvent.getY();
          // 判断是否点击在菜单内
          Rect layoutRect = new Rect();
          menuView.getLocalVisibleRect(layoutRect);
          // 判断是否点击在悬浮球区域内
          Rect ballViewRect = new Rect();
          ballViewRect.left = layoutRect.left;
          ballViewRect.right = ballViewRect.left + ballView.getWidth();
          // Example: a 150 px tall menu and a 150 px ball give centerY 75 and a ball rect from y 0
          // to 150, starting at the menu's left edge.
          float centerY = (layoutRect.bottom - layoutRect.top) / 2;
          ballViewRect.top = (int) centerY - ballView.getHeight() / 2;
          ballViewRect.bottom = (int) (centerY + ballView.getWidth() / 2);
          if (!layoutRect.contains(x, y) || ballViewRect.contains(x, y)) {
            toggleMenu();
            return true;
          }
        }
        return false;
      }
    });
    ballView.setOnTouchListener(new View.OnTouchListener() {
      private int downRawX;
      private int downRawY;
      private int moveX;
      private int moveY;
      private boolean isMove = false;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            touchToken++;
            isMove = false;
            downRawX = (int) event.getRawX();
            downRawY = (int) event.getRawY();

            // A press pulls a tucked ball fully back on screen at its side. With a 1080 px screen
            // and a 150 px ball, an x up to 540 becomes 0 and any other x becomes 930.
            if (ballParams.x <= screenSize[0] / 2) {
              ballParams.x = 0;
            } else {
              ballParams.x = screenSize[0] - ballView.getMeasuredWidth();
            }
            updateLayout(ballView, ballParams);


            break;
          case MotionEvent.ACTION_MOVE:
            // Movement beyond touchSlop on either axis since the press counts as a drag; isMove
            // reflects only the latest move event.
            if (Math.abs(event.getRawX() - downRawX) > touchSlop
                    || Math.abs(event.getRawY() - downRawY) > touchSlop) {
              isMove = true;
              if (isMenuShown()) {
                toggleMenu();
              }

              // Centres the ball on the finger, then clamps x to 0 through width minus ball width
              // and y to status bar height through height minus ball height. Example: a finger at
              // raw (50, 30) with a 150 px ball gives (-25, -45), clamped to x 0 and y equal to
              // the status bar height.
              moveX = (int) event.getRawX() - ballView.getMeasuredWidth() / 2;
              moveY = (int) event.getRawY() - ballView.getMeasuredHeight() / 2;

              if (moveX < 0) {
                moveX = 0;
              }
              if (moveX > screenSize[0] - ballView.getMeasuredWidth()) {
                moveX = screenSize[0] - ballView.getMeasuredWidth();
              }
              int statusBarHeight = getStatusBarHeight(hostActivity);
              if (moveY < statusBarHeight) {
                moveY = statusBarHeight;
              }
              if (moveY > screenSize[1] - ballView.getMeasuredHeight()) {
                moveY = screenSize[1] - ballView.getMeasuredHeight();
              }
              ballParams.x = moveX;
              ballParams.y = moveY;
              updateLayout(ballView, ballParams);


            } else {
              isMove = false;
            }
            // Consumes move events only while dragging; down and up events return false.
            handled = isMove;

            break;
          case MotionEvent.ACTION_UP:
           // A release without a drag counts as a tap. A drag ends with the ball snapped fully on
           // screen to the side nearest moveX.
           if (!isMove) {
              toggleMenu();
            }else {
              isMove = false;
              if (moveX <= screenSize[0] / 2) {
                ballParams.x = 0;
                updateLayout(ballView, ballParams);
              } else {
                ballParams.x = screenSize[0] - ballView.getMeasuredWidth();
                updateLayout(ballView, ballParams);
              }
            }

            // Queued after every release with the current token; the next press increments
            // touchToken, which makes this task do nothing.
            CallbackNotifier.runOnMainThreadDelayed(new EdgeSnapTask(touchToken), 3000); // 3秒后自动回弹到边缘

            break;
        }

        return handled;
      }
    });
  }


  /**
   * Does nothing while not attached, since updateViewLayout throws for a view that is not in the
   * window. This is the only place lastBallY changes.
   */
  private void updateLayout(View view, WindowManager.LayoutParams params) {
    if (attached) {
      windowManager.updateViewLayout(view, params);
      lastBallY = params.y;
    }
  }

  /**
   * 显示悬浮球
   */
  public void show() {

    // Returns early unless the SDK reports a logged-in user, and also when already attached, so
    // repeated calls add the ball only once.
    if (!SdkManager.isLoggedIn() || attached) {
      return;
    }
    attached = true;

    //移位
    ballParams.x = -ballView.getMeasuredWidth() / 2;
    // Starts tucked half off the left edge and vertically centred; with a 2340 px tall screen and
    // a 150 px ball, y is 1095. lastBallY is not updated because addView bypasses updateLayout.
    ballParams.y = (screenSize[1] - ballView.getMeasuredHeight()) / 2;

    menuParams.x = 0;
    // The menu starts at the left edge, vertically centred; toggleMenu moves it beside the ball
    // whenever lastBallY is positive.
    menuParams.y = (screenSize[1] - menuView.getMeasuredHeight()) / 2;


    windowManager.addView(ballView, ballParams);
    setVisible(true);
  }

  /**
   * 移除悬浮球
   */
  public void detach() {
    // Removes the ball and any open menu window; ballVisible is cleared even when nothing was
    // attached.
    if (attached) {
      attached = false;
      windowManager.removeView(ballView);
      if (isMenuShown()) {
        hideMenu();
      }
    }
    ballVisible = false;
  }

  /**
   * 设置显示
   *
   * @param visible true - 显示, false - 隐藏
   */
  public void setVisible(boolean visible) {
    // Ignored while detached, leaving ballVisible unchanged; hiding the ball also removes an open
    // menu.
    if (attached) {
      if (visible) {
        ballView.setVisibility(View.VISIBLE);
      } else {
        ballView.setVisibility(View.GONE);
        if (isMenuShown()) {
          hideMenu();
        }
      }
      ballVisible = visible;
    }
  }

  public static boolean isShown() {
    return ballVisible;
  }
  /**
   * 状态面板是否显示
   */
  private boolean isMenuShown() {
    return menuShown;
  }

  /**
   * Opening adds the menu window first. It then clamps the ball's y so that the menu, centred on
   * the ball, fits between the status bar and the screen bottom, and finally moves the menu to
   * that height.
   */
  private void toggleMenu() {
    if (isMenuShown()) {
      hideMenu();
    } else {
      showMenu();

      menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
              View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      // Example: screen height 2340 with menu and ball both 150 px gives maxY = 2340 - 75 - 75 =
      // 2190; minY below is 75 - 75 + status bar height.
      int maxY =
              screenSize[1] - menuView.getMeasuredHeight() / 2 - ballView.getMeasuredHeight() / 2;
      if (lastBallY > maxY) {
        // 防止菜单超出屏幕底部，先把悬浮球上移
        ballParams.y = maxY;
        updateLayout(ballView, ballParams);
      }
      int minY = menuView.getMeasuredHeight() / 2 - ballView.getMeasuredHeight() / 2
              + getStatusBarHeight(hostActivity);
      if (lastBallY < minY) {
        ballParams.y = minY;
        updateLayout(ballView, ballParams);
      }

      if (lastBallY > 0) {
        // Centres the menu vertically on the ball; with equal heights, the menu's y equals the
        // ball's.
        menuParams.y = lastBallY - menuView.getMeasuredHeight() / 2 + ballView.getMeasuredHeight() / 2;
        windowManager.updateViewLayout(menuView, menuParams);
      }
    }
  }

  /**
   * 显示
   */
  private void showMenu() {

    // Guarded by menuShown because adding a view that is already added to the window manager
    // throws, as does removing one that is not.
    if (!menuShown) {
      windowManager.addView(menuView, menuParams);
      menuView.setVisibility(View.VISIBLE);
      menuShown = true;

    }
  }

  /**
   * 取消显示
   */
  private void hideMenu() {

    if (menuShown) {
      windowManager.removeView(menuView);
      menuView.setVisibility(View.GONE);
      menuShown = false;
      // Closing the menu starts a fresh 3 second snap timer with the current token.
      CallbackNotifier.runOnMainThreadDelayed(
              new EdgeSnapTask(touchToken), 3000); // 隐藏菜单3秒后自动回弹到边缘
    }
  }

  private int[] getScreenSize(Context context) {
    // Reads the application context's display metrics once, in the constructor, so later rotation
    // or resizing is not reflected.
    context = context.getApplicationContext();
    Resources resources = context.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    int screenWidth = dm.widthPixels;
    int screenHeight = dm.heightPixels;
    return new int[]{screenWidth, screenHeight};
  }

  public static int getStatusBarHeight(Context context) {
    Resources resources = context.getResources();
    // Looks up the platform's status_bar_height dimension by name; if the returned id is 0,
    // getDimensionPixelSize throws Resources.NotFoundException.
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    return resources.getDimensionPixelSize(resourceId);
  }

  /**
   * 自动吸附到边缘
   */
  private class EdgeSnapTask implements Runnable {

    /**
     * The touchToken value at the time the task was queued.
     */
    private int token;

    public EdgeSnapTask(int token) {
      this.token = token;
    }

    @Override
    public void run() {
      // Does nothing while the menu is open; hideMenu queues a new task when the menu closes.
      if (isMenuShown()) {
        return;
      }
      // Tucks the ball half off its nearest side: with a 1080 px screen and a 150 px ball, x
      // becomes -75 on the left or 1005 on the right.
      if (token == touchToken) {
        if (ballParams.x <= screenSize[0] / 2) {
          ballParams.x = -ballView.getMeasuredWidth() / 2;
        } else {
          ballParams.x =
                  screenSize[0] - ballView.getMeasuredWidth() / 2;
        }
        updateLayout(ballView, ballParams);
      }
    }
  }
}
