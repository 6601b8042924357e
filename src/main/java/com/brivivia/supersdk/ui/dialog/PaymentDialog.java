/*
 * Shows an order summary for a PayInfoBean and, on confirm, sends a recharge request on a
 * background thread, then reports the outcome to DefaultSdkPlugin listeners and closes.
 * fillContent builds the tip and orderInfoView, which onCreate then fills through bindOrderInfo,
 * so that view must exist before bindOrderInfo runs. The paying flag is shared by both button
 * listeners and finishPayWithMessage: it is set on confirm, blocks cancelling while the request
 * runs, and is cleared on the UI thread once a result arrives. Prices are converted to yuan for
 * display and to fen for the request.
 */
package com.brivivia.supersdk.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.NonNull;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.dialog.BaseDialog;
import com.brivivia.supersdk.connection.DefaultSdkPlugin;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.net.BaseResponse;
import com.brivivia.supersdk.util.CryptoUtil;
import com.brivivia.supersdk.util.ToastUtil;
import com.brivivia.supersdk.util.AppInfoUtil;
import com.brivivia.supersdk.storage.ConfigPrefs;

import java.math.BigDecimal;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付对话框
 */
@SuppressLint("NewApi")
public class PaymentDialog extends BaseDialog {

	/**
	 * Order data from the caller, read once to build the summary and again on the worker thread to
	 * build the request.
	 */
	PayInfoBean payInfo;
	private TextView orderInfoView;
	/**
	 * True from the confirm tap until the UI-thread task posted by finishPayWithMessage runs; only
	 * written on the UI thread.
	 */
	private boolean paying;

	public PaymentDialog(@NonNull Context context, PayInfoBean payInfo) {
		super(context);
		this.context = context;
		this.payInfo = payInfo;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitleText("支付");
		setCancelText("取消");
		setConfirmText("支付");
		
		bindOrderInfo();
	}

	/**
	 * Wires both buttons and renders the summary, using cancelButton and confirmButton from
	 * BaseDialog and the orderInfoView created in fillContent.
	 */
	private void bindOrderInfo() {
		//取消按钮
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// While a request is in flight, cancel only shows a toast, so the pay-cancel
				// callback cannot follow a payment that has already started.
				if(paying){
					Toast.makeText(context, "正在支付，请稍候..", Toast.LENGTH_SHORT).show();
				} else {
					paying = false;
					// Listeners are told about the cancel before the dialog closes.
					DefaultSdkPlugin.notifyPayCancel();
					PaymentDialog.this.dismiss();
				}
				
			}
		});
		//显示支付信息
		String amount = payInfo.getPrice()+"";
		// Display amount in yuan: Li divides by 1000 (1500 -> 1.5), Yuan keeps the value, and any
		// other unit or a null unit is treated as fen and divided by 100 (1234 -> 12.34). Dividing
		// by a power of ten always terminates, so divide without a rounding mode gives an exact
		// result here.
		if(payInfo.getMoneyUnit() != null){
			BigDecimal price = new BigDecimal(amount);
			switch(payInfo.getMoneyUnit()){
			//厘
			case Li:
				amount = price.divide(new BigDecimal(1000)).toString();
				break;
			//元
			case Yuan:
				amount = price.multiply(new BigDecimal(1)).toString();
				break;
			//默认分
			default:
				amount = price.divide(new BigDecimal(100)).toString();
				break;
			}
		} else {
			BigDecimal fenPerYuan = new BigDecimal(100);
			BigDecimal price = new BigDecimal(amount);
			amount = price.divide(fenPerYuan).toString();
		}
		
		// The summary is HTML, so each <br /> becomes a line break once passed through
		// Html.fromHtml; the balance comes from the current SdkManager user info.
		String html = "游戏名称："+AppInfoUtil.getAppName(context)+"<br />";
		html += "充值账号："+ConfigPrefs.getInstance().getSavedUserName()+"<br />";
		html += "账号余额："+SdkManager.getUserInfo().getCoinNum()+"平台币<br/>";
		html += "充值金额："+amount+"元</font><br />";
		orderInfoView.setText(Html.fromHtml("订单信息："+"<br /><br/>" +html));
		//支付按钮
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The flag and the disabled button both stop repeated taps from starting a second
				// request.
				if(!paying){
					paying = true;
					confirmButton.setText("支付中..");
					confirmButton.setEnabled(false);
					//请求支付
					startPayRequest();
				}
				
			}
		});
	}
	
	/**
	 * 支付请求
	 */
	void startPayRequest(){
		// Network and JSON work run off the UI thread; each tap that passes the paying check
		// starts exactly one thread.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					
					String userName = SdkManager.getUserName();
					// The session token is sent encrypted through CryptoUtil.
					String token = CryptoUtil.encrypt(SdkManager.getUserToken());
					long gameId = DefaultSdkPlugin.getAppId();
					String money = payInfo.getPrice()+"";
					//换算为分
					if(payInfo.getMoneyUnit() != null){
						BigDecimal price = new BigDecimal(money);
						switch(payInfo.getMoneyUnit()){
						case Li:
							money = price.divide(new BigDecimal(10)).toString();
							break;
						case Yuan:
							money = price.multiply(new BigDecimal(100)).toString();
							break;
						}
					}
					String currency = payInfo.getPriceUnitDesc();
					// The server pay data is sent as the game's order id.
					String gameOrderId = payInfo.getServerPayData();
					String serverId = payInfo.getServerId();
					String roleId = payInfo.getRoleId();
					String roleName = payInfo.getRoleName();
					String ext1= payInfo.getExt1();
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put("api", 51012);
					params.put("userName", userName);
					params.put("token", token);
					params.put("gameId", gameId);
					params.put("rechargeOrigin", 1);
					params.put("money", money);
					params.put("gameOrderId", gameOrderId);
					params.put("serverId", serverId);
					params.put("roleId", roleId);
					params.put("roleName", roleName);
					// Optional pass-through value, left out of the request entirely when ext1 is
					// null or empty.
					if (!TextUtils.isEmpty(ext1)) {
						params.put("penetrate", ext1);
					}
					params.put("currency", currency);
					// The raw reply is parsed below as a JSON array of per-api results, each with
					// api, code and message.
					String json = DefaultSdkPlugin.httpRequest(params);
					
					JSONArray array = new JSONArray(json);
					int len = array.length();
					// Only the first entry whose api is 51012 decides the outcome; an empty array
					// or one without such an entry produces no callback and no dismissal.
					for(int i=0;i<len;i++){
						JSONObject obj = array.getJSONObject(i);
						int api = obj.getInt("api");
						int code = obj.getInt("code");
						String message = obj.getString("message");
						
						if(api == 51012){
							if(code == BaseResponse.CODE_SUCCESS){
								JSONObject dataObj = obj.getJSONObject("data");
								// A missing or non-numeric coin yields -1, which skips the balance
								// update; the null check covers a missing user.
								double coin = dataObj.optDouble("coin", -1);
								if (coin != -1 && SdkManager.getUserInfo() != null) {
									SdkManager.getUserInfo()
											.setCoinNum(coin);
								}
								// Listeners hear of success before the toast and the dismissal.
								DefaultSdkPlugin.notifyPaySuccess();
								finishPayWithMessage("支付成功.", PaymentDialog.this);
							}
							else{
								DefaultSdkPlugin.notifyPayFailed(message);
								finishPayWithMessage(message, PaymentDialog.this);
							}
							break;
						}
					}
					
				} catch (Exception e) {
					// Any exception, such as a missing api, code or message key, a body that is
					// not an array, or an interrupted sleep, is reported with the exception's
					// message while the user sees a generic toast.
					e.printStackTrace();
					DefaultSdkPlugin.notifyPayFailed(e.getMessage());
					finishPayWithMessage("支付失败.",PaymentDialog.this);
				}
				
			}
		});
		thread.start();
	}
	
	/**
	 * 显示支付结果
	 * @param result
	 * @param dialog
	 */
	void finishPayWithMessage(String result, final PaymentDialog dialog){
		// Called from the worker thread; only the state reset and the dismissal are posted to the
		// UI thread.
		ToastUtil.show(result);
		DefaultSdkPlugin.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Reset runs on the UI thread, where the button listeners read paying and the
				// button state.
				paying = false;
				confirmButton.setEnabled(true);
				dialog.dismiss();
				
			}
		});
	}

	/**
	 * Adds the red exchange-rate tip and then the empty orderInfoView, so the tip comes before the
	 * order summary in the layout.
	 */
	@Override
	public void fillContent(LinearLayout layout) {
		
		//实际比例说明
		TextView payDesc = new TextView(context);
		String desc = "\n提示：1元=1平台币，若账号余额不足，请联系运营添加平台币！";
		payDesc.setText(desc);
		payDesc.setTextSize(10);
		payDesc.setTextColor(Color.parseColor("#FF0000"));
		// Margins are raw pixel values.
		LayoutParams desParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		desParams.gravity = Gravity.CENTER;
		desParams.leftMargin = 30;
		desParams.rightMargin = 20;
		payDesc.setLayoutParams(desParams);
		layout.addView(payDesc);
		
		orderInfoView = new TextView(context);
		orderInfoView.setTextSize(14);
		orderInfoView.setTextColor(Color.parseColor("#ADADAD"));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.leftMargin = 30;
		params.rightMargin = 30;
		params.topMargin = 20;
		orderInfoView.setLayoutParams(params);
		layout.addView(orderInfoView);
	}

}
