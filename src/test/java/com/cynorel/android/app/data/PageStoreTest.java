package com.cynorel.android.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageStoreTest {
	private final PageStore store = new PageStore(RuntimeEnvironment.getApplication());

	/**
	 * Collects column 1 of each row in order, the column the assertions below compare with URLs.
	 */
	private List<String> search(String filter) {
		List<String> urls = new ArrayList<String>();
		Cursor cursor = store.searchHistory(filter);
		while (cursor.moveToNext()) {
			urls.add(cursor.getString(1));
		}
		cursor.close();
		return urls;
	}

	@Test
	public void searchHistoryRules() {
		store.open();
		for (String url : new String[] { "http://alpha.test/", "http://beta.test/", "http://its.test/" }) {
			PageItem item = new PageItem();
			item.setUrl(url);
			store.addHistory(item);
		}

		// An empty or null filter gives no cursor at all, so these cannot go through search(),
		// whose moveToNext() would throw.
		assertNull(store.searchHistory(""));
		assertNull(store.searchHistory(null));
		// Quotes are stripped.
		assertEquals(List.of("http://its.test/"), search("it's"));
		// For "alpha be" (8 characters) a term counts above min(2, 8 / 3) = 2 characters: "be" does not.
		assertEquals(List.of("http://alpha.test/"), search("alpha be"));
		// For "alp bet" (7 characters) the terms need more than 2 characters, and both have 3.
		assertEquals(List.of("http://beta.test/", "http://alpha.test/"), search("alp bet"));
		store.close();
	}
}
