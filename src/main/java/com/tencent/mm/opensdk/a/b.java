/*
 * Collects event records and posts them as a single form-encoded request to a fixed HTTPS
 * endpoint, using a two-thread pool whose threads come from c. a(list, true) copies the batch and
 * sends it on a worker. a(list, false) appends the batch to the shared buffer E under E's monitor,
 * and flush() later drains E on a worker. A send runs a(events), then b(events) builds a JSON
 * array, then b(json) builds the form body, then c(body) posts it and reports whether the status
 * was 2xx. A null from either builder ends the chain with no request.
 */
package com.tencent.mm.opensdk.a;

import com.tencent.mm.opensdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Default {@link a} that posts pay lifecycle events to
 *  {@code https://log.wechatpay.cn/mmpayendpointreport/opensdkreport}.
 *
 *  <p>All I/O runs on a background ExecutorService; {@link #a(List, boolean)}
 *  never blocks the caller.
 */
public final class b implements a {

    /**
     * Shared pending buffer. Every read and write holds its monitor, because callers append on
     * their own threads while a worker drains it.
     */
    final List<f> E = new ArrayList<>();

    private final ExecutorService D;

    public b() {
        // Two worker threads, so at most two sends run at once. Further tasks wait in the pool's
        // unbounded queue.
        D = Executors.newFixedThreadPool(2, new c(this));
    }

    @Override
    public final void a(final List<f> list, boolean flush) {
        // A null or empty batch returns at once, so it neither queues a task nor changes the
        // buffer.
        if (list == null || list.isEmpty()) return;
        try {
            if (flush) {
                // Copying first keeps later changes to the caller's list away from the worker.
                // This path leaves E untouched, so anything already buffered still waits for
                // flush().
                final List<f> snapshot = new ArrayList<>(list);
                D.execute(() -> a(snapshot));
            } else {
                synchronized (E) {
                    E.addAll(list);
                    // keep at most 200 buffered events, dropping the oldest
                    while (E.size() > 200) {
                        E.remove(0);
                    }
                }
            }
        } catch (Throwable t) {
            // Any Throwable raised while queueing or buffering is logged, the batch is dropped,
            // and nothing is rethrown to the caller.
            Log.w("MicroMsg.SDK.PayReport", "report drop: " + t.getMessage());
        }
    }

    /** Sends the buffered events on the background executor. */
    @Override
    public final void flush() {
        try {
            // The drain runs on the worker, not the caller. Because the copy and clear happen
            // together under the lock, events added afterwards stay for the next flush, and an
            // empty buffer ends the task with no request.
            D.execute(() -> {
                List<f> toSend;
                synchronized (E) {
                    if (E.isEmpty()) return;
                    toSend = new ArrayList<>(E);
                    E.clear();
                }
                a(toSend);
            });
        } catch (Throwable t) {
            Log.w("MicroMsg.SDK.PayReport", "flush drop: " + t.getMessage());
        }
    }

    private static void a(final List<f> events) {
        String json = b(events);
        if (json == null) return;
        String body = b(json);
        if (body == null) return;
        c(body);
    }

    /** @return JSON array string of events, or null if list is effectively empty. */
    private static String b(final List<f> events) {
        try {
            JSONArray arr = new JSONArray();
            // Null events and events whose b() returns null are skipped. For example, three events
            // with one null give a two-element array.
            for (int i = 0; i < events.size(); i++) {
                f ev = events.get(i);
                if (ev == null) continue;
                JSONObject obj = ev.b();
                if (obj != null) arr.put(obj);
            }
            // Returning null instead of an empty array means a batch with nothing left produces no
            // request.
            if (arr.length() == 0) return null;
            return arr.toString();
        } catch (Throwable t) {
            Log.w("MicroMsg.SDK.PayReport", "buildEventsJson fail: " + t.getMessage());
            return null;
        }
    }

    private static String b(String eventsJson) {
        try {
            // Both values are URL-encoded as UTF-8, so any & or = inside the JSON cannot split the
            // form fields.
            return "keyid=" + URLEncoder.encode("YOUR_REPORT_KEY_ID", "UTF-8")
                    + "&events=" + URLEncoder.encode(eventsJson, "UTF-8");
        } catch (Throwable t) {
            Log.w("MicroMsg.SDK.PayReport", "buildBody fail: " + t.getMessage());
            return null;
        }
    }

    private static boolean c(String reportBody) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        try {
            URL url = new URL("https://log.wechatpay.cn/mmpayendpointreport/opensdkreport");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Connect and read are each capped at 5000 ms, which bounds how long one stalled
            // request holds a worker in each phase.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            byte[] bodyBytes = reportBody.getBytes("UTF-8");
            // The length counts UTF-8 bytes, not characters, to match exactly what is written
            // below.
            conn.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
            os = conn.getOutputStream();
            os.write(bodyBytes);
            os.flush();

            int code = conn.getResponseCode();
            // Only 2xx counts as success; for example, 204 is ok, while 302 or 500 is not.
            boolean ok = (code >= 200 && code < 300);
            // The success body or error body is read to the end and then ignored; only the status
            // code decides the result.
            a(ok ? conn.getInputStream() : conn.getErrorStream());
            if (!ok) {
                Log.w("MicroMsg.SDK.PayReport", "report http code=" + code);
            }
            return ok;
        } catch (IOException e) {
            Log.w("MicroMsg.SDK.PayReport", "report io ex: " + e.getMessage());
            return false;
        } catch (Throwable t) {
            Log.w("MicroMsg.SDK.PayReport", "report ex: " + t.getMessage());
            return false;
        } finally {
            // Runs on both the success and failure paths; errors from closing or disconnecting are
            // ignored.
            if (os != null) {
                try { os.close(); } catch (Throwable ignored) {}
            }
            if (conn != null) {
                try { conn.disconnect(); } catch (Throwable ignored) {}
            }
        }
    }

    /** Reads the response to the end, then closes it. */
    private static void a(InputStream is) {
        if (is == null) return;
        try {
            byte[] buf = new byte[512];
            while (is.read(buf) != -1) {
                // discard
            }
        } catch (Throwable ignored) {
        }
        {
            // Closes the stream even if reading threw part way through.
            try { is.close(); } catch (Throwable ignored) {}
        }
    }
}
