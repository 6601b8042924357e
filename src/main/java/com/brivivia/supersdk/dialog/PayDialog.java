/*
 * Shows a payment confirmation for one PayInfoBean. It lists the game name, saved account, cached
 * coin balance and the price in yuan, and sends the charge on a worker thread once confirmed.
 * fillContent creates orderInfoText, which setupOrderInfo fills during onCreate. The isPaying flag
 * is shared by both buttons and the request: confirm sets it and disables itself, cancel will not
 * close the dialog while it is set, and showMessageAndDismiss clears it on the UI thread. Results
 * go out through DefaultSdkPlugin's pay callbacks, and a successful reply can update the cached
 * user's coin balance.
 */
package com.brivivia.supersdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.connection.DefaultSdkPlugin;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.util.AppInfoUtil;
import com.brivivia.supersdk.util.CryptoUtil;
import com.brivivia.supersdk.util.ToastUtil;

import java.math.BigDecimal;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayDialog extends BaseDialog {
    private PayInfoBean payInfo;
    /**
     * True from the confirm click until showMessageAndDismiss runs on the UI thread; both buttons
     * check it.
     */
    private boolean isPaying;

    /**
     * Created in fillContent; setupOrderInfo writes to it, so fillContent must run first.
     */
    private TextView orderInfoText;

    public PayDialog(Context context, PayInfoBean payInfo) {
        super(context);
        this.context = context;
        this.payInfo = payInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("支付");
        setCancelText("取消");
        setConfirmText("支付");

        setupOrderInfo();
    }

    private void setupOrderInfo() {
        // 取消支付
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a request is running, cancel only shows a toast; the dialog cannot be
                // closed this way until the flag is cleared.
                if (isPaying) {
                    Toast.makeText(context,
                            "正在支付，请稍候..", Toast.LENGTH_SHORT).show();
                } else {
                    isPaying = false;
                    // Reports the cancellation through the callback before the dialog closes.
                    DefaultSdkPlugin.notifyPayCancel();
                    dismiss();
                }
            }
        });

        // 支付详情
        String originPrice = payInfo.getPrice() + "";
        String priceYuan;
        // Converts the price to yuan, for display only. Yuan is kept as is, Li is divided by 1000,
        // and any other unit, or no unit at all, is divided by 100. For example, a price string of
        // 1234 in Li shows as 1.234, and 1500 with no unit shows as 15.
        if (payInfo.getMoneyUnit() != null) {
            // divide without a MathContext throws on a quotient that does not terminate, but
            // dividing by 100 or 1000 always gives an exact decimal.
            BigDecimal price = new BigDecimal(originPrice);
            switch (payInfo.getMoneyUnit()) {
                case Yuan:
                    priceYuan = price.multiply(new BigDecimal(1)).toString();
                    break;
                case Li:
                    priceYuan = price.divide(new BigDecimal(1000)).toString();
                    break;
                default:
                    priceYuan = price.divide(new BigDecimal(100)).toString();
            }
        } else {
            BigDecimal fenPerYuan = new BigDecimal(100);
            priceYuan = (new BigDecimal(originPrice).divide(fenPerYuan)).toString();
        }
        String gameNameLine = "游戏名称：" + AppInfoUtil.getAppName(context) + "<br />";
        String accountLine = "充值账号：" + ConfigPrefs.getInstance().getSavedUserName() + "<br />";
        // The balance comes from the cached user, not from the server; the success branch of
        // startPayRequest is what updates it.
        String balanceLine = "账号余额：" + SdkManager.getUserInfo().getCoinNum() + "平台币<br/>";
        String amountLine = "充值金额：" + priceYuan + "元</font><br />";


        // Html.fromHtml turns the br tags into line breaks in the TextView.
        orderInfoText.setText(Html.fromHtml("订单信息：<br /><br/>" + gameNameLine + accountLine + balanceLine + amountLine));

        // 确认支付按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores repeat clicks. The flag is set before the thread starts and is cleared
                // in showMessageAndDismiss.
                if (isPaying) {
                    return;
                }
                isPaying = true;
                confirmButton.setText("支付中..");
                confirmButton.setEnabled(false);

                startPayRequest();
            }
        });
    }

    /**
     * Sends the charge on a new thread after a one-second pause. The user name and token come from
     * SdkManager, and only the token is encrypted.
     */
    void startPayRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    String userName = SdkManager.getUserName();
                    String token = CryptoUtil.encrypt(SdkManager.getUserToken());
                    long appId = DefaultSdkPlugin.getAppId();
                    String rechargeAmount = payInfo.getPrice() + "";
                    // The amount sent differs from the amount shown. Yuan is multiplied by 100 and
                    // Li is divided by 10, while other units or a null unit pass through
                    // unchanged, so every case ends in hundredths of a yuan. For example, 15 Yuan
                    // is sent as 1500 and 1500 Li as 150.
                    if (payInfo.getMoneyUnit() != null) {
                        BigDecimal price = new BigDecimal(rechargeAmount);
                        switch (payInfo.getMoneyUnit()) {
                            case Yuan:
                                rechargeAmount = price.multiply(new BigDecimal(100)).toString();
                                break;
                            case Li:
                                rechargeAmount = price.divide(new BigDecimal(10)).toString();
                                break;
                        }
                    }

                    String priceUnitDesc = payInfo.getPriceUnitDesc();
                    String gameOrderId = payInfo.getServerPayData();
                    String serverId = payInfo.getServerId();
                    String roleId = payInfo.getRoleId();
                    String roleName = payInfo.getRoleName();
                    // ext1 is forwarded as penetrate only when it is non-empty; otherwise the key
                    // is left out of the request.
                    String penetrate = payInfo.getExt1();

                    Hashtable<String, Object> paramTable = new Hashtable<String, Object>();
                    paramTable.put("api", 51012);
                    paramTable.put("userName", userName);
                    paramTable.put("token", token);
                    paramTable.put("gameId", appId);  // 游戏id
                    paramTable.put("rechargeOrigin", 1);
                    paramTable.put("money", rechargeAmount);
                    paramTable.put("gameOrderId", gameOrderId); // 游戏订单号
                    paramTable.put("serverId", serverId);
                    paramTable.put("roleId", roleId);
                    paramTable.put("roleName", roleName);
                    if (!TextUtils.isEmpty(penetrate)) {
                        paramTable.put("penetrate", penetrate);
                    }

                    paramTable.put("currency", priceUnitDesc);

                    String response = DefaultSdkPlugin.httpRequest(paramTable);
                    // The reply must be a JSON array; anything else throws into the catch below.
                    JSONArray jsonArray = new JSONArray(response);
                    int length = jsonArray.length();
                    // Only the first item with api 51012 is acted on. Other items are skipped, and
                    // the loop stops after the match.
                    for (int i = 0; i < length; i++) {
                        JSONObject itemObj = jsonArray.getJSONObject(i);

                        int api = itemObj.getInt("api");
                        int code = itemObj.getInt("code");
                        String message = itemObj.getString("message");

                        if (api == 51012) {
                            if (code == BaseResponse.CODE_SUCCESS) {
                                JSONObject dataObj = itemObj.getJSONObject("data");
                                // -1 stands for an absent coin field, so a reply without it leaves
                                // the cached balance as it is. The update is also skipped when no
                                // cached user exists.
                                double tempCoin = dataObj.optDouble("coin", -1);
                                if (tempCoin != -1 && SdkManager.getUserInfo() != null) {
                                    SdkManager.getUserInfo().setCoinNum(tempCoin);
                                }
                                // 监听回调
                                DefaultSdkPlugin.notifyPaySuccess();

                                showMessageAndDismiss("支付成功.", PayDialog.this);
                            } else {
                                // 监听回调
                                DefaultSdkPlugin.notifyPayFailed(message);
                                showMessageAndDismiss(message, PayDialog.this);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a malformed reply or a missing api, code or message
                    // key, is reported as a payment failure with the exception's text.
                    e.printStackTrace();
                    // 监听回调
                    DefaultSdkPlugin.notifyPayFailed(e.getMessage());
                    showMessageAndDismiss("支付失败.", PayDialog.this);
                }
            }
        }).start();
    }

    // 弹出提示消息并关闭当前对话框
    void showMessageAndDismiss(String message, final PayDialog dialog) {
        // Besides closing the dialog, this is where isPaying is cleared and the confirm button
        // re-enabled, on the UI thread, for both success and failure.
        ToastUtil.showToast(message);

        DefaultSdkPlugin.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPaying = false;
                confirmButton.setEnabled(true);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void fillContent(LinearLayout content) {

        TextView tipView = new TextView(context);
        tipView.setText("\n提示：1元=1平台币，若账号余额不足，请联系运营添加平台币！");
        tipView.setTextSize(10);
        tipView.setTextColor(Color.parseColor("#FF0000"));
        LinearLayout.LayoutParams tipParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.gravity = Gravity.CENTER;
        tipParams.leftMargin = 30;
        tipParams.rightMargin = 20;
        tipView.setLayoutParams(tipParams);
        content.addView(tipView);

        // 订单信息
        orderInfoText = new TextView(context);
        orderInfoText.setTextSize(14);
        orderInfoText.setTextColor(Color.parseColor("#ADADAD"));
        LinearLayout.LayoutParams orderInfoLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        orderInfoLayoutParams.gravity = Gravity.CENTER;
        orderInfoLayoutParams.leftMargin = 30;
        orderInfoLayoutParams.rightMargin = 30;
        orderInfoLayoutParams.topMargin = 20;
        orderInfoText.setLayoutParams(orderInfoLayoutParams);
        content.addView(orderInfoText);

    }
}
