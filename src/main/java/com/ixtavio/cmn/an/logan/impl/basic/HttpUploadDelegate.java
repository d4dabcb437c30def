/*
 * Carries out the HTTP side of log upload with HttpURLConnection. checkUpload sends a GET to a
 * check URL and parses the JSON reply into a UserTraceConfigDto. uploadCode sends a POST with no
 * body and keeps only the status code. uploadFile streams a file as an octet-stream POST. Every
 * request first passes through configureSsl, which gives HTTPS connections a socket factory from a
 * default TLS context. Each method swallows its exceptions, reports failure as null and
 * disconnects any opened connection in a finally block.
 */
package com.ixtavio.cmn.an.logan.impl.basic;

import com.oplus.log.uploader.IHttpDelegate;
import com.oplus.log.uploader.ResponseWrapper;
import com.ixtavio.cmn.an.ext.StringTool;
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpUploadDelegate implements IHttpDelegate {

    /**
     * Returns null for null or empty text and for malformed JSON; otherwise missing numeric fields
     * default to 0.
     */
    private UserTraceConfigDto parseConfig(String result) {
        UserTraceConfigDto config = null;
        // 解析json，查询是否有日志需要上传
        if (!StringTool.isNullOrEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                config = new UserTraceConfigDto();
                config.setTraceId(jsonObject.optLong("traceId", 0L));
                // isNull is true both for a missing key and for a JSON null, so in either case the
                // setter is skipped and the field keeps the DTO's default.
                if (!jsonObject.isNull("imei")) {
                    config.setImei(jsonObject.optString("imei", ""));
                }
                config.setBeginTime(jsonObject.optLong("beginTime", 0L));
                config.setEndTime(jsonObject.optLong("endTime", 0L));
                config.setForce(jsonObject.optInt("force", 0));
                if (!jsonObject.isNull("tracePkg")) {
                    config.setTracePkg(jsonObject.optString("tracePkg", ""));
                }
                if (!jsonObject.isNull("openId")) {
                    config.setOpenId(jsonObject.optString("openId", ""));
                }
            } catch (Exception e) {
                return null;
            }
        }
        return config;
    }

    @Override
    public UserTraceConfigDto checkUpload(String checkUrl) {
        // Any failure below leaves this empty, and parseConfig then returns null.
        String result = "";
        HttpURLConnection connection = null;
        try {
            if (StringTool.isNullOrEmpty(checkUrl)) {
                return null;
            }
            URL url = new URL(checkUrl);
            connection = (HttpURLConnection)url.openConnection();
            // SSL setup must happen before connect, while the connection is still unconfigured.
            configureSsl(connection);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Accept", "application/json");
            connection.connect();

            try (InputStream is = connection.getInputStream()) {
                StringBuilder sb = new StringBuilder();
                // Lines are joined without their line breaks; whitespace between JSON tokens
                // carries no meaning, so parsing is unaffected.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            } catch (Exception e) {
            }
        } catch (Exception ex) {
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return parseConfig(result);
    }

    /**
     * 只需要知道返回码，不读取响应内容
     */
    @Override
    public ResponseWrapper uploadCode(String uploadUrl) {
        // Stays null when the URL is empty or any step throws, so null means no status code was
        // obtained.
        ResponseWrapper wrapper = null;
        HttpURLConnection connection = null;
        try {
            if (StringTool.isNullOrEmpty(uploadUrl)) {
                return null;
            }
            URL url = new URL(uploadUrl);
            connection = (HttpURLConnection)url.openConnection();
            configureSsl(connection);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.connect();
            // getResponseCode completes the request and waits for the reply; the response body is
            // never read.
            int responseCode = connection.getResponseCode();
            wrapper = new ResponseWrapper(responseCode);
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return wrapper;
    }

    @Override
    public ResponseWrapper uploadFile(String uploadUrl, File logFile) {
        ResponseWrapper wrapper = null;
        HttpURLConnection connection = null;
        try {
            if (StringTool.isNullOrEmpty(uploadUrl)) {
                return null;
            }
            // A missing file returns null before any connection is opened.
            if (logFile == null || !logFile.exists()) {
                return null;
            }

            URL url = new URL(uploadUrl);
            connection = (HttpURLConnection)url.openConnection();
            configureSsl(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Accept", "application/json");

            // The stream is closed only after the response code has been read in the inner block.
            try (DataOutputStream dataOutputStream =
                         new DataOutputStream(connection.getOutputStream())) {
                try (FileInputStream input = new FileInputStream(logFile)) {
                    byte[] buffer = new byte[1024];
                    // n is the number of bytes actually read, so the last partial chunk writes
                    // only those bytes; a 2500-byte file goes out as 1024, 1024 and 452.
                    for (int n = 0; (n = input.read(buffer)) != -1; ) {
                        dataOutputStream.write(buffer, 0, n);
                    }
                    dataOutputStream.flush();

                    // The status is read after flushing the body, so a failed write or read leaves
                    // wrapper null.
                    int responseCode = connection.getResponseCode();
                    wrapper = new ResponseWrapper(responseCode);
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return wrapper;
    }


    private void configureSsl(HttpURLConnection connection) {
        // Plain HTTP connections are left unchanged.
        if (!(connection instanceof HttpsURLConnection)) return;
        try {
            SSLSocketFactory factory = createSslSocketFactory();
            // If no factory could be built, the connection keeps its default factory.
            if (factory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
            }
        } catch (Exception ignored) {
        }
    }

    private static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException ignored) {
            return null;
        }
    }
}
