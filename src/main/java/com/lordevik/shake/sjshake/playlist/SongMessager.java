/*
 * Keeps one app-wide SongListLisener so other code can ask the registered song list to reload.
 */
package com.lordevik.shake.sjshake.playlist;

public class SongMessager {
    private static SongMessager _instance;
    private SongListLisener _songListLisener;

    public static SongMessager getInstance() {
        if (_instance == null) {
            _instance = new SongMessager();
        }
        return _instance;
    }

    public void putSongListLisener(SongListLisener songLL) {
        this._songListLisener = songLL;
    }

    public void reloadSong() {
        // Throws NullPointerException if no listener was registered since this instance was
        // created.
        this._songListLisener.reloadSong();
    }

    public static void release() {
        _instance = null;
    }
}
