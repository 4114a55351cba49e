/*
 * Shows a dialog of comments for one track, loaded twenty-at-a-time in Korean or English, and lets
 * the user post a new one. GetComment posts the track, offset and language;
 * didCommentReceiveResponse appends the returned items to the shared JSONArray that CommentAdapter
 * draws, and shows or hides the "more" footer. Pull-to-refresh, the language button and a
 * successful write each start over the same way: reset the offset, replace the array, bump
 * _iCmtQuery, then fetch. SendComment posts the typed text on its own thread, and any failed
 * request lands in didNotReceiveResponse.
 */
package com.lordevik.shake.sjshake.playlist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.DeviceUtils;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PullToRefreshBase;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.utils.iTableView2;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList extends Dialog {
	private Handler didCommentReceiveResponse = new Handler(){
		public void handleMessage(Message msg){
			JSONObject json;
			// A page of a query that a refresh or language switch has since replaced is dropped.
			if (msg.getData().getInt("tag") != _iCmtQuery) return;
			try {
				json = new JSONObject(msg.getData().get("RESULT").toString());
				if (json.getString("code").equals("OK")) {
					JSONArray value = json.getJSONArray("value");
					
					// An empty page while the footer is shown means nothing lies past the offset,
					// so the "more" footer goes. After a reset, the first non-empty page adds it
					// back.
					if(_tblCmtList.getRefreshableView().getFooterViewsCount()==1 && value.length()==0){
						_tblCmtList.getRefreshableView().removeFooterView(_layoutCmtfooter);
					}else if(value.length()>0 && _tblCmtList.getRefreshableView().getFooterViewsCount()==0){
						_tblCmtList.getRefreshableView().addFooterView(_layoutCmtfooter,null,true);
					}
					
					for(int i=0;i<value.length();i++){
						// Appends rather than replaces. Every caller that starts over (refresh,
						// language switch, successful write) must reset the offset and this array
						// and count a new query first, or pages from different queries mix.
						_tblEntireCmtListSource.put(value.get(i));
					}	
					_commentAdapter.notifyDataSetChanged();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		
	};
	private Handler didCommentWriteReceiveResponse = new Handler(){
		public void handleMessage(Message msg){
			JSONObject json;
			try {
				json = new JSONObject(msg.getData().get("RESULT").toString());
				if (json.getString("code").equals("OK")) {
					
					// The list stays hidden until the new GetComment's onPostExecute makes it
					// visible again.
					_tblCmtList.setVisibility(View.INVISIBLE);
					_iCmtStartNum = 0;
					_tblEntireCmtListSource = new JSONArray();
					_iCmtQuery++;
					
					// _bLangChecked true means the English list is showing, so the reload keeps
					// the current language.
					if(_bLangChecked){
						new GetComment("en").execute();
					}else{
						new GetComment("ko").execute();
					}
					
				} else if (json.getString("code").equals("EMPTY")){
					_errorAlert.setTextDialogMessage(json.getString("value"));
					_errorAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					_errorAlert.show();
				} else if (json.getString("code").equals("TOOSHORT")){
					_errorAlert.setTextDialogMessage(json.getString("value"));
					_errorAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					_errorAlert.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		
	};
	
	private Handler didNotReceiveResponse = new Handler(){
		public void handleMessage(Message msg){
			// Shared by both the read and write requests, so any failure shows the play list's
			// connection alert.
			_playList.Super.NotConnectAlertDialog();
		}
		
	};
	
	private String _strTrackUId;
	private PlayList _playList;
	/**
	 * Offset sent as start_no. It grows by 20 per "more" tap and returns to 0 on every restart.
	 */
	private int _iCmtStartNum;
	/** Counts the queries started over, so a page knows the list it was asked for. */
	private int _iCmtQuery;
	/**
	 * Every comment loaded since the last restart, across all pages; CommentAdapter reads it
	 * directly.
	 */
	private JSONArray _tblEntireCmtListSource;
	private LinearLayout _layoutCmtfooter;
	private CommentAdapter _commentAdapter;
	private CustomDialog _errorAlert;
	/**
	 * True selects "en" for queries, false selects "ko".
	 */
	private boolean _bLangChecked;
	private LinearLayout _layoutCmtWrite;
	private iTableView2 _tblCmtList;
	private EditText _edtComment;
	private InputMethodManager _inputMethodManager;
	
	private iMageButton _btnLanguage, _btnMore, _btnWrite, _btnExit, _btnSend;
	private Button _btnCmtBgWrite;
	private RelativeLayout _mainComment;
	
	public CommentList(PlayList shakePlayList, String strTrackUId) {
		// The dialog is built on the play list's activity, which also supplies the input, inflater
		// and alert contexts below.
		super(shakePlayList.getActivity());
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.shake_playlist_comment);
		
		_playList = shakePlayList;
		
		_tblEntireCmtListSource = new JSONArray();
		
		_strTrackUId = strTrackUId;
		
		_btnLanguage = (iMageButton)findViewById(R.id.btnImgCmtLang);
		_btnLanguage.setOnClickListener(_btnListener);
		
		// A device locale of exactly "ko" starts with Korean; any other locale starts with
		// English.
		if(DeviceUtils.sharedDeviceUtils().getLacale().equals("ko")){
			_bLangChecked = false;
			new GetComment("ko").execute();
			_btnLanguage.setImageResource(R.drawable.sj_comment_btn_ko);
		}else{
			_bLangChecked = true;
			new GetComment("en").execute();
			_btnLanguage.setImageResource(R.drawable.sj_comment_btn_en);
		}	
		
		_iCmtStartNum=0;
		_inputMethodManager = (InputMethodManager)shakePlayList.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		_mainComment = (RelativeLayout)findViewById(R.id.shake_comment_layout_box);
		
		LayoutInflater inflater = (LayoutInflater)shakePlayList.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both views are inflated detached. The footer joins the list only when a non-empty page
		// arrives, and the write panel joins _mainComment only on the Write button.
		_layoutCmtfooter = (LinearLayout) inflater.inflate(R.layout.shake_playlist_comment_footer, null, false);
		_layoutCmtWrite = (LinearLayout) inflater.inflate(R.layout.shake_playlist_comment_write, null, false);
		
		_btnLanguage = (iMageButton)findViewById(R.id.btnImgCmtLang);
		_btnLanguage.setOnClickListener(_btnListener);
		_btnWrite = (iMageButton)findViewById(R.id.btnImgCmtWrite);
		_btnWrite.setOnClickListener(_btnListener);
		_btnExit = (iMageButton)findViewById(R.id.btnImgCmtExit);
		_btnExit.setOnClickListener(_btnListener);
		_btnSend = (iMageButton)_layoutCmtWrite.findViewById(R.id.shake_playlist_commeent_write_btn_send);
		_btnSend.setOnClickListener(_btnListener);
		_btnCmtBgWrite = (Button)_layoutCmtWrite.findViewById(R.id.shake_playlist_comment_write_btn_bgcomment);
		_btnCmtBgWrite.setOnClickListener(_btnListener);
		_edtComment = (EditText)_layoutCmtWrite.findViewById(R.id.shake_playlist_comment_write_edit_comment);
	
		_btnMore = (iMageButton)_layoutCmtfooter.findViewById(R.id.shake_playlist_comment_btn_more);
		_btnMore.setOnClickListener(_btnListener);
		
		_commentAdapter = new CommentAdapter(shakePlayList.getActivity());
		
		_tblCmtList = (iTableView2)findViewById(R.id.tblCommentList);
		_tblCmtList.getRefreshableView().setAdapter(_commentAdapter);
		// Pull-to-refresh reloads from offset 0 in the current language, with a new query number
		// so older pages in flight are dropped.
		_tblCmtList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				_iCmtStartNum=0;
				_tblEntireCmtListSource = new JSONArray();
				_iCmtQuery++;
				if(_bLangChecked){
					new GetComment("en").execute();
				}else{
					new GetComment("ko").execute();
				}
			}});
		
		// One error dialog is reused for every write error message.
		_errorAlert = new CustomDialog(shakePlayList.getActivity(), 1,"Error",null);
	}
	
	/**
	 * Sends one page request off the UI thread. _iCmtStartNum is read when doInBackground runs,
	 * not when the task is created.
	 */
	private class GetComment extends AsyncTask<Void, Void, String[]> {
		private String _language;
		private int _query;
		
		public GetComment(String language) {
			_language=language;
			// Captures the query number at creation so the response can be matched against
			// _iCmtQuery later.
			_query=_iCmtQuery;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String query_language;
			String start_no;
	    	String trackuid;
	    	
	    	MultipartPostHelper post=new MultipartPostHelper();
			ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();

			post.ResponseHandler(didCommentReceiveResponse, didNotReceiveResponse);
			// Tags the request with its query number; the receive handler compares this tag to
			// _iCmtQuery.
			post.tag = _query;
			
			/**************** trackuid ****************/
			trackuid = _strTrackUId;
			dict.add(new BasicNameValuePair("trackuid", trackuid));
			/**************** start_no ***************/
			start_no = String.valueOf(_iCmtStartNum);
	        dict.add(new BasicNameValuePair("start_no", start_no));
	        /************ query_language *************/
	        query_language = _language;
	        dict.add(new BasicNameValuePair("query_language",query_language));
	        /*********** MSCODE *******************/
			dict.add(new BasicNameValuePair("mscode", "SJR"));
			post.send("ms_comment_view.do", dict);
			return null;
		}
		
		@Override
        protected void onPostExecute(String[] result) {
			// Runs on the UI thread once doInBackground returns: it reveals the list and ends any
			// pull-to-refresh spinner.
			_tblCmtList.setVisibility(View.VISIBLE);
        	_tblCmtList.onRefreshComplete();
            this.cancel(true);
            super.onPostExecute(result);           
        }
	}
	
	/**
	 * Posts the text currently in the edit field; the result goes to
	 * didCommentWriteReceiveResponse.
	 */
	private class SendComment extends Thread {

		@Override
		public void run() {
			String text;
			String trackuid;
	    	String strComment;
	    	String start_no;
	    	
	    	MultipartPostHelper post=new MultipartPostHelper();
			ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();

			post.ResponseHandler(didCommentWriteReceiveResponse, didNotReceiveResponse);
			
			// The send button removes the write panel right after starting this thread, so the
			// text is read from a detached view that still holds it.
			strComment = _edtComment.getText().toString();
			
	        trackuid = _strTrackUId;
			dict.add(new BasicNameValuePair("trackuid", trackuid));
			// The write request also carries the current offset, not 0.
			start_no = String.valueOf(_iCmtStartNum);
	        dict.add(new BasicNameValuePair("start_no", start_no));
	        text=strComment.toString();
	        dict.add(new BasicNameValuePair("text",text));
	        dict.add(new BasicNameValuePair("mscode", "SJR"));
	        // The account id comes from the shared StaticInfo singleton.
	        String strAccountUid = StaticInfo.sharedStaticInfo().AccountUID;
	        dict.add(new BasicNameValuePair("accountuid", strAccountUid));
	        
			post.send("ms_comment_write.do", dict);
		}
	}
	
	private class CommentAdapter extends BaseAdapter {
		private LayoutInflater inflater;
    	private JSONObject objJSON;
    	
    	public CommentAdapter (Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {			
			// With no array, the list shows zero rows rather than failing.
			return _tblEntireCmtListSource != null ? _tblEntireCmtListSource.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			try {
				if(_tblEntireCmtListSource != null)
				{	
					return _tblEntireCmtListSource.get(position);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are found by position in the array.
			return 0;
		}
		
		/**
		 * Caches a cell's three text views in its tag, so recycled cells skip findViewById.
		 */
		public class ViewHolder{
			TextView txtNickname;
			TextView txtCmtContent;
			TextView txtCmtDate;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if(convertView==null){
				mViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.shake_playlist_comment_cell, parent, false);
				mViewHolder.txtNickname = (TextView)convertView.findViewById(R.id.txtNickname);
				mViewHolder.txtCmtContent = (TextView)convertView.findViewById(R.id.txtCmtContent);
				mViewHolder.txtCmtDate = (TextView)convertView.findViewById(R.id.txtCmtDate);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			
			try {
				// If a key is missing, the fields set before it keep their new text and the rest
				// keep the recycled cell's old text.
				objJSON = _tblEntireCmtListSource.getJSONObject(position);
				mViewHolder.txtNickname.setText(objJSON.getString("nick"));
				mViewHolder.txtCmtContent.setText(objJSON.getString("comment"));
				mViewHolder.txtCmtDate.setText(objJSON.getString("date"));
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
			return convertView;
		}
	}
	
	View.OnClickListener _btnListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// One listener serves every button; the view id chooses the action.
			switch(v.getId()){
			case R.id.shake_playlist_commeent_write_btn_send:
				// The write panel closes at once, without waiting for the server's reply.
				new SendComment().start();
				_mainComment.removeView(_layoutCmtWrite);
				break;
			case R.id.btnImgCmtWrite:
				_layoutCmtWrite.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// Inserted at the Write button's index, so the Write button and any children after
				// it stay above the panel.
				_mainComment.addView(_layoutCmtWrite, _mainComment.indexOfChild(_btnWrite));
				_edtComment.setText("");
				
				// Forces the keyboard up for the empty edit field.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				break;
			case R.id.shake_playlist_comment_write_btn_bgcomment:
				// Tapping the panel background toggles the keyboard away and closes the panel
				// without sending.
				_inputMethodManager.toggleSoftInput(0, 0);
				_mainComment.removeView(_layoutCmtWrite);
				break;
			case R.id.btnImgCmtExit:
				dismiss();
				break;
			case R.id.btnImgCmtLang:
				// Resets before flipping the language, so the new list starts at offset 0 and
				// stale pages of the old language are dropped.
				_iCmtStartNum=0;
				_tblEntireCmtListSource = new JSONArray();
				_iCmtQuery++;
				
				if(_bLangChecked){
					_bLangChecked = false;
					_btnLanguage.setImageResource(R.drawable.sj_comment_btn_kor);
					new GetComment("ko").execute();
				}else{
					_bLangChecked = true;
					_btnLanguage.setImageResource(R.drawable.sj_comment_btn_eng);
					new GetComment("en").execute();
				}
				break;
			case R.id.shake_playlist_comment_btn_more:
				// Continues the same query: offsets go 0, 20, 40, and each page is appended to the
				// array, not swapped in.
				_iCmtStartNum = _iCmtStartNum + 20;
				if(_bLangChecked){
					new GetComment("en").execute();
				}else{
					new GetComment("ko").execute();
				}
				break;	
			}
		}};
}
