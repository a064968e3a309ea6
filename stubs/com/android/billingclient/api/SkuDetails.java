// Stand-in for Play Billing Library 3's SkuDetails: only the members the plug-in calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private String m_originalJson;
	private JSONObject m_json;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		m_originalJson = jsonSkuDetails;
		m_json = new JSONObject(jsonSkuDetails);
	}

	public String getOriginalJson() {
		return m_originalJson;
	}

	public String getSku() {
		return m_json.optString("productId");
	}

	public String getType() {
		return m_json.optString("type");
	}
}
