/*
 * Binds to the store service in another package on demand and sends product, restore and
 * transaction-state requests over its remote interface. Requests made before the binder arrives
 * wait in a queue, and onServiceConnected flushes that queue. Each request that is sent gets a
 * listener, and that listener schedules a 60-second timeout on a private handler thread. Replies
 * are posted to the same thread, their result codes are mapped to callback error codes, and the
 * outcome goes to the request's callback. A task stays in the in-progress set until its final
 * reply, its timeout or a failed send, and emptying that set unbinds the service. Static helpers
 * build a purchase intent and read a transaction back from result extras.
 */
package net.renvifen.hamiapps.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import net.renvifen.hamiapps.sdk.exception.AMNeedUpdateException;
import net.renvifen.hamiapps.sdk.exception.AMNotFoundException;
import net.renvifen.hamiapps.sdk.store.IProductRequestListener;
import net.renvifen.hamiapps.sdk.store.IRestoreRequestListener;
import net.renvifen.hamiapps.sdk.store.IStoreService;
import net.renvifen.hamiapps.sdk.store.ITransactionStateRequestListener;
import net.renvifen.hamiapps.sdk.store.Product;
import net.renvifen.hamiapps.sdk.store.ProductRequest;
import net.renvifen.hamiapps.sdk.store.ProductRequestCallback;
import net.renvifen.hamiapps.sdk.store.Request;
import net.renvifen.hamiapps.sdk.store.RequestCallback;
import net.renvifen.hamiapps.sdk.store.RestoreRequest;
import net.renvifen.hamiapps.sdk.store.RestoreRequestCallback;
import net.renvifen.hamiapps.sdk.store.Transaction;
import net.renvifen.hamiapps.sdk.store.TransactionStateRequest;
import net.renvifen.hamiapps.sdk.store.TransactionStateRequestCallback;
import net.renvifen.hamiapps.sdk.utility.MiscUtility;
import net.renvifen.hamiapps.sdk.utility.SDKLog;

/**
 * The class is its own ServiceConnection, so bindService and unbindService both pass this
 * instance. The public request methods and the connection callbacks are synchronized on it.
 */
public class StoreService implements ServiceConnection {
	private static final String TAG = StoreService.class.getSimpleName();
	/**
	 * Minimum version passed to MiscUtility.checkValidAM by the three request methods and by
	 * getPurchaseIntent.
	 */
	private static final int MIN_AM_VERSION = 13;
	/**
	 * Milliseconds a listener waits for each reply, here 60 seconds. The wait is rescheduled after
	 * every partial reply, so a multi-part answer can take longer in total.
	 */
	private static final int TIMEOUT = 60000;

	/**
	 * True from a successful bindService until cleanup or disconnect. While mService is still
	 * null, it means a bind is in flight and new tasks just wait in the queue.
	 */
	private boolean mBindResult;
	private Handler mHandler;
	private final Context mContext;
	private final String mPackageName;
	private final int mVersionCode;
	private IStoreService mService;
	/**
	 * Holds tasks already sent that still await their final reply. Listeners drop replies for
	 * tasks that are not in this set, and the binding is released when it empties.
	 */
	private final Set<AsyncTask> mTasksInProgress = new HashSet<AsyncTask>();
	/**
	 * FIFO of tasks waiting for the binder, drained by runTasks once mService is set.
	 */
	private final Queue<AsyncTask> mPendingTasks = new LinkedList<AsyncTask>();

	public StoreService(Context context) {
		mContext = context;
		mPackageName = mContext.getPackageName();
		mVersionCode = getVersionCode(context, mPackageName);
		mBindResult = false;
		// This thread runs every timeout and all reply handling, which keeps callbacks off binder
		// threads. It lives until destroy quits its looper.
		HandlerThread thread = new HandlerThread("background thread");
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	/**
	 * Unbinds only when a binder is held, so while a bind is pending, mService is null and nothing
	 * is released. Unbind errors are only logged, and the state is reset either way so the next
	 * request binds afresh.
	 */
	private void cleanupService() {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "cleanupService()");
		}
		if (mService != null) {
			try {
				mContext.unbindService(this);
			} catch (Exception e) {
				if (Constants.LOG_ERROR) {
					SDKLog.e(TAG, e.toString());
				}
			}
			mBindResult = false;
			mService = null;
		}
	}

	private void clearTimeout(TimeoutRunnable runnable) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "clearTimeout()");
		}
		mHandler.removeCallbacks(runnable);
	}

	/**
	 * Runs on the handler thread after a final reply or a timeout. It is synchronized because the
	 * request methods touch the same set, and removing the last task unbinds the service.
	 */
	private synchronized void finishTask(AsyncTask task) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "finishTask()");
		}
		mTasksInProgress.remove(task);
		if (mTasksInProgress.isEmpty()) {
			cleanupService();
		}
	}
	
	/**
	 * Builds an explicit intent for the store activity without binding anything. The intent
	 * carries the SDK version, this app's package name and version code, the product identifier
	 * and the quantity. A quantity of 0 is accepted, but negative values and null arguments throw
	 * IllegalArgumentException.
	 */
	public static Intent getPurchaseIntent(Context context, String productIdentifier, int quantity) throws AMNotFoundException, AMNeedUpdateException {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "getPurchaseIntent()");
		}
		if (context == null || productIdentifier == null || quantity < 0) {
			throw new IllegalArgumentException();
		}
		MiscUtility.checkValidAM(context, MIN_AM_VERSION);
		final String packageName = context.getPackageName();
		final int versionCode = getVersionCode(context, context.getPackageName());
		Intent intent = new Intent();
		intent.setClassName(Constants.AM_PACKAGE_NAME, Constants.AM_STORE_ACTIVITY);
		intent.setAction(Constants.ACTION_IN_APP_PURCHASE);
		intent.putExtra(Constants.KEY_INT_SDK_VERSION, Constants.VERSION);
		intent.putExtra(Constants.KEY_STRING_PACKAGE_NAME, packageName);
		intent.putExtra(Constants.KEY_INT_VERSION_CODE, versionCode);
		intent.putExtra(Constants.KEY_STRING_PRODUCT_IDENTIFIER, productIdentifier);
		intent.putExtra(Constants.KEY_INT_QUANTITY, quantity);
		return intent;
	}

	// Maps a store result code to a callback error code; -1 means success.
	private int getRequestCallbackErrorCode(int resultCode) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "getRequestCallbackErrorCode()");
		}
		// Any code outside 0 to 8 keeps this default of 0, as do 1 and 2. For example, 3 maps to 4
		// and 8 maps to 10, while 9 or -1 yield 0.
		int errorCode = 0;
		if (resultCode == 0) {
			errorCode = -1;
		} else if (resultCode == 1 || resultCode == 2) {
			errorCode = 0;
		} else if (resultCode == 3) {
			errorCode = 4;
		} else if (resultCode == 4) {
			errorCode = 6;
		} else if (resultCode == 5) {
			errorCode = 7;
		} else if (resultCode == 6) {
			errorCode = 8;
		} else if (resultCode == 7) {
			errorCode = 9;
		} else if (resultCode == 8) {
			errorCode = 10;
		}
		return errorCode;
	}

	/**
	 * Explicit component intent used only for bindService. It carries just the SDK version, and
	 * the per-request data travels in each call's bundle.
	 */
	private static Intent getStoreServiceIntent() {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "getStoreServiceIntent()");
		}
		Intent intent = new Intent();
		intent.setClassName(Constants.AM_PACKAGE_NAME, Constants.AM_STORE_SERVICE);
		intent.putExtra(Constants.KEY_INT_SDK_VERSION, Constants.VERSION);
		return intent;
	}

	/**
	 * Reads a completed transaction from a result bundle and returns null when extras is null or
	 * the transaction identifier is missing or empty. Other string fields may be null, and a
	 * missing quantity reads as 0 from Bundle.getInt.
	 */
	public static Transaction getTransactionInfo(Context context, Bundle extras) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "hasValidLicense()");
		}
		if (context == null) {
			throw new IllegalArgumentException();
		}
		Transaction trans = null;
		if (extras != null) {
			String transactionIdentifier = extras.getString(Constants.KEY_STRING_TRANSACTION_IDENTIFIER);
			String productIdentifier = extras.getString(Constants.KEY_STRING_PRODUCT_IDENTIFIER);
			int quantity = extras.getInt(Constants.KEY_INT_QUANTITY);
			String receipt = extras.getString(Constants.KEY_STRING_RECEIPT);
			String date = extras.getString(Constants.KEY_STRING_DATE);
			String refundDueDate = extras.getString(Constants.KEY_STRING_REFUND_DUE_DATE);
			if (transactionIdentifier != null && transactionIdentifier.length() > 0) {
				trans = new Transaction(transactionIdentifier, productIdentifier, quantity, receipt, date, refundDueDate);
			}
		}
		return trans;
	}

	/**
	 * Returns -1 when the package manager has no entry for the name, so callers still have a
	 * number to put in the extras.
	 */
	private static int getVersionCode(Context context, String packageName) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "getVersionCode()");
		}
		int versionCode = -1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * The request methods call this with a new task, and onServiceConnected calls it with null to
	 * drain the queue. With a binder present, queued tasks are sent in FIFO order; without one,
	 * the task is queued and a bind starts unless one is already pending.
	 */
	private void runTasks(AsyncTask task) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "runTask()");
		}
		if (task == null || mService != null) {
			if (task != null) {
				mPendingTasks.offer(task);
			}
			while (true) {
				AsyncTask pendingTask = mPendingTasks.poll();
				if (pendingTask == null) {
					break;
				}
				try {
					if (pendingTask.type == AsyncTask.TYPE_PRODUCT_REQUEST) {
						ProductRequest request = (ProductRequest)pendingTask.request;
						// The task is added before the remote call so that a reply posted to the
						// handler finds it in progress. The listener's constructor also schedules
						// its timeout here, before sending.
						mTasksInProgress.add(pendingTask);
						Bundle extras = new Bundle();
						extras.putInt(Constants.KEY_INT_SDK_VERSION, Constants.VERSION);
						extras.putString(Constants.KEY_STRING_PACKAGE_NAME, mPackageName);
						extras.putInt(Constants.KEY_INT_VERSION_CODE, mVersionCode);
						extras.putStringArray(Constants.KEY_STRING_ARRAY_PRODUCT_IDETIFIERS, request.getProductIdentifiers());
						mService.sendProductRequest(extras, new ProductRequestListener(pendingTask));
					} else if (pendingTask.type == AsyncTask.TYPE_RESTORE_REQUEST) {
						mTasksInProgress.add(pendingTask);
						Bundle extras = new Bundle();
						extras.putInt(Constants.KEY_INT_SDK_VERSION, Constants.VERSION);
						extras.putString(Constants.KEY_STRING_PACKAGE_NAME, mPackageName);
						extras.putInt(Constants.KEY_INT_VERSION_CODE, mVersionCode);
						mService.sendRestoreRequest(extras, new RestoreRequestListener(pendingTask));
					} else if (pendingTask.type == AsyncTask.TYPE_TRANSACTION_STATE_REQUEST) {
						TransactionStateRequest request = (TransactionStateRequest)pendingTask.request;
						mTasksInProgress.add(pendingTask);
						Bundle extras = new Bundle();
						extras.putInt(Constants.KEY_INT_SDK_VERSION, Constants.VERSION);
						extras.putString(Constants.KEY_STRING_PACKAGE_NAME, mPackageName);
						extras.putInt(Constants.KEY_INT_VERSION_CODE, mVersionCode);
						extras.putString(Constants.KEY_STRING_TRANSACTION_IDENTIFIER, request.getTransactionIdentifier());
						extras.putString(Constants.KEY_STRING_RECEIPT, request.getTransactionReceipt());
						mService.sendTransactionStateRequest(extras, new TransactionStateRequestListener(pendingTask));
					}
				} catch (RemoteException e) {
					if (Constants.LOG_ERROR) {
						SDKLog.e(TAG, e.toString());
					}
					// A failed send is reported with code 0 and removed from the in-progress set,
					// so it cannot hold the connection open.
					pendingTask.requestCallback.onError(pendingTask.request.getNonce(), 0);
					if (pendingTask != null) {
						mTasksInProgress.remove(pendingTask);
					}
				}
			}
			// When every drained task failed, or nothing was queued, no reply is awaited and the
			// binding is released at once.
			if (mTasksInProgress.isEmpty()) {
				cleanupService();
			}
		} else {
			// A false value means no bind is in flight. A true value with a null binder means
			// onServiceConnected has not run yet, so the task simply waits in the queue.
			if (!mBindResult) {
			    try {
			        mBindResult = mContext.bindService(getStoreServiceIntent(), this, Context.BIND_AUTO_CREATE);
                    if (mBindResult) {
                        mPendingTasks.offer(task);
                    } else {
                        if (Constants.LOG_ERROR) {
                            SDKLog.e(TAG, "bindService() failed");
                        }
                        // When bindService returns false, the callback gets code 0 and the task is
                        // not queued.
                        task.requestCallback.onError(task.request.getNonce(), 0);
                    }
			    } catch (SecurityException e) {
                    if (Constants.LOG_ERROR) {
                        SDKLog.e(TAG, e.toString());
                    }
                    // A SecurityException from binding is reported to the callback with code 5.
                    task.requestCallback.onError(task.request.getNonce(), 5);
			    }
			} else {
				mPendingTasks.offer(task);
			}
		}
	}

	/**
	 * Timeouts are messages on mHandler keyed by the runnable instance, so clearTimeout removes
	 * exactly that listener's pending timeout.
	 */
	private void startTimeout(TimeoutRunnable runnable) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "startTimeout()");
		}
		mHandler.postDelayed(runnable, TIMEOUT);
	}

	/**
	 * Releases the binding and quits the handler thread. Timeouts and replies still queued on that
	 * looper no longer run.
	 */
	public synchronized void destroy() {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "destroy()");
		}
		cleanupService();
		mHandler.getLooper().quit();
	}

	@Override
	public synchronized void onServiceConnected(ComponentName className, IBinder service) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "onServiceConnected()");
		}
		// Wraps the binder, then flushes the tasks that queued while the bind was pending.
		mService = IStoreService.Stub.asInterface(service);
		runTasks(null);
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName className) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "onServiceDisconnected()");
		}
		// Clearing both fields makes the next runTasks bind again. Tasks already in progress are
		// left to their scheduled timeouts.
		mBindResult = false;
		mService = null;
	}

	/**
	 * Checks the store app with MiscUtility.checkValidAM before handing the task to runTasks. The
	 * callback gets code 2 on AMNotFoundException and code 3 on AMNeedUpdateException, and null
	 * arguments throw IllegalArgumentException.
	 */
	public synchronized void sendProductRequest(ProductRequest request, ProductRequestCallback callback) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "sendProductRequest()");
		}
		if (request == null || callback == null) {
			throw new IllegalArgumentException();
		}
		try {
			MiscUtility.checkValidAM(mContext, MIN_AM_VERSION);
			runTasks(new AsyncTask(AsyncTask.TYPE_PRODUCT_REQUEST, request, callback));
		} catch (AMNotFoundException e) {
			if (Constants.LOG_ERROR) {
				SDKLog.e(TAG, e.toString());
			}
			callback.onError(request.getNonce(), 2);
		} catch (AMNeedUpdateException e) {
			if (Constants.LOG_ERROR) {
				SDKLog.e(TAG, e.toString());
			}
			callback.onError(request.getNonce(), 3);
		}
	}

	/**
	 * Uses the same checks and error codes as sendProductRequest, with the task tagged as a
	 * restore request.
	 */
	public synchronized void sendRestoreRequest(RestoreRequest request, RestoreRequestCallback callback) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "sendRestoreRequest()");
		}
		if (request == null || callback == null) {
			throw new IllegalArgumentException();
		}
		try {
			MiscUtility.checkValidAM(mContext, MIN_AM_VERSION);
			runTasks(new AsyncTask(AsyncTask.TYPE_RESTORE_REQUEST, request, callback));
		} catch (AMNotFoundException e) {
			if (Constants.LOG_ERROR) {
				SDKLog.e(TAG, e.toString());
			}
			callback.onError(request.getNonce(), 2);
		} catch (AMNeedUpdateException e) {
			if (Constants.LOG_ERROR) {
				SDKLog.e(TAG, e.toString());
			}
			callback.onError(request.getNonce(), 3);
		}
	}

	/**
	 * Uses the same checks and error codes as sendProductRequest, with the task tagged as a
	 * transaction-state request.
	 */
	public synchronized void sendTransactionStateRequest(TransactionStateRequest request, TransactionStateRequestCallback callback) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "sendTransactionStateRequest()");
		}
		if (request == null || callback == null) {
			throw new IllegalArgumentException();
		}
		try {
			MiscUtility.checkValidAM(mContext, MIN_AM_VERSION);
			runTasks(new AsyncTask(AsyncTask.TYPE_TRANSACTION_STATE_REQUEST, request, callback));
		} catch (AMNotFoundException e) {
			if (Constants.LOG_ERROR) {
				SDKLog.e(TAG, e.toString());
			}
			callback.onError(request.getNonce(), 2);
		} catch (AMNeedUpdateException e) {
			if (Constants.LOG_ERROR) {
				SDKLog.e(TAG, e.toString());
			}
			callback.onError(request.getNonce(), 3);
		}
	}

	/**
	 * Binder stub bound to one product task. Its timeout starts in the constructor, which runs
	 * just before the request is sent.
	 */
	private class ProductRequestListener extends IProductRequestListener.Stub {
		public static final String TAG = "StroreService.ProductRequestListener";

		private AsyncTask mTask;
		private TimeoutRunnable mOnTimeout;

		public ProductRequestListener(AsyncTask task) {
			mTask = task;
			mOnTimeout = new TimeoutRunnable(mTask);
			startTimeout(mOnTimeout);
		}

		@Override
		public void onResponse(final int resultCode, final Product[] products, final String[] invalidProductIdentifiers, final boolean moreFlag) throws RemoteException {
			if (Constants.LOG_DEBUG) {
				SDKLog.d(TAG, "onResponse()");
			}
			// Replies arrive on a binder thread. Posting moves them to the handler thread where
			// timeouts also run, so a reply and a timeout for the same task never run at once.
			mHandler.post(new Runnable() {
				public void run() {
					if (Constants.LOG_DEBUG) {
						SDKLog.d(TAG, "run()");
					}
					// A task that already finished, by timeout or by a final reply, is no longer
					// in the set, so any late reply is dropped.
					if (!mTasksInProgress.contains(mTask)) {
						return;
					}
					clearTimeout(mOnTimeout);
					// The cast holds because runTasks creates this listener only for tasks of the
					// product type.
					ProductRequestCallback callback = (ProductRequestCallback) mTask.requestCallback;
					int errorCode = getRequestCallbackErrorCode(resultCode);
					if (errorCode == -1) {
						callback.onResult(mTask.request.getNonce(), products, invalidProductIdentifiers, moreFlag);
					} else {
						callback.onError(mTask.request.getNonce(), errorCode);
					}
					// A true moreFlag marks a partial reply, so the task stays in progress with a
					// fresh 60-second timeout. The reply with moreFlag false finishes it.
					if (!moreFlag) {
						finishTask(mTask);
					} else {
						startTimeout(mOnTimeout);
					}
				}
			});
		}
	}

	/**
	 * Follows the same flow as ProductRequestListener, but for restore replies, which carry
	 * transactions and may also arrive in parts.
	 */
	private class RestoreRequestListener extends IRestoreRequestListener.Stub {
		public static final String TAG = "StroreService.RestoreRequestListener";

		private AsyncTask mTask;
		private TimeoutRunnable mOnTimeout;

		public RestoreRequestListener(AsyncTask task) {
			mTask = task;
			mOnTimeout = new TimeoutRunnable(mTask);
			startTimeout(mOnTimeout);
		}

		@Override
		public void onResponse(final int resultCode, final Transaction[] transactions, final boolean moreFlag) throws RemoteException {
			if (Constants.LOG_DEBUG) {
				SDKLog.d(TAG, "onResponse()");
			}
			mHandler.post(new Runnable() {
				public void run() {
					if (Constants.LOG_DEBUG) {
						SDKLog.d(TAG, "run()");
					}
					if (!mTasksInProgress.contains(mTask)) {
						return;
					}
					clearTimeout(mOnTimeout);
					RestoreRequestCallback callback = (RestoreRequestCallback) mTask.requestCallback;
					int errorCode = getRequestCallbackErrorCode(resultCode);
					if (errorCode == -1) {
						callback.onResult(mTask.request.getNonce(), transactions, moreFlag);
					} else {
						callback.onError(mTask.request.getNonce(), errorCode);
					}
					if (!moreFlag) {
						finishTask(mTask);
					} else {
						startTimeout(mOnTimeout);
					}
				}
			});
		}
	}

	/**
	 * Runs on the handler thread once TIMEOUT elapses. It reports code 1 and finishes the task, so
	 * any later reply for that task is ignored.
	 */
	private class TimeoutRunnable implements Runnable {
		public static final String TAG = "StroreService.TimeoutRunnable";
		private AsyncTask mTask;

		public TimeoutRunnable(AsyncTask task) {
			mTask = task;
		}

		@Override
		public void run() {
			if (Constants.LOG_DEBUG) {
				SDKLog.d(TAG, "timeout()");
			}
			mTask.requestCallback.onError(mTask.request.getNonce(), 1);
			finishTask(mTask);
		}
	}

	/**
	 * Transaction-state replies come singly, and each reply, success or error, finishes the task.
	 */
	private class TransactionStateRequestListener extends ITransactionStateRequestListener.Stub {
		public static final String TAG = "StroreService.TransactionStateRequestListener";
		
		private AsyncTask mTask;
		private TimeoutRunnable mOnTimeout;

		public TransactionStateRequestListener(AsyncTask task) {
			mTask = task;
			mOnTimeout = new TimeoutRunnable(mTask);
			startTimeout(mOnTimeout);
		}

		@Override
		public void onResponse(final int resultCode, final int state) throws RemoteException {
			if (Constants.LOG_DEBUG) {
				SDKLog.d(TAG, "onResponse()");
			}
			mHandler.post(new Runnable() {
				public void run() {
					if (Constants.LOG_DEBUG) {
						SDKLog.d(TAG, "run()");
					}
					if (!mTasksInProgress.contains(mTask)) {
						return;
					}
					clearTimeout(mOnTimeout);
					TransactionStateRequestCallback callback = (TransactionStateRequestCallback) mTask.requestCallback;
					int errorCode = getRequestCallbackErrorCode(resultCode);
					if (errorCode == -1) {
						callback.onResult(mTask.request.getNonce(), state);
					} else {
						callback.onError(mTask.request.getNonce(), errorCode);
					}
					finishTask(mTask);
				}
			});
		}
	}

	/**
	 * Pairs a request with its callback and a type tag, which runTasks uses to choose the bundle
	 * and the listener. There is no equals override, so the set and the queue match tasks by
	 * identity.
	 */
	private static class AsyncTask {
		public static final int TYPE_PRODUCT_REQUEST = 1;
		public static final int TYPE_RESTORE_REQUEST = 2;
		public static final int TYPE_TRANSACTION_STATE_REQUEST = 3;
		public int type;
		public Request request;
		public RequestCallback requestCallback;
		public AsyncTask(int type, Request request, RequestCallback requestCallback) {
			super();
			this.type = type;
			this.request = request;
			this.requestCallback = requestCallback;
		}
	}
}
