/*
 * Drives AndroidStore with Robolectric against the billing client's test hooks. It checks the
 * message names the game receives, as recorded in UnityPlayer.sentMessages, and the data the
 * interface getters return. SetUp gives each test an empty catalogue, an empty message list and a
 * fresh activity. Because the client used here answers on the caller's thread, each call's
 * messages are in place when the call returns.
 */
package com.galvarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidStoreTest {
	private AndroidStore m_store;
	private AndroidStoreInterface m_storeInterface;

	@Before
	public void SetUp() {
		// The catalogue and the next purchase state are static, so without this reset they would
		// carry over from one test to the next.
		BillingClient.resetTestState();
		UnityPlayer.sentMessages.clear();
		// The activity must exist before an AndroidStore is built, because its billing client is
		// created on currentActivity.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void StartReportsIapAndSubsSupported() {
		new AndroidStore("StoreObject", false);
		// A successful setup with subscriptions supported gives exactly these two messages, in
		// this order.
		assertEquals(Arrays.asList("RequestOnIAPSupported", "RequestOnSubsSupported"), UnityPlayer.sentMessages);
	}

	@Test
	public void StartWithoutBillingReportsNeitherSupported() {
		// Setup code 3 makes the constructor send both NotSupported messages and return before
		// checking subscriptions.
		BillingClient.setTestSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
		new AndroidStore("StoreObject", false);
		assertEquals(Arrays.asList("RequestOnIAPNotSupported", "RequestOnSubsNotSupported"), UnityPlayer.sentMessages);
	}

	/** A started store whose last product info listed gems (in-app) and vip (subscription). */
	private void StartWithProductInfo() {
		// Products must be in the catalogue before RequestProductInfo, because the query only
		// finds catalogue entries.
		BillingClient.addTestProduct("gems", BillingClient.SkuType.INAPP, "$1");
		BillingClient.addTestProduct("vip", BillingClient.SkuType.SUBS, "$5");
		m_store = new AndroidStore("StoreObject", false);
		m_storeInterface = m_store.GetInterface();
		m_store.RequestProductInfo(new String[] { "gems" }, new String[] { "vip" });
	}

	private String LastMessage() {
		return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
	}

	/**
	 * The purchase state is set before the flow launches, and the last message is the purchase
	 * report, because the flow finishes inside Purchase.
	 */
	private String Buy(String productId, int purchaseState) {
		BillingClient.setTestNextPurchaseState(purchaseState);
		m_store.Purchase(productId);
		return LastMessage();
	}

	@Test
	public void ProductInfoGivesInappAndSubsJson() throws Exception {
		StartWithProductInfo();
		assertEquals("RequestProductInfoReceived", LastMessage());
		AndroidStoreInterface.ProductInfoHolder info = m_storeInterface.GetProductInfo();
		assertEquals("gems", new JSONObject(info.GetIap().GetArray()[0]).getString("productId"));
		assertEquals("vip", new JSONObject(info.GetSubs().GetArray()[0]).getString("productId"));
	}

	@Test
	public void ProductInfoChainsBatchesOfMoreThanTwentyIds() {
		// The 45 ids span three groups of twenty or fewer (20, 20, 5); the assert checks that all
		// 45 arrive in one report.
		String[] ids = new String[45];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = "item" + i;
			BillingClient.addTestProduct(ids[i], BillingClient.SkuType.INAPP, "$1");
		}
		m_store = new AndroidStore("StoreObject", false);
		// The subscription list is empty, yet the report succeeds because in-app products were
		// found.
		m_store.RequestProductInfo(ids, new String[0]);
		assertEquals(45, m_store.GetInterface().GetProductInfo().GetIap().GetArray().length);
	}

	@Test
	public void ProductInfoWithNoProductFoundFails() {
		m_store = new AndroidStore("StoreObject", false);
		m_store.RequestProductInfo(new String[] { "missing" }, new String[] { "missing_sub" });
		assertEquals("RequestProductInfoFailed", LastMessage());
		assertEquals("No products found", m_store.GetInterface().GetProductInfoFailedMessage());
	}

	@Test
	public void PurchaseUnpaidOrOfUnknownProductFails() {
		StartWithProductInfo();
		// An unset state ends the flow as USER_CANCELED with a null list, which gives the expected
		// error 3 and billingResponse 1.
		assertEquals("RequestPurchaseFailed", Buy("gems", Purchase.PurchaseState.UNSPECIFIED_STATE));
		assertEquals("{ \"message\":\"Purchase not completed\", \"error\":\"3\", \"billingResponse\":\"1\"}", m_storeInterface.GetPurchaseFailedData());

		// "unknown" is not listed, so no flow launches and the PURCHASED state stays set until the
		// next SetUp resets it.
		assertEquals("RequestPurchaseFailed", Buy("unknown", Purchase.PurchaseState.PURCHASED));
		assertTrue(m_storeInterface.GetPurchaseFailedData().contains("\"error\":\"" + AndroidStore.PURCHASE_ERROR_UNKNOWN_PRODUCT + "\""));
	}

	@Test
	public void PurchaseReportsPurchasedAndPending() throws Exception {
		StartWithProductInfo();
		assertEquals("RequestPurchaseSuccess", Buy("gems", Purchase.PurchaseState.PURCHASED));
		assertEquals("gems", new JSONObject(m_storeInterface.GetSinglePurchaseData().GetPurchaseData()).getString("productId"));

		assertEquals("RequestPurchasePending", Buy("vip", Purchase.PurchaseState.PENDING));
		assertEquals("vip", new JSONObject(m_storeInterface.GetPendingPurchaseData().GetPurchaseData()).getString("productId"));
	}

	@Test
	public void PurchaseInfoSplitsPurchasedAndPending() {
		StartWithProductInfo();
		// One purchase ends PURCHASED and one ends PENDING, so the purchase info has one id on
		// each side.
		Buy("gems", Purchase.PurchaseState.PURCHASED);
		Buy("vip", Purchase.PurchaseState.PENDING);
		m_store.RequestPurchaseInfo();
		assertEquals("RequestPurchaseInfoReceived", LastMessage());
		assertArrayEquals(new String[] { "gems" }, m_storeInterface.GetPurchasesInfo().GetPurchaseItemList().GetArray());
		assertArrayEquals(new String[] { "vip" }, m_storeInterface.GetPendingInfo().GetPurchaseItemList().GetArray());
	}

	@Test
	public void AcknowledgeAndConsumeOwnedPurchase() throws Exception {
		StartWithProductInfo();
		Buy("gems", Purchase.PurchaseState.PURCHASED);
		JSONObject purchase = new JSONObject(m_storeInterface.GetSinglePurchaseData().GetPurchaseData());
		// The token and order id are read from the reported purchase JSON, so the acknowledge and
		// consume calls use values the client actually issued.
		String token = purchase.getString("purchaseToken");

		// Acknowledge runs before Consume, because consuming removes the purchase and an
		// acknowledge after it would fail as not owned.
		m_store.Acknowledge(token, "gems", purchase.getString("orderId"));
		assertEquals("RequestAcknowledgeSuccess", LastMessage());
		assertEquals(purchase.getString("orderId"), m_storeInterface.GetAcknowledgeData().GetTransactionId());

		m_store.Consume(token, "gems", purchase.getString("orderId"));
		assertEquals("RequestConsumeSuccess", LastMessage());
		assertEquals(token, m_storeInterface.GetConsumeData().GetPurchaseToken());
	}

	@Test
	public void AcknowledgeAndConsumeOfUnownedTokenFail() {
		StartWithProductInfo();
		// No owned purchase has this token, so both calls fail and echo the caller's token and ids
		// in the failure data.
		m_store.Acknowledge("unowned", "gems", "order");
		assertEquals("RequestAcknowledgeFailed", LastMessage());
		assertEquals("unowned", m_storeInterface.GetAcknowledgeFailedData().GetPurchaseToken());

		m_store.Consume("unowned", "gems", "order");
		assertEquals("RequestConsumeFailed", LastMessage());
		assertEquals("gems", m_storeInterface.GetConsumeFailedData().GetProductId());
	}
}
