/*
 * Shows a coupon entry dialog and redeems the typed code with the server. Pressing Enter or the
 * submit button passes the text to submit, which warns on an empty entry and otherwise posts the
 * account id and coupon from a background thread. The post helper reports back through one of two
 * Handlers. One parses the JSON reply and shows the matching message, and the other shows a
 * no-connection alert. After a successful redemption the shop's buy list is reloaded and the
 * dialog closes itself.
 */
package com.lordevik.shake.sjshake.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.RootActivity;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDialog extends Dialog {
    EditText txtCoupon;
    iMageButton btnSubmit;

    public CouponDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CouponDialog(Context context, int theme) {
        super(context, theme);
    }

    public CouponDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout holding these ids must already be the dialog's content view when it is
        // created, or these lookups return null and setting the listeners fails.
        txtCoupon = (EditText)findViewById(R.id.shake_account_shop_coupon_edit);
        txtCoupon.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // The Enter key, sent once on key down
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submit(txtCoupon.getText().toString());
                }
                // Returning false leaves the key event unconsumed, so the text field still handles
                // Enter itself.
                return false;
            }
        });
        btnSubmit = (iMageButton)findViewById(R.id.shake_account_shop_coupon_btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(txtCoupon.getText().toString());
            }
        });
    }

    /**
     * Only an empty string is stopped here; any other text, even whitespace, is sent as typed.
     */
    public void submit(String coupon) {
        if (coupon.length() == 0) {
            Toast t = Toast.makeText(getContext(), "Please enter the contents!!",
                    Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();

        } else {

            // The post runs off the calling thread, and its outcome arrives through the Handlers
            // below rather than from this method.
            Thread thread = new Thread() {
                public void run() {
                    MultipartPostHelper post = new MultipartPostHelper();
                    post.ResponseHandler(didCouponReceiveResponse,didNotReceiveResponse);

                    ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
                    String s = StaticInfo.sharedStaticInfo().AccountUID;
                    dict.add(new BasicNameValuePair("uuid",s));

                    dict.add(new BasicNameValuePair("mscode","SJR"));

                    dict.add(new BasicNameValuePair("transactionType","Android"));

                    s = coupon.toString();
                    dict.add(new BasicNameValuePair("coupon_string",s));

                    post.send("msbuy_object_coupon_a.do",dict);
                }
            };
            thread.start();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the dialog and may touch dialogs there. The reply text is read from the RESULT
     * key of the message data.
     */
    private Handler didCouponReceiveResponse = new Handler() {
        public void handleMessage(Message msg) {
            try {
                JSONObject json = new JSONObject(msg.getData().get("RESULT")
                        .toString());
                CustomDialog mCustomDialog = new CustomDialog(getContext(),
                        1, "", null);

                // Only a code of OK is acted on; any other code, or a status other than Y, F or O,
                // shows nothing.
                if (json.getString("code").equals("OK")) {

                    if ((json.getString("status")).equals("Y")) {
                        // Expects the owner activity to be a RootActivity whose visible fragment
                        // is the Shop.
                        Shop fs = (Shop)((RootActivity)getOwnerActivity()).visibleFragment();
                        fs.getBuyList();
                        PreferenceManager.sharedPreferenceManager()
                                .setReleasePreference(-1L);
                        mCustomDialog.setTextDialogMessage("Purchase Successful!!");
                        mCustomDialog.show();

                        // Dismissed only on success, so after a wrong or already redeemed coupon
                        // the user can edit the code and retry.
                        dismiss();
                    } else if ((json.getString("status")).equals("F")) {
                        mCustomDialog.setTextDialogMessage(getContext()
                                .getString(R.string.wrong_coupon_number));
                        mCustomDialog.show();
                    } else if ((json.getString("status")).equals("O")) {
                        mCustomDialog.setTextDialogMessage(getContext()
                                .getString(R.string.coupon_redeemed));
                        mCustomDialog.show();
                    }
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON or lacks code or status ends here, with no
                // message shown to the user.
                e.printStackTrace();
            }
        }
    };
    private Handler didNotReceiveResponse = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // If the context is gone or its window can no longer show dialogs, the exception
                // is swallowed and no alert appears.
                CustomDialog notConnectAlert = new CustomDialog(getContext(),
                        1, "", null);
                notConnectAlert.setTextDialogMessage(getContext().getString(
                        R.string.NOConnection));
                notConnectAlert.show();
            } catch (NullPointerException e) {
            } catch (WindowManager.BadTokenException e) {

            }
        }
    };
}
