/*
 * Runs one Google Play in-app purchase for a single product given in the launching intent, reports
 * it to a payment server and then consumes it. Once the helper is set up, an inventory query runs;
 * if a copy of the product is already owned, it is consumed first and the purchase flow is started
 * afterwards, otherwise the flow starts at once. A finished purchase is posted to the server with
 * its original JSON and signature, and only a reply state of "1" leads to consumption. After that
 * the platform listener receives the stored purchase and the activity closes. The listeners share
 * the static fields set in init, and the regain flag tells the consume listener which of the two
 * paths it is on.
 */
package com.landelia.sdk.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.landelia.sdk.activity.BaseActivity;
import com.landelia.sdk.google.IabHelper;
import com.landelia.sdk.google.IabResult;
import com.landelia.sdk.google.Inventory;
import com.landelia.sdk.google.Purchase;
import com.landelia.sdk.http.AsyncHttpClient;
import com.landelia.sdk.http.AsyncHttpResponseHandler;
import com.landelia.sdk.http.RequestParams;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;
import com.landelia.sdk.util.GeneraryUsing;
import com.landelia.sdk.util.LaiLog;
import com.landelia.sdk.util.ProgressDialog;
import com.landelia.sdk.util.ResUtils;
import com.landelia.sdk.util.SimpleCrypto;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @purpose Google 服务
 */
public class GoogleService extends BaseActivity {
	private static final String TAG = "GoogleService";
	/**
	 * Static and shared by every listener; onDestroy sets it to null, and the setup callback
	 * checks for null before going on.
	 */
	static IabHelper mHelper;
	/**
	 * Shown while the inventory is queried and dismissed before the purchase flow starts.
	 */
	private static ProgressDialog dialog = null;// 专用于充值
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	/**
	 * Holds the "unit" extra, which serves both as the developer payload for the purchase flow and
	 * as outer_order_id for the server, so the Play order and the server order are linked.
	 */
	private static String payload = "";
	/**
	 * Set when a new purchase finishes and handed to the platform listener once that purchase has
	 * been consumed.
	 */
	private static Purchase PAY_RESU = null;
	private static boolean iap_is_ok = false;
	/**
	 * True from the moment an owned copy is found until it is consumed; the consume listener reads
	 * it to choose between starting the purchase flow and reporting success.
	 */
	private static boolean regain = false;// 判断是否正在恢复商品
	/**
	 * These four values are filled from intent extras in init; an extra that is missing leaves its
	 * field null.
	 */
	public static String UID = "";
	public static String SID = "";
	public static String GOOGLE_SKU = "";
	public static String MONEY = "";
	/**
	 * Query list that holds only the current SKU, so the inventory reports on that one product.
	 */
	private static ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayout("googleservice", this));
		init();
	}

	/**
	 * 初始化操作
	 */
	private void init() {

		Intent intent = getIntent();

		MONEY = intent.getStringExtra("money");
		GOOGLE_SKU = intent.getStringExtra("sku");
		// 订单号
		payload = intent.getStringExtra("unit");
		UID = intent.getStringExtra("uid");
		SID = intent.getStringExtra("sid");
		LaiLog.e(">>>>>UID=", UID);
		LaiLog.e(">>>>>SID=", SID);
		LaiLog.e(">>>>>SKU=", GOOGLE_SKU);
		// 将订单号参数传后台用以与Google Play关联交易
		LaiLog.e(">>>>>订单=", payload);

		// get base64EncodedPublicKey from PlatformBean
		String base64EncodedPublicKey = PlatformBean.GOOGLE_KEY;
		// google IAP helper
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		// Setup is asynchronous, so all later work runs in callbacks and the activity stays open
		// until a listener calls finish.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				LaiLog.i(TAG, "初化完成.");

				// A failed setup closes the activity without telling the user.
				if (!result.isSuccess()) {
					LaiLog.d("Problem setting up in-app billing: ", "" + result);
					finish();
					return;
				}
				// Covers the case where onDestroy has already cleared the helper before setup
				// reports back.
				if (mHelper == null) {
					finish();
					return;
				}
				iap_is_ok = true;
				LaiLog.i(TAG, "初始化in-app biling成功. 查询我们已购买的物品..");
				if (iap_is_ok) {
					// 立即恢复所有商品
					dialog = ProgressDialog.createDialog(GoogleService.this,
							"progress_dialog");
					// The user cannot dismiss the dialog; it stays up until a listener dismisses
					// it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.setMessage("正在查詢商品,請稍後...");
					dialog.show();
					/* 供應物品清單 */
					list = new ArrayList<String>();
					list.add(GOOGLE_SKU);

					// The true argument requests product details as well as owned purchases; the
					// result goes to mGotInventoryListener.
					mHelper.queryInventoryAsync(true, list,
							mGotInventoryListener);
				} else {
					Toast.makeText(GoogleService.this, "Google Play初始化失敗",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LaiLog.e("结果>>>>", requestCode + "," + resultCode + "," + data);
		// handle payment; if it isn't, call parent's handler
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			LaiLog.d(TAG, "onActivityResult結果已被IABUtil處理.");
		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy() {
		super.onDestroy();

		LaiLog.d("IAProxy", "onDestroy=======");
		// Nulling the static field afterwards lets callbacks that are still pending see that the
		// helper is gone.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	/**
	 * IAP 购买完成,要和服务器交互,发消耗
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@SuppressWarnings("deprecation")
		public void onIabPurchaseFinished(IabResult result,
				final Purchase purchase) {
			LaiLog.i(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			LaiLog.i(TAG, "购买操作完成: " + result + ", 购买的产品: " + purchase);

			// A failed or cancelled purchase closes the activity and the server is not contacted.
			if (result.isFailure()) {
				LaiLog.i("Error purchasing: ", "" + result);
				finish();
				return;
			}

			if (mHelper != null) {

				// 与服务器交互
				LaiLog.e(TAG, "购买成功.");
				// orderID holds the purchase's full original JSON, not just an order id; together
				// with the signature it is sent to the server.
				final String orderID = purchase.getOriginalJson();
				final String signature = purchase.getSignature();
				// 把purchase訂單一併送至伺服器
				PAY_RESU = purchase;

				AsyncHttpClient client = new AsyncHttpClient(
						GoogleService.this);
				String url = PlatformBean.GOOGLR_URL;
				RequestParams params = new RequestParams();
				params.put("amount", MONEY);
				params.put("email", UID);
				params.put("sid", SID);
				params.put("payment_method", "googleplay");
				params.put("ordergpy", "1");
				params.put("outer_order_id", payload);
				params.put("platform_type", "mobile");
				params.put("notify_url", "");
				params.put("return_url", PlatformBean.RETURN_URL);
				params.put("allow_new_account", "0");
				params.put("gameid", PlatformBean.GAME_ID);
				params.put("sessionId", Platform.sessionid);
				// md5(amount,email,payment_method,outer_order_id,
				// platform_type,return_url,allow_new_account,game_id,API_KEY)
				String sign = MONEY + UID + "googleplay" + payload + "mobile"
						+ PlatformBean.RETURN_URL + "0" + PlatformBean.GAME_ID
						+ PlatformBean.soapUser;
				String hash = SimpleCrypto.toMd5(sign);
				params.put("hash", hash);
				params.put("version", "sdk_v1.0");
				/** 原始訂單字串 */
				params.put("originalJson", orderID);
				/** 加密簽章 **/
				params.put("signature", signature);
				// The reply is parsed as JSON; only a "state" of "1" leads to consumption, while
				// any other state, a missing key or unparsable text shows a toast and closes.
				client.post(null, url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						LaiLog.e(">>>>>>>>response=", response);
						try {
							JSONObject obj = new JSONObject(response);
							String state = obj.getString("state");
							if ("1".equals(state)) {
								String res = obj.getString("response");
								LaiLog.i(TAG, "google play => " + res);
								// Only the SKU this activity was started for is consumed here.
								if (purchase.getSku().equals(GOOGLE_SKU)) {
									mHelper.consumeAsync(purchase,
											mConsumeFinishedListener);
								}
							} else {
								GeneraryUsing.showToast(GoogleService.this,
										"Google Play 驗證失敗");
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							GeneraryUsing.showToast(GoogleService.this,
									"Google Play 驗證失敗");
							finish();
						}

					}
				});
			}
		}
	};

	/**
	 * 驗證Developer Payload方法
	 */
	protected boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		/**
		 * 開發者應該在這裡驗證負載，如果它是驗證正確的,而非竄改
		 */

		return true;
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			LaiLog.i(TAG, "查询操作完成");

			// Is it a failure?
			if (result.isFailure()) {
				LaiLog.i("查询失败: ", "" + result);
				// The dialog is dismissed before closing so it does not outlive the activity.
				dialog.dismiss();
				finish();
				return;
			}
			LaiLog.i(TAG, "查询成功！");

			final Purchase mPurchase = inventory.getPurchase(GOOGLE_SKU);
			LaiLog.i(TAG, "mPurchase=" + mPurchase);

			// 购买过程中，客户端崩溃重启后，还原商品
			if (mPurchase != null && verifyDeveloperPayload(mPurchase)) {
				Log.i(TAG, "GOOGLE_SKU");
				regain = true;// 判断是否正在恢复商品
				mHelper.consumeAsync(inventory.getPurchase(GOOGLE_SKU),
						mConsumeFinishedListener);
			} else {
				dialog.dismiss();
				regain = false;// 否，将进入支付流程。
				Log.i(TAG, "查询成功，没有商品需要恢复");
				// The payload goes along as the developer payload; the outcome comes back through
				// onActivityResult into mPurchaseFinishedListener.
				mHelper.launchPurchaseFlow(GoogleService.this, GOOGLE_SKU,
						RC_REQUEST, mPurchaseFinishedListener, payload);
			}
		}
	};

	/**
	 * 消耗
	 */
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LaiLog.i(TAG,
					"消耗操作完成. 产品为: " + purchase + ", 结果: " + result);
			// Only a successful consumption of the expected SKU moves the flow forward.
			if (result.isSuccess()) {
				// 消耗成功
				if (purchase.getSku().equals(GOOGLE_SKU)) {
					LaiLog.i(TAG, "消耗成功");

					// 判断是否恢复商品，是:继续购买 否:通知类游戏成功
					if (regain) {
						dialog.dismiss();
						regain = false;// 判断是否正在恢复商品
						mHelper.launchPurchaseFlow(GoogleService.this,
								GOOGLE_SKU, RC_REQUEST,
								mPurchaseFinishedListener, payload);
					} else {// 提示充值成功
						// Reports code 31 to the platform listener together with the purchase
						// stored by the purchase listener.
						Platform.getInstance().getListener()
								.paymentResult(31, PAY_RESU);
						finish();// 结束
					}

				} else {
					finish();
					LaiLog.i("Error while consuming: ", "" + result);
				}
			}
		}
	};
}
