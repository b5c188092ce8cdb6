/*
 * Lists what a channel must implement for BeldelinProxy: one method for each call the proxy hands
 * on, with the same names and arguments. Every method is void, so results go back only through the
 * Beldelin listener passed in. init also receives the activity after the proxy has loaded its
 * meta-data.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/** A channel's implementation of the calls that BeldelinProxy hands on. */
public interface BeldelinProxyStub {
	void ApplicationOnCreate(Application app);

	void init(Activity activity, Beldelin.initCallback callback);

	void doLogin(Activity activity, Beldelin.LoginListener listener);

	void reLogin(Activity activity, Beldelin.LoginListener listener);

	void exit(Activity activity, Beldelin.ExitCallback callback);

	void purchase(Activity activity, String itemName, int price, int quantity, String type,
			Beldelin.PurchaseDialogListener listener);

	void smsPay(Activity activity, String itemName, String itemCode, int price, Beldelin.PurchaseListener listener);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onCreate(Activity activity);

	void onRestart(Activity activity);

	void onStop(Activity activity);

	void onPause(Activity activity);

	void onResume(Activity activity);

	void onDestroy(Activity activity);
}
