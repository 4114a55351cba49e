/*
 * Shows a dialog where the user edits a comment before posting it to Twitter with a given access
 * token and secret. The edit box starts with the comment text. The tweet button hands the token,
 * secret and edited text to RegistAsyncTask and closes the dialog, and the cancel button only
 * closes it.
 */
package com.lordevik.shake.sjshake.twitter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordevik.shake.sjshake.R;

public class TwitterWrite extends Dialog implements View.OnClickListener{
	private Context _context;
	private String _token = "";
	private String _tokenSecret = "";
	private EditText _edtWrite;
	private TextView _txtComment;

	public TwitterWrite(Context context, String token, String tokenSecret, String comment) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.twitter_write);

		_context = context;
		_token = token;
		_tokenSecret = tokenSecret;
		_txtComment = (TextView) findViewById(R.id.txtComment);
		_txtComment.setText(comment);
		_edtWrite = (EditText) findViewById(R.id.edtWrite);
		// Pre-fills the editable field with the same text shown in the comment view, so posting
		// unchanged sends the original comment.
		_edtWrite.setText(_txtComment.getText());
		
		findViewById(R.id.twitter_btn_twit).setOnClickListener(this);
		findViewById(R.id.twitter_btn_cancle).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.twitter_btn_twit:
			String _comment = _edtWrite.getText().toString();
			RegistAsyncTask registAsyncTask = new RegistAsyncTask(_context);
			// Parameter order is token, secret, then text, the order the task receives them in.
			registAsyncTask.execute(_token, _tokenSecret, _comment);
			// Closes right away without waiting for the post to finish, so any result has to be
			// reported by the task itself.
			dismiss();
    	break;
    	
		case R.id.twitter_btn_cancle:
    		dismiss();
    	break;
		}
	}
}
