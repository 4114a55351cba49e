/*
 * Shows the player's card deck in a grid and lets them combine two cards or buy deck space and
 * cards. On creation a worker thread requests the deck, and `didReceiveResponse` builds three
 * groupings of the list: fixed pages, one page per artist and one page per grade. The adapter
 * reads the grouping chosen by `_sortMode` at the 1-based index `_iPage`, so every button that
 * changes either field must call `notifyDataSetChanged`. Tapping cells fills two mix slots under
 * grade and artist rules. A confirmed combine posts the pair, and `didCombineReceiveResponse`
 * merges the result and rebuilds all groupings. Store purchases return through `onActivityResult`
 * and update the same state.
 */
package com.lordevik.shake.sjshake.cardlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.shop.StoreManager;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.CardInfo;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.DownloadUtils;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.PageUtils;
import com.lordevik.shake.sjshake.utils.iMageView;
import com.lordevik.shake.sjshake.value.StaticInfo;
import com.lordevik.shake.sjshake.value.StaticValues;
import com.lordevik.shake.sjshake.value.StaticValues.GameEffectSound;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the deck data, the current sort mode and page, and the two-slot combine
 * selection; both the grid adapter and the network handlers read and write these fields.
 */
public class CardDeck extends BaseFragment implements OnClickListener {
	
	/**
	 * Created in onCreateView but attached to the grid only once the deck has loaded, because
	 * getCount reads the groupings.
	 */
	private MyDeckAdapter _tblMyDeckAdapter;
    private GridView _tblMyDeck;
    /**
     * The full card list from the server; combine results and purchased cards are merged into it
     * before the groupings are rebuilt from it.
     */
    private JSONArray _arrayList;
    /**
     * Artist and grade lists from the same deck response, passed again on every rebuild of the
     * artist and grade groupings.
     */
    private JSONArray _arrayArtists;
    private JSONArray _arrayGrade;
    private PageUtils _pageUtils;
    private TextView _exsitCard;
    private TextView _maxCard;
    private ImageView _imgPlus;
    private ImageView _imgNewCard;
	private ImageView _imgBgsort;
	private ImageView _imgMixCard_1;
    private ImageView _imgMixCard_2;
    private TextView _txtCurPage;
    private TextView _txtMaxPage;
    private TextView _txtSplit;
    private TextView _txtMember;
    private TextView _txtGrade;
    /**
     * Uids of the picked cards; getView compares each cell's uid against them to darken cells
     * already in a mix slot.
     */
    private String _strCardGetUID1;
    private String _strCardGetUID2;
    /**
     * Slot holders: each is a fresh CardInfo filled by setCard from the tapped cell, and the
     * grade, artist and uid checks in the adapter read them.
     */
    private CardInfo _selCard1;
    private CardInfo _selCard2;
    /**
     * The cell's own CardInfo for each slot, which holds the floating copy view; the combine reply
     * removes the copy through it.
     */
    private CardInfo _selCard1_co;
    private CardInfo _selCard2_co;
    /**
     * The pair sent to combine, kept for its reply: a slot may be cleared while it is in flight.
     */
    private CardInfo _combineCard1;
    private CardInfo _combineCard2;
    /**
     * Shared by the combine prompt and the error popups; clicks only build a new one when it is
     * null or no longer showing.
     */
    private CustomDialog _dialog;
	private CardMore _cardmore;
	private LinearLayout _layoutSort;
	private RelativeLayout _layoutMydeck;
	private RelativeLayout _layoutNewCard;
	
	/**
	 * Element i maps the key String.valueOf(i) to the cards on page i + 1; getCount and getView
	 * index it with _iPage - 1.
	 */
	private ArrayList<HashMap<String, JSONArray>> _everyDeck;
	/**
	 * Element i maps _pageUtils.strArtistName[i] to that artist's cards, and element i of _grade
	 * maps strGrade[i] to that grade's cards.
	 */
	private ArrayList<HashMap<String, JSONArray>> _artists;
	private ArrayList<HashMap<String, JSONArray>> _grade;
	private SORT _sortMode; 
	/**
	 * One-based in every mode: a page number under ALL, a member index 1..10 under MEMBER and a
	 * grade index 1..6 under GRADE.
	 */
	private int _iPage;
	private String _strExsitCard;
	/**
	 * Kept as the server's string so a deck purchase can parse it and add the bought slots.
	 */
	private String _strMaxCard;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int DeckPurchase  = 1;
	private final int CardPurchase  = 2;

	private enum SORT {
		ALL,
		MEMBER,
		GRADE
	}

//	********************************************************************************
//	***** Override init layout. **********
//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Sets the header image of the hosting activity to the deck title before the layout is
        // inflated.
        Super.mainBack.setChangeTopImage(R.drawable.sj_mydeck_txt_mydeck);
        View view = inflater.inflate(R.layout.shake_thedeck, container, false);
        _layoutSort = (LinearLayout) view.findViewById(R.id.shake_thedeck_layout_sort);
        _layoutMydeck = (RelativeLayout) view.findViewById(R.id.shake_thedeck_layout);
        _imgBgsort = (ImageView) view.findViewById(R.id.shake_thedeck_img_bgsort);
        _imgPlus = (ImageView) view.findViewById(R.id.shake_thedeck_img_plus);
        _imgMixCard_1 = (ImageView) view.findViewById(R.id.shake_thedeck_img_selcard_1);
        _imgMixCard_2 = (ImageView) view.findViewById(R.id.shake_thedeck_img_selcard_2);
        _exsitCard = (TextView) view.findViewById(R.id.shake_thedeck_txt_exsitnum);
        _maxCard = (TextView) view.findViewById(R.id.shake_thedeck_txt_decknum);
        _txtCurPage = (TextView) view.findViewById(R.id.shake_thedeck_txt_page);
        _txtMaxPage = (TextView) view.findViewById(R.id.shake_thedeck_txt_allpage);
        _txtSplit = (TextView) view.findViewById(R.id.shake_thedeck_txt_pagesplit);
        _txtMember = (TextView) view.findViewById(R.id.shake_thedeck_txt_member);
        _txtGrade = (TextView) view.findViewById(R.id.shake_thedeck_txt_grade);
        view.findViewById(R.id.shake_thedeck_btn_maxup).setOnClickListener(this);
        view.findViewById(R.id.shake_thedeck_btn_bgcombine).setOnClickListener(this);
        view.findViewById(R.id.shake_thedeck_btn_getmore).setOnClickListener(this);
        view.findViewById(R.id.shake_thedeck_btn_all).setOnClickListener(this);
        view.findViewById(R.id.shake_thedeck_btn_member).setOnClickListener(this);
        view.findViewById(R.id.shake_thedeck_btn_grade).setOnClickListener(this);
        view.findViewById(R.id.shake_thedeck_btn_left).setOnClickListener(this);
        view.findViewById(R.id.shake_thedeck_btn_right).setOnClickListener(this);
        view.findViewById(R.id.shake_thedeck_layout_page).setOnClickListener(this);
        
        _tblMyDeck = (GridView) view.findViewById(R.id.shake_thedeck_grid_list);
        _tblMyDeckAdapter = new MyDeckAdapter(getActivity());

        _pageUtils = new PageUtils();
        // The screen opens on page 1 of the ALL grouping.
        _iPage = 1;
        _sortMode = SORT.ALL;
        
        // The deck request runs off the UI thread; the outcome comes back through the two handlers
        // given to ResponseHandler.
        new Thread() {
        	public void run() {
        		MultipartPostHelper post = new MultipartPostHelper();
        		// didReceiveResponse acts only on messages carrying this tag.
        		post.tag = "reloadMyDeck";
        		post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
                ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
                String accountuid = StaticInfo.sharedStaticInfo().AccountUID;
                dict.add(new BasicNameValuePair("accountuid", accountuid));
                dict.add(new BasicNameValuePair("mscode", "SJR"));
        		post.send("mscard_mydeck_a.do", dict);
        	}
        }.start();
        
        return view;
    }

//	********************************************************************************
//	***** Override onclick. **********
//
	public void onClick(View v) {
		// Handles the fragment's buttons and also the combine dialog, which is built with this
		// fragment as its listener.
		switch(v.getId())
		{
		case R.id.shake_customdialog_img_negative_shop:
			// The pair is copied on this thread before the worker starts, so the request and its
			// reply use the pair as it stood at confirmation.
			_combineCard1 = _selCard1;
			_combineCard2 = _selCard2;
			new Thread() {
				// The request sends both card uids of the pair to the combine endpoint.
				public void run() {
					MultipartPostHelper post = new MultipartPostHelper();
					post.ResponseHandler(didCombineReceiveResponse, didNotReceiveResponse);
					ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
					String accountuid = StaticInfo.sharedStaticInfo().AccountUID;
					dict.add(new BasicNameValuePair("accountuid", accountuid));
					dict.add(new BasicNameValuePair("mscode", "SJR"));
					String mscard_uid_first = _combineCard1.getCardGetUID();
					dict.add(new BasicNameValuePair("mscard_uid_first", mscard_uid_first));
					String mscard_uid_second = _combineCard2.getCardGetUID();
					dict.add(new BasicNameValuePair("mscard_uid_second", mscard_uid_second));
					post.send("mscard_combine_a.do", dict);
				}
			}.start();
			
			// Nulling the field lets the next combine click build a fresh dialog without the
			// showing check.
			_dialog.dismiss();
			_dialog = null;
			break;
		case R.id.shake_thedeck_btn_maxup:
			//set mydeck btn
			{
				//set flurry log.
				{
					Map<String, String> deckParams = new HashMap<String, String>();
					deckParams.put("View", "MyDeck");
					deckParams.put("Click", "MaxUp");
					FlurryAgent.onEvent("MyDeck#MaxUp", deckParams);
				}
				
				//set shop go btn.
				{
			    	// Opens the store for the deck package; a successful purchase comes back
			    	// through onActivityResult with DeckPurchase.
			    	Intent intent = new Intent(Super, StoreManager.class);
			    	intent.putExtra("package_id", "com.lordevik.shake.sjshake.deckpkg1");
			    	intent.putExtra("package_name", "SuperJuniorDeck + 40");
			    	startActivityForResult(intent, DeckPurchase);
				}
			}
			break;
		case R.id.shake_thedeck_btn_bgcombine:
			{
				//set flurry log.
				{
					Map<String, String> mixParams = new HashMap<String, String>();
					mixParams.put("View", "MyDeck");
					mixParams.put("Click", "Combine");
					FlurryAgent.onEvent("MyDeck#Combine", mixParams);
				}
				
				// Both slots must hold a card; otherwise the wrong-combine sound plays and an
				// error popup appears.
				if (_selCard1 == null || _selCard2 == null) {
					// A dialog that is still on screen blocks a new one, so repeated taps do not
					// stack popups.
					if (_dialog == null) {
				        StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_WRONG);
				        _dialog = new CustomDialog(getActivity(), 1, getString(R.string.Error), null);
				        _dialog.setTextDialogMessage(getString(R.string.combine_error));
				        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				        _dialog.show();
					} else {
						if (!_dialog.isShowing()) {
							_dialog = null;
					        StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_WRONG);
							_dialog = new CustomDialog(getActivity(), 1, getString(R.string.Error), null);
					        _dialog.setTextDialogMessage(getString(R.string.combine_error));
					        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					        _dialog.show();
						}
					}
				} else {
					if (_dialog == null) {
						// Type 2 with this fragment as listener: the dialog's button clicks arrive
						// in onClick, where the case for the shop-dialog button starts the combine
						// request.
						_dialog = new CustomDialog(getActivity(), 2, "", this);
				        _dialog.setTextDialogMessage(getString(R.string.combine));
				        _dialog.setTextShopDialogButton(getString(R.string.NO), getString(R.string.YES));
				        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				        _dialog.show();
					} else {
						if (!_dialog.isShowing()) {
							_dialog = null;
							_dialog = new CustomDialog(getActivity(), 2, "", this);
					        _dialog.setTextDialogMessage(getString(R.string.combine));
					        _dialog.setTextShopDialogButton(getString(R.string.NO), getString(R.string.YES));
					        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					        _dialog.show();
						}
					}
				}
			}
			break;
		case R.id.shake_thedeck_btn_getmore:
			//set getmore btn.
			{
				//set flurry log.
				{
					Map<String, String> morParams = new HashMap<String, String>();
					morParams.put("View", "MyDeck");
					morParams.put("Click", "GetMore");
					FlurryAgent.onEvent("MyDeck#GetMore", morParams);
				}
				
				//set getmore card pop up.
				{
					// The get-more popup follows the same rule: reuse is blocked only while the
					// previous popup is showing.
					if (_cardmore == null) {
						_cardmore = new CardMore(this, this);
				        _cardmore.show();
					} else {
						if (!_cardmore.isShowing()) {
							_cardmore = null;
							_cardmore = new CardMore(this, this);
					        _cardmore.show();
						}
					}
				}
			}
			break;
		case R.id.shake_thedeck_btn_all:
			//set page and group btn.
			{
				//set page and group value. 
				{
					// Returns to the paged view at page 1, hides the sort menu and shows the page
					// counter in place of the member and grade labels.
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
					_sortMode = SORT.ALL;
					_tblMyDeckAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.shake_thedeck_btn_member:
			//set page and group btn.
			{
				//set data UI.
				{
					// Member view starts at index 1, whose label DH is the same string
					// getMemberName(1) returns.
					_iPage = 1;
					_layoutSort.setVisibility(View.GONE);
					_imgBgsort.setVisibility(View.GONE);
					_txtCurPage.setVisibility(View.GONE);
					_txtSplit.setVisibility(View.GONE);
					_txtMaxPage.setVisibility(View.GONE);
					_txtMember.setVisibility(View.VISIBLE);
					_txtGrade.setVisibility(View.GONE);
					_sortMode = SORT.MEMBER;
					_txtMember.setText(getString(R.string.DH));
					_tblMyDeckAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.shake_thedeck_btn_grade:
			//set page and group btn.
			{
				//set data UI.
				{
					_iPage = 1;
					_layoutSort.setVisibility(View.GONE);
					_imgBgsort.setVisibility(View.GONE);
					_txtCurPage.setVisibility(View.GONE);
					_txtSplit.setVisibility(View.GONE);
					_txtMaxPage.setVisibility(View.GONE);
					_txtMember.setVisibility(View.GONE);
					_txtGrade.setVisibility(View.VISIBLE);
					_sortMode = SORT.GRADE;
					// Grade view starts at index 1, so the label comes from strGrade[0].
					_txtGrade.setText(_pageUtils.strGrade[_iPage - 1]);
					_tblMyDeckAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.shake_thedeck_btn_left:
			//set data UI.
			{
				// Every mode stops at index 1; a tap on the first page does nothing.
				switch (_sortMode) {
				case ALL :
					if (_iPage > 1) {
						_iPage -= 1;
						_txtCurPage.setText(String.valueOf(_iPage));
						_tblMyDeckAdapter.notifyDataSetChanged();
					}
					break;
				case MEMBER :
					if (_iPage > 1) {
						_iPage -= 1;
						_txtMember.setText(getMemberName(_iPage));
						_tblMyDeckAdapter.notifyDataSetChanged();
					}
					break;
				case GRADE :
					if (_iPage > 1) {
						_iPage -= 1;
						_txtGrade.setText(_pageUtils.strGrade[_iPage - 1]);
						_tblMyDeckAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
			break;
		case R.id.shake_thedeck_layout_page:
			//set page and group btn.
			{
				//set UI gone visible.
				{
					// Toggles the sort menu and its background together, so they are always both
					// shown or both hidden.
					if (_layoutSort.getVisibility() == View.GONE) {
						_layoutSort.setVisibility(View.VISIBLE);
						_imgBgsort.setVisibility(View.VISIBLE);
						
					} else {
						_layoutSort.setVisibility(View.GONE);
						_imgBgsort.setVisibility(View.GONE);
						
					}
				}
			}
			break;
		case R.id.shake_thedeck_btn_right:
			//set data UI.
			{
				switch (_sortMode) {
				case ALL :
					// The paged view is bounded by the page count from PageUtils, which each
					// rebuild of the paged grouping sets.
					if (_iPage < _pageUtils.iMaxPage) {
						_iPage += 1;
						_txtCurPage.setText(String.valueOf(_iPage));
						_tblMyDeckAdapter.notifyDataSetChanged();
					}
					break;
				case MEMBER :
					// The bound of 10 matches the cases handled by getMemberName.
					if (_iPage < 10) {
						_iPage += 1;
						_txtMember.setText(getMemberName(_iPage));
						_tblMyDeckAdapter.notifyDataSetChanged();
					}
					break;
				case GRADE :
					// A grade index of at most 6 keeps strGrade[_iPage - 1] within indexes 0..5.
					if (_iPage < 6) {
						_iPage += 1;
						_txtGrade.setText(_pageUtils.strGrade[_iPage - 1]);
						_tblMyDeckAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
			break;
		}
	}
	
	/**
	 * Maps member index 1..10 to its name string; any other index returns null.
	 */
	public String getMemberName(int page) {
		String member_name = null;
		
		switch(page) {
		case 1:
			member_name = getString(R.string.DH);
			break;
		case 2:
			member_name = getString(R.string.EH);
			break;
		case 3:
			member_name = getString(R.string.ET);
			break;
		case 4:
			member_name = getString(R.string.HC);
			break;
		case 5:
			member_name = getString(R.string.KH);
			break;
		case 6:
			member_name = getString(R.string.RW);
			break;
		case 7:
			member_name = getString(R.string.SD);
			break;
		case 8:
			member_name = getString(R.string.SM);
			break;
		case 9:
			member_name = getString(R.string.SW);
			break;
		case 10:
			member_name = getString(R.string.YS);
			break;
		}
		
		return member_name;
	}
	
//******************************************************************************************************************
//***** getUI data Handler. *****
//

	Handler didCombineReceiveResponse = new Handler() {
		// Runs on the thread whose looper the no-argument Handler bound to when the fragment was
		// built, so it may change views directly.
		public void handleMessage(Message msg) {
			try {
				// Replies whose code is not OK are dropped without feedback, and a JSON error is
				// only printed.
				JSONObject json = new JSONObject(msg.getData().get("RESULT").toString());
				if(json.getString("code").equals("OK")) {
					JSONObject mJSONObject = json.getJSONArray("value").getJSONObject(0);
					// The new card gets a card_name copied from mscard_name before it is merged
					// into the list.
					mJSONObject.put("card_name", mJSONObject.getString("mscard_name"));
					// The uids of the pair that was sent are passed along with the result, and all
					// three groupings are rebuilt so every sort mode shows the new list.
					_arrayList = _pageUtils.setCombineList(_arrayList, mJSONObject, _combineCard1.getCardGetUID(), _combineCard2.getCardGetUID());
					_everyDeck = _pageUtils.setPagingList(_arrayList);
					_artists = _pageUtils.setArtistsSortList(_arrayList, _arrayArtists);
					_grade = _pageUtils.setGradeSortList(_arrayList, _arrayGrade);
					_exsitCard.setText("" + _arrayList.length());
					_txtMaxPage.setText(String.valueOf(_pageUtils.iMaxPage));
					
					// Maps the result's grade name to a number: SS 5, S 4, A 3, B 2, C 1; any
					// other name stays 0 and so ranks below every input.
					int iCardGrade = 0;
					if (mJSONObject.getString("grade_name").equals("SS")) {
						iCardGrade = 5;
					} else if (mJSONObject.getString("grade_name").equals("S")) {
						iCardGrade = 4;
					} else if (mJSONObject.getString("grade_name").equals("A")) {
						iCardGrade = 3;
					} else if (mJSONObject.getString("grade_name").equals("B")) {
						iCardGrade = 2;
					} else if (mJSONObject.getString("grade_name").equals("C")) {
						iCardGrade = 1;
					}
					// The combine result is rated against the lower-graded of the two inputs. For
					// example, with inputs 3 and 4, a result of 4 is good, 3 is normal and 2 is
					// bad. When the grades are equal, the first card is used, which gives the same
					// value.
					if (_combineCard1.getCardGrade() > _combineCard2.getCardGrade()) {
						if (_combineCard2.getCardGrade() < iCardGrade) {
					        StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_GOOD);
						} else if (_combineCard2.getCardGrade() == iCardGrade) {
							StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_NORMAL);
						} else {
					        StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_BAD);
						}
					} else {
						if (_combineCard1.getCardGrade() < iCardGrade) {
					        StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_GOOD);
						} else if (_combineCard1.getCardGrade() == iCardGrade) {
							StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_NORMAL);
						} else {
					        StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_BAD);
						}
					}
					
					// Builds an overlay that shows the new card's large image, 495 by 630 pixels,
					// centred in a full-size layout over the deck.
					DownloadUtils mDataUtils = new DownloadUtils(getActivity());
					_imgNewCard = new ImageView(getActivity());
					_imgNewCard.setLayoutParams(new LinearLayout.LayoutParams(495, 630));
					// A touch-down on the image removes the image and the overlay and refreshes
					// the grid, which also clears the darkening of the consumed cards; returning
					// false leaves the event unconsumed.
					_imgNewCard.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							switch(event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								_layoutNewCard.removeView(_imgNewCard);
								_layoutMydeck.removeView(_layoutNewCard);
								_tblMyDeckAdapter.notifyDataSetChanged();
								break;
							case MotionEvent.ACTION_UP:
								break;
							}
							
							return false;
						}
					});
					mDataUtils.setNetImage(mJSONObject.getString("big_image"), _imgNewCard);
					
                    _layoutNewCard = new RelativeLayout(getActivity());
                    _layoutNewCard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    _layoutNewCard.setGravity(Gravity.CENTER);
                    // Returning true consumes touches that reach the overlay, so the grid
                    // underneath cannot be tapped while the new card is shown.
                    _layoutNewCard.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});					
                    _layoutNewCard.addView(_imgNewCard);
                    _layoutMydeck.addView(_layoutNewCard);
					
                    // The _co holders own the floating copies shown in the mix slots, so the
                    // copies are removed before the selection references are dropped. A slot
                    // cleared while the request was in flight has no copy left.
                    if (_selCard1_co != null) _selCard1_co.setRemoveCopyView();
                    if (_selCard2_co != null) _selCard2_co.setRemoveCopyView();
                    
                    // Clearing both slots and uids lets the next tapped card go into slot 1 again.
                    _selCard1 = null;
			        _selCard2 = null;
			        _strCardGetUID1 = null;
					_strCardGetUID2 = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};	
	
	Handler didReceiveResponse = new Handler() {
		public void handleMessage(Message msg)
		{
			// Only the deck reload is handled here; other replies that arrive with this handler
			// are ignored.
			if (msg.getData().get("tag").equals("reloadMyDeck")) {
				try {
					JSONObject json = new JSONObject(msg.getData().get("RESULT").toString());
					if(json.getString("code").equals("OK")) {
						// The list, artists and grades arrays must all be present, or the JSON
						// error skips the whole update.
						_arrayList = json.getJSONArray("list");
						_arrayArtists = json.getJSONArray("artists");
						_arrayGrade = json.getJSONArray("grades");
						_everyDeck = _pageUtils.setPagingList(_arrayList);
						_artists = _pageUtils.setArtistsSortList(_arrayList, _arrayArtists);
						_grade = _pageUtils.setGradeSortList(_arrayList, _arrayGrade);
						// The card count is the length of the returned list, and the capacity is
						// kept as the server's string in _strMaxCard.
						_strExsitCard = "" + json.getJSONArray("list").length();
						_strMaxCard = json.getString("max_card");
						_exsitCard.setText(_strExsitCard);
						_maxCard.setText(_strMaxCard);
						_txtCurPage.setText(String.valueOf(_iPage));
						_txtMaxPage.setText(String.valueOf(_pageUtils.iMaxPage));
						// The adapter is attached only after the groupings exist, since getCount
						// indexes into them.
						_tblMyDeck.setAdapter(_tblMyDeckAdapter);
						_tblMyDeckAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	Handler didNotReceiveResponse = new Handler() {
		public void handleMessage(Message msg)
		{
			// Any failed request, deck load or combine, ends with the host's connection alert.
			Super.NotConnectAlertDialog();
		}
	};
//******************************************************************************************************************
//***** My Deck Adapter **********
//
	private class MyDeckAdapter extends BaseAdapter implements OnClickListener
	{
		private LayoutInflater _inflater;

		public MyDeckAdapter(Context context)
		{
			// The inflater comes from the activity passed in at creation and is used for every
			// cell.
			_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Returns the size of the JSONArray for the current mode at index _iPage - 1, the same
		 * array getView reads by position.
		 */
		public int getCount()
		{
			int iLength = 0;
			
			switch (_sortMode) {
			case ALL :
				iLength = _everyDeck.get(_iPage - 1).get(String.valueOf(_iPage - 1)).length();
				break;
			case MEMBER :
				iLength = _artists.get(_iPage - 1).get(_pageUtils.strArtistName[_iPage - 1]).length();
				break;
			case GRADE :
				iLength = _grade.get(_iPage - 1).get(_pageUtils.strGrade[_iPage - 1]).length();
				break;
			}
			
			return iLength;
		}

		/**
		 * Cells are built straight from the groupings in getView, so neither item lookup nor item
		 * ids are used.
		 */
		public Object getItem(int index)
		{
			return null;
		}

		public long getItemId(int index)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			CardInfo cardInfo;
			
			// A new cell gets a CardInfo wrapping its image view, stored as the tag; recycled
			// cells reuse that CardInfo and only receive new JSON.
			if (convertView == null) {
				cardInfo = new CardInfo(Super);
				convertView = _inflater.inflate(R.layout.card_sell, parent, false);
				cardInfo.setImageView((iMageView) convertView.findViewById(R.id.card_cell));
				// Every cell shares the adapter's click handler, which reads the CardInfo back
				// from the tag.
				convertView.setOnClickListener(this);
				convertView.setTag(cardInfo);
				PLog.d("card", "position : " + position);

			} else { 
				cardInfo = (CardInfo)convertView.getTag(); 
	        }
			try {
				JSONObject objJSON = null;
				
				switch (_sortMode) {
				case ALL:
					objJSON = _everyDeck.get(_iPage - 1).get(String.valueOf(_iPage - 1)).getJSONObject(position);
					break;
				case MEMBER:
					objJSON = _artists.get(_iPage - 1).get(_pageUtils.strArtistName[_iPage - 1]).getJSONObject(position);
					break;
				case GRADE:
					objJSON = _grade.get(_iPage - 1).get(_pageUtils.strGrade[_iPage - 1]).getJSONObject(position);
					break;
				}

				cardInfo.setJSONObject(objJSON);
				
				// darken cards that are already picked for combining
				Drawable mCellDrawable;
				// Picked cells are multiplied by 0xFF555555, so a channel value of 255 drops to
				// 85; other cells have the filter cleared, which removes a stale tint from a
				// recycled cell.
				if (cardInfo.getCardGetUID().equals(_strCardGetUID1) || cardInfo.getCardGetUID().equals(_strCardGetUID2)) {
					mCellDrawable = cardInfo.getImageView().getDrawable();
					mCellDrawable.setColorFilter(0xFF555555, Mode.MULTIPLY);
				} else {
					mCellDrawable = cardInfo.getImageView().getDrawable();
					mCellDrawable.clearColorFilter();
				}
				cardInfo.getImageView().setImageDrawable(mCellDrawable);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Places a tapped card into a free mix slot. If slot 1 is empty it is filled, checked
		 * against slot 2 when slot 2 holds a card; if only slot 2 is empty the card is checked
		 * against slot 1. When both are filled the tap is ignored, and so is tapping the card
		 * already in the other slot.
		 */
		public void onClick(View v)
		{
			CardInfo cardInfo = (CardInfo)v.getTag();
			
			if (_selCard1 == null) {
				if (_selCard2 == null) {
					cardInfo.onTouchChecked(_layoutMydeck, _imgMixCard_1, _imgPlus);
					cardInfo.setKey(1);
					_strCardGetUID1 = cardInfo.getCardGetUID();
					// Tapping the floating copy empties slot 1 again: it removes the copy and
					// clears the uid, the holder and the cell reference.
					cardInfo.getCopyImageView().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CardInfo mCardInfo = (CardInfo)v.getTag();
							mCardInfo.setRemoveCopyView();
							_strCardGetUID1 = null;
							_selCard1 = null;
							_selCard1_co = null;
						}
					});
					// The slot gets its own CardInfo filled from the cell, while _selCard1_co
					// keeps the cell's instance that owns the copy view.
					_selCard1 = new CardInfo(getActivity());
					_selCard1.setCard(cardInfo);
					_selCard1_co = cardInfo;
				} else {
					if (!_selCard2.getCardGetUID().equals(cardInfo.getCardGetUID())) {
						// The grade gap must be within one either way: grades 3 and 4 pass, while
						// 3 and 5 give difference -2 and show combine_error_1.
						if (_selCard2.getCardGrade() - cardInfo.getCardGrade() <= 1 && _selCard2.getCardGrade() - cardInfo.getCardGrade() >= -1) {
							// Cards whose grades pass must also share an artist; otherwise
							// combine_error_2 is shown and the slot stays empty.
							if (!_selCard2.getArtistName().equals(cardInfo.getArtistName())) {
						        StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_WRONG);
								// These error popups replace _dialog without checking whether one
								// is already showing.
								_dialog = new CustomDialog(getActivity(), 1, getString(R.string.Error), null);
						        _dialog.setTextDialogMessage(getString(R.string.combine_error_2));
						        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						        _dialog.show();
							} else {
								cardInfo.onTouchChecked(_layoutMydeck, _imgMixCard_1, _imgPlus);
								cardInfo.setKey(2);
								_strCardGetUID1 = cardInfo.getCardGetUID();
								cardInfo.getCopyImageView().setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										CardInfo mCardInfo = (CardInfo)v.getTag();
										mCardInfo.setRemoveCopyView();
										_strCardGetUID1 = null;
										_selCard1 = null;
										_selCard1_co = null;
									}
								});
								_selCard1 = new CardInfo(getActivity());
								_selCard1.setCard(cardInfo);
								_selCard1_co = cardInfo;
							}
						} else {
					        StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_WRONG);
							_dialog = new CustomDialog(getActivity(), 1, getString(R.string.Error), null);
					        _dialog.setTextDialogMessage(getString(R.string.combine_error_1));
					        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					        _dialog.show();
						}
					}
				}
			} else {
				if (_selCard2 == null) {
					// The card already in slot 1 cannot be picked again for slot 2; that tap is
					// ignored silently.
					if (!_selCard1.getCardGetUID().equals(cardInfo.getCardGetUID())) {
						if (_selCard1.getCardGrade() - cardInfo.getCardGrade() <= 1 && _selCard1.getCardGrade() - cardInfo.getCardGrade() >= -1) {
							if (!_selCard1.getArtistName().equals(cardInfo.getArtistName())) {
						        StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_WRONG);
								_dialog = new CustomDialog(getActivity(), 1, getString(R.string.Error), null);
						        _dialog.setTextDialogMessage(getString(R.string.combine_error_2));
						        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						        _dialog.show();
							} else {
								cardInfo.onTouchChecked(_layoutMydeck, _imgMixCard_2, _imgPlus);
								cardInfo.setKey(2);
								_strCardGetUID2 = cardInfo.getCardGetUID();
								cardInfo.getCopyImageView().setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										CardInfo mCardInfo = (CardInfo)v.getTag();
										mCardInfo.setRemoveCopyView();
										_strCardGetUID2 = null;
										_selCard2 = null;
										_selCard2_co = null;
									}
								});
								_selCard2 = new CardInfo(getActivity());
								_selCard2.setCard(cardInfo);
								_selCard2_co = cardInfo;
							}
						} else {
					        StaticValues.sharedStaticValues().playEffect(GameEffectSound.COMBINE_WRONG);
							_dialog = new CustomDialog(getActivity(), 1, getString(R.string.Error), null);
					        _dialog.setTextDialogMessage(getString(R.string.combine_error_1));
					        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					        _dialog.show();
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful store results are handled; the result data must carry a "json" extra
		// holding a "product" array.
		if(resultCode == Activity.RESULT_OK)
		{
			try {
				PLog.d("cardDeck", "cardDeck : " + data.getExtras().getString("json") + "requestCode : " + requestCode);

				JSONObject json = new JSONObject(data.getExtras().getString("json"));
				// Each "deck" product adds its get_deck to the capacity loaded at start: a
				// max_card of "60" plus a get_deck of "40" shows 100.
				if (requestCode == DeckPurchase) {
					JSONArray dict = json.getJSONArray("product");
					
					for (int i = 0; i < dict.length(); i++) {
						JSONObject obj = dict.getJSONObject(i);
						if (obj.getString("item").equals("deck")) {
							int maxNum = Integer.parseInt(_strMaxCard);
							maxNum += Integer.parseInt(obj.getString("get_deck"));
							_maxCard.setText("" + maxNum);
						}
					}
				} else if (requestCode == CardPurchase) {
					// Each "card" product merges its list into the deck through addCard, then the
					// groupings, card count, page count and grid are refreshed.
					JSONArray dict = json.getJSONArray("product");
					
					for (int i = 0; i < dict.length(); i++) {
						JSONObject obj = dict.getJSONObject(i);
						if (obj.getString("item").equals("card")) {
							_arrayList = _pageUtils.addCard(_arrayList, obj.getJSONArray("list"));
							_everyDeck = _pageUtils.setPagingList(_arrayList);
							_artists = _pageUtils.setArtistsSortList(_arrayList, _arrayArtists);
							_grade = _pageUtils.setGradeSortList(_arrayList, _arrayGrade);
							_exsitCard.setText("" + _arrayList.length());
							_txtMaxPage.setText(String.valueOf(_pageUtils.iMaxPage));
							_tblMyDeckAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The base class receives every result, including cancelled ones, after this handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
