package com.cynorel.android.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cynorel.android.app.data.PageItem;
import com.cynorel.android.app.data.PageStore;
import com.rennolix.downloaderall.R;

/**
 * Shows the page given as "item" in editable fields; saving stores it as a bookmark and closes.
 */
public class AddBookmarkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bookmark);
		final PageItem item = (PageItem) getIntent().getSerializableExtra("item");
		final EditText titleView = (EditText) findViewById(R.id.bookmark_title);
		final EditText urlView = (EditText) findViewById(R.id.bookmark_url);
		titleView.setText(item.getTitle());
		urlView.setText(item.getUrl());
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.setTitle(titleView.getText().toString());
				item.setUrl(urlView.getText().toString());
				PageStore database = new PageStore(AddBookmarkActivity.this);
				database.open();
				database.addBookmark(item);
				database.close();
				finish();
			}
		});
	}
}
