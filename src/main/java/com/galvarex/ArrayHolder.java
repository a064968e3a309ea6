package com.galvarex;

/**
 * Carries one String array to the game, which reads it whole.
 */
public class ArrayHolder {
	private String[] m_array;

	public ArrayHolder(String[] array) {
		m_array = array;
	}

	public String[] GetArray() {
		return m_array;
	}
}
