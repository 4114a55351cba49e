/*
 * Presents a pop-up for buying extra card packs. The constructor hides all six slot buttons and
 * starts a background thread that posts the account uid and MSCode to the purchase-list endpoint;
 * the reply comes back through one of two Handlers. The success Handler keeps only single-item
 * card packages, stores the card counts, and reveals one image and one buy button per package, up
 * to three. A click checks free card space against the slot's size and either opens StoreManager
 * for that package or offers a deck purchase instead.
 */
package com.lordevik.shake.sjshake.cardlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.shop.Product;
import com.lordevik.shake.sjshake.shop.StoreManager;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.value.StaticInfo;
import com.lordevik.shake.sjshake.value.StaticValues;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardMore extends Dialog implements OnClickListener
{

	/**
	 * Host fragment: supplies the Activity for the dialogs and intents, and receives the store
	 * results.
	 */
	private Fragment fragment;
	/**
	 * Used only to reach the shared not-connected alert when the request fails.
	 */
	private BaseFragment _basefragment;
	
	/**
	 * Slot images for buyList entries 0, 1 and 2; each has a matching buy button declared below.
	 */
	private iMageButton _card10;
	private iMageButton _card20;
	private iMageButton _card30;
	
	private iMageButton _card10_1;
	private iMageButton _card20_1;
	private iMageButton _card30_1;	
	
	/**
	 * Space warning dialog, kept in a field so its own buttons, which also report to this onClick,
	 * can dismiss it.
	 */
	private CustomDialog _dialog;

	/**
	 * Card packages in server order; index n backs slot n+1, and the whole list is replaced on
	 * each response.
	 */
	private ArrayList<Product> buyList;
	
	/**
	 * Current and maximum card counts from the server, both 0 until a response arrives; with both
	 * at 0 the free space is 0 and every slot shows the space warning.
	 */
	int _curCard;
	int _maxCard;

	/**
	 * Request codes the host fragment sees in onActivityResult: 1 for a deck purchase, 2 for a
	 * card purchase.
	 */
	private final int DeckPurchase = 1;
	private final int CardPurchase = 2;
	
	public CardMore(Fragment fragment,BaseFragment basefragment)
	{
		super(fragment.getActivity());
		
		this.fragment = fragment;
		this._basefragment = basefragment;

		// Transparent window background so only the layout's own images show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.shake_thedeck_more);
		
		buyList = new ArrayList<Product>();
		
		findViewById(R.id.shake_thedeck_btn_bgmore).setOnClickListener(this);
		_card10 = (iMageButton)findViewById(R.id.shake_thedeck_btn_card_1);
		_card10.setOnClickListener(this);
		// Slots start hidden and are shown only once the response names a package for them.
		_card10.setVisibility(View.INVISIBLE);
		
		_card20 = (iMageButton)findViewById(R.id.shake_thedeck_btn_card_2);
		_card20.setOnClickListener(this);
		_card20.setVisibility(View.INVISIBLE);
		
		_card30 = (iMageButton)findViewById(R.id.shake_thedeck_btn_card_3);
		_card30.setOnClickListener(this);
		_card30.setVisibility(View.INVISIBLE);
		
		_card10_1 = (iMageButton)findViewById(R.id.shake_thedeck_btn_cardbuy_1);
		_card10_1.setOnClickListener(this);
		_card10_1.setVisibility(View.INVISIBLE);
		
		_card20_1 = (iMageButton)findViewById(R.id.shake_thedeck_btn_cardbuy_2);
		_card20_1.setOnClickListener(this);
		_card20_1.setVisibility(View.INVISIBLE);
		
		_card30_1 = (iMageButton)findViewById(R.id.shake_thedeck_btn_cardbuy_3);
		_card30_1.setOnClickListener(this);
		_card30_1.setVisibility(View.INVISIBLE);
		
		// Network work runs off the UI thread; the Handler fields are already set because instance
		// initializers run before this constructor body.
		new Thread()
		{
			@Override
			public void run()
			{
				MultipartPostHelper req = new MultipartPostHelper();
				req.tag = "reloadMyDeck";
				// The reply is delivered to didReceiveResponse on success and to
				// didNotReceiveResponse on failure.
				req.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
				ArrayList<NameValuePair> dic = new ArrayList<NameValuePair>();
				String accountuid = StaticInfo.sharedStaticInfo().AccountUID;
	
				dic.add(new BasicNameValuePair("accountuid", accountuid));
				dic.add(new BasicNameValuePair("mscode", StaticInfo.sharedStaticInfo().MSCode));
				req.send("msbuy_list_a.do", dic);
			}
		}.start();		
	}
	

	
	
	/*************************************************
	 * 
	 * 핸들러 영역
	 * 
	 *************************************************/
	
	/*****************
	 * 구입 리스트 셋팅
	 ***************/
	@SuppressLint("HandlerLeak")
	private Handler didReceiveResponse = new Handler()
	{
		// Runs on the looper of the thread that created the dialog, so it can update the slot
		// views; replies with any other tag are ignored.
		@Override
		public void handleMessage(Message msg)
		{
			boolean equalsTag = msg.getData().get("tag").equals("reloadMyDeck");
			try
			{
				if(equalsTag)
				{
					PLog.d("!!", msg.getData().get("RESULT") + "");
					JSONArray info = new JSONArray(msg.getData().get("RESULT").toString());
					// A fresh list drops packages from any earlier reply.
					buyList = new ArrayList<Product>();

					for (int i = 0; i < info.length(); i++)
					{
						JSONObject pobj = info.getJSONObject(i);
						
						Product pack = new Product();
	
						pack.info = pobj.getJSONObject("info");
	
						pack.status = pobj.getString("status");
						
						pack.product = new JSONObject();

						JSONArray item = pobj.getJSONArray("product");
						
						// Packages with zero items or several items are skipped, so bundles never
						// take a slot.
						if(item.length() == 1)
						{
							String _type = item.getJSONObject(0).getString("item");
							// only card packages are listed here
							if("card".equals(_type))
							{
								pack.product.put("card", item.getJSONObject(0));
								
								// Each kept package overwrites the counts, so the last card
								// package decides them; e.g. cur_card 85 and max_card 100 leave 15
								// free.
								_curCard = Integer.parseInt(item.getJSONObject(0).getString("cur_card"));
								_maxCard = Integer.parseInt(item.getJSONObject(0).getString("max_card"));
								
								pack.isCard = true;
								buyList.add(pack);
							}
							
						}
					}
					
					// Entry c fills slot c+1; a fourth or later package falls to default and gets
					// no button, and slots with no entry stay hidden.
					for (int c = 0; c < buyList.size(); c++)
					{
						JSONObject obj = buyList.get(c).info;
						
						switch (c) 
						{
							case 0:
								_card10.loadNetImage(obj.getString("package_minishop_image"));
								_card10.setVisibility(View.VISIBLE);
								_card10_1.setVisibility(View.VISIBLE);
								break;
							case 1:
								_card20.loadNetImage(obj.getString("package_minishop_image"));
								_card20.setVisibility(View.VISIBLE);
								_card20_1.setVisibility(View.VISIBLE);
								break;
							case 2:
								_card30.loadNetImage(obj.getString("package_minishop_image"));
								_card30.setVisibility(View.VISIBLE);
								_card30_1.setVisibility(View.VISIBLE);
								break;
	                        default:
	                        	break;
						}
						
					}
				}
			}
			catch (JSONException e)
			{
				// A parse failure stops the filling partway; slots already revealed stay visible.
				e.printStackTrace();
			}
		}
	};

	
	@SuppressLint("HandlerLeak")
	private Handler didNotReceiveResponse = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Failure only shows the shared not-connected alert; the slots remain hidden.
			_basefragment.Super.NotConnectAlertDialog();

		}
	};

	
	@Override
	public void onClick(View v)
	{

		try
		{
		
			// Handles the slot buttons and the two buttons of the space warning, which was created
			// with this dialog as its listener.
			switch (v.getId())
			{
				case R.id.shake_thedeck_btn_bgmore:
					dismiss();
					break;
				case R.id.shake_thedeck_btn_card_1:
				case R.id.shake_thedeck_btn_cardbuy_1:
				{
					PLog.d("shop","_curCard : "+ _curCard+ " _maxCard : "+_maxCard);
					
					// Free space must cover the pack size: with 85 of 100 used, the 15 free passes
					// this 10-card check but fails the 20 and 30 checks.
					if((_maxCard - _curCard) < 10)
					{
						// The warning offers a deck purchase instead; returning here keeps this
						// pop-up open behind it.
						_dialog = new CustomDialog(fragment.getActivity(), 2, "", this);
						_dialog.setTextDialogMessage(fragment.getActivity().getString(R.string.nocardspcace));
						_dialog.setTextShopDialogButton(fragment.getActivity().getString(R.string.NO), fragment.getActivity().getString(R.string.YES));
						_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						_dialog.show();
						return;
					}
					
					Intent intent = new Intent(fragment.getActivity(), StoreManager.class);
					// The chosen package's store id and name go to StoreManager; a missing key
					// throws JSONException, which is caught below, and nothing launches.
					intent.putExtra("package_id", buyList.get(0).info.getString("appstore_id"));
					intent.putExtra("package_name", buyList.get(0).info.getString("package_name"));
					
					// Started from the fragment so its onActivityResult receives request code 2.
					fragment.startActivityForResult(intent, CardPurchase);
					dismiss();
					break;
				}
				case R.id.shake_thedeck_btn_card_2:
				case R.id.shake_thedeck_btn_cardbuy_2:
				{
					if((_maxCard - _curCard) < 20)
					{
						_dialog = new CustomDialog(fragment.getActivity(), 2, "", this);
						_dialog.setTextDialogMessage(fragment.getActivity().getString(R.string.nocardspcace));
						_dialog.setTextShopDialogButton(fragment.getActivity().getString(R.string.NO), fragment.getActivity().getString(R.string.YES));
						_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						_dialog.show();
						return;
					}
					
					Intent intent = new Intent(fragment.getActivity(), StoreManager.class);
					intent.putExtra("package_id", buyList.get(1).info.getString("appstore_id"));
					intent.putExtra("package_name", buyList.get(1).info.getString("package_name"));
					
					fragment.startActivityForResult(intent, CardPurchase);
					dismiss();
					break;
				}
				case R.id.shake_thedeck_btn_card_3:
				case R.id.shake_thedeck_btn_cardbuy_3:
				{
					if((_maxCard - _curCard) < 30)
					{
						_dialog = new CustomDialog(fragment.getActivity(), 2, "", this);
						_dialog.setTextDialogMessage(fragment.getActivity().getString(R.string.nocardspcace));
						_dialog.setTextShopDialogButton(fragment.getActivity().getString(R.string.NO), fragment.getActivity().getString(R.string.YES));
						_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						_dialog.show();
						return;
					}
					
					
					Intent intent = new Intent(fragment.getActivity(), StoreManager.class);
					intent.putExtra("package_id", buyList.get(2).info.getString("appstore_id"));
					intent.putExtra("package_name", buyList.get(2).info.getString("package_name"));
					
					fragment.startActivityForResult(intent, CardPurchase);
					dismiss();
					break;
				}
				// Closes only the warning, leaving the pack pop-up open.
				case R.id.shake_customdialog_img_positive_shop:
				{
					_dialog.dismiss();
					break;
				}
				case R.id.shake_customdialog_img_negative_shop:
				{
					
					// Opens StoreManager for the deck package from StaticValues with request code
					// 1, then closes both dialogs.
					Intent intent = new Intent(fragment.getActivity(), StoreManager.class);
					intent.putExtra("package_id", StaticValues.sharedStaticValues().DeckPkg);
					intent.putExtra("package_name", StaticValues.sharedStaticValues().DeckPkgName);
					fragment.startActivityForResult(intent, DeckPurchase);

					_dialog.dismiss();
					dismiss();
					break;
				}
				
			}
		
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}


}
