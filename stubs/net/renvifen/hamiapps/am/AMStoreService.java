/*
 * Stand-in for the store app's (AM's) store service. It answers through the listener it is handed,
 * with result code 0: products from a catalog that the start or a test fills, the purchases
 * recorded for the caller's package (none unless a test records one), and the state recorded for
 * a transaction (unpaid unless a test's own call says paid).
 */
package net.renvifen.hamiapps.am;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renvifen.hamiapps.sdk.Constants;
import net.renvifen.hamiapps.sdk.store.IProductRequestListener;
import net.renvifen.hamiapps.sdk.store.IRestoreRequestListener;
import net.renvifen.hamiapps.sdk.store.IStoreService;
import net.renvifen.hamiapps.sdk.store.ITransactionStateRequestListener;
import net.renvifen.hamiapps.sdk.store.Product;
import net.renvifen.hamiapps.sdk.store.Transaction;

public class AMStoreService extends Service {

	public static final int STATE_UNPAID = 0;
	public static final int STATE_PAID = 1;

	private static final Map<String, Product> sCatalog = new HashMap<String, Product>();
	private static final Map<String, List<Transaction>> sPurchases = new HashMap<String, List<Transaction>>();
	private static final Map<String, Integer> sStates = new HashMap<String, Integer>();

	public static synchronized void addProduct(Product product) {
		sCatalog.put(product.getIdentifier(), product);
	}

	public static synchronized void recordPurchase(String packageName, Transaction transaction) {
		List<Transaction> list = sPurchases.get(packageName);
		if (list == null) {
			list = new ArrayList<Transaction>();
			sPurchases.put(packageName, list);
		}
		list.add(transaction);
	}

	public static synchronized void setTransactionState(String transactionIdentifier, int state) {
		sStates.put(transactionIdentifier, state);
	}

	public static synchronized void clear() {
		sCatalog.clear();
		sPurchases.clear();
		sStates.clear();
	}

	private final IStoreService.Stub mBinder = new IStoreService.Stub() {

		@Override
		public void sendProductRequest(Bundle extras, IProductRequestListener listener) throws RemoteException {
			List<Product> products = new ArrayList<Product>();
			List<String> invalid = new ArrayList<String>();
			synchronized (AMStoreService.class) {
				for (String identifier : extras.getStringArray(Constants.KEY_STRING_ARRAY_PRODUCT_IDETIFIERS)) {
					Product product = sCatalog.get(identifier);
					if (product != null) {
						products.add(product);
					} else {
						invalid.add(identifier);
					}
				}
			}
			listener.onResponse(0, products.toArray(new Product[0]), invalid.toArray(new String[0]), false);
		}

		@Override
		public void sendRestoreRequest(Bundle extras, IRestoreRequestListener listener) throws RemoteException {
			Transaction[] transactions;
			synchronized (AMStoreService.class) {
				List<Transaction> list = sPurchases.get(extras.getString(Constants.KEY_STRING_PACKAGE_NAME));
				transactions = list == null ? new Transaction[0] : list.toArray(new Transaction[0]);
			}
			listener.onResponse(0, transactions, false);
		}

		@Override
		public void sendTransactionStateRequest(Bundle extras, ITransactionStateRequestListener listener) throws RemoteException {
			Integer state;
			synchronized (AMStoreService.class) {
				state = sStates.get(extras.getString(Constants.KEY_STRING_TRANSACTION_IDENTIFIER));
			}
			listener.onResponse(0, state == null ? STATE_UNPAID : state);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
