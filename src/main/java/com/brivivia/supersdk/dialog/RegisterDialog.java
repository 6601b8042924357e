/*
 * Shows a dialog that collects a user name and password, sends them as a registration request on a
 * worker thread, and on success stores the returned account, reports a login to the SDK and brings
 * up the floating ball. The confirm button is checked on the UI thread, then locked and relabelled
 * until the worker thread posts back through DefaultSdkPlugin.runOnUiThread to restore it. The
 * cancel button replaces this dialog with a LoginDialog built from the same context, plugin and
 * floating ball. The two input fields exist only after fillContent has run, and both the click
 * handlers and the worker thread read them directly.
 */
package com.brivivia.supersdk.dialog;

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
import android.widget.TextView;

import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.connection.DefaultSdkPlugin;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.ui.floating.FloatingBall;
import com.brivivia.supersdk.util.CryptoUtil;
import com.brivivia.supersdk.util.ToastUtil;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆注册弹出窗口
 */
public class RegisterDialog extends BaseDialog {

    /**
     * Created in fillContent; read by the confirm handler and again by the registration thread
     * when it builds the request and saves the account.
     */
    private EditText usernameInput;
    private EditText passwordInput;

    private DefaultSdkPlugin plugin;
    private FloatingBall floatingWindow;

    /**
     * Keeps the plugin and floating ball so they can be handed on to LoginDialog and used after a
     * successful registration.
     */
    public RegisterDialog(Context context, DefaultSdkPlugin plugin, FloatingBall floatingWindow) {
        super(context);
        this.context = context;
        this.plugin = plugin;
        this.floatingWindow = floatingWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancel button is relabelled as a way to reach the login dialog rather than a plain
        // close.
        setTitleText("注册新账号");
        setCancelText("登录");
        setConfirmText("注册");

        bindButtons();
    }

    private void bindButtons() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login dialog is shown before this one is dismissed, so one of the two stays
                // on screen.
                new LoginDialog(context, plugin, floatingWindow).show();
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is checked before the password, so with both empty only the user
                // name message appears; text made only of spaces is not empty and passes.
                if (TextUtils.isEmpty(usernameInput.getText().toString())) {
                    ToastUtil.show("用户名不能为空");
                } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    ToastUtil.show("密码不能为空");
                } else {
                    // Locking the button blocks a second request while one is running; the last
                    // UI-thread step in startRegister unlocks it on every path.
                    confirmButton.setText("正在注册..");
                    confirmButton.setClickable(false);
                    startRegister();
                }
            }
        });
    }

    private void startRegister() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second on the worker thread before building the request, so the
                    // locked button state lasts at least that long.
                    Thread.sleep(1000);
                    // Hashtable throws on a null value, so the optional real-name and ID fields
                    // are sent as empty strings.
                    Hashtable<String, Object> param = new Hashtable<>();
                    param.put("api", 50013);//注册
                    param.put("userName", usernameInput.getText().toString());
                    // Only the password is encrypted before sending; the user name goes as typed.
                    param.put("password", CryptoUtil.encrypt(passwordInput.getText().toString()));
                    param.put("realName", "");
                    param.put("idCard", "");
                    String result = DefaultSdkPlugin.httpRequest(param);
                    // The reply is a JSON array of results keyed by api. Only the first entry
                    // whose api is 50013 is used, and if none matches, nothing is shown and the
                    // dialog stays open. A reply that is not an array, or a missing api, code or
                    // message key, throws and lands in the catch block.
                    JSONArray jsonResult = new JSONArray(result);
                    int count = jsonResult.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject json = jsonResult.getJSONObject(i);
                        int api = json.getInt("api");
                        int code = json.getInt("code");
                        String message = json.getString("message");
                        if (api == 50013) {
                            if (code == BaseResponse.CODE_SUCCESS) {
                                UserInfo userInfo = new UserInfo();
                                JSONObject jsonData = json.getJSONObject("data");
                                userInfo.setUserId(jsonData.optString("userId"));
                                userInfo.setUserName(jsonData.optString("userName"));
                                userInfo.setNickName(jsonData.optString("nickName"));
                                userInfo.setUnixTime(jsonData.optString("unixTime"));
                                // The two tokens are kept apart: token goes to setTokenInner and
                                // gameToken to setToken.
                                userInfo.setTokenInner(jsonData.optString("token"));
                                userInfo.setToken(jsonData.optString("gameToken"));
                                // A firstRegisterStatus of 1 marks a new user; a missing key or
                                // any other value gives false.
                                userInfo.setNewUser(jsonData.optInt("firstRegisterStatus", 0) == 1);
                                // An absent or empty birth value falls back to a fixed default
                                // date string; identityVerify defaults to 1 when missing.
                                userInfo.setBirthDate(TextUtils.isEmpty(jsonData.optString("birth")) ? "19990909" : jsonData.optString("birth"));
                                userInfo.setIdentityVerify(jsonData.optInt("identityVerify", 1));
                                // The current user is set on the plugin before login listeners are
                                // notified.
                                plugin.setCurrentUser(userInfo);
                                DefaultSdkPlugin.notifyLoginSuccess(userInfo);

                                // The name and password saved here are the typed text, not the
                                // encrypted form sent in the request.
                                ConfigPrefs.getInstance().setSavedUserName(usernameInput.getText().toString());
                                ConfigPrefs.getInstance().setSavedUserPwd(passwordInput.getText().toString());
                                DefaultSdkPlugin.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // show is skipped when the shared flag says the ball is
                                        // already visible. setBallVisible then makes an attached
                                        // but hidden ball visible, and does nothing if the ball
                                        // was never attached.
                                        if (!FloatingBall.isBallVisible()) {
                                            floatingWindow.show();
                                        }
                                        floatingWindow.setBallVisible(true);
                                    }
                                });
                                showResultAndDismiss("注册成功.", RegisterDialog.this);
                            } else {
                                // On a non-success code, the server message is both reported to
                                // login listeners and shown as a toast.
                                DefaultSdkPlugin.notifyLoginFailed(message);
                                showResultAndDismiss(message, RegisterDialog.this);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a parse failure or a missing key, is reported as a
                    // failed login with a fixed message and closes the dialog.
                    DefaultSdkPlugin.notifyLoginFailed("注册异常.");
                    showResultAndDismiss("注册异常.", RegisterDialog.this);
                }
                // Runs after success, failure, an exception or no matching entry, so the button is
                // restored even when the dialog has already been dismissed.
                DefaultSdkPlugin.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        confirmButton.setText("注册");
                        confirmButton.setClickable(true);
                    }
                });
            }
        }).start();
    }

    /**
     * The toast goes out through the async helper so this can be called from the worker thread.
     * Dismissal is posted to the UI thread and skipped when the dialog is null or already closed.
     */
    void showResultAndDismiss(String msg, final RegisterDialog dialog) {
        ToastUtil.showAsync(msg);
        DefaultSdkPlugin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void fillContent(LinearLayout content) {
        // Adds, from top to bottom, a red hint line, the user name field and the password field;
        // all sizes and margins are raw pixels.
        TextView tipsView = new TextView(context);
        tipsView.setText("\n提示：建议使用运营提供的测试账号，自己注册的账号需要联系运营添加平台币！");
        tipsView.setTextSize(10);
        tipsView.setTextColor(Color.parseColor("#FF0000"));
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tipsParams.gravity = Gravity.CENTER;
        tipsParams.leftMargin = 30;
        tipsParams.rightMargin = 20;
        tipsView.setLayoutParams(tipsParams);
        content.addView(tipsView);

        usernameInput = new EditText(context);
        usernameInput.setHint("账号");
        usernameInput.setTextSize(14);
        usernameInput.setTextColor(Color.parseColor("#2F0000"));
        usernameInput.setHintTextColor(Color.parseColor("#ADADAD"));
        //不让 EditText 抢占焦点
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        // Fixed height of 120 px. Unlike the password field, the user name field is not set to
        // single line.
        LinearLayout.LayoutParams usernameLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                120
        );
        usernameLayoutParams.gravity = Gravity.CENTER;
        usernameLayoutParams.leftMargin = 30;
        usernameLayoutParams.rightMargin = 30;
        usernameLayoutParams.topMargin = 20;
        usernameInput.setLayoutParams(usernameLayoutParams);
        content.addView(usernameInput);

        passwordInput = new EditText(context);
        passwordInput.setHint("密码");
        passwordInput.setSingleLine();
        passwordInput.setTextSize(14);
        passwordInput.setTextColor(Color.parseColor("#2F0000"));
        // The password input type and an explicit transformation method both mask the typed
        // characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        passwordInput.setHintTextColor(Color.parseColor("#ADADAD"));
        LinearLayout.LayoutParams passwordLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                120
        );
        passwordLayoutParams.gravity = Gravity.CENTER;
        passwordLayoutParams.leftMargin = 30;
        passwordLayoutParams.rightMargin = 30;
        passwordLayoutParams.topMargin = 20;
        passwordInput.setLayoutParams(passwordLayoutParams);
        content.addView(passwordInput);
    }
}
