/*
 * Parcelable value for a store product: identifier, type code, locale code, title, description and
 * price, none of which change after construction. writeToParcel and the private Parcel constructor
 * move the fields in one fixed order, and CREATOR lets binder code rebuild Product arrays received
 * from another process.
 */
package net.renvifen.hamiapps.sdk.store;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {
	/**
	 * Type codes run from 0 (unknown) to 3 (consumable). The constructor stores whatever int it is
	 * given, without checking it against these codes.
	 */
	public static final int TYPE_UNKNOWN 		= 0;
	public static final int TYPE_NON_CONSUMABLE = TYPE_UNKNOWN + 1;
	public static final int TYPE_SUBSCRIPTION 	= TYPE_UNKNOWN + 2;
	public static final int TYPE_CONSUMABLE 	= TYPE_UNKNOWN + 3;

	/**
	 * Locale codes: 0 unknown, 1 for zh-TW, 2 for en-US; these are likewise not validated.
	 */
	public static final int LOCALE_UNKNOWN 		= 0;
	public static final int LOCALE_ZH_TW 		= LOCALE_UNKNOWN + 1;
	public static final int LOCALE_EN_US 		= LOCALE_UNKNOWN + 2;
	
	private String mIdentifier;
	private int mType;
	private int mLocale;
	
	private String mTitle;
	private String mDescription;
	private float mPrice;
	
	/**
	 * Reads the fields in the same order writeToParcel writes them. A new field must be added to
	 * both, at the same position.
	 */
	private Product(final Parcel parcel) {
		this.mIdentifier = parcel.readString();
		this.mType = parcel.readInt();
		this.mLocale = parcel.readInt();
		this.mTitle = parcel.readString();
		this.mDescription = parcel.readString();
		this.mPrice = parcel.readFloat();
	}
	
	public Product(final String identifier, 
					final int type, final int locale, 
					final String title, final String description, final float price) {
		this.mIdentifier = identifier;
		this.mType = type;
		this.mLocale = locale;
		this.mTitle = title;
		this.mDescription = description;
		this.mPrice = price;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		
		return 0;
	}

/************************************ Getters **************************************/	
	public String getDescription() {
		return mDescription;
	}

	public String getIdentifier() {
		return mIdentifier;
	}
	
	public int getLocale() {
		return mLocale;
	}

	public float getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getType() {
		return mType;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mIdentifier);
		dest.writeInt(mType);
		dest.writeInt(mLocale);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		dest.writeFloat(mPrice);
	}
	
	/**
	 * Used by Parcel.createTypedArray to rebuild products unpacked from a binder call.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Creator<Product>() {
		
		public Product createFromParcel(Parcel parcel) {
			return new Product(parcel);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
