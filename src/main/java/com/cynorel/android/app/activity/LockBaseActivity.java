package com.cynorel.android.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cynorel.android.app.mime.TagManagerHolder;
import com.google.android.gms.tagmanager.Container;

/**
 * Base of the activities that read the tag-manager container; container is taken in onCreate
 * from the holder that the app start sets.
 */
public class LockBaseActivity extends AppCompatActivity {
	protected Container container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = TagManagerHolder.getContainerHolder().getContainer();
	}
}
