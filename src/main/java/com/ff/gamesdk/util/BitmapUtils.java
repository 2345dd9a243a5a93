/*
 * Static helpers for Android bitmaps: thumbnail scaling, guarded recycling and validity checks,
 * window screenshots saved as PNG in the cache directory, file decoding with size checks, reading
 * resource dimensions without decoding pixels, and repeat tiling for view backgrounds. screenShot
 * captures the decor view, crops it and hands the result to save2file, which empties the
 * screenshot folder before writing, so at most one file written by it stays there. The methods
 * share no state and work only on their arguments.
 */
package com.ff.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Bounds the thumbnail within a 120 by 120 box; the three-argument overload explains how the
     * aspect ratio is kept.
     */
    public static Bitmap makeThumb(Bitmap bitmap) {
        return makeThumb(bitmap, 120, 120);
    }

    /**
     * Fits the bitmap inside thumbW by thumbH, keeping its aspect ratio and never upscaling. Width
     * is clamped first, then height. For example, 400x300 into 120x120 gives w=120 and
     * h=300*120/400=90, which already fits. A 100x400 bitmap keeps w=100 and h=400, then the
     * height clamp gives w=100*120/400=30 and h=120.
     */
    public static Bitmap makeThumb(Bitmap bitmap, int thumbW, int thumbH) {
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        int w, h;
        if (bitmapW > thumbW) {
            w = thumbW;
            h = bitmapH * thumbW / bitmapW;
        } else {
            w = bitmapW;
            h = bitmapH;
        }
        // The second pass starts from the already reduced w and h, so a height clamp after a width
        // clamp scales from the intermediate size, not from the original.
        if (h > thumbH) {
            w = w * thumbH / h;
            h = thumbH;
        }
        LogDebugger.info(TAG, " thumb end " + w + " " + h);
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Does nothing for a null or already recycled bitmap, and prints and swallows any exception,
     * so callers need no checks of their own.
     */
    public static void recycle(final Bitmap bm) {
        try {
            if (null == bm || bm.isRecycled()) {
                return;
            }
            bm.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for a non-null bitmap that has not been recycled; an exception during the check
     * yields false.
     */
    public static boolean valid(final Bitmap bm) {
        try {
            return (null != bm && !bm.isRecycled());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Captures the activity's decor view through its drawing cache, crops away the rows above the
     * visible display frame, saves the crop with save2file and returns the saved path, or null if
     * writing failed. The drawing cache is enabled and built before it is read, then destroyed and
     * disabled afterwards.
     */
    public static String screenShot(Activity act) {
        View view = act.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Rect frame = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is the first row of the visible window area, so the rows above it, the status
        // bar, are left out of the crop.
        int statusBarHeight = frame.top;
        int width = act.getWindowManager().getDefaultDisplay().getWidth();
        int height = act.getWindowManager().getDefaultDisplay().getHeight();
        // The crop starts at row statusBarHeight and is the display width by the display height
        // minus that offset. For example, a 1080x1920 display with top 60 gives a 1080x1860 bitmap
        // taken from row 60.
        Bitmap b = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
        // The cache is released once the crop is taken; the cropped bitmap b is what gets saved.
        view.destroyDrawingCache();
        String path = save2file(act, b);
        view.setDrawingCacheEnabled(false);
        return path;
    }

    /**
     * Returns null for an empty path or a missing file; otherwise returns the result of
     * BitmapFactory.decodeFile, which is null when the file cannot be decoded.
     */
    public static Bitmap readFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes b as a PNG named after the current time in milliseconds, inside the sceenshot folder
     * of the cache directory. Returns the absolute path, or null on an IOException; the finally
     * block closes the stream in either case.
     */
    private static String save2file(Activity act, Bitmap b) {
        FileOutputStream fos = null;
        File dir = new File(act.getCacheDir(), "/sceenshot");
        // A plain file holding the folder's name is removed so that the directory can be created
        // in its place.
        if (dir.isFile()) {
            dir.delete();
        }
        // keep only the newest screenshot in the cache directory
        if (!dir.isDirectory()) {
            dir.mkdirs();
        } else {
            // listFiles returns null on an I/O error, hence the null check before deleting.
            File[] files = dir.listFiles();
            if (null != files && files.length > 0) {
                for (File fi : files) {
                    if (fi.exists()) {
                        fi.delete();
                    }
                }
            }
        }
        File imageFile = new File(dir, String.valueOf(System.currentTimeMillis()));
        try {
            try {
                fos = new FileOutputStream(imageFile, false);
                // PNG is lossless, so the quality value 75 does not change the output.
                b.compress(Bitmap.CompressFormat.PNG, 75, fos);
                LogDebugger.info(TAG, "save sceenshot at " + imageFile.getAbsolutePath());
                return imageFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads the drawable resource's pixel size with inJustDecodeBounds, so no pixels are
     * allocated, and returns it as a Rect anchored at 0,0. A null context or an exception while
     * decoding returns an empty Rect.
     */
    public static Rect getBitmapRect(Context context, int drawableId) {
        Rect rect = new Rect();
        if (context == null) {
            return rect;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(
                    context.getResources(), drawableId, opts);
            rect.right = opts.outWidth;
            rect.bottom = opts.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }

    /**
     * Decodes an image file to roughly width by height, using a first bounds-only pass to read the
     * real size. Returns null if the file is missing or anything throws.
     */
    public static Bitmap createBitmap(String file, int width, int height) {
        try {
            File inputFile = new File(file);
            if (!inputFile.exists()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            int originalW = options.outWidth;
            int originalH = options.outHeight;

            // These are the ratios of the original size to the requested size. For example,
            // 2000x1000 requested as 500x500 gives ratioX 4.0 and ratioY 2.0.
            double ratioX = (double) originalW / width;
            double ratioY = (double) originalH / height;

            double ratio = 0;

            // smaller images are decoded as they are; larger ones are scaled along the longer side
            if (originalW < width || originalH < height) {
                width = originalW;
                height = originalH;
            } else if (originalW > originalH) {
                ratio = ratioX;
                height = (int) (originalH / ratio);
            } else {
                // For portrait or square images the height ratio drives the scaling and the width
                // follows.
                ratio = ratioY;
                width = (int) (originalW / ratio);
            }

            options = new BitmapFactory.Options();
            // The sample size is the ratio rounded up, so 4.0 gives 4 and the 2000x1000 source
            // decodes to about 500x250. For an image smaller than requested, ratio stays 0, which
            // BitmapFactory treats like 1, so the image decodes at full size.
            options.inSampleSize = (int) Math.ceil(ratio);
            options.inJustDecodeBounds = false;
            options.outHeight = height;
            options.outWidth = width;

            return BitmapFactory.decodeFile(file, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Switches a bitmap background to repeat horizontally. mutate comes first so the tile mode
     * does not spread to other drawables that share the same constant state. Backgrounds that are
     * not a BitmapDrawable are left alone, and exceptions are ignored.
     */
    @SuppressWarnings("deprecation")
    public static void fixBackgroundRepeatX(View view) {
        Drawable bg = view.getBackground();
        if (null != bg && bg instanceof BitmapDrawable) {
            try {
                BitmapDrawable bmpDrawable = (BitmapDrawable) bg;
                bmpDrawable.mutate();
                bmpDrawable.setTileModeX(Shader.TileMode.REPEAT);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does the same as fixBackgroundRepeatX, but repeats in both directions.
     */
    @SuppressWarnings("deprecation")
    public static void fixBackgroundRepeatXY(View view) {
        Drawable bg = view.getBackground();
        if (null != bg && bg instanceof BitmapDrawable) {
            try {
                BitmapDrawable bmpDrawable = (BitmapDrawable) bg;
                bmpDrawable.mutate();
                bmpDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
            } catch (Exception e) {
            }
        }
    }
}
