/*
 * Carries billing results from Java to Unity. Each result method first stores its payload in a
 * LockedQueue set aside for that kind of result. It then sends a Unity message whose method name
 * says what happened, with an empty argument. The Unity handler for that message is expected to
 * call the matching Get method to pull the payload from the queue. The support notifications send
 * a message with no payload, and the code getters give Unity fixed numbers to compare results
 * against.
 */
package com.galvarex;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class AndroidStoreInterface 
{
	/**
	 * Pairs the in-app and subscription arrays from one product query, so Unity fetches both with
	 * a single GetProductInfo call.
	 */
	public class ProductInfoHolder
	{
		private ArrayHolder	m_iap;
		private ArrayHolder m_subs;
		
		public ProductInfoHolder(ArrayHolder iap, ArrayHolder subs)
		{
			m_iap = iap;
			m_subs = subs;
		}
		
		public ArrayHolder GetIap()
		{
			return m_iap;
		}
		
		public ArrayHolder GetSubs()
		{
			return m_subs;
		}
	}
	
	/**
	 * Holds the item, data and signature lists from one purchase query. PurchaseInfoReceived
	 * builds one of these for completed purchases and one for pending purchases.
	 */
	public class PurchasesInfoHolder
	{
		private ArrayHolder m_purchaseItemList;
		private ArrayHolder m_purchaseDataList;
		private ArrayHolder m_purchaseSignatureList;
		
		public PurchasesInfoHolder(ArrayHolder purchaseItemList, ArrayHolder purchaseDataList, ArrayHolder purchaseSignatureList)
		{
			m_purchaseItemList		= purchaseItemList;
			m_purchaseDataList		= purchaseDataList;
			m_purchaseSignatureList = purchaseSignatureList;
		}
		
		public ArrayHolder GetPurchaseDataList()
		{
			return m_purchaseDataList;
		}
		
		public ArrayHolder GetPurchaseItemList()
		{
			return m_purchaseItemList;
		}
		
		public ArrayHolder GetPurchaseSignatureList()
		{
			return m_purchaseSignatureList;
		}
	}
	
	/**
	 * Used for both consume and acknowledge outcomes, success and failure alike, so the four
	 * queues holding it differ only in which message announces them.
	 */
	public class ConsumeHolder
	{
		private String m_purchaseToken;
		private String m_productId;
		private String m_transactionId;
		
		public ConsumeHolder(String purchaseToken, String productId, String transactionId)
		{
			m_purchaseToken = purchaseToken;
			m_productId 	= productId;
			m_transactionId = transactionId; 
		}
		
		public String GetProductId()
		{
			return m_productId;
		}
		
		public String GetPurchaseToken()
		{
			return m_purchaseToken;
		}
		
		public String GetTransactionId()
		{
			return m_transactionId;
		}
	}
	
	/**
	 * Carries the data and signature of one purchase, for both PurchaseSuccess and
	 * PurchasePending.
	 */
	public class SinglePurchaseDataHolder
	{
		private String m_purchaseData;
		private String m_dataSignature;
		
		public SinglePurchaseDataHolder(String purchaseData, String dataSignature)
		{
			m_purchaseData  = purchaseData;
			m_dataSignature = dataSignature;
		}
		
		public String GetDataSignature()
		{
			return m_dataSignature;
		}
		
		public String GetPurchaseData()
		{
			return m_purchaseData;
		}
	}
	
	// These strings match the method names invoked on the Unity game object
    private static final String RequestAcknowledgeSuccess   = "RequestAcknowledgeSuccess";
    private static final String RequestAcknowledgeFailed    = "RequestAcknowledgeFailed";
    private static final String RequestConsumeSuccess   	= "RequestConsumeSuccess";
    private static final String RequestConsumeFailed   		= "RequestConsumeFailed";

    private static final String RequestProductInfoReceived  = "RequestProductInfoReceived";
    private static final String RequestProductInfoFailed    = "RequestProductInfoFailed";

    private static final String RequestPurchaseInfoReceived = "RequestPurchaseInfoReceived";
    private static final String RequestPurchaseInfoFailed   = "RequestPurchaseInfoFailed";

    private static final String RequestOnIAPSupported = "RequestOnIAPSupported";
    private static final String RequestOnIAPNotSupported   = "RequestOnIAPNotSupported";

    private static final String RequestOnSubsSupported = "RequestOnSubsSupported";
    private static final String RequestOnSubsNotSupported   = "RequestOnSubsNotSupported";

    private static final String RequestPurchaseFailed  = "RequestPurchaseFailed";
    
    private static final String RequestPurchasePending  = "RequestPurchasePending";
    private static final String RequestPurchaseSuccess  = "RequestPurchaseSuccess";
	
	/**
	 * Each queue is filled by exactly one notifying method and drained by exactly one Get method,
	 * and Unity's message tells it which Get method to call.
	 */
	private LockedQueue<PurchasesInfoHolder> m_purchasesInfo;
	private LockedQueue<PurchasesInfoHolder> m_pendingInfo;
	
	private LockedQueue<ProductInfoHolder> m_productInfo;
	
	private LockedQueue<String> m_productInfoFailedMessages;
	private LockedQueue<String> m_purchaseFailedData;
	
	private LockedQueue<SinglePurchaseDataHolder> m_singlePurchases;
	private LockedQueue<SinglePurchaseDataHolder> m_pendingPurchases;
	
	private LockedQueue<String> m_purchaseInfoFailedMessages;

	private LockedQueue<ConsumeHolder> m_consumeFailedData;
	private LockedQueue<ConsumeHolder> m_acknowledgeFailedData;
	private LockedQueue<ConsumeHolder> m_consumeData;
	private LockedQueue<ConsumeHolder> m_acknowledgeData;
	

	/**
	 * Target object for every UnitySendMessage call made by SendRequest.
	 */
	private String m_gameObjectName;
	private AndroidStore m_store;
	
	/**
	 * All queues are created here, before any notification can arrive, so Put and Get never run
	 * against a null field.
	 */
	public AndroidStoreInterface(String unityGameObject, AndroidStore androidStore)
	{
		m_gameObjectName 	= unityGameObject;
		m_store 			= androidStore;
		
		m_purchasesInfo 			= new LockedQueue<PurchasesInfoHolder>();
		m_pendingInfo				= new LockedQueue<PurchasesInfoHolder>();
		
		m_productInfo				= new LockedQueue<ProductInfoHolder>();
		
		m_productInfoFailedMessages = new LockedQueue<String>();
		m_purchaseFailedData		= new LockedQueue<String>();
		m_singlePurchases			= new LockedQueue<SinglePurchaseDataHolder>();
		m_pendingPurchases			= new LockedQueue<SinglePurchaseDataHolder>();

		m_purchaseInfoFailedMessages= new LockedQueue<String>();
		
		m_consumeFailedData			= new LockedQueue<ConsumeHolder>();
		m_acknowledgeFailedData		= new LockedQueue<ConsumeHolder>();
		m_consumeData				= new LockedQueue<ConsumeHolder>();
		m_acknowledgeData			= new LockedQueue<ConsumeHolder>();
	}
	
	/**
	 * The third argument is empty because payloads never travel in the message itself; they wait
	 * in the queues until Unity fetches them.
	 */
	private void SendRequest(String requestString)
	{
		UnityPlayer.UnitySendMessage(m_gameObjectName, requestString, "");
		m_store.Log("Sent Unity Message \"" + requestString + "\" to game object \"" + m_gameObjectName);
	}

	public void AcknowledgeFailed(String purchaseToken, String productId, String transactionId)
	{
		// The data is queued before the message is sent, so when the Unity handler runs and calls
		// GetAcknowledgeFailedData, the item is already there.
		ConsumeHolder failedData = new ConsumeHolder(purchaseToken, productId, transactionId);
		m_acknowledgeFailedData.Put(failedData);
		SendRequest(RequestAcknowledgeFailed);
	}
	
	public void AcknowledgeSuccess(String purchaseToken, String productId, String transactionId)
	{
		ConsumeHolder successData = new ConsumeHolder(purchaseToken, productId, transactionId);
		m_acknowledgeData.Put(successData);
		SendRequest(RequestAcknowledgeSuccess);
	}
	
	public void ConsumeFailed(String purchaseToken, String productId, String transactionId)
	{
		ConsumeHolder failedData = new ConsumeHolder(purchaseToken, productId, transactionId);
		m_consumeFailedData.Put(failedData);
		SendRequest(RequestConsumeFailed);
	}
	
	public void ConsumeSuccess(String purchaseToken, String productId, String transactionId)
	{
		ConsumeHolder successData = new ConsumeHolder(purchaseToken, productId, transactionId);
		m_consumeData.Put(successData);
		SendRequest(RequestConsumeSuccess);
	}
	
	/**
	 * Unity calls each Get method after receiving the matching message; each call takes one item
	 * from its queue.
	 */
	public ConsumeHolder GetAcknowledgeData()
	{
		return m_acknowledgeData.Get();
	}
	
	public ConsumeHolder GetAcknowledgeFailedData()
	{
		return m_acknowledgeFailedData.Get();
	}
	
	public ConsumeHolder GetConsumeData()
	{
		return m_consumeData.Get();
	}
	
	public ConsumeHolder GetConsumeFailedData()
	{
		return m_consumeFailedData.Get();
	}
	
	/**
	 * The code getters return literals that Unity can compare against billing results, such as the
	 * billingResponse field built in PurchaseFailed.
	 */
	public int GetErrorCode()
	{
		return 6;
	}
	
	public int GetFeatureNotSupportedCode()
	{
		return -2;
	}
	
	public int GetItemAlreadyOwnedCode()
	{
		return 7;
	}
	
	public int GetItemNotOwnedCode()
	{
		return 8;
	}
	
	public int GetItemUnavailableCode()
	{
		return 4;
	}
	
	public int GetOKCode()
    {
    	return 0;
    }
	
	public PurchasesInfoHolder GetPendingInfo()
	{
		return m_pendingInfo.Get();
	}
	
	public SinglePurchaseDataHolder GetPendingPurchaseData()
	{
		return m_pendingPurchases.Get();
	}
	
	public ProductInfoHolder GetProductInfo()
	{
		return m_productInfo.Get();
	}
	
	public String GetProductInfoFailedMessage()
	{
		return m_productInfoFailedMessages.Get();
	}
	
	public String GetPurchaseFailedData()
	{
		return m_purchaseFailedData.Get();
	}
	
	public String GetPurchaseInfoFailedMessage()
	{
		return m_purchaseInfoFailedMessages.Get();
	}
	
	public PurchasesInfoHolder GetPurchasesInfo()
	{
		return m_purchasesInfo.Get();
	}
	
	public int GetServiceDisconnectedCode()
	{
		return -1;
	}
	
	public int GetServiceTimeoutCode()
	{
		return -3;
	}
	
	public int GetServiceUnavailableCode()
	{
		return 2;
	}
	
	public SinglePurchaseDataHolder GetSinglePurchaseData()
	{
		return m_singlePurchases.Get();
	}
	
	public int GetUserBillingUnavailableCode()
	{
		return 3;
	}
	
	public int GetUserCancelledCode()
	{
		return 1;
	}
	
	
	
	public int GetUserDeveloperErrorCode()
	{
		return 5;
	}
	
	/**
	 * The four support notifications carry no payload, so they send a message without touching any
	 * queue.
	 */
	public void OnIAPNotSupported()
	{
		SendRequest(RequestOnIAPNotSupported);
	}
	
	public void OnIAPSupported()
	{
		SendRequest(RequestOnIAPSupported);
	}
	
	public void OnSubsNotSupported()
	{
		SendRequest(RequestOnSubsNotSupported);
	}
	
	public void OnSubsSupported()
	{
		SendRequest(RequestOnSubsSupported);
	}

	public void ProductInfoFailed(String message)
	{
		m_productInfoFailedMessages.Put(message);
		SendRequest(RequestProductInfoFailed);
	}
	
	public void ProductInfoReceived(ArrayHolder iapData, ArrayHolder subData)
	{
		// Both arrays travel in one holder and one message, so a single GetProductInfo call gives
		// Unity the in-app and subscription results together.
		ProductInfoHolder info = new ProductInfoHolder(iapData, subData);
		
		m_productInfo.Put(info);
		
		SendRequest(RequestProductInfoReceived);
	}
	
	public void PurchaseFailed(String message, int error, int responseCode)
	{			
		// The message is escaped by JSONObject.quote, while error and responseCode are written as
		// quoted strings. For example, message Cancelled, error 1 and responseCode 1 become {
		// "message":"Cancelled", "error":"1", "billingResponse":"1"}.
		String error_data = "{ \"message\":" 			+ JSONObject.quote(message) + ", "
						  + "\"error\":\""  			+ error 	+ "\", "
						  + "\"billingResponse\":\"" 	+ responseCode + "\"}";
		
		m_purchaseFailedData.Put(error_data);
		SendRequest(RequestPurchaseFailed);
	}
	
	public void PurchaseInfoFailed(String message)
	{
		m_purchaseInfoFailedMessages.Put(message);
		SendRequest(RequestPurchaseInfoFailed);
	}
	
	public void PurchaseInfoReceived(ArrayHolder iList, ArrayHolder dList, ArrayHolder sList, ArrayHolder piList, ArrayHolder pdList, ArrayHolder psList)
	{
		// The first three lists describe completed purchases and the last three describe pending
		// ones.
		PurchasesInfoHolder purchaseInfo = new PurchasesInfoHolder(iList, dList, sList);
		PurchasesInfoHolder pendingInfo  = new PurchasesInfoHolder(piList, pdList, psList);
		
		m_purchasesInfo.Put(purchaseInfo);
		m_pendingInfo.Put(pendingInfo);
		
		// One message covers two queues, so the handler should read one item with GetPurchasesInfo
		// and one with GetPendingInfo.
		SendRequest(RequestPurchaseInfoReceived);
	}
	
	public void PurchasePending(String purchaseData, String dataSignature)
	{
		// Unlike PurchaseSuccess, this fills the pending queue and sends RequestPurchasePending,
		// letting Unity tell the two states apart.
		SinglePurchaseDataHolder pendingPurchase = new SinglePurchaseDataHolder(purchaseData, dataSignature);
		m_pendingPurchases.Put(pendingPurchase);
		SendRequest(RequestPurchasePending);
	}
	
	public void PurchaseSuccess(String purchaseData, String dataSignature)
	{
		SinglePurchaseDataHolder purchase = new SinglePurchaseDataHolder(purchaseData, dataSignature);
		m_singlePurchases.Put(purchase);
		SendRequest(RequestPurchaseSuccess);
	}
}
