/*
 * Holds a pinyin table read line by line from an app asset and answers single-character lookups
 * for ChineseToPinYin. Line n of the asset is treated as the comma-separated readings of the
 * character at code point 0x4E00 + n. The table sits behind a static SoftReference, so the system
 * may reclaim it under memory pressure, and a lookup that finds it gone reloads it. getInstance
 * creates the singleton lazily, and clear discards both the table and the instance.
 */
package com.ff.gamesdk.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

class ChineseToPinyinResource {

    /**
     * Synchronized so that concurrent first calls build only one instance; the context of the
     * first call is the one used to load the table.
     */
    public static synchronized ChineseToPinyinResource getInstance(Context c) {
        if (mInstance != null) {
            return mInstance;
        }
        mInstance = new ChineseToPinyinResource(c);
        return mInstance;
    }

    /**
     * When the table reference is already null, this returns early and leaves mInstance as it is.
     */
    final void clear() {
        if (null == mUnicodeToHanyuPinyinTable) {
            return;
        }
        mUnicodeToHanyuPinyinTable.clear();
        mUnicodeToHanyuPinyinTable = null;
        mInstance = null;
    }

    private ChineseToPinyinResource(Context c) {
        loadPinYinData(c);
    }

    /**
     * Creates a fresh list, publishes it through the SoftReference before filling it, then adds
     * one entry per asset line. On an IOException the list keeps whatever was read so far,
     * possibly nothing, and lookups past its end give "?".
     */
    private ArrayList loadPinYinData(Context ctx) {
        ArrayList list = new ArrayList();
        mUnicodeToHanyuPinyinTable = new SoftReference(list);
        BufferedReader reader = null;
        try {
            InputStream is = ctx.getAssets().open(DB_FILE_NAME);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            while (null != line) {
                list.add(line);
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps one char to its pinyin. ASCII uppercase letters become lowercase, ASCII lowercase
     * letters and digits come back unchanged, CJK characters from 0x4E00 to 0x9FA5 are looked up
     * in the table, and everything else, including ASCII punctuation, gives "?".
     */
    final String getHanyuPinyinString(Context ctx, char ch) {
        byte[] uniCode = new byte[0];
        try {
            uniCode = String.valueOf(ch).getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (uniCode.length == 1
                && (uniCode[0] >= 'A' && uniCode[0] <= 'Z')) {
            return String.valueOf(ch).toLowerCase();
        } else if (uniCode.length == 1
                && ((uniCode[0] >= 'a' && uniCode[0] <= 'z') || (uniCode[0] >= '0' && uniCode[0] <= '9'))) {
            return String.valueOf(ch);
        }
        int codePointValue;
        ArrayList table = null;
        if (uniCode.length > 1 && ch >= CHINESE_UNICODE_START_OFFSET
                && ch <= CHINESE_UNICODE_END_OFFSET) {
            // A null reference means clear has run, so "?" is returned instead of reloading.
            if (this.mUnicodeToHanyuPinyinTable == null) {
                return "?";
            }
            table = (ArrayList) this.mUnicodeToHanyuPinyinTable
                    .get();
            // The soft reference was reclaimed, so the asset is read again and the reference is
            // replaced.
            if (table == null) {
                table = loadPinYinData(ctx);
            }
            // each line of the table holds the readings of one CJK character, first one is used
            codePointValue = ch - CHINESE_UNICODE_START_OFFSET;
            if (codePointValue < table.size()) {
                // For example, ch 0x4E01 gives codePointValue 1, so the second line is used, and
                // only the text before its first comma is returned.
                return ((String) table.get(codePointValue))
                        .split(",")[0];
            } else {
                return "?";
            }
        } else {
            return "?";
        }
    }

    /**
     * Static, so the table is shared through this reference instead of being owned by the
     * instance.
     */
    private static SoftReference mUnicodeToHanyuPinyinTable = null;
    static ChineseToPinyinResource mInstance = null;
    private static final String DB_FILE_NAME = "pinyindb/pinyin.txt";
    private static final int CHINESE_UNICODE_START_OFFSET = 0x4E00;
    private static final int CHINESE_UNICODE_END_OFFSET = 0x9FA5;
}
