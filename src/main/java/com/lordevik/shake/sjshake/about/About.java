/*
 * A fragment with three tabs that share one WebView inside tabContent. The first two tabs put the
 * WebView back and load a page, and the third tab takes it out of tabContent. The currentSelect
 * field records the active tab, and the WebViewClient reads it to decide where a tapped link
 * opens. The album list adapter loads its rows from DataBaseHelper once, when it is built. Tapping
 * a row reads that row's text and cover id from its ViewHolder and opens them in an AboutAlbum
 * dialog.
 */
package com.lordevik.shake.sjshake.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.utils.iMageView;
import com.lordevik.shake.sjshake.value.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class About extends BaseFragment {
	private RelativeLayout layout;
	private FrameLayout tabContent;
	private RelativeLayout albumListLayout;
	private WebView webview;
	private ProgressBar aboutProgressBar;
	/**
	 * Active tab: 1 for the first web tab, 2 for the event tab, 3 for the album list; the
	 * WebViewClient reads it on every link tap.
	 */
	private int currentSelect;
	private iMageButton btnFbook;
	private iMageButton btnEvent;
	private iMageButton btnAlbum;
	
	protected ListView tblAlbumList;
	protected Button mAlbumListDalogBG;
	protected DataBaseHelper mSqlite;
	protected ListView tblSongList;
	protected iMageButton btnSDExit;
	/**
	 * Address loaded when the event tab is selected.
	 */
	private String mStrEventURL = "http://api.app.example/interface/kakao_event.do";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Super.mainBack.setChangeTopImage(R.drawable.sj_about_txt_sj);
		
		View rootView = inflater.inflate(R.layout.about, container, false);
		layout				= (RelativeLayout) rootView.findViewById(R.id.aboutLayout);
		albumListLayout 	= (RelativeLayout) rootView.findViewById(R.id.albumlist_tbl_layout);
		tabContent			= (FrameLayout) rootView.findViewById(R.id.tabContent);
		aboutProgressBar	= (ProgressBar) rootView.findViewById(R.id.aboutProgressBar);
		tblAlbumList		= (ListView) rootView.findViewById(R.id.tblAlbumList);
		
		webview = new WebView(getActivity());
		webview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollbarOverlay(true);
		webview.setFocusable(true);
		webview.setFocusableInTouchMode(true);
		webview.requestFocus(View.FOCUS_DOWN);
		// Set before any page loads, so links on the first page follow the first tab's rule.
		currentSelect = 1;
		// Both branches return true, so the WebView never follows a link by itself: the link
		// either goes to another app or is loaded again with loadUrl.
		webview.setWebViewClient(new WebViewClient(){
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// On the event tab, links open in an external app; otherwise they stay in the web view
				if(currentSelect == 2 ){
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url)); 
					// startActivity throws when no app can handle the URL; the exception is caught
					// and the tap is dropped.
					try { 
						startActivity(i);
					}
					catch (Exception e) 
					{ 
						return true;
					} 
				} else {
					view.loadUrl(url);
				}
				return true;
		    }
		});
	    
		webview.loadUrl("http://www.facebook.com/superjunior");
		tabContent.addView(webview);
		
		btnFbook = (iMageButton) rootView.findViewById(R.id.shake_about_btn_fbook);
		btnEvent = (iMageButton) rootView.findViewById(R.id.shake_about_btn_event);
		btnAlbum = (iMageButton) rootView.findViewById(R.id.shake_about_btn_album);
		
		// Removes any color filter so the button images show plainly; the listeners repeat this
		// after each setImageResource, because that call gives each button a new drawable.
		btnFbook.getDrawable().clearColorFilter();
		btnEvent.getDrawable().clearColorFilter();
		btnAlbum.getDrawable().clearColorFilter();
		
		btnFbook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing first keeps the WebView from having two parents; addView throws for a
				// view that already has a parent, and removeView does nothing if the view is
				// absent. The insert index is albumListLayout's position within layout.
				tabContent.removeView(webview);
				tabContent.addView(webview, layout.indexOfChild(albumListLayout));
				btnFbook.setImageResource(R.drawable.sj_about_btn_facebook_s);
				btnEvent.setImageResource(R.drawable.sj_about_btn_event);
				btnAlbum.setImageResource(R.drawable.sj_about_btn_albumlist);
				
				btnFbook.getDrawable().clearColorFilter();
				btnEvent.getDrawable().clearColorFilter();
				btnAlbum.getDrawable().clearColorFilter();
				webview.requestFocus(View.FOCUS_DOWN);
				// Reloads the first tab's page each time it is chosen, even if it is already
				// showing.
				webview.loadUrl("http://www.facebook.com/superjunior");
				currentSelect = 1;
			}
		});
		
		btnEvent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabContent.removeView(webview);
				tabContent.addView(webview, layout.indexOfChild(albumListLayout));
				btnFbook.setImageResource(R.drawable.sj_about_btn_facebook);
				btnEvent.setImageResource(R.drawable.sj_about_btn_event_s);
				btnAlbum.setImageResource(R.drawable.sj_about_btn_albumlist);
				
				btnFbook.getDrawable().clearColorFilter();
				btnEvent.getDrawable().clearColorFilter();
				btnAlbum.getDrawable().clearColorFilter();
				// The event tab loads mStrEventURL; setting currentSelect to 2 makes later links
				// open outside the app.
				webview.loadUrl(mStrEventURL);
				currentSelect = 2;
			}
		});
		
		btnAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album tab only takes the WebView out of tabContent and loads nothing; the
				// WebView keeps its last page until a web tab adds it back.
				tabContent.removeView(webview);
				btnFbook.setImageResource(R.drawable.sj_about_btn_facebook);
				btnEvent.setImageResource(R.drawable.sj_about_btn_event);
				btnAlbum.setImageResource(R.drawable.sj_about_btn_albumlist_s);
				
				btnFbook.getDrawable().clearColorFilter();
				btnEvent.getDrawable().clearColorFilter();
				btnAlbum.getDrawable().clearColorFilter();
				
				currentSelect = 3;
			}
		});
		// The adapter reads the database once here, so later database changes do not reach this
		// list.
		AboutAlbumListAdapter albumListAdapter = new AboutAlbumListAdapter(getActivity());
		tblAlbumList.setAdapter(albumListAdapter);
		return rootView;
	}
	
	
	/**
	 * Binds one row map per album and is also the click listener of every row it inflates.
	 */
	private class AboutAlbumListAdapter extends BaseAdapter implements View.OnClickListener{
		private LayoutInflater inflater;
		
		private ArrayList<HashMap<String, Object>> mAlbumList = new ArrayList<HashMap<String,Object>>();
		
		public AboutAlbumListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Each map needs non-null "album", "born" and "cover" values, because getView calls
			// toString on all three.
			mAlbumList = DataBaseHelper.sharedDataBaseHelper().getDataFromMusician();
		}
		
		@Override
		public int getCount() {
			return mAlbumList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			
			// A new row gets its ViewHolder and click listener once; a recycled row keeps both and
			// only its contents are rebound below.
			if(convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.about_album_cell, null);
				mViewHolder.txtItemName = (TextView)convertView.findViewById(R.id.txtSongName);
				mViewHolder.txtItemDesc = (TextView)convertView.findViewById(R.id.txtSongTime);
				mViewHolder.imgItemCover = (iMageView)convertView.findViewById(R.id.imgCover);
				
				convertView.setTag(mViewHolder);
				convertView.setOnClickListener(this);
			} 
			else {
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			mViewHolder.txtItemName.setText(mAlbumList.get(position).get("album").toString());
			mViewHolder.txtItemDesc.setText(mAlbumList.get(position).get("born").toString());
			// The cover file name without its extension is the drawable name
			String token = mAlbumList.get(position).get("cover").toString();
			// Splits the cover file name at dots into two slots; for a cover of "album1.png",
			// coverParts[0] is "album1" and coverParts[1] is "png".
			StringTokenizer st = new StringTokenizer(token,".");
	        String[] coverParts = new String[2];
	        for(int i=0; st.hasMoreElements(); i++) {
	            coverParts[i] = (String)st.nextElement();
	        }
			 
			// Looks up the drawable by name in the app package; getIdentifier returns 0 when no
			// drawable has that name.
			int ResID = Application.context.getResources().getIdentifier(coverParts[0], "drawable", "com.lordevik.shake.sjshake");
			mViewHolder.imgItemCover.setImageResource(ResID);
			// Stores the resolved id so onClick can pass it to the dialog without a second lookup.
			mViewHolder.iResCoverID = ResID;
			
			return convertView;
		}
		
		public class ViewHolder {
			iMageView imgItemCover;
			TextView txtItemName;
			TextView txtItemDesc;
			int iResCoverID;
		}
		
		
		@Override
		public void onClick(View mView) {

			// The row's tag holds the ViewHolder set in getView, so the dialog gets exactly the
			// text and cover shown in the row.
			ViewHolder mViewHolder = (ViewHolder)mView.getTag();
			String strAlbumName = mViewHolder.txtItemName.getText().toString();
			// Reads the same text as strAlbumName; AboutAlbum shows this one as the title and uses
			// strAlbumName to query the songs.
			String strListName = String.valueOf(mViewHolder.txtItemName.getText());
			int iResCoverID = mViewHolder.iResCoverID;
			String strAlbumBorn = String.valueOf(mViewHolder.txtItemDesc.getText());

			AboutAlbum aboutalbum = new AboutAlbum(getActivity(),strAlbumName,strListName,strAlbumBorn,iResCoverID);

			aboutalbum.show();
		}
	}	
}
