package com.zalrotra.bluebean.cache.bizcard.contentproviders;

public class BizcardTable {

	/**
	 * This table name is passed on every DAO call in the provider and is used when the helper
	 * creates the table.
	 */
	public static String tableName = "bizcards";

}
