package com.tencent.mm.opensdk.a;

import java.util.List;

/**
 * Reporter for pay lifecycle events.
 */
public interface a {

    /** Reports a batch of events; with {@code flush} set they are sent at once, else buffered. */
    void a(List<f> events, boolean flush);

    /** Sends the buffered events. */
    void flush();
}
