package com.galvara.writedance_core.Helper;

/**
 * Holds a book's url and app link strings exactly as given, with plain getters and setters and no
 * checks on either value.
 */
public class BookData {
	String url;
	String app_link;
	public BookData(String inUrl, String inAppLink)
	{
		this.url = inUrl;
		app_link = inAppLink;		
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getApp_link() {
		return app_link;
	}
	public void setApp_link(String app_link) {
		this.app_link = app_link;
	}
}
