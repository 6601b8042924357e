/** 替身：快游渠道 SDK（com.tellerel.sdk2）的 AccountUtils，仅含本项目调用的成员。 */
package com.tellerel.sdk2.utils.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tellerel.sdk2.beans.MemberUserBean;
import com.tellerel.sdk2.init.KyzhSdk;

import java.util.ArrayList;

/**
 * 本机保存的渠道账号：存于 KyzhSdk 应用的 SharedPreferences（Gson 写成的 JSON 列表），
 * 最新的在前，同名只留一个。
 */
public class AccountUtils {
    private static final String PREFS = "kyzh_accounts";
    private static final String KEY = "accounts";

    /**
     * 保存账号并排到最前。
     *
     * @param remember true 记住密码；false 只记账号名，密码存为空串
     */
    public static synchronized void save(String name, String password, boolean remember) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ArrayList<MemberUserBean> list = getSave();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (name.equals(list.get(i).getName())) {
                list.remove(i);
            }
        }
        list.add(0, new MemberUserBean(name, remember && password != null ? password : ""));
        prefs().edit().putString(KEY, new Gson().toJson(list)).apply();
    }

    /** 保存的账号，最新的在前；没有时为空列表。 */
    public static synchronized ArrayList<MemberUserBean> getSave() {
        String json = prefs().getString(KEY, null);
        ArrayList<MemberUserBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<MemberUserBean>>() { }.getType());
            } catch (JsonParseException e) {
                list = null;
            }
        }
        return list != null ? list : new ArrayList<MemberUserBean>();
    }

    private static SharedPreferences prefs() {
        return KyzhSdk.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
