package com.galvarex;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * The billing code the game creates. It drives Play billing and reports every answer to the game
 * through AndroidStoreInterface.
 */
public class AndroidStore {
	private final static String TAG = "AndroidStore";

	private boolean m_logEnabled = false;

	private AndroidStoreInterface m_interface = null;
	private BillingClient m_billingClient = null;

	public AndroidStore(String unityGameObject, boolean logEnabled) {
		m_logEnabled = logEnabled;
		m_interface  = new AndroidStoreInterface(unityGameObject, this);

		m_billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
			.enablePendingPurchases()
			.setListener(new PurchasesUpdatedListener() {
				@Override
				public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				}
			})
			.build();

		m_billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Log("Billing setup failed with response code " + billingResult.getResponseCode());
					m_interface.OnIAPNotSupported();
					m_interface.OnSubsNotSupported();
					return;
				}

				m_interface.OnIAPSupported();

				if (m_billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
					m_interface.OnSubsSupported();
				} else {
					m_interface.OnSubsNotSupported();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				Log("Billing service disconnected");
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
