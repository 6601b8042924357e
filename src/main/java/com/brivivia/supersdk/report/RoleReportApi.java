/*
 * Reports a player's role profile to the server as a single api 55011 entry and tells whether the
 * server accepted it. submitRoleInfo maps each argument to a request key, RoleReportRequest keeps
 * the base request's URL handling, and RoleReportHandler looks for the 55011 entry in the JSON
 * array reply.
 */
package com.brivivia.supersdk.report;

import com.brivivia.supersdk.net.BaseRequest;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.net.HttpHelper;
import com.brivivia.supersdk.net.ResponseHandler;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleReportApi {

    /**
     * Overrides nothing, so the URL comes from BaseRequest unchanged.
     */
    class RoleReportRequest extends BaseRequest {

    }

    class RoleReportHandler extends ResponseHandler<RoleReportResult> {

        @Override
        protected void parseBody(RoleReportResult msg, String response) {
            // Parse errors are swallowed and leave msg unchanged with no message, the same outcome
            // as a reply with no 55011 entry.
            try {
                JSONArray array = new JSONArray(response);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject node = array.getJSONObject(i);
                    int api = node.getInt("api");
                    int code = node.getInt("code");
                    String message = node.getString("message");
                    // Entries for other apis are skipped, and the first 55011 entry decides the
                    // outcome.
                    if (api != 55011) {
                        continue;
                    }
                    if (code != BaseResponse.CODE_SUCCESS) {
                        msg.setSuccess(false);
                        msg.setMsg(message);
                        return;
                    }
                    msg.setSuccess(true);
                    return;
                }
            } catch (Exception e) {

            }
        }
    }

    public static class RoleReportResult extends BaseResponse {

    }

    /**
     * platformId is sent as userId, nickName as userName, areaId and areaName as serverId and
     * serverName, level as roleLevel, and vipLevel as roleVipLevel.
     */
    public RoleReportResult submitRoleInfo(String platformId, String nickName, String roleId,
                                           String roleName, String areaId, String areaName,
                                           String level, String rolePower, String vipLevel) {
        ArrayList<Hashtable<String, Object>> batchParams = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("api", 55011);
        // Each null argument becomes an empty string because Hashtable.put throws
        // NullPointerException on null values, so every key is always present.
        params.put("userId", platformId != null ? platformId : "");
        params.put("userName", nickName != null ? nickName : "");
        params.put("roleId", roleId != null ? roleId : "");
        params.put("roleName", roleName != null ? roleName : "");
        params.put("serverId", areaId != null ? areaId : "");
        params.put("serverName", areaName != null ? areaName : "");
        params.put("roleLevel", level != null ? level : "");
        // roleExtLevel has no matching parameter and is always sent empty.
        params.put("roleExtLevel", "");
        params.put("rolePower", rolePower != null ? rolePower : "");
        params.put("roleVipLevel", vipLevel != null ? vipLevel : "");
        batchParams.add(params);

        RoleReportRequest request = new RoleReportRequest();
        ResponseHandler handler = new RoleReportHandler();
        request.setBatchParams(batchParams);
        try {
            // Any exception from sending or handling returns null instead of a result.
            HttpHelper.execute(request, handler);
            RoleReportResult result = new RoleReportResult();
            handler.handleResponse(result);
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
