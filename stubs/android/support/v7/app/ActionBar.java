/*
 * Wraps the framework ActionBar given at construction, forwarding each call and adapting the
 * listener interface to the framework's.
 */
package android.support.v7.app;

import android.widget.SpinnerAdapter;

/**
 * Stand-in for AppCompat's ActionBar, which no registry serves: hands on to the framework's
 * ActionBar and its list navigation.
 */
public class ActionBar {
	public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

	private final android.app.ActionBar actionBar;

	public ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setSelectedNavigationItem(int position) {
		actionBar.setSelectedNavigationItem(position);
	}

	public void setDisplayShowTitleEnabled(boolean show) {
		actionBar.setDisplayShowTitleEnabled(show);
	}

	public void setNavigationMode(int mode) {
		actionBar.setNavigationMode(mode);
	}

	public void setListNavigationCallbacks(SpinnerAdapter adapter, final OnNavigationListener callback) {
		actionBar.setListNavigationCallbacks(adapter, new android.app.ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				return callback.onNavigationItemSelected(itemPosition, itemId);
			}
		});
	}

	public interface OnNavigationListener {
		boolean onNavigationItemSelected(int itemPosition, long itemId);
	}
}
