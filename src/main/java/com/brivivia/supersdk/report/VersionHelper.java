package com.brivivia.supersdk.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.brivivia.supersdk.core.SdkConstants;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.net.BaseRequest;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.net.ResponseHandler;
import com.brivivia.supersdk.util.AppInfoUtil;
import com.brivivia.supersdk.util.PluginFileReader;
import com.brivivia.supersdk.util.SdkLog;

import org.json.JSONObject;

/**
 * 版本号帮助类
 *
 */
public class VersionHelper {

    private static volatile VersionHelper instance;
    private static VersionInfo versionInfo;
    private String versionUrl;

    public static VersionHelper getInstance() {

        if (instance == null)
            synchronized (VersionHelper.class) {
                if (instance == null)
                    instance = new VersionHelper();
            }

        return instance;
    }

    private VersionHelper() {
        Context context = SdkManager.getAppContext();
        initVersion(context);
    }

    /**
     * 初始化版本
     */
    private void initVersion(Context context) {

        if (versionInfo != null) {
            return;
        }

        // 先获取assets中的配置版本号
        versionInfo = readAssetVersion(context);

        if (versionInfo == null) {
            versionInfo = readPackageVersion(context);
        }
    }

    public String getVersionName() {

        if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getVersionName()))
            return versionInfo.getVersionName();

        return "";
    }

    public int getVersionCode() {

        if (versionInfo != null && versionInfo.getVersionCode() > 0)
            return versionInfo.getVersionCode();

        return 0;
    }

    /**
     * 获取Asset目录下的文件
     */
    private VersionInfo readAssetVersion(Context context) {

        // 读取文件
        String json = PluginFileReader.readText(context, "expgame_version.cfg");

        if (!TextUtils.isEmpty(json) && json.contains("versionCode") && json.contains("versionName")) {

            try {

                SdkLog.log("AppVersionHelper", "btgosupersdk game --> 获取assets的配置文件，config= " + json);

                JSONObject jsonst = new JSONObject(json);
                VersionInfo config = new VersionInfo();
                config.setVersionCode(jsonst.optInt("versionCode"));
                config.setVersionName(jsonst.optString("versionName"));

                return config;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取安装包中的版本号
     */
    private VersionInfo readPackageVersion(Context context) {

        PackageInfo packInfo = AppInfoUtil.getPackageInfo(context);
        if (null != packInfo && packInfo.versionCode > 0) {
            VersionInfo config = new VersionInfo();
            config.setVersionCode(packInfo.versionCode);
            config.setVersionName(packInfo.versionName);

            SdkLog.log("AppVersionHelper", "btgosupersdk game --> 获取默认版本号,code= "
                    + packInfo.versionCode + ",name=" + packInfo.versionName);
            return config;
        } else {
            return null;
        }
    }

    private static class VersionInfo extends BaseResponse {
        private int versionCode;
        private String versionName;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

    }

    class VersionUrlLoader extends BaseRequest {

        /**
         * 获取接口短地址
         */
        @Override
        public String getUrl() {
            if (TextUtils.isEmpty(VersionHelper.this.versionUrl)) {
                VersionHelper.this.versionUrl = SdkConstants.apiUrl;
                url = SdkConstants.apiUrl;
            } else {
                url = VersionHelper.this.versionUrl;
            }

            return url;
        }

    }

    class VersionParser extends ResponseHandler<VersionInfo> {

        @Override
        protected void parseBody(VersionInfo response, String doc) {
            response.versionName = doc;
            response.setSuccess(true);
        }

    }
}
