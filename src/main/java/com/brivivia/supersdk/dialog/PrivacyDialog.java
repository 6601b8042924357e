/*
 * Shows the user agreement and privacy notice with agree and disagree buttons, and reports the
 * choice to an optional OnPrivacyListener. Agreeing also records consent through AbsSdkPlugin
 * before the listener runs, while disagreeing records nothing. onCreate removes the first two
 * children of contentLayout and sets the button labels directly.
 */
package com.brivivia.supersdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.supersdk.common.callback.OnPrivacyListener;
import com.brivivia.supersdk.connection.AbsSdkPlugin;

public class PrivacyDialog extends BaseDialog {
    /**
     * May be null; each click handler checks it before calling it.
     */
    private OnPrivacyListener privacyListener;

    public PrivacyDialog(Context context, OnPrivacyListener onPrivacyListener) {
        super(context);
        this.context = context;
        this.privacyListener = onPrivacyListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing index 0 twice takes away the first two children, because after the first call
        // the former second child moves down to index 0.
        contentLayout.removeViewAt(0);
        contentLayout.removeViewAt(0);

        cancelButton.setText("不同意");
        confirmButton.setText("同意");

        // 不同意
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the dialog before the listener runs.
                dismiss();
                if (privacyListener != null) {
                    privacyListener.onDisagree();
                }
            }
        });

        // 同意
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Recorded before onAgree, so any code the listener runs already finds the consent
                // flag set.
                AbsSdkPlugin.setHasConfirmPrivacyPolicy(true);
                if (privacyListener != null) {
                    privacyListener.onAgree();
                }
            }
        });
    }

    @Override
    public void fillContent(LinearLayout content) {
        TextView policyText = new TextView(context);
        policyText.setTextSize(16);
        policyText.setTextColor(Color.parseColor("#000000"));

        // Html.fromHtml draws the B heading in bold and turns the br tags into blank lines between
        // the paragraphs.
        policyText.setText(Html.fromHtml(
                "<B>用户协议与隐私政策</B><br/><br/>" +
                        "感谢您选择我们的产品及服务。<br/><br/>" +
                        "我们非常重视您的个人信息与隐私保护。为了更好的保障您的个人权益，在使用我们的产品及服务前，请您务必打开链接并谨慎阅读【用户协议】和【隐私政策】的全部内容。<br/><br/>" +
                        "同意并接受全部条款后方可使用我们提供的产品及服务。"));

        LinearLayout.LayoutParams policyLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        policyLayoutParams.gravity = Gravity.CENTER;
        policyLayoutParams.leftMargin = 30;
        policyLayoutParams.rightMargin = 30;
        policyLayoutParams.topMargin = 30;
        policyText.setLayoutParams(policyLayoutParams);
        content.addView(policyText);

    }
}
