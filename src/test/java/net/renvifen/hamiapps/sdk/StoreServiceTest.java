/*
 * Checks StoreService against the store service bound through StoreApp. It covers product, restore
 * and transaction-state requests; the error codes for a missing, old or stubbed store; the
 * timeout; and the purchase and update intents. Every callback lands in Recorder, which writes one
 * line of text per answer into the shared queue. answer idles the main looper so the binding and
 * posted callbacks run, then waits up to ten seconds for the next line. fillCatalog resets
 * AMStoreService's static catalog before each test, so product requests always see the same two
 * products.
 */
package net.renvifen.hamiapps.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.renvifen.hamiapps.am.AMStoreService;
import net.renvifen.hamiapps.am.StoreApp;
import net.renvifen.hamiapps.sdk.store.IProductRequestListener;
import net.renvifen.hamiapps.sdk.store.IRestoreRequestListener;
import net.renvifen.hamiapps.sdk.store.IStoreService;
import net.renvifen.hamiapps.sdk.store.ITransactionStateRequestListener;
import net.renvifen.hamiapps.sdk.store.Product;
import net.renvifen.hamiapps.sdk.store.ProductRequest;
import net.renvifen.hamiapps.sdk.store.ProductRequestCallback;
import net.renvifen.hamiapps.sdk.store.RestoreRequest;
import net.renvifen.hamiapps.sdk.store.RestoreRequestCallback;
import net.renvifen.hamiapps.sdk.store.Transaction;
import net.renvifen.hamiapps.sdk.store.TransactionStateRequest;
import net.renvifen.hamiapps.sdk.store.TransactionStateRequestCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class StoreServiceTest {

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Each test takes every answer it causes before making its next request, so four slots are
	 * never filled.
	 */
	private final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(4);

	/** Records each answer as text. */
	private class Recorder implements ProductRequestCallback, RestoreRequestCallback, TransactionStateRequestCallback {
		public void onError(String nonce, int errorCode) {
			answers.add(nonce + " error " + errorCode);
		}

		/**
		 * Each product prints as id/type/title/description/price, so the test sees the order of
		 * the products and every field the store sent.
		 */
		public void onResult(String nonce, Product[] products, String[] invalid, boolean more) {
			StringBuilder text = new StringBuilder(nonce + " products");
			for (Product p : products) {
				text.append(' ').append(p.getIdentifier()).append('/').append(p.getType()).append('/').append(p.getTitle())
						.append('/').append(p.getDescription()).append('/').append(p.getPrice());
			}
			answers.add(text + " invalid " + Arrays.toString(invalid));
		}

		public void onResult(String nonce, Transaction[] transactions, boolean more) {
			// Only the number of transactions is recorded.
			answers.add(nonce + " transactions " + transactions.length);
		}

		public void onResult(String nonce, int state) {
			answers.add(nonce + " state " + state);
		}
	}

	private String answer() throws InterruptedException {
		// Idling before polling lets work posted to the main looper run, such as the service
		// connection; answers produced on other threads arrive while poll waits.
		shadowOf(Looper.getMainLooper()).idle();
		return answers.poll(10, TimeUnit.SECONDS);
	}

	@Before
	public void fillCatalog() {
		AMStoreService.clear();
		AMStoreService.addProduct(new Product("gold100", Product.TYPE_CONSUMABLE, Product.LOCALE_EN_US, "100 gold", "A bag of gold", 30f));
		AMStoreService.addProduct(new Product("vip", Product.TYPE_SUBSCRIPTION, Product.LOCALE_EN_US, "VIP", "A month of VIP", 150f));
	}

	@Test
	public void theStoreAnswersProductsRestoresAndStates() throws Exception {
		StoreApp.install();
		StoreService store = new StoreService(context);
		Recorder recorder = new Recorder();
		store.sendProductRequest(new ProductRequest("p", new String[] { "gold100", "vip", "nope" }), recorder);
		// Found products come back in request order with their catalog fields, and the unknown id
		// nope is listed as invalid. The consumable type prints as 3 and the subscription as 2.
		assertEquals("p products gold100/3/100 gold/A bag of gold/30.0 vip/2/VIP/A month of VIP/150.0 invalid [nope]", answer());
		store.sendRestoreRequest(new RestoreRequest("r"), recorder);
		// Nothing has been bought, so a restore returns zero transactions.
		assertEquals("r transactions 0", answer());
		store.sendTransactionStateRequest(new TransactionStateRequest("t", "tx1", "receipt"), recorder);
		// An unknown transaction reports AMStoreService.STATE_UNPAID.
		assertEquals("t state " + AMStoreService.STATE_UNPAID, answer());
		store.destroy();
	}

	@Test
	public void withNoStoreAppOrATooOldOneRequestsFail() throws Exception {
		Recorder recorder = new Recorder();
		new StoreService(context).sendRestoreRequest(new RestoreRequest("a"), recorder);
		// No store package gives error 2 and a version 12 store gives error 3, the same codes the
		// licence check reports in these two cases.
		assertEquals("a error 2", answer());
		StoreApp.install(12, Constants.SIGNATURE, new AMStoreService().onBind(null));
		new StoreService(context).sendRestoreRequest(new RestoreRequest("b"), recorder);
		assertEquals("b error 3", answer());
	}

	/** A store service that answers every request with one result code, or never. */
	private static IStoreService.Stub answering(final Integer resultCode) {
		// Only the transaction-state method answers; the product and restore methods ignore their
		// requests. A null resultCode means no answer ever comes, which drives the timeout test.
		return new IStoreService.Stub() {
			public void sendProductRequest(Bundle extras, IProductRequestListener listener) throws RemoteException {
			}

			public void sendRestoreRequest(Bundle extras, IRestoreRequestListener listener) throws RemoteException {
			}

			public void sendTransactionStateRequest(Bundle extras, ITransactionStateRequestListener listener) throws RemoteException {
				if (resultCode != null) {
					listener.onResponse(resultCode, 0);
				}
			}
		};
	}

	@Test
	public void storeResultCodesMapToErrorCodes() throws Exception {
		// Each pair is a store result code and the error code the caller sees. For example, 3
		// becomes 4 and 8 becomes 10, while 1, 2 and 9 all give 0.
		int[][] mapping = { { 1, 0 }, { 2, 0 }, { 3, 4 }, { 4, 6 }, { 5, 7 }, { 6, 8 }, { 7, 9 }, { 8, 10 }, { 9, 0 } };
		for (int[] pair : mapping) {
			// Reinstalling in each round swaps in a stub for the next code. Destroying the store
			// at the end of each round makes the next StoreService bind afresh.
			StoreApp.install(StoreApp.CURRENT_VERSION, Constants.SIGNATURE, answering(pair[0]));
			StoreService store = new StoreService(context);
			store.sendTransactionStateRequest(new TransactionStateRequest("c" + pair[0], "tx", null), new Recorder());
			assertEquals("c" + pair[0] + " error " + pair[1], answer());
			store.destroy();
		}
	}

	@Test
	public void aStoreThatNeverAnswersTimesOutAndIsUnbound() throws Exception {
		StoreApp.install(StoreApp.CURRENT_VERSION, Constants.SIGNATURE, answering(null));
		StoreService store = new StoreService(context);
		store.sendTransactionStateRequest(new TransactionStateRequest("s", "tx", null), new Recorder());
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the request is pending and the store is still bound.
		assertTrue(shadowOf(context).getBoundServiceConnections().contains(store));
		// Advancing the shadow clock by 61 seconds is enough to fire the request timeout, which
		// reports error 1.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		assertEquals("s error 1", answer());
		// The timeout reports the error on the store's own thread just before it unbinds.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!shadowOf(context).getUnboundServiceConnections().contains(store) && System.nanoTime() < end) {
			Thread.sleep(10);
		}
		assertTrue(shadowOf(context).getUnboundServiceConnections().contains(store));
	}

	@Test
	public void purchaseIntentsAndResultsCarryTheProduct() throws Exception {
		StoreApp.install();
		// The purchase intent names the store activity and carries the product id and quantity; a
		// negative quantity is rejected with IllegalArgumentException.
		Intent intent = StoreService.getPurchaseIntent(context, "gold100", 2);
		assertEquals(Constants.AM_STORE_ACTIVITY, intent.getComponent().getClassName());
		assertEquals("gold100", intent.getStringExtra(Constants.KEY_STRING_PRODUCT_IDENTIFIER));
		assertEquals(2, intent.getIntExtra(Constants.KEY_INT_QUANTITY, -1));
		try {
			StoreService.getPurchaseIntent(context, "gold100", -1);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		Bundle result = new Bundle();
		result.putString(Constants.KEY_STRING_PRODUCT_IDENTIFIER, "gold100");
		result.putInt(Constants.KEY_INT_QUANTITY, 2);
		// Without a transaction identifier the result bundle yields no Transaction. Once tx9 is
		// added, the identifier, product and quantity are read back from the bundle.
		assertNull(StoreService.getTransactionInfo(context, result));
		result.putString(Constants.KEY_STRING_TRANSACTION_IDENTIFIER, "tx9");
		Transaction transaction = StoreService.getTransactionInfo(context, result);
		assertEquals("tx9", transaction.getIdentifier());
		assertEquals("gold100", transaction.getProductIdentifier());
		assertEquals(2, transaction.getQuantity());
	}

	@Test
	public void theUpdateIntentNamesTheUpdateActivity() {
		Intent intent = SDKService.getUpdateAMIntent(context);
		assertEquals(Constants.AM_UPDATE_AM_ACTIVITY, intent.getComponent().getClassName());
		assertEquals(context.getPackageName(), intent.getStringExtra(Constants.KEY_STRING_PACKAGE_NAME));
		// The update intent carries this SDK's Constants.VERSION; -1 is the default, so a missing
		// extra fails.
		assertEquals(Constants.VERSION, intent.getIntExtra(Constants.KEY_INT_SDK_VERSION, -1));
	}
}
