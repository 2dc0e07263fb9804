/*
 * Binder interface for a one-way callback that reports the state of a transaction as two ints, a
 * result code and a state. Proxy.onResponse writes the interface token and the two ints, then
 * sends them without waiting. A Stub subclass in the receiving process reads them back in the same
 * order and calls its own onResponse. asInterface lets a same-process caller skip marshalling by
 * returning the local object.
 */
package net.renvifen.hamiapps.sdk.store;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransactionStateRequestListener extends IInterface {
	public void onResponse(int resultCode, int state) throws RemoteException;
	
	public static abstract class Stub extends Binder implements ITransactionStateRequestListener {
		/**
		 * Checked by enforceInterface on each incoming call, so the token Proxy writes must equal
		 * it.
		 */
		private static final String DESCRIPTOR = "net.renvifen.hamiapps.am.store.ITransactionStateRequestListener";
        static final int TRANSACTION_onResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * A null binder gives null. A local binder is returned as is. A remote binder is wrapped
         * in a Proxy.
         */
        public static ITransactionStateRequestListener asInterface(android.os.IBinder obj) {
        	if (obj == null) {
            	return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iface != null)) && (iface instanceof ITransactionStateRequestListener)) {
                return ((ITransactionStateRequestListener) iface);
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
        	// INTERFACE_TRANSACTION replies with the descriptor. Other unknown codes are left to
        	// Binder.
        	switch (code) {
        		case INTERFACE_TRANSACTION:
        			reply.writeString(DESCRIPTOR);
        			return (true);
        		
        		case TRANSACTION_onResponse:
        			data.enforceInterface(DESCRIPTOR);
        			final int resultCode = data.readInt();
        			// The result code is read first and the state second, matching the write order
        			// in Proxy.
        			final int state = data.readInt();
        			
        			// No reply is written, because the call arrives one-way.
        			this.onResponse(resultCode, state);
        			
        			return (true);
        	}
        	return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements ITransactionStateRequestListener {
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
            
            public void onResponse(int resultCode, int state) throws RemoteException {
            	Parcel data = Parcel.obtain();
            	
            	try {
            		data.writeInterfaceToken(DESCRIPTOR);
            		data.writeInt(resultCode);
        			data.writeInt(state);
        			
        			// FLAG_ONEWAY: returns without waiting for the listener, and receiver-side
        			// exceptions are not seen here.
        			mRemote.transact(Stub.TRANSACTION_onResponse, data, null, android.os.IBinder.FLAG_ONEWAY);
            	} finally {
            		// Recycled in finally, so the parcel is released even if transact throws.
            		data.recycle();
            	}
            }
        }
	}
}
