package com.talvirex.takenmate.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A multipart/form-data POST sent on a background thread. The JSON reply goes through the
 * JsonParser on that thread; the result, or an error Option, then reaches the ResponseCallback on
 * the UI thread. With showProgress the dialog is shown for the duration of the request.
 */
public class NetworkRequest {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    private Activity activity;
    private Dialog progressDialog;
    private ResponseCallback callback;
    private boolean showProgress;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetworkRequest(Context context, Activity activity, Dialog progressDialog, ResponseCallback callback, boolean showProgress) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    /**
     * Sends params as form fields and files as file parts, each under its map key. tag names the
     * request in the log.
     */
    public void send(final String url, final String tag, final Map<String, File> files,
                     final Map<String, String> headers, final Map<String, String> params, final JsonParser parser) {
        if (showProgress && progressDialog != null && !progressDialog.isShowing()
                && (activity == null || !activity.isFinishing())) {
            progressDialog.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultHolder result = null;
                JSONObject error = null;
                try {
                    DialogUtils.logDebug("Request API", tag);
                    HttpReply reply = upload(url, files, headers, params);
                    JSONObject json = new JSONObject(reply.body);
                    if (reply.code >= 200 && reply.code < 300) {
                        result = parser.parse(json);
                    } else {
                        error = json;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    error = buildError("network_error", e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = buildError("parse_error", e.getMessage());
                }
                deliver(result, error);
            }
        }).start();
    }

    private void deliver(final ResultHolder result, final JSONObject error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (showProgress && progressDialog != null && progressDialog.isShowing()
                        && (activity == null || !activity.isFinishing())) {
                    progressDialog.dismiss();
                }
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(ResponseParser.parseStatus(error));
                }
            }
        });
    }

    /**
     * An error in the server's own reply format, so parseStatus reads it like any other.
     */
    private static JSONObject buildError(String code, String message) {
        JSONObject response = new JSONObject();
        try {
            JSONObject errorObj = new JSONObject();
            errorObj.put("code", code);
            errorObj.put("message", message == null ? "" : message);
            JSONObject resultObj = new JSONObject();
            resultObj.put("status", false);
            resultObj.put("errors", new JSONArray().put(errorObj));
            response.put("result", resultObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    private static HttpReply upload(String url, Map<String, File> files, Map<String, String> headers,
                                    Map<String, String> params) throws IOException {
        String boundary = "----NetworkRequest" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
                out.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
                out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
                out.writeBytes(LINE_END);
                out.write(param.getValue().getBytes("UTF-8"));
                out.writeBytes(LINE_END);
            }
            for (Map.Entry<String, File> filePart : files.entrySet()) {
                File file = filePart.getValue();
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
                out.writeBytes("Content-Disposition: form-data; name=\"" + filePart.getKey()
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                out.writeBytes("Content-Type: " + contentType + LINE_END);
                out.writeBytes(LINE_END);
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                out.writeBytes(LINE_END);
            }
            out.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            out.flush();
            out.close();

            HttpReply reply = new HttpReply();
            reply.code = connection.getResponseCode();
            InputStream in = reply.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            reply.body = in == null ? "" : readAll(in);
            return reply;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static class HttpReply {
        int code;
        String body;
    }
}
