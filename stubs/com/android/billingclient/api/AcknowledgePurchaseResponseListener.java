/*
 * Stand-in for Play Billing Library 3's AcknowledgePurchaseResponseListener (no registry here serves it): only the members the
 * plug-in calls. The jar leaves it out; a game's build brings the real one.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
