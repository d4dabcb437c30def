/*
 * Adapts a LogEngine to the LogSink interface. One of the two init methods builds and initialises
 * the engine, and after that write, requestFlush and close pass straight through to it. Every call
 * swallows failures and prints stack traces only when Logger.isDebug() is true. If init fails
 * before the engine is assigned, writer stays null, and later calls hit a NullPointerException
 * that is caught and dropped. In debug mode a status listener echoes the engine's protocol status
 * to logcat.
 */
package app.log;

import app.log.engine.EngineConfig;
import app.log.engine.LogEngine;
import app.log.engine.StatusListener;
import app.log.engine.request.FlushRequest;

import android.util.Log;

import com.oplus.log.Logger;
import com.oplus.log.Settings;

public class NLogWriter implements LogSink {
    private static final String TAG = "NLogWriter";
    /**
     * Null until an init method constructs an engine; each init call replaces it with a new one.
     */
    private LogEngine writer = null;

    @Override
    public void initWithSettings(Settings settings) {
        try {
            // Cache dir, output path, expiry days and name prefix come from Settings; the key and
            // IV are the bytes of a fixed string in the platform default charset.
            EngineConfig config = new EngineConfig.Builder().setCachePath(settings.getCacheDir()).setPath(settings.getPath())
                    .setExpireDays(settings.getFileExpireDays()).setNamePrefix(settings.getNamePrefix()).setEncryptKey("0123456789012345".getBytes())
                    .setEncryptIv("0123456789012345".getBytes()).build();
            this.writer = new LogEngine();
            this.writer.init(config);
            if (Logger.isDebug()) {
                this.writer.setStatusListener(new StatusListener() {
                    @Override
                    public void onProtocolStatus(String dir, int reason) {
                        Log.i(NLogWriter.TAG, "loganProtocolStatus: " + dir + "," + reason);
                    }
                });
            }
        } catch (Throwable t) {
            // Throwable is caught, so errors from building the config are swallowed too. If init
            // itself throws, writer still points at the new, uninitialised engine.
            if (Logger.isDebug()) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void reset() {
        // Reset is a flush with a null request; how null is treated is decided by LogEngine.flush.
        requestFlush(null);
    }

    @Override
    public void initWithConfig(EngineConfig config) {
        try {
            this.writer = new LogEngine();
            this.writer.init(config);
            if (Logger.isDebug()) {
                this.writer.setStatusListener(new StatusListener() {
                    @Override
                    public void onProtocolStatus(String dir, int reason) {
                        Log.i(NLogWriter.TAG, "loganProtocolStatus: " + dir + "," + reason);
                    }
                });
            }
        } catch (Throwable t) {
            if (Logger.isDebug()) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void write(String message, String tag, byte type, int processId) {
        try {
            this.writer.write(message, tag, type, processId);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFlush(FlushRequest flushRequest) {
        try {
            this.writer.flush(flushRequest);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        try {
            this.writer.close();
        } catch (Exception e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Intentionally does nothing: the engine keeps running until close is called.
     */
    @Override
    public void stop() {
    }
}
