/*
 * Builds the dialog a locked song opens and fills it from the server. The constructor starts a
 * background post to msbuy_list_a.do. Its reply reaches didReceiveResponse, which turns each entry
 * into a Product and calls addPack for each pack that holdsSong accepts. A buy button runs
 * goStore, which checks deck room, then buys a free pack by posting msbuy_object_a.do or a paid
 * one by starting StoreManager for a result, and closes the dialog. A failed request from either
 * post shows the connection alert through the play list's Super.
 */
package com.lordevik.shake.sjshake.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.shop.Product;
import com.lordevik.shake.sjshake.shop.ShopDialog;
import com.lordevik.shake.sjshake.shop.StoreManager;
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

/**
 * The dialog a locked song opens: the shop's packs that hold the song, each with its image, name
 * and buy button, bought ones marked. A pack's image opens its ShopDialog.
 */
public class MiniShop extends Dialog {
	/**
	 * Owner of the dialog: it gives the activity context, starts the store activity, and gets the
	 * reload after a free buy.
	 */
	private PlayList _playList;
	private String _songUid;
	private LinearLayout _layout;
	/**
	 * The pack detail dialog last opened from an image, kept so a second tap can check whether it
	 * is still showing.
	 */
	private ShopDialog _shopDialog;

	public MiniShop(PlayList playList, String songUid) {
		super(playList.getActivity());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playlist_minishop);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		_playList = playList;
		_songUid = songUid;
		_layout = (LinearLayout) findViewById(R.id.playlist_minishop_layout);
		// Field initializers run before this constructor body, so both handlers exist before the
		// request that answers through them starts.
		getBuyList();
	}

	private void getBuyList() {
		// The post runs off the UI thread, and its result comes back through the two handlers; the
		// tag tells the replies apart.
		new Thread() {
			@Override
			public void run() {
				MultipartPostHelper post = new MultipartPostHelper();
				post.tag = "reloadBuyList";
				post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);

				ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
				dict.add(new BasicNameValuePair("accountuid", StaticInfo.sharedStaticInfo().AccountUID));
				dict.add(new BasicNameValuePair("mscode", "SJR"));
				post.send("msbuy_list_a.do", dict);
			}
		}.start();
	}

	/** A pack holds the song when its song list names the song's uid. */
	private boolean holdsSong(Product pack) throws JSONException {
		// Packs without a song item have no song object in product, so they are refused before it
		// is read.
		if (!pack.isSong) return false;
		JSONArray songs = pack.product.getJSONObject("song").getJSONArray("list");
		for (int i = 0; i < songs.length(); i++) {
			if (_songUid.equals(songs.getJSONObject(i).optString("songuid"))) return true;
		}
		return false;
	}

	private void addPack(final Product pack) throws JSONException {
		View cell = LayoutInflater.from(getContext()).inflate(R.layout.playlist_minishop_view, _layout, false);
		iMageView image = (iMageView) cell.findViewById(R.id.minishop_image);
		image.loadNetImage(pack.info.getString("package_minishop_image"));
		((TextView) cell.findViewById(R.id.minishop_text)).setText(pack.info.getString("package_name"));
		iMageButton btnBuy = (iMageButton) cell.findViewById(R.id.minishop_buy);
		btnBuy.loadNetImage(pack.info.getString("package_btn_image"));

		// As in the shop, a bought ("P") or "C" pack has no buy button; a bought one is marked.
		if (pack.status.equals("P") || pack.status.equals("C")) btnBuy.setVisibility(View.INVISIBLE);
		if (pack.status.equals("P")) cell.findViewById(R.id.minishop_image_purchased).setVisibility(View.VISIBLE);

		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					goStore(pack);
				} catch (JSONException e) {
					PLog.d(getClass().getSimpleName() + "/goStore", e.getMessage());
					e.printStackTrace();
				}
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_shopDialog == null || !_shopDialog.isShowing()) {
					_shopDialog = new ShopDialog(getContext(), MiniShop.this, pack);
					_shopDialog.show();
				}
			}
		});
		_layout.addView(cell);
	}

	/**
	 * Buys the pack as the shop does: a free pack through msbuy_object_a.do, a paid one through
	 * StoreManager, whose RESULT_OK reaches PlayList.onActivityResult and reloads the song list.
	 */
	public void goStore(Product pack) throws JSONException {
		// A card pack must fit in the deck with what it brings.
		if (pack.product.isNull("card") == false) {
			JSONObject buyCard = pack.product.getJSONObject("card");
			// Room is max_card plus any get_deck the pack adds. With max_card 30 and get_deck 10
			// the room is 40, so cur_card 35 plus get_card 6 gives 41; the toast shows, the method
			// returns and the dialog stays open.
			int maxcard = buyCard.getInt("max_card");
			if (pack.product.isNull("deck") == false) {
				maxcard += pack.product.getJSONObject("deck").getInt("get_deck");
			}
			if (buyCard.getInt("cur_card") + buyCard.getInt("get_card") > maxcard) {
				Toast.makeText(getContext(), getContext().getString(R.string.ShopNoDeck), Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if ("FREE".equals(pack.info.getString("category"))) {
			// The free path sends the pack's appstore_ida, while the paid path below gives
			// appstore_id to StoreManager.
			final String productId = pack.info.getString("appstore_ida");
			new Thread() {
				@Override
				public void run() {
					MultipartPostHelper post = new MultipartPostHelper();
					post.tag = "buyFree";
					post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);

					ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
					String uid = StaticInfo.sharedStaticInfo().AccountUID;
					dict.add(new BasicNameValuePair("uuid", uid));
					dict.add(new BasicNameValuePair("dummysync", uid));
					dict.add(new BasicNameValuePair("productId", productId));
					dict.add(new BasicNameValuePair("transactionType", "FREE"));
					dict.add(new BasicNameValuePair("transactionId", ""));
					dict.add(new BasicNameValuePair("mscode", "SJR"));
					post.send("msbuy_object_a.do", dict);
				}
			}.start();
		} else {
			Intent intent = new Intent(getContext(), StoreManager.class);
			intent.putExtra("package_id", pack.info.getString("appstore_id"));
			intent.putExtra("package_name", pack.info.getString("package_name"));
			// Started from the PlayList fragment so that the result reaches its onActivityResult
			// with the PlayListStore request code.
			_playList.startActivityForResult(intent, StoreManager.PlayListStore);
		}
		// Reached once either purchase has started; the replies still arrive on the handlers after
		// the dialog has closed.
		dismiss();
	}

	/**
	 * A Handler made without a looper binds to the thread that builds MiniShop, so replies, and
	 * the views addPack creates, are handled on that thread.
	 */
	private Handler didReceiveResponse = new Handler() {
		public void handleMessage(Message msg) {
			Object tag = msg.getData().get("tag");
			if ("reloadBuyList".equals(tag)) {
				try {
					// Read into Product as the shop reads them.
					JSONArray arrValues = new JSONArray(msg.getData().get("RESULT").toString());
					for (int i = 0; i < arrValues.length(); i++) {
						JSONObject dict = arrValues.getJSONObject(i);
						Product pack = new Product();
						pack.info = dict.getJSONObject("info");
						pack.status = dict.getString("status");
						pack.product = new JSONObject();
						JSONArray pro = dict.getJSONArray("product");
						// Each product entry is filed under its item name and its flag is set;
						// other items are skipped, and a repeated item replaces the earlier one.
						for (int j = 0; j < pro.length(); j++) {
							String item = pro.getJSONObject(j).getString("item");
							if ("deck".equals(item)) {
								pack.product.put("deck", pro.getJSONObject(j));
								pack.isDeck = true;
							} else if ("card".equals(item)) {
								pack.product.put("card", pro.getJSONObject(j));
								pack.isCard = true;
							} else if ("song".equals(item)) {
								pack.product.put("song", pro.getJSONObject(j));
								pack.isSong = true;
							}
						}
						if (holdsSong(pack)) addPack(pack);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("buyFree".equals(tag)) {
				// The free buy reuses the paid path's result handling by calling onActivityResult
				// directly with an empty Intent.
				_playList.onActivityResult(StoreManager.PlayListStore, Activity.RESULT_OK, new Intent());
			}
		}
	};

	private Handler didNotReceiveResponse = new Handler() {
		public void handleMessage(Message msg) {
			// Both posts share this handler, so a failed list load and a failed free buy show the
			// same alert.
			_playList.Super.NotConnectAlertDialog();
		}
	};
}
