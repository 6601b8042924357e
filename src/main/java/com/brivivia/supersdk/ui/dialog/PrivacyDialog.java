/*
 * Shows the user-agreement and privacy notice in a BaseDialog with its top two content views
 * removed, and reports the user's choice through an OnPrivacyListener. Agreeing records consent in
 * AbsSdkPlugin before notifying the listener; disagreeing only dismisses the dialog and notifies.
 */
package com.brivivia.supersdk.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.brivivia.supersdk.common.callback.OnPrivacyListener;
import com.brivivia.supersdk.dialog.BaseDialog;
import com.brivivia.supersdk.connection.AbsSdkPlugin;

/**
 * 隐私政策的对话框
 */
public class PrivacyDialog extends BaseDialog {
	
	/**
	 * May be null; both callbacks check it before calling.
	 */
	private OnPrivacyListener privacyListener;
	
	public PrivacyDialog(Context context, OnPrivacyListener privacyListener) {
		super(context);
		this.context = context;
		this.privacyListener = privacyListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//移除顶部的两个视图
		contentLayout.removeViewAt(0);
		// Both calls use index 0 because the first removal shifts the second view into that slot;
		// this needs contentLayout to hold at least two children.
		contentLayout.removeViewAt(0);
		
		cancelButton.setText("不同意");
		confirmButton.setText("同意");
		cancelButton.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				//隐藏对话框
				PrivacyDialog.this.dismiss();
				
				// Declining leaves the stored consent flag untouched.
				if (privacyListener != null) {
					privacyListener.onDisagree();
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				//隐藏对话框
				PrivacyDialog.this.dismiss();
				//已同意
				AbsSdkPlugin.setHasConfirmPrivacyPolicy(true);
				// Consent is recorded before onAgree runs, so the listener already sees it set.
				if (privacyListener != null) {
					privacyListener.onAgree();
				}
			}
		});
	}

	@Override
    public void fillContent(LinearLayout rootLayout) {
		//内容显示
		TextView textView = new TextView(context);
		textView.setTextSize(16);
		textView.setTextColor(Color.parseColor("#000000"));
		// HTML with <B> and <br/> tags, rendered by Html.fromHtml as bold text and line breaks.
		String content = "<B>用户协议与隐私政策</B><br/><br/>感谢您选择我们的产品及服务。<br/><br/>我们非常重视您的个人信息与隐私保护。为了更好的保障您的个人权益，在使用我们的产品及服务前，请您务必打开链接并谨慎阅读【用户协议】和【隐私政策】的全部内容。<br/><br/>同意并接受全部条款后方可使用我们提供的产品及服务。";
		textView.setText(Html.fromHtml(content));
		LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentParams.gravity = Gravity.CENTER;
		contentParams.leftMargin = 30;
		contentParams.rightMargin = 30;
		contentParams.topMargin = 30;
		textView.setLayoutParams(contentParams);
		rootLayout.addView(textView);
	}
}
