/*
 * A network callback that keeps the set of networks currently reported available. It counts as
 * connected while that set is not empty. After each add or remove it calls the subclass's Check.
 */
package com.galvarex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.unity3d.player.UnityPlayer;

public abstract class NetworkConnectivityListener extends ConnectivityManager.NetworkCallback implements NetworkReceiver {

	private ComparableConcurrentNetworkSet m_availableNetworks = new ComparableConcurrentNetworkSet();

	/**
	 * For example, with Wi-Fi and mobile both available, losing Wi-Fi leaves size 1, so this still
	 * returns true.
	 */
	public boolean IsConnected()
	{
		return m_availableNetworks.Size() > 0;
	}

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);

		// The set is updated before Check runs, so IsConnected inside Check already reflects this
		// network.
		m_availableNetworks.Add(network);

		Check();
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        
		m_availableNetworks.Remove(network);

		Check();
    }

	/**
	 * Runs after every availability change, whether or not the overall connected state actually
	 * changed.
	 */
	public abstract void Check();

	/**
	 * Unregisters the callback, so no change reaches Check after NetworkStateReceiver drops it.
	 */
	public void Shutdown() {
		ConnectivityManager cm = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			cm.unregisterNetworkCallback(this);
		}
	}
}
