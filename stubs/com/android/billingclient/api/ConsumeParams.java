// Stand-in for Play Billing Library 3's ConsumeParams: only the members the plug-in calls.
package com.android.billingclient.api;

public class ConsumeParams {
	private String m_purchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getPurchaseToken() {
		return m_purchaseToken;
	}

	public static class Builder {
		private ConsumeParams m_params = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken) {
			m_params.m_purchaseToken = purchaseToken;
			return this;
		}

		public ConsumeParams build() {
			return m_params;
		}
	}
}
