/*
 * Checks how requests are built and how their failure paths behave. BaseRequest must produce the
 * expected query string and signature, and a wrong app key must get the request refused.
 * SessionApi must not keep a per-call target address, and a fixed cipher text must decrypt to a
 * pinned value. The tests that use the platform server stop it in finally, so a failed assert does
 * not leave it running. setUp clears the static user so that a user set in one test does not leak
 * into another.
 */
package com.brivivia.supersdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivivia.supersdk.TestSupport;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.report.RoleReportApi;
import com.brivivia.supersdk.server.PlatformServer;
import com.brivivia.supersdk.service.CipherUtil;
import com.brivivia.supersdk.service.SessionApi;
import com.brivivia.supersdk.util.SignatureUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 请求的规则与错误分支: 查询串与签名, 签名被拒, 取密钥地址的解密.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    @Before
    public void setUp() {
        SdkManager.setUserInfo(null);
    }

    /** BaseRequest: 公共参数、URL 编码的 jsonParams、条目中重复的键从公共参数删去、登录用户与 MD5 令牌、签名. */
    @Test
    public void queryCarriesParamsAndSignature() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserId("10001");
        user.setUserName("neo");
        user.setTokenInner("inner");
        SdkManager.setUserInfo(user);
        Hashtable<String, Object> entry = new Hashtable<>();
        entry.put("api", 55011);
        entry.put("userName", "角色 名&");
        ArrayList<Hashtable<String, Object>> batch = new ArrayList<>();
        batch.add(entry);
        BaseRequest request = new BaseRequest() {
        };
        request.setBatchParams(batch);

        // The query is split on & and then on the first = only. The & inside "角色 名&" survives the
        // split because jsonParams is URL-encoded, and the assert after decoding checks that the
        // value came through intact.
        Map<String, String> q = new HashMap<>();
        for (String pair : request.buildQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv[1]);
        }
        String json = URLDecoder.decode(q.get("jsonParams"), "UTF-8");
        JSONObject sent = new JSONArray(json).getJSONObject(0);
        assertEquals("角色 名&", sent.getString("userName"));
        assertEquals(55011, sent.getInt("api"));
        // userName is present in the batch entry, so it must not also appear as a top-level
        // parameter.
        assertFalse(q.containsKey("userName"));
        assertEquals("10001", q.get("userId"));
        // The token parameter is the signature of the user's inner token, not the inner token
        // itself.
        assertEquals(SignatureUtil.sign("inner"), q.get("token"));
        assertEquals("1001", q.get("gameId"));
        assertEquals("0", q.get("channelId"));
        assertEquals("100001", q.get("sdkId"));
        // The signature covers gameId, channelId, the decoded jsonParams and the app key, each
        // written as key=value, in that order and with no separators. Changing the order or the
        // encoding changes the expected value.
        assertEquals(SignatureUtil.sign("gameId=1001channelId=0jsonParams=" + json + "gameKey=" + TestSupport.APP_KEY),
                q.get("signature"));
    }

    /** ResponseHandler: 签名不符时服务器整单拒绝(JSON 对象), 结果为失败并带服务器消息, 不落库. */
    @Test
    public void refusedSignatureFailsWithServerMessage() {
        PlatformServer server = TestSupport.startServer();
        try {
            // With this app key the client signs with a key the server rejects. The server's
            // message must come back unchanged as respMsg, and no role may be stored.
            SdkManager.getSdkConfig().setAppKey("wrong_key");
            RoleReportApi.RoleReportResult result = new RoleReportApi()
                    .submitRoleInfo("10001", "neo", "r1", "hero", "s1", "east", "1", "0", "0");
            assertFalse(result.isSuccess());
            assertEquals("签名错误", result.getRespMsg());
            assertTrue(server.roles().isEmpty());
        } finally {
            server.stop();
        }
    }

    /** SessionApi: sendRequestTo 的地址不留给之后的 sendRequest. */
    @Test
    public void sendRequestUsesDefaultUrlAfterCustomOne() {
        PlatformServer server = TestSupport.startServer();
        try {
            SessionApi api = new SessionApi();
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("api", 56010);
            // Nothing is expected to answer on port 9 of localhost, so sendRequestTo returns null.
            // The following sendRequest must still reach the default server, whose body echoes api
            // 56010.
            assertNull(api.sendRequestTo("http://127.0.0.1:9/?", params));
            assertTrue(api.sendRequest(params).getBody().contains("56010"));
        } finally {
            server.stop();
        }
    }

    /** CipherUtil.decrypt: KeyFetchApi 的密文即取密钥的地址. */
    @Test
    public void keyFetchUrlDecrypts() {
        // The assertion pins the decrypted form of the KeyFetchApi cipher text. Any change to
        // CipherUtil's key or algorithm makes it fail.
        assertEquals("http://s.rh.bcboxgame.com/?",
                CipherUtil.decrypt("3B151A275B410C42175F58164F53533C1909360C0B0D5256401F07"));
    }
}
