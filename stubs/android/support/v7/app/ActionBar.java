package android.support.v7.app;

import android.widget.SpinnerAdapter;

/**
 * Stand-in for AppCompat's ActionBar, which no registry serves: hands on to the framework's
 * ActionBar and its list navigation.
 */
public class ActionBar {
	private final android.app.ActionBar actionBar;

	public ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	/** Selects a navigation entry. */
	public void a(int position) {
		actionBar.setSelectedNavigationItem(position);
	}

	/** Shows or hides the title. */
	public void b(boolean show) {
		actionBar.setDisplayShowTitleEnabled(show);
	}

	/** Sets the navigation mode; 1 is a list. */
	public void b(int mode) {
		actionBar.setNavigationMode(mode);
	}

	/** Sets the navigation list and the callback for its entries. */
	public void a(SpinnerAdapter adapter, final b_2 callback) {
		actionBar.setListNavigationCallbacks(adapter, new android.app.ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				return callback.a(itemPosition, itemId);
			}
		});
	}

	/** Navigation callback. */
	public interface b_2 {
		boolean a(int itemPosition, long itemId);
	}
}
