/*
 * Requests key material from the server as a one-entry batch tagged api 50015 and turns the reply
 * into a KeyResult. fetchKeys builds the batch, KeyRequest supplies the endpoint, and
 * KeyResponseHandler scans the JSON array reply for the 50015 entry. From that entry it copies the
 * data string and the k1 to k9 values decoded from keylist. A server error code or an empty field
 * yields a result marked unsuccessful, while an exception during sending or handling makes
 * fetchKeys return null.
 */
package com.brivivia.supersdk.report;

import android.text.TextUtils;

import com.brivivia.supersdk.net.BaseRequest;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.net.HttpHelper;
import com.brivivia.supersdk.net.ResponseHandler;
import com.brivivia.supersdk.service.CipherUtil;
import com.brivivia.supersdk.service.KeyDecoder;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyFetchApi {

    class KeyRequest extends BaseRequest {

        @Override
        public String getUrl() {
            // The address is decrypted only while url is empty and then kept in url, so later
            // calls on the same request object reuse it.
            if (TextUtils.isEmpty(url)) {
                url = CipherUtil.decrypt("3B151A275B410C42175F58164F53533C1909360C0B0D5256401F07");
            }
            return url;
        }
    }

    class KeyResponseHandler extends ResponseHandler<KeyResult> {

        @Override
        protected void parseBody(KeyResult msg, String response) {
            try {
                JSONArray array = new JSONArray(response);
                // api, code and message are read from every entry before the api filter, so an
                // entry for another api that lacks one of them throws and ends in the catch below.
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject node = array.getJSONObject(i);
                    int api = node.getInt("api");
                    int code = node.getInt("code");
                    String message = node.getString("message");
                    // If no entry carries api 50015, the loop ends without touching msg, so
                    // success and message stay as they were before parsing.
                    if (api != 50015) {
                        continue;
                    }
                    if (code != BaseResponse.CODE_SUCCESS) {
                        msg.setSuccess(false);
                        msg.setMsg(message);
                        return;
                    } else {
                        msg.keyData = node.getString("data");
                        // Success needs both data and keylist to be non-empty; either one empty
                        // gives the message "unknown".
                        if (TextUtils.isEmpty(msg.keyData)) {
                            msg.setSuccess(false);
                            msg.setMsg("unknown");
                            return;
                        }
                        String keylist = node.optString("keylist");
                        if (TextUtils.isEmpty(keylist)) {
                            msg.setSuccess(false);
                            msg.setMsg("unknown");
                            return;
                        } else {
                            byte[] decoded = KeyDecoder.decode(keylist);
                            // The decoded bytes become text in the platform default charset and
                            // are parsed as a JSON object, where optString gives "" for any of k1
                            // to k9 that is absent.
                            String jsonStr = new String(decoded);
                            JSONObject json = new JSONObject(jsonStr);
                            msg.key1 = json.optString("k1");
                            msg.key2 = json.optString("k2");
                            msg.key3 = json.optString("k3");
                            msg.key4 = json.optString("k4");
                            msg.key5 = json.optString("k5");
                            msg.key6 = json.optString("k6");
                            msg.key7 = json.optString("k7");
                            msg.key8 = json.optString("k8");
                            msg.key9 = json.optString("k9");
                        }
                        msg.setSuccess(true);
                        return;
                    }
                }
            } catch (Exception e) {
                // A malformed reply or a keylist that does not decode to JSON marks failure
                // without setting a message.
                msg.setSuccess(false);
            }
        }
    }

    public static class KeyResult extends BaseResponse {

        public String keyData;

        public String key1, key2, key3, key4, key5, key6, key7, key8, key9;
    }

    /**
     * The result is created only after execute returns, and an exception from execute or
     * handleResponse returns null, so callers must check for null before reading success.
     */
    public KeyResult fetchKeys() {
        ArrayList<Hashtable<String, Object>> batchParams = new ArrayList<Hashtable<String, Object>>();
        /*加载key*/
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("api", 50015);
        batchParams.add(params);
        KeyRequest request = new KeyRequest();
        ResponseHandler handler = new KeyResponseHandler();
        request.setBatchParams(batchParams);
        try {
            HttpHelper.execute(request, handler);
            KeyResult result = new KeyResult();
            handler.handleResponse(result);
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
