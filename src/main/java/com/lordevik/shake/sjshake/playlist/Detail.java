/*
 * Shows a song's detail dialog over the playlist and loads that song's setup into the shared game
 * options. The constructor reads the song JSON and the player's choices from a SongStorage, fills
 * the cover, title and description, and writes speed, difficulty, mode, mirror, hidden, music and
 * note links and texture modes into the static BSGameOption.bsGameOption. The play buttons then
 * call PlayList.startGame and open LoadingActivity. A background Comment thread sends the track id
 * to the comment service, and one of two Handlers either writes the comment total into the dialog
 * or shows the playlist's not-connected alert.
 */
package com.lordevik.shake.sjshake.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.play.LoadingActivity;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.utils.iMageView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Detail extends Dialog implements View.OnClickListener {

    private Context _context;
    private PlayList _playList;
    private SongStorage _song;
    
    private JSONObject _jsonObject;
    /**
     * Null until songuid is read; the comment request and the comment list button both use it as
     * it stands.
     */
    private String _strTrackUId;
    private iMageView _imgCover;
    private TextView _txtTitle;
    private TextView _txtDesc;
    /**
     * Paging offset sent as start_no. It is private and only ever set to 0, so each request asks
     * from the first comment.
     */
    private int _iCmtStartNum;
    private boolean[] isPurchased = new boolean[2];
    private TextView _txtCmtNum;
    
    public Detail(PlayList playList, SongStorage song) {
        super(playList.getActivity());
        // A transparent window, so only the playlist_detail layout's own background is
        // drawn behind the dialog.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.playlist_detail);
        
        _song = song;
        _playList = playList;
        _context = playList.getActivity();
        
        // Every key lookup in the constructor and the click handlers reads this shared object.
        _jsonObject = _song.get_objSelJSON();
        _iCmtStartNum = 0;
        
        findViewById(R.id.btnImgCmt).setOnClickListener(this);
        findViewById(R.id.btnDtBack).setOnClickListener(this);
        findViewById(R.id.btnImgSPlay).setOnClickListener(this);
        findViewById(R.id.btnImgPlay).setOnClickListener(this);
        _imgCover = (iMageView) findViewById(R.id.imgCover_Detail);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtDesc = (TextView) findViewById(R.id.txtDesc);
        _txtCmtNum = (TextView) findViewById(R.id.shake_playlist_detail_txt_cmtnum);
        
        // Any other missing key throws JSONException and skips every step after it. _strTrackUId
        // then stays null, and the comment fetch below still starts. A missing cover or text only
        // shows nothing, so the game options are still reset and set.
        try {
            _strTrackUId = _jsonObject.getString("songuid").toString();
            _imgCover.loadNetImage(_jsonObject.optString("cover"));
            _txtTitle.setText(_jsonObject.optString("title"));
            _txtDesc.setText(_jsonObject.optString("descript"));
            
            // The values below go into the static BSGameOption.bsGameOption, so they stay in place
            // after this dialog is dismissed.
            BSGameOption.alloc().init();
            BSGameOption.bsGameOption.trackInfo = _jsonObject;
            BSGameOption.bsGameOption.mCardInfo = _song.get_cardInfo();
            BSGameOption.bsGameOption.gameSpeed = _song.get_iGameSpeed();
            BSGameOption.bsGameOption.difficulty = _song.get_iGameDifficulty();
            BSGameOption.bsGameOption.select = _song.get_iGameMode();
            BSGameOption.bsGameOption.isMirror = _song.is_mirror();
            BSGameOption.bsGameOption.isHidden = _song.is_hidden();
            BSGameOption.bsGameOption.musicPath = _jsonObject.getString("song_link_mp3");
            
            // Mode 1 selects the TAB note chart and any other mode value selects the WHEEL chart.
            // Within each, difficulty 1 to 4 maps to EASY, NORMAL, HARD and EXTREME. A difficulty
            // outside 1 to 4 matches no case, so notePath keeps whatever it held. Example: mode 2
            // with difficulty 3 reads note_link_WHEEL_HARD.
            if (BSGameOption.bsGameOption.select == 1) {
                switch (BSGameOption.bsGameOption.difficulty) {
                case 1:
                    BSGameOption.bsGameOption.notePath = _jsonObject.getString("note_link_TAB_EASY");
                    break;
                case 2:
                    BSGameOption.bsGameOption.notePath = _jsonObject.getString("note_link_TAB_NORMAL");
                    break;
                case 3:
                    BSGameOption.bsGameOption.notePath = _jsonObject.getString("note_link_TAB_HARD");
                    break;
                case 4:
                    BSGameOption.bsGameOption.notePath = _jsonObject.getString("note_link_TAB_EXTREME");
                    break;
                }
            } else {
                switch (BSGameOption.bsGameOption.difficulty) {
                case 1:
                    BSGameOption.bsGameOption.notePath = _jsonObject.getString("note_link_WHEEL_EASY");
                    break;
                case 2:
                    BSGameOption.bsGameOption.notePath = _jsonObject.getString("note_link_WHEEL_NORMAL");
                    break;
                case 3:
                    BSGameOption.bsGameOption.notePath = _jsonObject.getString("note_link_WHEEL_HARD");
                    break;
                case 4:
                    BSGameOption.bsGameOption.notePath = _jsonObject.getString("note_link_WHEEL_EXTREME");
                    break;
                }
            }
            // An empty or non-numeric play_start_time keeps init()'s -1.
            BSGameOption.bsGameOption.startTime = (float) _jsonObject.optDouble("play_start_time", -1.0f);
            BSGameOption.bsGameOption.songName = _jsonObject.getString("title");
            PLog.d("GameResult", "Detail JSON: " + _jsonObject.toString());
         // VIBRATION MANAGER -----------------------------------------------------------------------
	        BSGameOption.bsGameOption.isVibeCheck = PreferenceManager.sharedPreferenceManager().getVibrationPreference();
	        // The six texture keys are read with getString, so the first missing one throws and
	        // leaves it and every later one unset.
	        BSGameOption.bsGameOption.TextureShakeMode = _jsonObject.getString("TextureShakeMode");
	        BSGameOption.bsGameOption.TextureTapMode = _jsonObject.getString("TextureTapMode");
	        BSGameOption.bsGameOption.TextureTapBGSetMode = _jsonObject.getString("TextureTapBGSetMode");
	        BSGameOption.bsGameOption.TextureShakeBGSetMode = _jsonObject.getString("TextureShakeBGSetMode");
	        BSGameOption.bsGameOption.TextureBGAniMode = _jsonObject.getString("TextureBGAniMode");
	        BSGameOption.bsGameOption.TextureBGAniSetMode = _jsonObject.getString("TextureBGAniSetMode");
	        PLog.d("Detail", "BSGameOption.bsGameOption.TextureShakeMode : " + BSGameOption.bsGameOption.TextureShakeMode);
            
        } catch (JSONException e) {
            PLog.d("Detail", "JSONException");
            e.printStackTrace();
        }

        // Started last, so the request carries the _strTrackUId read above. The network call runs
        // on the new thread, not on the caller's.
        new Comment().start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnDtBack:
            this.dismiss();
            break;
        // Short play logs first and sets limitTime before launching. A missing title or a
        // missing or non-numeric play_end_time therefore aborts the launch before the game starts.
        case R.id.btnImgSPlay:
            try {
    			Map<String, String> params = new HashMap<String, String>();
    			params.put("View", "Detail");
    			params.put("Click", "ShortPlay");
    			params.put("SongTitle", _jsonObject.getString("title"));
    			params.put("Speed", "" + BSGameOption.bsGameOption.gameSpeed);
    			params.put("Difficulty", "" + BSGameOption.bsGameOption.difficulty);
    			params.put("Mirror", "" + BSGameOption.bsGameOption.isMirror);
    			params.put("Hidden", "" + BSGameOption.bsGameOption.isHidden);
    			FlurryAgent.onEvent("Playlist#Detail#ShortPlay", params);
			
                // play_end_time is read as a string and parsed, so "45.5" gives a limitTime of
                // 45.5f. It is set before startGame and the LoadingActivity launch.
                BSGameOption.bsGameOption.limitTime = Float.valueOf(_jsonObject.getString("play_end_time"));
                _playList.startGame();
                Intent intent = new Intent(_context, LoadingActivity.class);
                // CLEAR_TOP closes any activities above an existing LoadingActivity in the task
                // instead of stacking another one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                _context.startActivity(intent);

                this.dismiss();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            break;
        case R.id.btnImgPlay:
            // Long play sets no limitTime. The launch and dismiss come before the analytics event,
            // so a missing title throws only after the game has started, and only the event is
            // lost.
            try {
                _playList.startGame();
                Intent intent = new Intent(_context, LoadingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                _context.startActivity(intent);

                this.dismiss();
                
    			Map<String, String> params = new HashMap<String, String>();
    			params.put("View", "Detail");
    			params.put("ClicK", "LongPlay");
    			params.put("SongTitle", _jsonObject.getString("title"));
    			params.put("Speed", "" + BSGameOption.bsGameOption.gameSpeed);
    			params.put("Difficulty", "" + BSGameOption.bsGameOption.difficulty);
    			params.put("Mirror", "" + BSGameOption.bsGameOption.isMirror);
    			params.put("Hidden", "" + BSGameOption.bsGameOption.isHidden);
    			FlurryAgent.onEvent("Playlist#Detail#LongPlay", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case R.id.btnImgCmt:
        	// Opens the full comment list for this track; if songuid was missing, the id passed is
        	// null.
        	CommentList commentList = new CommentList(_playList, _strTrackUId);
        	commentList.show();        
            break;
        default:
            break;
        }
    }

    /**
     * Built as a field initializer while Detail is constructed, so it is bound to the constructing
     * thread's Looper. The label update therefore runs there, not on the Comment thread.
     */
    private Handler didCommentReceiveResponse = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                // Expects the reply text in the Bundle under RESULT. With code OK and total_count
                // 12 the label reads "- 12 comments"; any other code leaves the label unchanged.
                JSONObject responseJSON = new JSONObject(msg.getData().get("RESULT").toString());
                if (responseJSON.getString("code").equals("OK")) {
                    _txtCmtNum.setText("- " + responseJSON.getString("total_count") + " comments");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    };
    
    /**
     * Second handler passed to MultipartPostHelper; any message it receives shows the playlist's
     * not-connected alert and ignores the message contents.
     */
    private Handler didNotReceiveResponse = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            _playList.Super.NotConnectAlertDialog();
        }
    };

    /**
     * One-shot thread that builds the comment query and gives it to MultipartPostHelper, which
     * reports back through the two Handlers above.
     */
    private class Comment extends Thread {
    	
    	@Override
    	public void run() {
        	
      		MultipartPostHelper post = new MultipartPostHelper();
      		post.ResponseHandler(didCommentReceiveResponse, didNotReceiveResponse);
      		
      		ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
      		// Read when the thread runs, which is after the constructor has set the fields,
      		// because start() is the constructor's last step.
      		String trackUId = _strTrackUId;
      		dict.add(new BasicNameValuePair("trackuid", trackUId));
      		String startNo = String.valueOf(_iCmtStartNum);
      		dict.add(new BasicNameValuePair("start_no", startNo));
      		// Language and service code are fixed values sent with every query.
      		dict.add(new BasicNameValuePair("query_language", "ko"));
      		dict.add(new BasicNameValuePair("mscode", "SJR"));
      		post.send("ms_comment_view.do", dict);
    	}
    }
}
