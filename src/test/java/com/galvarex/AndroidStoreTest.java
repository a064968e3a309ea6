package com.galvarex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidStoreTest {
	@Before
	public void SetUp() {
		BillingClient.resetTestState();
		UnityPlayer.sentMessages.clear();
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void StartReportsIapAndSubsSupported() {
		new AndroidStore("StoreObject", false);
		assertEquals(Arrays.asList("RequestOnIAPSupported", "RequestOnSubsSupported"), UnityPlayer.sentMessages);
	}

	@Test
	public void StartWithoutBillingReportsNeitherSupported() {
		BillingClient.setTestSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
		new AndroidStore("StoreObject", false);
		assertEquals(Arrays.asList("RequestOnIAPNotSupported", "RequestOnSubsNotSupported"), UnityPlayer.sentMessages);
	}
}
