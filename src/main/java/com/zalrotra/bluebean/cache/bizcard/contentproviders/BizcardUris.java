/*
 * Builds content URIs under the provider's authority for paths its matcher registers, and
 * bizcardsUri also serves as the notification URI for card cursors.
 */
package com.zalrotra.bluebean.cache.bizcard.contentproviders;

import android.net.Uri;

public class BizcardUris {
	protected static final String authority = "com.zalrotra.mybiz.bizcard.provider";

	public static final Uri bizcardsUri = Uri.parse("content://" + authority
			+ "/cachedata/bizcards");

	public static final Uri changedBizcardsUri = Uri.parse("content://"
			+ authority + "/cachedata/changedbizcards");

	public static final Uri bizcardsAllUri = Uri.parse("content://" + authority
			+ "/cachedata/bizcardsall");

	/**
	 * Append a card id before use, because the provider matches only bizcardsnonotification/<id>.
	 */
	public static final Uri bizcardsNoNotificationUri = Uri
			.parse("content://" + authority + "/cachedata/bizcardsnonotification");

}
