/*
 * Shows the user's card deck as a paged grid inside a dialog and lets them pick one card to hand
 * back to the playlist screen. onCreateView builds the views, then a background thread asks the
 * server for the deck. The reply arrives through didReceiveResponse, which splits the cards three
 * ways: by page, by member and by grade. MyDeckAdapter reads whichever grouping _sortMode and
 * _iPage point at. onClick handles paging, switching the sort mode, opening store screens whose
 * results come back through onActivityResult, and the use-card action, which needs a card picked
 * in the grid first.
 */
package com.lordevik.shake.sjshake.cardlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.playlist.PlayList;
import com.lordevik.shake.sjshake.shop.StoreManager;
import com.lordevik.shake.sjshake.utils.CardInfo;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.PageUtils;
import com.lordevik.shake.sjshake.utils.iMageView;
import com.lordevik.shake.sjshake.value.StaticInfo;
import com.lordevik.shake.sjshake.value.StaticValues;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayListDeck extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Both are supplied only by the constructor and are used to inflate cells, read strings and
	 * call back into the playlist screen.
	 */
	private Context _context;
	private PlayList _playlist;

	/*
	 * 창 관련
	 */
	private RelativeLayout _layoutMydeck;
	private LinearLayout _layoutSort;
	private ImageView _imgUseCard;
	private GridView tblMyDeck;
	private MyDeckAdapter tblMyDeckAdapter;
	private ImageView _imgBgsort;
	/**
	 * Request codes passed to startActivityForResult, so that onActivityResult can tell a
	 * deck-size purchase from a card purchase.
	 */
	private final int DeckPurchase = 1;
	private final int CardPurchase = 2;

	/*
	 * 데이터 셋팅 관련
	 */
	private PageUtils _pageUtils;
	/**
	 * Chooses which of the three groupings the adapter and the left/right buttons work on; it
	 * starts as ALL in onCreateView.
	 */
	private SORT _sortMode;
	/**
	 * Each list holds one map per page, keyed by a string; ALL pages use the zero-based page index
	 * as the key, so page 1 is under "0".
	 */
	private ArrayList<HashMap<String, JSONArray>> _everyDeck;
	private ArrayList<HashMap<String, JSONArray>> _artists;
	private ArrayList<HashMap<String, JSONArray>> _grade;
	/**
	 * Raw arrays from the server reply; they are kept so the groupings can be rebuilt when
	 * purchased cards are merged in.
	 */
	private JSONArray _arrayList;
	private JSONArray _arrayArtists;
	private JSONArray _arrayGrade;
	
	private CustomDialog _dialog;
	
	/**
	 * Holds a copy of the card picked in the grid; this copy is what gets passed to the playlist
	 * when the user presses use-card.
	 */
	private CardInfo _bigCardInfo;
	private CardMore _cardmore;
	/**
	 * The current page within the active sort mode, counted from 1; every lookup subtracts 1 to
	 * index the grouping lists.
	 */
	private int _iPage;
	/**
	 * Is true while a card is picked, together with that card's UID; the grid ignores taps until
	 * the pick is cleared, so at most one card is picked at a time.
	 */
	private boolean _setCard;

	/*
	 * 텍스트 뷰
	 */
	private TextView _exsitCard;
	private TextView _maxCard;
	/**
	 * The server's max_card value kept as a string; a deck purchase parses it to add the bought
	 * slots.
	 */
	private String _strMaxCard;
	private TextView _txtCurPage;
	private TextView _txtMaxPage;
	private TextView _txtSplit;
	private TextView _txtMember;
	private TextView _txtGrade;

	/*
	 * 카드 UID
	 */
	private String _strCardGetUID;

	/**
	 * The context and playlist arrive only through this constructor, so the fragment works only
	 * when it is built by code that calls it directly.
	 */
	@SuppressLint("ValidFragment")
	public PlayListDeck(Context context, PlayList playlist) {
		_playlist = playlist;
		_context = context;
		_bigCardInfo = new CardInfo(_context);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dialog window is made transparent so that only the inflated layout's own background
		// shows.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		View view = inflater.inflate(R.layout.playlist_mydeck, container,
				false);
		_layoutMydeck = (RelativeLayout) view
				.findViewById(R.id.shake_mydeck_layout);

		_layoutSort = (LinearLayout) view
				.findViewById(R.id.shake_mydeck_layout_sort);
		_imgBgsort = (ImageView) view.findViewById(R.id.shake_mydeck_img_bgsort);

		tblMyDeck = (GridView) view.findViewById(R.id.tblMyDeck);
		// The adapter is created here but attached to the grid only after the deck has loaded,
		// because getCount reads groupings that are null until then.
		tblMyDeckAdapter = new MyDeckAdapter(this.getActivity());
		tblMyDeck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Only the first tap counts; later taps do nothing until the picked card's copy is
				// tapped, which clears the pick.
				if (_setCard != true) {
					CardInfo cardInfo = (CardInfo) v.getTag();
					// The card stores itself as the tag of each cell in getView, so the tapped
					// view's tag gives the card for that cell.
					cardInfo.onTouchChecked(_layoutMydeck, _imgUseCard, null);
					cardInfo.setKey(1);
					// Saving the UID lets getView darken this card's cell every time the grid
					// redraws, including after paging away and back.
					_strCardGetUID = cardInfo.getCardGetUID();
					_setCard = true;
					_bigCardInfo.setCard(cardInfo);

					cardInfo.getCopyImageView().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									CardInfo mCardInfo = (CardInfo) view.getTag();
									// Tapping the copy removes it and clears the UID and the flag,
									// so the grid takes taps again; _bigCardInfo still holds the
									// old card but is only read while _setCard is true.
									mCardInfo.setRemoveCopyView();
									_strCardGetUID = null;
									_setCard = false;
								}
							});
				}

			}
		});

		_exsitCard = (TextView) view.findViewById(R.id.shake_mydeck_txt_exsitnum);
		_maxCard = (TextView) view.findViewById(R.id.shake_mydeck_txt_decknum);
		_txtCurPage = (TextView) view.findViewById(R.id.shake_mydeck_txt_page);
		_txtMaxPage = (TextView) view.findViewById(R.id.shake_mydeck_txt_allpage);
		_txtSplit = (TextView) view.findViewById(R.id.shake_mydeck_txt_pagesplit);
		_txtMember = (TextView) view.findViewById(R.id.shake_mydeck_txt_member);
		_txtGrade = (TextView) view.findViewById(R.id.shake_mydeck_txt_grade);
		_imgUseCard = (ImageView) view.findViewById(R.id.shake_mydeck_img_usecard);

		view.findViewById(R.id.shake_mydeck_btn_maxup).setOnClickListener(this);
		view.findViewById(R.id.shake_mydeck_btn_usecard).setOnClickListener(this);
		view.findViewById(R.id.shake_mydeck_btn_getmore).setOnClickListener(this);
		view.findViewById(R.id.shake_mydeck_btn_all).setOnClickListener(this);
		view.findViewById(R.id.shake_mydeck_btn_member).setOnClickListener(this);
		view.findViewById(R.id.shake_mydeck_btn_grade).setOnClickListener(this);
		view.findViewById(R.id.shake_mydeck_layout_page).setOnClickListener(this);
		view.findViewById(R.id.shake_mydeck_btn_left).setOnClickListener(this);
		view.findViewById(R.id.shake_mydeck_btn_right).setOnClickListener(this);
		view.findViewById(R.id.shake_mydeck_btn_back).setOnClickListener(this);

		_pageUtils = new PageUtils();
		_sortMode = SORT.ALL;
		_iPage = 1;

		// The network call runs off the main thread; its results come back through the two
		// handlers below, which update the views.
		new Thread() {

			public void run() {
				MultipartPostHelper post = new MultipartPostHelper();

				post.tag = "reloadMyDeck";
				post.ResponseHandler(didReceiveResponse,
						didNotReceiveResponse);

				ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
				String uid = StaticInfo.sharedStaticInfo().AccountUID;

				dict.add(new BasicNameValuePair("accountuid", uid));
				// Together with the account UID, this is the whole request body for the deck call.
				dict.add(new BasicNameValuePair("mscode", "SJR"));

				post.send("mscard_mydeck_a.do", dict);

			}

		}.start();

		return view;
	}

	

	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper; the
	 * widgets are touched there and not on the network thread.
	 */
	private Handler didReceiveResponse = new Handler() {
		public void handleMessage(Message msg) {
			// The tag is the one set on the request in onCreateView, which tells this reply apart
			// from any other reply the handler might get.
			if (msg.getData().get("tag").equals("reloadMyDeck")) {
				try {
					JSONObject json = new JSONObject(msg.getData()
							.get("RESULT").toString());
					if (json.getString("code").equals("OK")) {
						_arrayList = json.getJSONArray("list");
						_arrayArtists = json.getJSONArray("artists");
						_arrayGrade = json.getJSONArray("grades");
						// All three groupings are built from the same list, and _pageUtils records
						// the page count and the artist and grade key arrays the adapter uses.
						_everyDeck = _pageUtils.setPagingList(_arrayList);
						_artists = _pageUtils.setArtistsSortList(_arrayList,
								_arrayArtists);
						_grade = _pageUtils.setGradeSortList(_arrayList,
								_arrayGrade);

						_exsitCard.setText(_arrayList.length() + "");
						_strMaxCard = json.getString("max_card");
						_maxCard.setText(_strMaxCard);
						_txtCurPage.setText(String.valueOf(_iPage));
						_txtMaxPage.setText(String.valueOf(_pageUtils.iMaxPage));

						// Attaching the adapter only now means getCount first runs once the
						// groupings exist.
						tblMyDeck.setAdapter(tblMyDeckAdapter);
						tblMyDeckAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Handler didNotReceiveResponse = new Handler() {
		public void handleMessage(Message msg) {
			// Any failed request shows the playlist screen's "not connected" alert; the dialog
			// stays open with no data.
			_playlist.Super.NotConnectAlertDialog();
		}
	};

	/**
	 * Renders the cards of the current page in the current sort mode, and reads the shared
	 * _sortMode, _iPage and grouping fields directly.
	 */
	private class MyDeckAdapter extends BaseAdapter {
		private LayoutInflater _inflater;

		public MyDeckAdapter(Context context) {
			_inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each new adapter, which means each new view, starts with no card picked.
			_setCard = false;
		}

		@Override
		public int getCount() {
			int iLength = 0;

			switch (_sortMode) {
			case ALL:
				// For example, with ALL on page 2 the count is the length of the array stored
				// under key "1" in the second map.
				iLength = _everyDeck.get(_iPage - 1).get(String.valueOf(_iPage-1))
						.length();
				break;
			case MEMBER:
				// Member and grade maps are keyed by name, so the key comes from the array
				// _pageUtils filled, at the same page index.
				iLength = _artists.get(_iPage - 1)
						.get(_pageUtils.strArtistName[_iPage - 1]).length();
				break;
			case GRADE:
				iLength = _grade.get(_iPage - 1)
						.get(_pageUtils.strGrade[_iPage - 1]).length();
				break;
			}
			return iLength;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CardInfo cardInfo;

			// A fresh cell gets its own CardInfo stored as its tag; a recycled cell reuses the
			// CardInfo already in its tag, which is then loaded with this position's card.
			if (convertView == null) {
				cardInfo = new CardInfo(_context);
				convertView = _inflater.inflate(R.layout.card_sell, parent,
						false);
				cardInfo.setImageView((iMageView) convertView
						.findViewById(R.id.card_cell));
				convertView.setTag(cardInfo);
				PLog.d("card",
						"position : "
								+ position);
			} else {
				cardInfo = (CardInfo) convertView.getTag();
			}

			try {
				JSONObject objJSON = null;
				switch (_sortMode) {
				case ALL:
					objJSON = _everyDeck.get(_iPage - 1).get(String.valueOf(_iPage-1))
							.getJSONObject(position);
					break;
				case MEMBER:
					objJSON = _artists.get(_iPage - 1)
							.get(_pageUtils.strArtistName[_iPage - 1])
							.getJSONObject(position);
					break;
				case GRADE:

					objJSON = _grade.get(_iPage - 1)
							.get(_pageUtils.strGrade[_iPage - 1])
							.getJSONObject(position);
					break;
				}
				cardInfo.setJSONObject(objJSON);

				Drawable mCell;
				
				// The picked card is darkened by multiplying its colors with a dark grey. Other
				// cards have any filter cleared, because a recycled cell may still carry the
				// darkening from a card it showed before.
				if (cardInfo.getCardGetUID().equals(_strCardGetUID)) {
					mCell = cardInfo.getImageView()
							.getDrawable();
					mCell.setColorFilter(0xFF555555, PorterDuff.Mode.MULTIPLY);
				} else {
					mCell = cardInfo.getImageView()
							.getDrawable();
					mCell.clearColorFilter();
				}
				cardInfo.getImageView().setImageDrawable(
						mCell);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PLog.d("onactivity", "deck");
		// A cancelled or failed store screen only logs; neither the counters nor the grid change.
		if (resultCode == Activity.RESULT_OK) {

			try {

				PLog.d("SHOP", "OK");
				// The store screen returns its outcome as a JSON string in the "json" extra, with
				// a "product" array of bought items.
				JSONObject json = new JSONObject(data.getExtras().getString(
						"json"));

				// For example, if max_card was "60" and a product with item "deck" has get_deck
				// "40", the label shows 100.
				if (requestCode == DeckPurchase) {
					JSONArray dict = json.getJSONArray("product");
					for (int i = 0; i < dict.length(); i++) {
						JSONObject obj = dict.getJSONObject(i);
						if (obj.getString("item").equals("deck")) {
							int maxNum = Integer.parseInt(_strMaxCard
									.toString());
							int getNum = Integer.parseInt(obj
									.getString("get_deck"));

							maxNum += getNum;

							_maxCard.setText(maxNum + "");
						}
					}

				} else if (requestCode == CardPurchase) {
					JSONArray dict = json.getJSONArray("product");
					for (int i = 0; i < dict.length(); i++) {
						JSONObject obj = dict.getJSONObject(i);
						if (obj.getString("item").equals("card")) {
							// New cards are merged into the raw list and then all three groupings
							// are rebuilt, so every sort mode and the page count include them.
							_arrayList = _pageUtils.addCard(_arrayList,
									obj.getJSONArray("list"));

							_everyDeck = _pageUtils.setPagingList(_arrayList);
							_artists = _pageUtils.setArtistsSortList(
									_arrayList, _arrayArtists);
							_grade = _pageUtils.setGradeSortList(_arrayList,
									_arrayGrade);

							_exsitCard.setText(_arrayList.length() + "");

							_txtMaxPage
									.setText(String.valueOf(_pageUtils.iMaxPage));

							// The current _iPage and sort mode are kept, so the visible page
							// simply redraws with the new groupings.
							tblMyDeckAdapter.notifyDataSetChanged();
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			PLog.d("SHOP", requestCode + "aaaaaaaa11");
		}
	}

	@Override
	public void onClick(View v) {
		Map<String, String> params;
		switch (v.getId()) {
		// Opens the store for a fixed deck package; the reply comes back to onActivityResult under
		// DeckPurchase.
		case R.id.shake_mydeck_btn_maxup:
			params = new HashMap<String, String>();
			params.put("View", "Playlist#MyDeck");
			params.put("Click", "MaxUp");
			FlurryAgent.onEvent("Playlist#MyDeck#MaxUp", params);

			Intent intent = new Intent(getActivity(), StoreManager.class);

			intent.putExtra("package_id",
					"com.lordevik.shake.sjshake.deckpkg1");

			intent.putExtra("package_name",
					"SuperJuniorDeck + 40");

			startActivityForResult(intent, DeckPurchase);
			break;
		case R.id.shake_mydeck_btn_getmore:
			params = new HashMap<String, String>();
			params.put("View", "Playlist#MyDeck");
			params.put("Click", "GetMore");
			FlurryAgent.onEvent("Playlist#MyDeck#GetMore", params);

			// A new CardMore dialog is made only if none exists or the old one has closed, so
			// repeated taps cannot stack dialogs.
			if (_cardmore == null) {
				_cardmore = new CardMore(this, _playlist);
				_cardmore.show();
			} else if (!_cardmore.isShowing()) {
				_cardmore = null;
				_cardmore = new CardMore(this, _playlist);
				_cardmore.show();
			}
			break;

		case R.id.shake_mydeck_btn_right:
			switch (_sortMode) {
			case ALL:
				// ALL pages are bounded by iMaxPage. MEMBER pages run 1-10 to match the cases in
				// getMemberName. GRADE pages run 1-6, so strGrade must hold at least six entries.
				if (_iPage < _pageUtils.iMaxPage) {
					_iPage++;
					_txtCurPage.setText(String.valueOf(_iPage));
					tblMyDeckAdapter.notifyDataSetChanged();
				}
				break;
			case MEMBER:
				// Each bound matches the page labels: member pages use getMemberName and grade
				// pages index strGrade.
				if (_iPage < 10) {
					_iPage++;
					_txtMember.setText(getMemberName(_iPage));
					tblMyDeckAdapter.notifyDataSetChanged();
				}
				break;
			case GRADE:
				if (_iPage < 6) {
					_iPage++;
					_txtGrade.setText(_pageUtils.strGrade[_iPage - 1]);
					tblMyDeckAdapter.notifyDataSetChanged();
				}
				break;
			}

			break;
		case R.id.shake_mydeck_btn_left:
			switch (_sortMode) {
			case ALL:
				// Every mode stops at page 1, so _iPage - 1 never goes below zero.
				if (_iPage > 1) {
					_iPage--;
					_txtCurPage.setText(String.valueOf(_iPage));
					tblMyDeckAdapter.notifyDataSetChanged();
				}
				break;
			case MEMBER:
				if (_iPage > 1) {
					_iPage--;
					_txtMember.setText(getMemberName(_iPage));
					tblMyDeckAdapter.notifyDataSetChanged();
				}
				break;
			case GRADE:
				if (_iPage > 1) {
					_iPage--;
					_txtGrade.setText(_pageUtils.strGrade[_iPage - 1]);
					tblMyDeckAdapter.notifyDataSetChanged();
				}
				break;
			}
			break;

			case R.id.shake_mydeck_btn_usecard:
				params = new HashMap<String, String>();
				params.put("View", "Playlist#MyDeck");
				params.put("Click", "UseCard");
				FlurryAgent.onEvent("Playlist#MyDeck#UseCard", params);

				// With a card picked, the copy in _bigCardInfo goes to the playlist and the deck
				// dialog closes. Without one, an error dialog asks the user to pick a card.
				if (_setCard == true) {
					_playlist.useCard(_bigCardInfo);
					dismiss();
				} else {
					// _dialog is set back to null by its button, and a dialog closed some other
					// way fails isShowing, so both branches build a fresh dialog, and one that is
					// still showing is never duplicated.
					if (_dialog == null) {
						/* sound */
						StaticValues.sharedStaticValues().playEffect(
								StaticValues.GameEffectSound.COMBINE_WRONG);
						
						_dialog = new CustomDialog(_context,
								1,
								getString(R.string.Error), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								_dialog.dismiss();
								_dialog = null;
							}
						});
						_dialog.setTextDialogMessage(_context.getString(R.string.must_selected_card));
						_dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						_dialog.show();
						
					} else if (!_dialog.isShowing()) {
						_dialog = null;
						
						/* sound */
						StaticValues.sharedStaticValues().playEffect(
								StaticValues.GameEffectSound.COMBINE_WRONG);
						
						_dialog = new CustomDialog(_context,
								1,
								getString(R.string.Error), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								_dialog.dismiss();
								_dialog = null;
							}
						});
						_dialog.setTextDialogMessage(_context.getString(R.string.must_selected_card));
						_dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						_dialog.show();

					}
				}
				break;
			case R.id.shake_mydeck_btn_all:
				// Every mode switch returns to page 1 and hides the sort menu, then shows only the
				// labels for the new mode before the grid redraws.
				_iPage = 1;
				_layoutSort.setVisibility(View.GONE);
				_imgBgsort.setVisibility(View.GONE);

				_txtCurPage.setVisibility(View.VISIBLE);
				_txtSplit.setVisibility(View.VISIBLE);
				_txtMaxPage.setVisibility(View.VISIBLE);
				_txtMember.setVisibility(View.GONE);
				_txtGrade.setVisibility(View.GONE);

				_txtCurPage.setText(String.valueOf(_iPage));
				_txtMaxPage.setText(String.valueOf(_pageUtils.iMaxPage));
				// The mode is set before notifyDataSetChanged so that getCount and getView read
				// the new grouping.
				_sortMode = SORT.ALL;
				tblMyDeckAdapter.notifyDataSetChanged();
				break;
			case R.id.shake_mydeck_btn_member:
				_iPage = 1;
				_layoutSort.setVisibility(View.GONE);
				_imgBgsort.setVisibility(View.GONE);

				_txtCurPage.setVisibility(View.GONE);
				_txtSplit.setVisibility(View.GONE);
				_txtMaxPage.setVisibility(View.GONE);
				_txtMember.setVisibility(View.VISIBLE);
				_txtGrade.setVisibility(View.GONE);

				_sortMode = SORT.MEMBER;
				// Member page 1 is labelled with the same string that getMemberName returns for page 1.
				_txtMember.setText(_context.getString(R.string.DH));
				tblMyDeckAdapter.notifyDataSetChanged();
				break;
			case R.id.shake_mydeck_btn_grade:
				_iPage = 1;
				_layoutSort.setVisibility(View.GONE);
				_imgBgsort.setVisibility(View.GONE);

				_txtCurPage.setVisibility(View.GONE);
				_txtSplit.setVisibility(View.GONE);
				_txtMaxPage.setVisibility(View.GONE);
				_txtMember.setVisibility(View.GONE);
				_txtGrade.setVisibility(View.VISIBLE);

				_sortMode = SORT.GRADE;
				// Page 1 is labelled with the first grade key, the same key the adapter uses for
				// this page.
				_txtGrade.setText(_pageUtils.strGrade[_iPage - 1]);
				tblMyDeckAdapter.notifyDataSetChanged();
				break;

			case R.id.shake_mydeck_layout_page:
				// The page label opens and closes the sort menu together with its background
				// image.
				if (_layoutSort.getVisibility() == View.GONE) {
					_layoutSort.setVisibility(View.VISIBLE);
					_imgBgsort.setVisibility(View.VISIBLE);
				} else {
					_layoutSort.setVisibility(View.GONE);
					_imgBgsort.setVisibility(View.GONE);
				}
				break;
			// Closes the dialog without handing any card to the playlist.
			case R.id.shake_mydeck_btn_back:
				dismiss();
				break;
		}

	}

	/**
	 * The three ways the deck can be paged: by fixed-size pages, by member, or by grade.
	 */
	private enum SORT {
		ALL, MEMBER, GRADE;
	}

	/**
	 * Returns the member name shown for the given member sort page (1-10).
	 */
	public String getMemberName(int page) {
		String member_name = null;

		// A page outside 1 to 10 matches no case and the method returns null.
		switch (page) {
		case 1:
			member_name = _context.getString(R.string.DH);
			break;
		case 2:
			member_name = _context.getString(R.string.EH);
			break;
		case 3:
			member_name = _context.getString(R.string.ET);
			break;
		case 4:
			member_name = _context.getString(R.string.HC);
			break;
		case 5:
			member_name = _context.getString(R.string.KH);
			break;
		case 6:
			member_name = _context.getString(R.string.RW);
			break;
		case 7:
			member_name = _context.getString(R.string.SD);
			break;
		case 8:
			member_name = _context.getString(R.string.SM);
			break;
		case 9:
			member_name = _context.getString(R.string.SW);
			break;
		case 10:
			member_name = _context.getString(R.string.YS);
			break;
		}

		return member_name;
	}
}
