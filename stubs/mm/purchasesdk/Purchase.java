/* Stand-in for China Mobile MM's billing SDK: bills nothing and answers unpaid; only test code sets paid. */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
	public static final int INIT_OK = 100, APP_INFO_MISSING = 101, ORDER_OK = 102, ORDER_UNPAID = 401;
	/** Set by test code only: orders are then paid. */
	public static boolean paid;
	private static final Purchase instance = new Purchase();
	private String appid = "", appkey = "";

	public static Purchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appid, String appkey, int mode) {
		this.appid = appid;
		this.appkey = appkey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(appid.isEmpty() || appkey.isEmpty() ? APP_INFO_MISSING : INIT_OK);
	}

	public static String getReason(int code) {
		return code == INIT_OK ? "init ok" : "app info missing";
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		if (paid) {
			result.put("TradeID", UUID.randomUUID().toString());
		}
		listener.onBillingFinish(paid ? ORDER_OK : ORDER_UNPAID, result);
	}
}
