/*
 * Checks that the OAID is fetched only after privacy consent and is then sent as the oaid
 * parameter of requests. setUp clears the OaidManager singleton by reflection, resets the consent
 * flag and starts the platform server. The test then reads push-message requests (api 54010) from
 * the server's recorded queries, once before consent and once after it.
 */
package com.brivivia.supersdk.report;

import static com.brivivia.supersdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.brivivia.supersdk.TestSupport;
import com.brivivia.supersdk.common.callback.OnPrivacyListener;
import com.brivivia.supersdk.dialog.PrivacyDialog;
import com.brivivia.supersdk.server.PlatformServer;
import com.brivivia.supersdk.service.ChudianSDK;
import com.brivivia.supersdk.storage.ConfigPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * OAID: 同意隐私协议后才取, 取到的值随请求的 oaid 参数发出.
 */
@RunWith(RobolectricTestRunner.class)
public class OaidManagerTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // 单例在同一沙箱的测试间保留, 此处换一个未取过 OAID 的.
        Field instance = OaidManager.class.getDeclaredField("instance");
        // The instance field is private and static. It is opened by reflection and set to null
        // with a null receiver, so the singleton from an earlier test is dropped.
        instance.setAccessible(true);
        instance.set(null, null);
        ConfigPrefs.getInstance().setPrivacyPolicyConfirmed(false);
        server = TestSupport.startServer();
    }

    /**
     * 同意前不向 OAID 服务询问, 请求的 oaid 为空; 同意后取到设备的 OAID, 之后的请求带上它.
     */
    @Test
    public void oaidAskedAfterConsentAndSentWithRequests() {
        Application app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set to a known value, and the test expects that value back as the OAID
        // once consent is given.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "oaid-4711");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        OaidManager.getInstance().initOaid(app);
        // Before consent, initOaid leaves the value as the empty string, and the first push query
        // carries that empty string.
        assertEquals("", OaidManager.getInstance().getOaid());
        ChudianSDK.requestPushMessage();
        // Push requests are sent asynchronously, so the test polls until the server has recorded
        // exactly one of them.
        waitUntil(() -> pushQueries().size() == 1);
        assertEquals("", pushQueries().get(0).get("oaid"));

        final List<String> answers = new ArrayList<>();
        ChudianSDK.showPrivacyDialog(activity, new OnPrivacyListener() {
            @Override
            public void onAgree() {
                answers.add("agree");
            }

            @Override
            public void onDisagree() {
            }
        });
        ((PrivacyDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // The confirm click must call onAgree and fetch the OAID before control returns, because
        // both are checked without waiting.
        assertEquals("[agree]", answers.toString());
        assertEquals("oaid-4711", OaidManager.getInstance().getOaid());

        ChudianSDK.requestPushMessage();
        waitUntil(() -> pushQueries().size() == 2);
        assertEquals("oaid-4711", pushQueries().get(1).get("oaid"));
    }

    /** 推送消息(54010)请求的查询参数. */
    private List<Map<String, String>> pushQueries() {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> query : server.queries()) {
            // A query may lack jsonParams. String.valueOf turns that null into "null" instead of
            // throwing, and matching on "54010" picks out the push-message requests.
            if (String.valueOf(query.get("jsonParams")).contains("54010")) {
                found.add(query);
            }
        }
        return found;
    }
}
