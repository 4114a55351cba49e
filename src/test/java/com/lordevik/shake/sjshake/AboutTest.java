/*
 * Drives the About screen of a registered app through its tabs. The first tab's page loads into a
 * WebView, which is the tab container's last child. The event button changes that view's URL. The
 * album button takes the WebView out of the container and shows a list of albums, and each row
 * opens a detail dialog. The helpers at the end reduce views to drawable ids and visible text, so
 * every assertion compares plain values.
 */
package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main > About: the Facebook and event pages, the album list from the shipped database and an album. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/**
	 * Host.start must come before any launch. It resets the database helper, starts the server and
	 * puts its address in the shake.server property.
	 */
	@Before public void setUp() throws Exception { Host.start(); }
	@After public void tearDown() { Host.stop(); }

	@Test
	public void tabsAlbumListAndAlbumDialog() {
		RootActivity root = Host.launchRegistered("About");
		Host.tap(root.findViewById(R.id.btnAbout));
		ViewGroup tabs = root.findViewById(R.id.tabContent);
		// Taking the last child assumes the WebView was added after the container's other
		// children. The closing assertSame checks that it comes back to this same container.
		WebView web = (WebView) tabs.getChildAt(tabs.getChildCount() - 1);
		assertEquals("http://www.facebook.com/superjunior", shadowOf(web).getLastLoadedUrl());
		// Links of the Facebook page stay in the view, those of the event page open outside.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.facebook.com/photos");
		assertEquals("http://www.facebook.com/photos", shadowOf(web).getLastLoadedUrl());
		Host.tap(root.findViewById(R.id.shake_about_btn_event));
		assertEquals("http://api.app.example/interface/kakao_event.do", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://store.example/event");
		// The outside link shows up only as a started intent. Joining its action and data lets one
		// assertion check both.
		Intent opened = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://store.example/event", opened.getAction() + " " + opened.getData());

		Host.tap(root.findViewById(R.id.shake_about_btn_album));
		// The album tab detaches the WebView instead of hiding it, so its parent stays null until
		// the first tab is tapped again.
		assertNull(web.getParent());
		ListView albums = root.findViewById(R.id.tblAlbumList);
		// Idling the looper lets the adapter lay out its rows before the children are counted.
		Host.run(100);
		// Newest first, each cover the drawable named by the database's cover column.
		assertEquals(2, albums.getChildCount());
		assertEquals("Second Album 2011.08.01", texts(albums.getChildAt(0)));
		assertEquals(R.drawable.sj_img_cover_02, resource(albums.getChildAt(0).findViewById(R.id.imgCover)));
		assertEquals("First Album 2010.05.01", texts(albums.getChildAt(1)));
		assertEquals(R.drawable.sj_img_cover_01, resource(albums.getChildAt(1).findViewById(R.id.imgCover)));

		// performClick reaches the row's listener without a touch. The dialog it opens is read
		// back as the latest one recorded.
		albums.getChildAt(0).performClick();
		Dialog album = ShadowDialog.getLatestDialog();
		Host.run(100);
		assertEquals(R.drawable.sj_img_cover_02, resource(album.findViewById(R.id.sj_about_albumlist_btn_item_picture)));
		ListView tracks = album.findViewById(R.id.sj_about_info_detail_item_list);
		// Buttons and hidden views are skipped, so this is the visible title, date and track names
		// in view order.
		assertEquals("Second Album 2011.08.01 Morning Title Song Last Dance", texts(album.findViewById(R.id.sj_about_albumlist_info_dialog)));
		// The third row, at index 2, shows the drawable for track 3, so track numbers start at
		// one.
		assertEquals(R.drawable.sj_purchase_txt_tracknum3,
				resource(tracks.getChildAt(2).findViewById(R.id.shake_account_shop_dialog_cell_img_num)));
		album.findViewById(R.id.sj_about_albumlist_info_dialog_btn_back).performClick();
		assertFalse(album.isShowing());

		Host.tap(root.findViewById(R.id.shake_about_btn_fbook));
		assertSame(tabs, web.getParent());
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from. Any view that is not an
	 * ImageView fails the cast.
	 */
	private static int resource(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The texts shown in the view, buttons left out. */
	private static String texts(View view) {
		List<String> shown = new ArrayList<String>();
		collect(view, shown);
		return String.join(" ", shown);
	}

	private static void collect(View view, List<String> shown) {
		// Button extends TextView, so the early return is what keeps button labels out. It also
		// skips anything inside a button.
		if (view instanceof android.widget.Button) return;
		// isShown also requires every ancestor to be visible, so text in a hidden parent is left
		// out.
		if (view instanceof TextView && view.isShown()) shown.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), shown);
	}
}
