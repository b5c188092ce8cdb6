/* Stand-in for China Telecom's EgamePay SDK: bills nothing and answers unpaid; only test code sets paid. */
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Map;

public class EgamePay {
	/** Set by test code only: payments then succeed. */
	public static boolean paid;
	private static boolean initialised;

	public static void init(Activity activity) {
		initialised = true;
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		if (paid) {
			listener.paySuccess(params);
		} else if (initialised) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, -1);
		}
	}
}
