/*
 * Runs inAppPurchase end to end against a local HTTPS IapServer under Robolectric. Before each
 * test the server starts from a test keystore, the default HTTPS socket factory is set to trust
 * it, and inAppPurchase's static iap_url field is pointed at it by reflection. Payment steps are
 * driven by feeding the payment WebView's client the redirect URLs the page would load. Results
 * are counted through onReturnResult, and the helpers poll that count.
 */
package com.ixvinix.pt.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.twm.android.ssoutil.LoginData;
import com.twm.iap.IapServer;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

	/** A game's purchase, as a game writes it: it hears each result. */
	static class GamePurchase extends inAppPurchase {
		int results;

		@Override
		public void onReturnResult() {
			results++;
		}
	}

	/**
	 * Key of the single entry in the player's LoginData map; the cancel test passes a map without
	 * it to act as an unknown player.
	 */
	private static final String TOKEN_KEY = "w96j0 284ek 284";

	private IapServer server;
	private Activity activity;
	private final GamePurchase purchase = new GamePurchase();
	private final LoginData player = new LoginData("u42", "", Collections.singletonMap(TOKEN_KEY, "sso-token"));

	@Before
	public void startServer() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(getClass().getResourceAsStream("/iap-server.p12"), "iapserver".toCharArray());
		server = new IapServer(keyStore, "iapserver".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// Sets the JVM-wide default, so HttpsURLConnections opened during the test accept the
		// server's certificate, which comes from the same keystore.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		Field iapUrl = inAppPurchase.class.getDeclaredField("iap_url");
		iapUrl.setAccessible(true);
		// The field is static, so it is set on a null target; after this, payment URLs start with
		// the test server's address, as openPaymentPage asserts.
		iapUrl.set(null, server.getAddress());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main thread until the purchase has heard n results. */
	private void awaitResults(int n) throws InterruptedException {
		// Polls for up to 1000 rounds of 10 ms, about ten seconds, running queued main-thread
		// tasks in each round. The final assert fails on too few results and on too many.
		for (int i = 0; i < 1000 && purchase.results < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(n, purchase.results);
	}

	/**
	 * Depth-first search for the first WebView under a view, used to find the page inside the
	 * payment dialog's window.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the payment page; returns its WebView once the page the server named is loaded. */
	private WebView openPaymentPage() throws InterruptedException {
		purchase.getIAPInfo(activity, player, "gold100", "ch1", "0");
		WebView page = null;
		for (int i = 0; i < 1000 && page == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			page = dialog == null ? null : webView(dialog.getWindow().getDecorView());
			Thread.sleep(10);
		}
		String url = shadowOf(page).getLastLoadedUrl();
		// The payment URL must carry a transaction id beginning with T and must end with the three
		// redirect parameters, whose schemes the tests feed back to the WebView client.
		assertTrue(url, url.startsWith("https://" + server.getAddress() + "/WTXM/pay?trans_id=T"));
		assertTrue(url, url.endsWith("&redirectUrl=url://&redirectCancelUrl=cancel://&redirectErrUrl=errurl://"));
		return page;
	}

	/** Pays on the payment page: it redirects with the batch; returns the transaction. */
	private String payOnThePage() throws InterruptedException {
		WebView page = openPaymentPage();
		// Takes the T-prefixed digits after trans_id=; for example, ...?trans_id=T12&... gives
		// T12.
		String transId = shadowOf(page).getLastLoadedUrl().replaceAll(".*trans_id=(T[0-9]+).*", "$1");
		// Acts as the page redirecting after a successful payment: return-code 00, the cart id set
		// to the transaction, and a batch id.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "url://?return-code=00&cartId=" + transId + "&batchId=B7");
		awaitResults(1);
		return transId;
	}

	@Test
	public void aPaymentMapsItsBatchToTheTransaction() throws Exception {
		String transId = payOnThePage();
		assertEquals("0", purchase.getRCode());
		assertEquals(transId, purchase.getTransId());
	}

	@Test
	public void aCancelledPaymentEndsWithItsCodeAndAnUnknownPlayerAtOnce() throws Exception {
		WebView page = openPaymentPage();
		// The description arrives form-encoded, and the assertions expect it decoded, with plus
		// signs turned into spaces.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cancel://?return-code=99&description=Cancelled+by+player");
		awaitResults(1);
		assertEquals("99", purchase.getRCode());
		assertEquals("Cancelled by player", purchase.getRDesc());

		// LoginData without the token entry. The count is checked without waiting, so this result
		// must arrive before getIAPInfo returns, and it must carry -1.
		purchase.getIAPInfo(activity, new LoginData("u42", "", Collections.<String, String>emptyMap()), "gold100", "ch1", "0");
		assertEquals(2, purchase.results);
		assertEquals("-1", purchase.getRCode());
	}

	@Test
	public void billingAnswersUnpaidUntilPaid() throws Exception {
		String transId = payOnThePage();
		// The server treats a transaction paid on the page as unpaid until markPaid, so the first
		// billing query gives its unpaid code and description.
		purchase.getBillingInfo(activity, player, transId);
		awaitResults(2);
		assertEquals(IapServer.UNPAID_CODE, purchase.getRCode());
		assertEquals(IapServer.UNPAID_DESC, purchase.getRDesc());
		server.markPaid(transId);
		purchase.getBillingInfo(activity, player, transId);
		awaitResults(3);
		assertEquals("0", purchase.getRCode());

		purchase.getCheckInfo(activity, transId);
		awaitResults(4);
		assertEquals("paid", purchase.getStatus());
		assertEquals("u42", purchase.getUid());
		// An empty transaction id must also give its result before the call returns.
		purchase.getCheckInfo(activity, "");
		assertEquals(5, purchase.results);
	}

	@Test
	public void theParsersGiveMissingValuesEmptyAndLeaveEncodingToTheCaller() throws Exception {
		IAPParam param = new IAPParam();
		// Values are read by name: missing ones come back empty, and percent-escapes are left
		// undecoded, so a%20b stays as it is.
		assertArrayEquals(new String[] { "00", "a%20b", "" },
				param.getAndroidPara("url://?return-code=00&description=a%20b", new String[] { "return-code", "description", "batchId" }));
		assertArrayEquals(new String[] { "", "" }, param.getAndroidPara("cancel://", new String[] { "return-code", "description" }));
		// connectAA fetches the URL and reads the named values the same way; the expected values
		// are what the test server answers for an unknown transaction.
		assertArrayEquals(new String[] { "2001", "Unknown+transaction", "" },
				param.connectAA(new String[] { "r_code", "r_desc", "missing" },
						"https://" + server.getAddress() + "/WTXM/api/iapBilling?uid=u&trans_id=T0"));
	}
}
