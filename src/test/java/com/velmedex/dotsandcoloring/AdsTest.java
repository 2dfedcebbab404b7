/*
 * Robolectric tests of the R.id.ad slot on the home and drawing screens. Each test sets the static
 * AppConstants and AdUtils values before building the activity it inspects. The @After hook clears
 * both flags, so later tests get the default banner. What the ad views were asked for is read from
 * their private fields by reflection.
 */
package com.velmedex.dotsandcoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The banner in R.id.ad. The ad SDKs are stand-ins, so what they were asked is read from their
 * fields.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@After
	public void reset() {
		AppConstants.MMEDIA = false;
		AppConstants.CHILD_DIRECTED = false;
	}

	/**
	 * Looks only at fields declared on the owner's exact runtime class, not its superclasses, and
	 * opens private ones for reading.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void adMobBannerIsRequestedAsDirectedAtChildrenWhenTheSettingsSaySo() throws Exception {
		AppConstants.CHILD_DIRECTED = true;
		Activity home = Robolectric.buildActivity(DotsandColoring.class).setup().get();
		// The home screen's request is expected to carry childDirected true. The drawing screen,
		// built after the flag is cleared, must carry false.
		assertEquals(true, field(field(home.findViewById(R.id.ad), "request"), "childDirected"));

		AppConstants.CHILD_DIRECTED = false;
		Activity drawing = Robolectric.buildActivity(CartoonsDrawing.class).setup().get();
		assertEquals(false, field(field(drawing.findViewById(R.id.ad), "request"), "childDirected"));
	}

	@Test
	public void millennialMediaBannerFillsTheSizedSlotAndRefreshesWhileInFront() throws Exception {
		AppConstants.MMEDIA = true;
		AdUtils.MMID = "4321";
		ActivityController<CartoonsDrawing> controller = Robolectric.buildActivity(CartoonsDrawing.class).setup();
		AdView slot = (AdView) controller.get().findViewById(R.id.ad);
		// At the default test density of 1, the phone size of 320 × 50 dp comes out as 320 × 50
		// pixels.
		assertEquals(320, slot.getLayoutParams().width);
		assertEquals(50, slot.getLayoutParams().height);
		assertSame(slot, AdUtils.adViewFromXml.getParent());
		assertEquals("4321", field(AdUtils.adViewFromXml, "apid"));
		// With MMEDIA on, the slot itself holds no request; only the added MMEDIA view fetches
		// ads.
		assertEquals(null, field(slot, "request"));

		// Idling delivers the message that onResume sent, which is the first getAd. Thirty more
		// seconds bring the second request. After pause, onPause has removed the pending message,
		// so ninety seconds add none.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, field(AdUtils.adViewFromXml, "requests"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(2, field(AdUtils.adViewFromXml, "requests"));
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals(2, field(AdUtils.adViewFromXml, "requests"));

		// The tablet qualifiers must give the 728 × 90 size, again at density 1.
		RuntimeEnvironment.setQualifiers("w1024dp-h768dp");
		ViewGroup tablet = (ViewGroup) Robolectric.buildActivity(DotsandColoring.class).setup().get().findViewById(R.id.ad);
		assertEquals(728, tablet.getLayoutParams().width);
		assertEquals(90, tablet.getLayoutParams().height);
	}
}
