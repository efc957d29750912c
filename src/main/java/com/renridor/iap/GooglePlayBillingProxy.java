/*
 * Declares the callbacks through which GooglePlayBilling reports to the game's scripts. Most
 * operations have a pair: a Complete method carrying JSON or text, and a Failure method carrying a
 * code and a message. OnConnectionStateChanged reports connection changes, and OnLog carries
 * diagnostic lines.
 */
package com.renridor.iap;

/**
 * Implemented by the game's scripts and handed to GooglePlayBilling.Initialize: it hears every
 * billing outcome. Codes are the library's BillingResponseCode values or GooglePlayBilling's own
 * (-1024 and below).
 */
public interface GooglePlayBillingProxy {
	void OnInitializeComplete(String result);
	void OnInitializeFailure(int code, String message);
	void OnConnectionStateChanged(boolean connected);
	void OnConnectionFailure(int code, String message);
	void OnInitializeProductsComplete(String productsJson);
	void OnInitializeProductsFailure(int code, String message);
	/**
	 * Per the tests, purchasesJson holds a "purchases" array of receipts, and the first one is the
	 * new purchase.
	 */
	void OnPurchaseComplete(String purchasesJson);
	void OnPurchaseFailure(int code, String message);
	void OnAcknowledgePurchaseComplete(String message);
	void OnAcknowledgePurchaseFailure(int code, String message);
	void OnConsumeComplete(String purchaseToken);
	void OnConsumeFailure(int code, String message);
	void OnGetPendingPurchasesComplete(String purchasesJson);
	void OnGetPendingPurchasesFailure(int code, String message);
	/**
	 * Per the tests, lines arrive here only while logging is turned on through Initialize.
	 */
	void OnLog(String message);
}
