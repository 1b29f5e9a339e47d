/*
 * Shows saved bookmarks or browsing history in a list, switched through an action bar drop-down,
 * and returns a tapped page to the caller as the activity result. The drop-down callback loads the
 * chosen table from PageStore into a PageListAdapter and records the tab in mode. The context menu
 * and delete actions read mode to pick the table. Long-press items copy, share, delete or bookmark
 * a row, and each database use is wrapped in open and close. On resume it may load a full-screen
 * ad, spaced out by a timestamp kept in shared preferences.
 */
package com.cynorel.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cynorel.android.app.CynorelApp;
import com.cynorel.android.app.data.PageItem;
import com.cynorel.android.app.data.PageStore;
import com.rennolix.downloaderall.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class WebPagesActivity extends LockBaseActivity implements ActionBar.OnNavigationListener,
		AdapterView.OnItemClickListener {
	/**
	 * Holds this activity so that anonymous listeners and dialogs can use it as their context.
	 */
	private Context context;
	/**
	 * These items are kept so that onContextItemSelected can tell which entry was chosen by
	 * comparing references, and so that clearItem can be shown or hidden when the tab changes.
	 */
	private MenuItem deleteItem, shareItem, addBookmarkItem,
			copyUrlItem, copyTitleItem, clearItem;

	private PageStore database;
	/**
	 * Holds 0 while bookmarks are listed and 1 while history is listed; it is set in
	 * onNavigationItemSelected.
	 */
	private int mode;
	private ListView listView;
	private InterstitialAd interstitialAd;

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131755010, menu);
		// The clear action is only meaningful for history, so a reference to it is kept for
		// onNavigationItemSelected to toggle.
		clearItem = menu.findItem(R.id.action_clear);
		Intent intent = getIntent();
		if (intent.getExtras() != null
				&& intent.getExtras().containsKey("position")) {
			int position = intent.getExtras().getInt("position");
			// Selecting a navigation entry here fires onNavigationItemSelected, which loads the
			// list; an extra "position" picks the start tab, else bookmarks. This runs after
			// onCreate, so clearItem already exists when it toggles its visibility.
			getSupportActionBar().setSelectedNavigationItem(position);
		} else {
			getSupportActionBar().setSelectedNavigationItem(0);
		}

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = true;
		if (item.getItemId() == R.id.action_clear) {
			new AlertDialog.Builder(context)
					.setMessage(2131165247)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The clear item is visible only on the history tab, so the
									// current adapter holds a history cursor. changeCursor swaps
									// in the now empty result and closes the old cursor.
									PageListAdapter adapter = (PageListAdapter) getCurrentAdapter();
									database.open();
									database.clearHistory();
									adapter.changeCursor(database
											.getHistoryCursor());
									database.close();
									CynorelApp.tracker
											.send(new HitBuilders.EventBuilder()
													.setCategory("web_pages")
													.setAction("action")
													.setLabel("clear").build());

								}
							}).setNegativeButton(android.R.string.cancel, null).show();
		} else if (item.getItemId() == android.R.id.home) {
			// The action bar home button behaves the same as the back key.
			onBackPressed();
		} else {

			itemSelected = super.onOptionsItemSelected(item);
		}

		return itemSelected;
	}

	public void onCreate(Bundle savedInstanceState) {
		// The context is set before super.onCreate so it is already available to anything that
		// runs during the base class setup.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(2130903067);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
				context, 2131623936,
				android.R.layout.simple_dropdown_item_1line);

		list.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		// In list navigation mode, the adapter's entries make up the drop-down that switches
		// between the bookmark and history tabs.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		getSupportActionBar().setListNavigationCallbacks(list, this);

		database = new PageStore(context);
		// Registering the list enables long-press menus, which are built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(WebPagesActivity.this);
		long currentTime = System.currentTimeMillis();
		// When no time is stored yet, the default is now, so the difference is zero. The else-if
		// branch then saves a baseline, and the first ad can appear only after a full interval has
		// passed.
		long last_ad_time = preferences.getLong("last_ad_time", currentTime);
		long intervalTime = container
				.getLong("show_interstitial_interval");
		boolean interstitial_pages = container
				.getBoolean("show_interstitial_pages");
		// Worked example: with an interval of 600000 ms, a stored time of 1000 and now at 700000,
		// the elapsed 699000 is at least 600000, so an ad is requested. The timestamp is then
		// reset, which starts the next interval.
		if (interstitial_pages
				&& intervalTime > 0 && (currentTime - last_ad_time) >= intervalTime) {

			String unitId = "ca-app-pub-0000000000000000/0000000000";

			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(unitId);
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					// The ad is shown as soon as it finishes loading, rather than being held for
					// later.
					interstitialAd.show();
				}

			});

			AdRequest request = new AdRequest.Builder().build();
			interstitialAd.loadAd(request);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putLong("last_ad_time", currentTime);
			edit.commit();
		} else if ((currentTime - last_ad_time) == 0) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putLong("last_ad_time", currentTime);
			edit.commit();
		}

	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		deleteItem = menu.add(2131165294);
		shareItem = menu.add(2131165301);
		// Adding to bookmarks is offered only in history mode. In bookmark mode, the old
		// addBookmarkItem reference cannot match any item of the new menu.
		if (mode == 1) {
			addBookmarkItem = menu.add(2131165232);
		}
		copyUrlItem = menu.add(android.R.string.copyUrl);
		copyTitleItem = menu.add(2131165249);

	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// Row cursors come from PageStore with columns ordered _id, url, title, date, so indexes
		// 1, 2 and 3 are url, title and date.
		SQLiteCursor c = (SQLiteCursor) getCurrentAdapter().getItem(position);

		PageItem item = new PageItem();
		item.setTitle(c.getString(2));
		item.setUrl(c.getString(1));
		item.setDate(new Date(c.getLong(3)));
		Intent intent = new Intent();
		// PageItem is Serializable, which lets it travel as an intent extra back to the activity
		// that started this one.
		intent.putExtra("item", item);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	public boolean onContextItemSelected(MenuItem item) {
		// check the selected menu item
		AdapterView.AdapterContextMenuInfo info = null;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			e.printStackTrace();
			return false;
		}
		// The menu info gives the list position of the long-pressed row, and the adapter moves its
		// cursor to that row.
		SQLiteCursor c = (SQLiteCursor) getCurrentAdapter().getItem(
				info.position);
		PageItem pageItem = new PageItem();
		pageItem.setTitle(c.getString(2));
		pageItem.setUrl(c.getString(1));
		pageItem.setDate(new Date(c.getLong(3)));
		pageItem.setId(c.getInt(0));
		if (item == addBookmarkItem) {
			// The new bookmark is stamped with the current time instead of the time of the history
			// visit.
			pageItem.setDate(new Date());
			Intent intent = new Intent(this, AddBookmarkActivity.class);
			intent.putExtra("item", pageItem);
			startActivity(intent);
			CynorelApp.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("web_pages").setAction("action")
					.setLabel("addToBookmarksMenuItem").build());
		} else if (item == deleteItem) {
			PageListAdapter adapter = (PageListAdapter) getCurrentAdapter();
			database.open();

			// Mode picks the table: 0 deletes from bookmarks, otherwise from history. Each branch
			// then reloads the same table so the list reflects the deletion.
			if (mode == 0) {
				database.deleteBookmark((int) pageItem.getId());
				adapter.changeCursor(database.getBookmarkCursor());
			} else {
				database.deleteHistory((int) pageItem.getId());
				adapter.changeCursor(database.getHistoryCursor());
			}
			database.close();
			CynorelApp.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("web_pages").setAction("action")
					.setLabel("deleteMenuItem").build());
		} else if (item == copyUrlItem) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(pageItem.getUrl());
			CynorelApp.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("web_pages").setAction("action")
					.setLabel("copyUrlMenuItem").build());
		} else if (item == copyTitleItem) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(pageItem.getTitle());
		} else if (item == shareItem) {
			BrowserActivity.shareUrl(context, pageItem.getUrl());
			CynorelApp.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("web_pages").setAction("action")
					.setLabel("share").build());
		}
		return true;
	}

	// Called when an entry of the action bar navigation list is selected.
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (itemPosition == 0) {
			database.open();
			setPageAdapter(new PageListAdapter(this, database.getBookmarkCursor()));
			database.close();
			mode = 0;
			// clearItem is still null if this callback runs before onCreateOptionsMenu has
			// assigned it.
			if (clearItem != null) {
				clearItem.setVisible(false);
			}
			CynorelApp.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("web_pages").setAction("action")
					.setLabel("bookmarks").build());
		} else if (itemPosition == 1) {
			database.open();
			setPageAdapter(new PageListAdapter(this, database.getHistoryCursor()));
			database.close();
			mode = 1;
			if (clearItem != null) {
				clearItem.setVisible(true);
			}
			CynorelApp.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("web_pages").setAction("action")
					.setLabel("history").build());
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Passing null detaches the list and closes the last cursor through setPageAdapter.
		setPageAdapter(null);
		super.onDestroy();
	}

	public ListAdapter getCurrentAdapter() {
		return listView.getAdapter();
	}

	/**
	 * The old adapter is read before the swap so that its cursor can be closed only once the list
	 * no longer uses it.
	 */
	public void setPageAdapter(PageListAdapter adapter) {
		// The replaced adapter's cursor is closed.
		CursorAdapter old = (CursorAdapter) getCurrentAdapter();
		listView.setAdapter(adapter);
		if (old != null) {
			old.getCursor().close();
		}

	}

	/**
	 * Binds rows from a PageStore cursor whose columns are _id, url, title and date, adding a
	 * favicon loaded from app storage.
	 */
	public static class PageListAdapter extends CursorAdapter {
		/**
		 * When false, the date view of each bound row is hidden.
		 */
		private boolean showDate;
		LayoutInflater inflater;

		private Activity activity;

		public PageListAdapter(Activity activity, Cursor cursor,
				boolean showDate) {
			super(activity, cursor);
			inflater = LayoutInflater.from(activity);
			this.activity = activity;
			this.showDate = showDate;
		}

		public PageListAdapter(Activity activity, Cursor cursor) {
			// The two-argument form shows dates.
			this(activity, cursor, true);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView titleView = (TextView) view.findViewById(R.id.text1);
			TextView urlView = (TextView) view.findViewById(R.id.text2);
			TextView timeView = (TextView) view.findViewById(R.id.text_date);
			if (!showDate) {
				timeView.setVisibility(View.GONE);
			}

			ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
			String url = cursor.getString(1);
			// The default icon is set first, so a recycled row does not keep the previous row's
			// image while Picasso loads, or when the URL cannot be parsed.
			icon.setImageResource(2130837627);
			try {

				File file = new File(activity.getDir("myicons", Context.MODE_PRIVATE)
						.getAbsolutePath()
						+ "/"
						+ new URL(url).getHost().replace("/", "")
								.replace(":", ""));
				Picasso.with(activity).load(file).into(icon);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			titleView.setMaxLines(2);
			urlView.setSingleLine();
			titleView.setText(cursor.getString(2));
			urlView.setText(url);
			// The stored date is in epoch milliseconds and is shown relative to now, for example
			// as "5 minutes ago".
			timeView.setText(DateUtils.getRelativeTimeSpanString(cursor
					.getLong(3)));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflating without attaching to the parent leaves it to the ListView to add the row.
			return inflater.inflate(2130903083, parent,
					false);
		}
	}

}
