package com.galvarex;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part, since Unity is not to be had here: `mvn -B test -Dtest=UnityHostExample`.
 * The UnityPlayer stand-in prints each message the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void Run() {
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		BillingClient.addTestProduct("gems_100", BillingClient.SkuType.INAPP, "$0.99");
		BillingClient.addTestProduct("no_ads", BillingClient.SkuType.INAPP, "$2.99");
		BillingClient.addTestProduct("vip_monthly", BillingClient.SkuType.SUBS, "$4.99");

		AndroidStore store = new AndroidStore("StoreObject", true);
	}
}
