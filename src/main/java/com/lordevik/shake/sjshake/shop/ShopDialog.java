/*
 * Shows one store package in a dialog: its cover, name, description, buy-button image and a
 * numbered list of its songs, all read from the Product's JSON. Both constructors build the same
 * view; one is bound to a Shop and a list position, the other to a MiniShop. The _isMinishop flag
 * set there decides which object the buy button calls. The constructors fill _songListArray, which
 * the inner SongAdapter reads on every row, so the adapter is attached only after parsing. The buy
 * button is hidden when the product status is "P" or "C".
 */
package com.lordevik.shake.sjshake.shop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.playlist.MiniShop;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.utils.iMageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MiniShop과 Shop에서 사용할 Dialog
 */
public class ShopDialog extends Dialog implements View.OnClickListener {
	/**
	 * Kept so the song adapter can be built with the same context at the end of either
	 * constructor.
	 */
	private Context _context;
	private ListView _songListView;
	private Product _product;

	// Shop, MiniShop 분기를 위한 변수
	private boolean _isMinishop;

	/**
	 * Only one of _shop and _miniShop is set, depending on the constructor; the other stays null,
	 * and onClick reads _isMinishop to pick the right one.
	 */
	private Shop _shop;
	private MiniShop _miniShop;

	/**
	 * Only the Shop constructor sets this; it is handed to Shop.buyItem. On the MiniShop path it
	 * stays 0 and is never read.
	 */
	private int _position;

	/**
	 * Stays null if a package key fails before it is assigned, and becomes an empty array if only
	 * the "song" lookup fails; the adapter shows zero rows either way.
	 */
	private JSONArray _songListArray;

	public ShopDialog(Context context, Shop shop, Product product, int position) {
		super(context);
		// The no-title feature must be requested before setContentView, or Android throws. Views
		// are looked up only after the layout is set, and the window background is transparent.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_isMinishop = false;

		_context = context;
		_shop = shop;
		_product = product;
		_position = position;

		iMageView imgCover = (iMageView) findViewById(R.id.shake_account_shop_dialog_img_cover);
		TextView lblAlbum = (TextView) findViewById(R.id.shake_account_shop_dialog_txt_title);
		TextView lblRelease = (TextView) findViewById(R.id.shake_account_shop_dialog_txt_desc);
		iMageButton btnBuy = (iMageButton) findViewById(R.id.shake_account_shop_dialog_btn_buy);
		btnBuy.setOnClickListener(this);
		findViewById(R.id.shake_account_shop_dialog_btn_exit)
				.setOnClickListener(this);
		// INVISIBLE rather than GONE, so the hidden button still takes its place in the layout.
		if (product.status.equals("P") || product.status.equals("C")) {
			btnBuy.setVisibility(View.INVISIBLE);
		} else {
			btnBuy.setVisibility(View.VISIBLE);
		}

		// The first missing key throws and skips every step after it. For example, a product
		// without "package_name" still gets its cover but no description, button image or song
		// list.
		try {
			imgCover.loadNetImage(_product.info.getString("package_image"));
			lblAlbum.setText(_product.info.getString("package_name"));
			lblRelease.setText(_product.info.getString("package_descript"));
			btnBuy.loadNetImage(_product.info.getString("package_btn_image"));

			_songListArray = new JSONArray();
			_songListArray = product.product.getJSONObject("song").getJSONArray("list");
				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Set after the try block, so the list is attached even when parsing failed and then shows
		// no rows.
		_songListView = (ListView) findViewById(R.id.shake_account_shop_dialog_list);
		_songListView.setAdapter(new SongAdapter(_context));
	}

	/**
	 * Builds the same view as the Shop constructor, but with no list position; buying goes through
	 * MiniShop.goStore with the whole Product.
	 */
	public ShopDialog(Context context, MiniShop miniShop, Product product) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_isMinishop = true;

		_context = context;
		_miniShop = miniShop;
		_product = product;

		iMageView imgCover = (iMageView) findViewById(R.id.shake_account_shop_dialog_img_cover);
		TextView lblAlbum = (TextView) findViewById(R.id.shake_account_shop_dialog_txt_title);
		TextView lblRelease = (TextView) findViewById(R.id.shake_account_shop_dialog_txt_desc);
		iMageButton btnBuy = (iMageButton) findViewById(R.id.shake_account_shop_dialog_btn_buy);
		btnBuy.setOnClickListener(this);
		findViewById(R.id.shake_account_shop_dialog_btn_exit)
				.setOnClickListener(this);
		if (product.status.equals("P") || product.status.equals("C")) {
			btnBuy.setVisibility(View.INVISIBLE);
		} else {
			btnBuy.setVisibility(View.VISIBLE);
		}
		try {
			imgCover.loadNetImage(_product.info.getString("package_image"));
			lblAlbum.setText(_product.info.getString("package_name"));
			lblRelease.setText(_product.info.getString("package_descript"));
			btnBuy.loadNetImage(_product.info.getString("package_btn_image"));

			_songListArray = new JSONArray();
			_songListArray = product.product.getJSONObject("song").getJSONArray(
					"list");


		} catch (JSONException e) {
			e.printStackTrace();
		}

		_songListView = (ListView) findViewById(R.id.shake_account_shop_dialog_list);
		_songListView.setAdapter(new SongAdapter(_context));
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.shake_account_shop_dialog_btn_exit:
			dismiss();
			break;
		case R.id.shake_account_shop_dialog_btn_buy:
			try {
				// The dialog is dismissed only when the store call returns normally; if it throws
				// JSONException the error is logged and the dialog stays open.
				if (_isMinishop) {
					_miniShop.goStore(_product);
					dismiss();
				} else {
					_shop.buyItem(_position);
					dismiss();
				}
			} catch (JSONException e) {
				PLog.d(getClass().getSimpleName() + "/buyItem", e.getMessage());
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Adapts the outer dialog's _songListArray, one JSON object per row, to rows showing the
	 * object's "title" and a track-number image.
	 */
	private class SongAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private JSONObject mObjJSON;

		// 트랙 번호 이미지 (마지막은 blank)
		private int[] iNumber={R.drawable.sj_purchase_txt_tracknum1,
							   R.drawable.sj_purchase_txt_tracknum2,
							   R.drawable.sj_purchase_txt_tracknum3,
							   R.drawable.sj_purchase_txt_tracknum4,
							   R.drawable.sj_purchase_txt_tracknum5,
							   R.drawable.sj_purchase_txt_tracknum6,
							   R.drawable.sj_purchase_txt_tracknum7,
							   R.drawable.sj_purchase_txt_tracknum8,
							   R.drawable.sj_purchase_txt_tracknum9,
							   R.drawable.sj_purchase_txt_tracknum10,
							   R.drawable.sj_purchase_txt_tracknum11,
							   R.drawable.sj_purchase_txt_tracknum12,
							   R.drawable.sj_purchase_txt_tracknum13,
							   R.drawable.sj_purchase_txt_tracknum14,
							   R.drawable.sj_purchase_txt_tracknum15,
							   R.drawable.sj_purchase_txt_tracknum16,
							   R.drawable.sj_purchase_txt_tracknum17,
							   R.drawable.sj_purchase_txt_tracknum18,
							   R.drawable.sj_purchase_txt_tracknum19,
							   R.drawable.sj_purchase_txt_tracknum20,
							   R.drawable.sj_purchase_txt_tracknum21,
							   R.drawable.sj_purchase_txt_tracknum22,
							   R.drawable.sj_purchase_txt_tracknum23,
							   R.drawable.sj_purchase_txt_tracknum24,
							   R.drawable.sj_purchase_txt_tracknum25,
							   R.drawable.sj_purchase_txt_tracknum26,
							   R.drawable.sj_purchase_txt_tracknum27,
							   R.drawable.sj_purchase_txt_tracknum28,
							   R.drawable.sj_purchase_txt_tracknum29,
							   R.drawable.sj_purchase_txt_tracknum30,
							   R.drawable.sj_purchase_txt_tracknum31,
							   R.drawable.sj_purchase_txt_tracknum32,
							   R.drawable.sj_purchase_txt_tracknum33,
							   R.drawable.sj_purchase_txt_tracknum34,
							   R.drawable.sj_purchase_txt_tracknum35,
							   R.drawable.sj_purchase_txt_tracknum36,
							   R.drawable.sj_purchase_txt_tracknum37,
							   R.drawable.sj_purchase_txt_tracknum38,
							   R.drawable.sj_purchase_txt_tracknum39,
							   R.drawable.sj_purchase_txt_tracknum40,
							   R.drawable.sj_purchase_txt_tracknum41,
							   R.drawable.sj_purchase_txt_tracknum42,
							   R.drawable.sj_purchase_txt_tracknum43,
							   R.drawable.sj_purchase_txt_tracknum44,
							   R.drawable.sj_purchase_txt_tracknum45,
							   R.drawable.sj_purchase_txt_tracknum_blank
							   };


		/**
		 * The inflater is cached once and reused for every new row view.
		 */
		public SongAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null array counts as an empty list.
			return (_songListArray != null) ? _songListArray.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the raw array element, or null when the array is null or the index is out of
			// range.
			try {
				if (_songListArray != null)
					return _songListArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids do not tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;

			// Views are recycled: a new row inflates the cell layout and stores its child views in
			// a ViewHolder tag, and a reused row gets them back from that tag without looking them
			// up again.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				// The row is inflated without a parent, so the layout's own root layout parameters
				// are not applied to it.
				convertView = mInflater.inflate(
						R.layout.shake_account_shop_dialog_cell, null);

				mViewHolder.mTxtSongTitle = (TextView) convertView.findViewById(R.id.shake_account_shop_dialog_cell_txt_title);
				mViewHolder.mImgNumber = (ImageView) convertView.findViewById(R.id.shake_account_shop_dialog_cell_img_num);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				// If "title" is missing, neither the text nor the image is set, so a recycled row
				// keeps what it showed before.
				mObjJSON = _songListArray.getJSONObject(position);
				mViewHolder.mTxtSongTitle.setText(mObjJSON.getString("title"));
				//없는 경우 blank.png로 대체
				position = (position<=44) ? position : 45;
				// Positions 0 to 44 pick tracknum1 to tracknum45; any higher position picks the
				// last entry. For example, position 50 becomes index 45 and shows the blank image.
				mViewHolder.mImgNumber.setImageResource(iNumber[position]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Holds one row's two child views so getView can skip findViewById when it reuses a row.
		 */
		public class ViewHolder {
			ImageView mImgNumber;
			TextView mTxtSongTitle;
		}
	}
}
