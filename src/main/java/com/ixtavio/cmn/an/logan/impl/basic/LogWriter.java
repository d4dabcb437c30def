/*
 * Declares the contract for a log back end: setup from init parameters, an on/off switch, console
 * and file level setters, writing single records, flushing, and upload results reported to a
 * listener.
 */
package com.ixtavio.cmn.an.logan.impl.basic;

import com.ixtavio.cmn.an.logan.api.IUploaderListener;
import com.ixtavio.cmn.an.logan.api.LogInitParams;
import com.ixtavio.cmn.an.logan.api.UploadParams;
import com.ixtavio.cmn.an.logan.impl.model.LogRecord;

public interface LogWriter {
  void init(LogInitParams initParams);

  void setEnabled(boolean isEnabled);

  void setConsoleLevel(int level);

  void setFileLevel(int level);

  void write(LogRecord record);

  void flush();

  void upload(final UploadParams uploadParams, final IUploaderListener uploaderListener);
}
