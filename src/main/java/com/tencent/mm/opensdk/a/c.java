package com.tencent.mm.opensdk.a;

import java.util.concurrent.ThreadFactory;

/** ThreadFactory for the report workers: daemon threads at low priority with a fixed name. */
final class c implements ThreadFactory {

    final b F;

    c(b owner) {
        F = owner;
    }

    @Override
    public final Thread newThread(Runnable r) {
        // Both pool threads share this name. Minimum priority keeps reporting behind other work,
        // and daemon status keeps them from holding up JVM exit.
        Thread t = new Thread(r, "wx-pay-report");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }
}
