// Stand-in for Play Billing Library 3's BillingFlowParams: only the members the plug-in calls.
package com.android.billingclient.api;

public class BillingFlowParams {
	private SkuDetails m_skuDetails;

	public static Builder newBuilder() {
		return new Builder();
	}

	public SkuDetails getSkuDetails() {
		return m_skuDetails;
	}

	public static class Builder {
		private BillingFlowParams m_params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			m_params.m_skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			return m_params;
		}
	}
}
