/*
 * Reads and writes whole text files and formats byte counts as readable sizes. writeFile and
 * readFile are static synchronized, so calls to them through this class never run at the same
 * time.
 */
package com.ff.gamesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.text.DecimalFormat;

import org.apache.http.util.EncodingUtils;

public class FileUtil {
  private static final String TAG = FileUtil.class.getName();
  
  /**
   * Creates missing parent directories and replaces the file's contents. Null data returns true
   * without touching the file. Errors while writing are only printed, so the result reflects only
   * whether closing succeeded.
   */
  public static synchronized boolean writeFile(String filePath, String data) {
    if (data == null) {
      return true;
    }
    Writer writer = null;
    try {
      File file = new File(filePath);
      // A bare file name has no parent, so this throws, the catch swallows it, writer stays null,
      // and the method still returns true.
      file.getParentFile().mkdirs();
      writer = new FileWriter(file);
      writer.write(data);
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Throwable t) {
    }
    // only a failure to close is reported to the caller
    try
    {
      if (writer != null)
        writer.close();
      return true;
    }
    catch (Exception ex)
    {
      LogDebugger.error(TAG, "put " + ex.toString());
      return false;
    }
  }
  
  /**
   * Returns "" if the file does not exist or any read error occurs.
   */
  public static synchronized String readFile(String filePath) {
    File file = new File(filePath);
    String data = "";
    if (file.exists()) {
      FileInputStream inStream = null;
      
      try
      {
        inStream = new FileInputStream(file);
        byte[] buff = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len;
        while ((len = inStream.read(buff)) != -1) {
          out.write(buff, 0, len);
        }
        // decode once so multi-byte characters are not split between chunks
        data = EncodingUtils.getString(out.toByteArray(), "UTF-8");
      }
      catch (Exception e)
      {
        e.printStackTrace();
        data = "";
      }
      finally
      {
        try
        {
          if (inStream != null) {
            inStream.close();
          }
        } catch (Exception e) {
          LogDebugger.error(TAG, "get " + e.toString());
        }
      }
    }
    
    return data;
  }
  
  /**
   * Uses 1024-based units with two decimals. Example: 1536 is below 1048576, so it becomes
   * 1536/1024 = 1.5 and "1.50K". The "#.00" pattern drops a leading zero, so 0 formats as ".00B".
   */
  public static String formatFileSize(long fileS) {
    DecimalFormat df = new DecimalFormat("#.00");
    String fileSizeString = "";
    if (fileS < 1024L) {
      fileSizeString = df.format((double) fileS) + "B";
    } else if (fileS < 1048576L) {
      fileSizeString = df.format(fileS / 1024.0D) + "K";
    } else if (fileS < 1073741824L) {
      fileSizeString = df.format(fileS / 1048576.0D) + "M";
    } else {
      fileSizeString = df.format(fileS / 1073741824.0D) + "G";
    }
    return fileSizeString;
  }
}
