/*
 * Holds the common outcome of an API reply (success flag, message and raw response text), which
 * ResponseHandler fills in; concrete responses extend it.
 */
package com.brivivia.supersdk.net;

import android.text.TextUtils;

public abstract class BaseResponse
{
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "message";
    public static final String KEY_CMD = "api";
    public static final String KEY_DATA = "data";
    public static final int CODE_SUCCESS = 1;

    private String msg;
    private boolean isSuccess;
    private String srcResp;

    public boolean isSuccess()
    {
        return isSuccess;
    }

    public void setSuccess(boolean success)
    {
        isSuccess = success;
    }

    /**
     * With no message set, returns the fixed text result_ok or result_failed according to the
     * success flag.
     */
    public String getRespMsg()
    {
        if(TextUtils.isEmpty(msg))
        {
            return isSuccess() ? "result_ok" : "result_failed";
        }
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getSrcResp()
    {
        return srcResp;
    }

    public void setSrcResp(String srcResp)
    {
        this.srcResp = srcResp;
    }
}
