/*
 * Decides whether an app launch may go ahead by checking its license, then either passes the
 * launch on or shows the user what to do next. A subclass names the real entry activity through
 * getTargetActivity. On every resume, acquireValidLicense runs the checks: it can forward the
 * original launch intent to that target and finish, show one of the alert dialogs, or start an
 * activity in the AM_PACKAGE_NAME package. checkValidLicense does the local verification against
 * LicenseUtility data, and onActivityResult handles the reply from the remote license check. The
 * lifecycle methods are final so a subclass cannot skip this flow, and mDialog tracks the one
 * dialog on screen so it can be dismissed on pause and on resume.
 */
package net.renvifen.hamiapps.sdk;

import static net.renvifen.hamiapps.sdk.Constants.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.ResourceBundle;

import net.renvifen.hamiapps.sdk.exception.AMNeedUpdateException;
import net.renvifen.hamiapps.sdk.exception.AMNotFoundException;
import net.renvifen.hamiapps.sdk.exception.LicenseInvalidException;
import net.renvifen.hamiapps.sdk.exception.LicenseNotFoundException;
import net.renvifen.hamiapps.sdk.exception.NoIMEIException;
import net.renvifen.hamiapps.sdk.exception.NotSupportedException;
import net.renvifen.hamiapps.sdk.license.LicenseInfo;
import net.renvifen.hamiapps.sdk.license.LicenseUtility;
import net.renvifen.hamiapps.sdk.utility.MiscUtility;
import net.renvifen.hamiapps.sdk.utility.SDKLog;

/**
 * A subclass only has to supply getTargetActivity and may override passOnUnavailableDataNetwork;
 * everything else runs from the fixed lifecycle callbacks below.
 */
public abstract class ForwardActivity extends Activity {
	
	private static final String TAG = ForwardActivity.class.getSimpleName();
	
	/**
	 * Used both when starting the license activity and when matching the reply in
	 * onActivityResult, so the two must stay equal.
	 */
	private static final int REMOTE_LICENSE_CHECK_REQUEST = 1;

	/**
	 * Passed to MiscUtility.checkValidAM; an installed AM below this version ends in
	 * startUpdateAMActivity.
	 */
	private static final int MIN_AM_VERSION = 10;
	
	/**
	 * Dialog currently shown for a failure, kept so onPause and onResume can dismiss it; it stays
	 * null on the paths that forward or start another activity.
	 */
	private Dialog mDialog;
	/**
	 * Latest launch intent, set in onCreate and replaced in onNewIntent; its action, extras and
	 * data are copied onto the intent for the target.
	 */
	private Intent mIntent;
	
	/**
	 * Called from every onResume, so the whole check repeats each time this activity comes back to
	 * the front, for example after Wi-Fi settings or the license activity closes.
	 */
	private void acquireValidLicense() {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "acquireValidLicense()");
		}
		/*
		 * Check LaunchMode.
		 */
		try {
			// Any launch mode other than 0, or any exception while reading it, leads to the
			// software-error dialog.
			int launchMode = MiscUtility.getLaunchMode(this);
			if (launchMode != 0) {
				throw new NotSupportedException("LaunchMode=" + launchMode + " is not allowed");
			}
		} catch (Exception e) {
			if (LOG_ERROR) {
				SDKLog.e(TAG, e.toString());
			}
			// Returning here means no AM or license check runs for a rejected launch mode.
			mDialog = showSoftwareErrorAlertDialog(this);
			return;
		}
		/*
		 * Try to acquire a valid license. 
		 */
		try {
			/*
			 * Will throw AMNotFoundException or AMNeedUpdateException
			 */
			MiscUtility.checkValidAM(this, MIN_AM_VERSION);
			// checkValidAM has already run, so a missing or outdated AM is still reported when
			// there is no network; only after that does the opt-in hook let an empty or "NONE"
			// network skip the license check and the launch feedback.
			if (passOnUnavailableDataNetwork()) {
				String dataNetwork = LicenseUtility.getDataNetwork(this);
				if (TextUtils.isEmpty(dataNetwork) || dataNetwork.equals("NONE")) {
					startTargetActivity();
					// Finishing after forwarding takes this activity off the back stack, so Back
					// from the target does not land here.
					finish();
					return;
				}
			}
			/*
			 * Will throw LicenseNotFoundException or LicenseInvalidException.
			 */
			checkValidLicense(this, 0);
			// The launch broadcast is sent only after the license check has passed.
			feedbackAppLaunch(this);
			startTargetActivity();
			finish();
		} catch (AMNotFoundException e) {
			mDialog = showAMNotFoundAlertDialog(this);
		} catch (LicenseNotFoundException | LicenseInvalidException e) {
			// Both license exceptions go to the remote check, whose reply arrives in
			// onActivityResult.
			startAMLicenseActivity(this, 0);
		} catch (AMNeedUpdateException e) {
			// On success startUpdateAMActivity finishes this activity itself.
			startUpdateAMActivity(this);
		} catch (NoIMEIException e) {
			mDialog = showNoIMEIAlertDialog(this);
		} catch (Exception e) {
			if (LOG_ERROR) {
				SDKLog.e(TAG, e.toString());
			}
			mDialog = showSoftwareErrorAlertDialog(this);
		}
	}
	
	/**
	 * Verifies whether a valid license exists.
	 * 
	 * @param activity the {@code Activity}
	 * @param licenseType the type of license to be verified
	 * @throws AMNotFoundException
	 * @throws AMNeedUpdateException
	 * @throws LicenseNotFoundException
	 * @throws LicenseInvalidException
	 * @throws NoIMEIException
	 */
	public static void checkValidLicense(Activity activity, int licenseType) throws AMNotFoundException, LicenseNotFoundException, LicenseInvalidException, AMNeedUpdateException, NoIMEIException {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "checkValidLicense()");
		}
		/*
		 * Start verification.
		 */
		String packageName = activity.getPackageName();
		// With no entries, result stays false and LicenseNotFoundException is thrown without
		// reading the IMEI at all.
		ArrayList<LicenseInfo> licenseInfoList = LicenseUtility.getLicenseInfo(activity, packageName, licenseType);
		boolean result = false;
		
		if (licenseInfoList.size() > 0) {
			String IMEI;
			// sIMEI is read under the LicenseUtility class lock, the same lock the other readers
			// in this package use.
			synchronized (LicenseUtility.class) {
				IMEI = LicenseUtility.sIMEI;
			}
			// Stored entries are of no use without an IMEI, so an empty or null value throws
			// NoIMEIException instead of attempting verification.
			if (TextUtils.isEmpty(IMEI)) {
				throw new NoIMEIException();
			}
			result = LicenseUtility.verifyLicense(packageName, IMEI, licenseInfoList);
		}
		// An empty entry list and a failed verification both end in LicenseNotFoundException,
		// which acquireValidLicense answers by starting the license activity.
		if (result == true) {
			return;
		} else {
			throw new LicenseNotFoundException();
		}
	}

	/**
	 * Sends an explicit broadcast to AM_USAGE_RECEIVER that names this package; nothing reads a
	 * reply.
	 */
	private static void feedbackAppLaunch(Activity activity) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "feedbackAppLaunch()");
		}
		Intent intent = new Intent();
		intent.setClassName(AM_PACKAGE_NAME, AM_USAGE_RECEIVER);
		intent.setAction(ACTION_APP_LAUNCH);
		intent.putExtra(KEY_STRING_PACKAGE_NAME, activity.getPackageName());
		activity.sendBroadcast(intent);
	}

	/**
	 * Continue opens the AM download URL in a viewer and finishes; Exit only finishes.
	 */
	private static Dialog showAMNotFoundAlertDialog(final Activity activity) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "showHAMNotFoundAlertDialog()");
		}
		OnClickListener downloadListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(SDKService.getAMDownloadURL(activity));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
				activity.finish();
			}
		};
		OnClickListener exitListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};
		ResourceBundle resourceBundle = ResourceBundle.getBundle("ui");
		String title = resourceBundle.getString("AM_NOT_FOUND_ALERT_TITLE");
		String continueStr = resourceBundle.getString("CONTINUE");
		String message = resourceBundle.getString("AM_NOT_FOUND_ALERT_MESSAGE");
		String exit = resourceBundle.getString("EXIT");
		return showAlertDialog(activity, title, message, continueStr, exit, downloadListener, exitListener);
	}
	
	/**
	 * A button is added only when both its text is non-empty and its listener is non-null.
	 * Cancelling through Back or an outside touch finishes the activity, but the dismiss calls in
	 * onPause and onResume do not fire the cancel listener, so those leave the activity alive.
	 */
	private static Dialog showAlertDialog(final Activity activity, String title, String message, String positiveText, String negativeText, 
			OnClickListener positiveOnClickListener, OnClickListener negativeOnClickListener) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "showAlertDialog()");
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		if (positiveOnClickListener != null && !TextUtils.isEmpty(positiveText)) {
			dialogBuilder.setPositiveButton(positiveText, positiveOnClickListener);
		}
		if (negativeOnClickListener != null && !TextUtils.isEmpty(negativeText)) {
			dialogBuilder.setNegativeButton(negativeText, negativeOnClickListener);
		}
		dialogBuilder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (LOG_DEBUG) {
					SDKLog.d(TAG, "onCancel()");
				}
				activity.finish();
			}
		});
		Dialog dialog = dialogBuilder.create();
		// The dialog is shown at once and returned so the caller can store it in mDialog.
		dialog.show();
		return dialog;
	}
	
	/**
	 * Turn on Wi-Fi opens the settings screen without finishing; when the user comes back,
	 * onResume dismisses this dialog and runs the check again.
	 */
	private static Dialog showNoIMEIAlertDialog(final Activity activity) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "showNoIMEIAlertDialog()");
		}
		OnClickListener turnOnListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				activity.startActivity(intent);
			}
		};
		OnClickListener exitListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};
		ResourceBundle resourceBundle = ResourceBundle.getBundle("ui");
		String title = resourceBundle.getString("NO_UUID_ALERT_TITLE");
		String message = resourceBundle.getString("NO_UUID_ALERT_MESSAGE");
		String turnOn = resourceBundle.getString("TURN_ON_WIFI");
		String exit = resourceBundle.getString("EXIT");
		return showAlertDialog(activity, title, message, turnOn, exit, turnOnListener, exitListener);
	}
	
	private static Dialog showSoftwareErrorAlertDialog(final Activity activity) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "showSoftwareErrorAlertDialog()");
		}
		OnClickListener exitListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};
		ResourceBundle resourceBundle = ResourceBundle.getBundle("ui");
		String title = resourceBundle.getString("SOFTWARE_ERROR_ALERT_TITLE");
		String message = resourceBundle.getString("SOFTWARE_ERROR_ALERT_MESSAGE");
		String exit = resourceBundle.getString("EXIT");
		// With a null positive text and listener, showAlertDialog adds only the Exit button.
		return showAlertDialog(activity, title, message, null, exit, null, exitListener);
	}

	/**
	 * Public so other activities can call it; the reply goes to the calling activity's
	 * onActivityResult under REMOTE_LICENSE_CHECK_REQUEST. If AM has no such activity, the
	 * not-found dialog is shown instead.
	 */
	public static void startAMLicenseActivity(Activity activity, int licenseType) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "startAMLicenseActivity()");
		}
		Intent intent = new Intent();
		intent.setClassName(AM_PACKAGE_NAME, AM_LICENSE_ACTIVITY);
		intent.setAction(ACTION_CHECK_LICENSE);
		intent.putExtra(KEY_STRING_PACKAGE_NAME, activity.getPackageName());
		intent.putExtra(KEY_INT_SDK_VERSION, VERSION);
		intent.putExtra(KEY_INT_LICENSE_TYPE, licenseType);
		try {
			activity.startActivityForResult(intent, REMOTE_LICENSE_CHECK_REQUEST);
		} catch (ActivityNotFoundException e) {
			if (LOG_ERROR) {
				SDKLog.e(TAG, e.toString());
			}
			showAMNotFoundAlertDialog(activity);
		}
	}

	private void startTargetActivity() {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "startMainActivity()");
		}
		Class<?> targetActivityClass = getTargetActivity();
		Intent intent = new Intent();
		// setClass resolves the target inside this app's package, so the returned class must be
		// one of this app's activities.
		intent.setClass(this, targetActivityClass);
		// Copying action, extras and data lets deep links and launch parameters reach the target
		// as if it had been launched directly.
		if (mIntent != null) {
			intent.setAction(mIntent.getAction());
			intent.putExtras(mIntent);
			intent.setData(mIntent.getData());
		}
		startActivity(intent);
	}
	
	/**
	 * The caller is finished only when the update activity actually starts; if it is missing, the
	 * caller stays open under the not-found dialog.
	 */
	public static void startUpdateAMActivity(Activity activity) { 
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "startUpdateAMActivity()");
		}
		Intent intent = new Intent();
		intent.setClassName(AM_PACKAGE_NAME, AM_UPDATE_AM_ACTIVITY);
		intent.setAction(ACTION_UPDATE_AM);
		intent.putExtra(KEY_INT_SDK_VERSION, VERSION);
		try {
			activity.startActivity(intent);
			activity.finish();
		} catch (ActivityNotFoundException e) {
			if (LOG_ERROR) {
				SDKLog.e(TAG, e.toString());
			}
			showAMNotFoundAlertDialog(activity);
		}
	}

	public abstract Class<?> getTargetActivity();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "onActivityResult()");
		}
		// resultCode is ignored: a null reply, which a cancelled activity can return, or a bundle
		// that fails signature verification finishes this activity. A valid reply needs nothing
		// here, because the onResume that follows runs acquireValidLicense again.
		if (requestCode == REMOTE_LICENSE_CHECK_REQUEST) {
			if (data == null || !LicenseService.hasValidLicense(this, data.getExtras())) {
				finish();
			}
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "onCreate()");
		}
		super.onCreate(savedInstanceState);
		// Only the intent is stored here; the license check itself waits for onResume.
		mIntent = getIntent();
		if (LOG_VERBOSE) {
			SDKLog.v(TAG, "Action=" + mIntent.getAction());
			SDKLog.v(TAG, "Data=" + mIntent.getData());
		}
	}

	@Override
	public final void onDestroy() {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "onDestroy()");
		}
		super.onDestroy();
	}

	@Override
	public final void onNewIntent(Intent intent) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "onNewIntent()");
		}
		super.onNewIntent(intent);
		// The following onResume runs the check again and forwards this newer intent.
		mIntent = intent;
	}

	@Override
	public final void onPause() {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "onPause()");
		}
		// Dismissed before going to the background so the dialog is not left attached while the
		// activity is paused.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		super.onPause();
	}

	@Override
	public final void onRestart() {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "onRestart()");
		}
		super.onRestart();
	}
	
	@Override
	public final void onResume() {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "onResume()");
		}
		// Any old dialog is cleared first because acquireValidLicense may store a new one in
		// mDialog, which would otherwise lose the reference to a dialog still showing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		super.onResume();
		acquireValidLicense();
	}
	
	@Override
	public final void onStart() {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "onStart()");
		}
		super.onStart();
	}
	
	@Override
	public final void onStop() {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "onStop()");
		}
		super.onStop();
	}
	
	/**
	 * Returns false by default; a subclass returns true to let launches through when no data
	 * network is reported, which affects only acquireValidLicense.
	 */
	public boolean passOnUnavailableDataNetwork() {
		return false;
	}
}
