/*
 * Keeps the app's account in sync with the server and re-sends stored purchases. refreshAccount
 * posts device and account identifiers tagged "refreshAccount", and uploadRemainPurchases posts
 * each stored purchase tagged "uploadPurchase". Both kinds of reply reach the one
 * didReceiveResponse handler, which uses the tag to choose between filling StaticInfo and the
 * preferences with the account, and deleting an accepted receipt from PurchaseDatabase.
 * loadAccountFile reads the saved preferences and reports whether both the account UID and the
 * reference UID are non-empty. StaticInfo's singleton is the state all of these methods share.
 */
package com.lordevik.shake.sjshake.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.shop.PurchaseDatabase;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {
	/**
	 * Created lazily by sharedAccountUtils; after dealloc clears it, the next call builds a new
	 * one.
	 */
	static private AccountUtils accountUtils = null;
    private Handler didReceiveResponse, didNotReceiveResponse;

	static public AccountUtils sharedAccountUtils(){
		if(accountUtils  == null){
			accountUtils = new AccountUtils();
		}
		
		return accountUtils;
	}
	
	static public void dealloc(){
		accountUtils = null;
	}

    
	public AccountUtils() {
        
    	didReceiveResponse = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			// Every reply comes through this handler, so the tag is the only way to tell the
    			// two request kinds apart.
    			Object tag = msg.getData().get("tag");
    			if(tag.equals("refreshAccount")){
    			
    			
					try {
						JSONObject recvAccount = new JSONObject(msg.getData().get("RESULT").toString());
						// Any code other than "EMPTY" counts as a valid account and the fields
						// below must exist, otherwise getString throws and the catch at the end
						// skips the rest.
						if(recvAccount.getString("code").equals("EMPTY")==false)
						{
							//데이터를 정상적으로 받은 경우!
							//recvAccount (JSONObject)
							StaticInfo.sharedStaticInfo().AccountUID = recvAccount.getString("accountuid");
							StaticInfo.sharedStaticInfo().Nickname = recvAccount.getString("nick");
							StaticInfo.sharedStaticInfo().referenceUniqueId = recvAccount.getString("ref_uid");
							StaticInfo.sharedStaticInfo().accountValues = recvAccount;
							try {
								// Keeps only the language part of the locale: "ko_KR" gives "ko",
								// and "en" with no underscore stays "en".
								StaticInfo.sharedStaticInfo().accountValues.put("language", Locale.getDefault().toString().split("_")[0]);
							} catch (JSONException e1) {
								PLog.d(getClass().getSimpleName(), "refreshAccount");
								e1.printStackTrace();
							}
							//여기까지 변수에 넣어놓고,,,
							PreferenceManager.sharedPreferenceManager().setAccountUID();
							// The whole reply, without the language key added above, is what gets
							// saved as the account values.
							PreferenceManager.sharedPreferenceManager().setAccountValuesPreference(recvAccount.toString());
							PreferenceManager.sharedPreferenceManager().setReferenceUID();
							
						}else{
							//데이터를 정상적으로 받지 못한 경우...
							StaticInfo.sharedStaticInfo().init();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}else if(tag.equals("uploadPurchase")){
    				try {						
    					PLog.d("VERIFY_APP", "MainBack(Purchase Json) : " + msg.getData().get("RESULT").toString());
						JSONObject json = new JSONObject(msg.getData().get("RESULT").toString());
						// Only "OK" removes the row; any other code leaves it in the database for
						// the next upload.
						if(json.getString("code").equals("OK"))
						{
							PurchaseDatabase purchaseDB = new PurchaseDatabase(Application.context);
							// Deletes by the receipt the server echoes back, which is the stored
							// row's key sent as "receipt".
							purchaseDB.deleteValue(json.getString("receipt").toString());
							purchaseDB.close();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    		};
    	};
    	
    	
    	// Failed requests are ignored, so a purchase whose upload fails stays stored.
    	didNotReceiveResponse = new Handler(){
			public void handleMessage(Message msg) {
			};
    	};

    	init();
	}
	
	public AccountUtils init(){
		
		
		return accountUtils;
	}

	public void refreshAccount() {
		//명심하자!!  요건 정말 중요하다!!
		//왜 이 명령이 내려왔는지를 잘 구분해야 한다! 그래서 tag를 붙인다
    	MultipartPostHelper post = new MultipartPostHelper();
		post.tag = "refreshAccount";
		post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
		
		// "N" is sent when no account UID has been saved yet.
		String mStrAccountUID = "N";
		
		if(PreferenceManager.sharedPreferenceManager().getAccountUID()){
			mStrAccountUID = StaticInfo.sharedStaticInfo().AccountUID;
		}
		
		
		ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
		String model = android.os.Build.MODEL;
		dict.add(new BasicNameValuePair("model", model));
		dict.add(new BasicNameValuePair("ssbundle", "YES"));
		dict.add(new BasicNameValuePair("accountuid", mStrAccountUID));
		dict.add(new BasicNameValuePair("deviceuid", StaticInfo.sharedStaticInfo().DeviceUID));
		dict.add(new BasicNameValuePair("uniqueuid", StaticInfo.sharedStaticInfo().NewDeviceUID));
		dict.add(new BasicNameValuePair("ref_uid", StaticInfo.sharedStaticInfo().referenceUniqueId));
		dict.add(new BasicNameValuePair("mscode", StaticInfo.sharedStaticInfo().MSCode));

	    post.send("msaccount_android_ref.do", dict);
	}
	
	
	public boolean loadAccountFile(){
    	// The return values are ignored here; the check below reads only StaticInfo.
    	PreferenceManager.sharedPreferenceManager().getAccountUID();
    	PreferenceManager.sharedPreferenceManager().getAccountValuesPreference();
    	PreferenceManager.sharedPreferenceManager().getReferenceUID();
		//여기 까지 nsdefault에서 불러와서.. 
    	
		try {
			StaticInfo.sharedStaticInfo().accountValues.put("language", Locale.getDefault().toString().split("_")[0]);
		} catch (JSONException e1) {
			PLog.d(getClass().getSimpleName(), "loadAccountFile");
			e1.printStackTrace();
		}
		
		// True only when both the account UID and the reference UID are non-empty.
		if ( StaticInfo.sharedStaticInfo().AccountUID.length() > 0 && StaticInfo.sharedStaticInfo().referenceUniqueId.length() > 0 ) {
			return true;
		} else {
			return false;
		}

	}
	
	
    public boolean appFirstResponder()
    {
        boolean accountLoadCheck = loadAccountFile();
        // 생성된 get값은 loadAccountFile에서 다 이용된다!!
    	
    	return accountLoadCheck;
    }
    
    
    
	public void uploadRemainPurchases(){
		// DB에 남아있는 구매 내역을 서버로 다시 보낸다. 서버가 OK를 주면 uploadPurchase 응답에서 DB의 값을 지운다
    	PurchaseDatabase purchaseDB = new PurchaseDatabase(Application.context);
    	ArrayList<HashMap<String, String>> array = purchaseDB.getAllValue();
    	Iterator<HashMap<String, String>> iter = array.iterator();
    	
    	
    	while(iter.hasNext()){
    		HashMap<String, String> temp = iter.next();
	        JSONObject verifyReceipt;
			try {
				// A row whose value is not JSON or has no "orders" array throws here, so it is
				// skipped and never uploaded.
				verifyReceipt = new JSONObject(temp.get("value"));
				verifyReceipt.getJSONArray("orders");
				
				final String mSignature = temp.get("key");
				final String mJSONData = temp.get("value");
				
				// Starts one thread per valid row, so several uploads can run at once.
				Thread thread = new Thread(){
					@Override
					public void run() {
				    	MultipartPostHelper post = new MultipartPostHelper();
				        post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
						post.tag = "uploadPurchase";
						
						
						ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
						dict.add(new BasicNameValuePair("uuid", StaticInfo.sharedStaticInfo().AccountUID));
						// Sends the account UID twice, as both "uuid" and "dummysync".
						dict.add(new BasicNameValuePair("dummysync", StaticInfo.sharedStaticInfo().AccountUID));
						dict.add(new BasicNameValuePair("receipt", mSignature));
						dict.add(new BasicNameValuePair("receipt_json", mJSONData));
						// Uses the fixed mscode "SJR", unlike refreshAccount, which sends
						// StaticInfo's MSCode.
						dict.add(new BasicNameValuePair("mscode", "SJR"));
							
					    post.send("msbuy_object_averify.do", dict);
					}
				};
				thread.start();
					
			} catch (JSONException e) {
				e.printStackTrace();
			}

    	}
    	// Closed right after the threads start; they use only the strings copied from the row, not
    	// the database.
    	purchaseDB.close();
    	
 
	}
    

}
