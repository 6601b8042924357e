/*
 * Puts a draggable ball in an application-level window over the activity. Tapping the ball toggles
 * a horizontal menu window beside it, whose one action asks the registered state-change callback
 * to switch accounts. Ball touches are sorted by a 10 dp slop: taps toggle the menu, while drags
 * move the ball within the screen and then snap it to the nearer side edge. Three seconds after
 * the last release or menu close, DelayedHide pushes half the ball past that edge, and a touch
 * counter cancels stale hides. show must attach the ball before position and visibility changes
 * take effect, and a static visibility flag is shared with other code.
 */
package com.brivivia.supersdk.ui.floating;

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
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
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
import com.brivivia.supersdk.util.ResourceIds;
import com.brivivia.supersdk.util.ToastUtil;

/**
 * 悬浮窗口控制
 */
public class FloatingBall {

    /**
     * Static, so each construction overwrites it and all instances share the latest activity.
     */
    private static Activity activity;

    /**
     * Static and read through isBallVisible without an instance. It is set only by setBallVisible
     * while attached, and cleared by hide.
     */
    private static boolean ballVisible = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams ballParams;
    private WindowManager.LayoutParams menuParams;
    private View ball;
    private LinearLayout menu;
    /**
     * True from addView in show until removeView in hide; position and visibility updates are
     * ignored while it is false.
     */
    private boolean attached;
    private boolean menuShown = false;
    /**
     * Drag threshold in pixels, derived from 10 dp.
     */
    private int touchSlop;
    /**
     * Bumped on each ACTION_DOWN. A DelayedHide carries the count from when it was scheduled and
     * acts only if no touch came since.
     */
    private int touchCount;

    // 屏幕宽高 [width,height]
    private int[] screenSize;
    /**
     * Y of the last layout actually applied to the ball; toggleMenu clamps it and centers the menu
     * on it.
     */
    private int lastY;

    /**
     * Window parameters come first because that step fetches the WindowManager. The views are
     * measured in initViews. The screen size is taken once here and not recomputed later.
     */
    public FloatingBall(Activity activity) {
        this.activity = activity;
        initWindowParams();
        initViews();
        screenSize = computeScreenSize(this.activity);
    }

    private void initWindowParams() {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // 设置悬浮球窗口的参数
        ballParams = new WindowManager.LayoutParams();
        ballParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        ballParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key and input-method events stay with the activity. Not touch modal,
        // so touches outside the ball reach the windows behind it. No layout limits, so x may go
        // negative to tuck the ball past the edge. Outside touches are reported as well.
        ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner.
        ballParams.gravity = Gravity.LEFT | Gravity.TOP;
        ballParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        ballParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 设置菜单窗口的参数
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

        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕的宽高密度
        windowManager.getDefaultDisplay().getMetrics(dm);
        // 移动阈值为 10dp
        touchSlop = (int) (dm.density * 10);
    }

    private void initViews() {
        ball = new FrameLayout(this.activity);
        ImageView ballIcon = new ImageView(this.activity);
        ballIcon.setBackgroundResource(ResourceIds.drawable.floatIcon);
        // The icon is a fixed 150 x 150 px, with the label drawn centered on top of it in the same
        // frame.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150,
                150);
        params.gravity = Gravity.CENTER;
        ballIcon.setLayoutParams(params);
        ((ViewGroup) ball).addView(ballIcon);
        TextView ballText = new TextView(this.activity);
        ballText.setTextColor(Color.parseColor("#FFFFFF"));
        ballText.setTextSize(12);
        ballText.setText("菜单");
        ((ViewGroup) ball).addView(ballText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The menu is a horizontal bar 150 px high, holding the same icon at its left and then the
        // switch-account label.
        menu = new LinearLayout(this.activity);
        RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                150);
        menu.setBackgroundResource(ResourceIds.drawable.floatMenuBackground);
        menu.setLayoutParams(menuLayoutParams);
        menu.setOrientation(LinearLayout.HORIZONTAL);

        ImageView menuIcon = new ImageView(this.activity);
        menuIcon.setBackgroundResource(ResourceIds.drawable.floatIcon);
        LinearLayout.LayoutParams menuIconParams = new LinearLayout.LayoutParams(150,
                150);
        menuIcon.setLayoutParams(menuIconParams);
        menu.addView(menuIcon);

        TextView switchAccountText = new TextView(this.activity);
        switchAccountText.setGravity(Gravity.CENTER);
        switchAccountText.setTextColor(Color.parseColor("#000000"));
        switchAccountText.setTextSize(12);
        switchAccountText.setText("切换小号");
        LinearLayout.LayoutParams switchTextParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchTextParams.gravity = Gravity.CENTER;
        switchTextParams.leftMargin = 20;
        switchTextParams.rightMargin = 50;
        switchAccountText.setLayoutParams(switchTextParams);
        menu.addView(switchAccountText);

        switchAccountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a callback set, the switch receives the current user's id and token; with
                // no current user, nothing happens. With no callback, a toast asks for one to be
                // set.
                if (SdkManager.getStateChangeCallback() != null) {
                    UserInfo currentUser = SdkManager.getUserInfo();
                    if (currentUser != null) {
                        SdkManager.getStateChangeCallback().onSwitchAccount(currentUser.getUserId(),
                                currentUser.getToken());
                    }
                } else {
                    ToastUtil.show("请设置切换账号监听-->ChudianSDK.setStateChangeCallback");
                }
            }
        });

        // Measured with unspecified specs before any window holds them, so the measured sizes are
        // real for the position math in show, the touch handler and DelayedHide.
        menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ball.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        menu.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the menu is open, a touch outside its visible rectangle, or on the
                // ball-sized square at its left end, closes the menu and is consumed; other
                // touches go on to the menu's children. For a 400 x 150 menu and a 150 px ball,
                // centerY is 75 and that square spans 0..150 by 0..150.
                if (isMenuShown()) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect menuRect = new Rect();
                    menu.getLocalVisibleRect(menuRect);
                    Rect ballRect = new Rect();
                    ballRect.left = menuRect.left;
                    ballRect.right = ballRect.left + ball.getWidth();
                    int centerY = (menuRect.bottom - menuRect.top) / 2;
                    ballRect.top = centerY - ball.getHeight() / 2;
                    ballRect.bottom = centerY + ball.getWidth() / 2;
                    if (!menuRect.contains(x, y) || ballRect.contains(x, y)) {
                        toggleMenu();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        ball.setOnTouchListener(new OnTouchListener() {

            private boolean moved = false;
            // 按下时的屏幕坐标
            private int downRawX;
            private int downRawY;
            private int lastX;
            private int lastYTouch;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new touch invalidates every DelayedHide already scheduled.
                        touchCount++;
                        moved = false;
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();
                        // Pulls a half-tucked ball fully back on screen at the nearer side. With a
                        // 1080 px wide screen and a 150 px ball, an x up to 540 becomes 0 and a
                        // larger x becomes 930.
                        if (ballParams.x <= (screenSize[0] / 2)) {
                            ballParams.x = 0;
                        } else {
                            ballParams.x = screenSize[0] - ball.getMeasuredWidth();
                        }
                        updatePosition(ball, ballParams);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 滑动时，移动大小超过了一个阈值，才认为是在移动
                        if ((Math.abs(event.getRawX() - downRawX) > touchSlop)
                                || (Math.abs(event.getRawY() - downRawY) > touchSlop)) {
                            // Once past the slop the touch counts as a drag and closes any open
                            // menu.
                            moved = true;
                            if (isMenuShown()) {
                                toggleMenu();
                            }

                            // 手指触摸屏幕的时候，坐标点在View(ball)中间
                            int x = (int) event.getRawX() - ball.getMeasuredWidth() / 2;
                            int y = (int) event.getRawY() - ball.getMeasuredHeight() / 2;
                            // Clamped so the ball stays fully on screen and below the status bar.
                            // A raw x of 20 with a 150 px ball gives 20 - 75 = -55, which becomes
                            // 0.
                            if (x < 0) x = 0;
                            if (x > screenSize[0] - ball.getMeasuredWidth())
                                x = screenSize[0] - ball.getMeasuredWidth();
                            int statusBarHeight = getStatusBarHeight(activity);
                            if (y < statusBarHeight) y = statusBarHeight;
                            if (y > screenSize[1] - ball.getMeasuredHeight())
                                y = screenSize[1] - ball.getMeasuredHeight();
                            // lastX is kept for the snap on release; the y value also reaches
                            // lastY through updatePosition.
                            ballParams.x = lastX = x;
                            ballParams.y = lastYTouch = y;
                            updatePosition(ball, ballParams);
                        } else {
                            // If the finger comes back within the slop of the down point, the flag
                            // is cleared and the release counts as a tap.
                            moved = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release without a drag toggles the menu; after a drag, the ball snaps
                        // to the side nearer its last dragged x.
                        if (!moved) {
                            toggleMenu();
                        } else {
                            moved = false;
                            if (lastX <= (screenSize[0] / 2)) {
                                ballParams.x = 0;
                                updatePosition(ball, ballParams);
                            } else {
                                ballParams.x = screenSize[0] - ball.getMeasuredWidth();
                                updatePosition(ball, ballParams);
                            }
                        }
                        // Every release schedules a hide three seconds later, tagged with the
                        // current touch count.
                        CallbackNotifier.runOnMainThreadDelayed(new DelayedHide(touchCount), 3000);
                        break;
                    default:
                        return false;
                }
                // Returns true only for a drag in progress, so drags are consumed and taps are
                // not.
                return moved;
            }
        });

    }

    /**
     * Does nothing until show has attached the ball, since updateViewLayout needs an added view;
     * lastY therefore tracks only applied updates.
     */
    private void updatePosition(View v, WindowManager.LayoutParams lp) {
        if (attached) {
            windowManager.updateViewLayout(v, lp);
            lastY = lp.y;
        }
    }

    /**
     * 显示悬浮窗口
     */
    public void show() {
        // Nothing is attached unless the SDK reports a logged-in user, and a second call while
        // attached does nothing.
        if (!SdkManager.isLoggedIn()) {
            return;
        }
        if (!attached) {
            attached = true;
            // Starts with half the ball past the left edge, vertically centered: with a 1920 px
            // screen height and a 150 px ball, y is 885. The menu gets x 0 and is centered the
            // same way.
            ballParams.x = -ball.getMeasuredWidth() / 2;
            ballParams.y = (screenSize[1] - ball.getMeasuredHeight()) / 2;
            menuParams.x = 0;
            menuParams.y = (screenSize[1] - menu.getMeasuredHeight()) / 2;
            windowManager.addView(ball, ballParams);
            // Called after attached is set, because setBallVisible ignores calls while the ball is
            // not attached.
            setBallVisible(true);
        }
    }

    /**
     * 隐藏悬浮窗口
     */
    public void hide() {
        // The menu is a separate window, so it is removed as well. The shared flag is cleared even
        // when nothing was attached.
        if (attached) {
            attached = false;
            windowManager.removeView(ball);
            if (isMenuShown()) {
                hideMenu();
            }
        }
        ballVisible = false;
    }


    /**
     * Ignored while not attached, which leaves the flag unchanged; hiding the ball also closes the
     * menu.
     */
    public void setBallVisible(boolean ballVisible) {
        if (attached) {
            if (ballVisible) {
                ball.setVisibility(View.VISIBLE);
            } else {
                ball.setVisibility(View.GONE);
                if (isMenuShown()) {
                    hideMenu();
                }
            }
            this.ballVisible = ballVisible;
        }
    }

    public static boolean isBallVisible() {
        return ballVisible;
    }

    private boolean isMenuShown() {
        return menuShown;
    }

    /**
     * Opening adds the menu window first, then keeps the ball where a menu centered on it fits
     * vertically. The ball's y is capped at screen height minus half the menu and half the ball,
     * and floored at half the menu minus half the ball plus the status bar. With a 1920 px screen,
     * a 150 px menu and ball and a 72 px status bar, y stays within 72..1770.
     */
    private void toggleMenu() {
        if (isMenuShown()) {
            hideMenu();
        } else {
            showMenu();

            int ballY;

            menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            //屏幕高度 - 菜单高度的一半 - 悬浮球高度的一半
            ballY = screenSize[1] - menu.getMeasuredHeight() / 2 - ball.getMeasuredHeight() / 2;
            if (lastY > ballY) {
                ballParams.y = ballY;
                updatePosition(ball, ballParams);
            }
            //禁止移动到状态栏
            int otherY = (menu.getMeasuredHeight() / 2 - ball.getMeasuredHeight() / 2) + getStatusBarHeight(activity);
            if (lastY < otherY) {
                ballParams.y = otherY;
                updatePosition(ball, ballParams);
            }

            // Because updatePosition refreshed lastY, the menu is centered on the clamped ball
            // position, and its x stays at 0 as set in show. A lastY of 0 or less leaves the menu
            // where it was.
            if (lastY > 0) {
                menuParams.y = lastY - menu.getMeasuredHeight() / 2 + ball.getMeasuredHeight() / 2;
                windowManager.updateViewLayout(menu, menuParams);
            }
        }
    }

    /**
     * 显示菜单窗口
     */
    private void showMenu() {
        // The flag guards against adding the same view to the window manager twice, which throws.
        if (!menuShown) {
            windowManager.addView(menu, menuParams);
            menu.setVisibility(View.VISIBLE);
            menuShown = true;
        }
    }

    /**
     * 隐藏菜单窗口
     */
    private void hideMenu() {
        // The same guard applies on removal, and each close also schedules a delayed hide with the
        // current touch count.
        if (menuShown) {
            windowManager.removeView(menu);
            menu.setVisibility(View.GONE);
            menuShown = false;
            CallbackNotifier.runOnMainThreadDelayed(new DelayedHide(touchCount), 3000);
        }
    }

    /**
     * Read once, in pixels, from the application context's display metrics.
     */
    private int[] computeScreenSize(Context context) {
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        return res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen",
                "android"));
    }

    /**
     * Tucks half the ball past the nearer edge, unless the menu is open or the ball was touched
     * after scheduling. On a 1080 px screen with a 150 px ball, x becomes -75 on the left or 1005
     * on the right.
     */
    private class DelayedHide implements Runnable {

        private int touchId;

        public DelayedHide(int touchId) {
            super();
            this.touchId = touchId;
        }

        @Override
        public void run() {
            if (!isMenuShown() && touchId == touchCount) {
                if (ballParams.x <= (screenSize[0] / 2)) {
                    ballParams.x = -ball.getMeasuredWidth() / 2;
                } else {
                    ballParams.x = screenSize[0] - ball.getMeasuredWidth() / 2;
                }
                updatePosition(ball, ballParams);
            }
        }

    }

}
