package org.xutils.http;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for xUtils3's HttpManager: POSTs over HttpURLConnection on a background thread and
 * calls back on the main thread. The body is JSON (each parameter a string property) after
 * setAsJsonContent(true), else multipart/form-data when a File is among the parameters, else a
 * form. A status of 300 or more is an HttpException.
 */
public class HttpManager {

    /**
     * Returns nothing in this stub, unlike xUtils3, whose post returns a Callback.Cancelable that
     * can stop the request.
     */
    public void post(final RequestParams params, Callback.CommonCallback<String> callback) {
        x.task(() -> send(params), callback);
    }

    private static String send(RequestParams params) throws IOException {
        String type;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params.asJsonContent) {
            type = "application/json;charset=utf-8";
            body.write(new JSONObject(params.body).toString().getBytes("UTF-8"));
        } else if (params.body.values().stream().anyMatch(v -> v instanceof File)) {
            String boundary = "xutils" + System.nanoTime();
            type = "multipart/form-data; boundary=" + boundary;
            for (Map.Entry<String, Object> e : params.body.entrySet()) {
                Object v = e.getValue();
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\""
                        + (v instanceof File ? "; filename=\"" + ((File) v).getName() + "\"\r\nContent-Type: application/octet-stream" : "")
                        + "\r\n\r\n").getBytes("UTF-8"));
                if (v instanceof File) copy(new FileInputStream((File) v), body);
                else body.write(v.toString().getBytes("UTF-8"));
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else {
            type = "application/x-www-form-urlencoded;charset=utf-8";
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> e : params.body.entrySet())
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            body.write(form.toString().getBytes("UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(params.uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", type);
        try (OutputStream out = conn.getOutputStream()) {
            body.writeTo(out);
        }
        int code = conn.getResponseCode();
        InputStream in = code < 300 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        if (in != null) copy(in, result);
        if (code >= 300) throw new HttpException(code, result.toString("UTF-8"));
        return result.toString("UTF-8");
    }

    private static void copy(InputStream from, OutputStream to) throws IOException {
        try (InputStream in = from) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) to.write(buffer, 0, n);
        }
    }
}
