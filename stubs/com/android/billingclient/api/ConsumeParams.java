/*
 * Stand-in for Play Billing Library 3's ConsumeParams (no registry here serves it): only the members the
 * plug-in calls. The jar leaves it out; a game's build brings the real one.
 */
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
