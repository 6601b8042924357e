/*
 * Shows a login form with account and password fields, sends the entered credentials to the server
 * on a worker thread, and reports the result through DefaultSdkPlugin's login callbacks.
 * fillContent creates the two fields, and bindButtons later fills and wires them, so fillContent
 * has to run first. A confirm click checks the input, locks the button and starts loginRequest. On
 * success, the parsed UserInfo becomes the plugin's current user, the credentials are saved for
 * next time and the floating ball is shown. Whatever the outcome, the confirm button is then
 * unlocked on the UI thread, and the cancel button swaps this dialog for RegisterDialog.
 */
package com.brivivia.supersdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.connection.DefaultSdkPlugin;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.ui.floating.FloatingBall;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.util.CryptoUtil;
import com.brivivia.supersdk.util.ToastUtil;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog {
    // 默认登录账号
    private final String defaultUsername = "demo_user";
    // 默认登录密码
    private final String defaultPassword = "";

    /**
     * Assigned only in fillContent and null until then; bindButtons and loginRequest both read
     * them.
     */
    private EditText usernameInput;
    private EditText passwordInput;

    /**
     * Passed on unchanged to RegisterDialog; loginRequest uses them to store the user and show the
     * ball.
     */
    private DefaultSdkPlugin sdkPlugin;
    private FloatingBall floatingBall;

    public LoginDialog(Context context, DefaultSdkPlugin sdkPlugin, FloatingBall floatingBall) {
        super(context);
        // Stores the context in the inherited field, which fillContent and the register button
        // read.
        this.context = context;
        this.sdkPlugin = sdkPlugin;
        this.floatingBall = floatingBall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("登录");
        setCancelText("注册");
        setConfirmText("登录");

        // Runs after the base setup and the labels, because it uses usernameInput, passwordInput,
        // confirmButton and cancelButton, which must already exist.
        bindButtons();
    }

    private void bindButtons() {
        String savedUserName = ConfigPrefs.getInstance().getSavedUserName();
        String savedPassword = ConfigPrefs.getInstance().getSavedUserPwd();

        // The saved pair is used only when both parts are non-empty. If either part is missing,
        // both fields fall back to defaultUsername and defaultPassword together, so a saved name
        // is never paired with a default password.
        if (TextUtils.isEmpty(savedUserName) || TextUtils.isEmpty(savedPassword)) {
            usernameInput.setText(defaultUsername);
            passwordInput.setText(defaultPassword);
        } else {
            usernameInput.setText(savedUserName);
            passwordInput.setText(savedPassword);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are length checks only, so text made only of spaces passes and is sent.
                if (TextUtils.isEmpty(usernameInput.getText().toString())) {
                    ToastUtil.showToast("用户名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    ToastUtil.showToast("密码不能为空");
                    return;
                }

                // Locking the button before the thread starts stops a second click from starting a
                // parallel request; loginRequest unlocks it at the end.
                confirmButton.setText("正在登录...");
                confirmButton.setClickable(false);
                loginRequest();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register dialog opens before this one closes, and it gets the same plugin
                // and ball.
                RegisterDialog registerDialog = new RegisterDialog(context, sdkPlugin, floatingBall);
                registerDialog.show();
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // 监听账号输入框文本变化
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s. Emptying the whole account also clears the
                // password, while a partial edit leaves the password as it is.
                if (TextUtils.isEmpty(usernameInput.getText().toString())) {
                    passwordInput.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Does the network call on a new thread, so it stays off the UI thread. Any view changes made
     * from this thread go through DefaultSdkPlugin.runOnUiThread or showMessageAndDismiss.
     */
    private void loginRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second before the request. An interrupt here falls into the catch
                    // below and is reported as a login failure.
                    Thread.sleep(1000);

                    Hashtable<String, Object> paramTable = new Hashtable<String, Object>();
                    paramTable.put("api", 50011);
                    paramTable.put("userName", usernameInput.getText().toString());
                    // Only the password goes through CryptoUtil.encrypt; the account name is sent
                    // as typed.
                    paramTable.put("password", CryptoUtil.encrypt(passwordInput.getText().toString()));
                    paramTable.put("realName", "");
                    paramTable.put("idCard", "");

                    String response = DefaultSdkPlugin.httpRequest(paramTable);

                    // The reply must parse as a JSON array, or the catch below reports a failure.
                    JSONArray jsonArray = new JSONArray(response);
                    int length = jsonArray.length();
                    // Only the first item whose api equals the requested 50011 is handled, and the
                    // loop then stops. If no item matches, no callback fires and the dialog stays
                    // open; only the button reset below runs.
                    for (int i = 0; i < length; i++) {
                        JSONObject itemObj = jsonArray.getJSONObject(i);

                        // getInt and getString throw when a key is missing. That sends the whole
                        // reply to the failure path, even if a later item would have matched.
                        int api = itemObj.getInt("api");
                        int code = itemObj.getInt("code");
                        String message = itemObj.getString("message");

                        if (api == 50011) {
                            if (code == BaseResponse.CODE_SUCCESS) {
                                UserInfo user = new UserInfo();
                                JSONObject data = itemObj.getJSONObject("data");
                                // The opt getters do not throw on absent fields: optString gives
                                // an empty string, optDouble gives NaN, and optInt gives the
                                // stated fallback.
                                user.setUserId(data.optString("userId"));
                                user.setUserName(data.optString("userName"));
                                user.setNickName(data.optString("nickName"));
                                user.setUnixTime(data.optString("systemTime"));
                                user.setTokenInner(data.optString("token"));
                                user.setToken(data.optString("gameToken"));
                                user.setCoinNum(data.optDouble("coin"));
                                // Only a firstRegisterStatus of 1 marks a new user; an absent
                                // field or any other value counts as not new.
                                user.setNewUser(data.optInt("firstRegisterStatus", 0) == 1);
                                // An empty or absent birth falls back to the fixed value 19990909.
                                user.setBirthDate(TextUtils.isEmpty(data.optString("birth")) ? "19990909" : data.optString("birth"));
                                user.setIdentityVerify(data.optInt("identityVerify", 1));
                                // Stored on the plugin before notifyLoginSuccess, so code reached
                                // from that callback already finds the current user set.
                                sdkPlugin.setCurrentUser(user);
                                // 监听回调
                                DefaultSdkPlugin.notifyLoginSuccess(user);

                                // 记录账号、密码, 下次默认使用
                                ConfigPrefs.getInstance().setSavedUserName(usernameInput.getText().toString());
                                // Saves the password as typed, not the encrypted form sent above;
                                // bindButtons reads this pair back the next time the dialog opens.
                                ConfigPrefs.getInstance().setSavedUserPwd(passwordInput.getText().toString());

                                DefaultSdkPlugin.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // show() is called only when the static flag says the ball
                                        // is hidden; the visible flag is then set in both cases.
                                        if (!FloatingBall.isBallVisible()) {
                                            floatingBall.show();
                                        }
                                        floatingBall.setBallVisible(true);
                                    }
                                });

                                showMessageAndDismiss("登录成功.", LoginDialog.this);
                            } else {
                                // 监听回调
                                DefaultSdkPlugin.notifyLoginFailed(message);
                                showMessageAndDismiss(message, LoginDialog.this);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Catches any exception from the pause, the request, JSON parsing or the
                    // success steps, and reports it as a login failure with the exception's
                    // message.
                    e.printStackTrace();
                    // 监听回调
                    DefaultSdkPlugin.notifyLoginFailed(e.getMessage());
                    showMessageAndDismiss("登录异常.", LoginDialog.this);

                }

                // Runs after the try/catch on every path, including when no item matched. It
                // unlocks the button even when the dialog has already been dismissed.
                DefaultSdkPlugin.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        confirmButton.setText("登录");
                        confirmButton.setClickable(true);
                    }
                });
            }
        }).start();
    }

    // 弹出提示消息并关闭当前对话框
    void showMessageAndDismiss(String message, final LoginDialog dialog) {
        // Called from the worker thread. The toast goes through ToastUtil directly, while the
        // dismissal is posted to the UI thread.
        ToastUtil.showToast(message);

        DefaultSdkPlugin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes the call do nothing if the dialog was already closed,
                // for example by the user or by an earlier call.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void fillContent(LinearLayout content) {

        TextView tipView = new TextView(context);
        tipView.setText("\n提示：建议使用运营提供的测试账号，自己注册的账号需要联系运营添加平台币！");
        tipView.setTextSize(10);
        tipView.setTextColor(Color.parseColor("#FF0000"));
        LinearLayout.LayoutParams tipParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.gravity = Gravity.CENTER;
        tipParams.leftMargin = 30;
        tipParams.rightMargin = 20;
        tipView.setLayoutParams(tipParams);
        content.addView(tipView);


        // 账号
        usernameInput = new EditText(context);
        usernameInput.setHint("账号");
        usernameInput.setTextSize(14);
        usernameInput.setTextColor(Color.parseColor("#2F0000"));
        // Prefilled here, but bindButtons overwrites it with the saved name or the default name.
        usernameInput.setText(defaultUsername);
        usernameInput.setHintTextColor(Color.parseColor("#ADADAD"));
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams usernameLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 120);
        usernameLayoutParams.gravity = Gravity.CENTER;
        usernameLayoutParams.leftMargin = 30;
        usernameLayoutParams.rightMargin = 30;
        usernameLayoutParams.topMargin = 20;
        usernameInput.setLayoutParams(usernameLayoutParams);
        content.addView(usernameInput);
        // 密码
        passwordInput = new EditText(context);
        passwordInput.setHint("密码");
        passwordInput.setText(defaultPassword);
        passwordInput.setSingleLine();
        passwordInput.setTextSize(14);
        passwordInput.setTextColor(Color.parseColor("#2F0000"));
        // The password input type together with PasswordTransformationMethod masks the typed
        // characters.
        passwordInput
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        passwordInput.setHintTextColor(Color.parseColor("#ADADAD"));
        LinearLayout.LayoutParams passwordLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 120);
        passwordLayoutParams.gravity = Gravity.CENTER;
        passwordLayoutParams.leftMargin = 30;
        passwordLayoutParams.rightMargin = 30;
        passwordLayoutParams.topMargin = 20;
        passwordInput.setLayoutParams(passwordLayoutParams);
        content.addView(passwordInput);
    }
}
