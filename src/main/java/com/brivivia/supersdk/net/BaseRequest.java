/*
 * Builds the query string for SDK API calls from a fixed set of device, app, channel and user
 * fields, optional batch entries serialized as a JSON array, and a signature, all joined as
 * key=value pairs. Subclasses inherit GET, no headers, no body, a 15-second connect and read
 * timeout, and a URL that falls back to SdkConstants.apiUrl when unset. HttpHelper reads these
 * through the Request interface and calls getUrl and buildQuery to form the request line.
 * setBatchParams must be called before buildQuery for batch entries to be included.
 */
package com.brivivia.supersdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.brivivia.supersdk.core.SdkConstants;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.report.OaidManager;
import com.brivivia.supersdk.util.AppInfoUtil;
import com.brivivia.supersdk.util.CryptoUtil;
import com.brivivia.supersdk.util.SignatureUtil;
import com.brivivia.supersdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseRequest implements Request
{
    /**
     * Optional list of per-item parameter maps, where each map becomes one JSON object in the
     * jsonParams field; while it is null no jsonParams field is added.
     */
    private ArrayList<Hashtable<String, Object>> batchParams;

    /**
     * Target endpoint; when left empty, getUrl fills it from SdkConstants.apiUrl and keeps that
     * value for later calls.
     */
    protected String url;

    public BaseRequest()
    {
    }

    @Override
    public int getMethod()
    {
        return METHOD_GET;
    }

    @Override
    public Hashtable<String, String> getHeaders()
    {
        return null;
    }

    @Override
    public HttpEntity getBody()
    {
        return null;
    }

    @Override
    public String getUrl()
    {
        if(TextUtils.isEmpty(url))
        {
            url = SdkConstants.apiUrl;
        }
        return url;
    }

    @Override
    public Hashtable<String, Object> getTimeouts()
    {
        // A new table is built on every call, with both values in milliseconds (15 * 1000 =
        // 15000), so a caller changing it affects only that request.
        Hashtable<String, Object> t = new Hashtable<String, Object>();
        t.put(Request.KEY_CONN_TIMEOUT, 15 * 1000);
        t.put(Request.KEY_SOCKET_TIMEOUT, 15 * 1000);
        return t;
    }

    @Override
    public String buildQuery()
    {
        // LinkedHashMap keeps insertion order, so the query lists the common fields in the order
        // buildCommonParams added them, followed by jsonParams and then signature.
        LinkedHashMap<String, Object> p = buildCommonParams();

        String jsonArrayParams = "";
        if(this.batchParams != null && this.batchParams.size() >= 0)
        {
            int len = this.batchParams.size();

            try
            {
                JSONArray ja = new JSONArray();
                for(int i = 0; i < len; i++)
                {
                    Hashtable<String, Object> entry = this.batchParams.get(i);
                    JSONObject jo = new JSONObject();
                    for(String key : entry.keySet())
                    {
                        // A common field that a batch entry also carries is dropped from the top
                        // level, so its value travels only inside the JSON array; for example, an
                        // entry holding gameId removes the top-level gameId.
                        p.remove(key);
                        jo.put(key, entry.get(key));
                    }
                    ja.put(jo);
                }
                // If serialization throws, jsonArrayParams stays empty, and that empty text is
                // still passed through StringUtil.encode and sent as jsonParams.
                jsonArrayParams = ja.toString();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            p.put("jsonParams", StringUtil.encode(jsonArrayParams));
        }

        String gameKey = SdkManager.getAppKey();

        // Labels and values are concatenated without separators, as in
        // gameId=7channelId=3jsonParams=[...]gameKey=k. jsonParams here is the raw JSON rather
        // than the encoded query value, and it is empty when no batch list is set. Only these four
        // values feed the signature.
        String temp = "gameId=" + SdkManager.getAppId() + "channelId=" + SdkManager.getChannelId()
                + "jsonParams=" + jsonArrayParams + "gameKey=" + gameKey;

        String sign = SignatureUtil.sign(temp);
        p.put("signature", sign);

        return joinParams(p);
    }

    private LinkedHashMap<String, Object> buildCommonParams()
    {
        Context context = SdkManager.getAppContext();

        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();

        // Free-text values such as device numbers, model and names go through StringUtil.encode,
        // because joinParams inserts values exactly as given; numeric and id fields are added
        // unencoded.
        p.put("deviceNo", StringUtil.encode(AppInfoUtil.getDeviceNo(context)));
        p.put("phoneModel", StringUtil.encode(AppInfoUtil.getPhoneModel()));
        p.put("networkType", AppInfoUtil.getNetworkType(context));

        p.put("gameId", SdkManager.getAppId());
        // platform and sdkType are always sent as the constants 1 and 2.
        p.put("platform", 1);
        p.put("sdkType", 2);
        p.put("fusionSdkVersion", SdkManager.getSdkVersionCode());
        p.put("fusionSdkVersionText", SdkManager.getSdkVersionName());

        p.put("gameVersion", AppInfoUtil.getGameVersion());
        p.put("gameVersionText", StringUtil.encode(AppInfoUtil.getGameVersionText()));

        p.put("channelId", SdkManager.getChannelId());

        p.put("area", AppInfoUtil.getArea(context));

        p.put("sdkId", SdkManager.getSdkPlugin().getSdkId());

        p.put("deviceNoOne", StringUtil.encode(AppInfoUtil.getDeviceNoOne(context)));
        p.put("deviceNoTwo", StringUtil.encode(AppInfoUtil.getDeviceNoTwo(context)));
        p.put("utdId", AppInfoUtil.getUtdId(context));

        // Each user field is added only when SdkManager returns a non-empty value, so with no user
        // set, userId, userName and token are left out. The token goes through CryptoUtil.encrypt
        // instead of StringUtil.encode.
        if(!TextUtils.isEmpty(SdkManager.getUserId()))
        {
            p.put("userId", SdkManager.getUserId());
        }
        if(!TextUtils.isEmpty(SdkManager.getUserName()))
        {
            p.put("userName", StringUtil.encode(SdkManager.getUserName()));
        }
        if(!TextUtils.isEmpty(SdkManager.getUserToken()))
        {
            p.put("token", CryptoUtil.encrypt(SdkManager.getUserToken()));
        }

        // add oaid
        p.put("oaid", OaidManager.getInstance().getOaid());

        return p;
    }

    private String joinParams(LinkedHashMap<String, Object> p)
    {
        // Each entry is written as key=value& and the last & is then deleted, so {a=1, b=2} gives
        // a=1&b=2. A null value is appended as the text null, and a null or empty map yields an
        // empty string.
        String query = "";
        if(p != null && p.size() > 0)
        {
            StringBuilder qBuilder = new StringBuilder();
            for(String key : p.keySet())
            {
                qBuilder.append(key + "=" + p.get(key) + "&");
            }
            qBuilder.deleteCharAt(qBuilder.length() - 1);
            query = qBuilder.toString();
        }

        return query;
    }

    /**
     * Stores the list by reference, so later changes to it show up in the next buildQuery.
     */
    public void setBatchParams(ArrayList<Hashtable<String, Object>> list)
    {
        this.batchParams = list;
    }
}
