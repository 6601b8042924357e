/*
 * Exercises the channel's list adapters by putting each one into a single ListView inside a
 * Robolectric Activity, then reading and clicking the rows it binds. setUp first hands the test
 * Application to KyzhSdk, because CPResourceUtil and AccountUtils look everything up through it.
 * It then writes a small PNG to a temp file whose file: URI serves as an icon address. The helpers
 * tell three click outcomes apart: an Intent to KyzhWealActivity, an ACTION_VIEW Intent carrying
 * the link, or no Intent plus a JSON line logged under the EventBus tag.
 */
package com.tellerel.sdk2;

import static com.brivivia.supersdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.MemberUserBean;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.listener.NoticeListener;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.account.AccountUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * 快游渠道菜单与账号列表的适配器: 在 ListView 中绑定数据, 点击后跳转.
 */
@RunWith(RobolectricTestRunner.class)
public class KyzhAdaptersTest {

    /**
     * This is the content of every type "999" nav and the data the ACTION_VIEW Intent must carry.
     * The test only compares it and never opens it.
     */
    private static final String LINK = "https://kyzh.example/home";

    private Activity activity;

    private ListView list;

    private String icon;

    @Before
    public void setUp() throws Exception {
        // This must run before any CPResourceUtil.getId or AccountUtils call, which throw
        // IllegalStateException while KyzhSdk has no Application.
        KyzhSdk.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // All adapters share this one ListView. Each show() call replaces the adapter, so child
        // rows always belong to the adapter set last.
        list = new ListView(activity);
        activity.setContentView(list);
        // The decoded bytes are written to a local .png, so icon loading reads a file instead of
        // the network.
        File png = File.createTempFile("icon", ".png");
        // deleteOnExit removes the file only when the JVM exits, so each test leaves one more temp
        // file until then.
        png.deleteOnExit();
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        // toURI gives a file: URI string that java.net.URL can open.
        icon = png.toURI().toString();
    }

    /**
     * NavAdapter: 绑定名称、说明与图标; 当前窗口打开福利页(type 3 标为已读), 999 打开链接, 上一窗口发给 EventBus.
     */
    @Test
    public void navAdapterBindsAndOpens() throws Exception {
        // With 0, clicks are expected to start an Activity; with 1 below, they are expected to
        // post to EventBus instead.
        NavAdapter current = new NavAdapter(activity, 0);
        current.setNavs(navs(nav("福利", "每日礼包", icon, "3"), nav("官网", LINK, "", "999")));
        // Waits until row 0's ivBG image has a drawable, meaning the icon file has loaded.
        View item = show(current, "ivBG");
        assertEquals("福利", text(item, "tvName"));
        assertEquals("每日礼包", text(item, "tvTips"));
        // Row 0 is type "3", and clicking it must open KyzhWealActivity with an "o" value of "1"
        // set before sending.
        JSONObject weal = wealNav(item);
        assertEquals("福利", weal.getString("name"));
        assertEquals("1", weal.getString("o"));
        // Row 1 is the "999" nav, whose content must be opened with ACTION_VIEW.
        assertLinkOpens();

        NavAdapter previous = new NavAdapter(activity, 1);
        previous.setNavs(navs(nav("礼包", "", "", "1")));
        // This nav's icon is empty, so nothing will load and no icon id is given to wait on.
        JSONObject posted = posted(show(previous, null));
        assertEquals("礼包", posted.getString("name"));
        // Unlike the current-window type "3" case, no "o" read mark is expected here.
        assertFalse(posted.has("o"));
    }

    /**
     * NavTitleAdapter: 绑定标题与图标; 当前窗口打开福利页, 999 打开链接, 上一窗口发给 EventBus.
     * NavIconAdapter: 绑定图标; 999 打开链接, 其余发给 EventBus 回到上一窗口.
     */
    @Test
    public void navTitleAndIconAdaptersBindAndOpen() throws Exception {
        NavTitleAdapter current = new NavTitleAdapter(activity, 0);
        current.setNavs(navs(nav("客服", "在线客服", icon, "2"), nav("官网", LINK, "", "999")));
        View item = show(current, "ivIcon");
        assertEquals("客服", text(item, "tvTitle"));
        assertEquals("客服", wealNav(item).getString("name"));
        assertLinkOpens();

        NavTitleAdapter previous = new NavTitleAdapter(activity, 1);
        previous.setNavs(navs(nav("客服", "在线客服", "", "2")));
        // In previous-window mode the same type "2" nav is posted instead of starting an Activity.
        assertEquals("客服", posted(show(previous, null)).getString("name"));

        // NavIconAdapter takes no window argument. Its type "5" row posts to EventBus and its
        // "999" row opens the link.
        NavIconAdapter icons = new NavIconAdapter(activity);
        icons.setNavs(navs(nav("活动", "", icon, "5"), nav("官网", LINK, "", "999")));
        assertEquals("活动", posted(show(icons, "ivIcon")).getString("name"));
        assertLinkOpens();
    }

    /**
     * MemberAccountAdapter: 显示账号名; 点选择图标保存该账号(排到最前)并通知 success().
     */
    @Test
    public void memberAccountAdapterSavesChosenAccount() {
        // The list records callbacks in order, so the assertion below also proves that error() was
        // never called and success() was called once.
        final List<String> results = new ArrayList<>();
        MemberAccountAdapter adapter = new MemberAccountAdapter(activity);
        adapter.setListener(new NoticeListener() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void error(String message) {
                results.add("error");
            }
        });
        // There are two members so that clicking row 1 proves the chosen row, not simply the
        // first, gets saved.
        adapter.setMembers(new ArrayList<>(Arrays.asList(
                new MemberUserBean("amy", "pa"), new MemberUserBean("bob", "pb"))));
        show(adapter, null);
        // Row 1 exists only because show() idled the looper and the ListView laid out both rows.
        View bob = list.getChildAt(1);
        assertEquals("bob", text(bob, "tv1"));

        bob.findViewById(CPResourceUtil.getId("iv1")).performClick();
        assertEquals(Arrays.asList("success"), results);
        // getSave lists the newest first, so bob must be at index 0 with his password pb kept.
        MemberUserBean saved = AccountUtils.getSave().get(0);
        assertEquals("bob", saved.getName());
        assertEquals("pb", saved.getPassword());
    }

    /**
     * Sets the adapter and idles the main looper so rows are laid out, then returns row 0. Callers
     * reach row 1 through the list itself. A non-null iconId makes it poll until that row's
     * ImageView has a drawable, since an icon can arrive after layout.
     */
    private View show(BaseAdapter adapter, String iconId) {
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getChildAt(0);
        if (iconId != null) {
            ImageView image = item.findViewById(CPResourceUtil.getId(iconId));
            waitUntil(() -> image.getDrawable() != null);
        }
        return item;
    }

    private static String text(View item, String id) {
        return ((TextView) item.findViewById(CPResourceUtil.getId(id))).getText().toString();
    }

    /**
     * Clicks the row and takes the next started Intent, which must target KyzhWealActivity. It
     * parses the nav JSON from the extra and requires back to be false.
     */
    private JSONObject wealNav(View item) throws Exception {
        item.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KyzhWealActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject nav = new JSONObject(intent.getStringExtra(KyzhWealActivity.EXTRA_NAV));
        assertFalse(nav.getBoolean("back"));
        return nav;
    }

    private void assertLinkOpens() {
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(LINK, intent.getDataString());
    }

    /**
     * The click must start no Activity. The nav is parsed from the newest EventBus log line, so
     * the post must be logged during performClick, and back must be true.
     */
    private JSONObject posted(View item) throws Exception {
        item.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("EventBus");
        JSONObject nav = new JSONObject(events.get(events.size() - 1).msg);
        assertTrue(nav.getBoolean("back"));
        return nav;
    }

    /**
     * Arguments go into the JSON unescaped, so a quote or backslash in any of them would break
     * parsing. The test values contain neither.
     */
    private static Nav nav(String name, String content, String icon, String type) {
        return new Gson().fromJson(String.format(
                "{\"name\": \"%s\", \"content\": \"%s\", \"icon\": \"%s\", \"type\": \"%s\"}",
                name, content, icon, type), Nav.class);
    }

    private static ArrayList<Nav> navs(Nav... navs) {
        return new ArrayList<>(Arrays.asList(navs));
    }
}
