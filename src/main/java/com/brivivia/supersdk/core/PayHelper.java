/*
 * Runs one pay request at a time through a singleton. startPay checks its input, stores the
 * activity and pay info, and then either launches the payment directly or asks a background worker
 * thread to fetch order data. The worker posts progress and result codes to a main-thread handler.
 * That handler shows or hides the progress dialog and launches the payment with the returned data
 * or shows a failure toast. It then clears the activity and the in-progress flag. Those shared
 * fields are written by startPay and read on both threads.
 */
package com.brivivia.supersdk.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.connection.AbsSdkPlugin;
import com.brivivia.supersdk.service.PayApi;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.util.AppInfoUtil;
import com.brivivia.supersdk.util.SdkLog;
import com.brivivia.supersdk.util.ToastUtil;

import java.math.BigDecimal;

/**
 * 支付服务.
 *
 *
 *
 */
public class PayHelper {

    private static PayHelper instance;

    private Activity activity;

    private PayInfoBean payInfo;

    /**
     * Set only on the worker path and cleared by messages 17, 18 and 20. While it is true,
     * startPay turns away new requests with a toast.
     */
    private boolean payInProgress;

    private ProgressDialog progressDialog;

    // 消息: 16-显示进度框, 19-关闭进度框, 17-拉起支付, 18-请求无结果, 20-请求失败.
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {


		public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 16:
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    break;
                // Dropping the reference means a later 16 shows nothing until startPay creates a
                // new dialog.
                case 19:
                    if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
                    }
                    break;
                case 17:
                    // msg.obj is either a PayResponse from the worker path or, on the direct path
                    // in startPay, the order id string, which is then stored as the server pay
                    // data.
                    if (activity != null && payInfo != null && msg.obj != null) {
                        if (msg.obj instanceof AbsSdkPlugin.PayResponse || msg.obj instanceof String) {
                            if (msg.obj instanceof AbsSdkPlugin.PayResponse) {
                                AbsSdkPlugin.PayResponse response = (AbsSdkPlugin.PayResponse) msg.obj;
                                payInfo.setServerPayData(response.getPayData());
                                payInfo.setServerOrderId(response.getOrderId());
                                payInfo.setServerExt(response.getExt());
                                payInfo.setFlagMsg(response.getFlagMsg());
                                SdkLog.log( "--serverPayData=" + payInfo.getServerPayData());
                                AppInfoUtil.launchPay(activity, payInfo);
                            } else {
                                String serverData = (String) msg.obj;
                                payInfo.setServerPayData(serverData);
                                SdkLog.log( "--chudian_serverPayData=" + payInfo.getServerPayData());
                                AppInfoUtil.launchPay(activity, payInfo);
                            }
                        } else {
                            ToastUtil.show("提交订单失败，请重试.(internal error)");
                        }
                    } else {
						ToastUtil.show("提交订单失败，请重试.mActivity = " + activity);
                    }
                    // Reset after every outcome of 17, including the toast cases, so the next
                    // startPay is accepted.
                    activity = null;
                    payInProgress = false;
                    break;
                case 18:
					activity = null;
					payInProgress = false;
					ToastUtil.show("提交订单失败，请重试.18");
                    break;
                case 20:
                    // A failed PayResponse supplies its own message for the toast; anything else
                    // gets a generic text.
                    if (activity != null && msg.obj != null) {
                        if (msg.obj instanceof AbsSdkPlugin.PayResponse) {
                            ToastUtil.show("提交订单失败." + ((AbsSdkPlugin.PayResponse) msg.obj).getRespMsg());
                        } else {
                            ToastUtil.show("提交订单失败.20");
                        }
                    } else {
                        ToastUtil.show("提交订单失败.");
                    }
                    activity = null;
                    payInProgress = false;
                    break;
            }
        }
    };

    /**
     * Started in the constructor and not quit anywhere in this class, so the singleton keeps the
     * thread for as long as the process lives.
     */
    private HandlerThread workerThread = new HandlerThread("PayHelper:" + getClass().getSimpleName());

    private PayWorkerHandler workerHandler;

    private PayHelper() {
        workerThread.start();
        workerHandler = new PayWorkerHandler(workerThread.getLooper());
    }

    /**
     * Runs on the worker thread and blocks it. The plugin's own order request is tried first and
     * returned only if it succeeds. Otherwise an order is created through PayApi, and that result
     * is what the worker reports, whether it succeeded, failed or was null.
     */
    private AbsSdkPlugin.PayResponse fetchPayResponse() {
        AbsSdkPlugin sdkPlugin = SdkManager.getSdkPlugin();
        // 优先由插件请求支付数据, 失败时再向服务器下单.
        if (sdkPlugin != null) {
            AbsSdkPlugin.PayResponse sdkPluginResponse = sdkPlugin.requestPayData(payInfo);
            if (sdkPluginResponse != null && sdkPluginResponse.isSuccess()) {
                return sdkPluginResponse;
            }
        }
        Context context = SdkManager.getAppContext();
        String userId = SdkManager.getUserId();
        long appId = SdkManager.getAppId();
        String price = payInfo.getPrice() + "";
        if (payInfo.getMoneyUnit() != null) {
            // The price string is converted to cents with BigDecimal. For example, a Yuan price of
            // 6 becomes 600 and a Li price of 15 becomes 1.5. With no unit set, or any other unit,
            // the string is sent unchanged.
            BigDecimal bigDecimal = new BigDecimal(price);
            switch (payInfo.getMoneyUnit()) {
                case Yuan:
                    // 从元转换到分
                    price = bigDecimal.multiply(new BigDecimal(100)).toString();
                    break;
                case Li:
                    // 从厘转换到分
                    price = bigDecimal.divide(new BigDecimal(10)).toString();
                    break;
            }
        }
        String priceDesc = payInfo.getPriceUnitDesc();
        String orderId = payInfo.getOrderId();
        String productId = payInfo.getProductId();
        String serverId = payInfo.getServerId();
        String roleId = payInfo.getRoleId();
        String roleName = payInfo.getRoleName();
        String ext = payInfo.getExt1();
        int lastIndex = ConfigPrefs.getInstance().getLastIndex();
        // Each flag is 1 when the given package is installed on the device and 0 otherwise.
        int isInstallAlipay = AppInfoUtil.isAppInstalled(context, "com.eg.android.AlipayGphone") ? 1 : 0;
        int isInstallWeiXin = AppInfoUtil.isAppInstalled(context, "com.tencent.mm") ? 1 : 0;
        String sdkId = AppInfoUtil.getPluginTag(sdkPlugin);
        PayApi payApi = new PayApi();
        return payApi.createPayOrder(userId, appId, price, priceDesc, orderId, productId, serverId, roleId, roleName, ext, "", lastIndex, isInstallAlipay, isInstallWeiXin, 0, sdkId);
    }

    public synchronized static PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    /**
     * The checks run in order: null activity, null payInfo, empty order id, then a request already
     * in progress. Each failed check shows a toast and returns before any field changes.
     */
    public synchronized void startPay(Activity activity, PayInfoBean payInfo) {
        if (activity == null) {
            ToastUtil.show("activity is null.");
            return;
        }

        if (payInfo == null) {
            ToastUtil.show("payInfo 不能为null.");
            return;
        }

        if (TextUtils.isEmpty(payInfo.getOrderId())) {
            ToastUtil.show("订单号不能为空！");
            return;
        }

        SdkLog.log( "--payInfo=" + payInfo.toString());

        if (payInProgress) {
            ToastUtil.show("正在提交订单，请稍候...");
            return;
        }
        this.activity = activity;
        this.payInfo = payInfo;
        SdkManager.setCurrentActivity(activity);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("正在提交订单，请稍候...");

        // 支付适配低版本
        int versionCode = SdkManager.readVersionCode(SdkManager.getAppContext());
        // When the host's version code is below 107, the price is multiplied by 100 in place on
        // the caller's payInfo object.
        if (versionCode < 107) {
            payInfo.setPrice(payInfo.getPrice() * 100);
        }

        // When the plugin is available, the order id goes straight to message 17 and payInProgress
        // is never set. Otherwise the flag is set before the work is handed to the worker.
        if (AppInfoUtil.isPluginAvailable(SdkManager.getSdkPlugin())) {
            uiHandler.obtainMessage(17, payInfo.getOrderId()).sendToTarget();
        } else {
            payInProgress = true;
            workerHandler.sendEmptyMessage(32);
        }
    }

    private class PayWorkerHandler extends Handler {

        public PayWorkerHandler(Looper looper) {
            super(looper);
        }


		public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the dialog, blocks on fetchPayResponse, then hides the dialog. A
                // successful response maps to 17, a failed one to 20, and null to 18. If payInfo
                // is null nothing is posted, so payInProgress stays true.
                case 32: // 请求支付数据
                    if (payInfo != null) {
						uiHandler.sendEmptyMessage(16);
                        AbsSdkPlugin.PayResponse response = fetchPayResponse();
						uiHandler.sendEmptyMessage(19);

                        if (response != null && response.isSuccess()) {
							uiHandler.obtainMessage(17, response).sendToTarget();
                        } else if (response != null && !response.isSuccess()) {
							uiHandler.obtainMessage(20, response).sendToTarget();
                        } else {
							uiHandler.sendEmptyMessage(18);
                        }
                    }
                    break;
            }
        }
    }

}
