/*
 * Two separate helpers. decrypt is a static function that turns hex text back into a string by XOR
 * with a fixed key. request sends one statistics event, as a batch entry with api 56010, and
 * parses the reply through StatResponseHandler into a StatResult that is never null.
 */
package com.brivivia.supersdk.service;

import android.text.TextUtils;

import com.brivivia.supersdk.core.SdkConstants;
import com.brivivia.supersdk.net.BaseRequest;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.net.HttpHelper;
import com.brivivia.supersdk.net.ResponseHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址解密与统计事件上报.
 */
public class CipherUtil {

    /**
     * decrypt repeats the UTF-8 bytes of this constant as the XOR key.
     */
    private static final String KEY = "SanWan#19-08-01";

    class StatRequest extends BaseRequest {

        @Override
        public String getUrl() {
            // url is inherited from BaseRequest. When it is empty it falls back to
            // SdkConstants.apiUrl and stores that value, so later calls reuse it.
            if (TextUtils.isEmpty(url)) {
                url = SdkConstants.apiUrl;
            }
            return url;
        }
    }

    class StatResponseHandler extends ResponseHandler<StatResult> {

        @Override
        protected void parseBody(StatResult msg, String response) {
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject node = array.getJSONObject(i);
                    // Only the first batch entry for api 56010 is read. If there is none, the
                    // result keeps its earlier state.
                    if (node.getInt("api") != 56010) {
                        continue;
                    }
                    msg.setSuccess(node.getInt("code") == BaseResponse.CODE_SUCCESS);
                    msg.setMsg(node.optString("message"));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.setSuccess(false);
            }
        }
    }

    public static class StatResult extends BaseResponse {

    }

    /**
     * 十六进制密文与密钥循环异或, 还原为文本.
     */
    public static String decrypt(String hex) {
        // Null input gives null. An empty string gives an empty result.
        if (hex == null) {
            return null;
        }
        byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
        // Two hex digits make one byte, so an odd trailing digit is ignored. For example, "4a6"
        // decodes only "4a".
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Characters that are not hex digits make parseInt throw NumberFormatException. It is
            // not caught, so it reaches the caller.
            int b = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            // The key index wraps with modulo, so once i reaches the key length it starts again at
            // key byte 0.
            data[i] = (byte) (b ^ key[i % key.length]);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * 上报统计事件(如 type 23 = 激活), 不返回null.
     */
    public BaseResponse request(int type, String value, String ext) {
        ArrayList<Hashtable<String, Object>> batchParams = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("api", 56010);
        params.put("type", type);
        // Null value and ext become empty strings before they are put in the Hashtable, which
        // rejects null values.
        params.put("value", value != null ? value : "");
        params.put("ext", ext != null ? ext : "");
        batchParams.add(params);
        StatRequest request = new StatRequest();
        ResponseHandler handler = new StatResponseHandler();
        request.setBatchParams(batchParams);
        StatResult result = new StatResult();
        try {
            HttpHelper.execute(request, handler);
            handler.handleResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMsg(e.getMessage());
        }
        return result;
    }
}
