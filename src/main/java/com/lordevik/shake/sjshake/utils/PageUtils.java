/*
 * Groups a JSON card list for display: into fixed-size pages, by artist, by grade, or by artist
 * and then grade; it also merges and extends card arrays. Each grouping returns a list of
 * single-entry HashMaps in input page or name order. A grouping returns null when the list is null
 * or a JSONException is hit. The grouping calls also leave results in public fields (list length,
 * page count, artist and grade names), which callers read afterwards.
 */
package com.lordevik.shake.sjshake.utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageUtils {
	/**
	 * <pre>
	 * 페이징과 정렬을 위한 Utils
	 * </pre>
	 */
	public int iMaxPageCard = 20;	// 한 페이지당 최대 20개로 설정
	/**
	 * Card count from the most recent setPagingList call.
	 */
	public int _listLength;
	public int iMaxPage;			// 전체 페이지 수
	public String[] strArtistName;	// 아티스트 정보를 각각의 객체로 받음
	public String[] strGrade;		// 그레이드 정보를 각각의 객체로 받음

	/**
	 * <pre>
	 * 페이지 카드에 대한 Array 정렬
	 * </pre>
	 */
	public ArrayList<HashMap<String, JSONArray>> setPagingList(JSONArray mLists) {
		if (mLists != null) {
			try {
				int iStartPage = 0;
				int iEndPage = 0;
				boolean bEndChecked = false;

				_listLength = mLists.length();

				ArrayList<HashMap<String, JSONArray>> mHashList = new ArrayList<HashMap<String, JSONArray>>();

				// Worked example with 20 per page: 45 cards give 45 / 20 + 1 = 3 pages, the last
				// one short; 40 cards give exactly 2 pages; 0 cards give 1 empty page.
				if (mLists.length() == 0 || mLists.length() % iMaxPageCard != 0) {
					iMaxPage = mLists.length() / iMaxPageCard + 1;
					bEndChecked = true;
				} else {
					iMaxPage = mLists.length() / iMaxPageCard;
				}

				for (int i = 0; i < iMaxPage; i++) {
					JSONArray mPage = new JSONArray();

					HashMap<String, JSONArray> mHashMap = new HashMap<String, JSONArray>();

					// Only a short last page ends at the list length; every other page ends 20
					// past the previous end, so 45 cards are split as 0–19, 20–39 and 40–44.
					if (i == iMaxPage - 1 && bEndChecked) {
						iEndPage = mLists.length();
					} else {
						iEndPage += iMaxPageCard;
					}

					for (int j = iStartPage; j < iEndPage; j++) {
						JSONObject mObjList = mLists.getJSONObject(j);
						mPage.put(mObjList);
					}

					iStartPage += iMaxPageCard;

					// Each page sits alone in its own map, keyed by its index as a string: "0",
					// "1" and so on.
					mHashMap.put(String.valueOf(i), mPage);
					mHashList.add(mHashMap);
				}
				return mHashList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public JSONArray setCombineList(JSONArray orignal, JSONObject addCard, String strCardGetUID1, String strCardGetUID2) {
		JSONArray _copy = new JSONArray();

		try {
			for (int i = 0; i < orignal.length(); i++) {
				JSONObject mObjList = orignal.getJSONObject(i);
				// Every card whose card_get_uid matches either id is dropped. A card lacking
				// card_get_uid stops the copy at that point, yet addCard is still appended
				// afterwards.
				if (!strCardGetUID1.equals(mObjList.getString("card_get_uid")) && !strCardGetUID2.equals(mObjList.getString("card_get_uid"))) {
					_copy.put(mObjList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		_copy.put(addCard);

		return _copy;
	}

	/**
	 * Appends into orignal itself and returns that same array, so the caller's array is changed.
	 */
	public JSONArray addCard(JSONArray orignal, JSONArray addCards) {
		try {
			for (int i = 0; i < addCards.length(); i++) {
				JSONObject mObjList = addCards.getJSONObject(i);
				orignal.put(mObjList);
			}
			return orignal;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orignal;

	}

	/**
	 * <pre>
	 * 아티스트별 정렬
	 * </pre>
	 */
	public ArrayList<HashMap<String, JSONArray>> setArtistsSortList(JSONArray mLists, JSONArray mArtists) {
		if (mLists != null) {
			try {
				ArrayList<HashMap<String, JSONArray>> mHashList = new ArrayList<HashMap<String, JSONArray>>();

				strArtistName = new String[mArtists.length()];

				for (int i = 0; i < mArtists.length(); i++) {
					JSONArray mSortArtist = new JSONArray();
					strArtistName[i] = mArtists.getString(i);

					HashMap<String, JSONArray> mHashMap = new HashMap<String, JSONArray>();
					for (int j = 0; j < mLists.length(); j++) {
						JSONObject mObjList = mLists.getJSONObject(j);
						// A card whose artist is not in mArtists lands in no group, while an
						// artist with no cards still gets an empty array.
						if (strArtistName[i].equals(mObjList.getString("artist"))) {
							mSortArtist.put(mObjList);
						}
					}


					mHashMap.put(strArtistName[i], mSortArtist);
					mHashList.add(mHashMap);
				}
				return mHashList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * <pre>
	 * 등급별 정렬
	 * </pre>
	 */
	public ArrayList<HashMap<String, JSONArray>> setGradeSortList(JSONArray mLists, JSONArray mGrades) {
		if (mLists != null) {
			try {
				ArrayList<HashMap<String, JSONArray>> mHashList = new ArrayList<HashMap<String, JSONArray>>();

				strGrade = new String[mGrades.length()];

				// Groups follow the order of mGrades; a card missing grade_name throws, and the
				// whole call then returns null.
				for (int i = 0; i < strGrade.length; i++) {
					JSONArray mSortGrade = new JSONArray();
					strGrade[i] = mGrades.getString(i);

					HashMap<String, JSONArray> mHashMap = new HashMap<String, JSONArray>();
					for (int j = 0; j < mLists.length(); j++) {
						JSONObject mObjList = mLists.getJSONObject(j);
						if (strGrade[i].equals(mObjList.getString("grade_name"))) {
							mSortGrade.put(mObjList);
						}
					}

					mHashMap.put(strGrade[i], mSortGrade);
					mHashList.add(mHashMap);
				}
				return mHashList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public ArrayList<HashMap<String, ArrayList<HashMap<String, JSONArray>>>> setArtistsAndGradeSortList(JSONObject mJSONArray) {
		try {
			if (mJSONArray != null) {
				// All three keys are required; if any one is missing, the call throws and the
				// method returns null.
				JSONArray mArtists = mJSONArray.getJSONArray("artists");
				JSONArray mGrades = mJSONArray.getJSONArray("grades");
				JSONArray mLists = mJSONArray.getJSONArray("list");

				ArrayList<HashMap<String, ArrayList<HashMap<String, JSONArray>>>> mHashList = new ArrayList<HashMap<String, ArrayList<HashMap<String, JSONArray>>>>();

				strArtistName = new String[mArtists.length()];
				strGrade = new String[mGrades.length()];

				for (int i = 0; i < mArtists.length(); i++) {
					strArtistName[i] = mArtists.getString(i);
					HashMap<String, ArrayList<HashMap<String, JSONArray>>> mArtistMap = new HashMap<String, ArrayList<HashMap<String, JSONArray>>>();
					ArrayList<HashMap<String, JSONArray>> mGradeList = new ArrayList<HashMap<String, JSONArray>>();
					// Every card is scanned once for each artist and grade pair, so the work grows
					// as artists × grades × cards. strGrade is refilled with the same names on
					// each artist pass.
					for (int j = 0; j < strGrade.length; j++) {
						strGrade[j] = mGrades.getString(j);
						JSONArray mSortGrade = new JSONArray();
						HashMap<String, JSONArray> mGradeMap = new HashMap<String, JSONArray>();
						for (int k = 0; k < mLists.length(); k++) {
							JSONObject mObjList = mLists.getJSONObject(k);
							if (strGrade[j].equals(mObjList.getString("grade_name")) && strArtistName[i].equals(mObjList.getString("artist"))) {
								mSortGrade.put(mObjList);
							}
						}
						mGradeMap.put(strGrade[j], mSortGrade);
						mGradeList.add(mGradeMap);
					}
					mArtistMap.put(strArtistName[i], mGradeList);
					mHashList.add(mArtistMap);
				}
				return mHashList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
