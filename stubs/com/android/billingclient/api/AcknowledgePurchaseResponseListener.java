// Stand-in for Play Billing Library 3's AcknowledgePurchaseResponseListener: only the members the plug-in calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
