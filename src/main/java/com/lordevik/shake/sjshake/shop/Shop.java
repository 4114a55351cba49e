/*
 * Runs a shop screen with two featured package slots, a coupon button and a list of other
 * packages, all filled from a server list that getBuyList fetches. The fetch runs on a background
 * thread, and its JSON answer arrives in the didReceiveResponse handler. That handler sorts
 * packages into the two special slots or into buyList, then refreshes the views; ShopAdapter draws
 * buyList rows. Purchases go through buyItem, keyed 650 and 651 for the special slots or by list
 * index otherwise: free packages are posted straight to the server, and others open StoreManager
 * for a result. A successful store result or a free-buy answer calls getBuyList again, and
 * onCreateView must have run first because these paths touch its views.
 */
package com.lordevik.shake.sjshake.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.utils.iMageView;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop extends BaseFragment implements View.OnClickListener {
    private iMageButton _btnSpecial1;
    private iMageButton _btnSpecial2;
    private TextView    _txtSpecial1;
    private TextView    _txtSpecial2;
    private iMageButton btnCoupon;

    private iMageButton _purchased1;
    private iMageButton _purchased2;

    ListView tblPurchaseList;

    /**
     * Holds only packages without a "special" entry; its indices are the tags buyItem and the rows
     * use. A reload assigns a new list instead of clearing this one.
     */
    ArrayList<Product> buyList          = new ArrayList<Product>();
    /**
     * Shared by both special text taps and song rows, so a second tap while any of these dialogs
     * is showing opens nothing.
     */
    private ShopDialog _shopDialog;

    /**
     * spePack1 gets the first package in a response whose info has a non-null "special"; spePack2
     * gets each later one, so with three specials it ends up holding the third.
     */
    private Product spePack1;
    private Product spePack2;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Super.mainBack.setChangeTopImage(R.drawable.sj_account_txt_shop_bar);

        // Kept in the inherited view field because the response handler later looks up the
        // purchased badges through it.
        view = inflater.inflate(R.layout.shop, container, false);
        this._btnSpecial1 = (iMageButton) view
                .findViewById(R.id.shake_account_shop_btn_special1);
        this._btnSpecial2 = (iMageButton) view
                .findViewById(R.id.shake_account_shop_btn_special2);
        this._txtSpecial1 = (TextView) view
                .findViewById(R.id.shake_account_shop_txt_special1);
        this._txtSpecial2 = (TextView) view
                .findViewById(R.id.shake_account_shop_txt_special2);

        this.btnCoupon    = (iMageButton) view
                .findViewById(R.id.shake_account_shop_img_coupon);
        this._purchased1  = (iMageButton) view
                .findViewById(R.id.shake_account_shop_btn_special1_purchased);
        this._purchased2  = (iMageButton) view
                .findViewById(R.id.shake_account_shop_btn_special2_purchased);

        try {
            // If accountValues has no "language" key, the JSONException is caught and the coupon
            // button stays enabled but gets no listener.
            if (StaticInfo.sharedStaticInfo().accountValues.getString("language").equals("ko")) {
                this.btnCoupon.setEnabled(false);
            }
            else {
                this.btnCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CouponDialog dlg = new CouponDialog(Super);
                        // The redeemed answer reloads the shop through the owner activity.
                        dlg.setOwnerActivity(Super);
                        dlg.setContentView(R.layout.shake_account_shop_coupon);
                        dlg.show();
                    }
                });
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }

        tblPurchaseList = (ListView) view
                .findViewById(R.id.shake_account_shop_list);
        // The adapter is installed before getBuyList because both getBuyList and the response
        // handler cast tblPurchaseList's adapter to ShopAdapter.
        ShopAdapter adapter = new ShopAdapter();
        tblPurchaseList.setAdapter(adapter);

        getBuyList();


        return view;
    }

    public void getBuyList() {
        // Any non-empty list is dropped here on the main thread, with the adapter told, so it
        // counts zero rows until the response replaces it.
        if (buyList.size() != 0) {
            buyList = new ArrayList<Product>();
            ((ShopAdapter) tblPurchaseList.getAdapter()).notifyDataSetChanged();
        }
        new Thread() {

            @Override
            public void run() {
                // The tag set here comes back in the reply bundle and selects the parsing branch
                // in didReceiveResponse.
                MultipartPostHelper post = new MultipartPostHelper();
                post.tag = "reloadBuyList";
                post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);

                ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();

                // account uid
                String uid = StaticInfo.sharedStaticInfo().AccountUID;
                dict.add(new BasicNameValuePair("accountuid", uid));

                dict.add(new BasicNameValuePair("mscode", "SJR"));

                // Success and failure are delivered as messages to the two handlers registered
                // above, not returned to this thread.
                post.send("msbuy_list_a.do", dict);
            }
        }.start();
    }

    public void buyItem(int tag) throws JSONException {
        // Store
        // Activity 호출해서 구매한다.

        Product pack = null;
        // 650 and 651 are the tags onClick and the special ShopDialogs use for the two featured
        // slots; any other value is taken as a buyList position.
        if (tag == 650) {
            pack = this.spePack1;
        }
        else if (tag == 651) {
            pack = this.spePack2;
        }
        else {
            // The position must still be valid in the current buyList, which a reload replaces.
            pack = this.buyList.get(tag);
        }

        // 카드 패키지 선택시 현제 소유 카드와 구매 카드를 합해서 최대 카드 수를 초과하는지 검사
        if (pack.product.isNull("card") == false) {
            JSONObject buyCard = pack.product.getJSONObject("card");
            int maxcard = buyCard.getInt("max_card");
            int curcard = buyCard.getInt("cur_card");

            // A package that also grants decks raises the card limit by the number of decks it
            // adds before the comparison.
            if (pack.product.isNull("deck") == false) {
                JSONObject buyDeck = pack.product.getJSONObject("deck");
                maxcard += buyDeck.getInt("get_deck");
            }

            int getcard = buyCard.getInt("get_card");

            // For example, max_card 50, cur_card 45, get_deck 10 and get_card 20 give 45 + 20 = 65
            // > 60, so the toast shows and nothing is bought.
            if (curcard + getcard > maxcard) {
                Toast.makeText(Super, getString(R.string.ShopNoDeck), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Free packages skip the store: the purchase is posted from the calling thread, using the
        // "appstore_ida" id, and its reply arrives tagged "buyFree".
        if ("FREE".equals(pack.info.getString("category"))) {
            MultipartPostHelper post = new MultipartPostHelper();
            post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
            post.tag = "buyFree";

            ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();

            // account uid
            String uid = StaticInfo.sharedStaticInfo().AccountUID;
            dict.add(new BasicNameValuePair("uuid", uid));

            // account uid
            uid = StaticInfo.sharedStaticInfo().AccountUID;
            dict.add(new BasicNameValuePair("dummysync", uid));

            // product uid
            String productId = pack.info.getString("appstore_ida");
            dict.add(new BasicNameValuePair("productId", productId));

            // transactionType
            dict.add(new BasicNameValuePair("transactionType", "FREE"));

            // transactionId
            dict.add(new BasicNameValuePair("transactionId", ""));

            dict.add(new BasicNameValuePair("mscode", "SJR"));
            post.send("msbuy_object_a.do", dict);
        }
        else {
            // Paid packages are handed to StoreManager with the "appstore_id" and package name;
            // the outcome returns through onActivityResult.
            Intent intent = new Intent(Super, StoreManager.class);

            PLog.d("shop", "id : " + pack.info.getString("appstore_id") + "name : " + pack.info.getString("package_name"));

            intent.putExtra("package_id", pack.info.getString("appstore_id"));
            intent.putExtra("package_name", pack.info.getString("package_name"));
            startActivityForResult(intent, StoreManager.CommonStore);
        }
    }

    @Override
    public void onClick(View v) {
        // The special image buttons buy at once, while the special text views first open a
        // ShopDialog for the same slot.
        switch (v.getId()) {
            case R.id.shake_account_shop_btn_special1:
                try {
                    this.buyItem(650);
                }
                catch (JSONException ex) {
                    PLog.d(getClass().getSimpleName() +"/buyItem", ex.getMessage());
                    ex.printStackTrace();
                }
                break;

            case R.id.shake_account_shop_btn_special2:
                try {
                    this.buyItem(651);
                }
                catch (JSONException ex) {
                    PLog.d(getClass().getSimpleName() +"/buyItem", ex.getMessage());
                    ex.printStackTrace();
                }
                break;

            case R.id.shake_account_shop_txt_special1:
                // A new dialog is built only when none exists or the previous one is no longer
                // showing.
                if (_shopDialog == null) {
                    _shopDialog = new ShopDialog(getActivity(), this, this.spePack1, 650);
                    _shopDialog.show();
                    PLog.d("shop", "   구매 1 버튼 ");
                }
                else {
                    if (!_shopDialog.isShowing()) {
                        _shopDialog = null;
                        _shopDialog = new ShopDialog(getActivity(), this, this.spePack1, 650);
                        _shopDialog.show();
                        PLog.d("shop", "   구매 1 버튼 ");

                    }
                }
                break;

            case R.id.shake_account_shop_txt_special2:
                if (_shopDialog == null) {
                    _shopDialog = new ShopDialog(getActivity(), this, this.spePack2, 651);
                    _shopDialog.show();
                    PLog.d("shop", "   구매 2 버튼 ");
                }
                else {
                    if (!_shopDialog.isShowing()) {
                        _shopDialog = null;
                        _shopDialog = new ShopDialog(getActivity(), this, this.spePack2, 651);
                        _shopDialog.show();
                        PLog.d("shop", "   구매 2 버튼 ");
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any RESULT_OK, including the one that the free-buy reply
        // fakes, reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            this.getBuyList();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the fragment; the view updates below rely on that being the UI thread.
     */
    private Handler didReceiveResponse = new Handler() {
        public void handleMessage(Message msg) {
            Object tag = msg.getData().get("tag");

            if (tag.equals("reloadBuyList")) {
                try {
                    JSONArray arrValues = new JSONArray(msg.getData().get("RESULT").toString());
                    // Both slots and the list are reset before parsing, so packages from an
                    // earlier response never remain.
                    spePack1 = null;
                    spePack2 = null;
                    buyList = new ArrayList<Product>();
                    for (int i = 0; i < arrValues.length(); i++) {
                        JSONObject dict = arrValues.getJSONObject(i);

                        Product pack = new Product();
                        pack.info = dict.getJSONObject("info");
                        pack.status = dict.getString("status");

                        // Each package's product array is folded into one object keyed by item
                        // type; a second entry of the same type replaces the first, and unknown
                        // types are ignored.
                        pack.product = new JSONObject();
                        JSONArray pro = dict.getJSONArray("product");

                        for (int j = 0; j < pro.length(); j++) {
                            String item = pro.getJSONObject(j).getString("item");

                            if ("deck".equals(item)) {
                                pack.product.put("deck", pro.getJSONObject(j));
                                pack.isDeck = true;
                            }
                            else if ("card".equals(item)) {
                                pack.product.put("card", pro.getJSONObject(j));
                                pack.isCard = true;

                            }
                            else if ("song".equals(item)) {
                                pack.product.put("song", pro.getJSONObject(j));
                                pack.isSong = true;
                            }
                        }

                        // A non-null "special" in info sends the package to a featured slot
                        // instead of the list.
                        if (pack.info.isNull("special") == false) {
                            if (spePack1 == null) {
                                spePack1 = pack;
                            }
                            else {
                                spePack2 = pack;
                            }
                        }
                        else {
                            buyList.add(pack);
                        }
                    }
                    // The rows are bound again from the new list.
                    ((ShopAdapter) tblPurchaseList.getAdapter()).notifyDataSetChanged();

                    // Click listeners for a slot are attached only here, when the response
                    // contains a package for it.
                    if (spePack1 != null) {
                        _btnSpecial1.loadNetImage(spePack1.info.getString("package_special_image"));

                        // Status "P" disables the slot, greys its text and shows the purchased
                        // badge; "C" disables and greys without the badge; any other status leaves
                        // the slot as it is.
                        if (spePack1.status.equals("P")) {
                            _btnSpecial1.setEnabled(false);
                            _txtSpecial1.setTextColor(Color.DKGRAY);
                            _purchased1.setVisibility(View.VISIBLE);

                            view.findViewById(R.id.shake_account_shop_btn_special1_purchased).setVisibility(View.VISIBLE);
                        }
                        else if (spePack1.status.equals("C")) {
                            _btnSpecial1.setEnabled(false);
                            _txtSpecial1.setTextColor(Color.DKGRAY);
                        }

                        _btnSpecial1.setOnClickListener(Shop.this);
                        _txtSpecial1.setOnClickListener(Shop.this);

                        String desc = spePack1.info.getString("package_descript");
                        // Commas in the description become line breaks, so "A,B" shows as two
                        // lines.
                        desc        = desc.replace(",", "\n");
                        _txtSpecial1.setText(desc);
                    }

                    if (spePack2 != null) {
                        _btnSpecial2.loadNetImage(spePack2.info.getString("package_special_image"));

                        if (spePack2.status.equals("P")) {
                            _btnSpecial2.setEnabled(false);
                            _txtSpecial2.setTextColor(Color.DKGRAY);
                            _purchased2.setVisibility(View.VISIBLE);

                            view.findViewById(R.id.shake_account_shop_btn_special2_purchased).setVisibility(View.VISIBLE);
                        }
                        else if (spePack2.status.equals("C")) {
                            _btnSpecial2.setEnabled(false);
                            _txtSpecial2.setTextColor(Color.DKGRAY);
                        }

                        _btnSpecial2.setOnClickListener(Shop.this);
                        _txtSpecial2.setOnClickListener(Shop.this);

                        String desc = spePack2.info.getString("package_descript");
                        desc        = desc.replace(",", "\n");
                        _txtSpecial2.setText(desc);
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else if ("buyFree".equals(tag)) {
                // A free purchase reply reuses the store-result path to trigger a reload.
                Intent intent = new Intent();
                onActivityResult(1, Activity.RESULT_OK, intent);
            }
        }
    };

    /**
     * Any failed request, whatever its tag, shows the connection alert; the lists are not touched.
     */
    private Handler didNotReceiveResponse = new Handler() {
        public void handleMessage(Message msg) {
            Super.NotConnectAlertDialog();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Draws one row per buyList entry and routes row taps either to a ShopDialog or straight to
     * buyItem.
     */
    private class ShopAdapter extends BaseAdapter implements View.OnClickListener {
        private LayoutInflater inflater = LayoutInflater
                .from(Super);

        public ShopAdapter() {
        }

        @Override
        public int getCount() {
            // buyList is empty while a reload is in flight; that counts as no rows.
            return (buyList != null) ? buyList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows read buyList by position directly, so no item object or id is provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the listener attached at inflation; only its tag and contents
            // are rebound below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shop_cell, null);
                convertView.setOnClickListener(this);
            }

            try {
                JSONObject dict = buyList.get(position).info;

                iMageView imgCover = (iMageView) convertView
                        .findViewById(R.id.shake_account_shop_cell_img_cover);
                TextView lblAlbum = (TextView) convertView
                        .findViewById(R.id.shake_account_shop_cell_txt_title);
                TextView lblRelease = (TextView) convertView
                        .findViewById(R.id.shake_account_shop_cell_txt_desc);

                imgCover.loadNetImage(dict.getString("package_image"));
                lblAlbum.setText(dict.getString("package_name"));
                lblRelease.setText(dict.getString("package_descript"));

                final iMageButton btnBuy = (iMageButton) convertView
                        .findViewById(R.id.shake_account_shop_cell_btn_buy);


                // Packages with status "P" or "C" hide the buy button but still leave the row
                // itself tappable.
                if (buyList.get(position).status.equals("P") ||
                    buyList.get(position).status.equals("C")) {
                    btnBuy.setVisibility(View.INVISIBLE);
                }
                else {
                    btnBuy.setVisibility(View.VISIBLE);
                }

                btnBuy.loadNetImage(dict.getString("package_btn_image"));
                // The position is stored on the button, and its listener is replaced on every
                // bind, so a recycled row buys the package it now shows.
                btnBuy.setTag(position);

                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        try {
                            buyItem(pos);
                        }
                        catch (JSONException ex) {
                            PLog.d(getClass().getSimpleName() +"/buyItem", ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                });

                // The row's tag is refreshed too, because the row listener reads the position from
                // it.
                convertView.setTag(position);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();

            // Rows containing a song open a ShopDialog with the row position as its tag; other
            // rows buy at once.
            if (buyList.get(pos).isSong) {
                if (_shopDialog == null) {
                    _shopDialog = new ShopDialog(getActivity(), Shop.this, buyList.get(pos), pos);
                    _shopDialog.show();
                }
                else {
                    if (!_shopDialog.isShowing()) {
                        _shopDialog = null;
                        _shopDialog = new ShopDialog(getActivity(), Shop.this, buyList.get(pos), pos);
                        _shopDialog.show();
                    }
                }
            }
            else {
                try {
                    buyItem(pos);
                }
                catch (JSONException ex) {
                    PLog.d(getClass().getSimpleName() +"/buyItem", ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }
}
