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
    private boolean isPaying;

    private TextView priceText;

    public PayDialog(Context context, PayInfoBean payContext) {
        super(context);
        this.context = context;
        this.payInfo = payContext;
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
                if (isPaying) {
                    Toast.makeText(context,
                            "正在支付，请稍候..", Toast.LENGTH_SHORT).show();
                } else {
                    isPaying = false;
                    DefaultSdkPlugin.notifyPayCancel();
                    dismiss();
                }
            }
        });

        // 支付详情
        String _originPrice = payInfo.getPrice() + "";
        String _parsePrice;
        if (payInfo.getMoneyUnit() != null) {
            BigDecimal priceCent = new BigDecimal(_originPrice);
            switch (payInfo.getMoneyUnit()) {
                case Yuan:
                    _parsePrice = priceCent.multiply(new BigDecimal(1)).toString();
                    break;
                case Li:
                    _parsePrice = priceCent.divide(new BigDecimal(1000)).toString();
                    break;
                default:
                    _parsePrice = priceCent.divide(new BigDecimal(100)).toString();
            }
        } else {
            BigDecimal priceCent = new BigDecimal(100);
            _parsePrice = (new BigDecimal(_originPrice).divide(priceCent)).toString();
        }
        String payBoxName = "游戏名称：" + AppInfoUtil.getAppName(context) + "<br />";
        String payUserName1 = "充值账号：" + ConfigPrefs.getInstance().getSavedUserName() + "<br />";
        String payWealth = "账号余额：" + SdkManager.getUserInfo().getCoinNum() + "平台币<br/>";
        String payUserName = "充值金额：" + _parsePrice + "元</font><br />";


        priceText.setText(Html.fromHtml("订单信息：<br /><br/>" + payBoxName + payUserName1 + payWealth + payUserName));

        // 确认支付按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPaying) {
                    return;
                }
                isPaying = true;
                confirmButton.setText("支付中..");
                confirmButton.setEnabled(false);

                bindButtonTouch();
            }
        });
    }

    void bindButtonTouch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    String _userName = SdkManager.getUserName();
                    String _token = CryptoUtil.encrypt(SdkManager.getUserToken());
                    long _appID = DefaultSdkPlugin.getAppId();
                    String _rechargeAmount = payInfo.getPrice() + "";
                    if (payInfo.getMoneyUnit() != null) {
                        BigDecimal priceCent = new BigDecimal(_rechargeAmount);
                        switch (payInfo.getMoneyUnit()) {
                            case Yuan:
                                _rechargeAmount = priceCent.multiply(new BigDecimal(100)).toString();
                                break;
                            case Li:
                                _rechargeAmount = priceCent.divide(new BigDecimal(10)).toString();
                                break;
                        }
                    }

                    String _priceUnitDesc = payInfo.getPriceUnitDesc();
                    String _gameOrderID = payInfo.getServerPayData();
                    String _serverID = payInfo.getServerId();
                    String _roleID = payInfo.getRoleId();
                    String _roleName = payInfo.getRoleName();
                    String _penetrate = payInfo.getExt1();

                    Hashtable<String, Object> paramTable = new Hashtable<String, Object>();
                    paramTable.put("api", 51012);
                    paramTable.put("userName", _userName);
                    paramTable.put("token", _token);
                    paramTable.put("gameId", _appID);  // 游戏id
                    paramTable.put("rechargeOrigin", 1);
                    paramTable.put("money", _rechargeAmount);
                    paramTable.put("gameOrderId", _gameOrderID); // 游戏订单号
                    paramTable.put("serverId", _serverID);
                    paramTable.put("roleId", _roleID);
                    paramTable.put("roleName", _roleName);
                    if (!TextUtils.isEmpty(_penetrate)) {
                        paramTable.put("penetrate", _penetrate);
                    }

                    paramTable.put("currency", _priceUnitDesc);

                    String response = DefaultSdkPlugin.httpRequest(paramTable);
                    JSONArray jsonArray = new JSONArray(response);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject itemObj = jsonArray.getJSONObject(i);

                        int api = itemObj.getInt("api");
                        int _code = itemObj.getInt("code");
                        String _message = itemObj.getString("message");

                        if (api == 51012) {
                            if (_code == 1) {
                                JSONObject dataObj = itemObj.getJSONObject("data");
                                double tempCoin = dataObj.optDouble("coin", -1);
                                if (tempCoin != -1 && SdkManager.getUserInfo() != null) {
                                    SdkManager.getUserInfo().setCoinNum(tempCoin);
                                }
                                // 监听回调
                                DefaultSdkPlugin.notifyPaySuccess();

                                showMessageAndDismiss("支付成功.", PayDialog.this);
                            } else {
                                // 监听回调
                                DefaultSdkPlugin.notifyPayFailed(_message);
                                showMessageAndDismiss(_message, PayDialog.this);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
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

        TextView leftText1 = new TextView(context);
        leftText1.setText("\n提示：1元=1平台币，若账号余额不足，请联系运营添加平台币！");
        leftText1.setTextSize(10);
        leftText1.setTextColor(Color.parseColor("#FF0000"));
        LinearLayout.LayoutParams leftLayoutParams1 =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLayoutParams1.gravity = Gravity.CENTER;
        leftLayoutParams1.leftMargin = 30;
        leftLayoutParams1.rightMargin = 20;
        leftText1.setLayoutParams(leftLayoutParams1);
        content.addView(leftText1);

        // 订单信息
        priceText = new TextView(context);
        priceText.setTextSize(14);
        priceText.setTextColor(Color.parseColor("#ADADAD"));
        LinearLayout.LayoutParams gameNameLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gameNameLayoutParams.gravity = Gravity.CENTER;
        gameNameLayoutParams.leftMargin = 30;
        gameNameLayoutParams.rightMargin = 30;
        gameNameLayoutParams.topMargin = 20;
        priceText.setLayoutParams(gameNameLayoutParams);
        content.addView(priceText);

    }
}
