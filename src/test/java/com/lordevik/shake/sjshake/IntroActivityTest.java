/*
 * Checks that the splash shows a 12-frame animation, ignores back, and closes itself with
 * RESULT_OK after about six seconds. Two callbacks are queued on the paused main looper before
 * setup, to fire at 2 s and 5.5 s of simulated time. The first presses back and each records
 * whether the activity is already finishing. The clock is then advanced past the six-second mark
 * before the asserts run.
 */
package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void splashPlaysItsFramesIgnoresBackAndFinishesOkAfterSixSeconds() {
		ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class);
		IntroActivity intro = controller.get();
		// Slot 0 is read just after back at 2 s; slot 1 at 5.5 s, half a second before the splash
		// is due to end.
		boolean[] finishingEarly = new boolean[2];
		Handler main = new Handler(Looper.getMainLooper());
		// Each animation frame moves the host's clock on, so these run while the splash plays.
		main.postDelayed(() -> { intro.onBackPressed(); finishingEarly[0] = intro.isFinishing(); }, 2000);
		main.postDelayed(() -> finishingEarly[1] = intro.isFinishing(), 5500);

		controller.setup();
		// Seven seconds passes the six-second end with a margin, so the finish has run before the
		// asserts read it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

		ImageView frames = intro.findViewById(R.id.shake_intro_img_loding);
		assertEquals(12, ((AnimationDrawable) frames.getBackground()).getNumberOfFrames());
		assertFalse("back must not end the splash", finishingEarly[0]);
		assertFalse("the splash lasts 6 s", finishingEarly[1]);
		assertTrue(intro.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
	}
}
