/*
 * Reads the "PushServiceToggled" flag from the private "PushServicePreference" store and, if it is
 * set, starts a service. The flag defaults to true when it has never been written. Any exception
 * is swallowed, so the broadcast ends quietly.
 */
package com.telterel.wordpress.n2011CONFERENCE58037.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			boolean pushServiceActivated;
			
			SharedPreferences pushServicePreference = context.getSharedPreferences("PushServicePreference",Context.MODE_PRIVATE);
			pushServiceActivated = pushServicePreference.getBoolean("PushServiceToggled", true);
			if(pushServiceActivated){
				// The intent names no class, only an action equal to the package name, so the
				// service that starts is the one declaring that action.
				Intent intentToStartService=new Intent(context.getPackageName());
				context.startService(intentToStartService);
			}
			
		} catch (Exception e) {
			
		}
	}
}
