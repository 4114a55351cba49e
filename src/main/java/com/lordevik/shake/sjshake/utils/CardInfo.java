/*
 * A card shown in a deck grid, built from a JSON record: setJSONObject or setCard copy its text
 * fields and map the artist and grade codes to drawable ids and a numeric grade, while
 * setImageView supplies the grid cell that setImgCard and the touch code draw on. onTouchChecked
 * greys that cell and overlays a copy of the card image (and optionally a plus marker) at a target
 * view's position inside a given RelativeLayout. setRemoveCopyView undoes it. The flag
 * bTouchChecked and the key tie these calls together, so onTouchChecked must run before
 * setRemoveCopyView.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordevik.shake.sjshake.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CardInfo extends View
{
	private int iResIDCardGrade;
	private int iCardGrade;
	private int iResIDArtistName;
	private Context mContext;
	private DownloadUtils mDataUtils;
	
	private iMageView mImgDeckCell;
	private iMageView mImgSelDeckCell;
	private LinearLayout mNewLayout;
	private LinearLayout mNewLayout2;
	
	private JSONObject mObjSelJSON;
	public String mStrCardGrade;
	public String mStrCardScore;
	public String mStrArtist;
	public String mStrCardName;
	public String mStrCardUID;
	private String mStrCardGetUID;
	private String mStrimg;
	
	public CardInfo(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CardInfo(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Only this constructor sets the key to -1, clears the touch flag and creates the
	 * DownloadUtils that setImgCard and onTouchChecked use; the two XML constructors leave these
	 * unset.
	 */
	public CardInfo(Context context)
	{
		super(context);
		iKey = -1;
		bTouchChecked = false;
		mContext = context;
		mDataUtils = new DownloadUtils(mContext);
	}
	private int iKey;
	private RelativeLayout mLayout;
	/**
	 * Fields are read in order with getString, so a missing key throws JSONException, and every
	 * field after it, plus the images, keeps its previous value. setImageView must be called
	 * first, because setImgCard draws into mImgDeckCell.
	 */
	public void setJSONObject( JSONObject mObjSelJSON )
	{
		this.mObjSelJSON = mObjSelJSON;
		try {
			 mStrCardName=mObjSelJSON.getString("card_name");
			 mStrCardUID=mObjSelJSON.getString("card_uid");
			 mStrCardScore=mObjSelJSON.getString("bonus_score");
			 mStrArtist=mObjSelJSON.getString("artist");
			 mStrCardGrade=mObjSelJSON.getString("grade_name");
			 mStrCardGetUID=mObjSelJSON.getString("card_get_uid");
			 
			 mStrimg = mObjSelJSON.getString("image");
			 
			 setImgArtistName(mStrArtist);
			 setImgCardGrade(mStrCardGrade);
			 
			 setImgCard(mStrimg);
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares the other card's JSONObject reference rather than copying it, and unlike
	 * setJSONObject it does not load the card image into the cell.
	 */
	public void setCard(CardInfo cardinfo)
	{
		mObjSelJSON = cardinfo.getJSONObject();
		try {
			 mStrCardName=mObjSelJSON.getString("card_name");
			 mStrCardUID=mObjSelJSON.getString("card_uid");
			 mStrCardScore=mObjSelJSON.getString("bonus_score");
			 mStrArtist=mObjSelJSON.getString("artist");
			 mStrCardGrade=mObjSelJSON.getString("grade_name");
			 mStrCardGetUID=mObjSelJSON.getString("card_get_uid");
			 
			 mStrimg = mObjSelJSON.getString("image");
			 
			 setImgArtistName(mStrArtist);
			 setImgCardGrade(mStrCardGrade);
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setKey(int key)
	{
		this.iKey  = key;
	}
	
	
	private boolean bTouchChecked;
	
	public void setImgCard( String mStrURL )
	{
		mDataUtils.setNetImage(mStrURL, mImgDeckCell);
	}
	
	public void setImageView( iMageView mImgDeckCell )
	{
		this.mImgDeckCell = mImgDeckCell;
	}
	
	/**
	 * Reverses onTouchChecked: resets the key and flag so the card can be selected again, removes
	 * the grey filter from the cell's drawable, detaches the copy and its layers from the layout
	 * saved by onTouchChecked, and nulls them. It needs onTouchChecked to have run first, since
	 * mImgSelDeckCell, mNewLayout and mLayout are only set there.
	 */
	public void setRemoveCopyView()
	{
		iKey = -1;
		bTouchChecked = false;
		Drawable mImgDrawable = mImgDeckCell.getDrawable(); 
		mImgDrawable.clearColorFilter();
		mImgDeckCell.setImageDrawable( mImgDrawable );
		
		mImgSelDeckCell.setOnTouchListener(null);
		
		mNewLayout.removeView( mImgSelDeckCell);
		mLayout.removeView( mNewLayout );
		mLayout.removeView( mNewLayout2 );
		
		mImgSelDeckCell = null;
		mNewLayout = null;
		mNewLayout2 = null;
		
	}
	
	public int getKey()
	{
		return iKey;
	}
	
	/**
	 * An unrecognised or differing code leaves iResIDArtistName at its previous value, 0 if never
	 * set; a null code throws at equals.
	 */
	public void setImgArtistName( String mStrArtist ) {
		if( mStrArtist.equals("DH") )
		{iResIDArtistName = R.drawable.sj_txt_donghae;}
		else if( mStrArtist.equals("EH"))
		{iResIDArtistName= R.drawable.sj_txt_eunhyuk;}
		else if( mStrArtist.equals("ET"))
		{iResIDArtistName= R.drawable.sj_txt_leeteuk;}
		else if( mStrArtist.equals("HC"))
		{iResIDArtistName= R.drawable.sj_txt_heechul;}
		else if( mStrArtist.equals("KH"))
		{iResIDArtistName= R.drawable.sj_txt_kyuhyun;}
		else if( mStrArtist.equals("SD"))
		{iResIDArtistName= R.drawable.sj_txt_shindong;}
		else if( mStrArtist.equals("SM"))
		{iResIDArtistName= R.drawable.sj_txt_sungmin;}
		else if( mStrArtist.equals("SW"))
		{iResIDArtistName= R.drawable.sj_txt_siwon;}
		else if( mStrArtist.equals("YS"))
		{iResIDArtistName= R.drawable.sj_txt_yesung;}
		else if( mStrArtist.equals("RW"))
		{iResIDArtistName= R.drawable.sj_txt_ryeowook;}
	}

	/**
	 * Maps the letter grade to a rank from 5 (SS) down to 1 (C) plus its badge drawable; any other
	 * string leaves both values as they were (0 on a fresh card).
	 */
	public void setImgCardGrade( String mStrCardGrade ) {
		if( mStrCardGrade.equals("SS") )
		{
			iCardGrade = 5;
			iResIDCardGrade = R.drawable.sj_img_grade_ss;
		}
		else if( mStrCardGrade.equals("S") )
		{
			iCardGrade = 4;
			iResIDCardGrade = R.drawable.sj_img_grade_s;
		}
		else if( mStrCardGrade.equals("A") )
		{
			iCardGrade = 3;
			iResIDCardGrade = R.drawable.sj_img_grade_a;	
		}
		else if( mStrCardGrade.equals("B") )
		{
			iCardGrade = 2;
			iResIDCardGrade = R.drawable.sj_img_grade_b;
		}
		else if( mStrCardGrade.equals("C") )  
		{
			iCardGrade = 1;
			iResIDCardGrade = R.drawable.sj_img_grade_c;
		}
	}

	/**
	 * Acts only while bTouchChecked is false, so repeated touches add no further copies until
	 * setRemoveCopyView resets the flag. The flag is set before the try, so if reading "image"
	 * throws, the call is still treated as done.
	 */
	public void onTouchChecked( RelativeLayout mLayout, ImageView mDstView, ImageView imgPlus )
	{
		
		if( bTouchChecked == false )
		{
			bTouchChecked = true;
			try
			{
				this.mLayout = mLayout;
				
				Drawable mCellDrawable = mImgDeckCell.getDrawable(); 
				// MULTIPLY with 0xff555555 scales each colour channel by 0x55/0xFF, about one
				// third, darkening the cell. The filter is set on the drawable the cell already
				// holds.
				mCellDrawable.setColorFilter(0xff555555, PorterDuff.Mode.MULTIPLY);      
				mImgDeckCell.setImageDrawable(mCellDrawable);
				
				int[]	iStartLocation = new int[2];
			   	int[]	iDstLocation = new int[2];
			   	int[]	iMThisLocation = new int[2];
			   	int[]	iPlusLocation = new int[2];
				
			   	mLayout.getLocationOnScreen(iMThisLocation);
			   	mImgDeckCell.getLocationOnScreen(iStartLocation);
			   	
			   	mDstView.getLocationOnScreen(iDstLocation);
			   	
			   	if(imgPlus != null)
			   	{
			   		imgPlus.getLocationOnScreen(iPlusLocation);
			   	}
			   	
			   	//	이미지 이동 시작과 상대적 좌표 설정.
			   	float fStartX = iStartLocation[0];
			   	float fStartY = iStartLocation[1];
			   	float fDstX = iDstLocation[0];
			   	float fDstY = iDstLocation[1];
			   	
			   	float fAddedX = fDstX - fStartX;
			   	float fAddedY = fDstY - fStartY;
			   	
				mNewLayout = new LinearLayout(mContext);
				
				
				// A full-size transparent layer, so the copy can be placed with plain left/top
				// margins.
				LinearLayout.LayoutParams mNewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);  
				
				mNewLayout.setLayoutParams(mNewLayoutParams);
				
				LinearLayout.LayoutParams mCopyParams = new LinearLayout.LayoutParams(mImgDeckCell.getWidth(),mImgDeckCell.getHeight());
				
				// Margins are the target's screen position minus the layout's screen position. For
				// example, with the layout at (0,100) and the target at (40,300), the copy sits at
				// (40,200) inside the layout, sized like the original cell.
				mCopyParams.setMargins(iDstLocation[0]-iMThisLocation[0]
						, iDstLocation[1]-iMThisLocation[1]
						, 0, 0 );
				
				mImgSelDeckCell = new iMageView(mContext);
				mDataUtils.setNetImage(mObjSelJSON.getString("image"), mImgSelDeckCell);
				
				mImgSelDeckCell.setLayoutParams(mCopyParams);
				
				// Both the copy and the layout carry this CardInfo as their tag, so listeners on
				// them can find the selected card.
				mImgSelDeckCell.setTag( this );
				mNewLayout.addView( mImgSelDeckCell );
				mLayout.setTag( this );
				mLayout.addView( mNewLayout );
				
				
				// The plus marker goes on its own full-size layer, mNewLayout2, offset the same
				// way from imgPlus's screen position.
				if(imgPlus != null)
				{
					ImageView mImgView  = new ImageView(mContext);
					
					mImgView.setBackgroundResource(R.drawable.sj_mydeck_img_plus);
					
					mNewLayout2 = new LinearLayout(mContext);
					
					LinearLayout.LayoutParams mNewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);  
					
					mNewLayout2.setLayoutParams(mNewLayoutParam);
					
					
					
					LinearLayout.LayoutParams mImgPlusParams = new LinearLayout.LayoutParams(imgPlus.getWidth(),imgPlus.getHeight());
					
					mImgPlusParams.setMargins(iPlusLocation[0]-iMThisLocation[0],iPlusLocation[1]-iMThisLocation[1],0,0);
					
					mImgView.setLayoutParams(mImgPlusParams);
					mNewLayout2.addView(  mImgView );
					mLayout.addView( mNewLayout2 );
					
				}
			}
			catch(JSONException je)
			{
				je.printStackTrace();
			}
		}
		
	}

	public void onViewAnimation( float fStartX, float fStartY  )
	{
	}
	
	public int getResIDCardGrade()
	{
		return iResIDCardGrade;
	}
	
	/**
	 * 1 to 5 after a recognised grade, otherwise 0 or the last matched value.
	 */
	public int getCardGrade()
	{
		return iCardGrade;
	}
	
	
	public int getResIDArtistName()
	{
		return iResIDArtistName;
	}
	
	public iMageView getImageView()
	{
		return mImgDeckCell;
	}
	
	public iMageView getCopyImageView()
	{
		return mImgSelDeckCell;
	}
	
	public LinearLayout getCopyLayout()
	{
		return mNewLayout;
	}
	
	public JSONObject getJSONObject()
	{
		return mObjSelJSON;
	}
	
	public String getCardGetUID()
	{
		return mStrCardGetUID;
	}
	
	public String getCardName()
	{
		return mStrCardName;
	}
	public String getCardUID()
	{
		return mStrCardUID;
	}
	public String getCardScore()
	{
		return mStrCardScore;
	}
	
	public String getArtistName()
	{
		return mStrArtist;
	}
	
	public String getImg()
	{ 
		return mStrimg;
	}
}
