// Stand-in for the Qiniu upload SDK, whose served version lacks the calls this app makes: only the members this app calls.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads a file in one multipart POST (form fields token, key and file) to
 * the URL in the system property upload.url, on a background thread. Progress and the result are
 * reported on the main thread; the key reported is the one the server answers with, or the one
 * asked for.
 */
public class UploadManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public UploadManager(Configuration config) {
    }

    public void put(File file, String key, String token, UpCompletionHandler completionHandler,
                    UploadOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            String[] resultKey = {key};
            JSONObject[] response = {null};
            ResponseInfo info = upload(file, key, token, options, main, resultKey, response);
            main.post(() -> completionHandler.complete(resultKey[0], info, response[0]));
        }, "qiniu-upload");
        thread.setDaemon(true);
        thread.start();
    }

    private static ResponseInfo upload(File file, String key, String token, UploadOptions options,
                                       Handler main, String[] resultKey, JSONObject[] response) {
        String url = System.getProperty("upload.url");
        if (url == null || url.isEmpty()) {
            return new ResponseInfo(ResponseInfo.InvalidArgument, "upload.url is not set");
        }
        if (file == null || !file.isFile()) {
            return new ResponseInfo(ResponseInfo.InvalidArgument, "file not found");
        }
        UpCancellationSignal cancellation = options.cancellationSignal;
        UpProgressHandler progress = options.progressHandler;
        String mimeType = options.mimeType == null ? "application/octet-stream" : options.mimeType;

        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(mimeType);
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                Buffer buffer = new Buffer();
                try (Source source = Okio.source(file)) {
                    long read;
                    while ((read = source.read(buffer, 64 * 1024)) != -1) {
                        if (cancellation.isCancelled()) {
                            throw new CancelledException();
                        }
                        sink.write(buffer, read);
                        sent += read;
                        double percent = (double) sent / total;
                        main.post(() -> progress.progress(key, percent));
                    }
                }
            }
        };
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token);
        if (key != null) {
            body.addFormDataPart("key", key);
        }
        body.addFormDataPart("file", file.getName(), fileBody);

        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response httpResponse = CLIENT.newCall(request).execute()) {
            String text = httpResponse.body() == null ? "" : httpResponse.body().string();
            JSONObject json = null;
            try {
                json = new JSONObject(text);
            } catch (Exception ignored) {
                // A body that is not JSON is reported as a null response.
            }
            response[0] = json;
            if (httpResponse.code() == 200) {
                if (json != null && json.has("key")) {
                    resultKey[0] = json.optString("key");
                }
                return new ResponseInfo(200, null);
            }
            String error = json != null && json.has("error") ? json.optString("error")
                    : (text.isEmpty() ? httpResponse.message() : text);
            return new ResponseInfo(httpResponse.code(), error);
        } catch (CancelledException e) {
            return new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user");
        } catch (IOException e) {
            // Every I/O failure, a timeout or an unknown host included, becomes NetworkError here,
            // whereas Qiniu gives those their own negative codes.
            return new ResponseInfo(ResponseInfo.NetworkError, String.valueOf(e));
        }
    }

    private static final class CancelledException extends IOException {
    }
}
