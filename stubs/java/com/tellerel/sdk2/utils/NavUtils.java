/** 替身：快游渠道 SDK（com.tellerel.sdk2）的 NavUtils，仅含本项目调用的成员。 */
package com.tellerel.sdk2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tellerel.sdk2.beans.Nav;

/**
 * 菜单项的跳转。
 */
public class NavUtils {
    private static final String TAG = "NavUtils";

    /** 用浏览器（ACTION_VIEW）打开 H5 菜单项的链接（其 content）；链接为空时不做任何事。 */
    public static void navH5Utils(Activity activity, Nav nav) {
        if (activity == null || nav == null || TextUtils.isEmpty(nav.getContent())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nav.getContent()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "没有能打开链接的应用: " + nav.getContent());
        }
    }
}
