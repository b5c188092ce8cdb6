/*
 * Runs in-game payment for one of three SIM-card billing SDKs (Purchase, Unicom Utils, EgamePay),
 * chosen by the value of BeldelinUtil.getSimType (1, 2 or 3). The SDK setup depends on that value:
 * ApplicationOnCreate prepares simType 2 at process start, and init prepares the other two and
 * loads billing codes from the asset danji.dat into config. init must run before doLogin, reLogin
 * and smsPay, because it sets beldelinProxy, simName, config and mmPurchase. smsPay first requests
 * an order from the platform, then starts the carrier payment on the UI thread, and on success
 * reports the result back through BeldelinTimer. The simType 1 SDK answers both init and orders
 * through one shared listener, mmPurchaseListener, which finds the pending payment through the
 * purchaseListener field.
 */
package com.beldelin.platform.android.gamecenter.danji;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.Beldelin.ExitCallback;
import com.beldelin.platform.android.Beldelin.GetOrderListener;
import com.beldelin.platform.android.Beldelin.LoginListener;
import com.beldelin.platform.android.Beldelin.PurchaseDialogListener;
import com.beldelin.platform.android.Beldelin.PurchaseListener;
import com.beldelin.platform.android.Beldelin.initCallback;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinTimer;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.unicom.dcLoader.Utils;
import com.unicom.dcLoader.Utils.UnipayPayResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class BeldelinProxyStubImpl4danji implements BeldelinProxyStub {

	/**
	 * Set only in init; doLogin and reLogin dereference it, so calling them before init throws a
	 * NullPointerException.
	 */
	private BeldelinProxy beldelinProxy;

	/** 手机卡类型 */
	int simType = 0;
	/**
	 * Used only in the unsupported-amount toast; stays empty when simType is not 1, 2 or 3.
	 */
	String simName = "";

	public void ApplicationOnCreate(Application app) {
		// Computed here as well as in init, because this runs at application start, before any
		// activity exists.
		simType = BeldelinUtil.getSimType(app);
		Log.i("KunlunProxyStubImpl4danji", "ApplicationOnCreate:" + simType);
		if (simType == 2) {
			String processName = getProcessName(app);
			// getProcessName returns "" when no process matches, so the native library is loaded
			// only when the current process name equals the package name.
			if (processName.equals(app.getPackageName())) {
				System.loadLibrary("megjb");
			}
			// 1,初始化
			Utils.getInstances().initSDK(app, new UnipayPayResultListener() {
				@Override
				public void PayResult(String arg0, int arg1, int arg2,
						String arg3) {
					Log.i("KunlunProxyStubImpl4danji", "PayResult:" + arg0 + "|"
							+ arg1 + "|" + arg2 + "|" + arg3);
				}
			});
		}
	}

	/**
	 * Finds the running process whose pid equals this process's pid; returns "" when none matches.
	 */
	private static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo procInfo : am
				.getRunningAppProcesses()) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return "";
	}

	@Override
	public void init(Activity activity, initCallback callback) {
		beldelinProxy = BeldelinProxy.getInstance();
		simType = BeldelinUtil.getSimType(activity);
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "init:" + simType);
		// 读取计费文件
		try {
			InputStream input = activity.getResources().getAssets()
					.open("danji.dat");
			config.load(input);
		} catch (Exception e) {
		}
		if(simType==1){
			// Kept because for simType 1 success is reported later by
			// mmPurchaseListener.onInitFinish, not here.
			initListener = callback;
			simName = "移动";
			String appid = config.getProperty("appid", "");
			String appkey = config.getProperty("appkey", "");
			mmPurchase = Purchase.getInstance();
			try {
				mmPurchase.setAppInfo(appid, appkey, 1);
				mmPurchase.init(activity, mmPurchaseListener);
			} catch (Exception e) {
				// Only an exception thrown directly by setAppInfo or init is reported here, with
				// code -1.
				callback.onComplete(-1, "init error:" + e.getMessage());
			}
		}
		// simType 2 and 3 report success at once; for any value other than 1, 2 or 3 the callback
		// is never called.
		if(simType==2){
			simName = "联通";
			callback.onComplete(0, "finish");
		}
		if(simType==3){
			simName = "电信";
			EgamePay.init(activity);
			callback.onComplete(0, "finish");
		}
	}
	
	@Override
	public void doLogin(Activity activity, LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "login");
		// Any loginType other than exactly "weibo", including a missing one, falls through to
		// appLogin.
		String loginType = beldelinProxy.getMetaData().getString("loginType");
		if("weibo".equals(loginType)){
			Beldelin.weiboLogin(activity, listener);
		}else{
			Beldelin.appLogin(activity, listener);
		}
	}

	@Override
	public void reLogin(Activity activity, LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "reLogin");
		// Order matters: the platform session is cleared and the logout listener is told before
		// the new login starts.
		Beldelin.logout(activity);
		if(beldelinProxy.logoutListener!=null){
			beldelinProxy.logoutListener.onLogout("success");
		}
		doLogin(activity, listener);
	}

	@Override
	public void exit(Activity activity, ExitCallback callback) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "exit");
		// No exit dialog is shown; the game is simply told to handle exit itself.
		callback.onNodialog();
	}

	@Override
	public void purchase(final Activity activity, final String itemName,
			final int price, final int quantity, final String mycard_type,
			final PurchaseDialogListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "purchase:" + itemName + "," + price + "," + quantity + "," + mycard_type);
		// quantity is only logged; the platform gets just the item name and the price.
		Beldelin.prepareSingleChannelPurchase(activity, mycard_type, listener);
		Beldelin.appPay(activity, itemName, price);
	}

	/**
	 * Holds the wrapper for the single simType 1 order in progress; each new order overwrites it,
	 * so only the latest order receives onBillingFinish.
	 */
	PurchaseListener purchaseListener;
	
	/**
	 * 话费充值
	 * @param activity 游戏activity
	 * @param itemName 商品名称
	 * @param itemCode 商品编码
	 * @param price 商品价格
	 * @param listener 充值回调监听
	 */
	public void smsPay(final Activity activity, final String itemName, final String itemCode, final int price, final PurchaseListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "smsPay:" + activity + "," + itemName + "," + itemCode + "," + price + "," + listener);
		// 1,显示进度，加载订单
		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		// Each entry is a key, the characters quote-colon-quote, then the value; price 600 gives
		// price":"600. listToJson turns the list into Beldelin.PAY_ORDER_EXT before getOrder is
		// called.
		List<String> list_ext = new ArrayList<String>();
		list_ext.add("itemName\":\"" + itemName);
		list_ext.add("itemCode\":\"" + itemCode);
		list_ext.add("price\":\"" + price);
		list_ext.add("simType\":\"" + simType);
		list_ext.add("package\":\"" + activity.getPackageName());
		Beldelin.PAY_ORDER_EXT = BeldelinUtil.listToJson(list_ext);
		Beldelin.getOrder("sms", new GetOrderListener() {
			@Override
			public void onComplete(int errorCode, String msg, BeldelinDataEntity entity) {
				BeldelinToastUtil.hideProgressDialog();
				String order_id = "";
				String token = "";
				// If the order request fails or the JSON lacks the fields, order_id and token stay
				// "" and payment still goes ahead.
				if (errorCode == 0) {
					String result = entity.getData();
					try {
						JSONObject data_result = BeldelinUtil.parseJson(result);
						order_id = data_result.optString("order_id", "");
						token = data_result.optString("token", "");
					} catch (JSONException e) {}
				}
				final String fixorder_id = order_id;
				final String fixtoken = token;
				// Wraps the caller's listener. On success it reports "itemCode:msg" to the
				// platform, so itemCode 6 and msg "Pay successful" send "6:Pay successful". The
				// platform's reply is ignored, and the caller always gets the carrier's result.
				final PurchaseListener orderListener = new PurchaseListener() {
					@Override
					public void onComplete(int errorCode, String msg) {
						if (errorCode == 0) {
							// 充值结果反馈给平台
							BeldelinTimer.platFormPurchase("sms", itemCode + ":" + msg, price + "", fixorder_id, fixtoken, new PurchaseListener() {
								@Override
								public void onComplete(int errorCode, String msg) {}
							});
						}
						listener.onComplete(errorCode, msg);
					}
				};
				activity.runOnUiThread(new Runnable() {
					public void run() {
						String useIdx  = itemCode;
						if(config!=null){
							// The key is simType followed by itemCode: simType 3 with itemCode 10
							// looks up "310". A missing key yields "", which the check below
							// treats as unsupported.
							useIdx  = config.getProperty(simType+itemCode, "").trim();
						}
						if (TextUtils.isEmpty(useIdx)) {
							BeldelinToastUtil.showMessage(activity, simName+"手机卡暂时不支持此金额充值，请选择其它金额！");
							// Code 2 is the same cancel code the SDK branches use, so the caller
							// sees an unsupported amount as a cancellation.
							listener.onComplete(2, "Pay Canceled");
						} else {
							// 移动
							if (simType==1) {
								BeldelinUtil.logd("KunlunProxyStubImpl4danji", "mmPay:" + itemName + "," + useIdx);
								// Must be assigned before order(), because onBillingFinish reads
								// this field to deliver the result.
								purchaseListener = orderListener;
								try {
									mmPurchase.order(activity, useIdx, mmPurchaseListener);
								} catch (Exception e) {
									// A synchronous exception from order() is reported as a
									// failure, code 1.
									orderListener.onComplete(1, "Pay failed");
								}
							} 
							// 联通
							else if (simType==2) {
								BeldelinUtil.logd("KunlunProxyStubImpl4danji", "uniPay:" + itemName + "," + useIdx);
								Utils.getInstances().pay(activity, useIdx, new UnipayPayResultListener() {
									@Override
									public void PayResult(String arg0, int arg1, int arg2, String arg3) {
										BeldelinUtil.logd("KunlunProxyStubImpl4danji", "pay.PayResult:" + arg0 + "|" + arg1 + "|" + arg2 + "|" + arg3);
										// Maps the Unicom status to the shared codes: 1 becomes 0
										// (success), 2 becomes 1 (failure), 3 becomes 2 (cancel),
										// and anything else becomes 1.
										switch (arg1) {
										case 1:
											orderListener.onComplete(0, "Pay successful");
											break;
										case 2:
											orderListener.onComplete(1, "Pay failed");
											break;
										case 3:
											orderListener.onComplete(2, "Pay canceled");
											break;
										default:
											orderListener.onComplete(1, "Pay fail");
											break;
										}
									}
								});
							} else if (simType==3){
								BeldelinUtil.logd("KunlunProxyStubImpl4danji", "egamePay:" + itemName + "," + useIdx);
								// toolsAlias carries the billing code looked up from config, and
								// toolsDesc carries the item name.
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("toolsAlias", useIdx);
								params.put("toolsDesc", itemName);
								EgamePay.pay(activity, params, new EgamePayListener() {
									@Override
									public void payCancel(Map<String, String> arg0) {
										BeldelinUtil.logd("KunlunProxyStubImpl4danji", "egame payCancel");
										orderListener.onComplete(2, "Pay Canceled");
									}
									@Override
									public void payFailed(Map<String, String> arg0, int arg1) {
										BeldelinUtil.logd("KunlunProxyStubImpl4danji", "egame payFailed");
										orderListener.onComplete(1, "Pay Failed");
									}
									@Override
									public void paySuccess(Map<String, String> arg0) {
										BeldelinUtil.logd("KunlunProxyStubImpl4danji", "egame paySuccess");
										orderListener.onComplete(0, "Pay Successful");
									}	
								});
							}
						}
					}
				});
			}
		});
	}
	
	// 动态获取计费信息
	Properties config = new Properties();

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// This and the lifecycle hooks below only log; none of the three SDKs needs lifecycle
		// forwarding here.
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onActivityResult: requestCode="
				+ requestCode + ",resultCode=" + resultCode + ",data=" + data);
	}

	@Override
	public void onCreate(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onCreate");
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onRestart");
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onStop");
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onPause");
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onResume");
	}

	@Override
	public void onDestroy(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onDestroy");
	}
	
//////////////////移动/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private Beldelin.initCallback initListener;
	
	//OnPurchaseListener相关实现
	Purchase mmPurchase;
	/**
	 * A single instance serves both mmPurchase.init and every order, so init results and billing
	 * results arrive through the same object.
	 */
	OnPurchaseListener mmPurchaseListener = new OnPurchaseListener() {

		@Override
		public void onAfterApply() {}

		@Override
		public void onAfterDownload() {}

		@Override
		public void onBeforeApply() {}

		@Override
		public void onBeforeDownload() {}

		@SuppressWarnings("rawtypes")
		@Override
		public void onBillingFinish(int code, HashMap arg1) {
			BeldelinUtil.logd("KunlunProxyStubImpl4danji", "billing finish, status code = " + code);
			if (arg1 != null) {
				Set entries = arg1.entrySet();
				for (Iterator i = entries.iterator(); i.hasNext();) {
					Map.Entry entry = (Map.Entry) i.next();
					Object key = entry.getKey();
					Object value = entry.getValue();
					BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onBillingFinish Map.get(\"" + key + "\")=" + value);
				}
			}
			String orderID = (String) arg1.get("TradeID");//交易ID
			String payCode = (String) arg1.get("Paycode");
			BeldelinUtil.logd("KunlunProxyStubImpl4danji", "billing finish, tradeID = " + orderID + ",paycode = " + payCode);
			// Only codes 102, 104 and 1001 count as success; any other code is reported as failure
			// 1. The TradeID is appended to the success message.
			if (code == 102 || code == 104 || code == 1001) {
				if(purchaseListener!=null){
					purchaseListener.onComplete(0, "Pay Successful:" + orderID);
				}
			} else {
				if(purchaseListener!=null){
					purchaseListener.onComplete(1, "Pay failed");
				}
			}
		}

		@Override
		public void onInitFinish(int code) {
			BeldelinToastUtil.hideProgressDialog();
			// getReason turns the numeric init code into text, which is passed on in the
			// completion message.
			String status = Purchase.getReason(code);
			String text = "初始化结果：" + status;
			if(initListener!=null){
				// Reports 0 whatever the init code was; the actual outcome appears only in the
				// text.
				initListener.onComplete(0, text);
			}
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onQueryFinish(int arg0, HashMap arg1) {
			// do nothing
		}

		@Override
		public void onUnsubscribeFinish(int arg0) {
			// do nothing
		}
		
	};
}
