/*
 * Sends caller-built parameter tables as one-entry batches and returns the raw reply body. The
 * baseUrl field is shared by the two send methods and ApiRequest.getUrl. sendRequest clears it so
 * the request falls back to SdkConstants.apiUrl, while sendRequestTo sets it to the given address
 * before the request is built.
 */
package com.brivivia.supersdk.service;

import android.text.TextUtils;

import com.brivivia.supersdk.core.SdkConstants;
import com.brivivia.supersdk.net.BaseRequest;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.net.HttpHelper;
import com.brivivia.supersdk.net.ResponseHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class SessionApi {

    /**
     * Written by each send call and read by ApiRequest.getUrl.
     */
    private String baseUrl;
    private boolean debugMode;

    class ApiRequest extends BaseRequest {

        @Override
        public String getUrl() {
            // An empty value is replaced with SdkConstants.apiUrl, so after sendRequest the field
            // holds the default address until the next call.
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = SdkConstants.apiUrl;
                url = baseUrl;
            } else {
                url = baseUrl;
            }
            return url;
        }
    }

    class ApiResponseHandler extends ResponseHandler<ApiResponse> {

        @Override
        protected void parseBody(ApiResponse msg, String response) {
            // The body is not parsed, so any reply counts as success and callers must check its
            // content.
            msg.body = response;
            msg.setSuccess(true);
        }
    }

    public static class ApiResponse extends BaseResponse {

        private String body;

        public String getBody() {
            return body;
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Null params return null without sending, and any exception also returns null.
     */
    public ApiResponse sendRequest(Hashtable<String, Object> params) {
        if (params == null) {
            return null;
        }
        // Clearing is needed so an address left by an earlier sendRequestTo is not reused.
        this.baseUrl = null;
        ArrayList<Hashtable<String, Object>> batchParams = new ArrayList<Hashtable<String, Object>>();
        batchParams.add(params);
        ApiRequest request = new ApiRequest();
        ResponseHandler handler = new ApiResponseHandler();
        request.setBatchParams(batchParams);
        try {
            HttpHelper.execute(request, handler);
            ApiResponse response = new ApiResponse();
            handler.handleResponse(response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ApiResponse sendRequestTo(String baseUrl, Hashtable<String, Object> params) {
        // An empty baseUrl passes this check, but getUrl treats it as empty and sends to the
        // default address.
        if (baseUrl == null || params == null) {
            return null;
        }
        this.baseUrl = baseUrl;
        ArrayList<Hashtable<String, Object>> batchParams = new ArrayList<Hashtable<String, Object>>();
        batchParams.add(params);
        ApiRequest request = new ApiRequest();
        ResponseHandler handler = new ApiResponseHandler();
        request.setBatchParams(batchParams);
        try {
            HttpHelper.execute(request, handler);
            ApiResponse response = new ApiResponse();
            handler.handleResponse(response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
