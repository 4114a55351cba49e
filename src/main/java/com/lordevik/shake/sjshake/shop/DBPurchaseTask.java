/*
 * Saves one purchase to the purchase database in the background, then tells the BillingReceiver it
 * is done. The signed data is parsed as JSON and its orders array counted. The count is stored and
 * the signature and data inserted only when that count exceeds the database's purchasedCount and
 * both strings are non-empty. For example, three orders against a purchasedCount of two are
 * inserted, while two against two are skipped.
 */
package com.lordevik.shake.sjshake.shop;

import android.os.AsyncTask;

import com.lordevik.shake.sjshake.utils.PLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBPurchaseTask extends AsyncTask<Object, Double, String> {

    private BillingReceiver _receiver;

    public DBPurchaseTask(BillingReceiver receiver) {
        _receiver = receiver;
    }

    @Override
    protected String doInBackground(Object... params) {
        PLog.d("DBtest", "asyncTask start");
        // The first argument must be a DBPurchaseData; any further arguments are ignored.
        DBPurchaseData _purchaseData = (DBPurchaseData) params[0];
        PurchaseDatabase db = new PurchaseDatabase(_purchaseData.get_context());

        try {
            JSONArray jsonarray = new JSONObject(_purchaseData.get_signedData()).getJSONArray("orders");

            PLog.d("VERIFY_APP", "CheckData : " + (jsonarray.length()));
            PLog.d("VERIFY_APP", "Signature : " + (_purchaseData.get_signature()));
            PLog.d("VERIFY_APP", "SignedData : " + (_purchaseData.get_signedData()));
            if (jsonarray.length() > db.purchasedCount) {
                if (_purchaseData.get_signedData().length() > 0 && _purchaseData.get_signature().length() > 0) {
                    PLog.d("VERIFY_APP", "insert DB : " + (jsonarray.length()));
                    db.purchasedCount(jsonarray.length());

                    db.insertValue(_purchaseData.get_signature(), _purchaseData.get_signedData());
                }
            }
            db.close();
        } catch (JSONException e) {
            db.close();
            e.printStackTrace();
        }
        return "end";
    }

    @Override
    protected void onPostExecute(String result) {
        PLog.d("DBtest", "db complete");
        // Runs on the main thread even after a JSON error; the result string is unused.
        _receiver.onQueryComplete();
    }
}
