// Stand-in for Play Billing Library 3's SkuDetailsResponseListener: only the members the plug-in calls.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
