package com.galvarex;

import java.util.LinkedList;

/**
 * First in, first out queue that the billing thread fills and the game empties. Get never blocks.
 */
public class LockedQueue<T> {
	private LinkedList<T> m_items = new LinkedList<T>();

	public synchronized void Put(T item) {
		m_items.add(item);
	}

	/**
	 * Removes and returns the oldest item, or null when the queue is empty.
	 */
	public synchronized T Get() {
		return m_items.poll();
	}
}
