/*
 * Wraps the Google Play Billing client in static methods that a host layer drives through a
 * GooglePlayBillingProxy. Each asynchronous billing result is turned into a proxy callback, and
 * product and purchase data are passed on as Gson-serialized JSON strings. The expected order is
 * Initialize, which builds the client and starts the connection, then InitializeProducts after
 * OnInitializeComplete reports OK, then InitiatePurchase, and finally AcknowledgePurchase or
 * ConsumePurchase with the token from the purchase JSON. All state is static and shared: the
 * client, the connection and initialized flags, the retry counter and two product caches that
 * InitiatePurchase reads. Which cache and which query API are used is decided by a feature check
 * made each time setup succeeds.
 */
package com.renridor.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class GooglePlayBilling {
	/**
	 * Stays null until Initialize or ReInitialize builds a client. The acknowledge, consume,
	 * pending-purchase, product and purchase methods call it with no check of their own, so each
	 * of them needs an earlier successful Initialize.
	 */
	private static BillingClient _billing = null;
	/**
	 * Receives every result and log line. Initialize sets it before anything else runs, and the
	 * callbacks guarded by IsInitialized rely on that order.
	 */
	private static GooglePlayBillingProxy _client;
	/**
	 * True when the feature check in manageProductFormat does not return OK. It switches
	 * InitializeProducts and InitiatePurchase to the SkuDetails path and its cache.
	 */
	private static boolean _legacyProductFormat = false;

	// Activity
	public static Activity appActivity;
	public static Context appContext;

	/**
	 * Caches keyed by product id, filled by the two details listeners. A repeated query overwrites
	 * entries, and only finalize clears them. InitiatePurchase can buy only ids present in the
	 * cache that matches the current format.
	 */
	private static ConcurrentHashMap<String, ProductDetails> _products = new ConcurrentHashMap<String, ProductDetails>();
	private static ConcurrentHashMap<String, SkuDetails> _legacyProducts = new ConcurrentHashMap<String, SkuDetails>();
	private static boolean _initialized = false;
	private static boolean _connected = false;
	private static boolean _loggingEnabled = false;

	/**
	 * Counts automatic reconnect attempts made through Connect(true). It is reset to 0 after a
	 * successful setup, by ReInitialize, and after the retry limit is reported.
	 */
	private static int _retryCount = 0;

	/**
	 * Local error codes are chained downward: -1024 for not initialized, -1025 for builder
	 * failure, -1026 for connect failure and -1027 for reconnect failure.
	 */
	private static int BILLING_NOT_INITIALIZED  = -1024;
	private static int BILLING_BUILDER_FAILED 	= (BILLING_NOT_INITIALIZED - 1);
	private static int BILLING_CONNECT_FAILED 	= (BILLING_BUILDER_FAILED - 1);
	private static int BILLING_RECONNECT_FAILED = (BILLING_CONNECT_FAILED - 1);

	/**
	 * With the limit at 20, Connect(true) raises _retryCount to 1 through 20 and reconnects each
	 * time. The 21st call pushes it to 21, which is above 20, so it reports BILLING_CONNECT_FAILED
	 * instead of reconnecting.
	 */
	private static int MAX_RETRIES = 20;

	private static final String		ITEM_TYPE_INAPP = BillingClient.ProductType.INAPP;

	/**
	 * Built once when the class loads.
	 */
	private static final QueryPurchasesParams IN_APP = QueryPurchasesParams.newBuilder().setProductType(ITEM_TYPE_INAPP).build();

	/**
	 * Passed to every startConnection call, so initial setup and each reconnect finish here.
	 */
	private static BillingClientStateListener billingClientStateInitializeListener = new BillingClientStateListener() {
		@Override
		public void onBillingServiceDisconnected() {
			Logger("Initializer onBillingServiceDisconnected() called");
			// Only a client that had reached the connected state reconnects. SetConnected(false)
			// runs first so the proxy hears about the drop, and Connect(true) counts the attempt
			// toward MAX_RETRIES.
			if (GooglePlayBilling.IsConnected()) {
				SetConnected(false);
				Connect(true);
			}
		}

		@Override
		public void onBillingSetupFinished(BillingResult billingResult) {
			Logger("Initializer onBillingSetupFinished() called - result code: " + billingResult.getResponseCode());
			switch (billingResult.getResponseCode()) {
				case BillingClient.BillingResponseCode.OK:
					// The format flag is set before the connected state and OnInitializeComplete
					// are reported, so a host that calls InitializeProducts from that callback
					// already gets the right query path.
					manageProductFormat();
					SetConnected(true);
					_retryCount = 0;
					if (IsInitialized())
						_client.OnInitializeComplete("OK");
					break;

				// These three codes end setup with BILLING_CONNECT_FAILED and are not retried.
				case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
				case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
				case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					SetConnected(false);
					if (IsInitialized()) {
						Logger("Billing connect has failed with the result code: " + billingResult.getResponseCode());
						_client.OnInitializeFailure(BILLING_CONNECT_FAILED, billingResult.getDebugMessage());
					}
					break;

				// Any other code is retried through Connect(true) until the retry limit is
				// reached.
				default:
					SetConnected(false);
					Connect(true);
					break;
			}
		}
	}; // end BillingClientStateListener

	/**
	 * Handles queryProductDetailsAsync. Each returned product is cached, and the host gets JSON of
	 * the form {"skus":[{"productId","price","price_amount_micro","price_currency_code"}]}. Prices
	 * are in micros, so 0.99 is sent as 990000.
	 */
	private static ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
				Logger("onProductDetailsResponse() called - result code: " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					JsonArray newList   = new JsonArray();
					// A null list still produces a success callback with an empty "skus" array.
					if (list != null) {
						for (ProductDetails pd : list) {
							String sku =  pd.getProductId();
							_products.put(sku, pd);
							// Only the one-time offer is read, which matches the INAPP type used
							// in every query.
							ProductDetails.OneTimePurchaseOfferDetails sku_details = pd.getOneTimePurchaseOfferDetails();
							JsonObject sku_map = new JsonObject();
							sku_map.addProperty("productId", sku);
							sku_map.addProperty("price", sku_details.getFormattedPrice());
							sku_map.addProperty("price_amount_micro", sku_details.getPriceAmountMicros());
							sku_map.addProperty("price_currency_code", sku_details.getPriceCurrencyCode());
							newList.add(sku_map);
						}
					}

					Logger("onProductDetailsResponse() ProductsList Length: " + newList.size());

					JsonObject rootJson = new JsonObject();
					rootJson.add("skus", newList);

					Gson ser = new Gson();
					if (IsInitialized())
						_client.OnInitializeProductsComplete(ser.toJson(rootJson));
				} else {
					if (IsInitialized())
						_client.OnInitializeProductsFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
				}
			}
		}; // end productDetailsResponseListener

	/**
	 * Mirrors the ProductDetails listener for SkuDetails and builds the same JSON shape, so the
	 * host handles both formats the same way.
	 */
	private static SkuDetailsResponseListener legacyProductDetailsResponseListener = new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
				Logger("onSkuDetailsResponse() called - result code: " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					JsonArray newList   = new JsonArray();
					if (list != null) {
						for (SkuDetails sd : list) {
							String sku =  sd.getSku();
							_legacyProducts.put(sku, sd);
							JsonObject sku_map = new JsonObject();
							sku_map.addProperty("productId", sku);
							sku_map.addProperty("price", sd.getPrice());
							sku_map.addProperty("price_amount_micro", sd.getPriceAmountMicros());
							sku_map.addProperty("price_currency_code", sd.getPriceCurrencyCode());
							newList.add(sku_map);
						}
					}

					Logger("onSkuDetailsResponse() ProductsList Length: " + newList.size());

					JsonObject rootJson = new JsonObject();
					rootJson.add("skus", newList);

					Gson ser = new Gson();
					if (IsInitialized())
						_client.OnInitializeProductsComplete(ser.toJson(rootJson));
				} else {
					if (IsInitialized())
						_client.OnInitializeProductsFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
				}
			}
		}; // end legacyProductDetailsResponseListener

	/**
	 * Registered on the client in BuildBillingClient, so it receives the outcome of every
	 * launchBillingFlow. Any non-OK code, cancellation included, goes to OnPurchaseFailure.
	 */
	private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
				Logger("onPurchasesUpdated() called - result code: " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					JsonArray newList   = new JsonArray();
					// A null list on OK still reports success, with an empty "purchases" array.
					if (list != null) {
						for (Purchase p : list) {
							newList.add(GetPurchaseReceiptJson(p));
						}
					}
					Logger("onPurchasesUpdated() PurchaseList Length: " + newList.size());

					JsonObject rootJson = new JsonObject();
					rootJson.add("purchases", newList);

					Gson ser = new Gson();
					if (IsInitialized())
						_client.OnPurchaseComplete(ser.toJson(rootJson));
				} else {
					if (IsInitialized())
						_client.OnPurchaseFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
				}
			}
		}; // end purchasesUpdatedListener

	/**
	 * On success the proxy gets the library's debug message, not the purchase token.
	 */
	private static AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
				Logger("onAcknowledgePurchaseResponse() called - result code: " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					if (IsInitialized())
						_client.OnAcknowledgePurchaseComplete(billingResult.getDebugMessage());
				} else {
					if (IsInitialized())
						_client.OnAcknowledgePurchaseFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
				}
			}
		}; // end acknowledgePurchaseResponseListener

	/**
	 * On success the consumed token is passed back, so the host can match the reply to its
	 * request.
	 */
	private static ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				Logger("onConsumeResponse() called - result code: " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					if (IsInitialized())
						_client.OnConsumeComplete(purchaseToken);
				} else {
					if (IsInitialized())
						_client.OnConsumeFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
				}
			}
		}; // end consumeResponseListener

	/**
	 * Takes the TransactionID value from a receipt built by GetPurchaseReceiptJson. The outcome
	 * arrives later through acknowledgePurchaseResponseListener.
	 */
	public static void AcknowledgePurchase(String purchaseToken) {
		Logger("AcknowledgePurchase() - INVOKED");

		AcknowledgePurchaseParams verifyPurchaseRequest = AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();

		_billing.acknowledgePurchase(verifyPurchaseRequest, acknowledgePurchaseResponseListener);
	}

	/**
	 * The purchases listener attached here receives every purchase flow result. When no client is
	 * built, BILLING_BUILDER_FAILED is reported and null is returned, so the callers leave
	 * _initialized unset.
	 */
	private static BillingClient BuildBillingClient() {
		BillingClient client = BillingClient.newBuilder(appContext)
					.enablePendingPurchases()
					.setListener(purchasesUpdatedListener)
					.build();

		if (client == null)
			_client.OnInitializeFailure(BILLING_BUILDER_FAILED, "Billing builder object failed");

		return client;
	}

	/**
	 * Starts an asynchronous connection whose result arrives in
	 * billingClientStateInitializeListener. When Initialize has not succeeded, it reports
	 * BILLING_NOT_INITIALIZED instead.
	 */
	public static void Connect() {
		if (IsInitialized()) {
			_billing.startConnection(billingClientStateInitializeListener);
		} else {
			_client.OnConnectionFailure(BILLING_NOT_INITIALIZED, "Billing not initialized");
		}
	}

	/**
	 * The token comes from a receipt's TransactionID. The outcome arrives later through
	 * consumeResponseListener.
	 */
	public static void ConsumePurchase(String purchaseToken) {
		Logger("ConsumePurchases() - INVOKED");

		ConsumeParams consumeParams = ConsumeParams.newBuilder()
										.setPurchaseToken(purchaseToken)
										.build();

		_billing.consumeAsync(consumeParams, consumeResponseListener);
	}

	public static void Disconnect() {
		// Clears the flag directly instead of through SetConnected. No OnConnectionStateChanged is
		// sent, and a later onBillingServiceDisconnected sees the client as not connected and does
		// not start a reconnect.
		_connected = false;

		if (_billing != null)
			_billing.endConnection();
	}

	/**
	 * Returns the cached SkuDetails for the id, or null. InitiatePurchase turns null into
	 * ITEM_UNAVAILABLE.
	 */
	private static SkuDetails GetLegacyProductDetails(String sku) {
		Logger("GetLegacySkuDetails() - Sku: " + sku);

		if (_legacyProducts.containsKey(sku)) {
			SkuDetails result = _legacyProducts.get(sku);
			Logger("GetLegacySkuDetails() - FOUND - Sku: " + sku);
			return result;
		}

		Logger("GetLegacySkuDetails() - NOT FOUND - Sku: " + sku);
		return null;
	}

	/**
	 * Queries owned in-app purchases and reports every returned purchase, whatever its state. Each
	 * receipt has the same shape as those sent by purchasesUpdatedListener.
	 */
	public static void GetPendingPurchases() {
		Logger("GetPendingPurchases() - INVOKED");

		_billing.queryPurchasesAsync(IN_APP, new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
					Logger("onQueryPurchasesResponse() called - result code: " + billingResult.getResponseCode());
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						JsonArray newList   = new JsonArray();
						if (list != null) {
							for (Purchase p : list) {
								// Only the first product id of each purchase is logged or
								// reported.
								Logger("GetPendingPurchases() -   Sku: " + p.getProducts().get(0) + "  Purchase token: " + p.getPurchaseToken() +
											"  purchaseState: " + p.getPurchaseState() + "  isAcknowledged: " + p.isAcknowledged());
								if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
									Logger("PURCHASE IS PURCHASED, duh");
								newList.add(GetPurchaseReceiptJson(p));
							}
						}

						// If list.size() == 0 send empty list back
						JsonObject rootJson = new JsonObject();
						rootJson.add("purchases", newList);

						Gson ser = new Gson();
						if (IsInitialized())
							_client.OnGetPendingPurchasesComplete(ser.toJson(rootJson));
					} else {
						if (IsInitialized())
							_client.OnGetPendingPurchasesFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
					}

				}
			}); // end PurchasesResponseListener
	}

	/**
	 * Returns the cached ProductDetails for the id, or null. InitiatePurchase turns null into
	 * ITEM_UNAVAILABLE.
	 */
	private static ProductDetails GetProductDetails(String sku) {
		Logger("GetSkuDetails() - Sku: " + sku);

		if (_products.containsKey(sku)) {
			ProductDetails result = _products.get(sku);
			Logger("GetSkuDetails() - FOUND - Sku: " + sku);
			return result;
		}

		Logger("GetSkuDetails() - NOT FOUND - Sku: " + sku);
		return null;
	}

	/**
	 * TransactionID holds the purchase token, which is the value AcknowledgePurchase and
	 * ConsumePurchase expect. productId keeps only the first product of the purchase.
	 */
	private static JsonObject GetPurchaseReceiptJson(Purchase purchase) {
		JsonObject map = new JsonObject();
		map.addProperty("Store", "GooglePlay");
		map.addProperty("TransactionID", purchase.getPurchaseToken());
		map.addProperty("Signature", purchase.getSignature());
		map.addProperty("productId", purchase.getProducts().get(0));
		map.addProperty("purchaseTime", purchase.getPurchaseTime());
		map.addProperty("purchaseState", purchase.getPurchaseState());
		map.addProperty("originalJson", purchase.getOriginalJson());
		return map;
	}

	public static void Initialize(Activity activity, Context context, GooglePlayBillingProxy client, boolean loggingOn) {
		// The references are stored before anything else, so Logger and the proxy callbacks work
		// on every call, repeat calls included.
		appActivity = activity;
		appContext = context;
		_client = client;
		_loggingEnabled = loggingOn;

		Logger("Initialize() - INVOKED");

		// A repeat call replaces the activity, context and proxy, keeps the existing client and
		// reports OK at once without reconnecting.
		if (IsInitialized() && _billing != null) {
			Logger("Initialize() - Already initialized");
			_client.OnInitializeComplete("OK");
			return;
		}

		// _initialized is set only when a client was built, and Connect depends on it.
		_billing = BuildBillingClient();
		if (_billing != null) {
			_initialized = true;
			Connect();
		}
	}

	/**
	 * Takes a comma-separated id list that is split without trimming, so "a, b" yields "a" and "
	 * b". The legacy flag is set only after setup succeeds; before that it is false and the
	 * ProductDetails path is taken.
	 */
	public static void InitializeProducts(String productIDs) {
		Logger("InitializeProducts() - INVOKED");

		if (_legacyProductFormat) {
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			params.setSkusList(Arrays.asList(productIDs.split(","))).setType(ITEM_TYPE_INAPP);
			_billing.querySkuDetailsAsync(params.build(), legacyProductDetailsResponseListener);
		} else {
			List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
			List<String> productIdArray = Arrays.asList(productIDs.split(","));

			for (String pID : productIdArray) {
				QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
				product.setProductId (pID);
				product.setProductType (ITEM_TYPE_INAPP);
				productList.add (product.build());
			}

			QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
			params.setProductList (productList);

			_billing.queryProductDetailsAsync (params.build(), productDetailsResponseListener);
		}
	}

	/**
	 * Fails at once with ITEM_UNAVAILABLE when the id is not in the active cache, so
	 * InitializeProducts must have returned that id first. If the flow fails to launch,
	 * OnPurchaseFailure is called right away. A launched flow reports through
	 * purchasesUpdatedListener.
	 */
	public static void InitiatePurchase(String sku)
	{
		Logger("InitiatePurchase() - INVOKED");

		if (_legacyProductFormat) {
			SkuDetails prd_details = GetLegacyProductDetails(sku);
			if (prd_details == null) {
				Logger(String.format("ITEM_UNAVAILABLE, sku %s", sku));
				_client.OnPurchaseFailure(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item has not been registered");
				return;
			}

			BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
															.setSkuDetails(prd_details)
															.build();

			BillingResult result = _billing.launchBillingFlow(appActivity, purchaseParams);
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
				_client.OnPurchaseFailure(result.getResponseCode(), result.getDebugMessage());
		} else {
			ProductDetails prd_details = GetProductDetails(sku);
			if (prd_details == null) {
				Logger(String.format("ITEM_UNAVAILABLE, sku %s", sku));
				_client.OnPurchaseFailure(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item has not been registered");
				return;
			}

			ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
			productDetailsParamsList.add(
				BillingFlowParams.ProductDetailsParams.newBuilder()
				// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
				.setProductDetails(prd_details)
				.build()
			);

			BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
															.setProductDetailsParamsList(productDetailsParamsList)
															.build();

			BillingResult result = _billing.launchBillingFlow(appActivity, purchaseParams);
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
				_client.OnPurchaseFailure(result.getResponseCode(), result.getDebugMessage());
		}
	}

	public static boolean IsConnected() {
		return _connected;
	}

	public static boolean IsInitialized() {
		return _initialized;
	}

	private static void Logger(String message) {
		// Drops the message when there is no proxy or logging is off.
		if (_client != null && _loggingEnabled) {
			_client.OnLog("[GooglePlayBilling - Native] " + message);
		}
	}

	/**
	 * Unlike Initialize, it always builds a new client, resets the retry count and reconnects. If
	 * no client is built, _initialized stays false, so Connect and every guarded callback report
	 * nothing further.
	 */
	public static void ReInitialize() {
		Logger("ReInitialize() - INVOKED");

		_initialized = false;

		_billing = BuildBillingClient();
		if (_billing != null) {
			_initialized = true;
			_retryCount = 0;
			Connect();
		}
	}

	/**
	 * Notifies the proxy only on a real change, so repeated false values during retries produce a
	 * single callback.
	 */
	public static void SetConnected(boolean connected) {
		// Track changes in connection state
		if (connected != _connected) {
			_connected = connected;
			if (IsInitialized())
				_client.OnConnectionStateChanged(connected);
		}
	}

	private static void manageProductFormat() {
		// Runs on every successful setup, so the format can change after a reconnect.
		BillingResult result = _billing.isFeatureSupported("fff");
		// anything other than OK is treated as legacy
		_legacyProductFormat = result.getResponseCode() != BillingClient.BillingResponseCode.OK;
		Logger ("Product Details Supported: " + !_legacyProductFormat);
	}

	// Garbage cleanup helper
	@Override
	public void finalize() {
		// The state cleared here is static, so collecting any instance resets billing for all
		// callers.
		Disconnect();
		_initialized = false;

		if (_billing != null)
			_billing = null;

		if (_products != null)
			_products.clear();

		if (_legacyProducts != null)
			_legacyProducts.clear();

	}

	public static void Connect(boolean autoReconnect) {
		// With autoReconnect false, the counter is left alone. _retryCount is incremented before
		// IsInitialized is checked. When not initialized, the call falls through to Connect(),
		// which reports BILLING_NOT_INITIALIZED.
		if (autoReconnect && ++_retryCount > MAX_RETRIES && IsInitialized()) {
			_client.OnInitializeFailure(BILLING_CONNECT_FAILED, "Billing connect failed");
			_retryCount = 0;
			return;
		}
		Connect();
	}
}
