/*
 * Callback that SongMessager.reloadSong forwards to for reloading songs.
 */
package com.lordevik.shake.sjshake.playlist;

public interface SongListLisener {
    public void reloadSong();
}
