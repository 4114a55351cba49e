/*
 * Runs one in-app purchase of the package named in the launching intent's extras, then finishes
 * with a result Intent whose "json" extra holds the server's reply. onCreate checks billing,
 * registers the Observer with ResponseHandler and requests the purchase. When the purchase
 * response succeeds, the Observer uploads the receipt on a background thread. The reply arrives on
 * didReceiveResponse or didNotReceiveResponse, which show a result dialog whose button finishes
 * through returnResult. jsonString is state shared across these steps: the success handler writes
 * it, and the later finish paths, including the optional account sync in onActivityResult, send it
 * back.
 */
package com.lordevik.shake.sjshake.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreManager extends Activity {
	/**
	 * Preference key read by restoreDatabase; while it reads false, restoring transactions is
	 * requested.
	 */
	protected static final String DB_INITIALIZED = "db_initialized";
	
	public static final int PlayListStore				= 1;
	public static final int MyDeckStore					= 2;
	public static final int CommonStore					= 3;
	/**
	 * Created in onCreate; onPause and onDestroy unbind it.
	 */
	protected BillingService mBillingService;
	protected Observer observer;
	/**
	 * Holds package_id with an "a" suffix added; for example "123" becomes "123a". The receipt
	 * upload strips the suffix again.
	 */
	private String productId; 
	private String productName;
	/**
	 * Starts empty, so finishing before any server reply returns "" as the json extra.
	 */
	private String jsonString = "";
	/**
	 * Kept in a field so the dialog's own button listener can dismiss it.
	 */
	CustomDialog mPurchaseSuccessDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set before setContentView so the windows behind this activity are blurred.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setContentView(R.layout.storemanager);
        
        productId = getIntent().getExtras().getString("package_id") + "a";
        productName = getIntent().getExtras().getString("package_name");
        
        // Created on the thread running onCreate, so the Observer gets a Handler tied to that
        // thread's looper.
        Handler handler = new Handler();
		observer = new Observer(handler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
      
		// A NullPointerException from the billing check or the request is treated like unsupported
		// billing: a toast is shown and the activity finishes with RESULT_CANCELED.
		try {
			if (!checkBillingService()) {
				unSupportedBilling();
			}	else { 
				ResponseHandler.register(observer);
				// The Observer is registered before the request, so the purchase response has a
				// receiver.
				mBillingService.requestPurchase(productId, null);
			} 
		} catch (NullPointerException e ) { 
			e.printStackTrace();
			unSupportedBilling();
		}
    }
    
    
    /**
     * Unregisters and unbinds only while billing still reports as supported; onResume registers
     * the observer again.
     */
    protected void onPause() {
    	if (checkBillingService()) {
    		ResponseHandler.unregister(observer);
			mBillingService.unbind();
    	}
    	super.onPause();
    } 
    
    /**
     * Unregisters and unbinds without checking billing support, after the superclass teardown.
     */
    protected void onDestroy() {
    	super.onDestroy();
    	ResponseHandler.unregister(observer);
		mBillingService.unbind();
    }
    
    /**
     * When billing is no longer supported on resume, unSupportedBilling finishes with
     * RESULT_CANCELED and the observer is dropped.
     */
    protected void onResume() { 
    	if (!checkBillingService()) {
    		unSupportedBilling();
    		ResponseHandler.unregister(observer);
    	} else { 
    		ResponseHandler.register(observer); 
    	}
    	
    	super.onResume(); 
    }
    
    
    /**
     * A child result of RESULT_OK offers to sync the account using the returned "userKey" and
     * "userName". Any other result still finishes with RESULT_OK and the stored purchase reply.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 

    	if (resultCode==RESULT_OK) {
			final String lordevik_uid = data.getExtras().getString("userKey");
			final String lordevik_name = data.getExtras().getString("userName");
			
			// Yes disables itself, so one tap sends one sync post; its reply is recognized by the
			// "lordevik_sync" tag. No finishes at once with the stored purchase reply.
			lordevikAccountSyncDialog = new CustomDialog(this, 2, "", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((iMageButton)v).setEnabled(false);
					MultipartPostHelper post = new MultipartPostHelper();
		        	post.tag = "lordevik_sync";
		        	post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
		        	
		        	ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
		        	// Identity values for the sync come from StaticInfo; the id and name come from
		        	// the child activity's result.
		        	dict.add(new BasicNameValuePair("accountuid", StaticInfo.sharedStaticInfo().AccountUID));
		        	dict.add(new BasicNameValuePair("lordevik_uid", lordevik_uid));
		        	dict.add(new BasicNameValuePair("uniqueuid", StaticInfo.sharedStaticInfo().NewDeviceUID));
		        	dict.add(new BasicNameValuePair("ref_uid", StaticInfo.sharedStaticInfo().referenceUniqueId));
		        	dict.add(new BasicNameValuePair("nick", StaticInfo.sharedStaticInfo().Nickname));
		        	dict.add(new BasicNameValuePair("name", lordevik_name));
		        	
		        	post.send("msaccount_ad_match.do", dict);
				}
			});
			lordevikAccountSyncDialog.setOnClickListenerShopNegative(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					returnResult(RESULT_OK, jsonString);
				}
			});
			
			// The button labels are given as "No" and then "Yes", in that order.
			lordevikAccountSyncDialog.setTextDialogMessage(getResources().getString(R.string.lordevik_sync));
			lordevikAccountSyncDialog.setTextShopDialogButton("No", "Yes");
			lordevikAccountSyncDialog.show();
        	
        } else {
        	returnResult(RESULT_OK, jsonString);
        }
    	// Called after the sync dialog is shown or the finish is requested.
    	super.onActivityResult(requestCode, resultCode, data);
	} 
    
    /**
     * Runs when the billing-supported callback reports support.
     */
    private void restoreDatabase() { 
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);  
		boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
		
		if (!initialized) {
			mBillingService.restoreTransactions();
		} 

	}  
    
    private CustomDialog lordevikAccountSyncDialog;
    /**
     * Only the billing-supported and purchase-response callbacks act; the purchase-state and
     * restore callbacks do nothing.
     */
    private class Observer extends PurchaseObserver {
		public Observer(Handler handler) { 
			super(StoreManager.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (supported) {
				restoreDatabase();
			} else {
				unSupportedBilling();
			}

		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) { 
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) { 
			// The transaction type is set before the upload thread starts, because that thread
			// reads Application.mTransactionType.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				//구매 타입 선언.
				try {
					if(Application.mJSONData != null) {
						// The type becomes "R" when any earlier order's productId equals the
						// requested id. For example, orders [{"productId":"7a"}] and request "7a"
						// give "R", and no match leaves "N". If mJSONData is null, the type keeps
						// its previous value.
						JSONArray mOrderArrJSON = new JSONObject(Application.mJSONData).getJSONArray("orders");
						
						//기본 구매타입 = 신규구매
						Application.mTransactionType = "N";
						for(int i=0; i<mOrderArrJSON.length(); i++) {
							JSONObject mObjJSON = mOrderArrJSON.getJSONObject(i);
							String getProductId = mObjJSON.getString("productId");
							
							//만약 루프도중 이전과 동일한 productId => 복구로 타입 선언한 후 루프 탈출
							if(request.mProductId.equals(getProductId)) {
								Application.mTransactionType = "R";
								break;
							}
						}
					}
				} catch (JSONException e) {
					PLog.d(getClass().getSimpleName() + "/onRequestPurchaseResponse", e.getMessage());
				} 
				
				
				
				// The post runs on a new thread so the network call stays off the main thread; its
				// reply comes back through the two Handlers.
				new Thread(){
		        	public void run() {
		        		MultipartPostHelper post = new MultipartPostHelper();
		        		post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
		        		
		        		ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
		        		String getUuid = StaticInfo.sharedStaticInfo().AccountUID;
		        		dict.add(new BasicNameValuePair("uuid", getUuid));
		        		dict.add(new BasicNameValuePair("dummysync", StaticInfo.sharedStaticInfo().AccountUID));
		        		//product id에 붙인 접미사 a 제거
		        		String productIdWithoutSuffix = productId.substring(0, productId.length() - 1);
		        		dict.add(new BasicNameValuePair("productId", productIdWithoutSuffix));
		        		
		        		String mTransactionType = Application.mTransactionType;
		        		dict.add(new BasicNameValuePair("transactionType", mTransactionType));
		        		String mSignature = Application.mSignature;
		        		dict.add(new BasicNameValuePair("receipt", mSignature));
		        		
		        		String mJSONData = Application.mJSONData;
		        		dict.add(new BasicNameValuePair("receipt_json", mJSONData));
		        		String transactionId = productId;
		        		dict.add(new BasicNameValuePair("transactionId", transactionId));
		        		dict.add(new BasicNameValuePair("mscode", "SJR"));
		        		
		        		post.send("msbuy_object_a.do", dict);
		        	}
				}.start();
			} else {
				// Any other response code finishes at once with RESULT_CANCELED and an empty json
				// extra.
				PLog.d("purchase", "fail");
				returnResult(RESULT_CANCELED, "");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			
		} 
		
  	}
		
    
		/**
		 * A reply tagged "lordevik_sync" finishes with the stored purchase reply. Any other reply
		 * first replaces jsonString, and only code "OK" shows the success dialog, whose button
		 * finishes with RESULT_OK and that reply.
		 */
		private Handler didReceiveResponse = new Handler() {
        	public void handleMessage(Message msg) {
        		Object tag = msg.getData().get("tag"); 
        		if (!"lordevik_sync".equals(tag)) {
			        	jsonString = msg.getData().get("RESULT").toString(); 
			        	try {
			        		JSONObject json = new JSONObject(jsonString);
			        		 
			        		
			        		// If "code" is missing or the reply does not parse, the error is only
			        		// printed: no dialog is shown and this handler does not finish the
			        		// activity.
			        		if ( json.getString("code").equals("OK")) { 
			        			
			        			mPurchaseSuccessDialog = new CustomDialog(StoreManager.this, 1, 
			        					"Transaction Result", new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												mPurchaseSuccessDialog.dismiss();
												returnResult(RESULT_OK, jsonString);
											}
										}); 
			        			mPurchaseSuccessDialog.setTextDialogMessage("Successfully purchased " + productName);
			        			// A transparent background, so only the dialog's own layout is
			        			// drawn.
			        			mPurchaseSuccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			        			mPurchaseSuccessDialog.setTextCheckDialogButton("OK");
			        			mPurchaseSuccessDialog.show();
			        		} 
			        		
			        	} catch (JSONException e) {
			        		e.printStackTrace();
			        	} 
        		} else if ("lordevik_sync".equals(tag)) {
        			returnResult(RESULT_OK, jsonString);
        		}
        	} 
    	};
    	
    	/**
    	 * Receives failed posts from both the receipt upload and the sync post.
    	 */
    	private Handler didNotReceiveResponse = new Handler() {
        	public void handleMessage(Message msg) { 
        		
        			try {
			        	// This local shadows the field, so a failed reply never replaces the
			        	// stored purchase reply. The dialog shows only if the reply parses with
			        	// code "OK", and its button finishes with RESULT_CANCELED. A failure carries
			        	// only msg.obj, no reply body.
			        	String jsonString = String.valueOf(msg.obj); 
			        	 
			        		JSONObject json = new JSONObject(jsonString); 
			        		
			        		if ( json.getString("code").equals("OK")) { 
			        			CustomDialog mPurchaseSuccessDialog = 
			        				new CustomDialog(StoreManager.this, 1, 
			        					"Transaction Result", new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												returnResult(RESULT_CANCELED, "");
											}
										});
			        			mPurchaseSuccessDialog.setTextDialogMessage("Failed to purchase " + productName);
			        			mPurchaseSuccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			        			mPurchaseSuccessDialog.setTextCheckDialogButton("OK");
			        			mPurchaseSuccessDialog.show();
			        		}
			        	 
			        } catch (JSONException e) {
			        	e.printStackTrace();
			        } 
        	} 
    	}; 
		
    	/**
    	 * Delegates to the billing service; onCreate, onPause and onResume all call it.
    	 */
    	public boolean checkBillingService() { 
    		return mBillingService.checkBillingSupported();
    	} 
    	
    	/**
    	 * Shows a toast and then finishes with RESULT_CANCELED and an empty json extra.
    	 */
    	public void unSupportedBilling() {
    		Toast.makeText(this, getString(R.string.Not_Support_Billing), Toast.LENGTH_LONG).show();
    		returnResult(RESULT_CANCELED, "");
    	}

		// 구매 진행 중에는 뒤로 가기 무시
		@Override
		public void onBackPressed() { 
		} 
		
		/**
		 * Every finish in this class goes through here. It reuses the launching intent, adds the
		 * "json" extra, sets it as the result and finishes.
		 */
		public void returnResult(int result, String str){
			Intent it = this.getIntent();
			it.putExtra("json", str);
			setResult(result, it);

			finish(); 
		} 

}
