// Stand-in for the NativeX SDK download database: keeps the download entries and statuses in memory.
package com.nativex.monetization.ads;

import com.nativex.monetization.enums.DownloadStatus;
import com.nativex.monetization.model.DownloadEntry;
import com.nativex.monetization.model.OfferFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadDatabase {

    private static final DownloadDatabase INSTANCE = new DownloadDatabase();

    private final Map<Integer, DownloadEntry> entries = new LinkedHashMap<Integer, DownloadEntry>();
    private final Map<String, DownloadStatus> statuses = new HashMap<String, DownloadStatus>();
    private int nextId = 1;

    public static DownloadDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized int insertDownload(OfferFile file) {
        DownloadEntry entry = new DownloadEntry();
        entry.setCount(nextId++);
        entry.setFile(file);
        entries.put(entry.getCount(), entry);
        return entry.getCount();
    }

    public synchronized Iterable<DownloadEntry> getDownloadEntries() {
        return new ArrayList<DownloadEntry>(entries.values());
    }

    public synchronized void updateStatus(String md5, DownloadStatus status) {
        statuses.put(md5, status);
    }

    public synchronized void removeDownload(int id) {
        entries.remove(id);
    }
}
