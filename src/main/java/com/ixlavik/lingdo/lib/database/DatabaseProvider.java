/*
 * Package-private abstract source of writable and readable SQLiteDatabase handles.
 */
package com.ixlavik.lingdo.lib.database;

import android.database.sqlite.SQLiteDatabase;

abstract class DatabaseProvider {

	abstract SQLiteDatabase getWritableDatabase();

	abstract SQLiteDatabase getReadableDatabase();
	
}
