/*
 * Each test builds a SplashActivity through setup and checks the start-up state of the app, the
 * labels of the three buttons and what each button does. Effects are seen through the intents the
 * activity starts and through the log lines that the ad stubs write, so the assertions depend on
 * those stubs' tags and messages.
 */
package com.rennolix.downloaderall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynorel.android.app.CynorelApp;
import com.cynorel.android.app.activity.BrowserActivity;
import com.cynorel.android.app.mime.TagManagerHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

	private Button button(int index) {
		ViewGroup root = (ViewGroup) splash.findViewById(android.R.id.content);
		// Relies on the content view's first child holding a group whose children are the buttons
		// in order, so a layout change moves these indexes.
		return (Button) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(index);
	}

	private long shown(String tag) {
		// Counts the log lines of one tag that begin with "showAd", which the ad stubs write each
		// time an ad is shown.
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith("showAd")).count();
	}

	@Test
	public void appStartsTrackingAndSplashShowsThreeButtons() {
		assertNotNull(CynorelApp.tracker);
		assertNotNull(TagManagerHolder.getContainerHolder().getContainer());
		assertEquals("ENTER", button(0).getText().toString());
		assertEquals("WATCH NEW APPS", button(1).getText().toString());
		assertEquals("Rate App", button(2).getText().toString());
	}

	@Test
	public void enterOpensBrowser() {
		button(0).performClick();
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void watchNewAppsShowsStartAppUntilTheVideoLoadsThenTheVideo() {
		button(1).performClick();
		// Before the rewarded video has loaded, the button falls back to the StartApp ad.
		assertEquals(1, shown("StartAppAd"));
		assertEquals(0, shown("RewardedVideo"));

		// The loaded video shows on its own, and again on the button.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(1));
		button(1).performClick();
		assertEquals(2, shown("RewardedVideo"));
		assertEquals(1, shown("StartAppAd"));
	}

	@Test
	public void rateAppOpensMarketElseStorePage() {
		button(2).performClick();
		assertEquals("market://details?id=com.rennolix.downloaderall",
				shadowOf(splash).getNextStartedActivity().getDataString());

		// Nothing handles market:, so the store's web page opens.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String page = "http://play.google.com/store/apps/details?id=com.rennolix.downloaderall";
		shadowOf(splash.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
		button(2).performClick();
		assertEquals(page, shadowOf(splash).getNextStartedActivity().getDataString());
	}
}
