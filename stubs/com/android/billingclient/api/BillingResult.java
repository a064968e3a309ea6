// Stand-in for Play Billing Library 3's BillingResult: only the members the plug-in calls.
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
