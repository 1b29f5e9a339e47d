package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for AppCompat's activity base, which no registry serves: getSupportActionBar() gives
 * the ActionBar stand-in over the framework's action bar.
 */
public class AppCompatActivity extends Activity {
	private ActionBar actionBar;

	/**
	 * Never null, unlike AppCompat's.
	 */
	public ActionBar getSupportActionBar() {
		if (actionBar == null) {
			actionBar = new ActionBar(getActionBar());
		}
		return actionBar;
	}
}
