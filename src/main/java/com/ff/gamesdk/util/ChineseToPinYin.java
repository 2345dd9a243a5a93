/*
 * Turns a Chinese or Latin string into pinyin forms for sorting and search: the full spelling, the
 * first letter of each character, initials plus full spelling, or just the first letter. Every
 * method first strips all whitespace and returns "#" for null, empty or whitespace-only input.
 * Per-character lookups go through the shared ChineseToPinyinResource singleton, which loads its
 * table on first use; clear releases that table.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class ChineseToPinYin {
    public static final String TAG = "ChineseToPinYin";

    /**
     * Returns the pinyin of every character joined together. If the first character is a single
     * UTF-8 byte, the lowercased string is returned when that byte is an ASCII letter and null
     * otherwise, so "Ab c" gives "abc" and "1abc" gives null. Only strings that start with a
     * multi-byte character go through the table.
     */
    public static String converterToSpell(Context c, String chineseStr) {
        if (TextUtils.isEmpty(chineseStr)) {
            return "#";
        }
        String trimmedStr = chineseStr.replaceAll("\\s", "");
        if (trimmedStr.trim().length() == 0) {
            return "#";
        }
        try {
            byte[] byteStr = String.valueOf(trimmedStr.charAt(0)).getBytes(
                    "utf8");

            // a single-byte first character must be an ASCII letter
            if (1 == byteStr.length) {
                if ((byteStr[0] >= 0x41 && byteStr[0] <= 0x5A)
                        || (byteStr[0] >= 0x61 && byteStr[0] <= 0x7A)) {
                    return trimmedStr.toLowerCase();
                } else {
                    return null;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String pinyinStr = "";
        int len = trimmedStr.length();
        ChineseToPinyinResource instance = ChineseToPinyinResource
                .getInstance(c);
        for (int i = 0; i < len; i++) {
            // Each character adds its reading from the table, or "?" when the table does not cover
            // it.
            pinyinStr += instance.getHanyuPinyinString(c, trimmedStr.charAt(i));
        }
        return pinyinStr;
    }

    /**
     * Joins the first letter of each character's pinyin, with no ASCII short cut. Latin letters
     * are lowercased one at a time, so "Ab1" gives "ab1", and uncovered characters give "?".
     */
    public static String converterToAlphaSpell(Context c, String chineseStr) {
        if (TextUtils.isEmpty(chineseStr)) {
            return "#";
        }
        String trimmedStr = chineseStr.replaceAll("\\s", "");
        if (trimmedStr.trim().length() == 0) {
            return "#";
        }

        String pinyinStr = "";
        int len = trimmedStr.length();
        ChineseToPinyinResource instance = ChineseToPinyinResource
                .getInstance(c);
        for (int i = 0; i < len; i++) {
            pinyinStr += String.valueOf(instance.getHanyuPinyinString(c,
                    trimmedStr.charAt(i)).charAt(0));
        }
        return pinyinStr;
    }

    /**
     * Builds a search key from the initials and the full spelling, using the same ASCII
     * first-character short cut as converterToSpell. If the table returns "zhang" and "san" for
     * two characters, the result is "zs_zhangsan".
     */
    public static String converterToSearch(Context c, String chineseStr) {
        if (TextUtils.isEmpty(chineseStr)) {
            return "#";
        }
        String trimmedStr = chineseStr.replaceAll("\\s", "");
        if (TextUtils.getTrimmedLength(trimmedStr) == 0) {
            return "#";
        }
        try {
            byte[] byteStr = String.valueOf(trimmedStr.charAt(0)).getBytes(
                    "utf8");
            if (1 == byteStr.length) {
                if ((byteStr[0] >= 0x41 && byteStr[0] <= 0x5A)
                        || (byteStr[0] >= 0x61 && byteStr[0] <= 0x7A)) {
                    return trimmedStr.toLowerCase();
                } else {
                    return null;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // result is "<initials>_<full pinyin>"
        StringBuilder result = new StringBuilder();
        StringBuilder fullSpell = new StringBuilder();
        String strSingle = null;
        ChineseToPinyinResource instance = ChineseToPinyinResource
                .getInstance(c);
        int len = trimmedStr.length();
        for (int i = 0; i < len; i++) {
            strSingle = instance.getHanyuPinyinString(c, trimmedStr.charAt(i));
            fullSpell.append(strSingle);
            result.append(strSingle.charAt(0));
        }
        result.append('_');
        result.append(fullSpell);
        return result.toString();
    }

    /**
     * Returns only the first letter of the first character's pinyin: a lowercased Latin letter, a
     * digit, or "?" when the character is not covered.
     */
    public static String getAlphaSpell(Context c, String chineseStr) {
        if (TextUtils.isEmpty(chineseStr)) {
            return "#";
        }
        String trimmedStr = chineseStr.replaceAll("\\s", "");
        if (trimmedStr.trim().length() == 0) {
            return "#";
        }

        ChineseToPinyinResource instance = ChineseToPinyinResource
                .getInstance(c);
        char first = instance.getHanyuPinyinString(c, trimmedStr.charAt(0))
                .charAt(0);
        return String.valueOf(first);
    }

    /**
     * Drops the singleton and its table; the next lookup creates a new instance and reads the
     * asset again.
     */
    public static void clear() {
        if (null != ChineseToPinyinResource.mInstance) {
            ChineseToPinyinResource.mInstance.clear();
        }
    }

    private static final String DB_FILE_NAME = "pinyindb/pinyin.txt";
}
