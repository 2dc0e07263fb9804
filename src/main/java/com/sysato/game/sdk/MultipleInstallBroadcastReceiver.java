/*
 * Handles the install-referrer broadcast for this app. It first forwards the same intent to each
 * other receiver this package declares for that action, then stores the referrer extra through
 * PayConfig. Each forwarded receiver is created by reflection with its no-argument constructor and
 * called directly, and any error it throws is swallowed so the rest still run.
 */
package com.sysato.game.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

import com.truecolor.util.PayConfig;

public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
		
		if (ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
	        // Multiple receiver support.
	        PackageManager pm = context.getPackageManager();
	        List<ResolveInfo> resInfos = pm.queryBroadcastReceivers(new Intent(ACTION_INSTALL_REFERRER), 0);
	        for (ResolveInfo resInfo : resInfos) {
	            if (resInfo.activityInfo.packageName.equals(context.getPackageName())) {
	                // Skipping itself avoids endless recursion.
	                if (getClass().getName().equals(resInfo.activityInfo.name)) continue;
	                
	                try {
	                    Class<?> clazz = Class.forName(resInfo.activityInfo.name);
	                    BroadcastReceiver receiver = (BroadcastReceiver) clazz.newInstance();
	                    receiver.onReceive(context, intent);
	                } catch (Throwable t) {
	                    
	                }
	            }
	        }
			
	        // save referrer
	        Bundle b = intent.getExtras();
	        // With no extras the referrer is saved as an empty string.
	        String referrer = b != null ? b.getString("referrer") : "";
	        PayConfig.setReferrer(referrer);
	    }
	}
}
