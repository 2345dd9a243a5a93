/*
 * Process-wide uncaught-exception handler that logs the crash, posts the first crash's message and
 * stack trace to the error URL asynchronously, then waits briefly and kills the process. The
 * instance comes from getInstance, which creates it lazily without locking.
 */
package com.ff.gamesdk.util;

import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;

public class FFExceptionHandler
  implements Thread.UncaughtExceptionHandler
{
  private static FFExceptionHandler INSTANCE;
  /**
   * Guards against sending more than one report when several threads crash.
   */
  private static Boolean sent = Boolean.valueOf(false);
  
  public static FFExceptionHandler getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new FFExceptionHandler();
    }
    return INSTANCE;
  }
  
  public void uncaughtException(Thread thread, Throwable e)
  {
    LogDebugger.println("exception:" + e.getMessage());
    
    // The check and the set happen together inside the block, so a second crashing thread that
    // enters later sees true and skips the report.
    synchronized (sent) {
      if (!sent.booleanValue()) {
        sent = Boolean.valueOf(true);
        sendCrashReport(e);
      }
    }
    
    try
    {
      // Gives the asynchronous post about a second to go out before the process is killed.
      Thread.sleep(1000L);
    }
    catch (InterruptedException ignored) {}
    
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }
  
  private void sendCrashReport(Throwable e) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(e.getMessage());
    StackTraceElement[] stack = e.getStackTrace();
    for (int i = 0; i < stack.length; i++) {
      buffer.append("\n");
      buffer.append(stack[i].toString());
      System.out.println(stack[i].toString());
    }
    
    // The body is the literal "err=" followed by the message and stack frames separated by
    // newlines.
    FFPostRequest postRequest = new FFPostRequest(RequestConstant.getErrorUrl(), "err=" + buffer.toString());
    FFRequestExecutor.doAsync(postRequest);
  }
}
