/*
 * Binder interface for a one-way callback that delivers the result of a product request across
 * processes. The receiving side subclasses Stub. asInterface returns the local object when the
 * binder lives in the same process, and otherwise wraps it in Proxy. Proxy.onResponse writes the
 * interface token, result code, typed Product array, string array and restored flag, and
 * Stub.onTransact must read them back in exactly that order.
 */
package net.renvifen.hamiapps.sdk.store;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProductRequestListener extends IInterface {
    public void onResponse(int resultCode, Product[] products, 
    						String[] invalidProductIdentifierList, boolean isProductsRestored) throws RemoteException;
    
    public static abstract class Stub
    extends Binder implements IProductRequestListener {
    	/**
    	 * Both ends must use the same descriptor, because enforceInterface rejects a call whose
    	 * token differs.
    	 */
    	private static final String DESCRIPTOR = "net.renvifen.hamiapps.am.store.IProductRequestListener";
        static final int TRANSACTION_onResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION);

    		
    	public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * A null binder gives null. A same-process binder is returned directly, with no
         * marshalling.
         */
        public static IProductRequestListener asInterface(android.os.IBinder obj) {
        	if (obj == null) {
            	return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iface != null)) && (iface instanceof IProductRequestListener)) {
                return ((IProductRequestListener) iface);
            }
            return (new Proxy(obj));
        }
        
        @Override
        public android.os.IBinder asBinder() {
            return (this);
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) 
        throws RemoteException {
        	// INTERFACE_TRANSACTION answers with the descriptor. Any code other than the two
        	// handled here goes to Binder's default handling.
        	switch (code) {
        		case INTERFACE_TRANSACTION:
        			reply.writeString(DESCRIPTOR);
        			return (true);
        		
        		case TRANSACTION_onResponse:
        			data.enforceInterface(DESCRIPTOR);
        			final int resultCode = data.readInt();
        			// Each product is rebuilt through Product.CREATOR, so the field order in
        			// Product.writeToParcel governs this read.
        			final Product[] products = data.createTypedArray(Product.CREATOR); 
        			final String[] invalidProducts = data.createStringArray(); 
        			// The flag travels as an int; Proxy writes 1 or 0, and any nonzero value reads
        			// as true.
        			final boolean isRestored = (data.readInt() != 0);
        			
        			// No reply is written, which matches the one-way call made by Proxy.
        			this.onResponse(resultCode, products, invalidProducts, isRestored);
        			
        			return (true);
        	}
        	return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IProductRequestListener {
        	private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            public IBinder asBinder() {
                return (mRemote);
            }
            
            public String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }
            
        	public void onResponse(int resultCode, Product[] products, 
					String[] invalidProducts, boolean isRestored) throws RemoteException {
        		Parcel data = Parcel.obtain();
        		try {
        			data.writeInterfaceToken(DESCRIPTOR);
        			data.writeInt(resultCode);
        			data.writeTypedArray(products, 0);
        			data.writeStringArray(invalidProducts);
        			data.writeInt(isRestored ? 1 : 0);
                    // With FLAG_ONEWAY and a null reply, transact returns without waiting for the
                    // receiver, and exceptions thrown on the receiving side are not reported back.
                    mRemote.transact(Stub.TRANSACTION_onResponse, data, null, android.os.IBinder.FLAG_ONEWAY);
        		} finally {
        			// The parcel goes back to the pool even when transact throws.
        			data.recycle();
        		}
        	}
        }
    }
}
