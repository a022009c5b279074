// Stand-in for the NativeX SDK download task: copies the source URL into the target file.
package com.nativex.download;

import android.net.Uri;

import com.nativex.common.NLog;
import com.nativex.monetization.cache.CacheStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadTask implements Runnable {

    private final int id;
    private final Uri source;
    private final Uri target;

    public DownloadTask(int id, Uri source, Uri target, CacheStore store) {
        this.id = id;
        this.source = source;
        this.target = target;
    }

    @Override
    public void run() {
        File file = new File(target.getPath());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(source.toString()).openStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, n);
            }
            NLog.log("Download " + id + " done: " + file);
        } catch (IOException e) {
            NLog.log("Download " + id + " failed: " + e.getMessage());
            file.delete();
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
