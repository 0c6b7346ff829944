/*
 * Process-wide uncaught exception handler installed by AppContext. It logs the full stack trace,
 * reports the error to Umeng when analytics is enabled, and then ends the process.
 */
package com.talridex.zerobuyphone.app;

import android.os.Process;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

class ExceptionHandler implements Thread.UncaughtExceptionHandler {

  final AppContext appContext;
  
  public ExceptionHandler(AppContext appContext) {
    this.appContext = appContext;
  }

  private boolean handleException(Throwable ex) {
    if (ex == null) {
      return false;
    }

    // The stack trace is written into a byte buffer so that it goes to logcat as a single entry.
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    final PrintStream err = new PrintStream(baos);
    ex.printStackTrace(err);
    byte[] errorLog = baos.toByteArray();
    Log.e("com.talridex.zerobuyphone", new String(errorLog));
    return true;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    handleException(ex);
    
    AppConfig appConfig = AppConfig.getInstance();
    // Reporting happens only after AppConfig.init has found a key.
    if (appConfig.isUmengEnabled()) {
      MobclickAgent.reportError(this.appContext, ex);
      // onKillProcess is called before the process is killed so that Umeng can save its data
      // first.
      MobclickAgent.onKillProcess(this.appContext);
    }
    
    Process.killProcess(Process.myPid());
    System.exit(-1);
  }

}
