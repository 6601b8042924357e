/*
 * HttpHelper delivers reply bytes through setResponseBytes and reports errors through onFailure.
 */
package com.brivivia.supersdk.net;

public interface ResponseCallback<T>
{
    public void handleResponse(T t);

    public void setResponseBytes(byte[] data);

    public void onFailure(Request request, String error);
}
