package com.galvarex;

/**
 * Implemented by the game and handed to NetworkStateReceiver.SetListener.
 */
public interface INetworkStateUnityCallback {
	void StatusChanged(boolean connected);
}
