/*
 * Chooses a connectivity source by API level and routes its changes through OnStatusChanged to the
 * callback set by SetListener. Below Android 5.0 it uses the broadcast-based receiver, which
 * registers itself. Otherwise it registers a NetworkConnectivityListener for networks with
 * internet capability. Changes reported before SetListener are logged but reach no callback.
 */
package com.galvarex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkStateReceiver {
    /**
     * Stays null until SetListener runs, and OnStatusChanged skips it while null.
     */
    private INetworkStateUnityCallback m_callback = null;
    private NetworkReceiver m_networkReceiver = null;

    public NetworkStateReceiver() {		
		// NetworkRequest and registerNetworkCallback arrived in Android 5.0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Log.d("NetworkConnectivity", "Using deprecated DeprecatedNetworkStateReceiver");

			// The early return skips callback registration, because this receiver registers itself
			// in its own constructor.
			m_networkReceiver = new DeprecatedNetworkStateReceiver() {
				@Override
				protected void SetNetworkStatus(boolean connected) {
					OnStatusChanged(connected);
				}
			};
			return;
		}

		Log.d("NetworkConnectivity", "Using non deprecated NetworkConnectivityListener");

		NetworkConnectivityListener listener = new NetworkConnectivityListener() {
			@Override
			public void Check() {
				// Reads m_networkReceiver, which is assigned before registerNetworkCallback, so
				// the field is set by the time any callback can arrive.
				final boolean connected = m_networkReceiver.IsConnected();

				// Pass immediately to Unity
				OnStatusChanged(connected);
			}
		};

		m_networkReceiver = listener;

		final Context context = UnityPlayer.currentActivity.getBaseContext();
  		
		// If the context or manager is missing, the listener is never registered, so IsConnected
		// stays false and no changes are reported.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if (cm != null) {
				NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();

				// Only networks with internet capability reach the listener, so a network lacking
				// that capability never counts as connected.
				requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				
				cm.registerNetworkCallback(requestBuilder.build(), listener);
			}
		}
	}

	/**
	 * Forwards every report without comparing it to the previous one. For example, a second
	 * network becoming available sends true again.
	 */
	final void OnStatusChanged(boolean connected) {
		Log.d("NetworkConnectivity", "Network status changed: " + connected);
		
		if (m_callback != null) {
			m_callback.StatusChanged(connected);
		}
	}

	public boolean IsConnected() {
		return m_networkReceiver.IsConnected();
	}

    public void SetListener(INetworkStateUnityCallback callback) {
		m_callback = callback;
    }

    /**
     * The receiver is nulled afterwards, so neither IsConnected nor Shutdown may be called after
     * this.
     */
    public void Shutdown() {
		m_networkReceiver.Shutdown();
		m_networkReceiver = null;
    }
}
