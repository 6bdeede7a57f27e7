/*
 * Sends text fields and files in a single multipart/form-data POST, then reads the JSON reply. The
 * body is first laid out as an ordered list of parts: byte arrays for headers and field values,
 * and File objects for file contents. The exact length is summed from that list and fixed before
 * anything is written. The same list is then written in order, with files copied in 8 KB chunks. A
 * status other than 200 throws IOException. Otherwise the reply's success field decides the
 * result: success forwards action, success and data to MessageProxy and returns true; any other
 * value posts the decoded msg as a toast on the main thread and returns false.
 */
package com.zenrira.dddh.request;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MessageProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件: multipart/form-data POST, the reply is handled like XutilRequest's.
 * Blocks, so callers run it on a worker thread. Returns whether the server took the file (a
 * refusal is shown as its toast).
 */
public class UpLoadFile {
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    private static final int TIMEOUT = 30000;

    public static boolean post(String url, Map<String, String> params, Map<String, File> files)
            throws IOException, JSONException {
        // A random UUID without its dashes gives 32 hex characters, a boundary unlikely to occur
        // inside the body.
        String boundary = UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        String reply;
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // 先拼好各段的头, 算出总长度, 文件内容边写边读
            List<Object> parts = new ArrayList<Object>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
                            .append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                    sb.append(LINE_END);
                    // A null value is sent as an empty field, not as the text "null".
                    sb.append(entry.getValue() == null ? "" : entry.getValue());
                    sb.append(LINE_END);
                    parts.add(sb.toString().getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    // guessContentTypeFromName goes only by the file extension and returns null
                    // for unknown ones, which is why application/octet-stream is the fallback.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    StringBuilder sb = new StringBuilder();
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                    sb.append("Content-Type: ").append(type != null ? type : "application/octet-stream")
                            .append(LINE_END);
                    sb.append(LINE_END);
                    parts.add(sb.toString().getBytes("UTF-8"));
                    parts.add(file);
                    parts.add(LINE_END.getBytes("UTF-8"));
                }
            }
            // The closing delimiter is the boundary with a trailing "--"; it ends the multipart
            // body.
            parts.add((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            long length = 0;
            for (Object part : parts) {
                // Example: a 120-byte field part, a 150-byte file header, a 10000-byte file, the
                // 2-byte CRLF after it and a 38-byte closing line give a length of 10310.
                length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
            }
            // In fixed-length streaming mode HttpURLConnection sends this as Content-Length and
            // does not buffer the body, so the bytes written below must add up to exactly this
            // length.
            conn.setFixedLengthStreamingMode(length);

            OutputStream out = conn.getOutputStream();
            try {
                for (Object part : parts) {
                    if (part instanceof File) {
                        InputStream in = new FileInputStream((File) part);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            in.close();
                        }
                    } else {
                        out.write((byte[]) part);
                    }
                }
                out.flush();
            } finally {
                // The output stream must be closed before getResponseCode, so the request is
                // complete before the reply is read.
                out.close();
            }

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload failed: HTTP " + code);
            }
            reply = CommonUtil.readAll(conn.getInputStream());
        } finally {
            // disconnect runs even when an exception is thrown, and reply is assigned only on the
            // success path, so the code below always sees it set.
            conn.disconnect();
        }

        // 与 XutilRequest 相同的返回格式: action, success, data, msg
        JSONObject jsonObject = new JSONObject(reply);
        int action = CommonUtil.jsonParserInt(jsonObject, "action");
        int success = CommonUtil.jsonParserInt(jsonObject, "success");
        String data = CommonUtil.jsonParserString(jsonObject, "data");
        String rawMsg = CommonUtil.jsonParserString(jsonObject, "msg");
        // msg arrives URL-encoded; a missing msg gives an empty toast rather than a
        // NullPointerException in decode.
        final String msg = rawMsg == null ? "" : URLDecoder.decode(rawMsg, "utf-8");
        if (success == 1) {
            MessageProxy.sendMessage(action, success, data);
            return true;
        } else {
            // post runs on a worker thread, so the toast is handed to the main looper, which has
            // the Looper that Toast needs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DrinkApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return false;
    }
}
