package net.renvifen.hamiapps.sdk.store;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of a store transaction: identifiers, quantity, receipt and dates held as
 * strings. writeToParcel and the private Parcel constructor share one field order, and CREATOR
 * rebuilds Transaction arrays received over binder.
 */
public class Transaction implements Parcelable {
	private String mIdentifier;
	private String mProductIdentifier;
	private int mQuantity;
	private String mReceipt;
	
	/**
	 * Dates are kept as plain strings, with no parsing or format check.
	 */
	private String mDate;
	private String mRefundDueDate;
	
	/**
	 * Must read the fields in exactly the order writeToParcel writes them; otherwise later fields
	 * are misread.
	 */
	private Transaction(final Parcel parcel) {
		mIdentifier = parcel.readString();
		mProductIdentifier = parcel.readString();
		mQuantity = parcel.readInt();
		mReceipt = parcel.readString();
		mDate = parcel.readString();
		mRefundDueDate = parcel.readString();
	}
	
	public Transaction(final String identifier, final String productidentifier, final int quantity, final String receipt, 
			final String date, final String refundDueDate) {
		this.mIdentifier = identifier;
		this.mProductIdentifier = productidentifier;
		this.mQuantity = quantity;
		this.mReceipt = receipt;
		this.mDate = date;
		this.mRefundDueDate = refundDueDate;
	}
	
	
	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

/************************************************* Getters *************************************************/
	public String getDate() {
		return mDate;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getProductIdentifier() {
		return mProductIdentifier;
	}

	public int getQuantity() {
		return mQuantity;
	}

	public String getReceipt() {
		return mReceipt;
	}

	public String getRefundDueDate() {
		return mRefundDueDate;
	}

	/**
	 * Field order here defines the wire layout that the private constructor reads back.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mIdentifier);
		dest.writeString(mProductIdentifier);
		dest.writeInt(mQuantity);
		dest.writeString(mReceipt);
		dest.writeString(mDate);
		dest.writeString(mRefundDueDate);
	}
	
	/**
	 * Used by createTypedArray when a restore result is unpacked from a parcel.
	 */
	public static final Parcelable.Creator<Transaction> CREATOR = new Parcelable.Creator<Transaction>() {

		public Transaction createFromParcel(Parcel source) {
			return new Transaction(source);
		}

		public Transaction[] newArray(int size) {
			return new Transaction[size];
		}
	};

}
