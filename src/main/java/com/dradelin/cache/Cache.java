/*
 * Defines the ORMLite row for the resource cache; CacheDatabaseHelper creates its table and hands
 * out the Dao that reads and writes these rows.
 */
package com.dradelin.cache;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One cached resource, a row of idea_cache. When flag is true the data is in content; when it is
 * false the data is in the file named key + ".dat" and content stays empty.
 */
@DatabaseTable(tableName = "idea_cache")
public class Cache {

	/**
	 * ORMLite fills this on insert, so a new Cache keeps it null until it is stored.
	 */
	@DatabaseField(generatedId = true)
	public Integer id;

	/** the cleaned cache url */
	@DatabaseField(columnName = "key", index = true)
	public String key;

	/**
	 * Stored as a BLOB column; ORMLite needs the explicit BYTE_ARRAY type to persist a byte[]
	 * field.
	 */
	@DatabaseField(columnName = "content", dataType = DataType.BYTE_ARRAY)
	public byte[] content;

	/** size of the data in bytes, wherever it is stored */
	@DatabaseField(columnName = "contentLength")
	public long contentLength;

	/** time of the last write, in milliseconds */
	@DatabaseField(columnName = "alterTime")
	public long alterTime;

	/** true: the data is in the row; false: it is in a file */
	@DatabaseField(columnName = "flag")
	public boolean flag;

	/** ORMLite builds rows through this constructor */
	public Cache() {
	}
}
