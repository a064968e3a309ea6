/*
 * Stand-in for Play Billing Library 3's AcknowledgePurchaseParams (no registry here serves it): only the members the
 * plug-in calls. The jar leaves it out; a game's build brings the real one.
 */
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
