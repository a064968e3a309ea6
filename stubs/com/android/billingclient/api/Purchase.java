// Stand-in for Play Billing Library 3's Purchase: only the members the plug-in calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Wraps purchase JSON; getPurchaseState gives the raw JSON purchaseState, 0 when absent, unlike
 * Play Billing, which maps 4 to PENDING and other values to PURCHASED.
 */
public class Purchase {
	public @interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	public static class PurchasesResult {
		private BillingResult m_billingResult;
		private List<Purchase> m_purchases;

		PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
			m_billingResult = billingResult;
			m_purchases = purchases;
		}

		public int getResponseCode() {
			return m_billingResult.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return m_purchases;
		}
	}

	private String m_originalJson;
	private String m_signature;
	private JSONObject m_json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		m_originalJson = jsonPurchaseInfo;
		m_signature = signature;
		m_json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOriginalJson() {
		return m_originalJson;
	}

	public String getSignature() {
		return m_signature;
	}

	public String getSku() {
		return m_json.optString("productId");
	}

	public String getPurchaseToken() {
		return m_json.optString("purchaseToken");
	}

	public String getOrderId() {
		return m_json.optString("orderId");
	}

	public int getPurchaseState() {
		return m_json.optInt("purchaseState");
	}
}
