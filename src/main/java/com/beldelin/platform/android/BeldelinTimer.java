package com.beldelin.platform.android;

public class BeldelinTimer {
	/** Reports a paid purchase of the order to the platform server. */
	public static void platFormPurchase(String type, String ext, String price, String orderId, String token,
			Beldelin.PurchaseListener listener) {
		Beldelin.request("purchase", (code, msg, entity) -> listener.onComplete(code, msg), "type", type, "ext", ext,
				"price", price, "order_id", orderId, "token", token);
	}
}
