/*
 * Checks that a locked song in the playlist can be unlocked by buying a pack from the mini shop
 * its row opens. A registered user opens the playlist, and the locked row is recognised by the
 * unlock icon on its more button. Clicking the row brings up a dialog listing two packs, and
 * buying the first pack makes the row show the plain more icon again. The row helper finds a
 * song's row by its name text, and the more helper reports which drawable resource that row's
 * button was built from.
 */
package com.lordevik.shake.sjshake.playlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.sjshake.Host;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MiniShopTest {
	/**
	 * Set by launchRegistered inside the test; row and more read views from it, so they only work
	 * after the launch.
	 */
	private RootActivity root;

	@Before public void setUp() throws Exception { Host.start(); }
	@After public void tearDown() { Host.stop(); }

	@Test
	public void lockedSongBoughtFromMiniShop() {
		root = Host.launchRegistered("Buyer");
		Host.tap(root.findViewById(R.id.btnPlay));
		// Rows exist only once the list has loaded, so reading them earlier would give a null row.
		Host.until(() -> row("Night Shake") != null);
		assertEquals(R.drawable.sj_playlist_btn_unlock, more("Night Shake"));

		// The locked row opens the packs that hold the song.
		row("Night Shake").performClick();
		// The click above opened this dialog, so it is the latest one shown.
		Dialog mini = ShadowDialog.getLatestDialog();
		ViewGroup packs = mini.findViewById(R.id.playlist_minishop_layout);
		// The checks below read children 0 and 1 by position, so both packs must already be added.
		Host.until(() -> packs.getChildCount() == 2);
		assertEquals("Night pack", ((TextView) packs.getChildAt(0).findViewById(R.id.minishop_text)).getText());
		assertEquals("Night and Gold", ((TextView) packs.getChildAt(1).findViewById(R.id.minishop_text)).getText());

		// The free pack is taken and the song list reloaded: the song is open.
		Host.tap(packs.getChildAt(0).findViewById(R.id.minishop_buy));
		// The buy reloads the song list, so the icon is read again until the reloaded row shows
		// the open state.
		Host.until(() -> more("Night Shake") == R.drawable.sj_playlist_btn_more);
	}

	private View row(String title) {
		ListView list = root.findViewById(R.id.tblPlayList);
		// Only rows currently laid out as children are scanned, so a song scrolled out of view
		// gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.txtSongName);
			if (name != null && title.equals(name.getText().toString())) return list.getChildAt(i);
		}
		return null;
	}

	private int more(String title) {
		// Throws a NullPointerException when no row has this title, so callers first wait for the
		// row to appear.
		return shadowOf(((ImageView) row(title).findViewById(R.id.btnMore)).getDrawable()).getCreatedFromResId();
	}
}
