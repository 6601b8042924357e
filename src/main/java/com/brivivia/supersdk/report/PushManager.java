package com.brivivia.supersdk.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivivia.supersdk.common.bean.PushMessageInfo;
import com.brivivia.supersdk.core.SdkConstants;
import com.brivivia.supersdk.net.BaseRequest;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.net.HttpHelper;
import com.brivivia.supersdk.net.ResponseHandler;
import com.brivivia.supersdk.service.CipherUtil;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.util.SdkLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用激活上报与推送消息解析
 */
public class PushManager {

    // 上报线程
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static int retryCount = 0;

    private static final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 1001) {
                reportActivation();
                return true;
            }

            return false;
        }
    });


    /**
     * 上报应用激活
     */
    public static void reportActivation() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // 向后台发送数据
                try {
                    CipherUtil requester;
                    requester = new CipherUtil();
                    if (!requester.request(23, "0", "").isSuccess()) {
                        if (retryCount++ < 3)
                            handler.sendEmptyMessageDelayed(1001, 5000);
                    } else {
                        SdkLog.log("应用激活上报成功");
                        ConfigPrefs.getInstance().setStatisActivationReported(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求推送消息
     */
    public PushResult requestPushMessage() {
        ArrayList<Hashtable<String, Object>> batchParams = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("api", 54010);
        batchParams.add(params);
        PushUrlLoader request = new PushUrlLoader();
        ResponseHandler handler = new PushParser();
        request.setBatchParams(batchParams);
        try {
            HttpHelper.execute(request, handler);
            PushResult result = new PushResult();
            handler.handleResponse(result);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    class PushUrlLoader extends BaseRequest {

        /**
         * 获取接口短地址
         */
        @Override
        public String getUrl() {
            if (TextUtils.isEmpty(url)) {
                url = SdkConstants.apiUrl;
            }
            return url;
        }
    }

    class PushParser extends ResponseHandler<PushResult> {

        @Override
        protected void parseBody(PushResult response, String doc) {

            try {
                JSONArray arr = new JSONArray(doc);
                int len = arr.length();

                for (int i = 0; i < len; i++) {
                    JSONObject res = arr.getJSONObject(i);
                    int api = res.getInt("api");
                    int code = res.getInt("code");
                    String msg = res.getString("message");

                    if (api != 54010) {
                        continue;
                    }

                    if (code != BaseResponse.CODE_SUCCESS) {
                        // 发生了错误
                        response.setSuccess(false);
                        response.setMsg(msg);
                        return;
                    }


                    JSONArray item_arr = res.getJSONArray("data");
                    int itemLen = item_arr.length();
                    for (int j = 0; j < itemLen; j++) {
                        JSONObject item = item_arr.getJSONObject(j);

                        // appname msgtime showtype title content filesize filehash versioncode versionname icon downloadurl acttype msgid isforce
                        String msgtype = item.getString("messageType");
                        if ("1".equals(msgtype)) {
                            PushMessageInfo msgInfo = new PushMessageInfo();
                            msgInfo.msgtype = msgtype;
                            msgInfo.msgid = item.getString("messageId");
                            msgInfo.time = item.getLong("time");
                            msgInfo.showtype = item.getInt("showStatus");
                            msgInfo.title = item.getString("title");
                            msgInfo.content = item.getString("content");
                            msgInfo.isforce = item.optInt("strongOffStatus", 0);
                            response.notice = msgInfo;
                            response.setSuccess(true);
                        } else if ("2".equals(msgtype)) {
                            PushMessageInfo msgInfo = new PushMessageInfo();
                            msgInfo.msgtype = msgtype;
                            msgInfo.msgid = item.getString("messageId");
                            msgInfo.time = item.getLong("time");
                            msgInfo.showtype = item.getInt("showStatus");
                            msgInfo.title = item.getString("title");
                            msgInfo.content = item.getString("content");
                            msgInfo.appname = item.getString("gameName");
                            msgInfo.filesize = item.getLong("byteNumber");
                            msgInfo.filehash = item.getString("hashValue");
                            msgInfo.versioncode = item.getString("versionNumber");
                            msgInfo.versionname = item.getString("versionText");
                            msgInfo.packagename = item.getString("packageName");
                            msgInfo.downloadurl = item.getString("downloadUrl");
                            msgInfo.icon = item.getString("icon");
                            msgInfo.acttype = item.getInt("downloadStatus");
                            msgInfo.isforce = item.optInt("strongOffStatus", 0);
                            response.update = msgInfo;
                            response.setSuccess(true);
                        } else if ("3".equals(msgtype)) {
                            PushMessageInfo msgInfo = new PushMessageInfo();
                            msgInfo.msgtype = msgtype;
                            msgInfo.msgid = item.getString("messageId");
                            msgInfo.time = item.getLong("time");
                            msgInfo.showtype = item.getInt("showStatus");
                            msgInfo.title = item.getString("title");
                            msgInfo.content = item.getString("content");

                            msgInfo.isforce = item.getInt("strongOffStatus");
                            msgInfo.filesize = item.optLong("byteNumber");
                            msgInfo.filehash = item.optString("hashValue");
                            msgInfo.versioncode = item.optString("versionNumber");
                            msgInfo.versionname = item.optString("versionText");
                            msgInfo.packagename = item.optString("packageName");
                            msgInfo.downloadurl = item.optString("downloadUrl");
                            msgInfo.icon = item.optString("icon");
                            msgInfo.acttype = item.optInt("downloadStatus");
                            response.popup = msgInfo;
                            response.setSuccess(true);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class PushResult extends BaseResponse {

        //通知
        public PushMessageInfo notice;

        //弹窗
        public PushMessageInfo popup;

        //更新
        public PushMessageInfo update;
    }
}
