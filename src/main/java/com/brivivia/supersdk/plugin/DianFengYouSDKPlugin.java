/*
 * Connects the host framework's plugin lifecycle to the KyzhLib account and payment calls.
 * onUSDKInit reads APPID, LOGIN_KEY and PAY_KEY from the SDK params JSON. onCreate passes those
 * values to KyzhLib.init and registers the account listeners. login starts the SDK login,
 * re-running init first when no init has succeeded yet. Every login or sub-account switch passes
 * the uid and token to tokenCheck, which verifies them on a worker thread and reports through the
 * notify methods. pay turns the server-built order JSON into a startPay call, and role info is
 * forwarded to pushRoleInfo.
 */
package com.brivivia.supersdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.connection.AbsSdkPlugin;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.PayListener;

import java.util.Hashtable;

import org.json.JSONObject;

public class DianFengYouSDKPlugin extends AbsSdkPlugin {
    private static final String TAG = "chudiansdk";
    /**
     * Set to true only by the sub-account switch callback and reset by login; tokenCheck reads it
     * after a successful verification to decide whether onSwitchAccount is fired as well.
     */
    private boolean isSwitchAccount;
    /**
     * APP_ID and loginKey are static and filled by onUSDKInit; if parsing fails they keep their
     * initial values, and init is still called with them.
     */
    private static String APP_ID = "";
    private static String loginKey = "";
    private String payKey;
    /**
     * Becomes true only in an init success callback; login uses it to decide whether to call init
     * again before starting the login.
     */
    private boolean isInited;


    public DianFengYouSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Runs at application creation, before any Activity exists; KyzhLib.init later needs an
        // Activity.
        KyzhSdk.init(application);
    }

    @Override
    public void onUSDKInit() {
        super.onUSDKInit();
        // getString throws on a missing key, so the keys are read in order and a missing APPID
        // also leaves loginKey and payKey unset; the exception is only printed.
        String appInfoStr = getSDKParams();
        JSONObject job;
        try {
            job=new JSONObject(appInfoStr);
            APP_ID=job.getString("APPID");
            loginKey=job.getString("LOGIN_KEY");
            payKey=job.getString("PAY_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);
        // Uses the values read in onUSDKInit. The two boolean flags are passed unchanged, and
        // isInited changes only when success is called.
        KyzhLib.init(activity, APP_ID, loginKey, payKey, false, true, new InitListener() { // 必要API 接口
            @Override
            public void success() {
                Log.i(TAG, "初始化成功");
                isInited=true;
            }

            @Override
            public void error() {
                Log.i(TAG, "初始化失败");
            }
        });
        // 监控切换账号
        initAccountListeners();

    }

    /**
     * Runs right after the init call in onCreate, without waiting for init to succeed.
     */
    private void initAccountListeners() {
        // 退出登陆回调
        KyzhLib.setChangeAmountListener(new LogoutListener() {
            @Override
            public void success() {
                Log.e(TAG, "success: ");
                // Without a state-change callback the logout event is only logged.
                if (getStateChangeCallback() != null) {
                    getStateChangeCallback().onLogout();
                }
            }

            @Override
            public void error(String s) {
                Log.e(TAG, "error: ");
            }
        });
        // 监听切换小号
        KyzhLib.setChangeSmallListener(new AccountListener() {
            @Override
            public void success(String token, String uid) {
                Log.e(TAG, "setChangeSmallListener:uid: " + uid + "  Token："+ token);
                if (getStateChangeCallback() != null) {
                    // Set before tokenCheck starts its thread, so after a successful verification
                    // the worker sees the flag and also reports onSwitchAccount. A switch is
                    // ignored when no state-change callback exists.
                    isSwitchAccount = true; // 标记正在切换账号
                    // Uses the current activity because this listener outlives the Activity passed
                    // to onCreate.
                    tokenCheck(getCurrentActivity(), uid, token);
                }
            }

            @Override
            public void error(String error) {
                Log.e(TAG, "error: " + error);
            }
        });

        // The callbacks registered here only log.
        KyzhLib.LogoffAmount(new GuestLoginListener() {
            @Override
            public void success() {
                Log.e(TAG, "success: ");
            }

            @Override
            public void error(String error) {
                Log.e(TAG, "error: " + error);
            }
        });
    }

    @Override
    public void login(final Activity activity) {
        // Cleared so that an ordinary login is not reported as an account switch.
        isSwitchAccount = false;
        if(isInited){
            KyzhLib.startLogin(new AccountListener() {
                @Override
                public void success(String token, String uid) {
                    Log.e(TAG, token + "   " + uid);
                    tokenCheck(activity, uid, token);

                }

                @Override
                public void error(String error) {

                    notifyLoginFailed(error);
                }
            });
        }else {
            // Used when no init has succeeded yet. On success, login starts on the UI thread after
            // 1000 ms. On failure the login is reported as failed, so the caller always gets a
            // result.
            KyzhLib.init(activity, APP_ID, loginKey, payKey, false, true, new InitListener() {
                @Override
                public void success() {
                    Log.i(TAG, "初始化成功");
                    isInited = true;
                    runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KyzhLib.startLogin(new AccountListener() {
                                @Override
                                public void success(String token, String uid) {
                                    Log.e(TAG, token + "   " + uid);
                                    tokenCheck(activity, uid, token);

                                }

                                @Override
                                public void error(String error) {

                                    notifyLoginFailed(error);
                                }
                            });
                        }
                    }, 1000L);
                }

                @Override
                public void error() {
                    Log.i(TAG, "初始化失败");
                    notifyLoginFailed("初始化失败");
                }
            });
        }
    }

    @Override
    public void pay(Activity activity, PayInfoBean payParams) {
        // When the server pay data is empty the method returns without calling notifyPaySuccess or
        // notifyPayFailed.
        String serverPayData = payParams.getServerPayData();
        if(TextUtils.isEmpty(serverPayData)) return;
        JSONObject job;
        try {
            // cpOrderId, charid, amount and extinfo must exist, or getString throws and the catch
            // reports a pay failure. The server id uses optString and falls back to payParams'
            // server id.
            job=new JSONObject(serverPayData);
            String cporder_id=job.getString("cpOrderId");//商户自定义订单号
            String server_id=job.optString("serverId ", payParams.getServerId());//服务器id
            String charid=job.getString("charid");
            String pay_money=job.getString("amount");
            String extinfo=job.getString("extinfo");
            // startPay takes the amount before charid, the reverse of the order in which they are
            // parsed.
            KyzhLib.startPay(activity,cporder_id,server_id,pay_money,charid,extinfo, new PayListener() {
                @Override
                public void success(String orderID) {
                    // The order id returned by the SDK is not passed on; only success is reported.
                    notifyPaySuccess();

                }

                @Override
                public void error(String s) {
                    notifyPayFailed(s);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed("支付失败.");
        }
    }
    /**
     * tokenVerify returns its response synchronously, so the check runs on a new thread. All
     * notify calls and onSwitchAccount are therefore made from that thread, not the UI thread.
     */
    private void tokenCheck(final Activity activity, final String tuid, final String ttoken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 游戏服进行token校验
                    String userid = createUniqueKey(tuid);
                    // The SDK token is the only parameter sent; the user id comes from
                    // createUniqueKey applied to the SDK uid.
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("token", ttoken);
                    TokenVerifyResponse resp = tokenVerify(activity, userid, params);
                    // A null response and any thrown exception both end as the same generic login
                    // failure.
                    if (null != resp) {
                        if (resp.isSuccess()) {
                            // token校验正确
                            UserInfo ui =createUsdkUserInfo(resp);
                            // The user is stored before notifyLoginSuccess, so code run by that
                            // notification already sees the new current user.
                            setCurrentUser(ui);// 记录登录账号
                            notifyLoginSuccess(ui);
                            if (isSwitchAccount) {
                                getStateChangeCallback().onSwitchAccount(ui.getUserId(), ui.getToken());
                            }
                        } else {
                            // token校验错误
                            showMsg(resp.getRespMsg());
                            // The server's message is both shown to the user and passed on as the
                            // failure reason.
                            notifyLoginFailed(resp.getRespMsg());
                        }
                    } else {
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    @Override
    public void setGameRoleInfo(RoleInfoBean roleInfoBean, boolean b) {
       // The boolean argument is not used; every call uploads the role through onSubmitGameInfo.
       onSubmitGameInfo(roleInfoBean);
    }
    /**
     * 用户数据上传接口
     */
    public void onSubmitGameInfo(final RoleInfoBean gameInfo) {
        //上传用户信息
        KyzhLib.pushRoleInfo(gameInfo.getRoleName(), gameInfo.getRoleId(), gameInfo.getRoleLevel(), "1000", gameInfo.getServerId(),
                gameInfo.getServerName(), new GuestLoginListener() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void error(String s) {
                    }
                });
    }

    @Override
    public void exit(Activity activity, RoleInfoBean info) {
        // No SDK-specific exit handling; only the base behaviour runs.
        super.exit(activity, info);
    }

    private void log(String log){
        Log.i(TAG,"---->"+log);
    }
}
