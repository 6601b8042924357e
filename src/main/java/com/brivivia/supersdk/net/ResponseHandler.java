/*
 * Turns stored reply bytes into a BaseResponse. setResponseBytes keeps the body, and
 * handleResponse later decodes it, records it as raw text, and either reads it as an error object
 * or hands it to the subclass's parseBody.
 */
package com.brivivia.supersdk.net;

import android.text.TextUtils;

import com.brivivia.supersdk.util.SdkLog;

import org.json.JSONObject;

public abstract class ResponseHandler<T extends BaseResponse> implements ResponseCallback<T>
{
    private byte[] responseBytes;

    @Override
    public void handleResponse(T t)
    {
        byte[] data = responseBytes;
        // Null or empty data leaves t unchanged.
        if(data != null && data.length > 0)
        {
            try
            {
                // Decoded with the platform default charset.
                String resp = new String(data);
                SdkLog.print("response", resp);

                t.setSrcResp(resp);

                if(!TextUtils.isEmpty(resp))
                {
                    // A body starting with { is read as an error object: success becomes false and
                    // the message comes from its message field, or basal error when that field is
                    // absent. Any other text goes to parseBody.
                    if(resp.startsWith("{"))
                    {
                        JSONObject jData = new JSONObject(resp);
                        t.setSuccess(false);
                        t.setMsg(jData.optString("message", "basal error"));
                    }
                    else
                    {
                        parseBody(t, resp);
                    }
                }
            }
            catch (Exception e)
            {
                // JSON errors and anything thrown by parseBody are only logged, so t keeps
                // whatever was set before the failure.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setResponseBytes(byte[] data)
    {
        responseBytes = data;
    }

    protected abstract void parseBody(T t, String body);

    /**
     * Does nothing by default; subclasses override it to react to failures.
     */
    @Override
    public void onFailure(Request request, String error)
    {

    }
}
