/*
 * Provides a default UploadConfigApi implementation. It lazily creates a Settings object on the
 * first getSettings call unless one was supplied. It leaves every message, info, upload and exit
 * callback empty for subclasses to override. It also defines a week-length constant and count
 * limits.
 */
package app.log.upload;

import app.log.lifecycle.DeviceInfo2;

import com.oplus.log.Settings;
import com.oplus.log.uploader.UploadManager;

import java.util.Map;

public class UploadConfig implements UploadConfigApi {
    // one week in milliseconds
    public static final long ONE_WEEK_MILLIS = 604800000L;
    /**
     * Upper and lower count bounds exposed as constants; this class does not read them itself.
     */
    public static final int MAX_COUNT = 100;
    public static final int MIN_COUNT = 10;
    private Settings settings;

    @Override
    public Settings getSettings() {
        // Creates default Settings once and keeps them, so later calls return the same instance;
        // after setSettings(null) the next call creates a new one.
        if (this.settings == null) {
            this.settings = new Settings();
        }
        return settings;
    }

    @Override
    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onMessage(String topic) {

    }

    @Override
    public void onEnabledChanged(boolean state) {

    }

    @Override
    public void onInfoRecorded(DeviceInfo2 info) {
    }

    @Override
    public void onInfo(DeviceInfo2 info) {
    }

    @Override
    public void onUploadProgress(UploadManager task, String localId, String remotePath, long totalSize, long wroteOrLeft, boolean isTotal) {
    }

    @Override
    public void onUploadPrepared(UploadManager task, String id, Map<String, String> extra) {
    }

    @Override
    public void onUploadComplete(UploadManager task, String id, Map<String, String> request, long startWriteAt, long endWriteAt, boolean error, String errorMessage) {
    }

    /**
     * Empty: this class holds only the settings reference and has nothing to release.
     */
    @Override
    public void exit() {
    }
}
