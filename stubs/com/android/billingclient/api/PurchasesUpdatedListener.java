// Stand-in for Play Billing Library 3's PurchasesUpdatedListener: only the members the plug-in calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
