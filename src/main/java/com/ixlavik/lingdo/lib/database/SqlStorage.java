/*
 * Abstract storage API for implementations to fill in. Each write operation comes in two forms,
 * one returning a long and one returning nothing, alongside raw SQL execution, queries, access to
 * the underlying database and close. The meaning of the returned values is left to
 * implementations.
 */
package com.ixlavik.lingdo.lib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

abstract public class SqlStorage {

	abstract public void execSql(String sql, Object[] bindArgs);

	abstract public long insertRow(String table, ContentValues values);

	abstract public void insert(String table, ContentValues values);

	abstract public long replaceRow(String table, ContentValues values);

	abstract public void replace(String table, ContentValues values);

	abstract public long updateRow(String table, ContentValues values,
			String whereClause, String[] whereArgs);

	abstract public void update(String table, ContentValues values,
			String whereClause, String[] whereArgs);

	abstract public long deleteRow(String table, String whereClause,
			String[] whereArgs);

	abstract public void delete(String table, String whereClause,
			String[] whereArgs);

	/**
	 * Takes a full SQL statement rather than a table name, with selectionArgs passed alongside it.
	 */
	abstract public Cursor query(String sql, String[] selectionArgs);

	abstract public SQLiteDatabase getDatabase();

	abstract public void close();

}
