// Stand-in for the NativeX SDK download engine: runs download tasks one at a time on a background thread.
package com.nativex.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadEngine {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Future<?>> tasks = new ArrayList<Future<?>>();

    public synchronized void enqueue(DownloadTask task) {
        tasks.add(executor.submit(task));
    }

    public synchronized void cancelAll() {
        for (Future<?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
