/*
 * Fetches SKU details for a list of product ids of one type. It splits the ids into batches of at
 * most 20 and queries the batches one after another, appending each batch's results to
 * m_skuInfoList. After the last batch, the caller's AsyncResult receives true if any details came
 * back. RequestProductInfo clears the results and rebuilds the batch list, so GetSkuDetails and
 * GetProductInfoArray should be read only after its callback.
 */
package com.galvarex;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class ProductInformationQuery {
	private String 		 m_productType = "";
	private boolean		 m_logEnabled = false;

	BillingClient m_billingClient = null;

	final static public String DETAILS_LIST_KEY = "DETAILS_LIST";
	final static public String RESPONSE_CODE_KEY = "RESPONSE_CODE";

	private final static String TAG = "ProductInformationQuery";
	/**
	 * For example, 45 ids become batches of 20, 20 and 5.
	 */
	private final static int 	MAX_ITEMS_PER_REQUEST = 20;

	private String[] m_productIds = null;
	/**
	 * Batches still waiting to be queried; DoRequest takes them from the front.
	 */
	private ArrayList<ArrayList<String>> m_idsListToCheck = new ArrayList<ArrayList<String>>();

	private ArrayList<SkuDetails> m_skuInfoList = null;
	
	ProductInformationQuery(String productType, BillingClient billingClient, String[] productIds, boolean logEnabled) {
		
		m_logEnabled  	= logEnabled;
		m_productType   = productType;
		m_billingClient = billingClient;
		m_productIds  	= productIds;

		m_skuInfoList 	= new ArrayList<SkuDetails>();
	}

	/**
	 * Requests run one at a time, because the next batch starts only inside the previous batch's
	 * callback. A failed batch adds nothing but does not stop the chain. For example, with three
	 * batches where the second fails, the result is true with details from the first and third.
	 */
	private void DoRequest(AsyncResult onResult) {
		// Reached with no batches only if the list was empty at the start, which reports false.
		if (m_idsListToCheck.size() < 1) {
			onResult.OnResult(false);
			return;
		}

		ArrayList<String> check_list = m_idsListToCheck.get(0);
		m_idsListToCheck.remove(0);

		Query(m_productType, check_list, new AsyncResultType<List<SkuDetails>>() {
			@Override
			public void OnResult(List<SkuDetails> skuDetails) {
				if (skuDetails != null) {
					m_skuInfoList.addAll(skuDetails);
				}

				if (m_idsListToCheck.size() == 0) {
					LogSKUList(m_skuInfoList);
					onResult.OnResult(m_skuInfoList != null && m_skuInfoList.size() > 0);
				} else {
					DoRequest(onResult);
				}
			}
		});
	}
	
	private void Log(final String message) {
		if (m_logEnabled) {
			Log.d(TAG, message);
		}
	}

	/**
	 * Logs the raw JSON of each SKU, but only when logging is enabled.
	 */
	private void LogSKUList(List<SkuDetails> skuDetails) {
		if (!m_logEnabled) {
			return;
		}
		
		Log("skuDetails contents: ");


		if (skuDetails == null) {
			Log("Null skuDetails");
			return;
		}


		int len = skuDetails.size();
		for (int i = 0; i < len; ++i) {
			SkuDetails sku = skuDetails.get(i);
			Log(sku.getOriginalJson());
		}
	}

	private void Query(final String productType, ArrayList<String> skuList, final AsyncResultType<List<SkuDetails>> onResult) {

		if (skuList == null) {
			return;
		}
		
		for (int i = 0; i < skuList.size(); i++)
		{
			Log(skuList.get(i));
		}

		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(productType).build();

		m_billingClient.querySkuDetailsAsync(params,new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
					
					// Any non-OK response or null list becomes an empty list, so the DoRequest
					// callback never receives null from here.
					List<SkuDetails> returnList = new ArrayList<SkuDetails>();

					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetails != null) {
						returnList.addAll(skuDetails);
					}

					onResult.OnResult(returnList);
				}
			}
		);
	}

	
	/**
	 * Returns each SKU's original JSON in query order, and an empty array rather than null when
	 * there are no results.
	 */
	public String[] GetProductInfoArray() {
		
		if (m_skuInfoList == null || m_skuInfoList.size() == 0) {
			return new String[0];
		}
		
		ArrayList<String> retVal = new ArrayList<String>();
		
		for (int i = 0; i < m_skuInfoList.size(); i++) {
			retVal.add(m_skuInfoList.get(i).getOriginalJson());
		}

		if (retVal.size() <= 0) {
			return new String[0];
		}
	
		String[] array = new String[retVal.size()];
		
		for (int i = 0; i < retVal.size(); i++)	{
			array[i] = retVal.get(i);
		}
		
		return array;
	}

	/**
	 * Returns the live list itself, which the next RequestProductInfo clears.
	 */
	public ArrayList<SkuDetails> GetSkuDetails() {
		return m_skuInfoList;
	}
	
	public void RequestProductInfo(AsyncResult onResult) {
		
		// Null or empty ids report false immediately, without contacting the billing client.
		if (m_productIds == null) {
			onResult.OnResult(false);
			return;
		}
		
		if (m_productIds.length < 1){
			onResult.OnResult(false);
			return;
		}
		
		Log("Requesting " + m_productType + " info for " + m_productIds.length + " items");
		
		m_skuInfoList.clear();

		ArrayList<String> check_list = new ArrayList<String>();

		m_idsListToCheck = new ArrayList<ArrayList<String>>();

		for (int i = 0; i < m_productIds.length; i++) {
			check_list.add(m_productIds[i]);

			// A batch closes when it reaches 20 ids or at the last id. For example, with 21 ids,
			// index 19 closes a batch of 20 and index 20 closes a batch of 1.
			if (check_list.size() >= MAX_ITEMS_PER_REQUEST || i >= m_productIds.length - 1) {
				if (check_list.size() > 0) {
					ArrayList<String> list = new ArrayList<String>();
					list.addAll(check_list);
					m_idsListToCheck.add(list);
					check_list = new ArrayList<String>();
				}
			}
		}

		Log("Request split into " + m_idsListToCheck.size() + " requests");

		DoRequest(onResult);
	}
}
