package com.prilevel.snipersdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.prilevel.snipersdk.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps that joined push on this device. The database lies on external storage, so every app
 * with the SDK shares it; saving an app again replaces its row for the same package, channel and
 * player. queryAll gives the newest rows first.
 */
public class AppDao extends SQLiteOpenHelper {

    public AppDao(Context context) {
        super(context, dbPath("app.db"), null, 1);
    }

    /** The path of a database in the shared ".sniper" folder on external storage. */
    static String dbPath(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), ".sniper");
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS app (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id TEXT, package_name TEXT,"
                + " channel TEXT, player_id TEXT, game_version TEXT, UNIQUE (package_name, channel, player_id) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(AppInfo info) {
        ContentValues values = new ContentValues();
        values.put("game_id", info.getGameId());
        values.put("package_name", info.getPackageName());
        values.put("channel", info.getChannel());
        values.put("player_id", info.getPlayerId());
        values.put("game_version", info.getGameVersion());
        getWritableDatabase().insert("app", null, values);
    }

    public List<AppInfo> queryAll() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        Cursor cursor = getReadableDatabase().query("app", null, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                apps.add(new AppInfo(cursor.getString(cursor.getColumnIndex("game_id")), cursor.getString(cursor.getColumnIndex("package_name")),
                        cursor.getString(cursor.getColumnIndex("channel")), cursor.getString(cursor.getColumnIndex("player_id")),
                        cursor.getString(cursor.getColumnIndex("game_version"))));
            }
        } finally {
            cursor.close();
        }
        return apps;
    }

    public void delete(String packageName) {
        getWritableDatabase().delete("app", "package_name = ?", new String[]{packageName});
    }
}
