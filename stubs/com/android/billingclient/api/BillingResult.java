/*
 * Stand-in for Play Billing Library 3's BillingResult (no registry here serves it): only the members the
 * plug-in calls. The jar leaves it out; a game's build brings the real one.
 */
package com.android.billingclient.api;

public class BillingResult {
	private int m_responseCode;

	BillingResult(int responseCode) {
		m_responseCode = responseCode;
	}

	public int getResponseCode() {
		return m_responseCode;
	}
}
