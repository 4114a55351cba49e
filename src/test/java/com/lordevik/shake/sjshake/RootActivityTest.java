package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lordevik.shake.sjshake.about.About;
import com.lordevik.shake.sjshake.account.AccountCNickname;
import com.lordevik.shake.sjshake.account.AccountList;
import com.lordevik.shake.sjshake.cardlist.CardMenu;
import com.lordevik.shake.sjshake.main.MainView;
import com.lordevik.shake.sjshake.playlist.PlayList;
import com.lordevik.shake.sjshake.rank.Ranklist;
import com.lordevik.shake.sjshake.shop.Shop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
	@Before public void setUp() throws Exception { Host.start(); }
	@After public void tearDown() { Host.stop(); }

	@Test
	public void firstRunRegistersThenEachMenuButtonPushesItsScreenAndBackPopsIt() {
		RootActivity root = Host.launch();
		assertTrue(root.visibleFragment() instanceof AccountCNickname);
		root.onBackPressed();
		assertTrue("back is ignored before an account exists", root.visibleFragment() instanceof AccountCNickname);

		root = Host.launchRegistered(root, "Tester");
		MainView main = (MainView) root.visibleFragment();
		assertEquals(View.VISIBLE, root.mainBack.btnBack.getVisibility());

		int[] buttons = {R.id.btnPlay, R.id.btnRank, R.id.btnAccount, R.id.shake_main_btn_shop, R.id.btnCard, R.id.btnAbout};
		Class<?>[] screens = {PlayList.class, Ranklist.class, AccountList.class, Shop.class, CardMenu.class, About.class};
		for (int i = 0; i < buttons.length; i++) {
			Host.tap(root.findViewById(buttons[i]));
			Host.run(1000);
			assertSame(screens[i], root.visibleFragment().getClass());
			if (i % 2 == 0) Host.tap(root.mainBack.btnBack); else root.onBackPressed();
			Host.run(1000);
			assertSame(main, root.visibleFragment());
		}
		root.onBackPressed();
		assertTrue(root.isFinishing());
	}
}
