/*
 * Carries one web page entry (id, URL, title and visit date) between PageStore cursors and
 * activities. Being Serializable lets it be put into an Intent as an extra.
 */
package com.cynorel.android.app.data;

import java.io.Serializable;
import java.util.Date;

public class PageItem implements Serializable {
	private long id;
	private String url;
	private String title;
	private Date date;

	public PageItem() {
		super();
		// The date defaults to the moment the item is created.
		date = new Date();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

}
