package com.brivivia.supersdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.brivivia.supersdk.connection.AbsSdkPlugin;
import com.brivivia.supersdk.core.SdkConstants;
import com.brivivia.supersdk.net.BaseRequest;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.net.ResponseHandler;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.util.SdkLog;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

import org.json.JSONArray;
import org.json.JSONObject;

public class OaidManager {
    private static volatile OaidManager instance;
    private boolean oaidInitRequested = false;
    private String oaid;

    public static OaidManager getInstance() {

        if (instance == null) {

            synchronized (OaidManager.class) {
                if (instance == null)
                    instance = new OaidManager();
            }
        }

        return instance;
    }


    public void initOaid(Context context) {

        if (context == null) {
            SdkLog.log("oaid init cxt = null");
            return;
        }

        //OAID初始化前需用户同意隐私政策
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        if (!prefs.isPrivacyPolicyConfirmed()) {
            return;
        }

        if (oaidInitRequested) {
            SdkLog.log("--已调用过oaid init方法");
            return;
        }

        SdkLog.log("--init oaid");
        oaidInitRequested = true;
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String s) {
                //OAID获取成功
                oaid = s;
                SdkLog.log("--mOaid=" + oaid);
            }

            @Override
            public void onOAIDGetError(Exception e) {
                //OAID获取失败
                SdkLog.log("--get mOaid error. msg=" + e.getMessage());
            }
        });
    }

    public String getOaid() {
        return !TextUtils.isEmpty(oaid) ? oaid : "";
    }

    class OaidUrlLoader extends BaseRequest {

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

    class PayResponseParser extends ResponseHandler<AbsSdkPlugin.PayResponse> {

        @Override
        protected void parseBody(AbsSdkPlugin.PayResponse response, String doc) {

            try {
                JSONArray arr = new JSONArray(doc);
                int len = arr.length();

                for (int i = 0; i < len; i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    int api = obj.getInt("api");
                    int code = obj.getInt("code");
                    String msg = obj.getString("message");

                    if (api != 57010) {
                        continue;
                    }

                    if (code != BaseResponse.CODE_SUCCESS) {
                        // 发生了错误
                        response.setSuccess(false);
                        response.setMsg(msg);
                        return;
                    }

                    JSONObject dataObj = obj.getJSONObject("data");

                    String cdorderid = dataObj.getString("orderId");
                    String channelorderid = dataObj.optString("channelOrderId");
                    String payinfo = dataObj.getString("payInfo");

                    String mark = dataObj.optString("mark");
                    String penetrate = dataObj.optString("penetrate");

                    response.setOrderId(cdorderid);
                    response.setChannelOrderId(channelorderid);
                    response.setPayData(payinfo);
                    response.setExt(penetrate);
                    response.setFlagMsg(mark);

                    // 检测订单有效性
                    if (TextUtils.isEmpty(response.getFlagMsg()) && TextUtils.isEmpty(cdorderid)) {
                        response.setSuccess(false);
                        response.setMsg("orderid is empty");
                    } else {
                        response.setSuccess(true);
                    }

                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                response.setSuccess(false);
            }
        }

    }
}
