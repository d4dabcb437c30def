/*
 * Renders a device's info map as one line of text. Each entry with a non-empty key and value
 * becomes key:value, and RAMSize and InternalFreeSpace are converted to GB on the way. A trailing
 * | closes the line. Subclasses supply formatRecord, and the MIME type is text/plain.
 */
package app.log.format;

import app.log.lifecycle.DeviceInfo2;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

public abstract class InfoFormatter {
    private String formatGb(String value) {
        long size = 0;
        try {
            // An unparseable or null value leaves size at 0, so it prints as "0GB".
            size = Long.parseLong(value);
        } catch (Throwable t) {
        }
        // Divides by 1048576, so "3145728" gives "3" and "1572864" gives "1.5"; the pattern keeps
        // at most two decimals.
        return new DecimalFormat("##.##").format(size / 1048576f);
    }

    public String formatDeviceInfo(DeviceInfo2 info) {
        StringBuilder di = new StringBuilder();
        if (info.getInfoMap() != null) {
            Iterator iterator = info.getInfoMap().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                String entryKey = null;
                String entryValue = null;
                try {
                    entryKey = entry.getKey();
                    entryValue = entry.getValue();
                } catch (Throwable t) {

                }
                if (!(TextUtils.isEmpty(entryKey) || TextUtils.isEmpty(entryValue))) {
                    if ("RAMSize".equals(entryKey)) {
                        entryValue = formatGb(entryValue) + "GB";
                    }
                    if ("InternalFreeSpace".equals(entryKey)) {
                        entryValue = formatGb(entryValue) + "GB";
                    }
                    di.append(entryKey);
                    di.append(":");
                    di.append(entryValue);
                    // The separator depends on whether another entry exists, not on whether it
                    // will be printed, so a skipped last entry leaves ", " before the |.
                    if (iterator.hasNext()) {
                        di.append(", ");
                    }
                }
            }
            // Appended once even for an empty map; a null map yields an empty string.
            di.append("|");
        }
        return di.toString();
    }

    public String getMimeType() {
        return "text/plain";
    }

    public abstract String formatRecord(DeviceInfo2 info);
}
