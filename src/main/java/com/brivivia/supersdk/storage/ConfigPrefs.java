package com.brivivia.supersdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.util.PushUtil;

public class ConfigPrefs extends SharedPrefsBase {
    private static ConfigPrefs instance;

    public ConfigPrefs(Context context, String name) {
        super(context, name);

    }


    public static synchronized ConfigPrefs getInstance() {
        if (instance == null) {
            Context context = SdkManager.getAppContext();
            instance = new ConfigPrefs(context, "cd_config");
        }

        return instance;
    }


    /* 记住的账号、密码, 登录框下次默认使用 */

    public String getSavedUserName() {
        return getString("debug_user_name", "");
    }

    public void setSavedUserName(String userName) {
        putString("debug_user_name", userName);
    }

    public String getSavedUserPwd() {
        return getString("debug_user_pwd", "");
    }

    public void setSavedUserPwd(String userPwd) {
        putString("debug_user_pwd", userPwd);
    }

    /* 推送使用的识别号 */
    public String getPushMsgIdList() {
        return getString("cd_push_msg_id_list", "");
    }

    public void addPushMsgId(String pushId) {

        if (TextUtils.isEmpty(pushId)) {
            return;
        }

        if (hasPushMsgId(pushId)) {
            return;
        }

        String list = getPushMsgIdList();
        if (!TextUtils.isEmpty(list)) {
            list += "," + pushId;
        } else {
            list = pushId;
        }
        putString("cd_push_msg_id_list", list);
    }

    public boolean hasPushMsgId(String pushId) {

        String list = getPushMsgIdList();
        if (TextUtils.isEmpty(list)) {
            return false;
        }
        String[] arr = list.split(",");
        for (String id : arr) {
            if (pushId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public int getLastIndex() {
        return getInt("cd_last_index", -1);
    }

    public boolean isPrivacyPolicyConfirmed() {
        return getBoolean("HAS_CONFIRM_PRIVACY_POLICY", false);
    }

    public void setPrivacyPolicyConfirmed(boolean confirmed) {
        putBoolean("HAS_CONFIRM_PRIVACY_POLICY", confirmed);
    }

    public boolean isPermissionRequested() {
        return getBoolean("HAS_REQUEST_PERMISSION", false);
    }

    public void setPermissionRequested(boolean requested) {
        putBoolean("HAS_REQUEST_PERMISSION", requested);
    }

    /*
     * 应用启动次数
     */
    public int getStartTimes() {
        return getInt("START_TIMES", 0);
    }

    public void incrementStartTimes() {
        if (PushUtil.isNewDay(getContext())) {
            putInt("START_TIMES", (getStartTimes() + 1));
        }
    }

    public void setStatisActivationReported(boolean reported) {
        putBoolean("HAS_REPORT_STATIS_ACTIVATION", reported);
    }

    public boolean isStatisActivationReported() {
        return getBoolean("HAS_REPORT_STATIS_ACTIVATION", false);
    }

}
