/*
 * Runs the store and the network receiver end to end and prints what the game would read. With
 * logging on, the script stocks two in-app products and one subscription. It then requests product
 * info, makes a purchase, requests purchase info, and consumes and acknowledges a token that is
 * not owned. Answer runs after each call to handle the messages it produced. The device side then
 * brings a network up and takes it down before shutting the receiver down.
 */
package com.galvarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.util.Arrays;

/**
 * Plays the game's part, since Unity is not to be had here: `mvn -B test -Dtest=UnityHostExample`.
 * The UnityPlayer stand-in prints each message the game receives; the example answers it with the
 * getter that the interface names for it and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	private AndroidStoreInterface m_storeInterface;
	/**
	 * This is the index of the first unanswered message in sentMessages; Answer advances it so
	 * each message is handled exactly once.
	 */
	private int m_answered = 0;

	@Test
	public void Run() {
		// Android log output goes to standard output, so the store's debug lines appear, since the
		// store is built with logging enabled.
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		BillingClient.addTestProduct("gems_100", BillingClient.SkuType.INAPP, "$0.99");
		BillingClient.addTestProduct("no_ads", BillingClient.SkuType.INAPP, "$2.99");
		BillingClient.addTestProduct("vip_monthly", BillingClient.SkuType.SUBS, "$4.99");

		AndroidStore store = new AndroidStore("StoreObject", true);
		m_storeInterface = store.GetInterface();
		// Only support messages exist at this point, and Answer has no branch for them, so they
		// are passed over without printing.
		Answer();

		store.RequestProductInfo(new String[] { "gems_100", "no_ads" }, new String[] { "vip_monthly" });
		Answer();
		// No purchase state is set, so the flow ends unpaid: Answer prints a purchase failure, and
		// the later purchase info lists empty arrays.
		store.Purchase("gems_100");
		Answer();
		store.RequestPurchaseInfo();
		Answer();
		// No purchase holds this token, so both this consume and the acknowledge below are
		// reported as failed.
		store.Consume("unowned-token", "gems_100", "order-0");
		Answer();
		store.Acknowledge("unowned-token", "gems_100", "order-0");
		Answer();

		NetworkStateReceiver network = new NetworkStateReceiver();
		network.SetListener(connected -> Print("network status", String.valueOf(connected)));
		Print("network connected", String.valueOf(network.IsConnected()));

		// The device's part: a network comes up, then goes.
		ConnectivityManager connectivity = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectivityManager.NetworkCallback device = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
		device.onAvailable(ShadowNetwork.newInstance(1));
		device.onLost(ShadowNetwork.newInstance(1));
		network.Shutdown();
	}

	private void Answer() {
		// Messages are handled in arrival order; a name without a branch is counted as answered
		// and skipped.
		while (m_answered < UnityPlayer.sentMessages.size()) {
			String message = UnityPlayer.sentMessages.get(m_answered++);

			if (message.equals("RequestProductInfoReceived")) {
				AndroidStoreInterface.ProductInfoHolder info = m_storeInterface.GetProductInfo();
				Print("in-app products", Arrays.toString(info.GetIap().GetArray()));
				Print("subscriptions", Arrays.toString(info.GetSubs().GetArray()));
			} else if (message.equals("RequestPurchaseFailed")) {
				Print("purchase failed", m_storeInterface.GetPurchaseFailedData());
			} else if (message.equals("RequestPurchaseInfoReceived")) {
				Print("purchased", Arrays.toString(m_storeInterface.GetPurchasesInfo().GetPurchaseItemList().GetArray()));
				Print("pending", Arrays.toString(m_storeInterface.GetPendingInfo().GetPurchaseItemList().GetArray()));
			} else if (message.equals("RequestConsumeFailed")) {
				Print("consume failed", m_storeInterface.GetConsumeFailedData().GetPurchaseToken());
			} else if (message.equals("RequestAcknowledgeFailed")) {
				Print("acknowledge failed", m_storeInterface.GetAcknowledgeFailedData().GetPurchaseToken());
			}
		}
	}

	private void Print(String what, String payload) {
		System.out.println("Game read " + what + ": " + payload);
	}
}
