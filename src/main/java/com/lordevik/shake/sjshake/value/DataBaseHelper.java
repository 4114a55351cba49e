/*
 * Ships a prepackaged SQLite file from the app's assets, copying it into the context's database
 * folder when no file exists there yet, then opens it by path for each query. A shared instance
 * comes from sharedDataBaseHelper, and construction runs init, which performs the copy check.
 * Every read or write method opens mDataBase through openDataBase, runs one query or insert and
 * closes it in finally, so no connection stays open between calls. Help texts, album and track
 * lists, scores in recently_play and a playlist blob in playlist2 are handled; the playlist blob
 * passes through the native cryptoCode on both write and read.
 */
package com.lordevik.shake.sjshake.value;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.utils.PLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHELPER";
	private static final String DB_NAME = "musicianshake.sqlite";
	
	/**
	 * Database directory with a trailing slash, set by init; DB_NAME is appended to it for every
	 * path.
	 */
	private String DB_PATH;

	/**
	 * Replaced on each openDataBase call and closed by the same method that opened it.
	 */
	public SQLiteDatabase mDataBase;
	private final Context myContext;
	/**
	 * Shared instance built lazily; dealloc clears it so the next call builds a new one.
	 */
	private static DataBaseHelper _DataBaseHelper = null;
    
	static {
		// Loads the native library that provides cryptoCode when the class is first used.
		System.loadLibrary("dShakeEngine");
	}
	
	/**
	 * Builds the instance on the first call with Application.context and returns that same
	 * instance afterwards.
	 */
	public static DataBaseHelper sharedDataBaseHelper(){
		if(_DataBaseHelper == null){
			_DataBaseHelper = new DataBaseHelper(Application.context);
		}
		return _DataBaseHelper;
	}
	
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		myContext = context;
		init();
	}

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		myContext = context;
		init();
	}
	
	public DataBaseHelper init(){
		// The copy goes where this context keeps its databases.
		DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
		try {
			this.createDataBase();
		} catch (IOException e) {
			PLog.d(TAG, "ERROR IOException : " + e);
			// A copy that failed leaves no file, so the next start copies again.
			new File(DB_PATH + DB_NAME).delete();
		}
		return _DataBaseHelper;
	}
	
	/**
	 * Clears the shared reference before closing, so a later sharedDataBaseHelper call builds a
	 * fresh helper and repeats the copy check.
	 */
	public void dealloc(){
		_DataBaseHelper = null;
		close();
	}
	
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException {

		// Only the file's existence decides; a file that is present is never replaced by the
		// asset.
		boolean dbexist = chkDB();

		if (!dbexist) {
			try {
				// Lets the framework create the database file first, then closes it so the asset
				// copy can overwrite it.
				this.getWritableDatabase();
				this.close();
				PLog.v(TAG, "getWritableDatabase()");
				assetDataBaseLoadAndCopyDataBase();
			} catch (SQLiteException sql_e) {
				// A SQLite failure here becomes an Error, which init's IOException handler does
				// not catch.
				throw new Error("Error Copy DataBase : " + sql_e);
			}
		}
	}
	
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean chkDB() {

		String myPath = DB_PATH + DB_NAME;
		File fi = new File(myPath);
		return fi.exists();
	}
	
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 * */
	private void assetDataBaseLoadAndCopyDataBase() throws IOException {
		// Copies in 1024-byte chunks until read returns -1 at the end; both streams are closed in
		// finally even if a write throws.
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		try {
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			myOutput.close();
			myInput.close();
		}
	}
	
	public boolean openDataBase() {
		boolean result = false;
		try {
			String myPath = DB_PATH + DB_NAME;
			// Failures are logged and reported as false, and callers
			// then return their default value.
			mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

			PLog.d("DBOPEN", "DB Call");

			if (mDataBase != null) {
				result = true;
			}
		} catch (SQLException sql_e) {
			PLog.d(TAG, "OpenDatabase / SQLException : " + sql_e);
		} catch (Exception e) {
			PLog.d(TAG, "OpenDatabase / Exception : " + e);
		}
		return result;
	}
	
	/**
	 * Closes the connection opened by path as well as any the base helper opened.
	 */
	@Override
	public synchronized void close() {

		if (mDataBase != null)
			mDataBase.close();

		super.close();
	}
	
	/**
	 * Left empty: the schema comes from the asset copy, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Native transform from dShakeEngine, applied to playlist JSON bytes before they are stored
	 * and again after they are read.
	 */
	public native static byte[] cryptoCode(byte[] bytedata);
	
	public String getDataFromHelpList(String place){
		// A locale such as "zh_CN" splits into "zh" and "CN" and queries code "zh-Hans"; "zh_TW"
		// gives "zh-Hant", any other "zh" gives "zh" and "ko_KR" gives "ko". Parts after the
		// country, such as a script, are not read.
		String token = Locale.getDefault().toString();
		StringTokenizer st = new StringTokenizer(token,"_"); 
		// Holds language and country; the country stays null for a locale with no "_" part, and
		// the "CN".equals and "TW".equals checks accept that.
		String locale_contry[] = new String[2];
		int i = 0;
		while (i < 2 && st.hasMoreElements()){
			locale_contry[i++] = (String) st.nextElement();
		}
		
		String[] selectionArgs = new String[2];
		if(locale_contry[0].equals("zh")){
			if("CN".equals(locale_contry[1])){
				selectionArgs[0] = locale_contry[0] + "-Hans";
			} else if ("TW".equals(locale_contry[1])){
				selectionArgs[0] = locale_contry[0] + "-Hant";
			} else {
				selectionArgs[0] = locale_contry[0];
			}
		} else {
			selectionArgs[0] = locale_contry[0];
		}
		selectionArgs[1] = place;

		String mHelpString = null;
		// order by random() with limit 1 picks one matching row at random; null is returned when
		// none match or the database cannot be opened.
		String query = "select content from helplist where code=? and place=? order by random() limit 1;";
		Cursor cursor = null;
		if(openDataBase()) {
			try{
				cursor = mDataBase.rawQuery(query, selectionArgs);
				while(cursor.moveToNext()) {
					mHelpString = cursor.getString(0);
				}
				cursor.close();
				mDataBase.close();
			}catch(SQLException e) {
				if(cursor != null) {
					cursor.close();
				}
				if(mDataBase != null){
					mDataBase.close();
				}
			}finally {
				if(cursor != null) {
					cursor.close();
				}
				if(mDataBase != null){
					mDataBase.close();
				}
			}
		}
		return mHelpString;
	}
	
	/**
	 * Same random pick narrowed by random_no, but the language code is used as is, without the zh
	 * mapping of the other overload; e.g. zh_CN queries code "zh".
	 */
	public String getDataFromHelpList(String place, int no){
		String token = Locale.getDefault().toString();
		StringTokenizer st = new StringTokenizer(token,"_"); 
		String locale_contry[] = new String[2];
		int i = 0;
		while (i < 2 && st.hasMoreElements()){
			locale_contry[i++] = (String) st.nextElement();
		}

		String mHelpString = null;
		String query = "select content from helplist where code=? and place=? and random_no=? order by random() limit 1;";
		// no is bound as text, e.g. 3 becomes "3".
		String[] selectionArgs = {locale_contry[0], place, no + ""};
		Cursor cursor = null;
		if(openDataBase()) {
			try{
				cursor = mDataBase.rawQuery(query, selectionArgs);
				while(cursor.moveToNext()) {
					mHelpString = cursor.getString(0);
				}
				cursor.close();
				mDataBase.close();
			}catch(SQLException e) {
				if(cursor != null) {
					cursor.close();
				}
				if(mDataBase != null){
					mDataBase.close();
				}
			}finally {
				if(cursor != null) {
					cursor.close();
				}
				if(mDataBase != null){
					mDataBase.close();
				}
			}
		}
		return mHelpString;
	}
	
	/**
	 * Joins each album to the track whose number equals its title_no under the same mscode, newest
	 * born first. Returns an empty list for no rows and null when the open or the query fails.
	 */
	public ArrayList<HashMap<String, Object>> getDataFromMusician(){
		ArrayList<HashMap<String, Object>> mArrayList = null;
		
		String query = "select a.cover, a.album, a.born, a.itunes from album_db a, track_db t where a.album = t.album and a.title_no = t.track and a.mscode=t.mscode order by a.born desc";
		Cursor cursor = null;
		if(openDataBase()) {
			try{
				cursor = mDataBase.rawQuery(query, null);
				mArrayList = new ArrayList<HashMap<String,Object>>();
				while(cursor.moveToNext()) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("cover", cursor.getString(0));
					data.put("album", cursor.getString(1));
					data.put("born", cursor.getString(2));
					data.put("itunes", cursor.getString(3));
					mArrayList.add(data);
				}
				cursor.close();
				mDataBase.close();
			}catch(SQLException e) {
				// Null rather than a partial list tells callers the query failed.
				mArrayList = null;
				if(cursor != null) {
					cursor.close();
				}
				if(mDataBase != null){
					mDataBase.close();
				}
			}finally {
				if(cursor != null) {
					cursor.close();
				}
				if(mDataBase != null){
					mDataBase.close();
				}
			}
		}
		return mArrayList;
	}
	
	public ArrayList<HashMap<String, Object>> getDataFromMusician(String album){
		ArrayList<HashMap<String, Object>> mArrayList = null;
		
		// Lists every track of one album in track order; album and track are read as ints and the
		// rest as strings.
		String query = "select a.album, a.cover, a.descript, a.genre, t.track, t.title, t.playtime, a.itunes from track_db t, album_db a where t.album=? and a.album=t.album and a.mscode=t.mscode order by track asc";
		String[] selectionArgs = {album};
		Cursor cursor = null;
		if(openDataBase()) {
			try{
				cursor = mDataBase.rawQuery(query, selectionArgs);
				mArrayList = new ArrayList<HashMap<String,Object>>();
				while(cursor.moveToNext()) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("album", cursor.getInt(0));
					data.put("cover", cursor.getString(1));
					data.put("descript", cursor.getString(2));
					data.put("genre", cursor.getString(3));
					data.put("track", cursor.getInt(4));
					data.put("title", cursor.getString(5));
					data.put("playtime", cursor.getString(6));
					data.put("itunes", cursor.getString(7));
					mArrayList.add(data);
				}
				cursor.close();
				mDataBase.close();
			}catch(SQLException e) {
				mArrayList = null;
				if(mDataBase != null){
					mDataBase.close();
				}

				if(cursor != null) {
					cursor.close();
				}
			}finally {
				if(mDataBase != null){
					mDataBase.close();
				}

				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return mArrayList;
	}
	
	public boolean setDataFromResult(BSGameValues info, BSGameOption option)
			throws JSONException {
		boolean result = false;
		
		// Packs the options as speed|hidden|mirror| with each flag as 1 or 0, so hidden on and
		// mirror off end in "|1|0|".
		String useitem = option.gameSpeed + "|" + (option.isHidden ? 1 : 0) + "|" + (option.isMirror ? 1 : 0) + "|";
		
		ContentValues val1 = new ContentValues();
		val1.put("mscode", StaticInfo.sharedStaticInfo().MSCode); 
		// getString throws JSONException when trackInfo lacks songuid, and that propagates before
		// the database is opened.
		val1.put("trackuid", option.trackInfo.getString("songuid"));
		val1.put("difficulty", option.difficulty + "");
		val1.put("score", info.score + "");
		val1.put("accomplish", option.accomplish + "");
		val1.put("useitem", useitem);
		val1.put("noteSelect", option.select + "");

		if(openDataBase()) {
			try{
				mDataBase.insert("recently_play", null, val1);
				mDataBase.close();
				// result becomes true once insert returns without throwing.
				result = true;
			}catch(SQLException e) {
				if(mDataBase != null){
					mDataBase.close();
				}
			}finally {
				if(mDataBase != null){
					mDataBase.close();
				}
			}
		}

		return result;
	}
	
	/**
	 * Returns the first score of the matching rows ordered by score descending, or -1 when none
	 * match or the database cannot be opened.
	 */
	public int getDataFromResult(int option, int difficulty, String trackuid){
		int maxnum = -1;

		String whereClause = "noteSelect = ? and trackuid = ? and difficulty = ?";
		// All three filters are bound as strings.
		String[] sq_where = {option + "", "" + trackuid, difficulty + ""};
		String rq_col[] = {"score"};
		
		Cursor cursor = null;
		if(openDataBase()) {
			try{
				cursor = mDataBase.query("recently_play", rq_col, whereClause, sq_where, null, null, "score desc", "1");
				while(cursor.moveToNext()) {
					maxnum = cursor.getInt(0);
				}
				
				cursor.close();
				mDataBase.close();
			}catch(SQLException e) {
				if(cursor != null) {
					cursor.close();
				}
			
				if(mDataBase != null){
					mDataBase.close();
				}
			}finally {
				if(cursor != null) {
					cursor.close();
				}
				
				if(mDataBase != null){
					mDataBase.close();
				}
			}
		}
		
		return maxnum;
	}
	
	/**
	 * With repeat_time 0, reads the latest stored playlist; otherwise stores data with repeat_time.
	 */
	public HashMap<String, Object> chkDataFromPlayList(long repeat_time, String data){
		HashMap<String, Object> map = null;
		Cursor cursor = null;
		byte[] jsonstr = null;
		if(openDataBase()) {
			try{
				if(repeat_time == 0){
					String[] col = {"json", "lasttime"};
					// Newest row by no; the map stays empty when the table has no rows.
					cursor = mDataBase.query("playlist2", col, null, null, null, null, "no desc", "1");
					map = new HashMap<String, Object>();
					while(cursor.moveToNext()) {
						jsonstr = cursor.getBlob(0);
						if(jsonstr != null){
							// The blob goes back through cryptoCode and is decoded with the
							// platform charset; lasttime is put even when the blob is null.
							map.put("json", new String(cryptoCode(jsonstr)));
						}
						map.put("lasttime", cursor.getLong(1));
					}
					
					cursor.close();
				}else{
					// With null data nothing is inserted, and since map is never built on this
					// branch the result is null.
					if(data != null) {
						ContentValues val1 = new ContentValues();
						val1.put("json", cryptoCode(data.getBytes()));
						val1.put("lasttime", repeat_time);
						mDataBase.insert("playlist2", null, val1);
					}
					mDataBase.close();
				}
			}catch(SQLException e) {
				if(cursor != null) {
					cursor.close();
				}

				if(mDataBase != null){
					mDataBase.close();
				}
				
				// Returns null on failure; the finally block still runs and closes the database
				// first.
				return null;
			}finally {
				if(repeat_time == 0){
					if(cursor != null) {
						cursor.close();
					}
				}

				if(mDataBase != null){
					mDataBase.close();
				}
			}
		}
		
		return map;
	}
}
