// Stand-in for Play Billing Library 3's SkuDetailsParams: only the members the plug-in calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * build returns the Builder's one shared object each time, unlike Play Billing, which builds a
 * fresh one.
 */
public class SkuDetailsParams {
	private List<String> m_skusList;
	private String m_skuType;

	public static Builder newBuilder() {
		return new Builder();
	}

	public List<String> getSkusList() {
		return m_skusList;
	}

	public String getSkuType() {
		return m_skuType;
	}

	public static class Builder {
		private SkuDetailsParams m_params = new SkuDetailsParams();

		public Builder setSkusList(List<String> skusList) {
			m_params.m_skusList = skusList;
			return this;
		}

		public Builder setType(String type) {
			m_params.m_skuType = type;
			return this;
		}

		public SkuDetailsParams build() {
			return m_params;
		}
	}
}
