package com.galvarex;

/**
 * One way of watching the network state, as NetworkStateReceiver uses it.
 */
public interface NetworkReceiver {
	boolean IsConnected();

	void Shutdown();
}
