package com.android.report.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread reports are sent on. shutdown lets queued sends finish; a later send starts a new thread.
 */
final class ReportSender
{
    private static ExecutorService executor;
    
    static synchronized void execute(Runnable task)
    {
        if (executor == null)
            executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
    }
    
    static synchronized void shutdown()
    {
        if (executor != null)
            executor.shutdown();
        executor = null;
    }
}
