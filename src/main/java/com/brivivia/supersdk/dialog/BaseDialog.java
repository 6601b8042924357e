/*
 * Abstract base for the SDK's confirmation dialogs. onCreate builds a scrolling vertical column: a
 * title, a divider, whatever the subclass adds in fillContent, a second divider, and a bar with
 * equal-width cancel and confirm buttons. Views are built from the public context field, which the
 * constructor does not assign, so a subclass must set it before the dialog is first created, as
 * ExitDialog does. The title and button setters reach views made in onCreate, so they only work
 * after it has run. Subclasses may also use contentLayout and the buttons directly, relying on the
 * fixed child order.
 */
package com.brivivia.supersdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 弹框通用属性
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Must be assigned by the subclass constructor; onCreate passes it to every view it creates.
     */
    public Context context;
    public final String appTag="btgo";
    /**
     * Vertical column inside the scroll view. Its children are, in order: title, first divider,
     * fillContent views, second divider, button bar. Subclasses that remove children by index
     * depend on this order.
     */
    public LinearLayout contentLayout;
    public Button cancelButton;
    public Button confirmButton;
    private TextView titleView;
    private RelativeLayout rootLayout;
    private LinearLayout buttonBar;

    /**
     * Uses the device-default light dialog theme without an action bar; the context argument is
     * not stored here.
     */
    public BaseDialog(Context context) {
        super(context,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root fills the whole window, through the params later passed to setContentView, and
        // holds only the scroll view.
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.parseColor("#11ffffff"));
        contentLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#2F0000"));
        titleView.setTextSize(18);
        LinearLayout.LayoutParams titleParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleParams.topMargin = 20;
        titleView.setLayoutParams(titleParams);
        // The title is child 0 of contentLayout and stays empty until setTitleText is called.
        contentLayout.addView(titleView);

        ScrollView scrollView = new ScrollView(context);
        RelativeLayout.LayoutParams scrollParams = new
                RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // fillViewport stretches the column to at least the scroll view's height when its content
        // is shorter.
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(scrollParams);
        scrollView.addView(contentLayout);



        // 分割线
        View line1 = new View(context);
        line1.setBackgroundColor(Color.parseColor("#E4E4E4"));
        RelativeLayout.LayoutParams line1LayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1);
        line1LayoutParams.topMargin = 30;
        line1.setLayoutParams(line1LayoutParams);
        // First divider, child 1: a 1 px line placed 30 px below the title.
        contentLayout.addView(line1);

        // Subclass views are appended here, after the first divider and before the second divider
        // added below.
        fillContent(contentLayout);

        // 按钮所在框
        buttonBar = new LinearLayout(context);
        RelativeLayout.LayoutParams buttonBarLayoutParams =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        buttonBar.setBackgroundColor(Color.parseColor("#11f1f1f1"));
        buttonBar.setLayoutParams(buttonBarLayoutParams);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        {
            // 分割线
            View line2 = new View(context);
            line2.setBackgroundColor(Color.parseColor("#E4E4E4"));
            RelativeLayout.LayoutParams line2LayoutParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1);
            line2LayoutParams.topMargin = 15;
            line2.setLayoutParams(line2LayoutParams);
            // The second divider goes into contentLayout, not into the button bar, so it separates
            // the content from the buttons.
            contentLayout.addView(line2);
        }


        // The button bar is the last child of the scrolling column, so it scrolls with the content
        // when the content is taller than the window.
        contentLayout.addView(buttonBar);
        {
            // 取消按钮
            cancelButton = new Button(context);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setBackgroundColor(Color.parseColor("#11f1f1f1"));
            cancelButton.setLines(1);
            cancelButton.setTextColor(Color.parseColor("#7D7D7D"));
            cancelButton.setTextSize(16.0F);
            // Width 0 with weight 1 on both buttons splits the width left after the 1 px divider
            // equally between them.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
            cancelButton.setLayoutParams(params);
            buttonBar.addView(cancelButton);

            // 分割线
            View line3 = new View(context);
            line3.setBackgroundColor(Color.parseColor("#E4E4E4"));
            LinearLayout.LayoutParams line3LayoutParams = new LinearLayout.LayoutParams(
                    1,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // The vertical divider is fixed at 120 px tall, replacing the MATCH_PARENT height
            // given just above.
            line3LayoutParams.height = 120;
            line3.setLayoutParams(line3LayoutParams);
            buttonBar.addView(line3);
        }
        {
            // 确定按钮
            confirmButton = new Button(context);
            confirmButton.setGravity(Gravity.CENTER);
            // The confirm button starts with no background, unlike the cancel button's light fill.
            confirmButton.setBackground(null);
            confirmButton.setLines(1);
            confirmButton.setTextColor(Color.parseColor("#38ADFF"));
            confirmButton.setTextSize(16.0F);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
            confirmButton.setLayoutParams(params);
            buttonBar.addView(confirmButton);

        }

        rootLayout.addView(scrollView);

        FrameLayout.LayoutParams params = new
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout, params);
        // Touches outside the dialog window do not dismiss it.
        setCanceledOnTouchOutside(false);

        // Touch feedback is bound after both buttons exist. It only changes colours and leaves
        // click handling to listeners set by subclasses.
        bindButtonTouch();
    }


    /**
     * Gives each button a pressed colour on ACTION_DOWN and a light fill on ACTION_UP. Each
     * listener returns false, so the button's own touch handling still runs and its
     * OnClickListener fires as usual.
     */
    private void bindButtonTouch() {
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    cancelButton.setBackgroundColor(Color.parseColor("#E0E0E0"));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    cancelButton.setBackgroundColor(Color.parseColor("#11f1f1f1"));
                }
                return false;
            }
        });
        if (confirmButton != null) {
            confirmButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        confirmButton.setBackgroundColor(Color.parseColor("#E0E0E0"));
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // On release the confirm button also gets its text colour reset and the
                        // light fill. After its first press it therefore shows the same fill as
                        // the cancel button instead of no background.
                        confirmButton.setTextColor(Color.parseColor("#38ADFF"));
                        confirmButton.setBackgroundColor(Color.parseColor("#11f1f1f1"));
                    }
                    return false;
                }
            });
        }
    }


    /**
     * Called once from onCreate with contentLayout. Implementations add their views to it, and
     * those views sit between the two dividers.
     */
    public abstract void fillContent(LinearLayout content);

    /**
     * titleView is created in onCreate, so calling this before the dialog has been created throws
     * NullPointerException.
     */
    public void setTitleText(String text) {
        titleView.setText(text);
    }


    /**
     * Same rule as setTitleText: cancelButton exists only after onCreate.
     */
    public void setCancelText(String text) {
        cancelButton.setText(text);
    }


    /**
     * Does nothing while confirmButton is still null, that is, before onCreate.
     */
    public void setConfirmText(String text) {
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

}
