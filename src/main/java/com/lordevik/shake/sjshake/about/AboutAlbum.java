/*
 * A dialog for one album. It shows a title, a date line and a cover image, and lists the album's
 * songs with a number image beside each one. The constructor does all the setup: it fills the
 * fixed views from its arguments, registers the dialog itself as click listener for two views, and
 * gives the song list an adapter. The adapter asks DataBaseHelper for the songs whose album
 * matches the given name. It does this once, in its constructor. Only the back button closes the
 * dialog.
 */
package com.lordevik.shake.sjshake.about;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.iMageView;
import com.lordevik.shake.sjshake.value.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutAlbum extends Dialog implements View.OnClickListener {
    private ListView _songList;

    public AboutAlbum(Context context, String sAlbumName, String sListName, String sAlbumBorn, int iResCoverID) {
        super(context);

        // A transparent window background lets only the content layout's own drawing show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.about_album_dialog);

        TextView title = (TextView) findViewById(R.id.sj_about_albumlist_info_dialog_item_title);
        title.setText(sListName);

        TextView txtBorn = (TextView) findViewById(R.id.sj_about_albumlist_info_dialog_detail_line1);
        txtBorn.setText(sAlbumBorn);

        iMageView imgItemCover = (iMageView)findViewById(R.id.sj_about_albumlist_btn_item_picture);
        imgItemCover.setImageResource(iResCoverID);

        findViewById(R.id.sj_about_albumlist_info_dialog_btn_back).setOnClickListener(this);
        // This view is also routed to onClick, but the switch there has no case for its id, so a
        // tap on it does nothing.
        findViewById(R.id.Shake_about_btn_AlbumListBG).setOnClickListener(this);

        _songList = (ListView)findViewById(R.id.sj_about_info_detail_item_list);
        // The songs are fetched by sAlbumName, while the title above shows sListName.
        _songList.setAdapter(new AlbumDialogAdapter(context, sAlbumName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sj_about_albumlist_info_dialog_btn_back:
                dismiss();
                break;
        }
    }

    private class AlbumDialogAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<HashMap<String, Object>> mSongList;
        /**
         * Number images for rows in order: row 0 uses tracknum1 and row 44, the last of the 45
         * entries, uses tracknum45.
         */
        private int[] iNumber = {R.drawable.sj_purchase_txt_tracknum1
                , R.drawable.sj_purchase_txt_tracknum2
                , R.drawable.sj_purchase_txt_tracknum3
                , R.drawable.sj_purchase_txt_tracknum4
                , R.drawable.sj_purchase_txt_tracknum5
                , R.drawable.sj_purchase_txt_tracknum6
                , R.drawable.sj_purchase_txt_tracknum7
                , R.drawable.sj_purchase_txt_tracknum8
                , R.drawable.sj_purchase_txt_tracknum9
                , R.drawable.sj_purchase_txt_tracknum10
                , R.drawable.sj_purchase_txt_tracknum11
                , R.drawable.sj_purchase_txt_tracknum12
                , R.drawable.sj_purchase_txt_tracknum13
                , R.drawable.sj_purchase_txt_tracknum14
                , R.drawable.sj_purchase_txt_tracknum15
                , R.drawable.sj_purchase_txt_tracknum16
                , R.drawable.sj_purchase_txt_tracknum17
                , R.drawable.sj_purchase_txt_tracknum18
                , R.drawable.sj_purchase_txt_tracknum19
                , R.drawable.sj_purchase_txt_tracknum20
                , R.drawable.sj_purchase_txt_tracknum21
                , R.drawable.sj_purchase_txt_tracknum22
                , R.drawable.sj_purchase_txt_tracknum23
                , R.drawable.sj_purchase_txt_tracknum24
                , R.drawable.sj_purchase_txt_tracknum25
                , R.drawable.sj_purchase_txt_tracknum26
                , R.drawable.sj_purchase_txt_tracknum27
                , R.drawable.sj_purchase_txt_tracknum28
                , R.drawable.sj_purchase_txt_tracknum29
                , R.drawable.sj_purchase_txt_tracknum30
                , R.drawable.sj_purchase_txt_tracknum31
                , R.drawable.sj_purchase_txt_tracknum32
                , R.drawable.sj_purchase_txt_tracknum33
                , R.drawable.sj_purchase_txt_tracknum34
                , R.drawable.sj_purchase_txt_tracknum35
                , R.drawable.sj_purchase_txt_tracknum36
                , R.drawable.sj_purchase_txt_tracknum37
                , R.drawable.sj_purchase_txt_tracknum38
                , R.drawable.sj_purchase_txt_tracknum39
                , R.drawable.sj_purchase_txt_tracknum40
                , R.drawable.sj_purchase_txt_tracknum41
                , R.drawable.sj_purchase_txt_tracknum42
                , R.drawable.sj_purchase_txt_tracknum43
                , R.drawable.sj_purchase_txt_tracknum44
                , R.drawable.sj_purchase_txt_tracknum45};

        public AlbumDialogAdapter(Context context, String sAlbumName){
            inflater = LayoutInflater.from(context);
            mSongList = new ArrayList<HashMap<String, Object>>();
            // The empty list built on the line above is replaced here by the query result.
            mSongList = DataBaseHelper.sharedDataBaseHelper().getDataFromMusician(sAlbumName);
        }

        /**
         * Every row uses the same cell layout, so all rows share view type 0.
         */
        public int getItemViewType(int position) {
            return 0;
        }

        public int getCount() {
            return mSongList.size();
        }

        public Object getItem(int position) {
            return mSongList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A new cell gets its ViewHolder stored as its tag; a recycled cell reuses that holder
            // and is only rebound below.
            if(convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.shake_account_shop_dialog_cell, null);
                mViewHolder.mTxtSongTitle = (TextView)convertView.findViewById(R.id.shake_account_shop_dialog_cell_txt_title);
                mViewHolder.mImgNumber  = (ImageView)convertView.findViewById(R.id.shake_account_shop_dialog_cell_img_num);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder)convertView.getTag();
            }
            // The title and the number image are set together in this block, so a row never gets
            // one without the other.
            if(mSongList.get(position).get("title").toString() != null){
                String str = mSongList.get(position).get("title").toString();
                mViewHolder.mTxtSongTitle.setText(str);
                // The number image comes from the row position: the third song, at position 2,
                // shows tracknum3.
                mViewHolder.mImgNumber.setImageResource(iNumber[position]);
            }
            return convertView;
        }


        /**
         * Holds a cell's child views so rebinding does not call findViewById again.
         */
        public class ViewHolder {
            TextView mTxtSongTitle;
            ImageView mImgNumber;
        }
    }
}
