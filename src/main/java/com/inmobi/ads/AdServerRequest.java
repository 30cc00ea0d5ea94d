/*
 * Posts an AdRequestData to its URL on a new thread, wraps the outcome in a ResponseStatusMapper,
 * and routes it to onResponse or onError depending on whether the NetworkResponse carries an
 * error. post turns HTTP errors, timeouts and I/O failures into error responses instead of
 * throwing. Both listener methods run on that worker thread, not on the caller's.
 */
package com.inmobi.ads;

import com.inmobi.commons.core.network.NetworkResponse;
import com.inmobi.commons.core.network.NetworkResponse.ErrorCode;
import com.inmobi.commons.core.network.NetworkResponse.NetworkError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/** Sends an ad request to the ad server on a worker thread and hands its answer to the listener there. */
final class AdServerRequest implements Runnable {
    private final AdRequestData adRequestData;
    private final Listener listener;

    interface Listener {
        void onResponse(ResponseStatusMapper responseStatusMapper);

        void onError(ResponseStatusMapper responseStatusMapper);
    }

    AdServerRequest(AdRequestData adRequestData, Listener listener) {
        this.adRequestData = adRequestData;
        this.listener = listener;
    }

    void execute() {
        // Starts one new thread per request, and execute returns at once.
        new Thread(this).start();
    }

    @Override
    public void run() {
        ResponseStatusMapper mapper = new ResponseStatusMapper(this.adRequestData, post());
        // The request counts as a success only when post set no error, even if the body is empty.
        if (mapper.response.error == null) {
            this.listener.onResponse(mapper);
        } else {
            this.listener.onError(mapper);
        }
    }

    private NetworkResponse post() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.adRequestData.requestUrl).openConnection();
            connection.setConnectTimeout(this.adRequestData.connectTimeout);
            connection.setReadTimeout(this.adRequestData.readTimeout);
            connection.setRequestMethod("POST");
            // Needed before getOutputStream below; the form body is the request's only content.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(this.adRequestData.getPostBody().getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above become an error carrying that code and message, and the
            // body is not read; a 503, for example, goes through ErrorCode.fromValue(503).
            if (status >= 400) {
                return new NetworkResponse(null, new NetworkError(ErrorCode.fromValue(status), connection.getResponseMessage()));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads until read returns -1 at the end of the stream, writing only the n bytes
                // each read filled.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return new NetworkResponse(body.toString("UTF-8"), null);
            }
        } catch (SocketTimeoutException e) {
            // A connect or read timeout is reported as a gateway timeout, and any other I/O
            // failure as the network being unavailable. This catch must come first because
            // SocketTimeoutException is an IOException.
            return new NetworkResponse(null, new NetworkError(ErrorCode.HTTP_GATEWAY_TIMEOUT, e.getMessage()));
        } catch (IOException e) {
            return new NetworkResponse(null, new NetworkError(ErrorCode.NETWORK_UNAVAILABLE_ERROR, e.getMessage()));
        } finally {
            // Releases the connection on every path, including the early error return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
