// Stand-in for Play Billing Library 3's ConsumeResponseListener: only the members the plug-in calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
