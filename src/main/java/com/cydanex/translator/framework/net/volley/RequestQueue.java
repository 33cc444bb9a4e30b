/*
 * Requests pass from add, which holds them while paused or submits them to a pool of four workers,
 * to perform, which calls execute for the HTTP exchange, retries timeouts through the request's
 * retry policy and builds a Response, and on to deliver, which posts it to the main looper.
 * mWaiting is also the lock for the paused and stopped state.
 */
package com.cydanex.translator.framework.net.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests with HttpURLConnection on a few worker threads and delivers answers and errors
 * on the main looper. While paused, newly added requests wait until the queue is resumed.
 */
public class RequestQueue {

    /**
     * With the unbounded queue below, requests beyond four wait in the queue rather than start
     * more threads.
     */
    private static final int THREADS = 4;
    /**
     * Static, so worker names stay unique across all queues.
     */
    private static final AtomicInteger sThreadCount = new AtomicInteger();

    private final ThreadPoolExecutor mExecutor;
    private final List<Request<?>> mWaiting = new ArrayList<Request<?>>();
    private boolean mPaused = false;
    /**
     * Volatile because workers and the main thread read it outside the lock.
     */
    private volatile boolean mStopped = false;

    public RequestQueue() {
        mExecutor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "volley-net-" + sThreadCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        // Idle workers, core ones too, end after 30 seconds, so a quiet queue holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * After stop the request is neither run nor held and no listener is called. Check and submit
     * share the lock so stop cannot shut the executor between them.
     */
    public <T> Request<T> add(Request<T> request) {
        synchronized (mWaiting) {
            if (mStopped) {
                return request;
            }
            if (mPaused) {
                mWaiting.add(request);
            } else {
                submit(request);
            }
        }
        return request;
    }

    /**
     * pause true holds requests added from now on; false sends the held ones.
     */
    public void onPause(boolean pause) {
        synchronized (mWaiting) {
            // Pausing affects only later add calls; requests already submitted keep running.
            mPaused = pause;
            if (!pause && !mStopped) {
                for (Request<?> request : mWaiting) {
                    submit(request);
                }
                mWaiting.clear();
            }
        }
    }

    /**
     * Drops held requests, ends the workers; nothing more is delivered.
     */
    public void stop() {
        synchronized (mWaiting) {
            mStopped = true;
            mWaiting.clear();
        }
        // Once mStopped is set under the lock nothing more is submitted; shutdownNow drops queued
        // tasks and interrupts workers, and deliveries already posted stop at their own check.
        mExecutor.shutdownNow();
    }

    private <T> void submit(final Request<T> request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private <T> void perform(Request<T> request) {
        // A request canceled while queued or held does no network work.
        if (request.isCanceled() || mStopped) {
            return;
        }
        Response<T> response;
        try {
            NetworkResponse networkResponse;
            // Left only by the break after execute succeeds or by an exception escaping the inner
            // catch, such as one thrown from retry.
            while (true) {
                try {
                    networkResponse = execute(request);
                    break;
                } catch (SocketTimeoutException e) {
                    // sent again while the request's retry policy allows, else an error
                    request.getRetryPolicy().retry(new VolleyError(e));
                }
            }
            // A status outside 200..299 skips parsing: 404 becomes an error with message "HTTP
            // 404" that keeps the response.
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                response = Response.error(new VolleyError(networkResponse));
            } else {
                response = request.parseNetworkResponse(networkResponse);
                if (response == null) {
                    response = Response.error(new VolleyError("no result"));
                }
            }
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (IOException e) {
            response = Response.error(new VolleyError(e));
        } catch (RuntimeException e) {
            // Parser failures are caught too, so the error listener still hears of the request.
            response = Response.error(new VolleyError(e));
        }
        deliver(request, response);
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked again because cancel or stop may come while the answer was in flight.
                if (request.isCanceled() || mStopped) {
                    return;
                }
                if (response.isSuccess()) {
                    request.deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
            }
        });
    }

    private NetworkResponse execute(Request<?> request) throws IOException, AuthFailureError {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            // Read on each attempt, so every pass of the retry loop uses the timeout the policy
            // reports then, for connect and read alike.
            conn.setConnectTimeout(request.getRetryPolicy().getCurrentTimeout());
            conn.setReadTimeout(request.getRetryPolicy().getCurrentTimeout());
            conn.setUseCaches(false);
            conn.setDoInput(true);
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) headers).entrySet()) {
                    conn.setRequestProperty(String.valueOf(entry.getKey()),
                            String.valueOf(entry.getValue()));
                }
            }
            // Any method but POST is sent as GET; a POST with a null body sends neither body nor
            // Content-Type.
            if (request.getMethod() == Request.Method.POST) {
                conn.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    conn.setRequestProperty("Content-Type", request.getBodyContentType());
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }

            int status = conn.getResponseCode();
            // getResponseCode gives -1 when the answer is not valid HTTP.
            if (status == -1) {
                throw new IOException("no valid HTTP answer");
            }
            // getInputStream throws for 4xx and 5xx, so the error stream is read then; a null
            // error stream leaves data empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            Map<String, String> responseHeaders =
                    new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                // Skips the null key, which holds the status line, and keeps only the first value
                // of a repeated header, in a case-insensitive map.
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    responseHeaders.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            return new NetworkResponse(status, bytes.toByteArray(), responseHeaders);
        } finally {
            conn.disconnect();
        }
    }
}
