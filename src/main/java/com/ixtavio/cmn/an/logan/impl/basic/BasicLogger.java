/*
 * Sends log records to the Android console (logcat) only, with no file output and no upload. init
 * reads the debug state from LogHelper and picks a minimum console level. write then formats each
 * record through LogHelper and prints it under the base tag from the init parameters, splitting
 * long messages into pieces. Until init sets a level, consoleLevel stays -1 and write prints
 * nothing.
 */
package com.ixtavio.cmn.an.logan.impl.basic;

import android.util.Log;

import com.ixtavio.cmn.an.logan.api.IUploaderListener;
import com.ixtavio.cmn.an.logan.api.LogInitParams;
import com.ixtavio.cmn.an.logan.api.UploadParams;
import com.ixtavio.cmn.an.logan.impl.LogSwitch;
import com.ixtavio.cmn.an.logan.impl.model.LogRecord;
import com.ixtavio.cmn.an.logan.util.LogHelper;

public class BasicLogger implements LogWriter {
  /**
   * -1 turns console output off; otherwise records whose level is at or above this value are
   * printed, where 1 is verbose and 5 is error.
   */
  private int consoleLevel = -1;
  private LogInitParams initParams;

  public BasicLogger() {
  }

  @Override
  public void init(LogInitParams initParams) {
    this.initParams = initParams;
    // Any Throwable from LogHelper is swallowed so init never throws; if it throws before a level
    // is assigned, consoleLevel keeps its previous value.
    try {
      LogHelper.initialize();
      if (LogHelper.isDebug()) {
        LogSwitch.enable();
        LogHelper.setup();
        // In debug mode every level from verbose up is printed, and the configured console level
        // is ignored.
        consoleLevel = 1;
      } else {
        consoleLevel = initParams.consoleLogLevel;
      }
    } catch (Throwable e) {
    }
  }

  @Override
  public void setConsoleLevel(int level) {
    // Debug mode pins the level to 1, so calls made in debug mode have no effect.
    consoleLevel = LogHelper.isDebug() ? 1 : level;
  }

  @Override
  public void setFileLevel(int level) {
  }

  @Override
  public void setEnabled(boolean isEnabled) {
  }

  @Override
  public void write(LogRecord record) {
    if (record != null && record.message != null && record.tag != null) {
      int level = record.level;

      try {
        // With consoleLevel 2, a level-3 record prints and a level-1 record does not; with -1,
        // nothing prints.
        if (LogSwitch.isEnabled() && consoleLevel != -1 && level >= consoleLevel) {
          String message = LogHelper.format(record);
          int limit = 3*1024;
          if (message.length() <= limit) {
            printLog(level, this.initParams.baseTag, message);
          } else {
            // 超过3K需要分段打印
            for(int i = 0; message.length() > i; i += limit) {
              // For a 7000-character message this prints 0–3072, 3072–6144 and 6144–7000, with the
              // last end clamped to the length.
              int end = i + limit;
              if(end > message.length()) {
                end = message.length();
              }

              printLog(level, this.initParams.baseTag, message.substring(i, end));
            }
          }

        }
      } catch (Throwable e) {
      }

    }
  }

  @Override
  public void flush() {
  }

  @Override
  public void upload(final UploadParams params, final IUploaderListener listener) {
    if (listener != null) {
      // The listener is told that upload is unsupported; with a null listener the call does
      // nothing.
      listener.onDontNeedUpload("basicLog cannot support upload log!");
    }
  }

  // 级别 1~5 依次对应 verbose、debug、info、warn、error
  private void printLog(int level, String tag, String msg) {
    switch (level) {
      case 1:
        Log.v(tag, msg);
        break;
      case 2:
        Log.d(tag, msg);
        break;
      case 3:
        Log.i(tag, msg);
        break;
      case 4:
        Log.w(tag, msg);
        break;
      case 5:
        Log.e(tag, msg);
        break;
      // Levels outside 1 to 5 are dropped without output.
      default:
        break;
    }
  }
}
