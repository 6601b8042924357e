/*
 * Base class for channel plugins. Subclasses must supply login and pay and may override the other
 * lifecycle hooks, whose defaults do nothing. It sends login and pay results, thread hops, the
 * current activity and the logged-in user through SdkManager and CallbackNotifier, so plugins
 * share that global state. A typical login path is tokenVerify, which posts a batch request with
 * api 50012 and parses the reply through TokenVerifyHandler, then createUsdkUserInfo,
 * setCurrentUser and notifyLoginSuccess. Exit and privacy handling show SDK dialogs through
 * AppInfoUtil.showDialog, which keeps a reference so they can be dismissed later.
 */
package com.brivivia.supersdk.connection;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.common.callback.OnPrivacyListener;
import com.brivivia.supersdk.core.CallbackNotifier;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.dialog.ExitDialog;
import com.brivivia.supersdk.dialog.PrivacyDialog;
import com.brivivia.supersdk.net.BaseRequest;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.net.HttpHelper;
import com.brivivia.supersdk.net.ResponseHandler;
import com.brivivia.supersdk.report.OaidManager;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.util.AppInfoUtil;
import com.brivivia.supersdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK插件基类, 渠道插件继承它实现登录、支付等.
 */
public abstract class AbsSdkPlugin {

    protected Context context;

    /**
     * Channel id set by the loader. createUniqueKey uses it as a prefix, and
     * AppInfoUtil.getPluginTag reports it.
     */
    private String sdkId;

    private String isDebug;

    /**
     * Free-form plugin configuration, returned unchanged by getSDKParams.
     */
    private String extra;

    public AbsSdkPlugin(Context context) {
        this.context = context;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setIsDebug(String isDebug) {
        this.isDebug = isDebug;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 插件扩展参数.
     */
    public String getSDKParams() {
        return extra;
    }

    public void onApplicationCreate(Application application) {
    }

    public void onUSDKInit() {
    }

    public void onCreate(Activity activity) {
    }

    public void setGameRoleInfo(RoleInfoBean roleInfo, boolean isCreate) {
    }

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfoBean payInfo);

    /**
     * 注销, 通知游戏.
     */
    public void logout(Activity activity) {
        // The game may not have registered a state callback yet, so it is checked for null.
        // Without a callback, logout does nothing visible.
        if (getStateChangeCallback() != null) {
            getStateChangeCallback().onLogout();
        }
    }

    /**
     * 退出, 弹出确认框.
     */
    public void exit(Activity activity, RoleInfoBean roleInfo) {
        // roleInfo is ignored by this default. Overriding plugins may use it.
        AppInfoUtil.showDialog(new ExitDialog(activity));
    }

    /**
     * 隐私协议, 已同意过则直接通过.
     */
    public void showPrivacyDialog(Activity activity, OnPrivacyListener listener) {
        // Once agreement is stored, the listener hears onAgree at once, on the same call, and no
        // dialog is shown.
        if (ConfigPrefs.getInstance().isPrivacyPolicyConfirmed()) {
            listener.onAgree();
            return;
        }
        AppInfoUtil.showDialog(new PrivacyDialog(activity, listener));
    }

    /**
     * 由插件提供支付数据, 返回null时向服务器下单.
     */
    public PayResponse requestPayData(PayInfoBean payInfo) {
        // Returning null tells the caller to place the order with the server. A plugin returns a
        // filled PayResponse to skip that step.
        return null;
    }

    public ISdkStateChangeCallback getStateChangeCallback() {
        return SdkManager.getStateChangeCallback();
    }

    public Activity getCurrentActivity() {
        return SdkManager.getCurrentActivity();
    }

    public void setCurrentUser(UserInfo userInfo) {
        SdkManager.setUserInfo(userInfo);
    }

    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }

    /**
     * 渠道用户在平台的唯一标识.
     */
    public String createUniqueKey(String uid) {
        // For example, sdkId "7" and uid "abc" give "7_abc". If sdkId was never set, the result is
        // "null_abc".
        return sdkId + "_" + uid;
    }

    /**
     * 向服务器校验渠道token.
     */
    public TokenVerifyResponse tokenVerify(Activity activity, String userId, Hashtable<String, Object> params) {
        // The caller's params table is changed in place. Its "api" and "userId" entries are
        // overwritten, and the same object becomes the single entry of the batch.
        ArrayList<Hashtable<String, Object>> batchParams = new ArrayList<Hashtable<String, Object>>();
        params.put("api", 50012);
        params.put("userId", userId);
        batchParams.add(params);
        // An anonymous subclass with no overrides, so the request keeps BaseRequest's default URL
        // and behaviour.
        BaseRequest request = new BaseRequest() {
        };
        ResponseHandler handler = new TokenVerifyHandler();
        request.setBatchParams(batchParams);
        try {
            HttpHelper.execute(request, handler);
            // The response object is created only after execute returns, and handleResponse then
            // fills it from the reply the handler received.
            TokenVerifyResponse response = new TokenVerifyResponse();
            handler.handleResponse(response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            // Any network or parsing exception ends in null rather than a failed response, so
            // callers must check for null before reading success or data.
            return null;
        }
    }

    /**
     * 由校验结果生成登录用户.
     */
    public UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        // Precondition: response came from a successful tokenVerify, where the handler guarantees
        // data is non-null. optString returns an empty string for a missing key, so absent text
        // fields become "" rather than null.
        JSONObject data = response.data;
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(data.optString("userId"));
        userInfo.setUserName(data.optString("userName"));
        userInfo.setNickName(data.optString("nickName"));
        userInfo.setUnixTime(data.optString("systemTime"));
        userInfo.setTokenInner(data.optString("token"));
        userInfo.setToken(data.optString("gameToken"));
        userInfo.setCoinNum(data.optDouble("coin", 0));
        userInfo.setNewUser(data.optInt("firstRegisterStatus", 0) == 1);
        userInfo.setBirthDate(data.optString("birth"));
        // A missing key defaults to 1 here. UserInfo's own field default is 0.
        userInfo.setIdentityVerify(data.optInt("identityVerify", 1));
        return userInfo;
    }

    /**
     * These static helpers forward unchanged to CallbackNotifier, so plugins report results
     * without needing the game's callbacks themselves.
     */
    public static void notifyLoginSuccess(UserInfo userInfo) {
        CallbackNotifier.notifyLoginSuccess(userInfo);
    }

    public static void notifyLoginFailed(String message) {
        CallbackNotifier.notifyLoginFailed(message);
    }

    public static void notifyPaySuccess() {
        CallbackNotifier.notifyPaySuccess();
    }

    public static void notifyPayFailed(String message) {
        CallbackNotifier.notifyPayFailed(message);
    }

    public static void notifyPayCancel() {
        CallbackNotifier.notifyPayCancel();
    }

    public static void runOnUiThread(Runnable runnable) {
        CallbackNotifier.runOnMainThread(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        CallbackNotifier.runOnMainThreadDelayed(runnable, delayMillis);
    }

    public static long getAppId() {
        return SdkManager.getAppId();
    }

    /**
     * 记录隐私协议的同意结果, 同意后才获取OAID.
     */
    public static void setHasConfirmPrivacyPolicy(boolean confirmed) {
        // The choice is saved before anything else. OAID collection starts only when the player
        // agrees, and declining just stores false.
        ConfigPrefs.getInstance().setPrivacyPolicyConfirmed(confirmed);
        if (confirmed) {
            OaidManager.getInstance().initOaid(SdkManager.getAppContext());
        }
    }

    class TokenVerifyHandler extends ResponseHandler<TokenVerifyResponse> {

        @Override
        protected void parseBody(TokenVerifyResponse msg, String response) {
            try {
                // The reply is a JSON array with one object per batched api. Only the first object
                // whose "api" is 50012 is used, and the others are skipped.
                JSONArray array = new JSONArray(response);
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject node = array.getJSONObject(i);
                    // getInt throws if "api" is missing or not numeric. The catch below then marks
                    // the whole response as failed.
                    if (node.getInt("api") != 50012) {
                        continue;
                    }
                    msg.setMsg(node.optString("message"));
                    msg.data = node.optJSONObject("data");
                    // Success needs both the success code and a "data" object. A success code with
                    // no data object still counts as failure, which protects createUsdkUserInfo
                    // from a null data.
                    msg.setSuccess(node.getInt("code") == BaseResponse.CODE_SUCCESS && msg.data != null);
                    // It stops at the first match. If no entry has api 50012, msg is left exactly
                    // as it was before parsing.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.setSuccess(false);
            }
        }
    }

    /**
     * 下单结果.
     */
    public static class PayResponse extends BaseResponse {

        private String orderId;

        private String channelOrderId;

        private String payData;

        private String ext;

        private String flagMsg;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getChannelOrderId() {
            return channelOrderId;
        }

        public void setChannelOrderId(String channelOrderId) {
            this.channelOrderId = channelOrderId;
        }

        public String getPayData() {
            return payData;
        }

        public void setPayData(String payData) {
            this.payData = payData;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getFlagMsg() {
            return flagMsg;
        }

        public void setFlagMsg(String flagMsg) {
            this.flagMsg = flagMsg;
        }
    }

    /**
     * token校验结果, data为服务器返回的用户数据.
     */
    public static class TokenVerifyResponse extends BaseResponse {

        /**
         * Written by TokenVerifyHandler and read by createUsdkUserInfo. It stays null when no
         * matching entry is found or the server sends no data object.
         */
        private JSONObject data;
    }
}
