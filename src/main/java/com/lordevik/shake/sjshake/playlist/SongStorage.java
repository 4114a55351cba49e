/*
 * Holds one selected song's JSON, its card info and the player's mode, difficulty, speed, mirror
 * and hidden choices. It is passed to Detail, which copies them into BSGameOption.
 */
package com.lordevik.shake.sjshake.playlist;

import com.lordevik.shake.sjshake.utils.CardInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class SongStorage {
    private JSONObject _objSelJSON;
    private CardInfo _cardInfo;
    private int _iGameMode;
    private int _iGameDifficulty;
    private int _iGameSpeed;
    private boolean _mirror;
    private boolean _hidden;

    /**
     * Public and never set in this class, so it stays null until other code assigns it.
     */
    public ArrayList<String> arrGradeKeys;
    
    /**
     * Stores the references as given. The JSON object is shared, not copied, so later changes to
     * it show through get_objSelJSON.
     */
    public SongStorage(JSONObject objSelJSON, CardInfo cardInfo, int iGameMode, int iGameDifficulty, int iGameSpeed, boolean mirror, boolean hidden) {
        _objSelJSON = objSelJSON;
        _cardInfo = cardInfo;
        _iGameMode = iGameMode;
        _iGameDifficulty = iGameDifficulty;
        _iGameSpeed = iGameSpeed;
        _mirror = mirror;
        _hidden = hidden;
    }

    public JSONObject get_objSelJSON() {
        return _objSelJSON;
    }

    public CardInfo get_cardInfo() {
        return _cardInfo;
    }

    public int get_iGameMode() {
        return _iGameMode;
    }
    
    public int get_iGameDifficulty() {
        return _iGameDifficulty;
    }
    
    public int get_iGameSpeed() {
        return _iGameSpeed;
    }
    
    public boolean is_mirror() {
        return _mirror;
    }
    
    public boolean is_hidden() {
        return _hidden;
    }

}
