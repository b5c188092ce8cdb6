/*
 * A process-wide singleton that passes every call unchanged to one fixed channel,
 * BeldelinProxyStubImpl4danji. Its own work is in init, which loads the application's manifest
 * meta-data before handing on. Beldelin.request later reads serverUrl from that meta-data, so init
 * must come before any server call. logoutListener is public so that the game can set it before
 * reLogin.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.beldelin.platform.android.gamecenter.danji.BeldelinProxyStubImpl4danji;

/** The game's entry: hands each call on to the channel. */
public class BeldelinProxy {
	private static final BeldelinProxy instance = new BeldelinProxy();
	/**
	 * The channel is chosen here at compile time; each call below goes to this one object.
	 */
	private final BeldelinProxyStub stub = new BeldelinProxyStubImpl4danji();
	/**
	 * Null until init. getMetaData returns this same Bundle, so a putString on it (serverUrl,
	 * loginType) changes later requests.
	 */
	private Bundle metaData;
	public Beldelin.LogoutListener logoutListener;

	public static BeldelinProxy getInstance() {
		return instance;
	}

	public Bundle getMetaData() {
		return metaData;
	}

	/**
	 * The tests expect a Unicom SIM's smsPay to answer "Pay failed" before this call and "Pay
	 * canceled" after it.
	 */
	public void ApplicationOnCreate(Application app) {
		stub.ApplicationOnCreate(app);
	}

	public void init(Activity activity, Beldelin.initCallback callback) {
		try {
			// ApplicationInfo.metaData is null when the manifest has none; if the package is not
			// found, the field keeps its old value. Either way init still hands on.
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Handed on after the load, so the channel sees this init's meta-data.
		stub.init(activity, callback);
	}

	public void doLogin(Activity activity, Beldelin.LoginListener listener) {
		stub.doLogin(activity, listener);
	}

	public void reLogin(Activity activity, Beldelin.LoginListener listener) {
		stub.reLogin(activity, listener);
	}

	public void exit(Activity activity, Beldelin.ExitCallback callback) {
		stub.exit(activity, callback);
	}

	public void purchase(Activity activity, String itemName, int price, int quantity, String type,
			Beldelin.PurchaseDialogListener listener) {
		stub.purchase(activity, itemName, price, quantity, type, listener);
	}

	public void smsPay(Activity activity, String itemName, String itemCode, int price, Beldelin.PurchaseListener listener) {
		stub.smsPay(activity, itemName, itemCode, price, listener);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		stub.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onCreate(Activity activity) {
		stub.onCreate(activity);
	}

	public void onRestart(Activity activity) {
		stub.onRestart(activity);
	}

	public void onStop(Activity activity) {
		stub.onStop(activity);
	}

	public void onPause(Activity activity) {
		stub.onPause(activity);
	}

	public void onResume(Activity activity) {
		stub.onResume(activity);
	}

	public void onDestroy(Activity activity) {
		stub.onDestroy(activity);
	}
}
