/*
 * Connects to Google Play Billing when constructed and passes each billing outcome to the game
 * through an AndroidStoreInterface built from the Unity object name and this store. Construction
 * starts the connection and reports in-app and subscription support. RequestProductInfo must run
 * before Purchase, since Purchase finds SkuDetails only in the queries last kept in m_inappQuery
 * and m_subsQuery. A launched purchase ends in OnPurchasesUpdated through the listener given to
 * the client builder, while RequestPurchaseInfo, Consume and Acknowledge each report their own
 * answer. Log writes only when logging was enabled at construction.
 */
package com.galvarex;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing code the game creates. It drives Play billing and reports every answer to the game
 * through AndroidStoreInterface.
 */
public class AndroidStore {
	private final static String TAG = "AndroidStore";

	// The store's own numbers for the purchase step that failed, given to the game as PurchaseFailed's error.
	public final static int PURCHASE_ERROR_UNKNOWN_PRODUCT = 1;
	public final static int PURCHASE_ERROR_LAUNCH_REFUSED  = 2;
	/**
	 * Error 3 covers a non-OK flow result and also an OK result that carries a null or empty
	 * purchase list.
	 */
	public final static int PURCHASE_ERROR_NOT_PURCHASED   = 3;

	private boolean m_logEnabled = false;

	/**
	 * Every report to the game, from any callback, goes through this one object, which the game
	 * reads back via GetInterface.
	 */
	private AndroidStoreInterface m_interface = null;
	private BillingClient m_billingClient = null;

	// The last product info's queries, where a purchase finds its SkuDetails.
	private ProductInformationQuery m_inappQuery = null;
	private ProductInformationQuery m_subsQuery = null;

	/**
	 * The billing client is built on UnityPlayer.currentActivity, so that activity must be set
	 * before a store is constructed.
	 */
	public AndroidStore(String unityGameObject, boolean logEnabled) {
		m_logEnabled = logEnabled;
		m_interface  = new AndroidStoreInterface(unityGameObject, this);

		// Pending purchases are enabled so that a purchase can arrive in the PENDING state and be
		// reported as pending instead of being dropped.
		m_billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
			.enablePendingPurchases()
			.setListener(new PurchasesUpdatedListener() {
				@Override
				public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
					OnPurchasesUpdated(billingResult, purchases);
				}
			})
			.build();

		// The setup result decides which support messages the game gets: two NotSupported messages
		// on failure, otherwise IAPSupported followed by one subscription message.
		m_billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// For example, a setup code of BILLING_UNAVAILABLE (3) sends OnIAPNotSupported and
				// then OnSubsNotSupported, and the subscription feature is never queried.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Log("Billing setup failed with response code " + billingResult.getResponseCode());
					m_interface.OnIAPNotSupported();
					m_interface.OnSubsNotSupported();
					return;
				}

				m_interface.OnIAPSupported();

				// The subscription feature is checked only after setup succeeded, because it is
				// asked of a connected client.
				if (m_billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
					m_interface.OnSubsSupported();
				} else {
					m_interface.OnSubsNotSupported();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// This is only logged; the game gets no message, and the connection is not started
				// again here.
				Log("Billing service disconnected");
			}
		});
	}

	/**
	 * Queries the in-app products, then the subscriptions, and reports both at once.
	 */
	public void RequestProductInfo(String[] iapIds, String[] subsIds) {
		// Both queries are built before either runs, and the subscription query starts only from
		// the in-app query's callback, so the two run one after the other.
		final ProductInformationQuery inappQuery = new ProductInformationQuery(BillingClient.SkuType.INAPP, m_billingClient, iapIds, m_logEnabled);
		final ProductInformationQuery subsQuery  = new ProductInformationQuery(BillingClient.SkuType.SUBS, m_billingClient, subsIds, m_logEnabled);

		// These replace the queries of any earlier request, so Purchase can only find products
		// from the latest request.
		m_inappQuery = inappQuery;
		m_subsQuery  = subsQuery;

		inappQuery.RequestProductInfo(new AsyncResult() {
			@Override
			public void OnResult(final boolean inappFound) {
				subsQuery.RequestProductInfo(new AsyncResult() {
					@Override
					public void OnResult(boolean subsFound) {
						// One query finding products is enough to report both lists. A request
						// with "missing" and "missing_sub" finds nothing and sends "No products
						// found".
						if (inappFound || subsFound) {
							m_interface.ProductInfoReceived(new ArrayHolder(inappQuery.GetProductInfoArray()), new ArrayHolder(subsQuery.GetProductInfoArray()));
						} else {
							m_interface.ProductInfoFailed("No products found");
						}
					}
				});
			}
		});
	}

	/**
	 * Buys a product that the last product info listed. The flow's end reaches OnPurchasesUpdated.
	 */
	public void Purchase(String productId) {
		// This is null for an id that the last product info did not list, or when no product info
		// was ever requested. The game then gets error 1 with ITEM_UNAVAILABLE (4).
		SkuDetails skuDetails = FindSkuDetails(productId);

		if (skuDetails == null) {
			m_interface.PurchaseFailed("Unknown product " + productId, PURCHASE_ERROR_UNKNOWN_PRODUCT, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
			return;
		}

		BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
		BillingResult result = m_billingClient.launchBillingFlow(UnityPlayer.currentActivity, params);

		// Only a refused launch is reported here. An accepted flow sends nothing from this method;
		// its outcome comes to OnPurchasesUpdated.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			m_interface.PurchaseFailed("Purchase flow refused for " + productId, PURCHASE_ERROR_LAUNCH_REFUSED, result.getResponseCode());
		}
	}

	private SkuDetails FindSkuDetails(String productId) {
		// In-app products are searched first, and the first id that matches wins, so an id listed
		// in both types resolves to the in-app product.
		ProductInformationQuery[] queries = { m_inappQuery, m_subsQuery };

		for (ProductInformationQuery query : queries) {
			// Both queries are null until RequestProductInfo has run once.
			if (query != null) {
				for (SkuDetails skuDetails : query.GetSkuDetails()) {
					if (skuDetails.getSku().equals(productId)) {
						return skuDetails;
					}
				}
			}
		}
		return null;
	}

	private void OnPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// For example, a cancelled flow (USER_CANCELED, 1) with a null list gives error 3 and
		// billingResponse 1.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
			m_interface.PurchaseFailed("Purchase not completed", PURCHASE_ERROR_NOT_PURCHASED, billingResult.getResponseCode());
			return;
		}

		// Each purchase is reported on its own, and a purchase in any state other than PURCHASED
		// or PENDING is skipped without a message.
		for (Purchase purchase : purchases) {
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				m_interface.PurchaseSuccess(purchase.getOriginalJson(), purchase.getSignature());
			} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
				m_interface.PurchasePending(purchase.getOriginalJson(), purchase.getSignature());
			}
		}
	}

	/**
	 * Reports the owned in-app products and subscriptions, purchased and pending apart.
	 */
	public void RequestPurchaseInfo() {
		// Both product types fill the same two lists, so the game gets in-app and subscription
		// purchases mixed, with in-app first.
		ArrayList<Purchase> purchased = new ArrayList<Purchase>();
		ArrayList<Purchase> pending   = new ArrayList<Purchase>();
		String[] types = { BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS };

		for (String type : types) {
			Purchase.PurchasesResult result = m_billingClient.queryPurchases(type);

			// The first failing type ends the request. If in-app fails, subscriptions are not
			// queried; if subscriptions fail, the in-app purchases already gathered are dropped.
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				m_interface.PurchaseInfoFailed("Querying " + type + " purchases failed with response code " + result.getResponseCode());
				return;
			}

			for (Purchase purchase : result.getPurchasesList()) {
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					purchased.add(purchase);
				} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
					pending.add(purchase);
				}
			}
		}

		ArrayHolder[] purchasedLists = PurchaseLists(purchased);
		ArrayHolder[] pendingLists   = PurchaseLists(pending);

		// The argument order is the purchased ids, JSONs and signatures, then the pending ones in
		// the same order.
		m_interface.PurchaseInfoReceived(purchasedLists[0], purchasedLists[1], purchasedLists[2], pendingLists[0], pendingLists[1], pendingLists[2]);
	}

	/**
	 * The product ids, original JSONs and signatures of the purchases, in that order.
	 */
	private ArrayHolder[] PurchaseLists(List<Purchase> purchases) {
		String[] items		= new String[purchases.size()];
		String[] data		= new String[purchases.size()];
		String[] signatures = new String[purchases.size()];

		// Index i names the same purchase in all three arrays; an empty list gives three empty
		// arrays.
		for (int i = 0; i < purchases.size(); i++) {
			items[i]	  = purchases.get(i).getSku();
			data[i]		  = purchases.get(i).getOriginalJson();
			signatures[i] = purchases.get(i).getSignature();
		}
		return new ArrayHolder[] { new ArrayHolder(items), new ArrayHolder(data), new ArrayHolder(signatures) };
	}

	/**
	 * Only the token goes to Play. The product id and transaction id are echoed back so the game
	 * can match the answer to its request.
	 */
	public void Consume(final String purchaseToken, final String productId, final String transactionId) {
		ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

		m_billingClient.consumeAsync(params, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String token) {
				// The answer reports the token the caller passed, not the one the callback gives.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					m_interface.ConsumeSuccess(purchaseToken, productId, transactionId);
				} else {
					m_interface.ConsumeFailed(purchaseToken, productId, transactionId);
				}
			}
		});
	}

	/**
	 * As in Consume, Play gets only the token, and the ids come back unchanged in the success or
	 * failure report.
	 */
	public void Acknowledge(final String purchaseToken, final String productId, final String transactionId) {
		AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();

		m_billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					m_interface.AcknowledgeSuccess(purchaseToken, productId, transactionId);
				} else {
					m_interface.AcknowledgeFailed(purchaseToken, productId, transactionId);
				}
			}
		});
	}

	public AndroidStoreInterface GetInterface() {
		return m_interface;
	}

	public void Log(final String message) {
		if (m_logEnabled) {
			Log.d(TAG, message);
		}
	}
}
