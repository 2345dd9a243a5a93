/*
 * Defines the SQLite database "syj.db" at schema version 1 with four tables: in-progress
 * downloads, per-range progress rows, finished downloads, and stored listener data. Every table
 * gets an autoincrement _id, but the DAOs look rows up by base_url or id, so those columns are not
 * unique and can hold duplicates.
 */
package com.bradevik.syj.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
     public DatabaseHelper(Context context) {
         super(context, "syj.db", null, 1);
     }

     public final void onCreate(SQLiteDatabase db) {
         db.execSQL("CREATE TABLE task_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, base_url CHAR, real_url CHAR, file_path CHAR, onThreadProgress INTEGER, file_length INTEGER, icon_url CHAR, app_name CHAR, is_stop CHAR) ");
         db.execSQL("CREATE TABLE thread_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, base_url CHAR, real_url CHAR, file_path CHAR, start INTEGER, end INTEGER, id CHAR, isstop INTEGER)");
         db.execSQL("CREATE TABLE task_finish_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, base_url CHAR, real_url CHAR, file_path CHAR, icon_url CHAR,app_name CHAR,finish_time CHAR,app_type CHAT,package_name CHAT,version_code INTEGER)");
         db.execSQL("CREATE TABLE down_listener_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, down_listener_url CHAR, down_listener_object TEXT)");
     }

     /**
      * Any version change drops all four tables and recreates them empty, so saved progress and
      * finished records do not survive an upgrade.
      */
     public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         db.execSQL("DROP TABLE IF EXISTS task_info");
         db.execSQL("DROP TABLE IF EXISTS thread_info");
         db.execSQL("DROP TABLE IF EXISTS task_finish_info");
         db.execSQL("DROP TABLE IF EXISTS down_listener_info");
         this.onCreate(db);
     }
 }
