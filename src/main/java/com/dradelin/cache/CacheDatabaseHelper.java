/*
 * Opens the SQLite database that holds the resource cache and gives out one Dao for Cache rows,
 * made lazily. Android calls onCreate the first time the database is opened and onUpgrade when
 * DATABASE_VERSION rises. Both turn an SQLException into a RuntimeException.
 */
package com.dradelin.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The database of the resource cache: one table, idea_cache. An upgrade drops the cache and
 * starts it empty.
 */
public class CacheDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "idea_cache.db";
	/**
	 * Raising this makes Android call onUpgrade, which throws away every cached row.
	 */
	private static final int DATABASE_VERSION = 1;

	private Dao<Cache, Integer> mCacheDao;

	public CacheDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Cache.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true argument ignores errors, so a missing table does not stop the rebuild that
			// follows.
			TableUtils.dropTable(connectionSource, Cache.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	public Dao<Cache, Integer> getCacheDao() {
		// Built on the first call and reused by every later call.
		if (mCacheDao == null) {
			try {
				mCacheDao = getDao(Cache.class);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return mCacheDao;
	}
}
