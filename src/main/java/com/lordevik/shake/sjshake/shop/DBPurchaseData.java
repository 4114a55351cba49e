/*
 * Bundles a purchase's signed data and signature with the Context needed to open the purchase
 * database, so one queued item carries everything DBPurchaseTask reads.
 */
package com.lordevik.shake.sjshake.shop;

import android.content.Context;

public class DBPurchaseData {

	private Context _context;
	private String _signature;
	private String _signedData;
	
	public DBPurchaseData(Context context, String signedData, String signature)
	{
		_context = context;
		_signedData = signedData;
		_signature = signature;
	}
	
	public Context get_context() {
		return _context;
	}
	
	public String get_signedData() {
		return _signedData;
	}
	
	public String get_signature() {
		return _signature;
	}
}
