/*
 * Does all its work inside onCreate with no layout: it reads the image, crops it, writes a JPEG to
 * the cache directory and finishes with the result. All of this runs on the main thread, and the
 * activity is never shown.
 */
package com.ff.gamesdk.widget.pickimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ff.gamesdk.util.BitmapUtils;
import com.ff.gamesdk.util.LogDebugger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪extra "path"处的图片(extra "aspect"为true时裁成居中的正方形)，保存后以RESULT_OK返回新图片的"path"；
 * 图片读不出或保存失败时返回RESULT_CANCELED
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = crop(intent.getStringExtra("path"), intent.getBooleanExtra("aspect", true));
		if (path != null) {
			setResult(RESULT_OK, new Intent().putExtra("path", path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private String crop(String path, boolean aspect) {
		Bitmap bitmap = BitmapUtils.readFromFile(path);
		if (bitmap == null) {
			return null;
		}
		if (aspect) {
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// Centred crop: a 400 by 300 image gives size 300, an x offset of 50 and a y offset of
			// 0.
			bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		}
		// The millisecond timestamp keeps file names apart; old crops are not deleted here.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			return null;
		}
	}
}
