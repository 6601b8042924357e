/*
 * Exit confirmation dialog. It fills the base layout with one prompt asking whether to quit the
 * game and drops the base title and first divider. On confirm it dismisses itself, calls
 * AppInfoUtil.onExit and kills the app's own process; cancel only dismisses.
 */
package com.brivivia.supersdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.supersdk.util.AppInfoUtil;

/**
 * 退出通知框
 */
public class ExitDialog extends BaseDialog {

  public ExitDialog(Context context) {
      super(context);
      // Assigned after super because the base class leaves context unset and its onCreate uses it
      // to build every view.
      this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The first removal takes the title at index 0, which shifts the first divider to index 0
      // for the second removal, so the prompt becomes the top child.
      contentLayout.removeViewAt(0);
      contentLayout.removeViewAt(0);
      cancelButton.setText("取消");
      confirmButton.setText("确定");
      cancelButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              dismiss();
          }
      });
      confirmButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              dismiss();
            AppInfoUtil.onExit();
            // Kills this process right after onExit returns, so nothing onExit defers to a later
            // callback will run.
            Process.killProcess(Process.myPid());
          }
      });
    }

  @Override
  public void fillContent(LinearLayout rootLayout) {

    TextView textViewTip = new TextView(context);
    textViewTip.setTextSize(18);
    textViewTip.setTextColor(Color.parseColor("#000000"));
    textViewTip.setText("\n您确定要退出游戏吗？\n");
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    params.leftMargin = 30;
    params.rightMargin = 30;
    params.topMargin = 20;
    textViewTip.setLayoutParams(params);
    rootLayout.addView(textViewTip);
  }

}
