// Stand-in for Play Billing Library 3's BillingClientStateListener: only the members the plug-in calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
