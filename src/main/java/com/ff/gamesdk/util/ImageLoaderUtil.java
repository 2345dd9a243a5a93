/*
 * Initializes the Universal Image Loader singleton once, limiting its memory cache to the default
 * display's width and height and processing tasks first-in first-out on five threads.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderUtil
{
  /**
   * Holds the configuration built by the first successful init; it is null before that.
   */
  protected static ImageLoaderConfiguration config;
  
  public ImageLoaderUtil() {}
  
  /**
   * Does nothing once the loader reports it is initialized, so the first call's configuration
   * stays in effect.
   */
  public static void init(Context context) { if (!ImageLoader.getInstance().isInited()) {
      Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int screenWidth =display.getWidth();
      int screenHeight = display.getHeight();
      config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(screenWidth, screenHeight).threadPoolSize(5)
      
        .tasksProcessingOrder(QueueProcessingType.FIFO).build();
      
      ImageLoader.getInstance().init(config);
    }
  }
}
