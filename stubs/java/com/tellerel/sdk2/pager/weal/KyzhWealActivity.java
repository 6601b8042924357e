/** 替身：快游渠道 SDK（com.tellerel.sdk2）的福利页 KyzhWealActivity，仅含本项目调用的成员。 */
package com.tellerel.sdk2.pager.weal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Nav;

/**
 * 福利页：显示菜单项的名称与说明。
 */
public class KyzhWealActivity extends Activity {
    /** Intent 附带的菜单项（Gson 写成的 JSON）。 */
    public static final String EXTRA_NAV = "nav";

    /** 打开福利页；context 不是 Activity 时加 FLAG_ACTIVITY_NEW_TASK。 */
    public static void start(Context context, Nav nav) {
        Intent intent = new Intent(context, KyzhWealActivity.class);
        intent.putExtra(EXTRA_NAV, new Gson().toJson(nav));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra(EXTRA_NAV);
        Nav nav = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Nav.class);
        TextView text = new TextView(this);
        if (nav != null) {
            setTitle(nav.getName());
            text.setText(nav.getContent());
        }
        setContentView(text);
    }
}
