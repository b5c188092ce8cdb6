/*
 * Makes the game's server calls as HTTP GETs: each public call names an action and name/value
 * pairs, and request runs the GET on a new thread and hands retcode, retmsg and data to a listener
 * on that thread. Static fields carry state between calls. A successful login stores the uid,
 * getOrder and appPay send it, and logout clears it. prepareSingleChannelPurchase must run before
 * appPay so that the pay type and listener are set. The server URL comes from BeldelinProxy's
 * meta-data, so BeldelinProxy.init must run before any call here.
 */
package com.beldelin.platform.android;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Sign-in, orders and payment at the platform server, whose URL is the meta-data serverUrl. */
public class Beldelin {
	public interface initCallback {
		void onComplete(int code, String msg);
	}

	public interface LoginListener {
		void onComplete(int code, String msg, BeldelinDataEntity entity);
	}

	public interface LogoutListener {
		void onLogout(String msg);
	}

	public interface ExitCallback {
		void onNodialog();
	}

	public interface PurchaseListener {
		void onComplete(int code, String msg);
	}

	public interface PurchaseDialogListener {
		void onComplete(int code, String msg);
	}

	public interface GetOrderListener {
		void onComplete(int code, String msg, BeldelinDataEntity entity);
	}

	/** The order's extras as JSON, sent with the next getOrder. */
	public static String PAY_ORDER_EXT = "";
	/**
	 * Empty until a login answers code 0 with a uid, and empty again after logout; getOrder and
	 * appPay send it even when empty.
	 */
	private static String uid = "";
	private static String payType = "";
	private static PurchaseDialogListener payListener;

	public static void appLogin(Activity activity, LoginListener listener) {
		login("app", listener);
	}

	public static void weiboLogin(Activity activity, LoginListener listener) {
		login("weibo", listener);
	}

	private static void login(String type, LoginListener listener) {
		request("login", (code, msg, entity) -> {
			if (code == 0) {
				try {
					// optString gives "" when the data has no uid; if the data is not JSON, the
					// exception is dropped and uid keeps its earlier value.
					uid = BeldelinUtil.parseJson(entity.getData()).optString("uid");
				} catch (JSONException e) {
				}
			}
			// Called for failures too, on the worker thread, with the entity as request built it.
			listener.onComplete(code, msg, entity);
		}, "type", type);
	}

	public static void logout(Activity activity) {
		uid = "";
	}

	public static void getOrder(String type, GetOrderListener listener) {
		request("order", listener, "type", type, "uid", uid, "ext", PAY_ORDER_EXT);
	}

	public static void prepareSingleChannelPurchase(Activity activity, String type, PurchaseDialogListener listener) {
		payType = type;
		payListener = listener;
	}

	public static void appPay(Activity activity, String itemName, int price) {
		// Read once here, so the answer goes to the listener set before this call even if
		// prepareSingleChannelPurchase runs again meanwhile.
		PurchaseDialogListener listener = payListener;
		request("pay", (code, msg, entity) -> listener.onComplete(code, msg), "type", payType, "uid", uid,
				"item", itemName, "price", String.valueOf(price));
	}

	/** GETs serverUrl + action with the name/value pairs on a worker thread; the listener is called there. */
	static void request(String action, GetOrderListener listener, String... params) {
		new Thread(() -> {
			// Stays 1 unless the server answered, so any exception (no meta-data, bad URL, I/O,
			// JSON without retcode) reaches the listener as code 1, with the exception text as msg
			// and empty data.
			int code = 1;
			String msg, data = "";
			try {
				StringBuilder url = new StringBuilder(BeldelinProxy.getInstance().getMetaData().getString("serverUrl") + action);
				for (int i = 0; i < params.length; i += 2) {
					// Even indexes are names and odd indexes are values, and only values are
					// encoded: ("type","app","uid","u1") gives "?type=app&uid=u1".
					url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
				}
				try (Scanner scanner = new Scanner(new URL(url.toString()).openStream(), "UTF-8")) {
					// The "\\A" delimiter makes next() return the whole body as one token; an
					// empty body throws and is reported as code 1.
					JSONObject answer = BeldelinUtil.parseJson(scanner.useDelimiter("\\A").next());
					code = answer.getInt("retcode");
					msg = answer.optString("retmsg");
					// A nested object comes back as its JSON text, e.g. {"uid":"u1","type":"app"}.
					data = answer.optString("data");
				}
			} catch (Exception e) {
				msg = e.toString();
			}
			listener.onComplete(code, msg, new BeldelinDataEntity(data));
		}).start();
	}
}
