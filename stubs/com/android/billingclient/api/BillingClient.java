/*
 * Stand-in for Play Billing Library 3's BillingClient: only the members the plug-in calls. Its products
 * are a catalogue that the example or a test fills, it answers on the caller's thread, and every
 * purchase flow ends unpaid unless a test's own call sets how the next one ends.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BillingClient {
	public @interface BillingResponseCode {
		int SERVICE_TIMEOUT = -3;
		int FEATURE_NOT_SUPPORTED = -2;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public @interface FeatureType {
		String SUBSCRIPTIONS = "subscriptions";
	}

	public static class Builder {
		private PurchasesUpdatedListener m_listener = null;

		/**
		 * The library requires this call and its build rejects a builder without it; here the call
		 * has no effect.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			m_listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(m_listener);
		}
	}

	private static ArrayList<SkuDetails> m_catalogue = new ArrayList<SkuDetails>();
	private static int m_setupResponseCode = BillingResponseCode.OK;
	private static int m_nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
	private static int m_purchaseCount = 0;

	private PurchasesUpdatedListener m_listener;
	private boolean m_connected = false;
	// The purchases this account owns, by product type.
	private HashMap<String, ArrayList<Purchase>> m_owned = new HashMap<String, ArrayList<Purchase>>();

	private BillingClient(PurchasesUpdatedListener listener) {
		m_listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/** Adds a product to the store's catalogue, as its console would. */
	public static void addTestProduct(String productId, String skuType, String price) {
		try {
			m_catalogue.add(new SkuDetails(new JSONObject().put("productId", productId).put("type", skuType).put("price", price).toString()));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** How the next startConnection finishes. */
	public static void setTestSetupResponseCode(int responseCode) {
		m_setupResponseCode = responseCode;
	}

	/** Makes the next purchase flow end PURCHASED or PENDING instead of unpaid. */
	public static void setTestNextPurchaseState(int purchaseState) {
		m_nextPurchaseState = purchaseState;
	}

	public static void resetTestState() {
		m_catalogue.clear();
		m_setupResponseCode = BillingResponseCode.OK;
		m_nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
	}

	/**
	 * This calls back before returning, with the code set by setTestSetupResponseCode. The library
	 * instead connects to Play and calls back later.
	 */
	public void startConnection(BillingClientStateListener listener) {
		m_connected = m_setupResponseCode == BillingResponseCode.OK;
		listener.onBillingSetupFinished(new BillingResult(m_setupResponseCode));
	}

	public BillingResult isFeatureSupported(String feature) {
		// Subscriptions are always reported as supported while connected here, whereas the library
		// answers from the device's Play store.
		return answer(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		ArrayList<SkuDetails> found = new ArrayList<SkuDetails>();

		for (SkuDetails sku : m_catalogue) {
			if (params.getSkusList().contains(sku.getSku()) && sku.getType().equals(params.getSkuType())) {
				found.add(sku);
			}
		}
		listener.onSkuDetailsResponse(answer(BillingResponseCode.OK), m_connected ? found : null);
	}

	/** Accepts the flow and ends it at once through the PurchasesUpdatedListener. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		BillingResult launched = answer(BillingResponseCode.OK);
		int state = m_nextPurchaseState;

		if (launched.getResponseCode() != BillingResponseCode.OK) {
			return launched;
		}
		m_nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;

		if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
			// The flow ends inside launchBillingFlow; the library delivers this result later,
			// after the user acts on Play's purchase screen.
			m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
		} else {
			++m_purchaseCount;
			SkuDetails sku = params.getSkuDetails();
			Purchase purchase = newPurchase(sku.getSku(), "token-" + m_purchaseCount, "order-" + m_purchaseCount, state, false);

			owned(sku.getType()).add(purchase);
			m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
		}
		return launched;
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		return new Purchase.PurchasesResult(answer(BillingResponseCode.OK), new ArrayList<Purchase>(owned(skuType)));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		String token = params.getPurchaseToken();
		ArrayList<Purchase> owner = ownerOf(token);
		BillingResult result = answer(owner != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);

		if (result.getResponseCode() == BillingResponseCode.OK) {
			owner.removeIf(purchase -> purchase.getPurchaseToken().equals(token));
		}
		listener.onConsumeResponse(result, token);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		String token = params.getPurchaseToken();
		ArrayList<Purchase> owner = ownerOf(token);
		BillingResult result = answer(owner != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);

		if (result.getResponseCode() == BillingResponseCode.OK) {
			owner.replaceAll(purchase -> !purchase.getPurchaseToken().equals(token) ? purchase
				: newPurchase(purchase.getSku(), token, purchase.getOrderId(), purchase.getPurchaseState(), true));
		}
		listener.onAcknowledgePurchaseResponse(result);
	}

	/** Without a connection every request answers SERVICE_DISCONNECTED. */
	private BillingResult answer(int responseCode) {
		return new BillingResult(m_connected ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED);
	}

	private ArrayList<Purchase> owned(String skuType) {
		return m_owned.computeIfAbsent(skuType, type -> new ArrayList<Purchase>());
	}

	/** The owned list that holds the purchase with this token, or null. */
	private ArrayList<Purchase> ownerOf(String purchaseToken) {
		for (ArrayList<Purchase> purchases : m_owned.values()) {
			for (Purchase purchase : purchases) {
				if (purchase.getPurchaseToken().equals(purchaseToken)) {
					return purchases;
				}
			}
		}
		return null;
	}

	/** The stand-in cannot sign as Play does; its signature is a hash of the purchase JSON. */
	private static Purchase newPurchase(String productId, String token, String orderId, int state, boolean acknowledged) {
		try {
			String json = new JSONObject().put("productId", productId).put("purchaseToken", token).put("orderId", orderId)
				.put("purchaseState", state).put("acknowledged", acknowledged).toString();
			return new Purchase(json, Integer.toHexString(json.hashCode()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
