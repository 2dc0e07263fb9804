/*
 * Stand-in for the telecom's in-app purchase server, HTTPS on loopback. It answers the four
 * paths that inAppPurchase calls with JSON: getIapUrl opens a transaction and names its payment
 * page; iapBatchIdMapping maps the page's batch to the transaction; iapBilling and
 * getIapTransStatus answer unpaid unless a test's own call (markPaid) says the transaction is paid.
 */
package com.twm.iap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class IapServer {

	/** The refusal of a transaction that is not paid. */
	public static final String UNPAID_CODE = "3001";
	public static final String UNPAID_DESC = "Transaction not paid";

	private final HttpsServer mServer;
	private final Map<String, String> mUids = new ConcurrentHashMap<String, String>();
	private final Map<String, String> mBatches = new ConcurrentHashMap<String, String>();
	private final Set<String> mPaid = ConcurrentHashMap.newKeySet();
	private int mNextTransaction;

	/** Serves on a free loopback port, with the key and certificate of keyStore. */
	public IapServer(KeyStore keyStore, char[] password) throws Exception {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		mServer.createContext("/WTXM/", this::answer);
		mServer.start();
	}

	/** Host and port, as inAppPurchase's iap_url names them. */
	public String getAddress() {
		return "127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** For a test's own call only: the transaction is paid. */
	public void markPaid(String transId) {
		mPaid.add(transId);
	}

	public void stop() {
		mServer.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = query(exchange);
		JSONObject answer = new JSONObject();
		try {
			String transId = params.get("trans_id");
			String uid = params.containsKey("uid") ? params.get("uid") : "";
			if (path.endsWith("/getIapUrl")) {
				synchronized (this) {
					transId = "T" + (++mNextTransaction);
				}
				mUids.put(transId, uid);
				answer.put("r_code", "0").put("r_desc", "").put("trans_id", transId)
						.put("cms_url", "https://" + getAddress() + "/WTXM/pay?trans_id=" + transId);
			} else if (transId == null || !mUids.containsKey(transId)) {
				answer.put("r_code", "2001").put("r_desc", URLEncoder.encode("Unknown transaction", "UTF-8"));
			} else if (path.endsWith("/iapBatchIdMapping")) {
				mBatches.put(params.get("batch_id"), transId);
				mUids.put(transId, uid);
				answer.put("r_code", "0").put("r_desc", "").put("batch_id", params.get("batch_id")).put("trans_id", transId);
			} else if (path.endsWith("/iapBilling")) {
				boolean paid = mPaid.contains(transId);
				answer.put("r_code", paid ? "0" : UNPAID_CODE)
						.put("r_desc", paid ? "" : URLEncoder.encode(UNPAID_DESC, "UTF-8")).put("trans_id", transId);
			} else if (path.endsWith("/getIapTransStatus")) {
				answer.put("r_code", "0").put("r_desc", "").put("trans_id", transId).put("uid", mUids.get(transId))
						.put("status", mPaid.contains(transId) ? "paid" : "unpaid");
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
