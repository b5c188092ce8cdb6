/*
 * Runs a game's calls once, in order, under Robolectric and prints each answer, with
 * PlatformServer listening on port 8086. SIM, item code and price come from system properties.
 * Answers come from worker threads and the main looper, so after each call await idles until the
 * running count of answers reaches the expected total.
 */
package com.beldelin.platform.android.gamecenter.danji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.beldelin.platform.android.BeldelinProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import platformserver.PlatformServer;

/**
 * The start: a game's calls through BeldelinProxy, with the platform server stand-in running.
 * mvn test -Dtest=DanjiExample -Dsim=46001 -Dcode=10 -Dprice=10
 */
@RunWith(RobolectricTestRunner.class)
public class DanjiExample {
	/**
	 * A running total, so each await target is the previous one plus the answers the next call
	 * gives.
	 */
	private int answers;

	private void print(String job, int code, String msg) {
		System.out.println(">>> " + job + ": " + code + " " + msg);
		answers++;
	}

	/** Idles the main looper until the worker threads have given n answers in all. */
	private void await(int n) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s; on timeout it returns without failing and the
		// run goes on.
		for (int i = 0; i < 500 && answers < n; i++) {
			// Runs tasks posted to the main looper, where callbacks can be delivered.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		PlatformServer.start(8086);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets the operator that BeldelinUtil.getSimType reads; the default "46000" gives 1.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator(System.getProperty("sim", "46000"));
		String code = System.getProperty("code", "10");
		int price = Integer.parseInt(System.getProperty("price", "10"));
		BeldelinProxy proxy = BeldelinProxy.getInstance();
		// Called before init, as a game's Application would call it.
		proxy.ApplicationOnCreate(activity.getApplication());
		proxy.init(activity, (c, msg) -> print("init", c, msg));
		await(1);
		proxy.doLogin(activity, (c, msg, entity) -> print("login", c, msg + " " + entity.getData()));
		await(2);
		proxy.purchase(activity, "item" + code, price, 1, "sms", (c, msg) -> print("purchase", c, msg));
		await(3);
		proxy.smsPay(activity, "item" + code, code, price, (c, msg) -> print("smsPay", c, msg));
		await(4);
		proxy.logoutListener = msg -> print("logout", 0, msg);
		proxy.reLogin(activity, (c, msg, entity) -> print("reLogin", c, msg));
		// reLogin gives two answers, logout then login, so the total goes from 4 to 6.
		await(6);
		proxy.onActivityResult(activity, 0, 0, null);
		proxy.onCreate(activity);
		proxy.onRestart(activity);
		proxy.onStop(activity);
		proxy.onPause(activity);
		proxy.onResume(activity);
		proxy.onDestroy(activity);
		// Not awaited; the sleep below leaves time for its print.
		proxy.exit(activity, () -> print("exit", 0, "onNodialog"));
		Thread.sleep(200);
	}
}
