// Stand-in for the NativeX SDK cache store that DownloadManager hands to every download task.
package com.nativex.monetization.cache;

public class CacheStore {
}
