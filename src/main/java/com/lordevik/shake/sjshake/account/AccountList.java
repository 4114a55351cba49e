/*
 * Builds the account menu and keeps the linked-account button in step with StaticInfo's
 * accountValues. Options, nickname change and tips each push a new fragment. The login button
 * starts LordevikApiActivity only while no lordevik_uid is stored. A successful result keeps the
 * returned key and name in fields and shows a dialog whose listener posts them, with the current
 * account's IDs and nickname, to msaccount_ad_match.do. An OK reply writes them into
 * accountValues, shows the name and disables the button; onResume applies the same rule each time
 * the fragment returns to the screen.
 */
package com.lordevik.shake.sjshake.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordevik.api.LordevikApiActivity;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account menu with entries for options, nickname change and tips, plus sign-in to link a Lordevik
 * account.
 */
public class AccountList extends BaseFragment implements View.OnClickListener {

    /**
     * Label inside the login button; shows either the linked account's name or the default
     * lordevik string.
     */
    private TextView txtLordevik;
    private iMageButton btnLordevik;
    /**
     * Set only from an OK sign-in result; read later by the dialog listener and by the OK reply.
     */
    private String lordevik_uid, lordevik_name;
    /**
     * Kept as a field so the OK reply can dismiss it; any other reply leaves it open.
     */
    private CustomDialog lordevikAccountSyncDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Super.mainBack.setChangeTopImage(R.drawable.sj_account_txt_account);

        View view = inflater.inflate(R.layout.shake_accountlist, container, false);

        view.findViewById(R.id.account_t2_btn_option).setOnClickListener(this);
        view.findViewById(R.id.account_t2_btn_change_nickname).setOnClickListener(this);
        view.findViewById(R.id.account_t2_btn_tips).setOnClickListener(this);
        view.findViewById(R.id.account_t2_btn_login).setOnClickListener(this);

        // The login button is looked up a second time to keep it in a field; its click listener
        // was already set above.
        btnLordevik = (iMageButton) view.findViewById(R.id.account_t2_btn_login);
        btnLordevik.setDisableResource(R.drawable.sj_account_txt_dooubaccount);

        txtLordevik = (TextView) view.findViewById(R.id.account_t2_txt_btn_login_txt);
        return view;
    }

    @Override
    public void onResume() {
        try {
            // A non-empty lordevik_uid means an account is already linked. The button then shows
            // lordevik_name and is disabled. A missing key (JSONException) or absent accountValues
            // (NullPointerException) is caught and leaves the view as inflated.
            if (StaticInfo.sharedStaticInfo().accountValues.getString("lordevik_uid").length() > 0) {
                txtLordevik.setText(StaticInfo.sharedStaticInfo().accountValues.getString("lordevik_name"));
                btnLordevik.setEnabled(false);
            } else {

                // No linked account: restore the default label and allow sign-in.
                txtLordevik.setText(getResources().getString(R.string.lordevik));
                btnLordevik.setEnabled(true);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The superclass call runs after the label update, including when an exception was caught.
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Each menu entry pushes a fresh fragment instance through Super; ids not listed are
        // ignored.
        switch (v.getId()) {
            case R.id.account_t2_btn_option:
                AccountOption option = new AccountOption();
                Super.pushView(option);
                break;
            case R.id.account_t2_btn_login:
                try {
                    // Sign-in launches only while no lordevik_uid is stored; a missing key counts
                    // as none. Request code 1 must match the check in onActivityResult.
                    if (StaticInfo.sharedStaticInfo().accountValues.optString("lordevik_uid").length() == 0) {

                        Intent intent = new Intent(Super, LordevikApiActivity.class);
                        startActivityForResult(intent, 1);
                    }
                } catch (NullPointerException e) {
                    // A null accountValues lands here, so no sign-in starts.
                    e.printStackTrace();
                }
                break;
            case R.id.account_t2_btn_change_nickname:
                AccountCNickname nickname = new AccountCNickname();
                Super.pushView(nickname);
                break;
            case R.id.account_t2_btn_tips:
                AccountTips tips = new AccountTips();
                Super.pushView(tips);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes, or any result other than RESULT_OK, go straight to the superclass
        // with no dialog.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Kept in fields because the dialog's click listener and the reply read them later,
                // after this method has returned.
                lordevik_uid = data.getExtras().getString("userKey");
                // Bundle.getString returns null for a missing extra; the value is stored and later
                // sent as it is.
                lordevik_name = data.getExtras().getString("userName");
                // Ask whether to link the signed-in account with the current one
                lordevikAccountSyncDialog = new CustomDialog(Super, 2, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new helper is made for each click, with the reply handlers attached
                        // before sending.
                        MultipartPostHelper post = new MultipartPostHelper();
                        post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
                        ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();

                        String accountuid = StaticInfo.sharedStaticInfo().AccountUID;
                        dict.add(new BasicNameValuePair("accountuid", accountuid));
                        dict.add(new BasicNameValuePair("lordevik_uid", lordevik_uid));
                        String uniqueuid = StaticInfo.sharedStaticInfo().NewDeviceUID;
                        dict.add(new BasicNameValuePair("uniqueuid", uniqueuid));
                        String ref_uid = StaticInfo.sharedStaticInfo().referenceUniqueId;
                        dict.add(new BasicNameValuePair("ref_uid", ref_uid));
                        String nick = StaticInfo.sharedStaticInfo().Nickname;
                        dict.add(new BasicNameValuePair("nick", nick));
                        String uname = lordevik_name;
                        dict.add(new BasicNameValuePair("name", uname));

                        post.send("msaccount_ad_match.do", dict);
                    }
                });

                // The dialog gets the lordevik_sync text and "No" and "Yes" button labels before
                // it is shown.
                lordevikAccountSyncDialog.setTextDialogMessage(getResources().getString(R.string.lordevik_sync));
                lordevikAccountSyncDialog.setTextShopDialogButton("No", "Yes");
                lordevikAccountSyncDialog.show();
            }
        }
        // The superclass call runs for every request code, after any dialog has been shown.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Bound at construction to the looper of the thread that creates the fragment, so the view
     * updates below run there.
     */
    private Handler didReceiveResponse = new Handler() {
        public void handleMessage(Message msg) {
            try {
                JSONObject json = new JSONObject(msg.getData().get("RESULT").toString());

                // The label text comes from StaticInfo's accountValues, which take the linked
                // account until the next refresh brings it. Any code other than OK leaves the
                // dialog and button as they were.
                if (json.getString("code").equals("OK") == true) {
                    lordevikAccountSyncDialog.dismiss();
                    // These puts change the shared accountValues object, so later onResume calls
                    // see a linked account and keep the button disabled.
                    StaticInfo.sharedStaticInfo().accountValues.put("lordevik_uid", lordevik_uid);
                    StaticInfo.sharedStaticInfo().accountValues.put("lordevik_name", lordevik_name);

                    txtLordevik.setText(StaticInfo.sharedStaticInfo().accountValues
                            .getString("lordevik_name"));
                    btnLordevik.setEnabled(false);
                }
            } catch (JSONException e) {
                // A reply that is not JSON or has no "code" lands here and changes nothing.
                e.printStackTrace();
            }

        }
    };

    /**
     * A failed link request is ignored: the dialog stays open and no message is shown.
     */
    private Handler didNotReceiveResponse = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

}
