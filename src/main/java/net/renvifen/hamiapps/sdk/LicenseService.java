/*
 * Checks whether this app holds a valid license, either synchronously through hasLocalLicense() or
 * asynchronously through tasks run on a cached thread pool whose results are posted to a private
 * HandlerThread. Each async request registers its task in mTasksInProgress and schedules a
 * TimeoutRunnable on the same handler before submitting it. The task clears that timeout when it
 * starts running, and both the result post and the timeout check membership in the set before
 * calling the callback. hasValidLicense verifies the signed bundle that the remote check activity
 * returns. destroy stops the pool and quits the looper thread.
 */
package net.renvifen.hamiapps.sdk;

import static net.renvifen.hamiapps.sdk.Constants.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.renvifen.hamiapps.sdk.exception.AMNeedUpdateException;
import net.renvifen.hamiapps.sdk.exception.AMNotFoundException;
import net.renvifen.hamiapps.sdk.exception.NoIMEIException;
import net.renvifen.hamiapps.sdk.license.LicenseInfo;
import net.renvifen.hamiapps.sdk.license.LicenseUtility;
import net.renvifen.hamiapps.sdk.license.LocalLicenseCallback;
import net.renvifen.hamiapps.sdk.license.RequestCallback;
import net.renvifen.hamiapps.sdk.utility.MiscUtility;
import net.renvifen.hamiapps.sdk.utility.SDKLog;

public class LicenseService {
	
	private static final String TAG = LicenseService.class.getSimpleName();
	
	private static final int MIN_AM_VERSION = 10;
	
	/**
	 * Milliseconds passed to postDelayed, so a task gets 10 seconds from submission to start
	 * before the timeout fires.
	 */
	private static final int TIMEOUT = 10000;
	
	private final Context mContext;
	
	private ExecutorService mExecutorService;
	
	/**
	 * Timeouts and result posts both run on this single looper thread, so they never run at the
	 * same time.
	 */
	private Handler mHandler;
	
	private final String mPackageName;
	
	/**
	 * Holds the tasks still waiting for delivery; a result posted for a task no longer in the set
	 * is dropped.
	 */
	private final Set<Runnable> mTasksInProgress = new HashSet<>();
	
	/**
	 * Each instance starts its own looper thread and thread pool, which stay alive until destroy.
	 */
	public LicenseService(Context context) {
		mContext = context;
		mPackageName = mContext.getPackageName();
		mExecutorService = Executors.newCachedThreadPool();
		/*
		 * Create a HandlerThread whose Looper will handle RequestCallback events.
		 */
		HandlerThread looperThread = new HandlerThread("background thread");
		looperThread.start();
		mHandler = new Handler(looperThread.getLooper());
	}

	/**
	 * Cancels the pending timeout of a task.
	 */
	private void clearTimeout(TimeoutRunnable timeoutRunnable) {
		// removeCallbacks removes only a pending post of that exact runnable; it has no effect
		// once the timeout has already run.
		mHandler.removeCallbacks(timeoutRunnable);
	}
	
	private synchronized void finishTask(Runnable task) {
		mTasksInProgress.remove(task);
	}
	
	/**
	 * Builds the same intent as ForwardActivity.startAMLicenseActivity with license type 0; the
	 * caller starts it for a result and passes the reply extras to hasValidLicense.
	 */
	public static Intent getRemoteLicenseCheckIntent(Context context) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "getRemoteLicenseCheckIntent()");
		}
		Intent intent = new Intent();
		intent.setClassName(AM_PACKAGE_NAME, AM_LICENSE_ACTIVITY);
		intent.setAction(ACTION_CHECK_LICENSE);
		intent.putExtra(KEY_STRING_PACKAGE_NAME, context.getPackageName());
		intent.putExtra(KEY_INT_SDK_VERSION, VERSION);
		intent.putExtra(KEY_INT_LICENSE_TYPE, 0);
		return intent;
	}
	
	public static boolean hasValidLicense(Context context, Bundle bundle) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "hasValidLicense()");
		}
		// A null bundle or context, or a missing data or signature string, gives false without any
		// verification.
		if (bundle != null && context != null) {
			String data = bundle.getString(KEY_STRING_LICENSE_DATA);
			String dsaSig = bundle.getString(KEY_STRING_LICENSE_SIGNATURE);
			String IMEI = bundle.getString(KEY_STRING_IMEI);
			if (data != null && dsaSig != null) {
				// The hex signature is decoded and checked as a DSA signature over the data bytes
				// in the platform default charset, against PUBLIC_KEY.
				boolean isVerified = MiscUtility.verifyDSASignature(PUBLIC_KEY, MiscUtility.hexStringToByteArray(dsaSig), data.getBytes());
				if (isVerified) {
					LicenseInfo licenseInfo = new LicenseInfo();
					licenseInfo.parse(data);
					// The license is parsed only after its signature passes, then checked for this
					// package, the IMEI carried in the bundle (possibly null) and type 0.
					return licenseInfo.isValid(context.getPackageName(), IMEI, 0);
				}
			}
		}
		return false;
	}
	
	/**
	 * Registers a task as in progress and submits it to the executor.
	 */
	private void runTasks(Runnable task) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "runTask()");
		}
		// The task is added before it is submitted, so it is already in the set when its result
		// post reaches the handler.
		mTasksInProgress.add(task);
		mExecutorService.submit(task);
	}

	/**
	 * Sets up timeout for a task.
	 */
	private void startTimeout(TimeoutRunnable timeoutRunnable) {
		mHandler.postDelayed(timeoutRunnable, TIMEOUT);
	}
	
	/**
	 * Shuts down the executor and the looper of the background thread.
	 */
	public synchronized void destroy() {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "destroy()");
		}
		// shutdownNow interrupts running tasks, and quitting the looper discards pending messages,
		// so no queued result or timeout reaches a callback afterwards.
		mExecutorService.shutdownNow();
		/*
		 * Stop receiving messages for RequestCallback events.
		 */
		mHandler.getLooper().quit();
	}
	
	public synchronized void hasLocalLicense(String nonce, LocalLicenseCallback callback) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "hasLocalLicense()");
		}
		hasLocalLicense(nonce, false, callback);
	}
	
	public synchronized void hasLocalLicense(String nonce, boolean passOnUnavailableNetwork, LocalLicenseCallback callback) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "hasLocalLicense()");
		}
		if (nonce == null || callback == null) {
			throw new IllegalArgumentException();
		}
		LocalLicenseTask task = new LocalLicenseTask(nonce, passOnUnavailableNetwork, callback);
		TimeoutRunnable timeoutCallback = new TimeoutRunnable(task);
		// The timeout is stored on the task before submission so run() always has it to clear;
		// stored after submission, a fast thread could find it null.
		startTimeout(timeoutCallback);
		task.mTimeoutRunnable = timeoutCallback;
		runTasks(task);
	}

	/**
	 * Performs local license checking (to AM).
	 */
	public boolean hasLocalLicense() throws AMNotFoundException, AMNeedUpdateException, NoIMEIException {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "hasLocalLicense()");
		}
		return hasLocalLicense(false);
	}

	public boolean hasLocalLicense(boolean passOnUnavailableNetwork) throws AMNotFoundException, AMNeedUpdateException, NoIMEIException {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "hasLocalLicense()");
		}
		/*
		 * Will throw AMNotFoundException or AMNeedUpdateException
		 */
		MiscUtility.checkValidAM(mContext, MIN_AM_VERSION);
		if (passOnUnavailableNetwork) {
			String dataNetwork = LicenseUtility.getDataNetwork(mContext);
			if (TextUtils.isEmpty(dataNetwork) || dataNetwork.equals("NONE")) {
				return true;
			}
		}
		// Runs on the caller's thread; unlike the async task, an empty IMEI throws NoIMEIException
		// here instead of reporting error code 4.
		ArrayList<LicenseInfo> licenseInfoList = LicenseUtility.getLicenseInfo(mContext, mPackageName, 0);
		boolean result = false;
		if (licenseInfoList.size() > 0) {
			String IMEI;
			synchronized (LicenseUtility.class) {
				IMEI = LicenseUtility.sIMEI;
			}
			if (TextUtils.isEmpty(IMEI)) {
				throw new NoIMEIException();
			}
			result = LicenseUtility.verifyLicense(mPackageName, IMEI, licenseInfoList);
		}
		return result;
	}
	
	/*
	 * Performs local license checking (to AM).
	 */
	private class LocalLicenseTask implements Runnable {

		/**
		 * Set by hasLocalLicense before the task is submitted.
		 */
		public TimeoutRunnable mTimeoutRunnable;
		
		public String mNonce;
		
		public boolean mPassOnUnavailableNetwork;
		
		/**
		 * Declared as RequestCallback but cast to LocalLicenseCallback in postResult;
		 * hasLocalLicense always passes a LocalLicenseCallback, so the cast holds.
		 */
		public RequestCallback mRequestCallback;
		
		public LocalLicenseTask(String nonce, boolean passOnUnavailableNetwork, RequestCallback callback) {
			mNonce = nonce;
			mPassOnUnavailableNetwork = passOnUnavailableNetwork;
			mRequestCallback = callback;
		}
		
		private void postResult(final boolean isError, final int errorCode, final boolean result) {
			// The callback runs on the handler thread, not on the pool thread that did the check.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mTasksInProgress.contains(LocalLicenseTask.this)) {
						LocalLicenseCallback requestCallback = (LocalLicenseCallback)mRequestCallback;
						if (!isError) {
							requestCallback.onResult(mNonce, result);
						} else {
							requestCallback.onError(mNonce, errorCode);
						}
						finishTask(LocalLicenseTask.this);
					}
				}
			});
		}

		@Override
		public void run() {
			/*
			 * Clear the timeout as soon as possible.
			 */
			clearTimeout(mTimeoutRunnable);
			try {
				/*
				 * Will throw AMNotFoundException or AMNeedUpdateException
				 */
				MiscUtility.checkValidAM(mContext, MIN_AM_VERSION);
				if (mPassOnUnavailableNetwork) {
					String dataNetwork = LicenseUtility.getDataNetwork(mContext);
					// With the opt-in set and no network reported, the task reports a positive
					// result without looking at stored licenses.
					if (TextUtils.isEmpty(dataNetwork) || dataNetwork.equals("NONE")) {
						postResult(false, 0, true);
						return;
					}
				}
				ArrayList<LicenseInfo> licenseInfoList = LicenseUtility.getLicenseInfo(mContext, mPackageName, 0);
				if (licenseInfoList.size() > 0) {
					String IMEI;
					synchronized (LicenseUtility.class) {
						IMEI = LicenseUtility.sIMEI;
					}
					if (!TextUtils.isEmpty(IMEI)) {
						if (LicenseUtility.verifyLicense(mPackageName, IMEI, licenseInfoList)) {
							postResult(false, 0, true);
						} else {
							postResult(false, 0, false);
						}
					} else {
						// Error codes sent by this class: 1 on timeout, 2 for AMNotFoundException,
						// 3 for AMNeedUpdateException, 4 for an empty IMEI; results use isError
						// false with code 0.
						postResult(true, 4, false);
					}
				} else {
					// No stored entries counts as a normal negative result, not an error.
					postResult(false, 0, false);
				}
			} catch (AMNotFoundException e) {
				if (LOG_ERROR) {
					SDKLog.e(TAG, e.toString());
				}
				postResult(true, 2, false);
			} catch (AMNeedUpdateException e) {
				if (LOG_ERROR) {
					SDKLog.e(TAG, e.toString());
				}
				postResult(true, 3, false);
			}
		}
	}

	/*
	 * Fires when a task has not started in time and reports a timeout error to its callback.
	 */
	private class TimeoutRunnable implements Runnable {

		private Runnable mTask;
		
		public TimeoutRunnable(Runnable task) {
			mTask = task;
		}

		@Override
		public void run() {
			if (LOG_DEBUG) {
				SDKLog.d(TAG, "timeout()");
			}
			// Only a task that is still registered receives the code-1 error, which is called
			// directly on the handler thread.
			if (mTasksInProgress.contains(mTask)) {
				/*
				 * If the task doesn't finish, calls back in the same thread as timeout.
				 */
				if (mTask instanceof LocalLicenseTask) {
					LocalLicenseTask task = (LocalLicenseTask)mTask;
					task.mRequestCallback.onError(task.mNonce, 1);
				}
				mTask = null;
			}
			finishTask(mTask);
		}
	}
}
