package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordevik.shake.sjshake.main.MainView;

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
	public void launcherThroughRegistrationToMainMenu() {
		RootActivity root = Host.launchRegistered("Tester");
		assertTrue(root.visibleFragment() instanceof MainView);
	}
}
