/**
 * 替身：快游渠道 SDK（com.tellerel.sdk2）的 KyzhLib，仅含本项目调用的成员。
 * 登录以本机保存的账号（AccountUtils）作答，支付默认不付款；回调都在调用线程上直接发出。
 */
package com.tellerel.sdk2.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tellerel.sdk2.beans.MemberUserBean;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.utils.account.AccountUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 渠道 SDK 的接口：初始化、登录、支付、上报角色，以及渠道悬浮菜单的回调登记。
 */
public class KyzhLib {
    private static final String PREFS = "kyzh_sdk";
    private static final String KEY_GUEST = "guest_uid";

    private static boolean inited;
    /** 测试开关：true 时 startPay 视为已付款。 */
    private static boolean paid;

    /** 渠道悬浮菜单“退出登录”时调用（本项目不含该菜单；测试可直接调用以模拟）。 */
    public static LogoutListener changeAmountListener;
    /** 渠道悬浮菜单“切换小号”时调用（同上）。 */
    public static AccountListener changeSmallListener;
    /** 渠道悬浮菜单“注销账号”时调用（同上）。 */
    public static GuestLoginListener logoffListener;

    /** pushRoleInfo 最后收到的参数，供测试查看；未调用时为 null。 */
    public static String lastRoleName, lastRoleId, lastRoleLevel, lastRoleExtra, lastServerId, lastServerName;
    /** startPay 最后收到的订单号与金额，供测试查看；未调用时为 null。 */
    public static String lastPayOrderId, lastPayMoney;

    /**
     * 初始化：appId 非空时 success()，否则 error()。
     *
     * @param option1 渠道开关，替身不使用
     * @param option2 渠道开关，替身不使用
     */
    public static void init(Activity activity, String appId, String loginKey, String payKey,
                            boolean option1, boolean option2, InitListener listener) {
        if (!KyzhSdk.hasApplication() && activity != null) {
            KyzhSdk.init(activity.getApplication());
        }
        inited = !TextUtils.isEmpty(appId);
        if (inited) {
            listener.success();
        } else {
            listener.error();
        }
    }

    /**
     * 登录（代替渠道登录页）：uid 为最新保存的账号名，没有时为本机游客 uid；令牌每次新生成。
     */
    public static void startLogin(AccountListener listener) {
        if (!inited) {
            listener.error("渠道 SDK 未初始化");
            return;
        }
        ArrayList<MemberUserBean> accounts = AccountUtils.getSave();
        String uid = accounts.isEmpty() ? guestUid() : accounts.get(0).getName();
        listener.success(UUID.randomUUID().toString(), uid);
    }

    /**
     * 支付：未付款时 error(...)；测试用 setPaid(true) 打开后 success(cpOrderId)。
     *
     * @param money 金额（元），须为正数
     */
    public static void startPay(Activity activity, String cpOrderId, String serverId, String money,
                                String charId, String extInfo, PayListener listener) {
        lastPayOrderId = cpOrderId;
        lastPayMoney = money;
        if (!inited) {
            listener.error("渠道 SDK 未初始化");
            return;
        }
        if (TextUtils.isEmpty(cpOrderId)) {
            listener.error("订单号为空");
            return;
        }
        try {
            if (Double.parseDouble(money) <= 0) {
                listener.error("金额无效: " + money);
                return;
            }
        } catch (RuntimeException e) {
            listener.error("金额无效: " + money);
            return;
        }
        if (paid) {
            listener.success(cpOrderId);
        } else {
            listener.error("未支付");
        }
    }

    /**
     * 测试开关：设定 startPay 是否视为已付款（默认 false，一直保持到再次设定）。
     */
    public static void setPaid(boolean paid) {
        KyzhLib.paid = paid;
    }

    /**
     * 上报角色：记下参数，roleId 非空时 success()，否则 error(...)。
     *
     * @param extra 渠道附加字段（本项目传 "1000"）
     */
    public static void pushRoleInfo(String roleName, String roleId, String level, String extra,
                                    String serverId, String serverName, GuestLoginListener listener) {
        lastRoleName = roleName;
        lastRoleId = roleId;
        lastRoleLevel = level;
        lastRoleExtra = extra;
        lastServerId = serverId;
        lastServerName = serverName;
        if (TextUtils.isEmpty(roleId)) {
            listener.error("角色 id 为空");
        } else {
            listener.success();
        }
    }

    /** 登记“退出登录”回调。 */
    public static void setChangeAmountListener(LogoutListener listener) {
        changeAmountListener = listener;
    }

    /** 登记“切换小号”回调。 */
    public static void setChangeSmallListener(AccountListener listener) {
        changeSmallListener = listener;
    }

    /** 登记“注销账号”回调。 */
    public static void LogoffAmount(GuestLoginListener listener) {
        logoffListener = listener;
    }

    /** 本机游客 uid：首次生成后存于 SharedPreferences。 */
    private static String guestUid() {
        SharedPreferences sp = KyzhSdk.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = sp.getString(KEY_GUEST, null);
        if (TextUtils.isEmpty(uid)) {
            uid = "guest_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            sp.edit().putString(KEY_GUEST, uid).apply();
        }
        return uid;
    }
}
