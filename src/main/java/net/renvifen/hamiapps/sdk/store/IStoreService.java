/*
 * Binder interface through which a client sends three kinds of store requests: product, restore
 * and transaction state. Each request takes an optional Bundle of extras and a listener that later
 * receives the result. Unlike the listener interfaces, these calls are two-way: Proxy waits for
 * the reply and rethrows any exception reported in it, while Stub.onTransact writes
 * writeNoException after the request method returns. The listener travels as a strong binder and
 * is turned back into an interface on the service side by the matching listener Stub.asInterface.
 * Each request is packed in the same order on both sides: token, extras marker, optional Bundle,
 * then listener binder.
 */
package net.renvifen.hamiapps.sdk.store;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStoreService extends IInterface {

	public void sendProductRequest(Bundle extras, IProductRequestListener listener) throws RemoteException;
	
	public void sendRestoreRequest(Bundle extras, IRestoreRequestListener listener) throws RemoteException;
	
	public void sendTransactionStateRequest(Bundle extras, ITransactionStateRequestListener listener) throws RemoteException;
    
	public static abstract class Stub extends Binder implements IStoreService {
		private static final String DESCRIPTOR = "net.renvifen.hamiapps.am.store.IStoreService";
        /**
         * Each request has its own code, offset from FIRST_CALL_TRANSACTION by 0, 1 and 2. Stub
         * dispatches on these values, so sender and receiver must agree on them.
         */
        static final int TRANSACTION_sendProductRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_sendRestoreRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendTransactionStateRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        
        
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * A null binder gives null. A binder in the same process is used directly, with no
         * parceling. Any other binder is wrapped in a Proxy.
         */
        public static IStoreService asInterface(android.os.IBinder obj) {
        	if (obj == null) {
            	return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iface != null)) && (iface instanceof IStoreService)) {
                return ((IStoreService) iface);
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
        	// INTERFACE_TRANSACTION returns the descriptor. Codes outside the three requests go to
        	// Binder's default handling.
        	switch (code) {
        		case INTERFACE_TRANSACTION:
        			reply.writeString(DESCRIPTOR);
        			return (true);
        			
        		case TRANSACTION_sendProductRequest:
        			data.enforceInterface(DESCRIPTOR);
        			final Bundle requestProductsExtras;
        			// The int marker is 1 when a Bundle follows and 0 when the extras were null,
        			// mirroring what Proxy writes.
        			if (data.readInt() != 0) {
        				requestProductsExtras = Bundle.CREATOR.createFromParcel(data);
        			} else {
        				requestProductsExtras = null;
        			}
        			// If the caller sent a null binder, asInterface returns null, so the service
        			// method can receive a null listener.
        			final IProductRequestListener productRequestListener = 
        				IProductRequestListener.Stub.asInterface(data.readStrongBinder());
        			
        			this.sendProductRequest(requestProductsExtras, productRequestListener);
        			
        			// Written only after the request method returns normally, so the caller's
        			// readException finds no error.
        			reply.writeNoException();
        			return (true);
        			
				// Same layout as the product request, with the binder converted to a restore
				// listener.
				case TRANSACTION_sendRestoreRequest:
					data.enforceInterface(DESCRIPTOR);
					final Bundle restoreTransactionsExtras;
					
					if (data.readInt() != 0) {
						restoreTransactionsExtras = Bundle.CREATOR.createFromParcel(data);
	    			} else {
	    				restoreTransactionsExtras = null;
	    			}
					final IRestoreRequestListener restoreTransactionListener = 
						IRestoreRequestListener.Stub.asInterface(data.readStrongBinder());
	    			
	    			this.sendRestoreRequest(restoreTransactionsExtras, restoreTransactionListener);
	    			
	    			reply.writeNoException();
	    			return (true);
				
				// Same layout again, with the binder converted to a transaction-state listener.
				case TRANSACTION_sendTransactionStateRequest:
					data.enforceInterface(DESCRIPTOR);
	    			final Bundle transactionStateRequestExtras;
	    			
	    			if (data.readInt() != 0) {
	    				transactionStateRequestExtras = Bundle.CREATOR.createFromParcel(data);
	    			} else {
	    				transactionStateRequestExtras = null;
	    			}
	    			final ITransactionStateRequestListener transactionStateListener = 
	    				ITransactionStateRequestListener.Stub.asInterface(data.readStrongBinder());
	    			
	    			this.sendTransactionStateRequest(transactionStateRequestExtras, transactionStateListener);
	    			
	    			reply.writeNoException();
	    			return (true);
        	}
        	return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IStoreService {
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

			/**
			 * Blocks until the service's onTransact finishes. The actual result arrives later
			 * through the listener, not in this reply.
			 */
			public void sendProductRequest(Bundle extras, IProductRequestListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
            	Parcel reply = Parcel.obtain();
            	
            	try {
            		data.writeInterfaceToken(DESCRIPTOR);
            		// The 1/0 marker lets the receiver tell a null Bundle from an empty one.
            		if (extras != null) {
            			data.writeInt(1);
            			extras.writeToParcel(data, 0);
            		} else {
            			data.writeInt(0);
            		}
            		// A null listener is sent as a null binder.
            		data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
            		
            		mRemote.transact(Stub.TRANSACTION_sendProductRequest, data, reply, 0);
            		// Rethrows any exception the service reported in the reply parcel.
            		reply.readException();
            	} finally {
            		// Both parcels are returned to the pool whether or not transact or
            		// readException throws.
            		reply.recycle();
            		data.recycle();
            	}
			}
            
			public void sendRestoreRequest(Bundle extras, IRestoreRequestListener listener) throws RemoteException {
            	Parcel data = Parcel.obtain();
            	Parcel reply = Parcel.obtain();
            	
            	try {
            		data.writeInterfaceToken(DESCRIPTOR);
            		if (extras != null) {
            			data.writeInt(1);
            			extras.writeToParcel(data, 0);
            		} else {
            			data.writeInt(0);
            		}
            		data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
            		
            		mRemote.transact(Stub.TRANSACTION_sendRestoreRequest, data, reply, 0);
            		reply.readException();
            	} finally {
            		reply.recycle();
            		data.recycle();
            	}
            }
            
			/**
			 * Marshalled exactly as the other two requests, differing only in its transaction code
			 * and listener type.
			 */
			public void sendTransactionStateRequest(Bundle extras, ITransactionStateRequestListener listener) throws RemoteException {
    			Parcel data = Parcel.obtain();
            	Parcel reply = Parcel.obtain();
            	
            	try {
            		data.writeInterfaceToken(DESCRIPTOR);
            		if (extras != null) {
            			data.writeInt(1);
            			extras.writeToParcel(data, 0);
            		} else {
            			data.writeInt(0);
            		}
            		data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            		
            		mRemote.transact(Stub.TRANSACTION_sendTransactionStateRequest, data, reply, 0);
            		reply.readException();
            	} finally {
            		reply.recycle();
            		data.recycle();
            	}
            }
        }
	}
}
