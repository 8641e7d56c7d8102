/*
 * Stand-in for the xUtils HTTP client (not served by any registry here): form or multipart POSTs
 * and file downloads over HttpURLConnection, each on its own thread, with every callback on the
 * main thread. The system property "galbebex.server" (e.g. http://127.0.0.1:8090) sends every
 * request to that server, keeping path and query; without it the URLs stand as given.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    private static final String BOUNDARY = "----xutilsboundary";
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static HttpURLConnection open(String url) throws Exception {
        // Sending requests to the server named by the galbebex.server property is this stub's own;
        // the library sends to the URL as given.
        String server = System.getProperty("galbebex.server");
        if (server != null) {
            url = server + url.replaceFirst("^[a-z]+://[^/]*", "");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /** POSTs the params (null values left out); a File value makes the body multipart. */
    public void send(final String url, final Map<String, Object> params, final RequestCallBack<String> callBack) {
        // Only a POST from a Map, with nothing returned and no onStart or upload onLoading calls;
        // the library's send takes an HttpMethod and RequestParams, returns a cancellable
        // HttpHandler and reports the start and the upload progress.
        new Thread() {
            public void run() {
                try {
                    HttpURLConnection connection = open(url);
                    connection.setDoOutput(true);
                    boolean multipart = false;
                    for (Object value : params.values()) {
                        multipart |= value instanceof File;
                    }
                    connection.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
                            : "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        Object value = entry.getValue();
                        if (value == null) {
                            continue;
                        }
                        if (!multipart) {
                            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                    .append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                        } else if (value instanceof File) {
                            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                    + "\"; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                            copy(new FileInputStream((File) value), out);
                            out.write("\r\n".getBytes("UTF-8"));
                        } else {
                            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                    + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
                        }
                    }
                    out.write((multipart ? "--" + BOUNDARY + "--\r\n" : form.toString()).getBytes("UTF-8"));
                    out.close();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(read(connection), body);
                    success(callBack, body.toString("UTF-8"));
                } catch (Exception e) {
                    failure(callBack, e);
                }
            }
        }.start();
    }

    /**
     * Downloads url to target. autoResume goes on from a partial file; autoRename takes the
     * name the server gives in Content-Disposition, in target's folder.
     */
    public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
                         final RequestCallBack<File> callBack) {
        // Returns nothing, unlike the library's download, which returns an HttpHandler that can
        // cancel it.
        handler.post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        new Thread() {
            public void run() {
                try {
                    File file = new File(target);
                    file.getParentFile().mkdirs();
                    long done = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection connection = open(url);
                    if (done > 0) {
                        connection.setRequestProperty("Range", "bytes=" + done + "-");
                    }
                    InputStream in = read(connection);
                    boolean resumed = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                    String disposition = connection.getHeaderField("Content-Disposition");
                    if (autoRename && disposition != null && disposition.contains("filename=")) {
                        file = new File(file.getParentFile(), disposition.replaceFirst(".*filename=\"?([^\";]+)\"?.*", "$1"));
                    }
                    final long total = connection.getContentLength() + (resumed ? done : 0);
                    OutputStream out = new FileOutputStream(file, resumed);
                    byte[] buffer = new byte[8192];
                    long current = resumed ? done : 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        final long now = current;
                        handler.post(new Runnable() {
                            public void run() {
                                callBack.onLoading(total, now, false);
                            }
                        });
                    }
                    in.close();
                    out.close();
                    success(callBack, file);
                } catch (Exception e) {
                    failure(callBack, e);
                }
            }
        }.start();
    }

    private static InputStream read(HttpURLConnection connection) throws Exception {
        int code = connection.getResponseCode();
        if (code >= 300) {
            throw new Exception(code + " " + connection.getResponseMessage());
        }
        return connection.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
    }

    private <T> void success(final RequestCallBack<T> callBack, final T result) {
        handler.post(new Runnable() {
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private <T> void failure(final RequestCallBack<T> callBack, final Exception e) {
        handler.post(new Runnable() {
            public void run() {
                callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
            }
        });
    }
}
