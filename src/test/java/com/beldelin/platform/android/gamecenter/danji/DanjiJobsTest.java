/*
 * Checks the result each forwarded call gives, through the singleton BeldelinProxy and the server
 * started once on port 8086. Callbacks may run on worker threads, so results go into an
 * AtomicReference. answer() idles the main looper until a result is set and then takes and clears
 * it. Tests that set PlatformServer.paid or Purchase.paid set them back to false, so other tests
 * see unpaid.
 */
package com.beldelin.platform.android.gamecenter.danji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.beldelin.platform.android.Beldelin.LoginListener;
import com.beldelin.platform.android.Beldelin.PurchaseDialogListener;
import com.beldelin.platform.android.Beldelin.PurchaseListener;
import com.beldelin.platform.android.BeldelinProxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import mm.purchasesdk.Purchase;
import platformserver.PlatformServer;

/** One test a job, through BeldelinProxy as a game calls it, with the platform server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class DanjiJobsTest {
	@BeforeClass
	public static void startServer() throws IOException {
		// Started once for the class, since a second bind to the same port throws.
		PlatformServer.start(8086);
	}

	private final BeldelinProxy proxy = BeldelinProxy.getInstance();
	/**
	 * answer() clears this after reading, so each check sees only the next result.
	 */
	private final AtomicReference<String> answer = new AtomicReference<String>();
	private final LoginListener login = (code, msg, entity) -> answer.set(code + " " + entity.getData());
	private final PurchaseListener pay = (code, msg) -> answer.set(code + " " + msg);
	/**
	 * Read straight after init without idling, so the init callback is expected before init
	 * returns.
	 */
	private String initAnswer;

	/**
	 * Builds a fresh activity with the given SIM operator and runs init again, since the carrier
	 * picks the channel's path.
	 */
	private Activity init(String sim) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator(sim);
		proxy.init(activity, (code, msg) -> initAnswer = code + " " + msg);
		return activity;
	}

	/** Idles the main looper, where the channel moves worker threads' answers, until done. */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms; on timeout it returns and the caller's assertion fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private String answer() throws InterruptedException {
		idleUntil(() -> answer.get() != null);
		// Gives null on timeout.
		return answer.getAndSet(null);
	}

	@Test
	public void initAnswersByCarrier() throws Exception {
		// The 46000 answer ends with Purchase.getReason's text for INIT_OK; 46001 and 46003 are
		// expected to answer "finish".
		init("46000");
		assertEquals("0 初始化结果：init ok", initAnswer);
		init("46001");
		assertEquals("0 finish", initAnswer);
		init("46003");
		assertEquals("0 finish", initAnswer);
	}

	@Test
	public void loginByAppOrWeiboAndUnreachableServer() throws Exception {
		Activity activity = init("46001");
		proxy.doLogin(activity, login);
		// The data is the server's data object, uid then type; without loginType in the meta-data
		// the login type is app.
		assertTrue(answer().matches("0 \\{\"uid\":\"\\w+\",\"type\":\"app\"\\}"));
		// Changes the Bundle the proxy holds, so the next doLogin sends type weibo.
		proxy.getMetaData().putString("loginType", "weibo");
		proxy.doLogin(activity, login);
		assertTrue(answer().endsWith("\"type\":\"weibo\"}"));
		// Port 1 on loopback refuses the connection, which request reports as code 1 with the
		// exception text.
		proxy.getMetaData().putString("serverUrl", "http://127.0.0.1:1/");
		proxy.doLogin(activity, (code, msg, entity) -> answer.set(code + " " + msg));
		assertTrue(answer().startsWith("1 java.net.ConnectException"));
	}

	@Test
	public void reLoginLogsOutThenSignsIn() throws Exception {
		Activity activity = init("46001");
		AtomicReference<String> logout = new AtomicReference<String>();
		// The assertion reads this without idling, so the logout answer "success" is expected
		// before reLogin returns; the login answer comes later through answer().
		proxy.logoutListener = logout::set;
		proxy.reLogin(activity, login);
		assertEquals("success", logout.get());
		assertTrue(answer().startsWith("0 {\"uid\""));
	}

	@Test
	public void exitHasNoDialog() throws Exception {
		Activity activity = init("46001");
		proxy.exit(activity, () -> answer.set("no dialog"));
		assertEquals("no dialog", answer());
	}

	@Test
	public void purchaseIsPaidAtThePlatform() throws Exception {
		Activity activity = init("46001");
		PurchaseDialogListener dialog = (code, msg) -> answer.set(code + " " + msg);
		proxy.purchase(activity, "gem", 10, 1, "sms", dialog);
		// The server answers "unpaid" only to its pay action, so purchase is expected to reach
		// Beldelin's pay request.
		assertEquals("1 unpaid", answer());
		PlatformServer.paid = true;
		proxy.purchase(activity, "gem", 10, 1, "sms", dialog);
		assertEquals("0 paid", answer());
		PlatformServer.paid = false;
	}

	@Test
	public void smsPayReportsPaidOrderAndRefusesAmountWithoutCode() throws Exception {
		Activity activity = init("46000");
		// Makes the MM order answer paid with a TradeID; it is cleared at once, since the report
		// to the server comes later.
		Purchase.paid = true;
		proxy.smsPay(activity, "gem", "10", 10, pay);
		assertTrue(answer().startsWith("0 Pay Successful:"));
		Purchase.paid = false;
		// purchased counts only reports whose token matches the one the server issued for that
		// order_id, so 1 means an order was fetched and reported with its own token.
		idleUntil(() -> PlatformServer.purchased > 0);
		assertEquals(1, PlatformServer.purchased);

		activity = init("46003");
		// With SIM 46003 at price 20, the payment is expected to end as code 2 and to show the
		// toast below.
		proxy.smsPay(activity, "gem", "20", 20, pay);
		assertEquals("2 Pay Canceled", answer());
		assertEquals("电信手机卡暂时不支持此金额充值，请选择其它金额！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applicationOnCreateLoadsAndInitialisesUnicom() throws Exception {
		Activity activity = init("46001");
		proxy.smsPay(activity, "gem", "10", 10, pay);
		// Before ApplicationOnCreate, Utils.pay answers result 2 (not initialised), which shows as
		// "Pay failed"; after it, result 3 shows as "2 Pay canceled".
		assertEquals("1 Pay failed", answer());
		proxy.ApplicationOnCreate(activity.getApplication());
		proxy.smsPay(activity, "gem", "10", 10, pay);
		assertEquals("2 Pay canceled", answer());
	}

	@Test
	public void lifecycleIsHandedOn() {
		Activity activity = init("46001");
		// Cleared so that only the logs of the calls below are compared; the expected text has one
		// entry per call, in call order.
		ShadowLog.clear();
		proxy.onActivityResult(activity, 1, 2, null);
		proxy.onCreate(activity);
		proxy.onRestart(activity);
		proxy.onStop(activity);
		proxy.onPause(activity);
		proxy.onResume(activity);
		proxy.onDestroy(activity);
		assertEquals("onActivityResult: requestCode=1,resultCode=2,data=null,onCreate,onRestart,onStop,onPause,onResume,onDestroy",
				ShadowLog.getLogs().stream().map(log -> log.msg).collect(Collectors.joining(",")));
	}
}
