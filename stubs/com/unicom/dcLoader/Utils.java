/* Stand-in for China Unicom's billing SDK: bills nothing and answers unpaid; only test code sets paid. */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	/** Set by test code only: payments then succeed. */
	public static boolean paid;
	private static final Utils instance = new Utils();
	private boolean initialised;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int result, int detail, String message);
	}

	public static Utils getInstances() {
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		initialised = true;
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		int result = paid ? 1 : initialised ? 3 : 2;
		listener.PayResult(paycode, result, 0, result == 2 ? "SDK not initialised" : "");
	}
}
