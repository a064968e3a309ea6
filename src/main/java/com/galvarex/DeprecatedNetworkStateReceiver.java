/*
 * Tracks connectivity through the CONNECTIVITY_ACTION broadcast. The constructor registers the
 * receiver on the current Unity activity. Each broadcast works out a connected flag and hands it
 * to the subclass through SetNetworkStatus. IsConnected polls the active network on demand, and
 * Shutdown unregisters the receiver.
 */
package com.galvarex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

/**
 * Abstract because the subclass decides where status changes go. The warning is suppressed because
 * this class relies on the deprecated CONNECTIVITY_ACTION and NetworkInfo APIs.
 */
@SuppressWarnings("deprecation")
public abstract class DeprecatedNetworkStateReceiver
	extends BroadcastReceiver
	implements NetworkReceiver 
{

	public DeprecatedNetworkStateReceiver() {
		final IntentFilter theFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		Activity activity = UnityPlayer.currentActivity;	

		// With no current activity, the receiver is never registered and onReceive never fires.
		if (activity != null) {
			activity.registerReceiver(this, theFilter);
		}
	}

	public boolean IsConnected() {
		// Returns false whenever the context, manager or active network is missing; otherwise it
		// returns the active network's connected state.
		Context context = UnityPlayer.currentActivity.getBaseContext();
		
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if (cm != null) {
				NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
				
				if (activeNetInfo != null) {
					return activeNetInfo.isConnected();
				}
			}
		}

		return false;
	}
	
	protected abstract void SetNetworkStatus(boolean connected);

	public void Shutdown() {
		Activity activity = UnityPlayer.currentActivity;

		if (activity != null) {
			activity.unregisterReceiver(this);
		}
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityManager theManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;
		
		if (theManager != null) {
			// Defaults to type 0 when the broadcast carries no network type extra.
			int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, 0);

			// -1 means no network type
			if (networkType != -1){
				NetworkInfo info = theManager.getNetworkInfo(networkType);

				if (info != null) {
					connected = info.isConnected();
				}
			}
			
			// Falls back to the active network, so a broadcast about one interface going down
			// still reports connected while another is up. For example, if mobile drops while
			// Wi-Fi is active, this yields true.
			if (!connected) {
				NetworkInfo activeNetInfo = theManager.getActiveNetworkInfo();

				if (activeNetInfo != null) {
					connected = activeNetInfo.isConnected();
				}
			}
		}

        // Called on every broadcast, with false when the connectivity manager is unavailable.
        SetNetworkStatus(connected);
    }
}
