package com.cynorel.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.widget.EditText;
import android.widget.ListView;

import com.cynorel.android.app.data.PageItem;
import com.cynorel.android.app.data.PageStore;
import com.cynorel.android.app.mime.TagManagerHolder;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.rennolix.downloaderall.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebPagesActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final PageStore store = new PageStore(app);

	@Before
	public void storePages() {
		store.open();
		store.addBookmark(page("http://bookmark.test/"));
		store.addHistory(page("http://history.test/"));
		store.close();
	}

	private static PageItem page(String url) {
		PageItem item = new PageItem();
		item.setUrl(url);
		item.setTitle("Title of " + url);
		return item;
	}

	private WebPagesActivity start(int position) {
		return Robolectric.buildActivity(WebPagesActivity.class,
				new Intent(app, WebPagesActivity.class).putExtra("position", position)).setup().get();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static List<String> urls(Activity activity) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			urls.add(((Cursor) list(activity).getAdapter().getItem(i)).getString(1));
		}
		return urls;
	}

	/** Long-presses the first row and picks the context menu entry with the given title. */
	private static List<String> pickFromContextMenu(Activity activity, String title) {
		list(activity).showContextMenuForChild(list(activity).getChildAt(0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			titles.add(menu.getListView().getAdapter().getItem(i).toString());
		}
		menu.getListView().performItemClick(null, titles.indexOf(title), 0);
		shadowOf(activity.getMainLooper()).idle();
		return titles;
	}

	@Test
	public void eachListShowsItsPagesAndTheActionBarSwitchesThem() {
		WebPagesActivity activity = start(0);
		assertEquals(List.of("http://bookmark.test/"), urls(activity));

		activity.getActionBar().setSelectedNavigationItem(1);
		assertEquals(List.of("http://history.test/"), urls(activity));
	}

	@Test
	public void aTappedPageIsReturned() {
		WebPagesActivity activity = start(1);
		list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		PageItem item = (PageItem) shadowOf(activity).getResultIntent().getSerializableExtra("item");
		assertEquals("http://history.test/", item.getUrl());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteRemovesTheBookmark() {
		WebPagesActivity activity = start(0);
		List<String> offered = pickFromContextMenu(activity, "Delete");

		assertFalse(offered.contains("Add to bookmarks"));
		assertEquals(List.of(), urls(activity));
		store.open();
		Cursor bookmarks = store.getBookmarkCursor();
		assertEquals(0, bookmarks.getCount());
		bookmarks.close();
		store.close();
	}

	@Test
	public void clearHistoryAsksAndClearsOnlyOnOk() {
		WebPagesActivity activity = start(1);
		shadowOf(activity).clickMenuItem(R.id.action_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(List.of("http://history.test/"), urls(activity));

		shadowOf(activity).clickMenuItem(R.id.action_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(List.of(), urls(activity));
	}

	@Test
	public void copyPutsTheUrlOrTheTitleOnTheClipboard() {
		WebPagesActivity activity = start(1);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

		pickFromContextMenu(activity, "Copy URL");
		assertEquals("http://history.test/", clipboard.getText().toString());
		pickFromContextMenu(activity, "Copy title");
		assertEquals("Title of http://history.test/", clipboard.getText().toString());
	}

	@Test
	public void aHistoryPageIsAddedToBookmarksAsEdited() {
		WebPagesActivity activity = start(1);
		pickFromContextMenu(activity, "Add to bookmarks");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddBookmarkActivity.class.getName(), started.getComponent().getClassName());

		AddBookmarkActivity add = Robolectric.buildActivity(AddBookmarkActivity.class, started).setup().get();
		assertEquals("http://history.test/", ((EditText) add.findViewById(R.id.bookmark_url)).getText().toString());
		((EditText) add.findViewById(R.id.bookmark_title)).setText("Edited");
		add.findViewById(R.id.save).performClick();

		assertTrue(add.isFinishing());
		store.open();
		Cursor bookmarks = store.getBookmarkCursor();
		assertTrue(bookmarks.moveToFirst());
		assertEquals("http://history.test/", bookmarks.getString(1));
		assertEquals("Edited", bookmarks.getString(2));
		bookmarks.close();
		store.close();
	}

	@Test
	public void theInterstitialLoadsOnlyWhenTheContainerAllowsAndItsIntervalHasPassed() {
		// show_interstitial_pages, show_interstitial_interval, ms since last_ad_time, expect a load
		Object[][] cases = { { true, 1000L, 5000L, true }, { false, 1000L, 5000L, false },
				{ true, 0L, 5000L, false }, { true, 60000L, 5000L, false } };
		for (Object[] c : cases) {
			TagManagerHolder.setContainerHolder(new ContainerHolder(new Container(
					Map.of("show_interstitial_pages", c[0], "show_interstitial_interval", c[1]))));
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putLong("last_ad_time", System.currentTimeMillis() - (Long) c[2]).commit();
			ShadowLog.clear();

			WebPagesActivity activity = start(0);
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
			int expected = (Boolean) c[3] ? 1 : 0;
			assertEquals(expected, ShadowLog.getLogsForTag("InterstitialAd").stream()
					.filter(log -> log.msg.startsWith("loadAd")).count());
			assertEquals(expected, ShadowLog.getLogsForTag("InterstitialAd").stream()
					.filter(log -> log.msg.startsWith("show")).count());
		}
	}
}
