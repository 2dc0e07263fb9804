/*
 * A store request for one transaction's state, sent with the transaction's identifier and receipt.
 * Both are stored as given and exposed through getters.
 */
package net.renvifen.hamiapps.sdk.store;

public class TransactionStateRequest extends Request {

	private final String mTransactionIdentifier;
	private final String mTransactionReceipt;

	public TransactionStateRequest(String nonce, String transactionIdentifier, String transactionReceipt) {
		super(nonce);
		mTransactionIdentifier = transactionIdentifier;
		mTransactionReceipt = transactionReceipt;
	}

	public String getTransactionIdentifier() {
		return mTransactionIdentifier;
	}

	public String getTransactionReceipt() {
		return mTransactionReceipt;
	}
}
