/*
 * Persists one thread_info row per byte range of a download. Each row is found by its id, and all
 * rows of one download share a base_url. A range's start column moves forward as bytes are saved.
 * stopFlag is kept in isstop, so a paused or failed range can be rebuilt later from findById or
 * findByUrl. All methods are synchronized on the instance, and each opens and closes the database
 * itself.
 */
package com.bradevik.syj.download.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradevik.syj.download.model.DownloadProgress;
import com.bradevik.syj.download.model.FileInfo;
import com.bradevik.syj.download.core.DownloaderBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程信息
 */
public final class ThreadDao extends DownloaderBase {

     public ThreadDao(Context context) {
         super(context);
     }

     /**
      * In a range row, start is the next offset to fetch and isstop holds stopFlag.
      */
     public final synchronized void insert(FileInfo task) {
         // Throws ClassCastException unless the caller passes a DownloadProgress.
         DownloadProgress progress = (DownloadProgress) task;
         SQLiteDatabase db = this.store.getWritableDatabase();
         String sql = "INSERT INTO thread_info(base_url, real_url, file_path, start, end, id, isstop) VALUES (?,?,?,?,?,?,?)";
         // start and end are bound as ints. id is bound as a string, matching the CHAR id column
         // used for lookups.
         Object[] bindArgs = new Object[]{progress.url, progress.name, progress.file.getAbsolutePath(), Integer.valueOf(progress.start), Integer.valueOf(progress.end), progress.id, Integer.valueOf(progress.stopFlag)};
         db.execSQL(sql, bindArgs);
         db.close();
     }

     public final synchronized void deleteById(String id) {
         SQLiteDatabase db = this.store.getWritableDatabase();
         // Removes only the one range whose id matches. Other ranges of the same download stay.
         String sql = "DELETE FROM thread_info WHERE id=?";
         Object[] bindArgs = new String[]{id};
         db.execSQL(sql, bindArgs);
         db.close();
     }

     public final synchronized void deleteByUrl(String url) {
         SQLiteDatabase db = this.store.getWritableDatabase();
         // Removes every range row of a download in one statement.
         String sql = "DELETE FROM thread_info WHERE base_url=?";
         Object[] bindArgs = new String[]{url};
         db.execSQL(sql, bindArgs);
         db.close();
     }

     public final synchronized void updateProgress(FileInfo task) {
         DownloadProgress progress = (DownloadProgress) task;
         SQLiteDatabase db = this.store.getWritableDatabase();
         // The single UPDATE is wrapped in a transaction. setTransactionSuccessful must come
         // before endTransaction, or the change is rolled back.
         db.beginTransaction();
         // Matching both base_url and id limits the update to one range of one download.
         String sql = "UPDATE thread_info SET start =? , isstop =? WHERE base_url=? AND id=?";
         Object[] bindArgs = new Object[]{Integer.valueOf(progress.start), Integer.valueOf(progress.stopFlag), progress.url, progress.id};
         db.execSQL(sql, bindArgs);
         db.setTransactionSuccessful();
         db.endTransaction();
         db.close();
     }

     public final synchronized FileInfo findById(String id) {
         DownloadProgress progress = null;
         SQLiteDatabase db = this.store.getWritableDatabase();
         String sql = "SELECT base_url, real_url, file_path, start, end, isstop FROM thread_info WHERE id=?";
         String[] selectionArgs = new String[]{id};
         Cursor cursor = db.rawQuery(sql, selectionArgs);
         if (cursor.moveToFirst()) {
             // The last constructor argument is 0. stopFlag is then overwritten from isstop, so
             // the caller sees the stored value.
             progress = new DownloadProgress(new File(cursor.getString(2)),
                     cursor.getString(0), cursor.getString(1), cursor.getInt(3), cursor.getInt(4), id, 0);
             progress.stopFlag = cursor.getInt(5);
         }

         cursor.close();
         db.close();
         return progress;
     }

     /**
      * Returns an ArrayList of DownloadProgress. It is empty, never null, when no range matches.
      * For example, a download split into three ranges yields three objects.
      */
     public final synchronized List findByUrl(String url) {
         ArrayList list = new ArrayList();
         SQLiteDatabase db = this.store.getWritableDatabase();
         String sql = "SELECT base_url, real_url, file_path, start, end, id, isstop FROM thread_info WHERE base_url=?";
         String[] selectionArgs = new String[]{url};
         Cursor cursor = db.rawQuery(sql, selectionArgs);

         // The cursor starts before the first row, so moveToNext visits every row, including the
         // first.
         while (cursor.moveToNext()) {
            DownloadProgress progress = new DownloadProgress(new File(
                     cursor.getString(2)),
                     cursor.getString(0),
                     cursor.getString(1),
                     cursor.getInt(3),
                     cursor.getInt(4),
                     cursor.getString(5),
                     0);
             // As in findById, stopFlag comes from isstop rather than from the constructor.
             progress.stopFlag = cursor.getInt(6);
             list.add(progress);
         }

         cursor.close();
         db.close();
         return list;
     }
 }
