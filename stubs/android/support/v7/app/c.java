package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for AppCompat's AlertDialog (c, with its Builder a_2), which no registry serves: hands
 * on to the framework's AlertDialog.
 */
public class c {
	private final AlertDialog dialog;

	c(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		dialog.show();
	}

	public static class a_2 {
		private final AlertDialog.Builder builder;

		public a_2(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		/** Title. */
		public a_2 a(int titleId) {
			builder.setTitle(titleId);
			return this;
		}

		/** Message. */
		public a_2 b(int messageId) {
			builder.setMessage(messageId);
			return this;
		}

		/** Positive button. */
		public a_2 a(int textId, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(textId, listener);
			return this;
		}

		/** Negative button. */
		public a_2 b(int textId, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(textId, listener);
			return this;
		}

		/** Neutral button. */
		public a_2 c(int textId, DialogInterface.OnClickListener listener) {
			builder.setNeutralButton(textId, listener);
			return this;
		}

		/** Create. */
		public c b() {
			return new c(builder.create());
		}

		/** Create and show. */
		public c c() {
			c dialog = b();
			dialog.show();
			return dialog;
		}
	}
}
