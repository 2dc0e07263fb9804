/*
 * Sending an SMS takes two steps. sendSms asks the player in a dialog on the UI thread; only OK
 * calls send, while Cancel or backing out reports sendCancel. send registers a one-time receiver
 * for a private broadcast, then hands the message to SmsManager with a PendingIntent that fires
 * that broadcast once sending has been tried. The receiver unregisters itself and turns the result
 * code into success or failure.
 */
package com.lanveria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import com.lanveria.made.AppGame;

/**
 * Sends an SMS after the player has confirmed it, and reports how the sending went.
 */
public class SmsUtil {

	public static final String ACTION_SMS_SENT = "com.lanveria.util.SMS_SENT";

	public interface SendSmsCallBack {
		void sendSuccesfully();

		void sendFailed();

		void sendCancel();
	}

	public static void sendSms(final Activity activity, final String address, final String content, final SendSmsCallBack callBack) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The confirmation text is a format string that takes the content first and the
				// address second.
				new AlertDialog.Builder(activity)
						.setMessage(String.format(AppGame.GetString("sms_confirm"), content, address))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								send(activity, address, content, callBack);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callBack.sendCancel();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								callBack.sendCancel();
							}
						})
						.show();
			}
		});
	}

	private static void send(Context context, String address, String content, final SendSmsCallBack callBack) {
		// Registered on the application context so the receiver does not depend on the activity
		// that showed the dialog; it must be unregistered from the same context.
		final Context app = context.getApplicationContext();
		BroadcastReceiver sent = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				app.unregisterReceiver(this);
				if (getResultCode() == Activity.RESULT_OK) {
					callBack.sendSuccesfully();
				} else {
					callBack.sendFailed();
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
		// API 33 added the exported flag. This receiver takes broadcasts only from this app, which
		// is why the intent below names its own package.
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(sent, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(sent, filter);
		}
		Intent intent = new Intent(ACTION_SMS_SENT).setPackage(app.getPackageName());
		PendingIntent sentIntent = PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(address, null, content, sentIntent, null);
	}
}
