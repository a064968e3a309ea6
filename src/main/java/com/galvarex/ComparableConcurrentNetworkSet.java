package com.galvarex;

import android.net.Network;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The networks that are up, changed from the connectivity thread. Networks compare by equals, so one
 * added twice counts once.
 */
public class ComparableConcurrentNetworkSet {
	private Set<Network> m_networks = ConcurrentHashMap.newKeySet();

	public void Add(Network network) {
		m_networks.add(network);
	}

	public void Remove(Network network) {
		m_networks.remove(network);
	}

	public int Size() {
		return m_networks.size();
	}
}
