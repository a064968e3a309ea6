// Stand-in for Play Billing Library 3's AcknowledgePurchaseParams: only the members the plug-in calls.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
	private String m_purchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getPurchaseToken() {
		return m_purchaseToken;
	}

	public static class Builder {
		private AcknowledgePurchaseParams m_params = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String purchaseToken) {
			m_params.m_purchaseToken = purchaseToken;
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return m_params;
		}
	}
}
