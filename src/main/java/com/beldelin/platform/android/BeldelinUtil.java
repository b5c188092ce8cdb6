/*
 * Static helpers used around the channel: carrier detection from the SIM, debug logging, and
 * building and parsing JSON.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class BeldelinUtil {
	/** 1 China Mobile, 2 China Unicom, 3 China Telecom, else 0; by the SIM's MCC+MNC. */
	public static int getSimType(Context context) {
		// getSimOperator gives MCC+MNC text such as "46001"; String.valueOf turns a null into
		// "null", which matches no pattern and gives 0.
		String operator = String.valueOf(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());
		// "46000" gives 1, "46001" gives 2 and "46011" gives 3.
		if (operator.matches("4600[02478]")) {
			return 1;
		}
		if (operator.matches("4600[169]")) {
			return 2;
		}
		return operator.matches("460(03|05|11)") ? 3 : 0;
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** Joins entries shaped key":"value into one JSON object. */
	public static String listToJson(List<String> list) {
		// Entries carry the inner quotes, and values are not escaped: ["a\":\"1", "b\":\"2"] gives
		// {"a":"1","b":"2"}.
		return "{\"" + TextUtils.join("\",\"", list) + "\"}";
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}
}
