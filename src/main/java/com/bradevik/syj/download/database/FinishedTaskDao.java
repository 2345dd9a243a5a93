/*
 * Reads and writes the table of finished downloads, keyed by the base_url column. Each call opens
 * a writable database from the inherited store, runs one statement and closes the database again,
 * so calls share no open connection. Insert does not check for an existing row, so one url can
 * gain several rows. Delete removes all of them.
 */
package com.bradevik.syj.download.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradevik.syj.download.model.DownloadInfo;
import com.bradevik.syj.download.model.FileInfo;
import com.bradevik.syj.download.core.DownloaderBase;

import java.io.File;

public final class FinishedTaskDao extends DownloaderBase {

     public FinishedTaskDao(Context context) {
         super(context);
     }

     public final void delete(String url) {
         SQLiteDatabase db = this.store.getWritableDatabase();
         String sql = "DELETE FROM task_finish_info WHERE base_url=?";
         Object[] bindArgs = new String[]{url};
         db.execSQL(sql, bindArgs);
         db.close();
     }

     public final void insert(FileInfo task) {
        // Throws ClassCastException unless the caller passes a DownloadInfo.
        DownloadInfo taskInfo = (DownloadInfo) task;
         SQLiteDatabase db = this.store.getWritableDatabase();
         String sql = "INSERT INTO task_finish_info(base_url, real_url, file_path, icon_url, app_name, finish_time, app_type, package_name, version_code) values (?,?,?,?,?,?,?,?,?)";
         // The argument order must match the column list. name goes into real_url, finishTime is
         // bound as a long, and versionCode as an int.
         Object[] bindArgs = new Object[]{taskInfo.url, taskInfo.name, taskInfo.file.getAbsolutePath(), taskInfo.iconUrl, taskInfo.appName, Long.valueOf(taskInfo.finishTime), taskInfo.appType, taskInfo.packageName, Integer.valueOf(taskInfo.versionCode)};
         db.execSQL(sql, bindArgs);
         db.close();
     }

     /**
      * Returns null when no row matches.
      */
     public final FileInfo findByUrl(String url) {
         DownloadInfo taskInfo = null;
         SQLiteDatabase db = this.store.getWritableDatabase();
         String sql = "SELECT base_url, real_url, file_path, icon_url, app_name, finish_time, app_type, package_name, version_code FROM task_finish_info WHERE base_url=?";
         String[] selectionArgs = new String[]{url};
         Cursor cursor = db.rawQuery(sql, selectionArgs);
         // Reads only the first matching row. Any extra rows left by repeated inserts for the same
         // url are ignored.
         if (cursor.moveToFirst()) {
             // The cursor indexes follow the SELECT order. The arguments are file_path, base_url,
             // real_url, icon_url, app_name, app_type (index 6), then finish_time (index 5) as a
             // long.
             taskInfo = new DownloadInfo(new File(cursor.getString(2)),
                     cursor.getString(0), cursor.getString(1), cursor.getString(3),
                     cursor.getString(4),  cursor.getString(6),
                     cursor.getLong(5));
             // packageName and versionCode are not constructor arguments, so they are set after
             // construction from columns 7 and 8.
             taskInfo.packageName = cursor.getString(7);
             taskInfo.versionCode = cursor.getInt(8);
         }

         cursor.close();
         db.close();
         return taskInfo;
     }
 }
