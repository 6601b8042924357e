/*
 * Collects an account and password, registers them on a worker thread, and on success treats the
 * new account as logged in: it sets the plugin's current user, notifies login listeners, saves the
 * credentials and shows the floating ball. fillContent creates accountInput and passwordInput,
 * which the confirm listener and doRegister read. The cancel button switches to LoginDialog and
 * passes the same plugin and floating ball on. The confirm button is made unclickable while a
 * request runs and is restored on the UI thread when the thread ends, whatever the outcome.
 */
package com.brivivia.supersdk.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import android.support.annotation.NonNull;

import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.dialog.BaseDialog;
import com.brivivia.supersdk.dialog.LoginDialog;
import com.brivivia.supersdk.connection.DefaultSdkPlugin;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.util.CryptoUtil;
import com.brivivia.supersdk.util.ToastUtil;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.ui.floating.FloatingBall;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册对话框
 */
@SuppressLint("NewApi")
public class RegisterDialog extends BaseDialog {

	/**
	 * Receives the new user on success and is passed on to LoginDialog.
	 */
	private  DefaultSdkPlugin plugin;
	private EditText accountInput;
	private EditText passwordInput;
	private FloatingBall floatingBall;//注册成功后即登录成功后，要显示悬浮窗

	public RegisterDialog(@NonNull Context context, DefaultSdkPlugin plugin, FloatingBall floatingBall) {
		super(context);
		this.context = context;
		this.plugin = plugin;
		this.floatingBall = floatingBall;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("注册新账号");
		setCancelText("登录");
		setConfirmText("注册");

		bindButtons();
	}

	/**
	 * 绑定用户按钮事件
	 */
	private void bindButtons() {
		//登录按钮
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The login dialog is shown before this one is dismissed; the isShowing check
				// skips dismiss on a dialog that is no longer shown.
				new LoginDialog(context, plugin, floatingBall).show();
				if (RegisterDialog.this.isShowing()) {
					RegisterDialog.this.dismiss();
				}
			}
		});
		//注册按钮
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//校验用户名和密码是否为空
				String username = accountInput.getText().toString();
				String password = passwordInput.getText().toString();
				//用户名不能为空
				if(TextUtils.isEmpty(username)){
					ToastUtil.show("用户名不能为空");
				} 
				//用户密码不能为空
				else if(TextUtils.isEmpty(password)){
					ToastUtil.show("密码不能为空");
				}
				else {
					confirmButton.setText("正在注册..");
					// Making the button unclickable blocks a second doRegister while one runs; the
					// thread's final UI task restores it.
					confirmButton.setClickable(false);
					//注册 
					doRegister();
				}
			}
		});
	}
	
	/**
	 * 开始注册
	 */
	void doRegister(){
		// The request runs off the UI thread, and the EditText contents are read from that thread.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put("api", 50013);
					params.put("userName", accountInput.getText().toString());
					// The password is sent encrypted through CryptoUtil, while realName and idCard
					// go out as empty strings.
					params.put("password", CryptoUtil.encrypt(passwordInput.getText().toString()));
					params.put("realName", "");
					params.put("idCard", "");
					String json = DefaultSdkPlugin.httpRequest(params);
					
					// The reply is a JSON array whose first entry with api 50013 decides success
					// or failure; an array with no such entry reports nothing.
					JSONArray array = new JSONArray(json);
					int len = array.length();
					for(int i=0;i<len;i++){
						JSONObject obj = array.getJSONObject(i);
						int api = obj.getInt("api");
						int code = obj.getInt("code");
						String message = obj.getString("message");
						
						if(api == 50013){
							if(code == BaseResponse.CODE_SUCCESS){
								UserInfo info = new UserInfo();
								JSONObject dataObj = obj.getJSONObject("data");
								info.setUserId(dataObj.optString("userId"));
								info.setUserName(dataObj.optString("userName"));
								info.setNickName(dataObj.optString("nickName"));
								info.setUnixTime(dataObj.optString("unixTime"));
								info.setTokenInner(dataObj.optString("token"));
								info.setToken(dataObj.optString("gameToken"));
								// firstRegisterStatus 1 marks a new user; a missing value or any
								// other number means not new.
								int newUserFlag = dataObj.optInt("firstRegisterStatus",0);
								info.setNewUser(newUserFlag==1?true:false);
								// optString returns an empty string for a missing key, so a
								// missing or empty birth falls back to 19990909.
								String birth = TextUtils.isEmpty(dataObj.optString("birth"))?"19990909":dataObj.optString("birth");
								info.setBirthDate(birth);
								// identityVerify defaults to 1 when the reply omits it.
								int identityVerify = dataObj.optInt("identityVerify",1);
								info.setIdentityVerify(identityVerify);
								
								// The current user is set before listeners are notified, so they
								// can already read it from the plugin.
								plugin.setCurrentUser(info);
								//通知外面的监听器登录成功了
								DefaultSdkPlugin.notifyLoginSuccess(info);
								//存储账号信息
								ConfigPrefs.getInstance().setSavedUserName(accountInput.getText().toString());
								ConfigPrefs.getInstance().setSavedUserPwd(passwordInput.getText().toString());
								//显示悬浮窗 
								DefaultSdkPlugin.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// show() is called only when the ball is not already
										// visible; the visible flag is set in either case.
										if (!FloatingBall.isBallVisible()) {
											floatingBall.show();
										}
										floatingBall.setBallVisible(true);
										
									}
								});

								showRegisterResult("注册成功.", RegisterDialog.this);
							}
							else{
								DefaultSdkPlugin.notifyLoginFailed(message);
								showRegisterResult(message, RegisterDialog.this);
							}
							break;
						}
					}
				} catch (Exception e) {
					// Any failure in the sleep, the request or the parsing, such as a missing key,
					// reports a login failure with a fixed message.
					DefaultSdkPlugin.notifyLoginFailed("注册异常.");
					showRegisterResult("注册异常.", RegisterDialog.this);
				}
				// Runs after the success, failure and exception paths alike, undoing the label and
				// clickability changes made by the confirm listener.
				DefaultSdkPlugin.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						confirmButton.setText("注册");
						confirmButton.setClickable(true);
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * 在UI线程上显示注册结果
	 * @param result
	 * @param dialog
	 */
	void showRegisterResult(String result,final RegisterDialog dialog){
		// The toast is shown from the calling worker thread; only the dismissal is posted to the
		// UI thread, and it is skipped if the dialog has already closed.
		ToastUtil.show(result);
		DefaultSdkPlugin.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(null != dialog && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void fillContent(LinearLayout layout) {
		
		//提示说明
		TextView registerDesc = new TextView(context);
		String desc = "\n提示：建议使用运营提供的测试账号，自己注册的账号需要联系运营添加平台币！";
		registerDesc.setText(desc);
		registerDesc.setTextSize(10);
		registerDesc.setTextColor(Color.parseColor("#FF0000"));
		LayoutParams desParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		desParams.gravity = Gravity.CENTER;
		desParams.leftMargin = 30;
		desParams.rightMargin = 20;
		registerDesc.setLayoutParams(desParams);
		layout.addView(registerDesc);
		
		accountInput = new EditText(context);
		accountInput.setHint("账号");
		accountInput.setTextSize(14);
		accountInput.setTextColor(Color.parseColor("#2F0000"));
		accountInput.setHintTextColor(Color.parseColor("#ADADAD"));
		// The container is made focusable, including in touch mode, so it can hold focus itself.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		// Height 120 is in raw pixels, as LayoutParams takes pixel sizes.
		LayoutParams accountParams = new LayoutParams(LayoutParams.MATCH_PARENT, 120);
		accountParams.gravity = Gravity.CENTER;
		accountParams.leftMargin = 30;
		accountParams.rightMargin = 30;
		accountParams.topMargin = 20;
		accountInput.setLayoutParams(accountParams);
		layout.addView(accountInput);
		
		//密码文本
		passwordInput = new EditText(context);
		passwordInput.setHint("密码");
		passwordInput.setSingleLine();//设置单行显示
		passwordInput.setTextSize(14);
		passwordInput.setTextColor(Color.parseColor("#2F0000"));
		// The password input type and the transformation method together mask the typed
		// characters.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//设置为密码类型
		passwordInput.setTransformationMethod(new PasswordTransformationMethod());
		passwordInput.setHintTextColor(Color.parseColor("#ADADAD"));
		LayoutParams passwordParams = new LayoutParams(LayoutParams.MATCH_PARENT, 120);
		passwordParams.gravity = Gravity.CENTER;
		passwordParams.leftMargin = 30;
		passwordParams.rightMargin = 30;
		passwordParams.topMargin = 20;
		passwordInput.setLayoutParams(passwordParams);
		layout.addView(passwordInput);
	}

}
