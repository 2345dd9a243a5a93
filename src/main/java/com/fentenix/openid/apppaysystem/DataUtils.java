/*
 * Closes an object if it is an InputStream, OutputStream, Reader, Writer or RandomAccessFile, and
 * returns a boolean telling the caller whether a close call ran to completion.
 */
package com.fentenix.openid.apppaysystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;

/**
 * <p>
 * Description:数据对象操作工具类
 * </p>
 */
public class DataUtils {

    /**
     * 关闭数据对象(IO等)
     */
    public static boolean closeDataObject(Object o) {
        // Null is handled like an unsupported type: nothing is closed and the result is false.
        if (null == o)
            return false;
        try {
            if (o instanceof InputStream) {
                InputStream is = (InputStream) o;
                is.close();
                return true;
            } else if (o instanceof OutputStream) {
                OutputStream os = (OutputStream) o;
                os.close();
                return true;
            } else if (o instanceof Reader) {
                Reader reader = (Reader) o;
                reader.close();
                return true;
            } else if (o instanceof Writer) {
                Writer writer = (Writer) o;
                writer.close();
                return true;
            } else if (o instanceof RandomAccessFile) {
                RandomAccessFile raf = (RandomAccessFile) o;
                raf.close();
                return true;
            } else {
                return false;
            }
        } catch (IOException ioe) {

        }
        return false;
    }
}
