/*
 * Stores one row per in-progress download in task_info: its progress count, total length, icon,
 * name and a stop/error value. Every method is synchronized on the DAO instance, so calls through
 * one TaskDao never overlap. Each call still opens and closes its own database. Rows are matched
 * on base_url only.
 */
package com.bradevik.syj.download.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradevik.syj.download.model.DownloadMessage;
import com.bradevik.syj.download.model.FileInfo;
import com.bradevik.syj.download.core.DownloaderBase;

import java.io.File;

/**
 * 文件信息
 */
public final class TaskDao extends DownloaderBase {



     public TaskDao(Context context) {
         super(context);
     }

     /**
      * base_url is url, the lookup key; real_url is name, the address fetched. is_stop stays NULL
      * until the first updateProgress.
      */
     public final synchronized void insert(FileInfo task) {
         // Throws ClassCastException unless the caller passes a DownloadMessage.
         DownloadMessage taskInfo = (DownloadMessage) task;
         SQLiteDatabase db = this.store.getWritableDatabase();
         String sql = "INSERT INTO task_info(base_url, real_url, file_path, onThreadProgress, file_length, icon_url, app_name) values (?,?,?,?,?,?,?)";
         // progress is stored as onThreadProgress and maxProgress as file_length, both bound as
         // ints.
         Object[] bindArgs = new Object[]{taskInfo.url, taskInfo.name, taskInfo.file.getAbsolutePath(), Integer.valueOf(taskInfo.progress), Integer.valueOf(taskInfo.maxProgress), taskInfo.iconUrl, taskInfo.appName};
         db.execSQL(sql, bindArgs);
         db.close();
     }

     public final synchronized void delete(String url) {
         SQLiteDatabase db = this.store.getWritableDatabase();
         String sql = "DELETE FROM task_info WHERE base_url=?";
         // Removes every task_info row for the url, not just the first.
         Object[] bindArgs = new String[]{url};
         db.execSQL(sql, bindArgs);
         db.close();
     }

     public final synchronized void updateProgress(FileInfo task) {
         DownloadMessage taskInfo = (DownloadMessage) task;
         SQLiteDatabase db = this.store.getWritableDatabase();
         String sql = "UPDATE task_info SET onThreadProgress=? , is_stop=? WHERE base_url=?";
         // errorCode is written into the is_stop column, together with the current progress. The
         // update touches all rows with this base_url.
         Object[] bindArgs = new Object[]{Integer.valueOf(taskInfo.progress), Integer.valueOf(taskInfo.errorCode), taskInfo.url};
         db.execSQL(sql, bindArgs);
         db.close();
     }

     public final synchronized FileInfo findByUrl(String url) {
         DownloadMessage taskInfo = null;
         // A writable handle is opened even though this method only reads.
         SQLiteDatabase db = this.store.getWritableDatabase();
         String sql = "SELECT base_url, real_url, file_path, onThreadProgress, file_length, icon_url, app_name, is_stop FROM task_info WHERE base_url=?";
         String[] selectionArgs = new String[]{url};
         Cursor cursor = db.rawQuery(sql, selectionArgs);
         if (cursor.moveToFirst()) {
             // Column 7 (is_stop) is read as an int and passed eighth. The last constructor
             // argument is always null here.
             taskInfo = new DownloadMessage(new File(cursor.getString(2)),
                     cursor.getString(0), cursor.getString(1), cursor.getInt(3), cursor.getInt(4),
                     cursor.getString(5), cursor.getString(6), cursor.getInt(7), null);
         }

         cursor.close();
         db.close();
         return taskInfo;
     }
 }
