/*
 * Creates payment orders, saves server-issued keys, and shows push messages. createPayOrder sends
 * one api 57010 entry, and PayResponseHandler fills an AbsSdkPlugin.PayResponse from the data
 * object of the matching reply entry. applyKeys copies a KeyFetchApi.KeyResult into FileStore, and
 * prepareRestart delegates to AppInfoUtil.onExit. showPushMessage uses ConfigPrefs so that each
 * message id is shown at most once, in a dialog over the current activity.
 */
package com.brivivia.supersdk.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brivivia.supersdk.common.bean.PushMessageInfo;

import com.brivivia.supersdk.connection.AbsSdkPlugin;
import com.brivivia.supersdk.core.SdkConstants;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.net.BaseRequest;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.net.HttpHelper;
import com.brivivia.supersdk.net.ResponseHandler;
import com.brivivia.supersdk.report.KeyFetchApi;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.storage.FileStore;
import com.brivivia.supersdk.util.AppInfoUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayApi {

    class PayRequest extends BaseRequest {

        @Override
        public String getUrl() {
            if (TextUtils.isEmpty(url)) {
                // SdkConstants.apiUrl is read on the first call and kept in url for the rest of
                // this request object's life.
                url = SdkConstants.apiUrl;
            }
            return url;
        }
    }

    class PayResponseHandler extends ResponseHandler<AbsSdkPlugin.PayResponse> {

        @Override
        protected void parseBody(AbsSdkPlugin.PayResponse msg, String response) {
            JSONObject node;
            JSONArray array;
            try {
                array = new JSONArray(response);
                for (int i = 0, len = array.length(); i < len; i++) {
                    node = array.getJSONObject(i);
                    int api = node.getInt("api");
                    int code = node.getInt("code");
                    String message = node.getString("message");
                    // Only the first entry tagged 57010 is used; api, code and message must be
                    // present in every entry or parsing fails.
                    if (api != 57010) {
                        continue;
                    }
                    if (code != BaseResponse.CODE_SUCCESS) {
                        msg.setSuccess(false);
                        msg.setMsg(message);
                        return;
                    } else {
                        // orderId and payInfo are read with getString, so a missing one throws and
                        // marks failure, while channelOrderId, mark and penetrate are optional and
                        // default to "".
                        JSONObject data = node.getJSONObject("data");
                        String orderId = data.getString("orderId");
                        String channelOrderId = data.optString("channelOrderId");
                        String payInfo = data.getString("payInfo");
                        String mark = data.optString("mark");
                        String penetrate = data.optString("penetrate");
                        msg.setOrderId(orderId);
                        msg.setChannelOrderId(channelOrderId);
                        msg.setPayData(payInfo);
                        msg.setExt(penetrate);
                        msg.setFlagMsg(mark);
                        // An empty orderId is allowed only when mark is non-empty: mark "" with
                        // orderId "" fails with "orderid is empty", but mark "x" with orderId ""
                        // succeeds.
                        if (TextUtils.isEmpty(msg.getFlagMsg())) {
                            if (TextUtils.isEmpty(orderId)) {
                                msg.setSuccess(false);
                                msg.setMsg("orderid is empty");
                                return;
                            }
                        }
                        msg.setSuccess(true);
                        return;
                    }
                }
            } catch (Exception e) {
                // A parse error marks failure without a message; a reply with no 57010 entry
                // leaves msg unchanged.
                e.printStackTrace();
                msg.setSuccess(false);
                return;
            }
        }
    }

    /**
     * Keys are renamed on the way out: platformId becomes userId, appId gameId, realAmount money,
     * productId gameProductId, areaId serverId, and isWechat is_wechat. Every String argument must
     * be non-null, because Hashtable.put throws NullPointerException before the try block is
     * reached.
     */
    public AbsSdkPlugin.PayResponse createPayOrder(String platformId,
                                                   long appId,
                                                   String realAmount,
                                                   String currency,
                                                   String gameOrderId,
                                                   String productId,
                                                   String areaId,
                                                   String roleId,
                                                   String roleName,
                                                   String penetrate,
                                                   String channelJson,
                                                   int unionCheckFinalPayType,
                                                   int isInstallAlipay,
                                                   int isWechat,
                                                   int isInstallWechat,
                                                   String sourceType) {
        ArrayList<Hashtable<String, Object>> batchParams = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("api", 57010);
        params.put("userId", platformId);
        params.put("gameId", appId);
        params.put("money", realAmount);
        params.put("currency", currency);
        params.put("gameOrderId", gameOrderId);
        params.put("gameProductId", productId);
        params.put("serverId", areaId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("penetrate", penetrate);
        params.put("channelJson", channelJson);
        params.put("unionCheckFinalPayType", unionCheckFinalPayType);
        params.put("isInstallAlipay", isInstallAlipay);
        params.put("is_wechat", isWechat);
        params.put("isInstallWechat", isInstallWechat);
        params.put("sourceType", sourceType);
        batchParams.add(params);
        PayRequest request = new PayRequest();
        ResponseHandler handler = new PayResponseHandler();
        request.setBatchParams(batchParams);
        try {
            // An exception from sending or handling prints its stack trace and returns null.
            HttpHelper.execute(request, handler);
            AbsSdkPlugin.PayResponse response = new AbsSdkPlugin.PayResponse();
            handler.handleResponse(response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存服务器下发的密钥.
     */
    public static void applyKeys(Context context, KeyFetchApi.KeyResult keyResult) {
        FileStore store = FileStore.getInstance();
        // keyData is saved under "keyData" and the nine keys under "k1" to "k9", the same names
        // the server uses inside keylist.
        store.storeValue("keyData", keyResult.keyData);
        String[] keys = {keyResult.key1, keyResult.key2, keyResult.key3, keyResult.key4, keyResult.key5,
                keyResult.key6, keyResult.key7, keyResult.key8, keyResult.key9};
        for (int i = 0; i < keys.length; i++) {
            // The i + 1 offset stores key1 at "k1" and key9 at "k9".
            store.storeValue("k" + (i + 1), keys[i]);
        }
    }

    /**
     * 重启前清理.
     */
    public static void prepareRestart() {
        AppInfoUtil.onExit();
    }

    /**
     * 在当前界面弹出推送消息, 同一消息只显示一次.
     */
    public static void showPushMessage(final PushMessageInfo info) {
        final Activity activity = SdkManager.getCurrentActivity();
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        // Returns silently if there is no message, no current activity, or the message id is
        // already recorded.
        if (info == null || activity == null || prefs.hasPushMsgId(info.msgid)) {
            return;
        }
        // The id is recorded before the dialog is built, so a message counts as shown even if the
        // dialog is later dismissed.
        prefs.addPushMsgId(info.msgid);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(info.title)
                .setMessage(info.content)
                .setCancelable(info.isforce != 1);
        if (!TextUtils.isEmpty(info.downloadurl)) {
            // With a download URL, the button opens it through ACTION_VIEW; otherwise its null
            // listener only closes the dialog.
            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadurl)));
                }
            });
        } else {
            builder.setPositiveButton("确定", null);
        }
        builder.show();
    }
}
