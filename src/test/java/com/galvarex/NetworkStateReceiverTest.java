/*
 * Checks NetworkStateReceiver in two setups: through its registered network callback at the test's
 * default SDK level, and through the connectivity broadcast with SDK_INT set to KitKat. Each test
 * records every status the listener receives and checks that Shutdown unregisters the receiver.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {
	private ArrayList<Boolean> m_statuses = new ArrayList<Boolean>();
	private ConnectivityManager m_connectivity;
	private NetworkStateReceiver m_receiver;

	@Before
	public void SetUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		m_connectivity = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void Start() {
		m_receiver = new NetworkStateReceiver();
		// Each status is appended in the order it arrives, so the asserts check the full sequence.
		m_receiver.SetListener(m_statuses::add);
	}

	@Test
	public void ReportsWhileAnyNetworkRemainsAndShutdownUnregisters() {
		Start();
		// Start must run first; the callback tested is the one the receiver registered with
		// ConnectivityManager.
		ConnectivityManager.NetworkCallback callback = shadowOf(m_connectivity).getNetworkCallbacks().iterator().next();

		callback.onAvailable(ShadowNetwork.newInstance(1));
		callback.onAvailable(ShadowNetwork.newInstance(2));
		// Networks compare by id, so a new instance with id 1 removes the one added earlier.
		// Network 2 remains, so this report is still true.
		callback.onLost(ShadowNetwork.newInstance(1));
		assertTrue(m_receiver.IsConnected());
		callback.onLost(ShadowNetwork.newInstance(2));
		// Every change is reported, and only the loss of the last network gives false: true, true,
		// true, false.
		assertEquals(Arrays.asList(true, true, true, false), m_statuses);

		m_receiver.Shutdown();
		assertTrue(shadowOf(m_connectivity).getNetworkCallbacks().isEmpty());
	}

	@Test
	public void BelowLollipopReportsTheActiveNetworkOnBroadcast() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is set before Start so the receiver takes the broadcast path. The finally block
		// restores it because the field is static and would affect later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		try {
			Start();
			Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);

			// Each active network info is set before its broadcast and the looper is idled after
			// it, so every broadcast is delivered while the matching info is in place.
			shadowOf(m_connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
			UnityPlayer.currentActivity.sendBroadcast(intent);
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(m_connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			UnityPlayer.currentActivity.sendBroadcast(intent);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList(false, true), m_statuses);

			m_receiver.Shutdown();
			// After Shutdown, no receiver is left registered for the connectivity broadcast.
			assertFalse(shadowOf(UnityPlayer.currentActivity.getApplication()).hasReceiverForIntent(intent));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
