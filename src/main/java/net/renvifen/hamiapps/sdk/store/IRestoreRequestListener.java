/*
 * Binder interface for a one-way callback that carries the result of a restore request: a result
 * code, an array of Transaction objects and a restored flag. Proxy marshals the call on the
 * sending side, and a Stub subclass on the receiving side unpacks it in onTransact and calls its
 * own onResponse. asInterface chooses between the local object and a Proxy. The write order in
 * Proxy.onResponse and the read order in onTransact must stay the same.
 */
package net.renvifen.hamiapps.sdk.store;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRestoreRequestListener extends IInterface {
	public void onResponse(int resultCode, Transaction[] transactions, boolean isTransactionRestored) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IRestoreRequestListener {
		/**
		 * Written as the interface token by Proxy and checked by enforceInterface, so both
		 * processes must agree on it.
		 */
		private static final String DESCRIPTOR = "net.renvifen.hamiapps.am.store.IRestoreRequestListener";
        static final int TRANSACTION_onResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * A null binder gives null. A same-process binder is used directly. Any other binder is
         * wrapped in a Proxy.
         */
        public static IRestoreRequestListener asInterface(android.os.IBinder obj) {
        	if (obj == null) {
            	return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iface != null)) && (iface instanceof IRestoreRequestListener)) {
                return ((IRestoreRequestListener) iface);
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
        	// INTERFACE_TRANSACTION answers with the descriptor. Unknown codes fall through to
        	// Binder.
        	switch (code) {
        		case INTERFACE_TRANSACTION:
        			reply.writeString(DESCRIPTOR);
        			return (true);
        		
        		case TRANSACTION_onResponse:
        			data.enforceInterface(DESCRIPTOR);
        			final int resultCode = data.readInt();
        			// Each element is rebuilt by Transaction.CREATOR, so this read depends on
        			// Transaction's parcel field order.
        			final Transaction[] transactions = data.createTypedArray(Transaction.CREATOR); 
        			// The boolean arrives as an int: 1 or 0 from Proxy, and any nonzero value
        			// counts as true.
        			final boolean isRestored = (data.readInt() != 0);
        			
        			// Nothing is written to reply, because the caller sends one-way and supplies
        			// none.
        			this.onResponse(resultCode, transactions, isRestored);
        			
        			return (true);
        	}
        	return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IRestoreRequestListener {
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
            
            public void onResponse(int resultCode, Transaction[] transactions, boolean isRestored) throws RemoteException {
            	Parcel data = Parcel.obtain();
            	
            	try {
            		data.writeInterfaceToken(DESCRIPTOR);
            		data.writeInt(resultCode);
        			data.writeTypedArray(transactions, 0);
        			data.writeInt(isRestored ? 1 : 0);
        			
        			// One-way: the call returns without waiting for the listener to run, and no
        			// reply parcel is used.
        			mRemote.transact(Stub.TRANSACTION_onResponse, data, null, android.os.IBinder.FLAG_ONEWAY);
            	} finally {
            		// Recycled in finally, so an exception from transact does not leak the parcel.
            		data.recycle();
            	}
            }
        }
	}
}
